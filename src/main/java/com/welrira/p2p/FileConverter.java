/*
 * Two independent static conversion steps. convertHTMLToDoc renders an HTML string into a
 * word-processing document file with Arial 11 as the default font and optional header and footer
 * images. convertDocToPDF hands an existing document file to a COM component that writes a PDF.
 * The steps share no state, so a caller wanting a PDF runs the first and passes its output file to
 * the second.
 */
package com.welrira.p2p;

import com.aspose.words.Document;
import com.aspose.words.DocumentBuilder;
import com.aspose.words.License;
import com.aspose.words.Shape;
import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComThread;
import com.jacob.com.Dispatch;

import java.io.File;

public class FileConverter {

    public static void convertHTMLToDoc(String htmlText, File docFile, boolean includeHeaderAndFooter) throws Exception {

        License license = new License();
        // The license file is loaded by that name before any document is built, and a failure
        // throws out of this method.
        license.setLicense("Aspose.Words.lic");

        Document doc = new Document();

        DocumentBuilder builder = new DocumentBuilder(doc);

        // page setup and default font
        builder.getPageSetup().setPaperSize(1);
        builder.getPageSetup().setLeftMargin(71);
        builder.getPageSetup().setRightMargin(71);
        builder.getFont().setName("Arial");
        builder.getFont().setSize(11);

        // set the headers
        builder.getPageSetup().setDifferentFirstPageHeaderFooter(false);
        builder.getPageSetup().setOddAndEvenPagesHeaderFooter(false);

        // The header image is added only when the caller asks for it, a filename is configured in
        // Params and that file exists; otherwise the header stays empty and no error is raised.
        if (includeHeaderAndFooter && Params.wordFileHeaderFilename != null) {
            File headerImage = new File(Params.wordFileHeaderFilename);
            if (headerImage.exists()) {
                builder.moveToHeaderFooter(1); // primary header
                builder.getFont().setName("Arial");
                builder.getFont().setSize(11);

                String imageFileName = headerImage.getPath();
                Shape shape = builder.insertImage(imageFileName);
                shape.setWrapType(0);
                shape.getParentParagraph().getParagraphFormat().setAlignment(1);
            }
        }

        // Moves the cursor back to the body and sets the font again, since the header step left
        // the cursor inside the header.
        builder.moveToDocumentStart();
        builder.getFont().setName("Arial");
        builder.getFont().setSize(11);

        // Insert the HTML stored in the string variable as a sequence of HTML paragraphs into the document.
        // Paragraphs get inserted at the insertion point and flow automatically when necessary.
        builder.insertHtml(htmlText);

        // add a footer
        if (includeHeaderAndFooter && Params.wordFileFooterFilename != null) {
            File footerImage = new File(Params.wordFileFooterFilename);
            if (footerImage.exists()) {
                // The footer image is forced to 450 by 40, while the header image keeps the size
                // insertImage gives it.
                builder.moveToHeaderFooter(3); // primary footer
                builder.getFont().setName("Arial");
                builder.getFont().setSize(11);

                String imageFileName = footerImage.getPath();
                Shape shape = builder.insertImage(imageFileName);
                shape.setWidth(450);
                shape.setHeight(40);
                shape.setWrapType(0);
                shape.getParentParagraph().getParagraphFormat().setAlignment(1);
            }
        }

        // The output format is chosen by the library from the extension of the path the caller
        // supplies.
        doc.save(docFile.getPath());
    }

    public static void convertDocToPDF(File docFile, File pdfFile) throws Exception {
        // COM is initialised on the calling thread before the component is created, and the
        // finally block releases it on every path, failure included.
        ComThread.InitSTA();

        try {
            ActiveXComponent convertCOM = new ActiveXComponent("DocConverter.DocConverterX");

            Dispatch convert = convertCOM.getObject();
            // Calls the component's Convert method with the source path, the target path and an
            // option string.
            Dispatch.call(convert, "Convert", docFile.getPath(), pdfFile.getPath(), "-c PDF");
        }
        catch (Exception ex) {
            throw ex;
        }
        finally {
            ComThread.Release();
        }
    }
}
