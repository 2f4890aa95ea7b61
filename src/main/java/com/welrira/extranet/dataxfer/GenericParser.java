package com.welrira.extranet.dataxfer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Parses an XML file into a DOM and walks it from the document node, calling the node method of
 * the subclass for each node it is given. A subclass carries the walk on by calling
 * processChildren and processAttributes. When an XOR value is given, every byte of the file was
 * XOR-encoded with it and is decoded before parsing.
 */
public abstract class GenericParser
{
    private Document document;

    /**
     * The whole file is read into memory and parsed, and the walk starts at once. The node methods
     * run from inside this constructor, before the subclass's own field initialisers have run.
     */
    public GenericParser( String xmlFile ) throws IOException, SAXException
    {
        parse( Files.readAllBytes( new File( xmlFile ).toPath() ) );
    }

    public GenericParser( String xmlFile, int XORVAL ) throws IOException, SAXException
    {
        // The bytes are decoded before the parser sees any of them, since the parser reads the XML
        // declaration from the first bytes.
        parse( xor( Files.readAllBytes( new File( xmlFile ).toPath() ), XORVAL ) );
    }

    /**
     * XORs every byte with the low byte of XORVAL; applying it twice gives the bytes back.
     */
    static byte[] xor( byte[] bytes, int XORVAL )
    {
        // Works in place and returns the same array. Only the low 8 bits of XORVAL count, so 0x1A5
        // acts as 0xA5.
        for( int i = 0; i < bytes.length; i++ )
        {
            bytes[i] = (byte) ( bytes[i] ^ XORVAL );
        }
        return bytes;
    }

    private void parse( byte[] bytes ) throws IOException, SAXException
    {
        try
        {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            this.document = builder.parse( new ByteArrayInputStream( bytes ) );
        }
        catch( ParserConfigurationException e )
        {
            throw new IOException( e.getMessage() );
        }
        // The walk goes no further than documentNode unless the subclass calls processChildren.
        processNode( this.document );
    }

    public Document getDocument()
    {
        return this.document;
    }

    /**
     * Calls the node method that matches the node's type.
     */
    public void processNode( Node node ) throws IOException
    {
        // Attribute, entity, notation and fragment nodes fall to default and are ignored.
        // Attributes are reached only through processAttributes.
        switch( node.getNodeType() )
        {
            case Node.DOCUMENT_NODE:
                documentNode( node );
                break;
            case Node.ELEMENT_NODE:
                elementNode( node );
                break;
            case Node.TEXT_NODE:
                textNode( node );
                break;
            case Node.CDATA_SECTION_NODE:
                cdatasectionNode( node );
                break;
            case Node.COMMENT_NODE:
                commentNode( node );
                break;
            case Node.PROCESSING_INSTRUCTION_NODE:
                processinstructionNode( node );
                break;
            case Node.ENTITY_REFERENCE_NODE:
                entityreferenceNode( node );
                break;
            case Node.DOCUMENT_TYPE_NODE:
                documenttypeNode( node );
                break;
            default:
                break;
        }
    }

    public void processChildren( Node node ) throws IOException
    {
        NodeList children = node.getChildNodes();
        // Children are visited in document order.
        for( int i = 0; i < children.getLength(); i++ )
        {
            processNode( children.item( i ) );
        }
    }

    public void processAttributes( Node node ) throws IOException
    {
        NamedNodeMap attributes = node.getAttributes();
        // Nodes other than elements have no attribute map, so for them this does nothing.
        if( attributes == null )
        {
            return;
        }
        for( int i = 0; i < attributes.getLength(); i++ )
        {
            // The owning element is passed with each attribute.
            attributeNode( node, attributes.item( i ) );
        }
    }

    public abstract void documentNode( Node node ) throws IOException;

    public abstract void elementNode( Node node ) throws IOException;

    public abstract void textNode( Node node ) throws IOException;

    public abstract void cdatasectionNode( Node node ) throws IOException;

    public abstract void commentNode( Node node ) throws IOException;

    public abstract void processinstructionNode( Node node ) throws IOException;

    public abstract void entityreferenceNode( Node node ) throws IOException;

    public abstract void documenttypeNode( Node node ) throws IOException;

    public abstract void attributeNode( Node elementNode, Node node ) throws IOException;
}
