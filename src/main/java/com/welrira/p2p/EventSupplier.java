/*
 * Swing panel for editing one supplier on an event: its quote status, its contact details, its
 * items and four times of day, all stored in a tblEventSupplier row keyed by event ID and a
 * per-event supplier ID. init fills the status combo and two parallel lookup vectors. find loads a
 * stored row into the combos and hands the keys to the contact and items panels. save writes the
 * contact first, then inserts or updates the row, saves the items and recalculates the event's
 * money totals. modified compares the stored row with what is on screen. The email and letter
 * methods record contact history and commit or roll back the "db" connection. Callbacks to the
 * owning component go through reflection, so the parent can be of any class.
 */
package com.welrira.p2p;

import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.FileManager;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

/**
 * One instance edits one event supplier at a time; clear and find switch it between records
 * without rebuilding the components.
 */
public class EventSupplier extends JPanel {

	/**
	 * Any object; okayAction, refreshContracts, refreshRelatedFiles and setRelatedFilesDirectory
	 * are looked up on its runtime class and called by reflection.
	 */
	private Object			parent				= null;
	private long			eventID				= 0L;
	/**
	 * Supplier number within the event; 0 until find sets it or an insert in save assigns the next
	 * free value from getID.
	 */
	private int				eventSupplierID		= 0;
	/**
	 * Key of the supplier's contact record; set from the stored row in find and from the contact
	 * panel's save result in save.
	 */
	private long			supplierID 			= 0L;

	/**
	 * Contact panel shown on the Supplier tab; the byte 3 is the same code that the email and
	 * letter methods treat as a supplier when naming the recipient.
	 */
	private Contact			supplierDetails		= new Contact((byte)3, this, false);
	/**
	 * Read-only combo whose item at index i always matches element i of both status vectors,
	 * because getSupplierQuoteStatus rebuilds all three together.
	 */
	private JComboBox 		supplierQuoteStatus	= new JComboBox();
	/**
	 * The four time combos start from EventDetails.eventTimes and hold times as "HH:mm" text, the
	 * form that find writes and save parses.
	 */
	private JComboBox		accessTime			= new JComboBox(EventDetails.eventTimes);
	private JComboBox 		setByTime			= new JComboBox(EventDetails.eventTimes);
	private JComboBox		startTime 			= new JComboBox(EventDetails.eventTimes);
	private JComboBox		finishTime			= new JComboBox(EventDetails.eventTimes);
	private EventSupplierItems	supplierItems	= new EventSupplierItems(this);
	
	/**
	 * True once find has loaded a stored row or save has written one; modified reads the stored
	 * row only when this is set, otherwise it compares the screen against blanks.
	 */
	private boolean         foundEventSupplier  = false;
	
	/**
	 * Parallel to supplierQuoteStatusNames and to the combo items; element 0 is always ID 0 paired
	 * with the blank name.
	 */
	private Vector<Integer> supplierQuoteStatusIDs = new Vector<Integer>();	
	private Vector<String>  supplierQuoteStatusNames = new Vector<String>();

/**
 * Only builds the components; no database access happens until init is called.
 */
public EventSupplier(Object parent, long eventID) {

	super();

	this.parent 	= parent;
	this.eventID 	= eventID;
	
	setupPanel();
	
}

/**
 * Builds a status row above a tabbed pane with Supplier, Items and Times tabs.
 */
private void setupPanel() { 

	// Supplier quote status
	supplierQuoteStatus.setEditable(false);
	supplierQuoteStatus.setBackground(Color.white);
	supplierQuoteStatus.setFont(supplierQuoteStatus.getFont().deriveFont(Font.PLAIN));
	supplierQuoteStatus.setPreferredSize(new Dimension(250,21));
	
	// Supplier details
	supplierDetails.enableGetContact(true);
	
	// Access time

	accessTime.setEditable(true);
	// Editable, so a user can type a time that is not in the list; save appends ":00" to the text,
	// so it is expected to be in "HH:mm" form.
	accessTime.setPreferredSize(new Dimension(60,21));
	accessTime.setBackground(Color.white);
	accessTime.setFont(accessTime.getFont().deriveFont(Font.PLAIN));
	
	// Time set by
	
	setByTime.setEditable(true);
	setByTime.setPreferredSize(new Dimension(60,21));
	setByTime.setBackground(Color.white);
	setByTime.setFont(setByTime.getFont().deriveFont(Font.PLAIN));	
	
	// Start time
	
	startTime.setEditable(true);
	startTime.setPreferredSize(new Dimension(60,21));
	startTime.setBackground(Color.white);
	startTime.setFont(startTime.getFont().deriveFont(Font.PLAIN));	
	
	// Finish time
	
	finishTime.setEditable(true);
	finishTime.setPreferredSize(new Dimension(60,21));
	finishTime.setBackground(Color.white);
	finishTime.setFont(finishTime.getFont().deriveFont(Font.PLAIN));
	
	// Panel to hold supplier quote status
	JPanel supplierQuoteStatusPanel = new JPanel();
	// Left-aligned with no vertical gap so the status row sits flush above the tabs.
	supplierQuoteStatusPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
	supplierQuoteStatusPanel.add(new JLabel("Status:        "));
	supplierQuoteStatusPanel.add(supplierQuoteStatus);	
	
	// Panel to hold access time
	JPanel accessTimePanel = new JPanel();
	accessTimePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
	accessTimePanel.add(accessTime);
	
	// Panel to hold time set by
	JPanel setByTimePanel = new JPanel();
	setByTimePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
	setByTimePanel.add(setByTime);
	
	// Panel to hold start time
	JPanel startTimePanel = new JPanel();
	startTimePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
	startTimePanel.add(startTime);

	// Panel to hold finish time
	JPanel finishTimePanel = new JPanel();
	finishTimePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
	finishTimePanel.add(finishTime);
	
	// Panel to hold time labels
	JPanel timeLabelsPanel = new JPanel();
	// The labels grid and the fields grid pair up row by row, so Access, Set by, Start, Finish
	// must be added in the same order to both; a different order would put a combo beside the
	// wrong label.
	timeLabelsPanel.setLayout(new GridLayout(4,0,0,7));
	timeLabelsPanel.add(new JLabel("Access:"));
	timeLabelsPanel.add(new JLabel("Set by:"));	
	timeLabelsPanel.add(new JLabel("Start:"));
	timeLabelsPanel.add(new JLabel("Finish:"));
	
	// Panel to hold time fields
	JPanel timeFieldsPanel = new JPanel();	
	// Same four-row order as timeLabelsPanel; only the vertical gap differs from the labels grid.
	timeFieldsPanel.setLayout(new GridLayout(4,0,0,2));
	timeFieldsPanel.add(accessTimePanel);
	timeFieldsPanel.add(setByTimePanel);
	timeFieldsPanel.add(startTimePanel);
	timeFieldsPanel.add(finishTimePanel);

	// Panel to hold time labels and fields
	JPanel timePanel = new JPanel();
	timePanel.setLayout(new FlowLayout(FlowLayout.LEFT,10,0));
	timePanel.add(timeLabelsPanel);	
	timePanel.add(timeFieldsPanel);
	// Five pixels above and below give the Times tab some padding around the grids.
	timePanel.setBorder(new EmptyBorder(5,0,5,0));	
	
	// Tab order is Supplier, Items, Times; the Items tab wraps supplierItems with its own add and
	// delete buttons.
	JTabbedPane detailsPane = new JTabbedPane();	
	detailsPane.add("Supplier", supplierDetails);
	detailsPane.add("Items", supplierItemsPanel());
	detailsPane.add("Times", timePanel);	

	// Vertical stack: status row, a ten-pixel strut, then the tabbed pane.
	Box eventSupplierBox = Box.createVerticalBox();	

	Box supplierQuoteStatusBox = Box.createHorizontalBox();
	Box detailsBox 			   = Box.createHorizontalBox();
	
	supplierQuoteStatusBox.add(supplierQuoteStatusPanel);
	detailsBox.add(detailsPane);
	
	eventSupplierBox.add(supplierQuoteStatusBox);
	eventSupplierBox.add(Box.createVerticalStrut(10));
	eventSupplierBox.add(detailsBox);
	
	// BorderLayout CENTER lets the stacked box take all the space the parent gives this panel.
	setLayout(new BorderLayout(0,0));	
	add(eventSupplierBox, BorderLayout.CENTER);	
	
	setBorder(new EmptyBorder(5,5,5,5));   

}

/**
 * Puts add and delete buttons above the items list; both act directly on supplierItems.
 */
private JPanel supplierItemsPanel() {

	supplierItems.setBorder(new EmptyBorder(0,5,5,5));
	
	// Add item button
	JButton add = new JButton(Images.addIcon);
	add.setPreferredSize(new Dimension(22,22));
	add.setToolTipText("Add item");
	add.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
			// Any exception from add reaches the event dispatch thread, while delete failures
			// below are caught and shown in a dialog.
			supplierItems.add();
		}
	});
	
	// Delete item button
	JButton delete = new JButton(Images.deleteIcon);
	delete.setPreferredSize(new Dimension(22,22));
	delete.setToolTipText("Delete item");
	delete.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
			try {
				// Errors from deleting, such as having nothing selected, are reported in a modal
				// dialog over Params.frame instead of propagating.
				supplierItems.delete();
			}
			catch (Exception ex) {
				// Display errors
				JOptionPane.showMessageDialog(
			    	Params.frame,
			        ex.getMessage(),
			        "Error",
			        JOptionPane.ERROR_MESSAGE
			    );
			}
		}
	});
					
	// Panel for control buttons
	JPanel controlPanel = new JPanel();
		
	// Buttons sit left-aligned with no gaps, 22 pixels square each.
	controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
	controlPanel.add(add);
	controlPanel.add(delete);
	controlPanel.setBorder(new EmptyBorder(5,5,0,0));
	
	// Panel to hold items for supplier
	JPanel supplierItemsPanel = new JPanel();
	// Buttons go NORTH and the list takes the rest of the tab.
	supplierItemsPanel.setLayout(new BorderLayout());
	supplierItemsPanel.add(controlPanel, BorderLayout.NORTH);
	supplierItemsPanel.add(supplierItems, BorderLayout.CENTER);
	
	return supplierItemsPanel;

}

 /**
  * Finds the index of the ID in supplierQuoteStatusIDs and returns the name at the same index;
  * e.g. IDs [0, 4, 2] and names ["", "Confirmed", "Pending"] map 2 to "Pending". A stored NULL
  * status reads as 0 and maps to the blank entry. The ID must be one loaded by
  * getSupplierQuoteStatus; an unknown ID gives index -1, which elementAt rejects with an
  * exception.
  */
 private String getSupplierQuoteStatusName(Integer supplierQuoteStatusID) {
            	
	String supplierQuoteStatusName = null;
		
	int i = supplierQuoteStatusIDs.indexOf(supplierQuoteStatusID);
	
	supplierQuoteStatusName = supplierQuoteStatusNames.elementAt(i);
	
	return supplierQuoteStatusName;
}

 /**
  * Reverse lookup from a combo name to its ID through the same index, so the blank selection maps
  * to 0; the names compared are the trimmed ones stored by getSupplierQuoteStatus.
  */
 private int getSupplierQuoteStatusID(String supplierQuoteStatusName) {
 	
 	Integer supplierQuoteStatusID = null;
 		
 	int i = supplierQuoteStatusNames.indexOf(supplierQuoteStatusName);
 	
 	if (i >= 0) {
 		supplierQuoteStatusID = supplierQuoteStatusIDs.elementAt(i);
 	}    
 	
 	return supplierQuoteStatusID;
 }

/**
 * Reloads the supplier quote statuses into the status combo.
 */
private void getSupplierQuoteStatus() 

	throws Exception {

	// The combo and both vectors are emptied together so their indices cannot drift apart between
	// reloads.
	supplierQuoteStatus.removeAllItems();

	supplierQuoteStatusIDs.removeAllElements();
	supplierQuoteStatusNames.removeAllElements();	
	
	// The blank first entry lets clear select index 0 for "no status", and lets a stored status of
	// 0 round-trip through find and save.
	supplierQuoteStatus.addItem("");	
	supplierQuoteStatusIDs.addElement(new Integer(0));
	supplierQuoteStatusNames.addElement("");
	
	String supplierQuoteStatusName = "";
	// Ordered by name, so the combo lists statuses alphabetically after the blank entry.
	String query = " select ID," +
				   "\t Name" +
				   " from\t tblSupplierQuoteStatus" +
				   " order by Name";	
	                                          
	try {
	
		ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

		while (resultSet.next()) {		
			
			int supplierQuoteStatusID = resultSet.getInt(1);
			supplierQuoteStatusName      = resultSet.getString(2);
			// Names are trimmed before being stored, so the lookups by combo text match the padded
			// values the database may return.
			if (supplierQuoteStatusName != null) {
				supplierQuoteStatusName = supplierQuoteStatusName.trim();
			}
			supplierQuoteStatus.addItem(supplierQuoteStatusName); // Add value for quote status combo
			supplierQuoteStatusIDs.addElement(new Integer(supplierQuoteStatusID));
			supplierQuoteStatusNames.addElement(supplierQuoteStatusName);
		
		}
	
		resultSet.close();
	
	}
	catch (SQLException ex) {
		// Wraps SQL errors in a plain Exception whose message carries the SQL state and vendor
		// error code; the same wrapping is repeated in every database method here.
		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	}
	catch (Exception ex) {
		throw ex;
	}

	// Keeps the combo's height at 21 pixels after its items change.
	supplierQuoteStatus.setPreferredSize(new Dimension((int)supplierQuoteStatus.getPreferredSize().getWidth(),21));		
}

/**
 * Returns the next event supplier ID for the event.
 */
private int getID() throws Exception {

	int ID = 0;
	
	// The next ID is the highest stored for this event plus one; with no rows MAX returns NULL,
	// getInt reads that as 0, and the first supplier gets 1. Stored IDs 1, 2 and 5 give 6.
	String select = " select MAX(ID)" +
					" from\t tblEventSupplier" +
					" where\t EventID = " + eventID;
	
	try {
	
		ResultSet resultSet = DatabaseManager.executeQuery("db_statement", select);	
		
		if (resultSet.next()) ID = resultSet.getInt(1);
	
		resultSet.close();
	
	}
	catch (SQLException ex) {
		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	}
	catch (Exception ex) {
		throw ex;
	}	
	
	ID++;
		
	return ID;	
}

public void setSupplierID(Long supplierID) {

	// The value is unboxed, so a null argument throws; the items panel is given the same supplier
	// ID.
	this.supplierID 		= supplierID;
	
	supplierItems.setSupplierID(supplierID);
	
	
}

/**
 * Must run before clear or find, since both select entries in the status combo, which is empty
 * until getSupplierQuoteStatus runs. Load errors are shown in a dialog rather than thrown.
 */
public void init() {

	supplierDetails.init();
	supplierItems.init();

	// Refresh status
	try {
		getSupplierQuoteStatus();
	}
	catch (Exception ex) {
		// Display errors
		JOptionPane.showMessageDialog(
	    	Params.frame,
	        ex.getMessage(),
	        "Error",
	        JOptionPane.ERROR_MESSAGE
	    );				
	}
}

public void clear() {
	
	
	// With both IDs at 0 the existence check in save matches no row, because getID never hands out
	// 0, so the next save inserts.
	eventSupplierID = 0;
	supplierID 		= 0L;
			
	supplierDetails.clear();
	supplierItems.clear();
	
	// Index 0 is the blank status entry and the first entry of each time list.
	supplierQuoteStatus.setSelectedIndex(0);
	accessTime.setSelectedIndex(0);
	setByTime.setSelectedIndex(0);
	startTime.setSelectedIndex(0);
	finishTime.setSelectedIndex(0);
	
	// Cleared so modified treats the blank screen as the stored state.
	foundEventSupplier = false;
	
	supplierQuoteStatus.requestFocus();
}

/**
 * @param eventSupplierID ID of existing event supplier
 * @throws Exception from find method
 */
public void find(int eventSupplierID) 

	throws Exception {

	// Records which supplier row to load before delegating to find().
	this.eventSupplierID = eventSupplierID;
	
	find();
}

public void find() 

	throws Exception {

	// Reset first so a missing row or a failed query leaves the flag false.
	foundEventSupplier = false;

	int supplierQuoteStatusID = 0;

	// These locals shadow the combo fields of the same names; within this method the combos are
	// reached through this.
	LightDateTimeField accessTime = new LightDateTimeField();
	LightDateTimeField setByTime  = new LightDateTimeField();
	LightDateTimeField startTime  = new LightDateTimeField();
	LightDateTimeField finishTime = new LightDateTimeField();

	String query = " select SupplierID," +					   
				   "\t SupplierQuoteStatusID," +				   
				   "\t AccessTime," +
				   "\t SetByTime," +
				   "\t StartTime," +
				   "\t FinishTime" +
				   " from\t tblEventSupplier" + 
				   " where\t EventID = " + eventID + 
				   " and\t ID = " + eventSupplierID;	
				
	try {		
		ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);			
		
		if (resultSet.next()) {
			
			supplierID = resultSet.getLong(1);
			// getInt returns 0 for a NULL column, which getSupplierQuoteStatusName maps to the
			// blank entry.
			supplierQuoteStatusID = resultSet.getInt(2);
			accessTime.setDateTime(resultSet.getTimestamp(3));
			setByTime.setDateTime(resultSet.getTimestamp(4));
			startTime.setDateTime(resultSet.getTimestamp(5));
			finishTime.setDateTime(resultSet.getTimestamp(6));

			// Formats the stored hour and minute as zero-padded "HH:mm", e.g. 9:05 becomes
			// "09:05", the form the combos hold. A NULL timestamp leaves the field text empty and
			// the combo keeps whatever it showed before.
			if (!accessTime.getText().equals("")) this.accessTime.setSelectedItem(StringManager.padStringLeft("" + accessTime.getDateTime().get(Calendar.HOUR_OF_DAY), 2, '0') + ":" + StringManager.padStringLeft("" + accessTime.getDateTime().get(Calendar.MINUTE), 2, '0'));
			if (!setByTime.getText().equals("")) this.setByTime.setSelectedItem(StringManager.padStringLeft("" + setByTime.getDateTime().get(Calendar.HOUR_OF_DAY), 2, '0') + ":" + StringManager.padStringLeft("" + setByTime.getDateTime().get(Calendar.MINUTE), 2, '0'));						
			if (!startTime.getText().equals("")) this.startTime.setSelectedItem(StringManager.padStringLeft("" + startTime.getDateTime().get(Calendar.HOUR_OF_DAY), 2, '0') + ":" + StringManager.padStringLeft("" + startTime.getDateTime().get(Calendar.MINUTE), 2, '0'));						
			if (!finishTime.getText().equals("")) this.finishTime.setSelectedItem(StringManager.padStringLeft("" + finishTime.getDateTime().get(Calendar.HOUR_OF_DAY), 2, '0') + ":" + StringManager.padStringLeft("" + finishTime.getDateTime().get(Calendar.MINUTE), 2, '0'));						
			
			foundEventSupplier = true;

		}
	
		resultSet.close();									

	}
	catch (SQLException ex) {
		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	}
	catch (Exception ex) {
		throw ex;
	}	
	
	// The status selection and the delegated finds run only for a found row, after the result set
	// is closed.
	if (foundEventSupplier) {
		
		supplierQuoteStatus.setSelectedItem(getSupplierQuoteStatusName(new Integer(supplierQuoteStatusID)));
		// The contact panel is loaded by supplier and event; the items panel also needs the
		// supplier number within the event.
		supplierDetails.find(supplierID, eventID);					
		supplierItems.find(eventID, eventSupplierID, supplierID);
		
	}

	supplierQuoteStatus.requestFocus();
	
}

public void checkMand() throws Exception {

}

/**
 * Calls okayAction(false) on the parent through reflection.
 */
public void saveContact() throws Exception {
	
	try {
		// Call method in parent
		Class parameterTypes[] = new Class[] {Boolean.class};
		Object[] arguments = new Object[] {new Boolean(false)};
		Method okayActionMethod = parent.getClass().getMethod("okayAction", parameterTypes);
		okayActionMethod.invoke(parent, arguments);
	}
	catch (NoSuchMethodException e) {
		throw new Exception("No okayAction method found");
	}
	catch (IllegalAccessException e) {
		throw new Exception("The okayAction method could not be accessed");
	}
	catch (InvocationTargetException e) {
		// Unwraps the parent's own exception so the caller sees it rather than the reflection
		// wrapper.
		throw (Exception)e.getCause();
	}
}

/**
 * Steps run in a fixed order: detect whether the row exists, read the event date, build the four
 * timestamps, save the contact to get supplierID, write the row, save the items, then recalculate
 * the event totals. Returns the event supplier ID, newly assigned on insert.
 */
public int save() 

	throws Exception {

	// Starts as an insert and becomes an update only if the row keyed by event and supplier number
	// already exists.
	boolean insert = true;
	
	try {
		checkMand();
	}
	catch (Exception me) {
		throw me;
	}	
	
	// *** See if this row already exists. ***
	
	String select = " select 0 from\t tblEventSupplier" +							
					" where\t EventID = " + eventID +
					" and\t ID = " + eventSupplierID;
						
	try {	
		
		ResultSet resultSet = DatabaseManager.executeQuery("db_statement", select);					
		
		// Any returned row means the pair is already stored; the selected constant 0 is never
		// read.
		if (resultSet.next()) insert = false;		
			
		resultSet.close();		
	
	}
	catch (SQLException ex) {
		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	}
	catch (Exception ex) {
		throw ex;
	}	

	// The event's date supplies the date part of every time saved below.
	LightDateField dateOfEvent = new LightDateField();
	dateOfEvent.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
	
	select = " select EventDate" +					     
				 " from   tblEvent" +
				 " where  ID = " + eventID;
	
	try {
		ResultSet resultSet = DatabaseManager.executeQuery("db_statement", select);			

		// With no event row or a NULL date the field text stays empty, and the blocks below fall
		// back to the current date.
		if (resultSet.next()) dateOfEvent.setDate(resultSet.getDate(1));

		resultSet.close();
	}	
	catch (SQLException ex) {
		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	}
	catch (Exception ex) {
		throw ex;
	}		
		
	// Each time is rebuilt as the event date, a space, the combo text and ":00", e.g. "18:30"
	// becomes "<event date> 18:30:00". A blank combo leaves the field empty, and a parse failure
	// is swallowed, also leaving it empty.
	LightDateTimeField accessTime = new LightDateTimeField();
	accessTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);

	if (!((String)this.accessTime.getSelectedItem()).equals("")) {
		try {
			LightDateField date = new LightDateField();
			date.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			if (dateOfEvent.getText().equals("")) date.setDate(Params.getCurrentDate());
			else date.setDate(dateOfEvent.getText());
			accessTime.setDateTime(date.getText() + " " + (String)this.accessTime.getSelectedItem() + ":00");
		}
		catch (Exception e) {
		}
	}

	// Same construction as the access time, from the Set by combo.
	LightDateTimeField setByTime = new LightDateTimeField();
	setByTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
	if (!((String)this.setByTime.getSelectedItem()).equals("")) {		
		try {
			LightDateField date = new LightDateField();
			date.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			if (dateOfEvent.getText().equals("")) date.setDate(Params.getCurrentDate());
			else date.setDate(dateOfEvent.getText());
			setByTime.setDateTime(date.getText() + " " + (String)this.setByTime.getSelectedItem() + ":00");
		}
		catch (Exception e) {
		}
	}
	
	// Same construction as the access time, from the Start combo.
	LightDateTimeField startTime = new LightDateTimeField();
	startTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
	if (!((String)this.startTime.getSelectedItem()).equals("")) {
		try {
			LightDateField date = new LightDateField();
			date.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			if (dateOfEvent.getText().equals("")) date.setDate(Params.getCurrentDate());
			else date.setDate(dateOfEvent.getText());
			startTime.setDateTime(date.getText() + " " + (String)this.startTime.getSelectedItem() + ":00");
		}
		catch (Exception e) {
		}
	}
	
	// Same construction as the access time, from the Finish combo.
	LightDateTimeField finishTime = new LightDateTimeField();
	finishTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
	if (!((String)this.finishTime.getSelectedItem()).equals("")) {
		try {
			LightDateField date = new LightDateField();
			date.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			if (dateOfEvent.getText().equals("")) date.setDate(Params.getCurrentDate());
			else date.setDate(dateOfEvent.getText());
			finishTime.setDateTime(date.getText() + " " + (String)this.finishTime.getSelectedItem() + ":00");
		}
		catch (Exception e) {
		}
	}
	
	String saveStatement = "";
	
	// *** Insert or update contact (supplier) details ***
	
	try {
		// The contact is saved first because its returned key is the SupplierID written into the
		// row below.
		supplierID = supplierDetails.save();
	}
	catch (Exception ex) {
		throw ex;
	}
	
	// *** Insert or update row in tblEventSupplier ***

	if (insert) {

		// A new supplier number is taken only on insert; an update keeps the existing
		// eventSupplierID.
		try {
			// Get next ID for event supplier
			eventSupplierID = getID();
		}
		catch (Exception ex) {
			throw ex;
		}

		// Numbers and the DB-formatted timestamps are concatenated straight into the statement;
		// the status ID comes from the current combo text.
		saveStatement = " insert into tblEventSupplier" +			   
					    "\t(EventID," +
					    "\t ID," +
					    "\t SupplierID," +
					    "\t SupplierQuoteStatusID," +
					    "\t AccessTime," +
					    "\t SetByTime," +
					    "\t StartTime," +
					    "\t FinishTime)" +		
					    " values (" +
					    eventID + "," +
					    eventSupplierID + "," +
					    supplierID + "," +
					    getSupplierQuoteStatusID((String)supplierQuoteStatus.getSelectedItem()) + "," +
					    accessTime.getDBDateTime() + "," +
					    setByTime.getDBDateTime() + "," +
					    startTime.getDBDateTime() + "," +
					    finishTime.getDBDateTime() + ")";
	}
	else {

		// Updates every editable column of the row keyed by event and supplier number.
		saveStatement = " update tblEventSupplier" +
						" set    SupplierID = " + supplierID + "," +
						"\t     SupplierQuoteStatusID = " + getSupplierQuoteStatusID((String)supplierQuoteStatus.getSelectedItem()) + "," +
						"\t     AccessTime = " + accessTime.getDBDateTime() + "," +
						"\t     SetByTime = " + setByTime.getDBDateTime() + "," +
						"\t     StartTime = " + startTime.getDBDateTime() + "," +
						"\t     FinishTime = " + finishTime.getDBDateTime() +
						" where  EventID = " + eventID +
						" and    ID = " + eventSupplierID;
	}

	try {	

		// The items are saved after the row because they are keyed by eventID and the
		// eventSupplierID that an insert has just assigned.
		DatabaseManager.executeUpdate("db_statement", saveStatement);	
		
		supplierItems.save(eventID, eventSupplierID);
	}
	catch (SQLException ex) {
		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	}
	catch (Exception ex) {
		throw ex;
	}	

	// Recalculates the event's totals from all included items of every supplier on the event, not
	// just this one.
	try {	

		// Calc the totals for the event which are the sum of the totals for the included items in tblEventSupplierItem.
		float totalPriceIn = 0f;
		float totalPriceOut = 0f;
		float margin = 0f;
		float totalCommission = 0f;
		String eventStatus = "";
		
		// Left join, so an event without a status still returns a row; a NULL name becomes "".
		String query = " select tblEventStatus.Name" +
					   " from   tblEvent left join tblEventStatus on" +
					   "        tblEventStatus.ID = tblEvent.EventStatusID" +
					   " where  tblEvent.ID = " + eventID;	

		ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

		if (resultSet.next()) {
			eventStatus = resultSet.getString(1);
			if (eventStatus != null) {
				eventStatus = eventStatus.trim();	
			}
			else {
				eventStatus = "";
			}
		}

		resultSet.close();

		// Sums the items flagged Include = 'T'; the joins to tblEventSupplier and
		// tblSupplierQuoteStatus are there so the status filter below can be applied.
		query = " select sum(TotalPriceIn)," +
				"        sum(TotalPriceOut)," +
				"        sum(Margin)," +
				"        sum(CommissionAmount)" +
				" from   (tblEventSupplierItem left join tblEventSupplier on" +
				"        tblEventSupplierItem.EventID = tblEventSupplier.EventID and" +
				"        tblEventSupplierItem.EventSupplierID = tblEventSupplier.ID) left join tblSupplierQuoteStatus on" +
				"        tblSupplierQuoteStatus.ID = tblEventSupplier.SupplierQuoteStatusID" +
				" where  tblEventSupplierItem.EventID = " + eventID +
				" and    tblEventSupplierItem.Include = 'T'";
					   
		// For a Confirmed event only items from suppliers whose quote status is also Confirmed are
		// summed; for any other event status every included item counts.
		if (eventStatus.equals("Confirmed")) {
			// Only include confirmed suppliers in the totals.
		   	query += " and    tblSupplierQuoteStatus.Name = 'Confirmed'";
		}
		
		resultSet = DatabaseManager.executeQuery("db_statement", query);

		// A sum over no rows is NULL, which getFloat reads as 0.
		if (resultSet.next()) {
			totalPriceIn = resultSet.getFloat(1);
			totalPriceOut = resultSet.getFloat(2);
			margin = resultSet.getFloat(3);			
			totalCommission = resultSet.getFloat(4);			
		}

		resultSet.close();						

		float marginPercentage = 0f;
		
		// Margin as a percentage of price out, rounded to two places: a margin of 150 on 600 gives
		// 25.0. A zero price out leaves it at 0 instead of dividing by zero.
		if (totalPriceOut != 0) {
			marginPercentage = (float)Params.round(margin / totalPriceOut * 100, 2);
		}

		// Writes the recalculated totals back onto the event row.
		saveStatement = " update tblEvent" +
						" set    TotalPriceIn = " + totalPriceIn + "," +
						"        TotalPriceOut = " + totalPriceOut + "," +
						"        Margin = " + margin + "," +
						"        MarginPercentage = " + marginPercentage + "," +
					    "        TotalCommission = " + totalCommission +
						" where  ID = " + eventID;	           		  				

		DatabaseManager.executeUpdate("db_statement", saveStatement);

				
	}
	catch (SQLException ex) {
		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	}
	catch (Exception ex) {
		throw ex;
	}		
	
	// The screen now matches a stored row, so modified compares against it.
	foundEventSupplier = true;
	
	return eventSupplierID;
	
}

/**
 * Compares the stored event supplier with the values on screen.
 */
public boolean modified() {
	
	// Stored values default to 0 and "" so that, for a record never found or saved, any chosen
	// supplier, status or time counts as a change.
	boolean modifiedFlag = false;
	
	long supplierID = 0L;
	int supplierQuoteStatusID = 0;
	
	LightDateTimeField accessTime = new LightDateTimeField();
	LightDateTimeField setByTime  = new LightDateTimeField();
	LightDateTimeField startTime  = new LightDateTimeField();
	LightDateTimeField finishTime = new LightDateTimeField();
	String accessTim = "";
	String setByTim  = "";
	String startTim  = "";
	String finishTim = "";
	
	if (foundEventSupplier) {									

		String query = " select SupplierID," +
					   "\t     SupplierQuoteStatusID," +
					   "\t     AccessTime," +
					   "\t     SetByTime," +
					   "\t     StartTime," +
					   "\t     FinishTime" +					   
					   " from   tblEventSupplier" +
					   " where  EventID = " + eventID +
					   " and    ID = " + eventSupplierID;				

		try {
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			if (resultSet.next()) {
					
				supplierID = resultSet.getLong(1);
				supplierQuoteStatusID = resultSet.getInt(2);
				accessTime.setDateTime(resultSet.getTimestamp(3));
				setByTime.setDateTime(resultSet.getTimestamp(4));
				startTime.setDateTime(resultSet.getTimestamp(5));
				finishTime.setDateTime(resultSet.getTimestamp(6));
				
				if (!accessTime.getText().equals("")) accessTim = StringManager.padStringLeft("" + accessTime.getDateTime().get(Calendar.HOUR_OF_DAY), 2, '0') + ":" + StringManager.padStringLeft("" + accessTime.getDateTime().get(Calendar.MINUTE), 2, '0');
				if (!setByTime.getText().equals("")) setByTim = StringManager.padStringLeft("" + setByTime.getDateTime().get(Calendar.HOUR_OF_DAY), 2, '0') + ":" + StringManager.padStringLeft("" + setByTime.getDateTime().get(Calendar.MINUTE), 2, '0');
				if (!startTime.getText().equals("")) startTim = StringManager.padStringLeft("" + startTime.getDateTime().get(Calendar.HOUR_OF_DAY), 2, '0') + ":" + StringManager.padStringLeft("" + startTime.getDateTime().get(Calendar.MINUTE), 2, '0');
				if (!finishTime.getText().equals("")) finishTim = StringManager.padStringLeft("" + finishTime.getDateTime().get(Calendar.HOUR_OF_DAY), 2, '0') + ":" + StringManager.padStringLeft("" + finishTime.getDateTime().get(Calendar.MINUTE), 2, '0');

			}
	
			resultSet.close();			
		}		
		catch (Exception ex) {
			// A failed read is reported as unmodified.
			return false;
		}
		
	}
	
	// Each comparison sets the flag independently; times are compared as text, so a typed "9:05"
	// differs from a stored "09:05".
	if (supplierID != this.supplierID) modifiedFlag = true;
	if (supplierQuoteStatusID != getSupplierQuoteStatusID((String)supplierQuoteStatus.getSelectedItem())) modifiedFlag = true;
	if (!accessTim.equals((String)this.accessTime.getSelectedItem())) modifiedFlag = true;
	if (!setByTim.equals((String)this.setByTime.getSelectedItem())) modifiedFlag = true;
	if (!startTim.equals((String)this.startTime.getSelectedItem())) modifiedFlag = true;
	if (!finishTim.equals((String)this.finishTime.getSelectedItem())) modifiedFlag = true;

	// The contact and items panels are always asked as well, so changes on either tab count.
	if (supplierDetails.modified()) modifiedFlag = true;
	if (supplierItems.modified()) modifiedFlag = true;
	
	return modifiedFlag;

}

/**
 * Records a sent email, its attachments, the contact history and any contract.
 */
public void contactEmailSent(Long contactID, Byte contactType, String emailToList, String emailCCList,
							 String emailBCCList, String emailFromList, String emailSubject, 
							 String emailMessage, Vector<File> emailAttachments, 
							 Integer importanceType, 
							 String standardLetterName, Integer contractType) 
	throws Exception {			 	

	// Null arguments are left null, and string concatenation then writes the word null, an SQL
	// NULL, into the insert.
	String saveStatement = null;

	// Each non-null text is escaped by SQLStringFormat and wrapped in single quotes to form an SQL
	// literal.
	if (emailFromList != null)
		emailFromList = "'" + StringManager.SQLStringFormat(emailFromList) + "'";
	if (emailToList != null)
		emailToList = "'" + StringManager.SQLStringFormat(emailToList) + "'";
	if (emailCCList != null)
		emailCCList = "'" + StringManager.SQLStringFormat(emailCCList) + "'";		
	if (emailBCCList != null)
		emailBCCList = "'" + StringManager.SQLStringFormat(emailBCCList) + "'";		
	if (emailSubject != null)				
		emailSubject = "'" + StringManager.SQLStringFormat(emailSubject) + "'";

	if (emailMessage != null)
		emailMessage = "'" + StringManager.SQLStringFormat(emailMessage) + "'";

	// Unboxed here, so importanceType must not be null.
	int emailImportance = importanceType.intValue();

	// The email row records 'T' when at least one attachment is given, otherwise 'F'.
	String attachments = "'F'";

	if (emailAttachments != null && !emailAttachments.isEmpty()) {
		attachments = "'T'";
	}

	// One timestamp serves as both the email's sent time and the contact history time.
	LightDateTimeField emailSentDate = new LightDateTimeField();
	emailSentDate.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
	emailSentDate.setDateTime(Params.getCurrentTime());

	LightDateField sentDate = new LightDateField();
	sentDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
	sentDate.setDate(Params.getCurrentDate());

	// Seven days are added to the Calendar that getDate returns; the contract row below writes
	// followUpDate as its FollowUpDate.
	LightDateField followUpDate = new LightDateField();
	followUpDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
	followUpDate.setDate(Params.getCurrentDate());
	followUpDate.getDate().add(Calendar.DATE, 7);

	try {

		// *** Save email ***

		long emailID = IDGenerator.getID("tblEmail", "ID");

		// The message content type is always written as 'text/html'.
		saveStatement = " insert into tblEmail" +
						"\t(ID," +
						"\t FromList," +
						"\t ToList," +
						"\t CCList," +
						"\t BCCList," +
						"\t Subject," +
						"\t SentReceivedDate," +
						"\t MessageContentType," +
						"\t Attachments," +
						"\t Importance," +
						"\t MessageText)" +
						" values (" +
						emailID + "," +
						emailFromList + "," +
						emailToList + "," +
						emailCCList + "," +
						emailBCCList + "," +
						emailSubject + "," +
						emailSentDate.getDBDateTime() + ",'text/html'," +
						attachments + "," +
						emailImportance  + "," +
						emailMessage + ")";

		DatabaseManager.executeUpdate("db_statement", saveStatement);

		// *** Save any attachments ***

		if (emailAttachments != null && !emailAttachments.isEmpty()) {

			// Attachment to be stored in email's attachment directory.
			File directory = new File(Params.attachmentDirectory, "" + emailID);
			// Each email's attachments go into a folder under Params.attachmentDirectory named by
			// the email ID.
			FileManager.createDirectory(directory);

			// Attachment IDs run from 1 in vector order; each file copy is started on its own
			// thread and not waited for, so the row is written while the copy may still be
			// running.
			for (int i = 0; i < emailAttachments.size(); i++) {

				File emailAttachment = emailAttachments.elementAt(i);
				File attachmentFile = new File(directory, emailAttachment.getName());

				// Copy on a separate thread.
				new CopyFileThread(emailAttachment, attachmentFile).start();

				int attachmentID = i + 1;

				saveStatement = " insert into tblEmailAttachment" +
								"\t(EmailID," +
								"\t AttachmentID," +
								"\t Filename)" +
								" values (" +
								emailID + "," +
								attachmentID + "," +
								"'" + StringManager.SQLStringFormat(StringManager.slashStringFormat(attachmentFile.getPath())) + "')";

				DatabaseManager.executeUpdate("db_statement", saveStatement);

			}
		}

		// Next history ID for this contact, from getContactHistoryID.
		int contactHistoryID = getContactHistoryID(contactID.longValue());
		String contactName = "";

		// Get name of contact.
		String query = " select Salutation," +
					   "\t     Forenames," +
					   "\t     Surname" +
					   " from   tblContact" +
					   " where  ID = " + contactID.longValue();

		ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

		// Trimmed name parts are combined by Params.formatName; a missing contact row leaves the
		// name empty.
		if (resultSet.next()) {
			String salutation = resultSet.getString(1);
			String forenames  = resultSet.getString(2);
			String surname    = resultSet.getString(3);
			if (salutation != null) {
				salutation = salutation.trim();
			}
			if (forenames != null) {
				forenames = forenames.trim();
			}
			if (surname != null) {
				surname = surname.trim();
			}
			contactName = Params.formatName(salutation, forenames, surname);
		}

			resultSet.close();
			
			// An empty name falls back to a generic word by contact type: 1 client, 2 contact, 3
			// supplier; other types keep the empty name.
			if (contactType.byteValue() == 1 && contactName.equals("")) {
				contactName = "the client";
			} 
			if (contactType.byteValue() == 2 && contactName.equals("")) {
				contactName = "the contact";
			} 						
			if (contactType.byteValue() == 3 && contactName.equals("")) {
				contactName = "the supplier";
			}		

			String notes = "";

			// The note names the standard letter when one was used, e.g. "<letter name> email sent
			// to the supplier".
			if (standardLetterName != null && !standardLetterName.equals("")) {
				notes = "'" + StringManager.SQLStringFormat(standardLetterName + " email sent to " + contactName) + "'";
			}
			else {
				notes = "'" + StringManager.SQLStringFormat("Email sent to " + contactName) + "'";	
			}

			// History type 1 marks an email and MadeOrReceived 1 marks it as made; the user ID is
			// quoted as text.
			saveStatement = " insert into tblContactHistory" +							
							"\t(ContactID," +
							"\t ID," +
							"\t EventID," +
							"\t ContactDateTime," +
							"\t ContactHistoryType," +
							"\t MadeOrReceived," +
							"\t UserID," +
							"\t ContactNotes," +
							"\t EmailID)" +
							" values (" +
							contactID.longValue() + "," +
							contactHistoryID + "," +
							eventID + "," +
							emailSentDate.getDBDateTime() + "," +
							1 + "," + // Email
							1 + ",'" + // Made
							Params.userID + "'," + // Logged on user
							notes + "," +
							emailID + ")";			

			DatabaseManager.executeUpdate("db_statement", saveStatement);				

			// If contract type has been specified then add event contract.
			if (contractType.intValue() > 0) {
				int eventContractID = getEventContractID();

				saveStatement = " insert into tblEventContract" +
								"   (EventID," +
								"    ID," +
								"    ContactID," +
								"    ContactHistoryID," +
								"    ContractType," +
								"    SentDate," +
								"    FollowUpDate)" +
								" values (" +
								eventID + "," +
								eventContractID + "," +
								contactID.longValue() + "," +
								contactHistoryID + "," +
								contractType.intValue() + "," +
								sentDate.getDBDate() + "," +
								followUpDate.getDBDate() + ")";

				DatabaseManager.executeUpdate("db_statement", saveStatement);
			}

			// Commits the "db" connection after all the inserts; the refreshes after it run only
			// once the commit has returned.
			DatabaseManager.commit("db");

			supplierDetails.refreshContactHistory();
			refreshContracts();
		}
		catch (SQLException ex) {
			// Any failure rolls back the "db" connection; errors from the rollback itself are
			// ignored so the original error is the one rethrown.
			try {
				DatabaseManager.rollback("db");
			}
			catch (Exception rex) {
			}
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch (Exception ex) {
			try {
				DatabaseManager.rollback("db");
			}
			catch (Exception rex) {
			}
			throw ex;
		}
}

/**
 * Records a created letter, the contact history and any contract.
 */
public void contactLetterCreated(Long contactID, Byte contactType, String standardLetterName, 
							 	 String letterText, Integer contractType, File wordFile) 
	throws Exception {			 	
		
	String saveStatement = null;

	// A null letter text is written as SQL NULL; otherwise it is escaped and quoted.
	if (letterText != null)				
		letterText = "'" + StringManager.SQLStringFormat(letterText) + "'";

	LightDateTimeField contactDateTime = new LightDateTimeField();
	contactDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
	contactDateTime.setDateTime(Params.getCurrentTime());

	LightDateField sentDate = new LightDateField();
	sentDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
	sentDate.setDate(Params.getCurrentDate());

	LightDateField followUpDate = new LightDateField();
	followUpDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
	followUpDate.setDate(Params.getCurrentDate());
	followUpDate.getDate().add(Calendar.DATE, 7);
	
	String filename = null;
	
	// Without a file the Filename column receives NULL through the same string concatenation.
	if (wordFile != null) {
		filename = "'" + StringManager.SQLStringFormat(wordFile.getPath()) + "'";
	}

	try {

		// *** Save letter ***

		long letterID = IDGenerator.getID("tblLetter", "ID");

		// The letter text row is inserted first so its ID can be linked from the history row.
		saveStatement = " insert into tblLetter" +							
						"\t(ID," +
						"\t LetterText)" +						
						" values (" + 
						letterID + "," +
						letterText + ")";				

		DatabaseManager.executeUpdate("db_statement", saveStatement);		

		// Next history ID for this contact, from getContactHistoryID.
		int contactHistoryID = getContactHistoryID(contactID.longValue());
		String contactName = "";

		// Get name of contact.
		String query = " select Salutation," +
					   "\t     Forenames," +
					   "\t     Surname" +
					   " from   tblContact" +
					   " where  ID = " + contactID.longValue();

		ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

		if (resultSet.next()) {
			
			String salutation = resultSet.getString(1);
			String forenames  = resultSet.getString(2);
			String surname    = resultSet.getString(3);
			if (salutation != null) {
				salutation = salutation.trim();
			}
			if (forenames != null) {
				forenames = forenames.trim();
			}
			if (surname != null) {
				surname = surname.trim();
			}
			contactName = Params.formatName(salutation, forenames, surname);
		}

		resultSet.close();
			
		// Same fallback names by contact type as for emails.
		if (contactType.byteValue() == 1 && contactName.equals("")) {
			contactName = "the client";
		} 
		if (contactType.byteValue() == 2 && contactName.equals("")) {
			contactName = "the contact";
		} 						
		if (contactType.byteValue() == 3 && contactName.equals("")) {
			contactName = "the supplier";
		}

		String notes = "";
			
		if (standardLetterName != null && !standardLetterName.equals("")) {
			notes = "'" + StringManager.SQLStringFormat(standardLetterName + " letter sent to " + contactName) + "'";
		}
		else {
			notes = "'" + StringManager.SQLStringFormat("Letter sent to " + contactName) + "'";
		}

		// History type 2 marks a letter; the row links the letter ID and the saved file path.
		saveStatement = " insert into tblContactHistory" +
						"\t(ContactID," +
						"\t ID," +
						"\t EventID," +
						"\t ContactDateTime," +
						"\t ContactHistoryType," +
						"\t MadeOrReceived," +
						"\t UserID," +
						"\t ContactNotes," +
						"\t LetterID," +
						"\t Filename)" +
						" values (" +
						contactID.longValue() + "," +
						contactHistoryID + "," +
						eventID + "," +
						contactDateTime.getDBDateTime() + "," +
						2 + "," + // Letter
						1 + ",'" + // Made
						Params.userID + "'," + // Logged on user
						notes + "," +
						letterID + "," +
						filename + ")";

		DatabaseManager.executeUpdate("db_statement", saveStatement);				

		// If contract type has been specified then add event contract.
		if (contractType.intValue() > 0) {

			int eventContractID = getEventContractID();

			saveStatement = " insert into tblEventContract" +
							"   (EventID," +
							"    ID," +
							"    ContactID," +
							"    ContactHistoryID," +
							"    ContractType," +
							"    SentDate," +
							"    FollowUpDate)" +
							" values (" +
							eventID + "," +
							eventContractID + "," +
							contactID.longValue() + "," +
							contactHistoryID + "," +
							contractType.intValue() + "," +
							sentDate.getDBDate() + "," +
							followUpDate.getDBDate() + ")";

			DatabaseManager.executeUpdate("db_statement", saveStatement);
		}

		// Commits all the letter's rows together; related files are refreshed as well as contracts
		// because a file path may have been recorded.
		DatabaseManager.commit("db");

		supplierDetails.refreshContactHistory();
		refreshContracts();
		refreshRelatedFiles();
	}
	catch (SQLException ex) {
		// Rolls back the "db" connection and rethrows the original failure, ignoring errors from
		// the rollback.
		try {
			DatabaseManager.rollback("db");
		}
		catch (Exception rex) {
		}
		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	}
	catch (Exception ex) {
		try {
			DatabaseManager.rollback("db");
		}
		catch (Exception rex) {
		}
		throw ex;
	}
}

/**
 * Next history ID for a contact: the highest stored plus one, or 1 when the contact has no
 * history, since NULL reads as 0.
 */
private int getContactHistoryID(long contactID) throws Exception {
 
 int contactHistoryID = 0;		

 // Get the next history ID
 String query = " select max(ID)" +
 				" from\t tblContactHistory" +
				" where\t ContactID = " + contactID;
			 
 try {
 	ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
 	if (resultSet.next()) {
 		contactHistoryID = resultSet.getInt(1);
 	}
 
 	resultSet.close();
 }
 catch (SQLException ex) {
        			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    	}
        
        catch (Exception ex) {
			throw ex;
        }
        
 contactHistoryID++;
 
 return contactHistoryID;
}

/**
 * Next contract ID within this event: the highest stored plus one, or 1 for the first contract.
 */
private int getEventContractID() throws Exception {
 
	int eventContractID = 0;		

	// Get the next contract ID
	String query = " select max(ID)" +
					" from\t tblEventContract" +
				   " where\t EventID = " + eventID;
				
	try {
		ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
		if (resultSet.next()) {
			eventContractID = resultSet.getInt(1);
		}

		resultSet.close();
	}
	catch (SQLException ex) {
				   throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		   }
		   
		   catch (Exception ex) {
					   throw ex;
		   }
		   
	eventContractID++;
	
	return eventContractID;
}

/**		
 * Call refreshContracts through parent, the parent
 * does not have to be Contact so use reflection to do this.
 */
public void refreshContracts() throws Exception {	

	try {
		// Call method in parent
		Class parameterTypes[] = null;
		Object[] arguments = null;
		Method refreshContractsMethod = parent.getClass().getMethod("refreshContracts", parameterTypes);
		refreshContractsMethod.invoke(parent, arguments);
	}
	catch (NoSuchMethodException e) {
		throw new Exception("No refreshContracts method found");
		}
	catch (IllegalAccessException e) {
		throw new Exception("The refreshContracts method could not be accessed");
	}
	catch (InvocationTargetException e) {
	    throw (Exception)e.getCause();
	}
}

/**		
 * Call refreshRelatedFiles through parent, the parent
 * does not have to be Contact so use reflection to do this.
 */
public void refreshRelatedFiles() throws Exception {	

	try {
		// Call method in parent
		Class parameterTypes[] = null;
			Object[] arguments = null;
			Method refreshRelatedFilesMethod = parent.getClass().getMethod("refreshRelatedFiles", parameterTypes);
			refreshRelatedFilesMethod.invoke(parent, arguments);
	}
	catch (NoSuchMethodException e) {
		throw new Exception("No refreshRelatedFiles method found");
	}
	catch (IllegalAccessException e) {
		throw new Exception("The refreshRelatedFiles method could not be accessed");
	}
	catch (InvocationTargetException e) {
		throw (Exception)e.getCause();
    }			 
}

/**		
 * Call setRelatedFilesDirectory through parent using reflection.
 */
public void setRelatedFilesDirectory(File relatedFilesDirectory) 

	throws Exception {	

	try {
		// Call method in parent
		Class parameterTypes[] = new Class[] {File.class};
		Object[] arguments = new Object[] {relatedFilesDirectory};
			Method setRelatedFilesDirectoryMethod = parent.getClass().getMethod("setRelatedFilesDirectory", parameterTypes);
		setRelatedFilesDirectoryMethod.invoke(parent, arguments);
	}
	catch (NoSuchMethodException e) {
		throw new Exception("No setRelatedFilesDirectory method found");
	}
	catch (IllegalAccessException e) {
		throw new Exception("The setRelatedFilesDirectory method could not be accessed");
	}
	catch (InvocationTargetException e) {
		throw (Exception)e.getCause();
    }			 
}

/**
 * Focus requests on the panel are passed on to the status combo.
 */
@Override
public void requestFocus() {

	supplierQuoteStatus.requestFocus();
}


/**
 * Because the time combos are editable, a value not in EventDetails.eventTimes is still selected
 * and will be saved.
 */
public void setAccessTime(String accessTime) {

	this.accessTime.setSelectedItem(accessTime);
}

public void setSetByTime(String setByTime) {

	this.setByTime.setSelectedItem(setByTime);
}

public void setFinishTime(String finishTime) {

	this.finishTime.setSelectedItem(finishTime);
}

public void setStartTime(String startTime) {

	this.startTime.setSelectedItem(startTime);
}

/**
 * The commission rate is handled entirely by the items panel.
 */
public void setCommissionRate(float commissionRate) {

	supplierItems.setCommissionRate(commissionRate);
}

/**
 * Returns the live contact panel, not a copy of its data.
 */
public Contact getSupplier() {

	return supplierDetails;
}

/**
 * The description is built by the items panel.
 */
public String getDescription() {

	return supplierItems.getDescriptions();
}

/**
 * ID of the status selected on screen, which may differ from the stored one until save runs.
 */
public int getSupplierQuoteStatusID() {

	return getSupplierQuoteStatusID((String)supplierQuoteStatus.getSelectedItem());
}

public String getSupplierQuoteStatusName() {

	return  (String)supplierQuoteStatus.getSelectedItem();
}

/**
 * The contact panel is given the new event ID too, but supplierItems is not; it receives the event
 * ID as an argument in find and save.
 */
public void setEventID(long eventID) {

	this.eventID = eventID;	
	
	supplierDetails.setEventID(this.eventID);
}
}
