/*
 * Brings the database schema up to version 21, one numbered step at a time. checkVersion reads the
 * stored version from row ID 1 of tblDatabaseVersion into a static field. It then calls
 * applyDatabaseUpdate for each later version in ascending order. Each step runs its schema and
 * data changes through DatabaseManager, some chosen by the Params.database setting, then writes
 * its number into tblDatabaseVersion and commits. Private helpers fill data for new columns and
 * tables: they mark rows active, remove blank contacts, build per-supplier item lists and compute
 * event totals from supplier items.
 */
package com.welrira.p2p;

import com.welrira.utils.StringManager;

import java.sql.ResultSet;
import java.sql.SQLException;

public class DatabaseVersion {
	
	/**
	 * Stored schema version read by checkVersion. It is 0 at class load and keeps its last value
	 * when the query finds no row with ID 1; from 0, every step from 1 to 21 is applied.
	 */
	private static int databaseVersion = 0;
    
    /**
     * Reads the stored version and applies each missing step in order. For example, a stored
     * version of 18 runs steps 19, 20 and 21, while a stored 21 or higher runs none. A
     * SQLException from the read is rethrown as a plain Exception carrying its message, SQL state
     * and vendor error code.
     */
    public static void checkVersion() throws Exception {
    	
        String query = " select Version from\t tblDatabaseVersion" +
                       " where\t ID = 1";
    	try {
    		ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
    		if (resultSet.next()) {
    			// A null Version reads as 0 through getInt, which also leads to every step from 1
    			// being applied.
    			databaseVersion = resultSet.getInt(1);
    		}
    	}
    	catch (SQLException ex) {
    		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    	}
    	catch (Exception ex) {
    		throw ex;
    	}
    	
    	// The 21 here and in the loop bound must match the highest version handled in
    	// applyDatabaseUpdate. Adding a step needs a new branch there and both numbers raised.
    	if (databaseVersion < 21) {
    		// Steps must run in ascending order because later ones use tables from earlier ones:
    		// step 9 reads tblEventSupplierItem from step 4, and step 21 alters tblParameters from
    		// step 13. The first step that throws ends the loop.
    		for (int version = databaseVersion + 1; version <= 21; version++) {
        		try {
        			applyDatabaseUpdate(version);
        		}
        		catch (Exception ex) {
        			throw ex;
        		}
    		}
    	}
    }
    
    /**
     * Runs the changes for exactly one version, then records that version in tblDatabaseVersion
     * and commits. A version with no branch, such as 1, only updates the version row. Only the
     * version-row update and commit are inside the try below, so a SQLException from a step's own
     * statements leaves this method without the rollback and rewording done there.
     */
    private static void applyDatabaseUpdate(int version) throws Exception {
    	
    	String update = "";
    	
    	System.out.println("Apply database changes for database version:" + version);
    	
    	// Versions 2 to 4 pick column types by Params.database, compared case-insensitively with
    	// "MSACCESS" and "SQLSERVER". For any other value, versions 2 and 3 run no statements, yet
    	// the version row still advances.
    	if (version == 2) {
    		if (Params.database.equalsIgnoreCase("MSACCESS")) {
	        	update = " ALTER TABLE tblEventSupplier" +
	                     " ADD AccessTime TIME NULL," +
	                     "     SetByTime TIME NULL," +
	                     "     StartTime TIME NULL," +
	                     "     FinishTime TIME NULL";
	        	DatabaseManager.executeUpdate("db_statement", update);
	        	
	        	update = " ALTER TABLE tblEvent" +
                " ADD Brief MEMO NULL";
        		DatabaseManager.executeUpdate("db_statement", update);
    		}
    		else if (Params.database.equalsIgnoreCase("SQLSERVER")) {
    			update = " ALTER TABLE tblEventSupplier" +
                         " ADD AccessTime DATETIME NULL," +
                         "     SetByTime DATETIME NULL," +
                         "     StartTime DATETIME NULL," +
                         "     FinishTime DATETIME NULL";
            	DatabaseManager.executeUpdate("db_statement", update);
            	update = " ALTER TABLE tblEvent" +
	                     " ADD Brief NTEXT NULL";
	    		DatabaseManager.executeUpdate("db_statement", update);
            }
    	}
    	
    	if (version == 3) {
    		if (Params.database.equalsIgnoreCase("MSACCESS")) {
	        	update = " ALTER TABLE tblEventContract" +
	        			 " ADD InvoiceNumber TEXT(50) NULL," +
	                     "\t  RaisedFor TEXT(50) NULL";
	        	DatabaseManager.executeUpdate("db_statement", update);
    		}
    		else if (Params.database.equalsIgnoreCase("SQLSERVER")) {
    			update = " ALTER TABLE tblEventContract" +
   			 			 " ADD InvoiceNumber NVARCHAR(50) NULL," +
                         "\t  RaisedFor NVARCHAR(50) NULL";
            	DatabaseManager.executeUpdate("db_statement", update);
            }
    	}
    	
    	// Creates a child table keyed by (EventID, EventSupplierID, ID), where ID numbers items
    	// within one event supplier. The same columns are then copied out of tblEventSupplier and
    	// dropped from it.
    	if (version == 4) {
    		if (Params.database.equalsIgnoreCase("MSACCESS")) {
	        	update = " CREATE TABLE tblEventSupplierItem (" +
	        			 " EventID LONG NOT NULL," +
	        			 " EventSupplierID SHORT NOT NULL," +
	        			 " ID SHORT NOT NULL," +
	        			 " Description TEXT(50) NULL," +
	        			 " UnitPriceIn CURRENCY NULL," +
	        			 " Quantity SHORT NULL," +
	        			 " TotalPriceIn CURRENCY NULL," +
	        			 " UnitPriceOut CURRENCY NULL," +
	        			 " TotalPriceOut CURRENCY NULL," +
	        			 " CommissionRate FLOAT NULL," +
	        			 " CommissionAmount CURRENCY NULL," +
	        			 " Margin CURRENCY NULL," +
	        			 " Include CHAR(1) NULL)";
	        	DatabaseManager.executeUpdate("db_statement", update);
	        	
	        	// The index and primary key are added as separate statements after CREATE TABLE,
	        	// the same pattern used for every table created below.
	        	update = " CREATE INDEX tblEventSupplierItemidx1 ON tblEventSupplierItem(EventID)";
	        	DatabaseManager.executeUpdate("db_statement", update);
	
	        	update = " ALTER TABLE tblEventSupplierItem ADD" +
	        			 " CONSTRAINT PK_tblEventSupplierItem" +
	        			 " PRIMARY KEY (EventID,EventSupplierID,ID)";
	        	DatabaseManager.executeUpdate("db_statement", update);
    		}
    		else if (Params.database.equalsIgnoreCase("SQLSERVER")) {
    			update = " CREATE TABLE tblEventSupplierItem (" +
       			 " EventID INT NOT NULL," +
       			 " EventSupplierID SMALLINT NOT NULL," +
       			 " ID SMALLINT NOT NULL," +
       			 " Description NVARCHAR(50) NULL," +
       			 " UnitPriceIn MONEY NULL," +
       			 " Quantity SMALLINT NULL," +
       			 " TotalPriceIn MONEY NULL," +
       			 " UnitPriceOut MONEY NULL," +
       			 " TotalPriceOut MONEY NULL," +
       			 " CommissionRate FLOAT NULL," +
       			 " CommissionAmount MONEY NULL," +
       			 " Margin MONEY NULL," +
       			 " Include CHAR(1) NULL)";
    			DatabaseManager.executeUpdate("db_statement", update);
	        	
	        	update = " CREATE INDEX tblEventSupplierItemidx1 ON tblEventSupplierItem(EventID)";
	        	DatabaseManager.executeUpdate("db_statement", update);
	
	        	update = " ALTER TABLE tblEventSupplierItem ADD" +
	        			 " CONSTRAINT PK_tblEventSupplierItem" +
	        			 " PRIMARY KEY (EventID,EventSupplierID,ID)";
	        	DatabaseManager.executeUpdate("db_statement", update);
            }
    		
    		// The item columns are dropped from tblEventSupplier for both databases, and only
    		// after tblEventSupplierItem exists and each supplier's item data is copied into it as
    		// that supplier's first, included item.
    		update = " INSERT INTO tblEventSupplierItem (EventID, EventSupplierID, ID, Description, UnitPriceIn," +
    				 " Quantity, TotalPriceIn, UnitPriceOut, TotalPriceOut, CommissionRate, CommissionAmount," +
    				 " Margin, Include)" +
    				 " SELECT EventID, ID, 1, Description, UnitPriceIn, Quantity, TotalPriceIn, UnitPriceOut," +
    				 " TotalPriceOut, CommissionRate, CommissionAmount, Margin, 'T' FROM tblEventSupplier" +
    				 " WHERE Description IS NOT NULL OR TotalPriceIn IS NOT NULL";
    		// Example: a tblEventSupplier row with EventID 7 and ID 3 becomes item (7, 3, 1) with
    		// Include 'T'. A supplier row whose Description and TotalPriceIn are both null is not
    		// copied, and its other item values are gone once the columns are dropped next.
    		DatabaseManager.executeUpdate("db_statement", update);
    		
    		update = " ALTER TABLE tblEventSupplier DROP" +
      			 	 " COLUMN Description," +
      			 	 "\t      UnitPriceIn," +
                     "\t      Quantity," +
                     "\t      TotalPriceIn," +
                     "\t      UnitPriceOut," +
                     "\t      TotalPriceOut," +
                     "\t      CommissionRate," +
                     "\t      CommissionAmount," +
                     "\t      Margin";
       	    DatabaseManager.executeUpdate("db_statement", update);
    	}
    	
    	// From version 5 on, one statement text is used whatever Params.database holds.
    	if (version == 5) {
    		update = " ALTER TABLE tblEvent" +
    				 " ALTER COLUMN NumberOfGuests NVARCHAR(10) NULL";
    		DatabaseManager.executeUpdate("db_statement", update);
    	}
    	
    	if (version == 6) {
    		update = " ALTER TABLE tblEventSupplierItem" +
   				     " ALTER COLUMN Description NVARCHAR(150) NULL";
    		DatabaseManager.executeUpdate("db_statement", update);
    		
    		update = " ALTER TABLE tblEvent" +
                     " ADD RelatedDocumentDirectory NVARCHAR(250) NULL";
            DatabaseManager.executeUpdate("db_statement", update);
    	}
    	
    	if (version == 7) {
    		update = " ALTER TABLE tblVenueContact" +
    				 " ADD Active CHAR(1) NULL";
    		DatabaseManager.executeUpdate("db_statement", update);
    		
    		// Must follow the ALTER above because it writes the new Active column; every existing
    		// venue contact becomes active.
    		setVenueContactActive();
    		
    		// Removes contacts that have no name, phone, email, web or company data at all.
    		deleteBlankContacts();
    	}
    	
    	if (version == 8) {
    		update = " delete from tblEventContract" +
                     " where eventID = 0";
            DatabaseManager.executeUpdate("db_statement", update);
    	}
    	
    	if (version == 9) {
    		update = " CREATE TABLE tblSupplierItem (" +
   			 			 " SupplierID INT NOT NULL," +
   			 			 " ID SMALLINT NOT NULL," +
   			 			 " Description NVARCHAR(150) NULL)";
    		DatabaseManager.executeUpdate("db_statement", update);
    	
    		update = " CREATE INDEX tblSupplierItemidx1 ON tblSupplierItem(SupplierID)";
    		DatabaseManager.executeUpdate("db_statement", update);
   	
    		update = " ALTER TABLE tblSupplierItem ADD" +
    				 " CONSTRAINT PK_tblSupplierItem" +
    				 " PRIMARY KEY (SupplierID,ID)";
    		DatabaseManager.executeUpdate("db_statement", update);
   	
    		// Fills the new table from descriptions already used on event supplier items, so it
    		// must come after the table and its key are created.
    		setSupplierItems();
    	}
    	
    	if (version == 10) {
    		update = " ALTER TABLE tblEventStatus" +
  				     " ADD OutlookCategory NVARCHAR(50) NULL";
    		DatabaseManager.executeUpdate("db_statement", update);
    	}
    	
        if (version == 11) { 
        	update = " ALTER TABLE tblContact" +
  				     " ADD P2PLink NVARCHAR(250) NULL";
        	DatabaseManager.executeUpdate("db_statement", update);
    	}
        
        if (version == 12) {
    		// Creates mailing lists plus a link table in which each (ContactID, MailingListID)
    		// pair can appear once, enforced by its primary key.
    		update = " CREATE TABLE tblMailingList (" +
   			 		 " ID SMALLINT NOT NULL," +
   			 		 " Name NVARCHAR(250) NULL)";
    		DatabaseManager.executeUpdate("db_statement", update);
    	
    		update = " CREATE INDEX tblMailingListidx1 ON tblMailingList(ID)";
    		DatabaseManager.executeUpdate("db_statement", update);
   	
    		update = " ALTER TABLE tblMailingList ADD" +
    				 " CONSTRAINT PK_tblMailingList" +
    				 " PRIMARY KEY (ID)";
    		DatabaseManager.executeUpdate("db_statement", update);
    		
    		update = " CREATE TABLE tblContactMailingList (" +
 		 		 " ContactID INT NOT NULL," +
 		 		 " MailingListID SMALLINT NOT NULL," +
 		 		 " UnSubscribed CHAR(1) NULL)";
    		DatabaseManager.executeUpdate("db_statement", update);
 	
    		update = " CREATE INDEX tblContactMailingListidx1 ON tblContactMailingList(ContactID)";
    		DatabaseManager.executeUpdate("db_statement", update);
	
    		update = " ALTER TABLE tblContactMailingList ADD" +
    				 " CONSTRAINT PK_tblContactMailingList" +
    				 " PRIMARY KEY (ContactID,MailingListID)";
    		DatabaseManager.executeUpdate("db_statement", update);
    	}
    	
        if (version == 13) {
    		update = " CREATE TABLE tblParameters (" +
		 		 	 " ID SMALLINT NOT NULL," +
		 		 	 " ProposalTemplateFolder NVARCHAR(500) NULL)";
    		DatabaseManager.executeUpdate("db_statement", update);
 	
    		update = " CREATE INDEX tblParametersidx1 ON tblParameters(ID)";
    		DatabaseManager.executeUpdate("db_statement", update);
   	
    		update = " ALTER TABLE tblParameters ADD" +
    				 " CONSTRAINT PK_tblParameters" +
    				 " PRIMARY KEY (ID)";
    		DatabaseManager.executeUpdate("db_statement", update);
    	}
        
        if (version == 14) {
        	update = " CREATE TABLE tblClientType (" +
		 		 	 " ID SMALLINT NOT NULL," +
		 		 	 " Name NVARCHAR(250) NULL)";
        	DatabaseManager.executeUpdate("db_statement", update);
 	
        	update = " CREATE INDEX tblClientTypeidx1 ON tblClientType(ID)";
        	DatabaseManager.executeUpdate("db_statement", update);
   	
        	update = " ALTER TABLE tblClientType ADD" +
        			 " CONSTRAINT PK_tblClientType" +
        			 " PRIMARY KEY (ID)";
        	DatabaseManager.executeUpdate("db_statement", update);
        	
        	update = " ALTER TABLE tblContact" +
 				     " ADD ClientTypeID SMALLINT NULL";
        	DatabaseManager.executeUpdate("db_statement", update);
        	
        	update = " ALTER TABLE tblEvent" +
	   				 " ADD TotalPriceIn MONEY NULL," +
	   				 "     TotalPriceOut MONEY NULL," +
	   				 "     Margin MONEY NULL," +
	   				 "     MarginPercentage FLOAT NULL," +
	   				 "     TotalCommission MONEY NULL";
        	DatabaseManager.executeUpdate("db_statement", update);
        	
        	// Fills the five new tblEvent total columns for every event. Versions 15 and 16 run
        	// the same recalculation again with no schema change.
        	setEventMargin();
    	}
        
        if (version == 15) {
        	setEventMargin();
        }
        
        if (version == 16) {
        	setEventMargin();
        }
        
        if (version == 17) {  
        	update = " ALTER TABLE tblEventManager" +
 				     " ADD Active CHAR(1) NULL";
        	DatabaseManager.executeUpdate("db_statement", update);
        	
        	// Sets every existing event manager to active right after the column is added, so no
        	// existing row keeps a null Active.
        	update = " UPDATE tblEventManager" +
   				     " SET Active = 'T'";
        	DatabaseManager.executeUpdate("db_statement", update);
        }
        
        if (version == 18) { 
        	update = " CREATE TABLE tblUserVOIP (" +
        			 " UserID NVARCHAR(100) NOT NULL," +
        			 " IPAddress NVARCHAR(50) NOT NULL," +
        			 " Account NVARCHAR(50) NOT NULL," +
        			 " Login NVARCHAR(50) NOT NULL," +
        			 " Password NVARCHAR(50) NOT NULL)";
        	DatabaseManager.executeUpdate("db_statement", update);
        	
        	update = " CREATE INDEX tblUserVOIPidx1 ON tblUserVOIP(UserID)";
        	DatabaseManager.executeUpdate("db_statement", update);
   	
        	update = " ALTER TABLE tblUserVOIP ADD" +
        			 " CONSTRAINT PK_tblUserVOIP" +
        			 " PRIMARY KEY (UserID)";
        	DatabaseManager.executeUpdate("db_statement", update);
        }
        
        if (version == 19) { 
        	// Mark-ups are numbered per supplier, keyed by (SupplierID, ID) like tblSupplierItem.
        	update = " CREATE TABLE tblSupplierMarkUp (" +
   			 		 " SupplierID INT NOT NULL," +
   			 		 " ID SMALLINT NOT NULL," +
   			 		 " Description NVARCHAR(150) NULL," +
   			 		 " MarkUpRate FLOAT NULL," +
   			 		 " FixedAmount MONEY NULL)";
        	DatabaseManager.executeUpdate("db_statement", update);
        	
        	update = " CREATE INDEX tblSupplierMarkUpidx1 ON tblSupplierMarkUp(SupplierID)";
        	DatabaseManager.executeUpdate("db_statement", update);
   	
        	update = " ALTER TABLE tblSupplierMarkUp ADD" +
        			 " CONSTRAINT PK_tblSupplierMarkUp" +
        			 " PRIMARY KEY (SupplierID,ID)";
        	DatabaseManager.executeUpdate("db_statement", update);
        }
        
        if (version == 20) { 
        	update = " ALTER TABLE tblUser" +
			         " ADD OneDriveRoot NVARCHAR(250) NULL";
        	DatabaseManager.executeUpdate("db_statement", update);
        }
        
        if (version == 21) { 
        	// Adds columns to tblParameters, which exists only after version 13 has run.
        	update = " ALTER TABLE tblParameters" +
	                 " ADD BiographyDirectory NVARCHAR(500) NULL," +
                     "     RiderDirectory NVARCHAR(500) NULL," +
                     "     RepertoireDirectory NVARCHAR(500) NULL," +
                     "     FunctionRoomPhotoDirectory NVARCHAR(500) NULL," +
                     "     RelatedFilesDirectory NVARCHAR(500) NULL," +
                     "     WordFileHeaderFilename NVARCHAR(500) NULL," +
                     "     WordFileFooterFilename NVARCHAR(500) NULL," +
                     "     EmailAttachmentSourceDirectory NVARCHAR(500) NULL";
        	DatabaseManager.executeUpdate("db_statement", update);
        }
    	    	
    	// The number is written only after the step's own statements. A step that throws therefore
    	// stops before its number is recorded, and the next checkVersion starts again at that
    	// step.
    	update = " update tblDatabaseVersion set" +
    			 "    Version = " + version +
                 " where  ID = 1";
        
        try {
				DatabaseManager.executeUpdate("db_statement", update);
				// The commit follows the version-row update, so the step's pending changes and its
				// new number are committed together.
				DatabaseManager.commit("db");
        }
        catch (SQLException ex) {
        	try {
    			// A failure of the rollback itself is ignored so that the original SQL error is
    			// the one reported.
    			DatabaseManager.rollback("db");
    		}
    		catch (Exception e) {	
    		}
        	throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }  
    }

	/**
	 * Applies to every row of tblVenueContact, with no filter.
	 */
	private static void setVenueContactActive() throws Exception {
		
		String update = " update tblVenueContact set" +
   	     			    "\t Active = 'T'";
		DatabaseManager.executeUpdate("db_statement", update);
	}

	/**
	 * Finds contacts whose twelve listed fields are all null and deletes each one through
	 * Contact.deleteContact. A contact with any one of those fields set, even only a job title, is
	 * kept.
	 */
	private static void deleteBlankContacts() throws Exception {
		
		long contactID = 0;
		
		String query = " select ID" +
                       " from\t tblContact" +
                       " where\t Salutation is null and" +
                       "\t Forenames is null and" +
                       "\t Surname is null and" +
                       "\t PhoneNumber1 is null and" +
                       "\t PhoneNumber2 is null and" +
                       "\t FaxNumber is null and" +
                       "\t MobilePhone is null and" +
                       "\t EmailAddress1 is null and" +
                       "\t EmailAddress2 is null and" +
                       "\t WebsiteURL is null and" +
                       "\t CompanyOrganisationName is null and" +
                       "\t JobTitle is null";
       // Reads through "db_statement4", a statement name apart from the "db_statement" used
       // elsewhere in this class, while a deletion runs for each row.
       ResultSet resultSet = DatabaseManager.executeQuery("db_statement4", query);
       while (resultSet.next()) {
       	contactID = resultSet.getLong(1);  	
       	Contact.deleteContact(contactID);
       }
       resultSet.close();	
	}

	/**
	 * Builds tblSupplierItem from every distinct pair of item description and supplier found on
	 * event supplier items, numbering each supplier's descriptions 1, 2, 3 and so on. Rows with a
	 * null description are skipped. All inserts are committed once at the end; a SQLException
	 * triggers a rollback and is rethrown with its SQL state and vendor code.
	 */
	private static void setSupplierItems() throws Exception {
		
		// DISTINCT applies to the pair. One description used by two suppliers yields a row for
		// each supplier, while repeated use by the same supplier yields one row.
		String query = " select DISTINCT tblEventSupplierItem.Description," +
		               "                 tblEventSupplier.SupplierID" +
                       " from\t tblEventSupplierItem," +
                       "\t tblEventSupplier" +
                       " where  tblEventSupplierItem.EventID = tblEventSupplier.EventID and" +
                       " tblEventSupplierItem.EventSupplierID = tblEventSupplier.ID";
   try {
       ResultSet resultSet = DatabaseManager.executeQuery("db_statement4", query);
       while (resultSet.next()) {
    	   
       	String description = resultSet.getString(1);
       	long supplierID = resultSet.getLong(2);
       	
       	if (description != null) {
       		// The description goes into the statement text as a literal, passed through
       		// StringManager.SQLStringFormat and then enclosed in single quotes.
       		description = "'" + StringManager.SQLStringFormat(description) + "'";
       		
        	// The ID is looked up per row rather than counted locally. This works because each
        	// insert runs before the next lookup for the same supplier.
        	int supplierItemID = getSupplierItemID(supplierID);
       	
        	String saveStatement = " insert into tblSupplierItem" +
                                   "   (SupplierID," +
                                   "    ID," +
                                   "    Description)" +
                                   " values (" + supplierID + "," +
                                   supplierItemID  + "," +
                                   description + ")";
           		 
           DatabaseManager.executeUpdate("db_statement", saveStatement);
       	}
       }
       resultSet.close();
       
       DatabaseManager.commit("db");
   }
   catch (SQLException ex) {
   	try {
			DatabaseManager.rollback("db");
		}
		catch (Exception e) {	
		}
       throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
   }   			
	}

	/**
	 * Returns one more than the highest item ID stored for the supplier. Example: with IDs 1 and 2
	 * present it returns 3. With none, max(ID) is SQL NULL, getInt reads it as 0, and the result
	 * is 1.
	 */
	private static int getSupplierItemID(long supplierID) throws Exception {
		int supplierItemID = 0;
		
		String query = " select max(ID)" +
		               " from\t tblSupplierItem" +
		               " where\t SupplierID = " + supplierID;
		try {
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
		    if (resultSet.next()) {
		    	supplierItemID = resultSet.getInt(1);
		    }
		    resultSet.close();
		}
        catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
		
		supplierItemID++;
		
		return supplierItemID;
	}
	
	/**
	 * Recomputes the totals stored on tblEvent for each event, one at a time in ascending ID
	 * order. An event's totals are sums over its included supplier items, and its margin
	 * percentage is derived from those sums. Each event's update is committed on its own, so an
	 * interrupted run leaves earlier events already updated.
	 */
	private static void setEventMargin() throws Exception {
		
		long currEventID = 0;
		long eventID = 0;
		boolean foundEvent;
		float totalPriceIn = 0.0F;
		float totalPriceOut = 0.0F;
		float margin = 0.0F;
		float totalCommission = 0.0F;
		
		try {
			// Commits pending work before the per-event loop starts, including the column
			// additions made just before the version-14 call.
			DatabaseManager.commit("db");
        } 
    	catch (SQLException ex) {
    	    try {
    			DatabaseManager.rollback("db");
    		}
    		catch (Exception e) {	
    		}
    	    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    	}  			
		
		// Each pass fetches only the first event with an ID above currEventID, then moves
		// currEventID to it. The loop ends on the first pass that finds none. Example: events 4, 9
		// and 12 are handled as 4, then 9, then 12, and the fourth pass finds nothing.
		for (;;) {
			
			foundEvent = false;
			eventID = 0;
    	
			String query = " select tblEvent.ID," +
			               "        tblEventStatus.Name" +
			               " from   tblEvent left join tblEventStatus on" +
			               "     tblEventStatus.ID = tblEvent.EventStatusID" +
			               " where  tblEvent.ID > " + currEventID +
			               " order by tblEvent.ID";
			try {
				ResultSet resultSet = DatabaseManager.executeQuery("db_statement2", query);
				
				if (resultSet.next()) {
					eventID = resultSet.getLong(1);
					String eventStatus = resultSet.getString(2);
					// A null status, as for an event with no matching row under the left join,
					// becomes an empty string, so the comparison below needs no null check.
					if (eventStatus != null) {
						eventStatus = eventStatus.trim();
					}
					else {
						eventStatus = "";
					}
					foundEvent = true;
					currEventID = eventID;
					totalPriceIn = 0.0F;
					totalPriceOut = 0.0F;
					margin = 0.0F;
					totalCommission = 0.0F;
					
					// Only items with Include 'T' count. A sum over no rows is SQL NULL, which
					// getFloat reads as 0, so an event without items is stored with zero totals.
					String query2 = " select sum(TotalPriceIn)," +
				                    "        sum(TotalPriceOut)," +
				                    "        sum(Margin)," +
				                    "        sum(CommissionAmount)" +
					                " from   (tblEventSupplierItem left join tblEventSupplier on" +
					                "     tblEventSupplierItem.EventID = tblEventSupplier.EventID and" +
					                "    tblEventSupplierItem.EventSupplierID = tblEventSupplier.ID) left join tblSupplierQuoteStatus on" +
					                "     tblSupplierQuoteStatus.ID = tblEventSupplier.SupplierQuoteStatusID" +
					                " where  tblEventSupplierItem.EventID = " + eventID + " and" +
					                "    tblEventSupplierItem.Include = 'T'";
					
					// For a trimmed status of exactly "Confirmed", only items whose supplier quote
					// status is named 'Confirmed' count. Items with no quote status drop out,
					// because the added condition is not true for the null name produced by the
					// left join.
					if (eventStatus.equals("Confirmed")) {
						query2 += " and    tblSupplierQuoteStatus.Name = 'Confirmed'";
					}
					
					// Runs on "db_statement3" while the outer result set on "db_statement2" is
					// still open.
					ResultSet resultSet2 = DatabaseManager.executeQuery("db_statement3", query2);
					if (resultSet2.next()) {
						totalPriceIn = resultSet2.getFloat(1);
						totalPriceOut = resultSet2.getFloat(2);
						margin = resultSet2.getFloat(3);
						totalCommission = resultSet2.getFloat(4);
					}
					
					resultSet2.close();
				}
				resultSet.close();
			}
	      	catch (SQLException ex) {
	        	try {
				    DatabaseManager.rollback("db");
			    }
			    catch (Exception e) {	
			    }
	        	throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	        }
			
			// No event above currEventID remains, so the pass ends without an update.
			if (!foundEvent) {
				break;
			}
			
			float marginPercentage = 0.0F;
			if (totalPriceOut != 0.0F) {  // Avoid divide by zero error
			    // Margin as a percentage of the selling total, passed to Params.round with 2.
			    // Example: margin 150 and TotalPriceOut 600 give (150 / 600) * 100 = 25.
			    marginPercentage = (float)Params.round((margin / totalPriceOut) * 100, 2);
			}
	        
	        // Values are concatenated as Java float text. An event with no counted items gets zero
	        // in all five columns.
	        String saveStatement = " update tblEvent set" +
	                               "    TotalPriceIn = " + totalPriceIn +
	                               ",        TotalPriceOut = " + totalPriceOut +
	                               ",        Margin = " + margin +
	                               ",        MarginPercentage = " + marginPercentage +
	                               ",        TotalCommission = " + totalCommission +
	                               " where  ID = " + eventID;
	           
	        try {
		   	       DatabaseManager.executeUpdate("db_statement", saveStatement);
		   	     
		   	       // Committing per event keeps each update separate. A SQLException rolls back
		   	       // only the current event's uncommitted change and ends the loop by rethrowing.
		   	       DatabaseManager.commit("db");
	        }
	        catch (SQLException ex) {
	        	try {
				    DatabaseManager.rollback("db");
			    }
			    catch (Exception e) {	
			    }
	        	throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	        }
		}
	}
	
}
