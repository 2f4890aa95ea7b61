/*
 * Stand-in for the COM connector library's exception, which no registry serves: a failure of
 * Outlook or of a call on one of its objects. The stand-in raises it when the mail store on disk
 * cannot be opened, read or written, and when a Dispatch call names nothing the object has.
 */
package com.moyosoft.connector.com;

public class ComponentObjectModelException extends RuntimeException
{
    private int hResult;

    public ComponentObjectModelException(String message, int hResult)
    {
        super(message);
        this.hResult = hResult;
    }

    /**
     * The COM result code of the failure, e.g. 0x80004005 (unspecified failure).
     */
    public int getHResult()
    {
        return this.hResult;
    }
}
