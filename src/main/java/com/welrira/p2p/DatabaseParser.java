/*
 * Builds a tree of GenericObject values describing a database schema from an XML document. The
 * tree is a database object that holds a list of tables, each with its own attributes, a list of
 * fields and a primary key. elementNode creates one object per known element and sets a flag
 * around processAttributes. attributeNode uses those flags to decide which object receives each
 * attribute.
 */
package com.welrira.p2p;

import com.welrira.extranet.dataxfer.GenericParser;

import java.io.IOException;
import java.io.PrintWriter;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class DatabaseParser extends GenericParser
{

	private static PrintWriter out = new PrintWriter(System.out);
	
	private GenericObject database;
	private GenericObject table;
	private GenericObject primarykey;
	private GenericObject field;
	private Node documentNode;
	
	/**
	 * The table flag stays set while a table's nested elements are handled, so attributeNode
	 * checks the field flag first and keeps primary-key attributes off the table.
	 */
	private boolean processingtable = false;
	private boolean processingprimarykey = false;
	private boolean processingfield = false;

	public DatabaseParser(String xmlDocument) throws IOException, SAXException
	{
		super(xmlDocument);
	}
	public DatabaseParser(String xmlDocument, int XORVAL) throws IOException, SAXException
	{
		super(xmlDocument, XORVAL);
	}

	public void documentNode(Node document) throws IOException
	{
		processChildren(document);
	}
	
	public void elementNode(Node element) throws IOException
	{
		String nodeName = element.getNodeName();
		String nodeValue = "";
		if( element.getFirstChild() != null )
			nodeValue = element.getFirstChild().getNodeValue();
		if(nodeName.equalsIgnoreCase("database"))
		{
			// The name is the value of the element's first child node, or empty when the element
			// has none.
			database = new GenericObject(nodeValue);
			processChildren(element);
		}
		if(nodeName.equalsIgnoreCase("table"))
		{
			this.processingtable = true;
			table = new GenericObject();
			processAttributes(element);
			processChildren(element);
			// The table's name is read only after its children are processed, and then it is added
			// to the database.
			String name = table.getString("name");
			table.setObjectName(name);
			database.addDuplicateObject("tables", table);
			this.processingtable = false;
		}
		if(nodeName.equalsIgnoreCase("field"))
		{
			this.processingfield = true;
			field = new GenericObject();
			// Fields and primary keys get no processChildren, so only their attributes are read,
			// and they attach to the most recent table.
			processAttributes(element);
			String name = field.getString("name");
			field.setObjectName(name);
			table.addDuplicateObject("fields", field);
			this.processingfield = false;
		}
		if(nodeName.equalsIgnoreCase("primarykey"))
		{
			this.processingprimarykey = true;
			primarykey = new GenericObject();
			processAttributes(element);
			table.setParameter("primarykey", primarykey);
			this.processingprimarykey = false;
		}
	}
	
	public void textNode(Node element) {}
	public void cdatasectionNode(Node element) {}
	public void commentNode(Node element) {}
	public void processinstructionNode(Node element) {}
	public void entityreferenceNode(Node element) {}
	public void documenttypeNode(Node element) {}
	
	public void attributeNode(Node element, Node attr)
	{
		String nodeName = attr.getNodeName();
		String nodeValue = attr.getNodeValue();
		if(this.processingfield)
			field.setParameter(nodeName, nodeValue);
		else if(this.processingtable && !this.processingprimarykey)
			table.setParameter(nodeName, nodeValue);
		else if(this.processingprimarykey)
			primarykey.setParameter(nodeName, nodeValue);
	}
	
	public Node getDocumentNode()
	{
		return this.documentNode;
	}
	
	public GenericObject getDatabase()
	{
		return database;
	}
	
}
