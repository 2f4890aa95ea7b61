/*
 * Stand-in for the COM connector library's Dispatch, which no registry serves: a late-bound
 * Outlook object. Here an object is a table of named properties that the Outlook stand-in fills
 * (Session, Accounts, Count, Item, DisplayName, SmtpAddress, UserName); a collection keeps its
 * members as a Vector under "Item".
 */
package com.moyosoft.connector.com;

import java.util.Hashtable;
import java.util.Vector;

public class Dispatch
{
    private Hashtable<String, Object> properties = new Hashtable<String, Object>();

    /**
     * Sets a property of the object; null removes it.
     */
    public void setProperty(String name, Object value)
    {
        if (value == null)
        {
            this.properties.remove(name);
        }
        else
        {
            this.properties.put(name, value);
        }
    }

    /**
     * The property's value, or null when it is not set.
     */
    public Object getProperty(String name)
    {
        return this.properties.get(name);
    }

    public Variant invokeGetter(String name)
    {
        if (!this.properties.containsKey(name))
        {
            throw new ComponentObjectModelException("Unknown name: " + name, 0x80020006);
        }
        return new Variant(this.properties.get(name));
    }

    /**
     * Item(index) of a collection, counted from 1; any other call with one argument sets the
     * property of that name (as SendUsingAccount does).
     */
    public Variant invokeMethod(String name, Variant[] arguments)
    {
        Object value = this.properties.get(name);
        if (value instanceof Vector && arguments.length == 1)
        {
            Vector items = (Vector)value;
            int index = arguments[0].getInt();
            if (index < 1 || index > items.size())
            {
                throw new ComponentObjectModelException("Array index out of bounds: " + index, 0x8002000B);
            }
            return new Variant(items.elementAt(index - 1));
        }
        if (arguments.length != 1)
        {
            throw new ComponentObjectModelException("Unknown name: " + name, 0x80020006);
        }
        // A real COM object would fail on an unknown name; here the value is stored without
        // complaint.
        this.setProperty(name, arguments[0].value);
        return new Variant(null);
    }
}
