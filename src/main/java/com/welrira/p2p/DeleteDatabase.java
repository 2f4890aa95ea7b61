/*
 * Runs on its own thread to empty every table listed by Params.getDataTables() except
 * tblDatabaseVersion, sending one delete per table and committing each one separately. The owner
 * passed to the constructor is an untyped Object, so the label text, percentage, completion, abort
 * and errors all reach it through public methods looked up by name with reflection. The owner must
 * declare setProgressLabel(String), setProgress(Long, Long), processAborted(), processCompleted()
 * and deleteDatabaseException(String, String). cancel() may be called from any thread; it only
 * clears a flag that the worker reads after each deleted table.
 */
package com.welrira.p2p;

import com.welrira.p2p.dataxfer.DataTable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.Vector;

class DeleteDatabase extends Thread {

  // Owner notified through reflective callbacks (setProgressLabel, setProgress, processAborted, ...)
  private Object parent;

  /**
   * Set false by cancel() from another thread; it is volatile, so the worker sees the change
   * before it checks the flag after the next table.
   */
  private volatile boolean keepRunning = true;
  /**
   * Pause between tables, in nanoseconds, passed as the second argument of sleep(long, int).
   */
  private int sleepTime = 1;
  /**
   * Size of the whole table list, including the version table that is skipped; used as the
   * progress denominator.
   */
  private long numberOfTables = 0;
  /**
   * Tables emptied so far; it is incremented only after a successful commit.
   */
  private long tableCount = 0;
  /**
   * Set by processAborted so that run() does not also report completion.
   */
  private boolean abort = false;

  DeleteDatabase(Object parent) {
    this.parent = parent;
  }
  
  /**
   * Preparation and deletion each pass a failure to the owner with the exception message and then
   * stop. Completion is reported only when the loop reached its end without cancellation.
   */
  public void run() {
    try {
      init();
    } catch (Exception e) {
      deleteDatabaseException(e.getMessage(), "Planned2Perfection - Clear Down Database");
      return;
    }
    try {
      deleteDatabase();
    } catch (Exception e) {
      deleteDatabaseException(e.getMessage(), "Planned2Perfection - Clear Down Database");
      return;
    }
    if (!abort) {
      processCompleted();
    }
  }

  public void cancel() {
    keepRunning = false;
  }

  private void init() throws Exception {
    setProgressLabel("Preparing ...");
  }
  
  private void setProgressLabel(String progressLabelText) {
    try {
      final java.lang.Class[] parameterTypes = new java.lang.Class[] { String.class };
      final java.lang.Object[] arguments = new java.lang.Object[] { progressLabelText };
      // getMethod finds only public methods, so the owner's callback must be public; any
      // reflection failure is printed and ignored, and the worker keeps running.
      final java.lang.reflect.Method setProgressLabelMethod = parent.getClass().getMethod("setProgressLabel", parameterTypes);
      setProgressLabelMethod.invoke(parent, arguments);
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
  }
  
  private void setProgress(long tableCountParam, long numberOfTablesParam) {
    Long tableCount = new Long(tableCountParam);
    Long numberOfTables = new Long(numberOfTablesParam);
    try {
      // The owner's method must declare boxed Long parameters, because getMethod matches declared
      // parameter types exactly and a long parameter would not match.
      final java.lang.Class[] parameterTypes = new java.lang.Class[] { Long.class, Long.class };
      final java.lang.Object[] arguments = new java.lang.Object[] { tableCount, numberOfTables };
      final java.lang.reflect.Method setProgressMethod = parent.getClass().getMethod("setProgress", parameterTypes);
      setProgressMethod.invoke(parent, arguments);
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
  }

  private void processAborted() {
    // This is recorded before the lookup, so run() skips processCompleted even if the owner has no
    // processAborted method.
    abort = true;
    try {
      // A null type array and a null argument array select and invoke the no-argument method.
      final java.lang.Class[] parameterTypes = null;
      final java.lang.Object[] arguments = null;
      final java.lang.reflect.Method processAbortedMethod = parent.getClass().getMethod("processAborted", parameterTypes);
      processAbortedMethod.invoke(parent, arguments);
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
  }

  private void processCompleted() {
    try {
      final java.lang.Class[] parameterTypes = null;
      final java.lang.Object[] arguments = null;
      final java.lang.reflect.Method processCompletedMethod = parent.getClass().getMethod("processCompleted", parameterTypes);
      processCompletedMethod.invoke(parent, arguments);
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
  }

  private void deleteDatabaseException(String exceptionMessage, String exceptionTitle) {
    try {
      final java.lang.Class[] parameterTypes = new java.lang.Class[] { String.class, String.class };
      final java.lang.Object[] arguments = new java.lang.Object[] { exceptionMessage, exceptionTitle };
      final java.lang.reflect.Method deleteDatabaseExceptionMethod = parent.getClass().getMethod("deleteDatabaseException", parameterTypes);
      deleteDatabaseExceptionMethod.invoke(parent, arguments);
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
  }

  private void deleteDatabase() throws Exception {
    setProgressLabel("Deleting database tables");
    Vector<DataTable> deleteTables = Params.getDataTables();
    numberOfTables = deleteTables.size();
    String delete = null;
    for (int table = 0; table < deleteTables.size(); table++) {
      DataTable deleteTable = deleteTables.elementAt(table);
      String tableName = deleteTable.getTableName();
      String tableDescription = deleteTable.getTableDescription();
      // The database version table is kept
      if (!tableName.equals("tblDatabaseVersion")) {
        setProgressLabel("Deleting " + tableDescription);
        try {
          delete = " delete from " + tableName;
          // Each table is committed on its own, so an abort or a later failure leaves the earlier
          // tables already emptied.
          DatabaseManager.executeUpdate("db_statement", delete);
          DatabaseManager.commit("db");
        } catch (SQLException ex) {
          // Rollback failures are swallowed so that the original SQL error, with its SQL state and
          // vendor code, is the one reported through run().
          try { DatabaseManager.rollback("db"); } catch (Exception rx) {}
          throw new Exception(ex.getMessage()+ " [" + ex.getSQLState() + "] Database error code:"+ex.getErrorCode());
        }
        tableCount++;
        // For example, after the third of eight listed tables is emptied, the owner receives
        // setProgress(3, 8).
        setProgress(tableCount, numberOfTables);
        // Cancellation is checked only between tables, so a delete that has already been sent
        // still finishes and is committed before the abort.
        if (!keepRunning) {
          processAborted();
          return;
        }
        // An InterruptedException from the pause is rethrown and reaches run(), which reports it
        // to the owner as a failure.
        try { sleep(0, sleepTime); } catch (Exception e) { throw e; }
      }
    }
  }
  
}
