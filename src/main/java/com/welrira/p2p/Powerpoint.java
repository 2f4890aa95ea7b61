/*
 * Fills the placeholder text boxes on the first slide of a PowerPoint template with fixed sample
 * values and saves the result as a separate deck in the same folder, leaving the template file
 * untouched. Running main does the whole job through the constructor and prints only the message
 * of any exception.
 */
package com.welrira.p2p;

import com.welrira.utils.StringManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFAutoShape;
import org.apache.poi.xslf.usermodel.XSLFShape;
import org.apache.poi.xslf.usermodel.XSLFSlide;

public class Powerpoint {

    Powerpoint() throws Exception {

        // Open the template file
        File templateFile = new File("Docs\\Intro Slide Example.pptx");
        XMLSlideShow ppt = new XMLSlideShow(new FileInputStream(templateFile));
        // Only the first slide is searched; placeholders on later slides are left as they are.
        XSLFSlide s1 = ppt.getSlides()[0];
        XSLFShape[] shapes = s1.getShapes();

        // Write the values
        for (int i = 0; i < shapes.length; i++) {
            // Shapes whose name starts with "Text" are assumed to be auto shapes and are cast
            // without a check.
            if (shapes[i].getShapeName().startsWith("Text")) {
                // Looks like a textbox and text with newlines does not
                // match on the string
                String textBoxText = StringManager.replaceString(((XSLFAutoShape)shapes[i]).getText(), "\n", " ");
                // A label wrapped over two lines, such as "Event" newline "Date", arrives here as
                // "Event Date" and so matches; text matching none of these labels is left alone.
                if (textBoxText.equals("Event Date")) {
                    ((XSLFAutoShape)shapes[i]).setText("Saturday 19th October 2013");
                }
                else if (textBoxText.equals("Event Venue")) {
                    ((XSLFAutoShape)shapes[i]).setText("My House");
                }
                else if (textBoxText.equals("Event Name")) {
                    ((XSLFAutoShape)shapes[i]).setText("My Event");
                }
                else if (textBoxText.equals("Customer Name")) {
                    ((XSLFAutoShape)shapes[i]).setText("Alex Sample");
                }
                else if (textBoxText.equals("Account Manager")) {
                    ((XSLFAutoShape)shapes[i]).setText("Robin Example");
                }
                else if (textBoxText.equals("Reference")) {
                    ((XSLFAutoShape)shapes[i]).setText("P2P009988 version 6");
                }
            }
        }

        // save the output
        FileOutputStream out;
        // Writing to a new file keeps the template reusable for the next run.
        out = new FileOutputStream("Docs\\slideshow.pptx");
        ppt.write(out);
        out.close();
     }


    public static void main(String args[]) {
        try {
            new Powerpoint();
        }
        catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

}
