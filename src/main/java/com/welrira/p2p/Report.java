package com.welrira.p2p;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Vector;

/**
 * A printable report. A subclass draws one page in drawReport, in points from the top left corner
 * of the paper, moving through the page with Xorigin, Yorigin and lineSpacing. Reports are printed
 * through the Java print service, one page each, as the pages of one print job.
 */
abstract class Report implements Printable
{
  protected int Xorigin = 0;
  protected int Yorigin = 0;
  protected int lineSpacing = 0;

  /**
   * Draws page pageNumber (1 for the first page of this report).
   */
  protected abstract void drawReport(Graphics2D g2, int pageNumber);

  /**
   * The page is drawn in black on the paper's own coordinates, whatever margins the printer
   * reports, since label sheets set their own margins.
   */
  public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException
  {
    Graphics2D g2 = (Graphics2D) g;
    g2.setColor(Color.black);
    // Each report is its own single page in the Book, so it always draws its page 1.
    drawReport(g2, 1);
    // The Book decides how many pages there are, so this never returns NO_SUCH_PAGE.
    return PAGE_EXISTS;
  }

  /**
   * Shows the print dialog and prints each report as a page of one job; returns false when the
   * user cancels the dialog. Throws when there is no printer.
   */
  static boolean print(Vector<Report> reports, String jobName) throws PrinterException
  {
    PrinterJob printerJob = PrinterJob.getPrinterJob();
    // With no printer the call throws before any dialog is shown.
    if (printerJob.getPrintService() == null)
      throw new PrinterException("No printer is set up");
    printerJob.setJobName(jobName);

    PageFormat pageFormat = printerJob.defaultPage();
    Paper paper = pageFormat.getPaper();
    // The imageable area is the whole sheet, so (0, 0) is the paper's top left corner.
    paper.setImageableArea(0, 0, paper.getWidth(), paper.getHeight());
    pageFormat.setPaper(paper);

    Book book = new Book();
    for (int i = 0; i < reports.size(); i++)
      book.append(reports.elementAt(i), pageFormat);
    printerJob.setPageable(book);

    // A cancelled dialog prints nothing.
    if (!printerJob.printDialog())
      return false;

    printerJob.print();
    return true;
  }
}
