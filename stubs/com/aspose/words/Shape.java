/*
 * Stand-in for the Word document library's Shape, which no registry serves: an image placed by a
 * DocumentBuilder. It is reached only behind License.setLicense, which always refuses.
 */
package com.aspose.words;

public class Shape
{
    private StringBuilder text;
    private int start;
    private String imageFileName;
    private double width = 0;
    private double height = 0;
    private int alignment = 0;

    Shape(StringBuilder text, String imageFileName)
    {
        this.text = text;
        this.start = text.length();
        this.imageFileName = imageFileName;
        this.write();
    }

    // Rewrites the image's tag in place whenever its size or alignment changes
    private void write()
    {
        String align = this.alignment == 1 ? "center" : this.alignment == 2 ? "right" : "left";
        String size = (this.width > 0 ? " width=\"" + (int)this.width + "pt\"" : "") + (this.height > 0 ? " height=\"" + (int)this.height + "pt\"" : "");
        // Drops all text added to the story after the image; the real library keeps it.
        this.text.setLength(this.start);
        this.text.append("<p align=\"" + align + "\"><img src=\"file:" + this.imageFileName + "\"" + size + "></p>");
    }

    /**
     * The stand-in keeps every image in line with the text.
     */
    public void setWrapType(int wrapType)
    {
    }

    public void setWidth(double width)
    {
        this.width = width;
        this.write();
    }

    public void setHeight(double height)
    {
        this.height = height;
        this.write();
    }

    public Paragraph getParentParagraph()
    {
        return new Paragraph();
    }

    public class Paragraph
    {
        public ParagraphFormat getParagraphFormat()
        {
            return new ParagraphFormat();
        }
    }

    public class ParagraphFormat
    {
        /**
         * 0 left, 1 centre, 2 right.
         */
        public void setAlignment(int alignment)
        {
            Shape.this.alignment = alignment;
            Shape.this.write();
        }
    }
}
