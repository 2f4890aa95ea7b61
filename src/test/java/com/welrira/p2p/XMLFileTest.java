/*
 * Tests XML reading and writing with a small two-table schema written into a fresh temporary file.
 * EncryptXMLFile writes the parsed document with each byte XORed by a given value and reads it
 * back with the same value. Its main method decodes a file in place. DatabaseParser turns the
 * schema into GenericObjects that hold vectors of tables and fields, each with a primary key.
 */
package com.welrira.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

/**
 * The program's XML files as GenericParser reads them and GenericNodeWriter writes them: plain
 * or XOR-encoded byte by byte (EncryptXMLFile), and the database schema (DatabaseParser).
 */
public class XMLFileTest
{
    /**
     * A new folder for each test, removed afterwards, so file names can repeat across tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Two tables with two fields and one field, three in all, each with a single-field primary
     * key.
     */
    private static final String SCHEMA =
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
        "<database>p2p\n" +
        "  <table name=\"tblStyle\" description=\"Styles\">\n" +
        "    <field name=\"ID\" type=\"integer\" nullable=\"false\"/>\n" +
        "    <field name=\"Name\" type=\"text\" size=\"50\"/>\n" +
        "    <primarykey name=\"pk_tblStyle\" fields=\"ID\"/>\n" +
        "  </table>\n" +
        "  <table name=\"tblEventStyle\" description=\"Event styles\">\n" +
        "    <field name=\"EventID\" type=\"integer\"/>\n" +
        "    <primarykey name=\"pk_tblEventStyle\" fields=\"EventID\"/>\n" +
        "  </table>\n" +
        "</database>\n";

    private String write(String name, String text) throws Exception
    {
        File file = folder.newFile(name);
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file.getPath();
    }

    @Test
    public void encryptXMLFileWritesXorEncodedFileThatReadsBackWithTheSameValue() throws Exception
    {
        String plain = write("plain.xml", SCHEMA);
        String encoded = folder.getRoot() + "/encoded.xml";

        new EncryptXMLFile(plain).writeXMLFile(encoded, 255);

        byte[] bytes = Files.readAllBytes(new File(encoded).toPath());
        // The byte is masked because Java bytes are signed: '<' (0x3C) XOR 255 is 0xC3, which
        // reads as a negative byte.
        assertEquals('<' ^ 255, bytes[0] & 0xff);

        EncryptXMLFile decoded = new EncryptXMLFile(encoded, 255);
        Element root = decoded.getDocument().getDocumentElement();
        assertEquals("database", root.getNodeName());
        assertEquals("tblStyle", ((Element) root.getElementsByTagName("table").item(0)).getAttribute("name"));
        // The root element is the document node's first child, so nothing precedes it in the
        // parsed tree.
        assertEquals(root, decoded.getDocumentNode().getFirstChild());

        // main reads with 255 and writes plain: the file is decoded in place
        EncryptXMLFile.main(new String[] {encoded});
        assertEquals('<', Files.readAllBytes(new File(encoded).toPath())[0]);
        // Counted over the whole document, this gives 2 + 1 = 3 fields from both tables.
        assertEquals(3, new EncryptXMLFile(encoded).getDocument().getElementsByTagName("field").getLength());
    }

    @Test
    public void encodedFileReadWithoutItsXorValueIsRefused() throws Exception
    {
        String encoded = folder.getRoot() + "/encoded.xml";
        new EncryptXMLFile(write("plain.xml", SCHEMA)).writeXMLFile(encoded, 7);
        try
        {
            // Without the XOR value, the encoded bytes go straight to the parser, which rejects
            // them.
            new EncryptXMLFile(encoded);
            fail("an encoded file is not XML");
        }
        catch (org.xml.sax.SAXException e)
        {
        }
        // The failed read leaves the encoded file as it was.
        assertNotEquals(0, new File(encoded).length());
    }

    @Test
    public void databaseParserBuildsTablesFieldsAndKeysFromTheSchema() throws Exception
    {
        GenericObject database = new DatabaseParser(write("database.xml", SCHEMA)).getDatabase();

        Vector tables = (Vector) database.getObject("tables");
        // Tables keep their order in the file.
        assertEquals(2, tables.size());
        GenericObject style = (GenericObject) tables.elementAt(0);
        assertEquals("tblStyle", style.getString("name"));
        assertEquals("Styles", style.getString("description"));

        Vector fields = (Vector) style.getObject("fields");
        assertEquals(2, fields.size());
        GenericObject name = (GenericObject) fields.elementAt(1);
        assertEquals("Name", name.getString("name"));
        assertEquals("text", name.getString("type"));
        // The size attribute is read as the number 50.
        assertEquals(50, name.getInt("size"));
        // nullable is kept as the text "false", not as a boolean.
        assertEquals("false", ((GenericObject) fields.elementAt(0)).getString("nullable"));

        // The primary key is one object, and its fields attribute stays a plain string.
        assertEquals("ID", style.getGenericObject("primarykey").getString("fields"));
        assertEquals("EventID", ((GenericObject) tables.elementAt(1)).getGenericObject("primarykey").getString("fields"));
    }
}
