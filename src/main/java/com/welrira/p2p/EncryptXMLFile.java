package com.welrira.p2p;

import com.welrira.extranet.dataxfer.GenericNodeWriter;
import com.welrira.extranet.dataxfer.GenericParser;

import java.io.IOException;

import org.w3c.dom.DocumentType;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Parses an XML file and writes the document back out through
 * GenericNodeWriter.
 **/

public class EncryptXMLFile extends GenericParser {
	private Node documentNode;

	/**
	 *  Parses the given XML file.
	 */
	public EncryptXMLFile(String xmlFile)
		throws IOException, org.xml.sax.SAXException {
		super(xmlFile);
	}

	/**
	 *  Parses the given XML file using the given XOR value.
	 */
	public EncryptXMLFile(String xmlFile, int XORVAL)
		throws IOException, org.xml.sax.SAXException {
		super(xmlFile, XORVAL);
	}

	/**
	 * @exception  IOException  if there is an I/O problem
	 **/
	public void documentNode(Node node)
		throws IOException {
		// root of the document
		documentNode = node;
		processChildren(node);
	}


	/**
	 * @exception  IOException  if there is an I/O problem
	 **/
	public void elementNode(Node node)
		throws IOException {
		// Only attributes and child elements are walked. The text, comment and other node
		// callbacks below are intentionally empty.
		processAttributes(node);
		processChildren(node);
	}


	public void textNode(Node node) {
	}


	public void cdatasectionNode(Node node) {
	}


	public void commentNode(Node node) {
	}


	public void processinstructionNode(Node node) {
	}


	public void entityreferenceNode(Node node) {
	}


	public void documenttypeNode(Node node) {
		DocumentType docType = (DocumentType) node;
		if (docType.getPublicId() != null) {
		}
	}


	public void attributeNode(Node elementNode, Node node) {
	}

	public Node getDocumentNode() {
		return documentNode;
	}
	
	/**
	 *  Writes the document to the given file using the given XOR value.
	 *
	 * @exception  IOException  if there is an I/O problem
	 **/
	public void writeXMLFile(String xmlfile, int XORVAL) throws IOException {
		// Both overloads write getDocument() from the parser, not the saved documentNode.
		GenericNodeWriter.createXMLFile(getDocument(), xmlfile, XORVAL);
	}
	
	
	/**
	 *  Writes the document to the given file.
	 *
	 * @exception  IOException  if there is an I/O problem
	 **/
	public void writeXMLFile(String xmlfile) throws IOException {
		GenericNodeWriter.createXMLFile(getDocument(), xmlfile);
	}
	
	/**
	 * Reads the XML file named by the first argument with XOR value 255 and
	 * writes the document back to the same file.
	 */
	public static void main(String[] args) {
		// The input file is overwritten in place. Reading with XOR 255 and then writing without an
		// XOR value converts the file's encoding between the two forms. With no argument, this
		// throws ArrayIndexOutOfBoundsException before the try block.
		String xmlfile = args[0];
		try {
			EncryptXMLFile exXML = new EncryptXMLFile(xmlfile, 255);
			exXML.writeXMLFile(xmlfile);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
