package com.welrira.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;

import org.junit.Test;

/**
 * Where AddressLabelReport puts an address on a label sheet, drawn through Report.print as the
 * print service calls it.
 */
public class AddressLabelReportTest
{
    // 3 rows by 2 columns; 0.5 inch top and 0.25 inch left margins, labels 1 inch apart down and
    // 3 inches apart across: label (row r, column c) starts at x = 18 + 216 (c - 1), y = 36 + 72 (r - 1)
    private AddressLabelSheet sheet = new AddressLabelSheet(3, 2, 0.5f, 0.5f, 0.25f, 0.25f, 1.0f, 2.75f, 3.0f, 1.0f);
    private Font font = new Font("SansSerif", Font.PLAIN, 10);

    private BufferedImage print(AddressLabelReport report) throws Exception
    {
        // 612 by 792 points is 8.5 by 11 inches at 72 points an inch. The page starts white, so
        // any other pixel is ink.
        BufferedImage page = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = page.createGraphics();
        g2.setColor(Color.white);
        g2.fillRect(0, 0, 612, 792);
        assertEquals(java.awt.print.Printable.PAGE_EXISTS, report.print(g2, new PageFormat(), 0));
        g2.dispose();
        return page;
    }

    /** True when some pixel in the label's area is not white. */
    private boolean inked(BufferedImage page, int row, int column)
    {
        int x0 = 18 + 216 * (column - 1), y0 = 36 + 72 * (row - 1);
        // 198 points is the 2.75-inch label width, narrower than the 3-inch pitch, so neighbouring
        // labels' areas never overlap.
        for (int x = x0; x < x0 + 198; x++)
            for (int y = y0; y < y0 + 72; y++)
                if ((page.getRGB(x, y) & 0xffffff) != 0xffffff)
                    return true;
        return false;
    }

    @Test
    public void sheetGivesEachLabelItsOriginInPoints()
    {
        assertEquals(18, sheet.getLabelXOrigin(1, 1));
        // Row comes before column: row 3, column 2 gives x = 18 + 216 = 234.
        assertEquals(234, sheet.getLabelXOrigin(3, 2));
        assertEquals(36, sheet.getLabelYOrigin(1, 2));
        // Row 3 gives y = 36 + 2 × 72 = 180.
        assertEquals(180, sheet.getLabelYOrigin(3, 1));
    }

    @Test
    public void fullPagePrintsTheAddressOnEveryLabel() throws Exception
    {
        BufferedImage page = print(new AddressLabelReport(sheet, true, 0, 0, font,
            AddressLabel.getAddressLines("Ms A Client\n\n1 High Street\nLeeds", font)));
        for (int row = 1; row <= 3; row++)
            for (int column = 1; column <= 2; column++)
                assertTrue("label " + row + "," + column, inked(page, row, column));
    }

    @Test
    public void oneLabelPrintsOnlyTheChosenLabelInsetFromItsCorner() throws Exception
    {
        // With false only the label at row 2, column 2 is printed; the full-page case passes true.
        AddressLabelReport report = new AddressLabelReport(sheet, false, 2, 2, font,
            AddressLabel.getAddressLines("Ms A Client\n\n1 High Street\nLeeds", font));
        BufferedImage page = print(report);

        assertEquals(234 + 10, report.Xorigin);
        // 128 = 108 + 20. The third baseline is then at 128 + 2 × 10 = 148, and the blank check
        // below starts 4 points lower, past its descent.
        assertEquals(108 + 20, report.Yorigin);
        assertEquals(10, report.lineSpacing);
        for (int row = 1; row <= 3; row++)
            for (int column = 1; column <= 2; column++)
                assertEquals("label " + row + "," + column, row == 2 && column == 2, inked(page, row, column));

        // Three lines (the empty one collapses): nothing below the third baseline's descent
        for (int x = 234; x < 432; x++)
            for (int y = 128 + 2 * 10 + 4; y < 180; y++)
                assertEquals(0xffffff, page.getRGB(x, y) & 0xffffff);
    }
}
