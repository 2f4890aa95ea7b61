/*
 * Prints one address block on a label sheet, either on every label of the page or on a single
 * chosen label. The sheet supplies each label's top-left origin for a 1-based row and column, and
 * drawReport draws the prepared TextLayout lines downward from a small inset inside that label.
 * The position goes through the inherited Xorigin and Yorigin fields, and lineSpacing is set in
 * the constructor.
 */
package com.welrira.p2p;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.TextLayout;
import java.util.Vector;

class AddressLabelReport extends Report
{
  private AddressLabelSheet sheet;
  private boolean fullPage;
  private int selectedRow;
  private int selectedColumn;
  private Font labelFont;
  private Vector addressLines;

  AddressLabelReport(AddressLabelSheet sheet, boolean fullPage, int selectedRow, int selectedColumn, Font labelFont, Vector addressLines)
  {
    this.sheet = sheet;
    this.fullPage = fullPage;
    this.selectedRow = selectedRow;
    this.selectedColumn = selectedColumn;
    this.labelFont = labelFont;
    this.addressLines = addressLines;

    // Line pitch equals the font's point size, so a 10 pt font puts consecutive baselines 10 units
    // apart.
    lineSpacing = this.labelFont.getSize();
  }

  protected void drawReport(Graphics2D g2, int pageNumber)
  {
    g2.setFont(labelFont);

    if (fullPage)
    {
      int numberOfRows, numberOfColumns;

      numberOfRows = sheet.getNumberOfRows();
      numberOfColumns = sheet.getNumberOfColumns();

      for (int row = 1; row <= numberOfRows; row++)
      {
        for (int column = 1; column <= numberOfColumns; column++)
        {
          // The inset of 10 across and 20 down keeps the text off the label edge; since
          // TextLayout.draw takes a baseline position, the first line's baseline is 20 below the
          // label top.
          Xorigin = sheet.getLabelXOrigin(row, column) + 10;
          Yorigin = sheet.getLabelYOrigin(row, column) + 20;

          int currLine = Yorigin;

          // Null entries are skipped without advancing currLine, so they leave no blank gap: lines
          // A, null, B at origin y 56 with 10 pt spacing land at 56 and 66.
          for (int i = 0; i < addressLines.size(); i++)
          {
            TextLayout addressLine = (TextLayout) addressLines.elementAt(i);

            if (addressLine != null)
            {
              addressLine.draw(g2, Xorigin, currLine);
              currLine = (currLine + lineSpacing);
            }
          }
        }
      }
    }
    else // Print a single label.
    {
      // The chosen row and column are passed straight to the sheet as 1-based values, matching the
      // full-page loops.
      Xorigin = sheet.getLabelXOrigin(selectedRow, selectedColumn) + 10;
      Yorigin = sheet.getLabelYOrigin(selectedRow, selectedColumn) + 20;

      int currLine = Yorigin;

      for (int i = 0; i < addressLines.size(); i++)
      {
        TextLayout addressLine = (TextLayout) addressLines.elementAt(i);

        if (addressLine != null)
        {
          addressLine.draw(g2, Xorigin, currLine);
          currLine = (currLine + lineSpacing);
        }
      }
    }
  }
}
