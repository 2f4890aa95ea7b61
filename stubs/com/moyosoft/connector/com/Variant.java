/*
 * Stand-in for the COM connector library's Variant, which no registry serves: one value passed to
 * or returned by a Dispatch call (a number, a string or another Dispatch).
 */
package com.moyosoft.connector.com;

public class Variant
{
    Object value;

    public Variant(Object value)
    {
        this.value = value;
    }

    /**
     * The object held, or null when the value is not an object.
     */
    public Dispatch getDispatch()
    {
        return this.value instanceof Dispatch ? (Dispatch)this.value : null;
    }

    public int getInt()
    {
        if (!(this.value instanceof Number))
        {
            throw new ComponentObjectModelException("Type mismatch: " + this.value + " is not a number", 0x80020005);
        }
        return ((Number)this.value).intValue();
    }

    public String getString()
    {
        return this.value == null ? null : this.value.toString();
    }
}
