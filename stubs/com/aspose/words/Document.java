/*
 * Stand-in for the Word document library's Document, which no registry serves: holds the HTML that
 * a DocumentBuilder puts in it and saves it as an HTML file (which Word opens). It is reached only
 * behind License.setLicense, which always refuses.
 */
package com.aspose.words;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class Document
{
    StringBuilder header = new StringBuilder();
    StringBuilder body = new StringBuilder();
    StringBuilder footer = new StringBuilder();

    public void save(String fileName) throws Exception
    {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(fileName), StandardCharsets.UTF_8))
        {
            // Always HTML, where the real library follows the file extension.
            writer.write("<html><head><meta charset=\"UTF-8\"></head><body>" + this.header + this.body + this.footer + "</body></html>");
        }
    }
}
