/*
 * Opens an InputDataFormat on request; opening may fail with an IOException.
 */
package ixrevel.io;

import java.io.IOException;

@FunctionalInterface
public interface InputDataFormatFactory
{

    public InputDataFormat makeInputDataFormat()
    throws IOException;

}
