/*
 * Stand-in for the COM connector library's ComUtil, which no registry serves: makes the Variants
 * that are passed as arguments of Dispatch calls.
 */
package com.moyosoft.connector.com;

public class ComUtil
{
    /**
     * A number argument for a call on the given object.
     */
    public static Variant createVariant(Dispatch dispatch, int value)
    {
        return new Variant(Integer.valueOf(value));
    }

    /**
     * An object argument.
     */
    public static Variant createVariant(Dispatch dispatch)
    {
        return new Variant(dispatch);
    }
}
