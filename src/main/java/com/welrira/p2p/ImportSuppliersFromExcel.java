/*
 * Reads supplier rows from the first sheet of a binary .xls workbook (through Apache POI's HSSF
 * classes) on a background thread, and turns each non-blank row into an address insert and a
 * contact insert issued through DatabaseManager. The constructor only stores the 1-based row range
 * and 1-based column numbers. run() converts them to POI's 0-based indices and hands each row to
 * loadSupplierDetails, which collects the cell text and passes it to loadSupplier to be
 * normalised, quoted and inserted. Work is committed every 100 rows and again at the end, and a
 * failure rolls back to the last commit. Progress, errors and completion reach the parent object
 * only through reflected calls to its public methods, and cancel() sets a flag that the loop
 * checks after each row.
 */
package com.welrira.p2p;

import com.welrira.utils.StringManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Extends Thread, so the caller is expected to start() it and let run() do all the work; the class
 * never touches the parent directly, only through methods looked up by name at call time.
 */
class ImportSuppliersFromExcel extends Thread {
  
  
  /**
   * Index n holds the letter for 1-based column number n, so columns[1] is "A" and columns[26] is
   * "Z"; index 0 is an empty string to keep that alignment.
   */
  public static final String[] columns = { "", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

  /**
   * Receives every callback through Class.getMethod, which finds only public methods with exactly
   * matching parameter types. Its class therefore needs public setProgressLabel(String),
   * setProgress(Long, Long), loadCompleted(Long), importSuppliersFromExcelException(String,
   * String) and addLogEntry(String). A missing method only prints a stack trace.
   */
  private Object parent;

  private File dataFile = null;

  /**
   * Given 1-based as a user sees them in Excel, with 0 meaning the sheet's first or last row;
   * run() rewrites them in place into a 0-based start index and an exclusive end index.
   */
  private int firstRowNumber, lastRowNumber;

  /**
   * Each column field is a 1-based column number (1 is column A); loadSupplierDetails subtracts
   * one before comparing with POI's 0-based cell index, so a value of 0 can never match a cell and
   * leaves that field null.
   */
  private int companyOrganisationNameColumn;
  private int jobTitleColumn;
  private int salutationColumn;
  private int forenamesColumn;
  private int surnameColumn;
  private int addressLine1Column;
  private int addressLine2Column;
  private int addressLine3Column;
  private int addressTownColumn;
  private int addressCountyColumn;
  private int addressPostcodeColumn;
  private int addressCountryColumn;
  private int phoneNumber1Column;
  private int phoneNumber2Column;
  private int mobileNumberColumn;
  private int emailAddress1Column;
  private int emailAddress2Column;
  private int websiteURLColumn;
  private int notesColumn;

  /**
   * Cleared by cancel(), possibly from another thread, and read once per row after that row has
   * been loaded.
   */
  private boolean keepRunning = true;
  /**
   * Passed as the nanoseconds argument of Thread.sleep(0, sleepTime) between rows.
   */
  private int sleepTime = 1;

  /**
   * Rows processed between periodic commits; commitCount counts up to this value and is reset to 0
   * after each successful commit.
   */
  private static final int commitRate = 100;
  private int commitCount = 0;

  /**
   * numberOfRecords is the size of the row span, blank rows included, so recordCount can reach it
   * while createdCount stays lower. createdCount counts contact inserts, and committedCount is
   * createdCount's value at the last good commit, used to rewind it after a rollback.
   */
  private long numberOfRecords = 0;
  private long recordCount = 0;
  private long createdCount = 0;
  private long committedCount = 0;

  // Excel file.
  private HSSFWorkbook workBook = null;
  /**
   * Set in run(); only sheet index 0 of the workbook is ever read.
   */
  private HSSFSheet workSheet = null;
  
  
  

  /**
   * Only stores its arguments; the file is not opened and no database work happens until run()
   * executes on the thread.
   */
  ImportSuppliersFromExcel(Object parent, File dataFile, int firstRowNumber, int lastRowNumber, int companyOrganisationNameColumn, int jobTitleColumn, int salutationColumn, int forenamesColumn, int surnameColumn, int addressLine1Column, int addressLine2Column, int addressLine3Column, int addressTownColumn, int addressCountyColumn, int addressPostcodeColumn, int addressCountryColumn, int phoneNumber1Column, int phoneNumber2Column, int mobileNumberColumn, int emailAddress1Column, int emailAddress2Column, int websiteURLColumn, int notesColumn) {

    // The parent object.
    this.parent = parent;

    // The source data file.
    this.dataFile = dataFile;

    // The first and last row numbers to be copied.
    this.firstRowNumber = firstRowNumber;
    this.lastRowNumber = lastRowNumber;

    // Column numbers.
    this.companyOrganisationNameColumn = companyOrganisationNameColumn;
    this.jobTitleColumn = jobTitleColumn;
    this.salutationColumn = salutationColumn;
    this.forenamesColumn = forenamesColumn;
    this.surnameColumn = surnameColumn;
    this.addressLine1Column = addressLine1Column;
    this.addressLine2Column = addressLine2Column;
    this.addressLine3Column = addressLine3Column;
    this.addressTownColumn = addressTownColumn;
    this.addressCountyColumn = addressCountyColumn;
    this.addressPostcodeColumn = addressPostcodeColumn;
    this.addressCountryColumn = addressCountryColumn;
    this.phoneNumber1Column = phoneNumber1Column;
    this.phoneNumber2Column = phoneNumber2Column;
    this.mobileNumberColumn = mobileNumberColumn;
    this.emailAddress1Column = emailAddress1Column;
    this.emailAddress2Column = emailAddress2Column;
    this.websiteURLColumn = websiteURLColumn;
    this.notesColumn = notesColumn;

  }
  

  /**
   * Each return below passes through importSuppliersFromExcelException, which itself calls
   * loadCompleted, so the parent is told the load has ended once whether the import finishes, is
   * cancelled or stops on a handled error.
   */
  public void run() {

    // Initialise.
    try {
      init();
    } catch (Exception e) {
      importSuppliersFromExcelException(e.getMessage(), "Planned2Perfection - Import Supplier Details");
      return;
    }

    // Open the data file.
    try {
      // HSSFWorkbook parses the whole stream as the older binary .xls format and builds the
      // workbook in memory before any row is read.
      this.workBook = new HSSFWorkbook(new FileInputStream(dataFile));
      // After this, a user-entered first row N becomes index N-1 while a user-entered last row is
      // kept as is, because 1-based row N is 0-based N-1 and so N is already the exclusive end.
      // For example, rows 2 to 10 become indices 1 to 9 with the loop running while row < 10; 0
      // for the last row becomes getLastRowNum() + 1.
      this.workSheet = workBook.getSheetAt(0);
    } catch (FileNotFoundException fe) {
      importSuppliersFromExcelException(fe.getMessage(), "Planned2Perfection - Import Supplier Details");
      return;
    } catch (IOException ioe) {
      importSuppliersFromExcelException(ioe.getMessage(), "Planned2Perfection - Import Supplier Details");
      return;
    }

    // Set the first row number accounting for the Excel offset.
    if (firstRowNumber == 0)
      firstRowNumber = workSheet.getFirstRowNum();
    else
      firstRowNumber--;

    // Set the last row number accounting for the Excel offset and appending 1
    // for the test in the 'for' loop.
    if (lastRowNumber == 0)
      lastRowNumber = workSheet.getLastRowNum() + 1;

    // Get the number of records (not accounting for empty lines in the file!)
    this.numberOfRecords = lastRowNumber - firstRowNumber;

    // Step through the data.
    for (int row = firstRowNumber; row < lastRowNumber; row++) {

      // Get a reference to this row (supplier).
      HSSFRow supplierDetails = workSheet.getRow(row);
      
      // Create the new record(s) from the row from the source file.
      // Run the try statment in case any exceptions are raised so that they can be reported.
      try {
        // getRow gives null for a row that has no data in the sheet; loadSupplierDetails then
        // returns without inserting, but the row still counts toward recordCount and the commit
        // batch.
        loadSupplierDetails(supplierDetails); // May raise exception
      } catch (Exception e) {
        
        // Rollback any changes so that a situation doesn't arise where an Excel line
        // causes a problem but the import commits the data prior to the Excel line that
        // is creating problems anyway.
        try {
          // Undoes every insert since the last commit; a rollback error is swallowed so that the
          // report shows the original failure.
          DatabaseManager.rollback("db");
        } catch (Exception ex) {
        }
        // Rewinds the created count so that loadCompleted reports only contacts that were
        // committed before the failure.
        this.createdCount = this.committedCount;
        // row is 0-based here, so row + 1 names the line number the user sees in Excel.
        importSuppliersFromExcelException("Error on line " + (row + 1) + " - " + e.getMessage(), "Planned2Perfection - Import Supplier Details");
        return;
      }

      // Cancellation is checked only after the current row has been inserted, and the break still
      // falls through to the final commit, so everything loaded up to and including this row is
      // kept.
      if (!keepRunning)
        break;

      // Update the record count.
      this.recordCount++;

      // Update the UI progress bar.
      setProgress();

      // Commit every 'commitRate' rows.
      commitCount++;
      // With commitRate 100, commits run after the 100th, 200th and later processed rows, blank
      // rows included, so a later failure loses at most the rows since the last commit.
      if (commitCount == commitRate) {
        try {
          DatabaseManager.commit("db");
        } catch (SQLException ex) {
          try {
            DatabaseManager.rollback("db");
          } catch (Exception exc) {
          }
          this.createdCount = this.committedCount;
          // Adds the SQL state and the vendor error code to the message so the parent can show the
          // database's own diagnosis.
          importSuppliersFromExcelException("Could not commit\n" + ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "Planned2Perfection - Import Supplier Details");
          return;
        } catch (Exception ex) {
          try {
            DatabaseManager.rollback("db");
          } catch (Exception exc) {
          }
          this.createdCount = this.committedCount;
          importSuppliersFromExcelException("Could not commit\n" + ex.getMessage(), "Planned2Perfection - Import Supplier Details");
          return;
        }
        // Both counters move only after the commit succeeds; committedCount is the value any later
        // rollback rewinds to.
        commitCount = 0;
        committedCount = createdCount;
      }

      // Sleep (yield to the UI for a while).
      if (recordCount < numberOfRecords) {
        // Skipped after the last row so the final commit is not delayed; sleeping with 0 ms and
        // sleepTime ns briefly gives up the processor between rows.
        try {
          Thread.currentThread();
          Thread.sleep(0, sleepTime);
        } catch (Exception e) {
          try {
            DatabaseManager.rollback("db");
          } catch (Exception ex) {
          }
          importSuppliersFromExcelException("Thread Exception\n" + e.getMessage(), "Planned2Perfection - Import Supplier Details");
          return;
        }
      }

    }

    // Commit any outstanding changes.
    try {
      // Commits the last partial batch, fewer than commitRate rows, and also runs after a cancel,
      // so cancelled imports keep their finished rows.
      DatabaseManager.commit("db");
    } catch (SQLException ex) {
      try {
        DatabaseManager.rollback("db");
      } catch (Exception exc) {
      }
      this.createdCount = this.committedCount;
      importSuppliersFromExcelException("Could not commit\n" + ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "Planned2Perfection - Import Supplier Details");
      return;
    } catch (Exception ex) {
      try {
        DatabaseManager.rollback("db");
      } catch (Exception exc) {
      }
      this.createdCount = this.committedCount;
      importSuppliersFromExcelException("Could not commit\n" + ex.getMessage(), "Planned2Perfection - Import Supplier Details");
      return;
    }

    // All data has been loaded.
    loadCompleted();

  }
  

  /**
   * May be called from the parent or any other thread; the import stops after the row in progress
   * and still commits.
   */
  public void cancel() {
    this.keepRunning = false;
  }
  

  /**
   * Any exception here aborts run() before the workbook is opened, and the parent receives the
   * error and then loadCompleted.
   */
  private void init() throws Exception {

    // Set the progress bar label text.
    setProgressLabel("Preparing to load ...");

  }

  /**
   * Looks up the parent's public setProgressLabel(String) on every call. NoSuchMethod and
   * IllegalAccess errors are printed and ignored, and so is any exception thrown inside the
   * parent's method, which arrives wrapped in InvocationTargetException.
   */
  public void setProgressLabel(String text) {

    try {
      Class[] parameterTypes = { String.class };
      Object[] arguments = { text };
      
      Method setProgressLabelMethod;
      setProgressLabelMethod = parent.getClass().getMethod("setProgressLabel", parameterTypes);
      setProgressLabelMethod.invoke(parent, arguments);

    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
  }

  /**
   * Boxes the counts because getMethod matches declared parameter types exactly, so the parent
   * must declare setProgress(Long, Long), not (long, long); the first value is rows processed so
   * far and the second is the row span from run().
   */
  private void setProgress() {

    Long recordCount = new Long(this.recordCount);
    Long numberOfRecords = new Long(this.numberOfRecords);

    try {
      Class[] parameterTypes = { Long.class, Long.class };
      Object[] arguments = { recordCount, numberOfRecords };

      Method setProgressMethod;
      setProgressMethod = parent.getClass().getMethod("setProgress", parameterTypes);
      setProgressMethod.invoke(parent, arguments);

    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }

  }

  /**
   * Sends createdCount, the number of contact inserts, which after a failure equals the number
   * committed because the failure paths rewind it first.
   */
  private void loadCompleted() {

    Long createdCount = new Long(this.createdCount);

    try {
      Class[] parameterTypes = { Long.class };
      Object[] arguments = { createdCount };

      Method loadCompletedMethod;
      loadCompletedMethod = parent.getClass().getMethod("loadCompleted", parameterTypes);
      loadCompletedMethod.invoke(parent, arguments);

    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }

  }

  /**
   * Reports the message and title to the parent and then calls loadCompleted, which lets every
   * error path in run() finish with a single call followed by return.
   */
  private void importSuppliersFromExcelException(String exceptionMessage, String exceptionTitle) {

    try {
      Class[] parameterTypes = { String.class, String.class };
      Object[] arguments = { exceptionMessage, exceptionTitle };

      Method importSuppliersFromExcelExceptionMethod;
      importSuppliersFromExcelExceptionMethod = parent.getClass().getMethod("importSuppliersFromExcelException", parameterTypes);
      importSuppliersFromExcelExceptionMethod.invoke(parent, arguments);

    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }

    loadCompleted();

  }

  /**
   * Forwards a line of text to the parent's public addLogEntry(String), following the same lookup
   * and error handling as the other callbacks.
   */
  private void addLogEntry(String text) {

    try {
      Class[] parameterTypes = { String.class };
      Object[] arguments = { text };

      Method addLogEntryMethod;
      addLogEntryMethod = parent.getClass().getMethod("addLogEntry", parameterTypes);
      addLogEntryMethod.invoke(parent, arguments);

    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }

  }

  /**
   * Collects the configured fields from one row and passes them to loadSupplier; a null row, or a
   * row where every field comes out null or blank, inserts nothing. Exceptions from the insert
   * reach run(), which rolls back and reports the line.
   */
  private void loadSupplierDetails(HSSFRow supplierDetails) throws Exception {
    
    // Check the supplier detail record has some contents.
    if (supplierDetails == null) 
      return;

    // The work cell being processed.
    HSSFCell cell = null; 

    // Storage for the column data.
    String companyOrganisationName = null;
    String jobTitle = null;
    String salutation = null;
    String forenames = null;
    String surname = null;
    String addressLine1 = null;
    String addressLine2 = null;
    String addressLine3 = null;
    String addressTown = null;
    String addressCounty = null;
    String addressPostcode = null;
    String addressCountry = null;
    String phoneNumber1 = null;
    String phoneNumber2 = null;
    String mobileNumber = null;
    String emailAddress1 = null;
    String emailAddress2 = null;
    String websiteURL = null;
    String notes = null;

    // Step across the row.
    for (short column = supplierDetails.getFirstCellNum(); column < supplierDetails.getLastCellNum(); column++) {
      
      // Get the cell contents.
      cell = supplierDetails.getCell(column);
      // Rows can have gaps between defined cells, so undefined cells inside the range from
      // getFirstCellNum to getLastCellNum (one past the last) are skipped.
      if (cell != null) {
        
        // column is 0-based and the configured numbers are 1-based, so surnameColumn 3 (column C)
        // matches cell index 2; if two fields share a number, the same cell fills both.
        if (column == (short) this.companyOrganisationNameColumn - 1) {
          companyOrganisationName = getCellContents(cell);
          // getCellContents never returns null, so equals needs no null check; blank text becomes
          // null so that the all-empty test and the later null checks treat it as absent.
          if (companyOrganisationName.equals(""))
            companyOrganisationName = null;
        }
        if (column == (short) this.jobTitleColumn - 1) {
          jobTitle = getCellContents(cell);
          if (jobTitle.equals(""))
            jobTitle = null;
        }
        if (column == (short) this.salutationColumn - 1) {
          salutation = getCellContents(cell);
          if (salutation.equals(""))
            salutation = null;
        }
        if (column == (short) this.forenamesColumn - 1) {
          forenames = getCellContents(cell);
          if (forenames.equals(""))
            forenames = null;
        }
        if (column == (short) this.surnameColumn - 1) {
          surname = getCellContents(cell);
          if (surname.equals(""))
            surname = null;
        }
        if (column == (short) this.addressLine1Column - 1) {
          addressLine1 = getCellContents(cell);
          if (addressLine1.equals(""))
            addressLine1 = null;
        }
        if (column == (short) this.addressLine2Column - 1) {
          addressLine2 = getCellContents(cell);
          if (addressLine2.equals(""))
            addressLine2 = null;
        }
        if (column == (short) this.addressLine3Column - 1) {
          addressLine3 = getCellContents(cell);
          if (addressLine3.equals(""))
            addressLine3 = null;
        }
        if (column == (short) this.addressTownColumn - 1) {
          addressTown = getCellContents(cell);
          if (addressTown.equals(""))
            addressTown = null;
        }
        if (column == (short) this.addressCountyColumn - 1) {
          addressCounty = getCellContents(cell);
          if (addressCounty.equals(""))
            addressCounty = null;
        }
        if (column == (short) this.addressPostcodeColumn - 1) {
          addressPostcode = getCellContents(cell);
          if (addressPostcode.equals(""))
            addressPostcode = null;
        }
        if (column == (short) this.addressCountryColumn - 1) {
          addressCountry = getCellContents(cell);
          if (addressCountry.equals(""))
            addressCountry = null;
        }
        if (column == (short) this.phoneNumber1Column - 1) {
          phoneNumber1 = getCellContents(cell);
          if (phoneNumber1.equals(""))
            phoneNumber1 = null;
        }
        if (column == (short) this.phoneNumber2Column - 1) {
          phoneNumber2 = getCellContents(cell);
          if (phoneNumber2.equals(""))
            phoneNumber2 = null;
        }
        if (column == (short) this.mobileNumberColumn - 1) {
          mobileNumber = getCellContents(cell);
          if (mobileNumber.equals(""))
            mobileNumber = null;
        }
        if (column == (short) this.emailAddress1Column - 1) {
          emailAddress1 = getCellContents(cell);
          if (emailAddress1.equals(""))
            emailAddress1 = null;
        }
        if (column == (short) this.emailAddress2Column - 1) {
          emailAddress2 = getCellContents(cell);
          if (emailAddress2.equals(""))
            emailAddress2 = null;
        }
        if (column == (short) this.websiteURLColumn - 1) {
          websiteURL = getCellContents(cell);
          if (websiteURL.equals(""))
            websiteURL = null;
        }
        if (column == (short) this.notesColumn - 1) {
          notes = getCellContents(cell);
          if (notes.equals(""))
            notes = null;
        }
        
      }
      
    }

    // If after all that every supplier field is still null then 
    // there wasn't anything in the Excel line.
    // So, skip to the next line.
    if (companyOrganisationName == null && jobTitle == null && salutation == null && forenames == null && surname == null && addressLine1 == null && addressLine2 == null && addressLine3 == null && addressTown == null && addressCounty == null && addressPostcode == null && addressCountry == null && phoneNumber1 == null && phoneNumber2 == null && mobileNumber == null && emailAddress1 == null && emailAddress2 == null && websiteURL == null && notes == null)
      return;
    
    // We have the line to save in the database.
    
    // Create the record.
    try {
      // getRowNum is 0-based, so adding one gives the spreadsheet line number.
      loadSupplier(supplierDetails.getRowNum() + 1, companyOrganisationName, jobTitle, salutation, forenames, surname, addressLine1, addressLine2, addressLine3, addressTown, addressCounty, addressPostcode, addressCountry, phoneNumber1, phoneNumber2, mobileNumber, emailAddress1, emailAddress2, websiteURL, notes);
    } catch (Exception ex) {
      // Rethrown unchanged so run() can prefix it with the line number after rolling back.
      throw ex;
    }
    
  }
  
  /**
   * Normalises the fields, then inserts the address first because the contact row stores its ID.
   * addressID stays 0 when no address field is present. The contact is then inserted with contact
   * type 3. The first exception from either insert propagates to the caller.
   */
  private void loadSupplier(int rowNumber, String companyOrganisationName, String jobTitle, String salutation, String forenames, String surname, String addressLine1, String addressLine2, String addressLine3, String addressTown, String addressCounty, String addressPostcode, String addressCountry, String phoneNumber1, String phoneNumber2, String mobileNumber, String emailAddress1, String emailAddress2, String websiteURL, String notes) throws Exception {

    // String to hold the SQL.
    String query = "";
    String saveStatement = "";

    long addressID = 0;
    long supplierID = 0;

    // Shift the address lines up to fill any gaps.
    if (addressLine1 == null) {
      // Only a missing Line1 starts the shift. For example, Line1 null, Line2 "High St" and Line3
      // "Flat 2" become "High St", "Flat 2" and null, while a gap in Line2 alone is left in place.
      if (addressLine2 != null) {
        addressLine1 = addressLine2;
        addressLine2 = null;
        if (addressLine3 != null) {
          addressLine2 = addressLine3;
          addressLine3 = null;
        }
      } else {
        if (addressLine3 != null) {
          addressLine1 = addressLine3;
          addressLine3 = null;
        }
      }
    }

    // Try to tidy up the salutation.
    if (salutation != null) {
      // Common abbreviations are first rewritten to one spelling, for example "mrs." becomes
      // "Mrs". The result is then kept only if it matches an entry of Contact.salutations ignoring
      // case, taking that entry's exact spelling; otherwise the salutation is dropped.
      if (salutation.equalsIgnoreCase("MR"))
        salutation = "Mr";
      if (salutation.equalsIgnoreCase("MR."))
        salutation = "Mr";
      if (salutation.equalsIgnoreCase("MRS"))
        salutation = "Mrs";
      if (salutation.equalsIgnoreCase("MRS."))
        salutation = "Mrs";
      if (salutation.equalsIgnoreCase("MISS"))
        salutation = "Miss";
      if (salutation.equalsIgnoreCase("MISS."))
        salutation = "Miss";
      if (salutation.equalsIgnoreCase("MS"))
        salutation = "Ms";
      if (salutation.equalsIgnoreCase("MS."))
        salutation = "Ms";
      if (salutation.equalsIgnoreCase("DR"))
        salutation = "Dr";
      if (salutation.equalsIgnoreCase("DR."))
        salutation = "Dr";
      if (salutation.equalsIgnoreCase("SIR"))
        salutation = "Sir";
      if (salutation.equalsIgnoreCase("SIR."))
        salutation = "Sir";
      if (salutation.equalsIgnoreCase("PROFESSOR"))
        salutation = "Prof.";
      if (salutation.equalsIgnoreCase("PROF"))
        salutation = "Prof.";
      if (salutation.equalsIgnoreCase("PROF."))
        salutation = "Prof.";
       // Final check to see if we can find a match.
      boolean salutationMatched = false;
      for (int i = 0; i < Contact.salutations.length; i++) {
        if (salutation.equalsIgnoreCase(Contact.salutations[i])) {
          salutation = Contact.salutations[i];
          salutationMatched = true;
          break;
        }
      }
      // Wipe the salutation if we can't safely match it.
      if (!salutationMatched)
        salutation = null;
    }

    // Country aliases are handled the same way, so "u.k." becomes "United Kingdom" and "usa"
    // becomes "United States of America". A value not found in AddressDetails.countries is
    // cleared, and the address is then saved without a country.
    if (addressCountry != null) {
      if (addressCountry.equalsIgnoreCase("USA"))
        addressCountry = "United States of America";
      if (addressCountry.equalsIgnoreCase("U.S.A."))
        addressCountry = "United States of America";
      if (addressCountry.equalsIgnoreCase("US"))
        addressCountry = "United States of America";
      if (addressCountry.equalsIgnoreCase("U.S."))
        addressCountry = "United States of America";
      if (addressCountry.equalsIgnoreCase("United States"))
        addressCountry = "United States of America";
      if (addressCountry.equalsIgnoreCase("United States Of America"))
        addressCountry = "United States of America";
      if (addressCountry.equalsIgnoreCase("UK"))
        addressCountry = "United Kingdom";
      if (addressCountry.equalsIgnoreCase("U.K."))
        addressCountry = "United Kingdom";
      // Final check to see if we can find a match.
      boolean countryMatched = false;
      for (int i = 0; i < AddressDetails.countries.length; i++) {
        if (addressCountry.equalsIgnoreCase(AddressDetails.countries[i])) {
          addressCountry = AddressDetails.countries[i];
          countryMatched = true;
          break;
        }
      }
      // Wipe the country if we can't safely match it.
      if (!countryMatched)
        addressCountry = null;
    }

    // If the county is empty but an American address then take the state code
    // from the start of the postcode.
    if (addressCounty == null && addressCountry != null && addressCountry.equals("United States of America") && addressPostcode != null) {
      // This runs after the country step, so aliases such as "US" have already become the exact
      // string tested here. The first code in AddressDetails.USStateCodes that starts the postcode
      // wins, compared case-sensitively. If the list held "NY", postcode "NY 10001" would give
      // county "NY" and postcode "10001".
      for (int i = 0; i < AddressDetails.USStateCodes.length; i++) {
        if (addressPostcode.startsWith(AddressDetails.USStateCodes[i])) {
          addressCounty = AddressDetails.USStateCodes[i];
          addressPostcode = addressPostcode.substring(addressCounty.length()).trim();
          break;
        }
      }
    }

    // Rationalise the string values and make safe for allowing literal insertion
    // into the generated SQL.
    if (companyOrganisationName != null)
      companyOrganisationName = "'" + StringManager.SQLStringFormat(initCap(companyOrganisationName)) + "'";
    // From here on, each non-null field becomes a single-quoted SQL literal. A null field stays a
    // Java null, and string concatenation writes it into the insert as the word null, which SQL
    // reads as NULL. Names, titles and address parts also pass through initCap.
    if (jobTitle != null)
      jobTitle = "'" + StringManager.SQLStringFormat(initCap(jobTitle)) + "'";
    if (salutation != null)
      salutation = "'" + StringManager.SQLStringFormat(salutation) + "'";
    if (forenames != null)
      forenames = "'" + StringManager.SQLStringFormat(initCap(forenames)) + "'";
    if (surname != null)
      surname = "'" + StringManager.SQLStringFormat(initCap(surname)) + "'";
    if (addressLine1 != null)
      addressLine1 = "'" + StringManager.SQLStringFormat(initCap(addressLine1)) + "'";
    if (addressLine2 != null)
      addressLine2 = "'" + StringManager.SQLStringFormat(initCap(addressLine2)) + "'";
    if (addressLine3 != null)
      addressLine3 = "'" + StringManager.SQLStringFormat(initCap(addressLine3)) + "'";
    if (addressTown != null)
      addressTown = "'" + StringManager.SQLStringFormat(initCap(addressTown)) + "'";
    // A US county at this point is a state code, so it keeps its original case; any other county
    // is passed through initCap.
    if (addressCounty != null) {
      if (addressCountry != null && addressCountry.equals("United States of America"))
        addressCounty = "'" + StringManager.SQLStringFormat(addressCounty) + "'";
      else
        addressCounty = "'" + StringManager.SQLStringFormat(initCap(addressCounty)) + "'";
    }
    // Postcodes are upper-cased and not passed through initCap, so "m1 1ae" becomes "M1 1AE".
    if (addressPostcode != null)
      addressPostcode = "'" + StringManager.SQLStringFormat(addressPostcode.toUpperCase()) + "'";
    if (addressCountry != null)
      addressCountry = "'" + StringManager.SQLStringFormat(addressCountry) + "'";
    // Phone numbers, email addresses, website and notes keep their original case and spacing apart
    // from the SQL formatting.
    if (phoneNumber1 != null)
      phoneNumber1 = "'" + StringManager.SQLStringFormat(phoneNumber1) + "'";
    if (phoneNumber2 != null)
      phoneNumber2 = "'" + StringManager.SQLStringFormat(phoneNumber2) + "'";
    if (mobileNumber != null)
      mobileNumber = "'" + StringManager.SQLStringFormat(mobileNumber) + "'";
    if (emailAddress1 != null)
      emailAddress1 = "'" + StringManager.SQLStringFormat(emailAddress1) + "'";
    if (emailAddress2 != null)
      emailAddress2 = "'" + StringManager.SQLStringFormat(emailAddress2) + "'";
    if (websiteURL != null)
      websiteURL = "'" + StringManager.SQLStringFormat(websiteURL) + "'";
    if (notes != null)
      notes = "'" + StringManager.SQLStringFormat(notes) + "'";

    // Save the address (if any address info was supplied).
    if (addressLine1 != null || addressLine2 != null || addressLine3 != null || addressTown != null || addressCounty != null || addressPostcode != null || addressCountry != null) {

      // Save the address details.
      addressID = IDGenerator.getID("tblAddress", "ID");
      // Build the address insert statement.
      saveStatement = " insert into tblAddress " + "  (ID, " + "   Line1, " + "   Line2, " + "   Line3, " + "   Town, " + "   County, " + "   Postcode, " + "   Country) " + "values (" + addressID + "," + addressLine1 + "," + addressLine2 + "," + addressLine3 + "," + addressTown + "," + addressCounty + "," + addressPostcode + "," + addressCountry + ")";
      // A SQLException is rethrown as a plain Exception whose message carries the SQL state and
      // vendor code, so run() can report it as one line.
      try {
        DatabaseManager.executeUpdate("db_statement", saveStatement);
      } catch (SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      } catch (Exception ex) {
        throw ex;
      }

    }

    // Generate a unique ID for the contact record.
    supplierID = IDGenerator.getID("tblContact", "ID");
    
    // Save the contact (contact type 3).
    saveStatement = " insert into tblContact " + "  (ID, " + "   ContactType, " + "   Salutation, " + "   Forenames, " + "   Surname, " + "   CompanyOrganisationName, " + "   JobTitle, " + "   AddressID, " + "   EmailAddress1, " + "   EmailAddress2, " + "   PhoneNumber1, " + "   PhoneNumber2, " + "   MobilePhone, " + "   WebsiteURL, " + "   ContactNotes) " + "values (" + supplierID + "," + 3 + "," + salutation + "," + forenames + "," + surname + "," + companyOrganisationName + "," + jobTitle + "," + addressID + "," + emailAddress1 + "," + emailAddress2 + "," + phoneNumber1 + "," + phoneNumber2 + "," + mobileNumber + "," + websiteURL + "," + notes + ")";
    // createdCount rises only after the contact insert succeeds; an address inserted just before a
    // failing contact insert is undone by the rollback in run().
    try {
      DatabaseManager.executeUpdate("db_statement", saveStatement);
      createdCount++;
    } catch (SQLException ex) {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    } catch (Exception ex) {
      throw ex;
    }

  }
  

  /**
   * String cells return their text. Numeric cells are cut to a long, so 12345.0 gives "12345" and
   * 3.99 gives "3", and a date cell yields its day number. Any other cell type yields "", which
   * the caller treats as blank.
   */
  private String getCellContents(HSSFCell cell) {

    String cellContents = "";

    // Handle strings.
    if (cell.getCellType() == cell.CELL_TYPE_STRING)
      cellContents = cell.getRichStringCellValue().getString();

    // Handle numeric values.
    if (cell.getCellType() == cell.CELL_TYPE_NUMERIC) {
      Double val = new Double(cell.getNumericCellValue());
      cellContents = "" + val.longValue();
    }

    return cellContents;
    
  }

    
  /**
   * Upper-cases the first character and each character that follows a space, and lower-cases all
   * the others. For example, "JOHN o'brien" gives "John O'brien" and "smith-jones" gives
   * "Smith-jones", because only the space character starts a new word.
   */
  private String initCap(String text) {
    
    char prevChar = ' ';

    String initCapText = new String();
    for (int i = 0; i < text.length(); i++) {
      if (prevChar == ' ')
        initCapText = initCapText + Character.toUpperCase(text.charAt(i));
      else
        initCapText = initCapText + Character.toLowerCase(text.charAt(i));
      prevChar = text.charAt(i);
    }
    
    return initCapText;
    
  }
  
}
