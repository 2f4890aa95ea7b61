/*
 * A named set of parameters, kept in a Hashtable keyed by parameter name. setParameter stores one
 * value per name and replaces any earlier value, while addDuplicateObject collects repeated values
 * for a name in a Vector. The getters read the values back by name, and toString writes a "name:
 * value" line for each value, with one line for each element of a Vector entry.
 */
package com.welrira.p2p;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class GenericObject {

    private Hashtable parameters;
    private String objectName;

    public GenericObject() {
        parameters = new Hashtable();
    }

    public GenericObject(String name) {
        this();
        objectName = name;
    }

    public void setObjectName(String name) {
        objectName = name;
    }

    /**
     * Appends to the Vector stored under the name and creates it on first use. If a value that is
     * not a Vector is already stored there, the cast throws ClassCastException.
     */
    public void addDuplicateObject(String parameter, Object value) {
        Vector object = (Vector)parameters.get(parameter);
        if (object == null) {
            object = new Vector();
        }
        object.add(value);
        parameters.put(parameter, object);
    }

    public void setParameter(String parameter, Object value) {
        parameters.put(parameter, value);
    }

    /**
     * Returns an empty string when the name is absent. A value that is not a String fails the
     * cast.
     */
    public String getString(String parameter) {
        String retval = "";
        Object retobj = parameters.get(parameter);
        if (retobj != null) {
            retval = (String) retobj;
        }
        return retval;
    }

    /**
     * Accepts an Integer, or any value whose toString parses as an int, such as the String "42".
     * An absent name throws NullPointerException, and text that does not parse throws
     * NumberFormatException.
     */
    public int getInt(String parameter) throws NumberFormatException {
        Object retobj = parameters.get(parameter);
        int retint;
        if (retobj instanceof Integer) {
            retint = ((Integer) retobj).intValue();
        } else {
            retint = Integer.parseInt(retobj.toString());
        }
        return retint;
    }

    public Object getObject(String parameter) {
        return parameters.get(parameter);
    }

    public GenericObject getGenericObject(String parameter) {
        return (GenericObject) parameters.get(parameter);
    }

    /**
     * Lines come out in Hashtable enumeration order, not insertion order, and a null name prints
     * as "null".
     */
    public String toString() {
        String retval = objectName + "\n";
        Enumeration e = parameters.keys();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            Object keyval = parameters.get(key);
            if (keyval instanceof Vector) {
                Vector keyvalV = (Vector)keyval;
                Enumeration f = keyvalV.elements();
                while (f.hasMoreElements()) {
                    Object multiobj = f.nextElement();
                    retval += key + ": " + multiobj.toString() + "\n";
                }
            } else {
                retval += key + ": " + (String) parameters.get(key).toString()
                        + "\n";
            }
        }
        return retval;
    }

    /**
     * The cast to String holds because every put in this class uses a String name as the key.
     */
    public String[] listParameters() {
        Object[] objarr = parameters.keySet().toArray();
        String[] paramlist = new String[objarr.length];
        for (int i = 0; i < objarr.length; i++) {
            paramlist[i] = (String) objarr[i];
        }
        return paramlist;
    }

    public int fieldCount() {
        return parameters.size();
    }

}
