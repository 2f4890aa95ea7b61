/*
 * Stand-in for the Word document library's DocumentBuilder, which no registry serves: puts HTML
 * and images into a Document's body, header (1) or footer (3) in the current font. It is reached
 * only behind License.setLicense, which always refuses.
 */
package com.aspose.words;

public class DocumentBuilder
{
    private Document document;
    private StringBuilder story;
    private PageSetup pageSetup = new PageSetup();
    private Font font = new Font();

    public DocumentBuilder(Document document)
    {
        this.document = document;
        this.story = document.body;
    }

    public PageSetup getPageSetup()
    {
        return this.pageSetup;
    }

    public Font getFont()
    {
        return this.font;
    }

    public void moveToHeaderFooter(int headerFooterType)
    {
        this.story = headerFooterType == 3 ? this.document.footer : this.document.header;
    }

    public void moveToDocumentStart()
    {
        // Later text is appended to the body's end, where the real library would insert it at the
        // document start.
        this.story = this.document.body;
    }

    public Shape insertImage(String fileName)
    {
        return new Shape(this.story, fileName);
    }

    public void insertHtml(String html)
    {
        this.story.append("<div style=\"font-family: " + this.font.name + "; font-size: " + this.font.size + "pt\">" + html + "</div>");
    }

    /**
     * The stand-in writes HTML, which has no page layout; the settings are taken and not used.
     */
    public class PageSetup
    {
        public void setPaperSize(int paperSize)
        {
        }

        public void setLeftMargin(double margin)
        {
        }

        public void setRightMargin(double margin)
        {
        }

        public void setDifferentFirstPageHeaderFooter(boolean different)
        {
        }

        public void setOddAndEvenPagesHeaderFooter(boolean different)
        {
        }
    }

    public class Font
    {
        private String name = "Times New Roman";
        private double size = 12;

        public void setName(String name)
        {
            this.name = name;
        }

        public void setSize(double size)
        {
            this.size = size;
        }
    }
}
