/*
 * Holds the geometry of a label sheet and turns a 1-based row and column into a label's top-left
 * origin. Measurements are stored as given and every float getter scales them by dpi (72) when
 * read, so the origin methods work in those scaled units. The no-argument constructor leaves every
 * count and measurement at zero until the setters fill them in.
 */
package com.welrira.p2p;

/**
 * Defines the standard attributes of an address label sheet
 * 
 */
class AddressLabelSheet
{
  private int numberOfRows;
  private int numberOfColumns;
  private float topMargin;
  private float bottomMargin;
  private float leftMargin;
  private float rightMargin;
  private float labelHeight;
  private float labelWidth;
  private float labelHorizontalSpacing;
  private float labelVerticalSpacing;
  /**
   * Fixed at 72 by both constructors and with no setter, so every scaled getter multiplies by
   * exactly 72.
   */
  private float dpi;

  AddressLabelSheet()
  {
    dpi = 72.0f;
  }

  AddressLabelSheet(int numberOfRows, int numberOfColumns, float topMargin, float bottomMargin, float leftMargin, float rightMargin, float labelHeight, float labelWidth, float labelHorizontalSpacing, float labelVerticalSpacing)
  {
    this.dpi = 72.0f;
    this.numberOfRows = numberOfRows;
    this.numberOfColumns = numberOfColumns;
    this.topMargin = topMargin;
    this.bottomMargin = bottomMargin;
    this.leftMargin = leftMargin;
    this.rightMargin = rightMargin;
    this.labelHeight = labelHeight;
    this.labelWidth = labelWidth;
    this.labelHorizontalSpacing = labelHorizontalSpacing;
    this.labelVerticalSpacing = labelVerticalSpacing;
  }

  public void setNumberOfRows(int numberOfRows)
  {
    this.numberOfRows = numberOfRows;
  }

  public int getNumberOfRows()
  {
    return numberOfRows;
  }

  public void setNumberOfColumns(int numberOfColumns)
  {
    this.numberOfColumns = numberOfColumns;
  }

  public int getNumberOfColumns()
  {
    return numberOfColumns;
  }

  public void setTopMargin(float topMargin)
  {
    this.topMargin = topMargin;
  }

  public float getTopMargin()
  {
    // Example: a stored margin of 0.5 is returned as 36.0.
    return (topMargin * dpi);
  }

  public void setBottomMargin(float bottomMargin)
  {
    this.bottomMargin = bottomMargin;
  }

  public float getBottomMargin()
  {
    return (bottomMargin * dpi);
  }

  public void setLeftMargin(float leftMargin)
  {
    this.leftMargin = leftMargin;
  }

  public float getLeftMargin()
  {
    return (leftMargin * dpi);
  }

  public void setRightMargin(float rightMargin)
  {
    this.rightMargin = rightMargin;
  }

  public float getRightMargin()
  {
    return (rightMargin * dpi);
  }

  public void setLabelHeight(float labelHeight)
  {
    this.labelHeight = labelHeight;
  }

  public float getLabelHeight()
  {
    return (labelHeight * dpi);
  }

  public void setLabelWidth(float labelWidth)
  {
    this.labelWidth = labelWidth;
  }

  public float getLabelWidth()
  {
    return (labelWidth * dpi);
  }

  public void setLabelHorizontalSpacing(float labelHorizontalSpacing)
  {
    this.labelHorizontalSpacing = labelHorizontalSpacing;
  }

  public float getLabelHorizontalSpacing()
  {
    // Used by getLabelXOrigin as the pitch from one label's origin to the next, not as a gap added
    // after labelWidth.
    return (labelHorizontalSpacing * dpi);
  }

  public void setLabelVerticalSpacing(float labelVerticalSpacing)
  {
    this.labelVerticalSpacing = labelVerticalSpacing;
  }

  public float getLabelVerticalSpacing()
  {
    return (labelVerticalSpacing * dpi);
  }

  /**
   * Only the left margin and horizontal spacing take part; row, label width and right margin are
   * ignored. Example: left margin 0.25 and spacing 2.75 give column 3 an origin of 18 + 198 x 2 =
   * 414.
   */
  public int getLabelXOrigin(int row, int column)
  {
    column--; // First column always at left most margin.
    int xOrigin = 0;

    xOrigin = (int) (xOrigin + getLeftMargin());
    // Truncation to int happens after each addition, so fractional scaled values are dropped twice
    // rather than once.
    xOrigin = (int) (xOrigin + (getLabelHorizontalSpacing() * column));

    return xOrigin;
  }

  /**
   * Uses only the top margin and vertical spacing; column, label height and bottom margin play no
   * part. Row 1 sits exactly at the scaled top margin.
   */
  public int getLabelYOrigin(int row, int column)
  {
    row--; // First row always at top margin.
    int yOrigin = 0;

    yOrigin = (int) (yOrigin + getTopMargin());
    yOrigin = (int) (yOrigin + (getLabelVerticalSpacing() * row));
    return yOrigin;
  }
}
