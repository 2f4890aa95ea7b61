/*
 * Serializes the node into memory first and opens the file only afterwards, so a transform failure
 * never creates or truncates the target file; the XOR variant encodes that buffer in place before
 * it is written.
 */
package com.welrira.extranet.dataxfer;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

/**
 * Writes a DOM node (normally a whole document) out as a UTF-8 XML file, optionally XOR-encoding
 * every byte with a given value, the form GenericParser reads back.
 */
public class GenericNodeWriter
{
    public static void createXMLFile( Node node, String xmlFile ) throws IOException
    {
        write( toBytes( node ), xmlFile );
    }

    public static void createXMLFile( Node node, String xmlFile, int XORVAL ) throws IOException
    {
        // Every byte is encoded, the XML declaration included, so reading the file back needs the
        // GenericParser constructor that takes the same value.
        write( GenericParser.xor( toBytes( node ), XORVAL ), xmlFile );
    }

    private static byte[] toBytes( Node node ) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try
        {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // Sets both the encoding named in the XML declaration and the one used for the output
            // bytes.
            transformer.setOutputProperty( OutputKeys.ENCODING, "UTF-8" );
            transformer.transform( new DOMSource( node ), new StreamResult( bytes ) );
        }
        catch( Exception e )
        {
            // Any transformer failure becomes an IOException that carries only the message, not
            // the cause.
            throw new IOException( "Error writing XML: " + e.getMessage() );
        }
        return bytes.toByteArray();
    }

    private static void write( byte[] bytes, String xmlFile ) throws IOException
    {
        FileOutputStream out = new FileOutputStream( xmlFile );
        try
        {
            out.write( bytes );
        }
        finally
        {
            out.close();
        }
    }
}
