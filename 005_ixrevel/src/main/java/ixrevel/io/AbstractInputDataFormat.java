package ixrevel.io;

/**
 * A partial abstract implementation of the {@code InputDataFormat} interface.
 * In particular, this class provides a default implementation for the methods
 * {@link InputDataFormat#position()} and {@link InputDataFormat#size()}.
 *
 * @param <T>     the type of context used to create this data format
 */
public abstract class AbstractInputDataFormat<T extends DataFormatContext>
implements InputDataFormat
{

    private final T ctx;

    // Protected constructor (i.e., designed for inheritance)
    protected AbstractInputDataFormat(T ctx)
    {
        // The context is stored without a check. size() reads the "SIZE" property on every call
        // and does not cache it.
        this.ctx = ctx;
    }

    /**
     * Returns the {@code DataFormatContext} used to create this
     * {@code AbstractInputDataFormat}.
     *
     * @return the {@code DataFormatContext} used to create this data format
     *
     * @see DataFormatContext
     */
    public final T getDataFormatContext()
    {
        return ctx;
    }

    /**
     * Returns the number of meaningful data objects that can be read from this
     * {@code AbstractInputDataFormat}. If the underlying data format does not
     * allow for such an operation, an {@code UnsupportedOperationException} is
     * thrown.
     *
     * @implSpec The default implementation of this method looks up the value
     *     which belongs to the {@code DataFormatContext} property with the name
     *     {@code "SIZE"}. If the property value is a subtype of
     *     {@code Number} the associated value is returned.
     *
     * @throws java.lang.UnsupportedOperationException     if exact size
     *     information is not available on the data format
     * @return     the number of data objects provided in this
     *     {@code AbstractInputDataFormat}
     */
    @Override
    public int size()
    {
        // A missing property and a non-Number value both end in UnsupportedOperationException. A
        // Long above Integer.MAX_VALUE is narrowed by intValue(): 4294967301 (2^32 + 5) gives 5.
        if (this.getDataFormatContext().getDataFormatProperty("SIZE") instanceof Number size)
            return size.intValue();
        else
            throw new UnsupportedOperationException();
    }

    /**
     * Returns the position of the next data object to be read from this
     * {@code AbstractInputDataFormat}. As some formats cannot support such an
     * operation, this method throws a {@code java.lang.UnsupportedOperationException}
     * by default.
     *
     * @throws UnsupportedOperationException     if position information is not
     *     supported for the underlying data format
     * @return     the position of the next data object to be read
     */
    @Override
    public int position()
    {
        // Subclasses that can track their read position override this.
        throw new UnsupportedOperationException();
    }

}
