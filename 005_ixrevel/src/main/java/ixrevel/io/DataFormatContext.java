package ixrevel.io;

/**
 * Settings of a data format by name, e.g. "SIZE", "SQLStatement1" or "CommitInterval".
 */
@FunctionalInterface
public interface DataFormatContext
{

    public Object getDataFormatProperty(String name);

}
