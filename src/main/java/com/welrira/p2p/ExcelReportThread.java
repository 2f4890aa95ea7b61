/*
 * Base for report worker threads that build a one-sheet workbook with the Apache POI HSSF API and
 * write it to a file. A subclass calls createWorkBook first, fills rows through setCell with the
 * prepared styles, and ends with writeWorkBook. cancel clears keepRunning, which the subclass's
 * loop must poll to stop early. The title styles use a bold font on the maroon palette slot, and
 * the data styles use a plain font on the pink slot; setCellStyles recolours both slots from
 * Params.
 */
package com.welrira.p2p;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFFooter;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;

/**
 * What the supplier reports' threads share: a one-sheet workbook with the event summary's Tahoma
 * title and data cell styles filled in the report colours, and the landscape A4 footers and page
 * set-up with which it is written to the export file.
 */
abstract class ExcelReportThread extends Thread
{
	/**
	 * Cleared by cancel, usually from the event thread. Nothing here stops the thread; the
	 * subclass has to check the flag.
	 */
	protected boolean	keepRunning		= true;
	protected HSSFWorkbook	workBook	= null;
	protected HSSFSheet		workSheet	= null;
	/**
	 * The current row, shared with subclasses, which create rows and pass them to setCell.
	 */
	protected HSSFRow row = null;
	/**
	 * createWorkBook creates the fonts before setCellStyles, which needs them.
	 */
	private HSSFFont titleFont		= null;
	private HSSFFont normalFont		= null;
	protected HSSFCellStyle titleStyle		= null;
	protected HSSFCellStyle titleCenterStyle	= null;
	protected HSSFCellStyle normalStyle		= null;
	protected HSSFCellStyle wrapStyle			= null;


	public void cancel ()
	{
		keepRunning = false;
	}


	/**
	 * Creates the cell at the given column of the row, stores the value as rich text and applies
	 * the style. The cell is returned for further changes.
	 */
	protected HSSFCell setCell (HSSFRow row, short column, HSSFCellStyle style, String value)
	{
		HSSFCell cell = row.createCell (column);
		cell.setCellValue (new HSSFRichTextString (value));
		cell.setCellStyle (style);

		return cell;
	}


	/**
	 * The workbook with its sheet, fonts and cell styles.
	 */
	protected void createWorkBook ()
	{
		// The fonts and styles are made from this workbook and are valid only within it.
		workBook = new HSSFWorkbook ();
		workSheet = workBook.createSheet ();

		titleFont = workBook.createFont ();
		titleFont.setFontName ("Tahoma");
		titleFont.setFontHeightInPoints ((short) 8);
		titleFont.setBoldweight (HSSFFont.BOLDWEIGHT_BOLD);

		normalFont = workBook.createFont ();
		normalFont.setFontName ("Tahoma");
		normalFont.setFontHeightInPoints ((short) 8);

		// Styles are built last because they use both fonts.
		setCellStyles ();
	}


	private void setCellStyles ()
	{
		// Redefine the maroon and pink palette entries used as title and data fills
		HSSFPalette palette = workBook.getCustomPalette ();
		// Colour components from 0 to 255 are cast to bytes, so 200, for example, is passed as
		// -56, which has the same bit pattern as unsigned 200.
		palette.setColorAtIndex (HSSFColor.MAROON.index, (byte) Params.reportTitleColor.getRed (),
			(byte) Params.reportTitleColor.getGreen (), (byte) Params.reportTitleColor.getBlue ());
		palette.setColorAtIndex (HSSFColor.PINK.index, (byte) Params.reportDataColor.getRed (),
			(byte) Params.reportDataColor.getGreen (), (byte) Params.reportDataColor.getBlue ());

		// Title style: bold, wrapped, thin borders, maroon fill.
		titleStyle = workBook.createCellStyle ();
		titleStyle.setFont (titleFont);
		titleStyle.setWrapText (true);
		titleStyle.setBorderTop (HSSFCellStyle.BORDER_THIN);
		titleStyle.setBorderBottom (HSSFCellStyle.BORDER_THIN);
		titleStyle.setBorderLeft (HSSFCellStyle.BORDER_THIN);
		titleStyle.setBorderRight (HSSFCellStyle.BORDER_THIN);
		titleStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP );
		titleStyle.setFillForegroundColor (new HSSFColor.MAROON ().getIndex ());
		titleStyle.setFillPattern (HSSFCellStyle.SOLID_FOREGROUND );

		// The same as titleStyle but centred horizontally; the supplier report uses it for column
		// headers.
		titleCenterStyle = workBook.createCellStyle ();
		titleCenterStyle.setFont (titleFont);
		titleCenterStyle.setWrapText (true);
		titleCenterStyle.setBorderTop (HSSFCellStyle.BORDER_THIN);
		titleCenterStyle.setBorderBottom (HSSFCellStyle.BORDER_THIN);
		titleCenterStyle.setBorderLeft (HSSFCellStyle.BORDER_THIN);
		titleCenterStyle.setBorderRight (HSSFCellStyle.BORDER_THIN);
		titleCenterStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP );
		titleCenterStyle.setAlignment (HSSFCellStyle.ALIGN_CENTER);
		titleCenterStyle.setFillForegroundColor (new HSSFColor.MAROON ().getIndex ());
		titleCenterStyle.setFillPattern (HSSFCellStyle.SOLID_FOREGROUND );

		// The data style without wrapping; wrapStyle below adds wrapping for cells with several
		// lines.
		normalStyle = workBook.createCellStyle ();
		normalStyle.setFont (normalFont);
		normalStyle.setBorderTop (HSSFCellStyle.BORDER_THIN);
		normalStyle.setBorderBottom (HSSFCellStyle.BORDER_THIN);
		normalStyle.setBorderLeft (HSSFCellStyle.BORDER_THIN);
		normalStyle.setBorderRight (HSSFCellStyle.BORDER_THIN);
		normalStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP );
		normalStyle.setFillForegroundColor (new HSSFColor.PINK ().getIndex ());
		normalStyle.setFillPattern (HSSFCellStyle.SOLID_FOREGROUND );

		wrapStyle = workBook.createCellStyle ();
		wrapStyle.setFont (normalFont);
		wrapStyle.setWrapText (true);
		wrapStyle.setBorderTop (HSSFCellStyle.BORDER_THIN);
		wrapStyle.setBorderBottom (HSSFCellStyle.BORDER_THIN);
		wrapStyle.setBorderLeft (HSSFCellStyle.BORDER_THIN);
		wrapStyle.setBorderRight (HSSFCellStyle.BORDER_THIN);
		wrapStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP );
		wrapStyle.setFillForegroundColor (new HSSFColor.PINK ().getIndex ());
		wrapStyle.setFillPattern (HSSFCellStyle.SOLID_FOREGROUND );
	}


	/**
	 * Sets the footers and the page set-up and writes the workbook to the export file.
	 */
	protected void writeWorkBook (File exportFile) throws Exception
	{
		// Landscape footers
		int currentYear = Params.getCurrentDate ().get (Calendar.YEAR);
		// The page number and page count are footer codes that the spreadsheet fills in when
		// printing.
		workSheet.getFooter ().font (Params.defaultFontFace, "Bold");
		workSheet.getFooter ().fontSize ((short) 10);
		workSheet.getFooter ().setLeft ("Copyright AcmeEvents " + currentYear );
		workSheet.getFooter ().setRight ("Page " + HSSFFooter.page () + " of " + HSSFFooter.numPages () );

		// Gridlines are hidden, so the styles' cell borders draw the grid.
		workSheet.setDisplayGridlines (false);
		workSheet.setAutobreaks (true);
		workSheet.setFitToPage (false);
		workSheet.getPrintSetup ().setFitWidth ((short) 1);
		workSheet.getPrintSetup ().setFitHeight ((short) 200);
		// The sheet prints landscape on A4, with automatic page breaks.
		workSheet.getPrintSetup ().setLandscape (true);
		workSheet.getPrintSetup ().setPaperSize (HSSFPrintSetup.A4_PAPERSIZE);

		// The file is written to the export file's path and closed after the workbook is written.
		FileOutputStream fileOut = new FileOutputStream (exportFile.getPath ());
		workBook.write (fileOut);
		fileOut.close ();
	}


	protected String trim (String value)
	{
		// Null database text becomes blank, so callers can test it with equals("") without a null
		// check.
		return value == null ? "" : value.trim ();
	}
}
