/*
 * Shows an editable two-column proposal table (description and total cost) for one event, loads it
 * from that event's included supplier items, lets the user rearrange it, and writes it out as an
 * .xls spreadsheet. The inner model keeps two parallel vectors: rows for the visible cells and
 * keys whose single element is the row type code. The renderer, editability check, insertion logic
 * and export all branch on that type code. Each toolbar action first stops any cell edit in
 * progress so the typed value reaches the model. The export class picks a folder and file, builds
 * a styled workbook row by row, and the panel then opens the saved file with the desktop.
 */
package com.welrira.p2p;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFFooter;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.Region;

class EventItemProposal extends javax.swing.JPanel {	
	
	/**
	 * Row type codes, stored as the only element of each row's key vector; rendering, editability,
	 * totalling and export all branch on these values.
	 */
	private final static int type_ITEM= 1;
	private final static int type_HEADING = 2;
	private final static int type_SPACER = 3;
	private final static int type_SUB_TOTAL = 4;
	private final static int type_TOTAL = 5;
	
	/**
	 * Shared by the table, the description renderer and the export class; its rows and keys
	 * vectors must stay the same length and in the same order.
	 */
	private EventItemProposalModel eventItemProposalModel = new EventItemProposalModel();

	private JTable eventItemProposalTable = new JTable(eventItemProposalModel);

	private JScrollPane eventItemProposalTableScrollPane = new JScrollPane(eventItemProposalTable);

	private Object parent;
	
	/**
	 * Owner window for every error, confirmation and file chooser dialog raised by this panel.
	 */
	private EscapeDialog parentFrame;

	/**
	 * Selects the items loaded by the query and the tblEvent record read and updated during
	 * export; when it is not above zero, export skips the database lookup and uses the reference
	 * "p2p".
	 */
	private long eventID;
	
	/**
	 * Inserted verbatim into an SQL "in (...)" clause, so it must already be a comma-separated
	 * list; an empty string drops the status filter entirely.
	 */
	private String supplierQuoteStatusIDs;
	
	private JButton delete = new JButton(Images.deleteIcon);
	
	private JButton moveUp = new JButton(Images.upIcon);
	
	private JButton moveDown = new JButton(Images.downIcon);
	
	private JButton insertHeading = new JButton("Heading");
	
	private JButton insertItem = new JButton("Item");
	
	private JButton insertSpacer = new JButton("Spacer");
	
	private JButton insertSubTotal = new JButton("Sub-total");
				
	private JButton insertTotal = new JButton("Total");

	private JButton exportToExcel = new JButton(Images.excelIcon);
	
	/**
	 * Lowest selected index, refreshed by the selection listener; ListSelectionModel reports -1
	 * here when nothing is selected.
	 */
	private int selectedRow;
		
	EventItemProposal(Object parent, EscapeDialog parentFrame, long eventID, String supplierQuoteStatusIDs) {				
		
		this.parent = parent;
		this.parentFrame = parentFrame;
		this.eventID = eventID;
		this.supplierQuoteStatusIDs = supplierQuoteStatusIDs;
		
		// The table's sizing, renderers, editors and selection listener are configured before the
		// scroll pane holding it is placed in the layout.
		resultsTable();
	    
		setLayout(new BorderLayout(0,10));
		
		add(setupControlPanel(), BorderLayout.NORTH);
		add(eventItemProposalTableScrollPane, BorderLayout.CENTER);  
	    
		setBorder(new EmptyBorder(5, 5, 5, 5)); 
	}	
		
	/**
	 * Builds the toolbar and wires each button to the panel method of the same purpose; the move
	 * buttons start disabled and are enabled only by the selection listener.
	 */
	private JPanel setupControlPanel(){
		
		delete.setMaximumSize(new Dimension(22, 22));
		delete.setPreferredSize(new Dimension(22, 22));
		delete.setToolTipText("Delete the selected record");
		delete.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
		    	try{
		    		// delete() throws "No Row Selected" when the table has no selection, and that
		    		// message reaches the user through this dialog.
		    		delete();
		    	}
		    	catch(Exception ex){
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		    	}
			}
		});
			
		moveUp.setMaximumSize(new Dimension(22, 22));
		moveUp.setPreferredSize(new Dimension(22, 22));
		moveUp.setToolTipText("Move the selected record up");
		moveUp.setEnabled(false);
		moveUp.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
	    	   	moveUp();
		    }
	  	});
		
		moveDown.setMaximumSize(new Dimension(22, 22));
		moveDown.setPreferredSize(new Dimension(22, 22));
		moveDown.setToolTipText("Move the selected record down");
		moveDown.setEnabled(false);
		moveDown.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
	    	   	moveDown();
		    }
	  	});

	  	insertHeading.setMaximumSize(new Dimension(85, 22));
	  	insertHeading.setPreferredSize(new Dimension(85, 22));
		insertHeading.setToolTipText("Insert a heading");
		insertHeading.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
	    	   	// Because the argument is an int, this call resolves to the panel's own add(int)
	    	   	// row-insertion method, not to any Container.add overload.
	    	   	add(type_HEADING);
		    }
	  	});
		
	  	insertItem.setMaximumSize(new Dimension(85, 22));
	  	insertItem.setPreferredSize(new Dimension(85, 22));
		insertItem.setToolTipText("Insert an item");
		insertItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
	    	   	add(type_ITEM);
		    }
	  	});      

	  	insertSpacer.setMaximumSize(new Dimension(85, 22));
	  	insertSpacer.setPreferredSize(new Dimension(85, 22));
		insertSpacer.setToolTipText("Insert a blank line");
		insertSpacer.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
	    	   	add(type_SPACER);
		    }
	  	});     	 	  	
	
		insertSubTotal.setMaximumSize(new Dimension(85, 22));
		insertSubTotal.setPreferredSize(new Dimension(85, 22));
		insertSubTotal.setToolTipText("Insert a sub-total of the selected rows");
		insertSubTotal.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
	    	   	add(type_SUB_TOTAL);
		    }
	  	});     	 	  		
		
		insertTotal.setMaximumSize(new Dimension(85, 22));
		insertTotal.setPreferredSize(new Dimension(85, 22));
		insertTotal.setToolTipText("Insert a total");
		insertTotal.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
	    	   	add(type_TOTAL);
		    }
	  	});       	
			  	
		exportToExcel.setMaximumSize(new Dimension(22, 22));
		exportToExcel.setPreferredSize(new Dimension(22, 22));
		exportToExcel.setToolTipText("Export to Excel");
		exportToExcel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
		    	try{
		    		exportToExcel();
		    	}
		    	catch(Exception ex){
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		    	}
			}
		});

	  	JPanel controlPanel = new JPanel();
		// Left-aligned flow with a 3 pixel gap; the blank labels act as visual separators between
		// the delete, move, insert and export groups.
		controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
		controlPanel.add(delete);
		controlPanel.add(new JLabel("     "));
		controlPanel.add(moveUp);
		controlPanel.add(moveDown);
		controlPanel.add(new JLabel("     "));
		controlPanel.add(insertHeading);
		controlPanel.add(insertItem);
		controlPanel.add(insertSpacer);
		controlPanel.add(insertSubTotal);
		controlPanel.add(insertTotal);
		controlPanel.add(new JLabel("     "));
		controlPanel.add(exportToExcel);	
		return controlPanel;
	}	

	/**
	 * Holds the table contents: rows.get(i) has the description and the formatted cost text, and
	 * keys.get(i) has that row's type code, so both vectors are always indexed together.
	 */
	class EventItemProposalModel extends AbstractTableModel {

		String query;

		ResultSet resultSet;
		
		/**
		 * Column 1 holds the cost as formatted text, not as a number; every total and the export
		 * parse it back through LightAmountField.
		 */
		String[] columnNames = {"Description", "Total Cost"};

		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();

		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();

		public EventItemProposalModel(){}

		/**
		 * Replaces both vectors with empty ones first, so a failed query leaves the table empty
		 * rather than holding a mix of old and new rows.
		 */
		public void executeQuery() throws Exception {
			
			rows = new Vector<Vector<Object>>();

			keys = new Vector<Vector<Object>>();
			
			// One formatter is reused for every result row; after setAmount, its getText() is the
			// string stored in the cost column.
			LightAmountField totalPriceOut = new LightAmountField();
			totalPriceOut.setAmountFormat(Params.amountFormat);	
			
			// Left joins run from the items to the event's supplier, the contact and the quote
			// status, limited to this event's items marked Include = 'T', and ordered by contact
			// surname.
			query = " select tblEventSupplierItem.EventSupplierID, " + 
			"       tblEventSupplierItem.ID, " + 
			"       tblEventSupplier.SupplierID," + 
			"\t     tblContact.Salutation," + 
			"\t     tblContact.Forenames," + 
			"\t     tblContact.Surname, " +
			"       tblContact.CompanyOrganisationName," +
			"\t     tblEventSupplierItem.Description," + 
			"\t     tblEventSupplierItem.TotalPriceOut" +   
			" from   ((tblEventSupplierItem left join tblEventSupplier on " +
    	    "    tblEventSupplier.EventID = tblEventSupplierItem.EventID and " +  
    	    "   tblEventSupplier.ID = tblEventSupplierItem.EventSupplierID) left join tblContact on " +
    	    "    tblContact.ID = tblEventSupplier.SupplierID) left join tblSupplierQuoteStatus on " +
    	    "    tblSupplierQuoteStatus.ID = tblEventSupplier.SupplierQuoteStatusID" +
			" where  tblEventSupplierItem.EventID = " + eventID + " and" +
	   	    "    tblEventSupplierItem.Include = 'T'";
	   	    
			if (!supplierQuoteStatusIDs.equals("")) {
	   	    	// For example, supplierQuoteStatusIDs "1,3" adds "and
	   	    	// tblEventSupplier.SupplierQuoteStatusID in (1,3)".
	   	    	query +=    	" and\t tblEventSupplier.SupplierQuoteStatusID in (" + supplierQuoteStatusIDs + ")";
	   		}
	   	    
	   	    query += " order by tblContact.Surname asc";	 
	  		
		    	try {

		        	resultSet = DatabaseManager.executeQuery("db_statement", query);	
		        	
		        	while (resultSet.next()) {
		        		
		        		int eventSupplierID = resultSet.getInt(1);
		        		int eventSupplierItemID = resultSet.getInt(2);
		        		long supplierID = resultSet.getLong(3);

		        		String salutation = resultSet.getString(4);
		        		String forenames = resultSet.getString(5);
		        		String surname = resultSet.getString(6);
		        		String companyOrganisationName = resultSet.getString(7);
		        		String description = resultSet.getString(8);
		        		// JDBC getDouble returns 0 for an SQL NULL, so an item with no price shows
		        		// as a zero amount.
		        		totalPriceOut.setAmount(resultSet.getDouble(9));
		        		
		        		// The left joins can yield nulls, so each text column is trimmed only when
		        		// present.
		        		if (salutation != null){
		        			salutation = salutation.trim();
		        		}
		        		if (forenames != null){
		        			forenames = forenames.trim();
		        		}
		        		if (surname != null){
		        			surname = surname.trim();
		        		}		        		
		        		if (companyOrganisationName != null){
		        			companyOrganisationName = companyOrganisationName.trim();
		        		}		        		
		        		if (description != null){
		        			description = description.trim();
		        		}		        			                   			        		
		        		
	    				String supplierName = Params.formatName(salutation, forenames, surname);    					    					
	    				// The company name is appended after the formatted person name, with a
	    				// space only when that name is non-empty; a row with only a company yields
	    				// the company name alone.
	    				if (companyOrganisationName != null && !companyOrganisationName.equals("")) {
	    					if (!supplierName.equals("")){
	    						supplierName += " "; 
	    					}
	    					supplierName += companyOrganisationName;
	    				}
	    				
		        		// Every loaded row becomes an item row; headings, spacers, sub-totals and
		        		// totals enter only through add().
		        		Vector<Object> newRow = new Vector<Object>();   
		        		newRow.addElement(description);
		        		newRow.addElement(totalPriceOut.getText());	
		        		rows.addElement(newRow); 	

		        		Vector<Object> newKey = new Vector<Object>();   
		        		newKey.addElement(new Integer(type_ITEM));	        			        		
		        		keys.addElement(newKey);
		        	}

		        	resultSet.close();
	
		        	try {
		        		// A null event is treated by JTable as a full structure change: it
		        		// rebuilds the columns from the model, dropping custom widths, renderers
		        		// and editors, and clears the selection. That is why callers reapply
		        		// setColumnSizes and setColumnCells afterwards.
		        		fireTableChanged(null);
		        	}
		        	catch(Exception ex){
		        	}
		   		}
		    	catch (SQLException ex) {
		    		// SQL failures are rethrown as plain exceptions whose message carries the SQL
		    		// state and vendor error code, for display in the caller's dialog.
		    		throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		    	}
		    	catch (Exception ex) { 
		    		throw ex;
		    	}
		}

		/**
		 * Empties both vectors and fires the same null event, so the columns are rebuilt here too.
		 */
		public void clear(){
			rows = new Vector<Vector<Object>>();   
	    	keys = new Vector<Vector<Object>>(); 
	    	try {
	    		fireTableChanged(null);
	    	}
	    	catch(Exception ex){
	    	}
		}
		
		/**
		 * Inserts a blank row with null description and cost at rowId, which may range from 0 to
		 * the current size (equal to size appends). Keys are inserted at the same index so the
		 * vectors stay aligned.
		 */
		public void addRow(int rowId, int type){
    		Vector<Object> newRow = new Vector<Object>();
    		newRow.addElement(null); 
    		newRow.addElement(null);	
    		rows.insertElementAt(newRow, rowId);
    		Vector<Object> newKey = new Vector<Object>();
    		newKey.addElement(new Integer(type)); 		
    		keys.insertElementAt(newKey, rowId); 
    		try {
    			fireTableChanged(null);
    		}
    		catch(Exception ex){
    		}
		}
		
		/**
		 * Unlike the other mutators, this fires a rows-deleted event, so the table keeps its
		 * columns, renderers and widths.
		 */
		public void deleteRow(int rowId) throws Exception {
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			fireTableRowsDeleted(rowId, rowId);
		}

		public void save() throws Exception {
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		/**
		 * Each key vector has exactly one element, the type code; moveUp and moveDown loop over
		 * this count when swapping keys.
		 */
		public int getKeyCount() {
			return 1;
		}		

		public int getRowCount() {
			return rows.size();
		}

		public String getColumnName(int column) {
			if (columnNames[column] != null) {
				return columnNames[column];
			}
			else {
				return "";
			}
		}

		/**
		 * Both columns report String, so the table treats the cost as text and relies on the
		 * amount formatter for its layout.
		 */
		public Class getColumnClass(int column) {
			if (column == 0){
				return String.class;
			}
			else if (column == 1){
				return String.class;
			}
			else {
				return Object.class;
			}
		}

		/**
		 * Spacer rows, and any code outside the four listed types, are read-only; headings, items,
		 * sub-totals and totals can be edited.
		 */
		public boolean isCellEditable(int row, int column) {	
			int type = ((Integer)getKeyValueAt(row, 0)).intValue();
			if (type != type_HEADING && type != type_ITEM && type != type_SUB_TOTAL && type != type_TOTAL){
				return false;
			}
			else {
				return true;	
			}
		}

		public Object getValueAt(int aRow, int aColumn) {
			// Vector.elementAt throws ArrayIndexOutOfBoundsException for a row or column outside
			// the stored data.
			Vector<Object> row = (Vector<Object>)rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}
		
		public Object getKeyValueAt(int aRow, int aColumn) {
			Vector<Object> key = (Vector<Object>)keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}
		
		/**
		 * Every write goes through here, including the swaps in moveUp and moveDown and the values
		 * set by add(). A non-null cost is parsed and reformatted with Params.amountFormat before
		 * storing, so typed input ends up in the standard layout. A null cost, as on a new
		 * heading, is stored unchanged.
		 */
		public void setValueAt(Object value, int row, int column) {			
			
		    if (column == 1 && value != null) {
	        	LightAmountField amnt = new LightAmountField();
	    		amnt.setAmountFormat(Params.amountFormat);
	    		try {
	    			amnt.setAmount((String)value);
	    			value = amnt.getText();
	    		}
	    		catch (Exception ex){
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		    		editCell(row, column);
		    		return;
	    		}
	    	}
			Vector<Object> dataRow = (Vector<Object>)rows.elementAt(row);
			dataRow.setElementAt(value, column);				
			fireTableCellUpdated(row, column);
		}

		/**
		 * Changes the type code without firing any event; the cell updates fired by setValueAt
		 * during a swap cause the repaint that shows the new type's styling.
		 */
		public void setKeyValueAt(Object value, int row, int column) {
			Vector<Object> keyRow = (Vector<Object>)keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}
		
		public boolean modified() {
			return false;
		}
	
		/**
		 * Swaps row rowId with the row above by copying both rows' cells and keys, then writing
		 * them back crosswise, so rowId must be at least 1. Example: rows A at 2 and B at 3;
		 * moveUp(3) leaves B at 2 and A at 3, and row 2 is selected.
		 */
		public void moveUp(int rowId) {
							
			Vector<Object> itemKey = new Vector<Object>();			
			for (int i=0; i < getKeyCount(); i++) {			
				itemKey.addElement(getKeyValueAt(rowId, i));
			}
			Vector<Object> itemRow = new Vector<Object>();			
			for (int i=0; i < getColumnCount(); i++) {
				itemRow.addElement(getValueAt(rowId, i));
			}									
			
			Vector<Object> prevItemRow = new Vector<Object>();			
			for (int i=0; i < getColumnCount(); i++) {			
				prevItemRow.addElement(getValueAt(rowId-1, i));
			}		
			Vector<Object> prevItemKey = new Vector<Object>();			
			for (int i=0; i < getKeyCount(); i++) {			
				prevItemKey.addElement(getKeyValueAt(rowId-1, i));
			}		
		
			for (int i = 0; i < itemRow.size(); i++) {
				setValueAt(itemRow.elementAt(i), rowId-1, i);
				setValueAt(prevItemRow.elementAt(i), rowId, i);
			}
			
			for (int i = 0; i < itemKey.size(); i++) {
				setKeyValueAt(itemKey.elementAt(i), rowId-1, i);
				setKeyValueAt(prevItemKey.elementAt(i), rowId, i);
			}			
			
			// The model reaches into the outer table to move the selection along with the row it
			// just moved.
			eventItemProposalTable.clearSelection();
	    	eventItemProposalTable.addRowSelectionInterval(rowId-1, rowId-1);	
		}
		
		/**
		 * Mirror of moveUp: swaps row rowId with the row below, so rowId + 1 must be below the row
		 * count, and the selection follows the row to rowId + 1.
		 */
		public void moveDown(int rowId) {
			
			Vector<Object> itemKey = new Vector<Object>();			
			for (int i=0; i < getKeyCount(); i++) {			
				itemKey.addElement(getKeyValueAt(rowId, i));
			}
			Vector<Object> itemRow = new Vector<Object>();			
			for (int i=0; i < getColumnCount(); i++) {
				itemRow.addElement(getValueAt(rowId, i));
			}									
			
			Vector<Object> nextItemKey = new Vector<Object>();			
			for (int i=0; i < getKeyCount(); i++) {			
				nextItemKey.addElement(getKeyValueAt(rowId+1, i));
			}					
			Vector<Object> nextItemRow = new Vector<Object>();			
			for (int i=0; i < getColumnCount(); i++) {			
				nextItemRow.addElement(getValueAt(rowId+1, i));
			}				

			for (int i = 0; i < itemRow.size(); i++) {
				setValueAt(itemRow.elementAt(i), rowId+1, i);
				setValueAt(nextItemRow.elementAt(i), rowId, i);
			}	
			
			for (int i = 0; i < itemKey.size(); i++) {
				setKeyValueAt(itemKey.elementAt(i), rowId+1, i);
				setKeyValueAt(nextItemKey.elementAt(i), rowId, i);
			}	
			
			eventItemProposalTable.clearSelection();
	    	eventItemProposalTable.addRowSelectionInterval(rowId+1, rowId+1);		
		}
	}
	  
	/**
	 * Styles description cells by row type, using the label and labelPanel inherited from
	 * MyDefaultCellRenderer: sub-totals and totals are right-aligned, headings are bold, and item
	 * text is trimmed and indented by two spaces. Example: item text "Catering " is shown as "
	 * Catering".
	 */
	class DescriptionTableCellRenderer extends MyDefaultCellRenderer {
		
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			
			String s = (String)value;
	
			int type = ((Integer)eventItemProposalModel.getKeyValueAt(row, 0)).intValue();
			
			if (type == type_SUB_TOTAL || type == type_TOTAL){
				setHorizontalAlignment(SwingConstants.RIGHT);
			}
			else {
				setHorizontalAlignment(SwingConstants.LEFT);
			}
		
			if (type == type_HEADING){
				label.setFont(label.getFont().deriveFont(Font.BOLD));
			}
			else {
				label.setFont(label.getFont().deriveFont(Font.PLAIN));
			}
			
			if (type == type_ITEM && value != null){
				value = "  " + ((String)value).trim();
			}		
			
			// A focused cell gets the selection colours even when it is not selected, and both the
			// label and its panel are coloured so no border of the old colour shows.
			if ( isSelected || hasFocus ) {
				label.setForeground(table.getSelectionForeground());
				labelPanel.setForeground(table.getSelectionForeground());
				label.setBackground(table.getSelectionBackground());
				labelPanel.setBackground(table.getSelectionBackground());
			}
			else {
				label.setForeground(table.getForeground());
				labelPanel.setForeground(table.getForeground());
				label.setBackground(table.getBackground());
				labelPanel.setBackground(table.getBackground());
			}
	
			label.setText((value == null ? "" : value.toString()));
	
			return labelPanel;
		} 
		
	}

	/**
	 * Preferred widths of 470 and 80 pixels; this must be reapplied after every null change event,
	 * because that event recreates the columns.
	 */
	private void setColumnSizes(){	
		TableColumn column = null;
		column = eventItemProposalTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(470);
		column = eventItemProposalTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(80);	
	}	
	
	/**
	 * Installs the header tooltip and centring, the type-aware description renderer with a
	 * single-click text editor, and a right-aligned cost renderer with a single-click AmountField
	 * editor. It is reapplied after every column rebuild.
	 */
	private void setColumnCells(){
			
		TableCellRenderer headerRenderer = eventItemProposalTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Event Supplier Items");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
		}

		DescriptionTableCellRenderer descriptionRenderer = new DescriptionTableCellRenderer();
		descriptionRenderer.setToolTipText("Description");
    	eventItemProposalTable.getColumnModel().getColumn(0).setCellRenderer(descriptionRenderer);
    	TextField description = new TextField();
    	CellEditor editor = new CellEditor(description);  
		editor.setClickCountToStart(1);
	   	eventItemProposalTable.getColumnModel().getColumn(0).setCellEditor(editor);
 
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Total price out");	
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
	    eventItemProposalTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
	    AmountField totalPrice = new AmountField();
	    totalPrice.setAmountFormat(Params.amountFormat);
    	editor = new CellEditor(totalPrice);  
	    editor.setClickCountToStart(1);
	    eventItemProposalTable.getColumnModel().getColumn(1).setCellEditor(editor);	
	}
	
	private void resultsTable(){

		eventItemProposalTable.setPreferredScrollableViewportSize(new Dimension(550, 450));
		eventItemProposalTableScrollPane.setPreferredSize(new Dimension(560, 450));
	  
	    setColumnSizes();
		setColumnCells();

		eventItemProposalTable.setShowHorizontalLines(false);
			
		// Enables Move Up unless the lowest selected row is the first row, and Move Down unless
		// the highest selected row is the last. Example: with 5 rows and rows 1 to 4 selected, Up
		// is enabled and Down is disabled.
		eventItemProposalTable.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent e) {
				selectedRow  = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
				if (selectedRow==0){
					moveUp.setEnabled(false);
				}
				else {
					moveUp.setEnabled(true);
				}
				
				if (((ListSelectionModel) e.getSource()).getMaxSelectionIndex()==eventItemProposalModel.getRowCount() -1){
					moveDown.setEnabled(false);
				}
				else {
					moveDown.setEnabled(true);
				}
		    }
	    });			
	}
	
	/**
	 * Puts the row's top-left corner at the viewport origin, so the row scrolls to the top of the
	 * view when the scroll range allows, then repaints the main frame.
	 */
	private void scrollRowToVisible(int row){
		JViewport viewport = eventItemProposalTableScrollPane.getViewport();
		Rectangle rect = eventItemProposalTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}	
	
	/**
	 * Deferred with invokeLater so that it runs after the current event, such as an insertion or a
	 * rejected edit, has finished. It then opens the editor and moves focus into the editor's
	 * component through the DefaultCellEditor cast.
	 */
	private void editCell (final int row, final int column) {
		EventQueue.invokeLater(new Runnable() {	    
			public void run() {
				eventItemProposalTable.editCellAt(row, column);	
				eventItemProposalTable.requestFocus();
				((DefaultCellEditor)eventItemProposalTable.getCellEditor(row, column)).getComponent().requestFocus();
			}
		});
	}	
		
	/**
	 * Stops any edit so the typed value is committed before rows move. Rows are swapped in
	 * ascending order so a selected block moves as one: with 2 and 3 selected, row 2 swaps with 1,
	 * then row 3 swaps with 2, leaving the block at 1 and 2, which is then reselected.
	 */
	private void moveUp(){
		
		if (eventItemProposalTable.isEditing()) {
			((DefaultCellEditor)eventItemProposalTable.getCellEditor()).stopCellEditing();
		}
	    
		int[] selectedRows = eventItemProposalTable.getSelectedRows();
		
		for (int i=0; i < selectedRows.length; i++) {
			int rowId = selectedRows[i];
			eventItemProposalModel.moveUp(rowId);
		}
		
		eventItemProposalTable.clearSelection();
		for (int i=0; i < selectedRows.length; i++){
			int rowId = selectedRows[i] - 1;
		
			eventItemProposalTable.addRowSelectionInterval(rowId, rowId);
		}	
	}
	
	/**
	 * Processes the selection from the bottom up so a block moves as one: with 2 and 3 selected in
	 * 6 rows, row 3 swaps with 4, then row 2 swaps with 3, and rows 3 and 4 are reselected.
	 */
	private void moveDown(){
		
		if (eventItemProposalTable.isEditing()) {
			((DefaultCellEditor)eventItemProposalTable.getCellEditor()).stopCellEditing();
		}
	    
		int[] selectedRows = eventItemProposalTable.getSelectedRows();
		
		for (int i=selectedRows.length -1; i >= 0; i--) {
			int rowId = selectedRows[i];
			eventItemProposalModel.moveDown(rowId);
		}
		
		eventItemProposalTable.clearSelection();
		for (int i=0; i < selectedRows.length; i++){
			int rowId = selectedRows[i] + 1;
		
			eventItemProposalTable.addRowSelectionInterval(rowId, rowId);
		}	
	}	


	
	
	/**
	 * Commits any pending edit so it is included in the file. createFile yields null when the Save
	 * As dialog is cancelled, and a non-null result is opened with the system's default handler
	 * for the file.
	 */
	private void exportToExcel() throws Exception {
		
		if (eventItemProposalTable.isEditing()) {
			((DefaultCellEditor)eventItemProposalTable.getCellEditor()).stopCellEditing();
		}
		
		File exportFile = (new ExportItemsToExcel()).createFile();
		if (exportFile != null){
			Desktop.getDesktop().open(exportFile);	
		}
	}
	
	/**
	 * Builds an HSSF (.xls) workbook from the model; createFile creates the fonts before calling
	 * setCellStyles, which reads them, so that order must be kept.
	 */
	class ExportItemsToExcel {

		private HSSFWorkbook workBook = null;

		private HSSFSheet workSheet = null;

		private HSSFRow row = null;

		private HSSFFont headingFont = null;
		
		private HSSFFont itemFont = null;
		
		private HSSFFont subTotalFont = null;
		
		private HSSFFont totalFont = null;
		
		private HSSFCellStyle headingStyle = null;
		
		private HSSFCellStyle itemStyle = null;
		
		private HSSFCellStyle itemPriceStyle = null;
		
		private HSSFCellStyle subTotalLabelStyle = null;
		
		private HSSFCellStyle subTotalLabelStyleLeft = null;
		
		private HSSFCellStyle subTotalStyle = null;
		
		private HSSFCellStyle totalLabelStyle = null;

		private HSSFCellStyle totalLabelStyleLeft = null;
		
		private HSSFCellStyle totalStyle = null;
		
		private File exportFile = null;
		
		/**
		 * Each setCell overload creates the cell at the given column of an existing row, stores
		 * the value, and applies the style; string values are wrapped in an HSSFRichTextString.
		 */
		private HSSFCell setCell(HSSFRow row, short column, HSSFCellStyle style, String value) {
			HSSFCell cell = row.createCell(column);
			cell.setCellValue(new HSSFRichTextString(value));
			cell.setCellStyle(style);
			return cell;
		}
		
		private HSSFCell setCell(HSSFRow row, short column, HSSFCellStyle style, double value) {
			HSSFCell cell = row.createCell(column);
			cell.setCellValue(value);
			cell.setCellStyle(style);
			return cell;
		}
		
		private HSSFCell setCell(HSSFRow row, short column, HSSFCellStyle style, boolean value) {
			HSSFCell cell = row.createCell(column);
			cell.setCellValue(value);
			cell.setCellStyle(style);
			return cell;
		}	
		
		/**
		 * Same pattern as setCell, but stores a formula expression instead of a value.
		 */
		private HSSFCell setCellFormula(HSSFRow row, short column, HSSFCellStyle style, String formula) {
			HSSFCell cell = row.createCell(column);
			cell.setCellFormula(formula);
			cell.setCellStyle(style);
			return cell;
		}
		
		/**
		 * Overrides two custom palette entries with the report title and data colours, then
		 * defines every style used by createFile; the amount styles share one numeric format.
		 */
		private void setCellStyles(){
	    	
			HSSFPalette palette = workBook.getCustomPalette();
		    palette.setColorAtIndex((short)25, (byte)Params.reportTitleColor.getRed(), (byte)Params.reportTitleColor.getGreen(), (byte)Params.reportTitleColor.getBlue());
		    palette.setColorAtIndex((short)14, (byte)Params.reportDataColor.getRed(), (byte)Params.reportDataColor.getGreen(), (byte)Params.reportDataColor.getBlue()); 
			 
		    
		    
		    // The format shows thousands separators and two decimals, so 1234.5 is displayed as
		    // 1,234.50 after the prefix character.
		    String amountFormat = "#,##0.00";
		    
			HSSFDataFormat amntFormat = workBook.createDataFormat();	    

			headingStyle = workBook.createCellStyle();
			headingStyle.setFont(headingFont);
			headingStyle.setWrapText(true);
			headingStyle.setVerticalAlignment((short)HSSFCellStyle.VERTICAL_TOP);	
			
			itemStyle = workBook.createCellStyle();
			itemStyle.setFont(itemFont);
			itemStyle.setWrapText(true);
			itemStyle.setVerticalAlignment((short)HSSFCellStyle.VERTICAL_TOP);			
			
			itemPriceStyle = workBook.createCellStyle();
			itemPriceStyle.setFont(itemFont);
			// HSSFDataFormat.getFormat returns the index of an existing format string or registers
			// a new one, so all three amount styles resolve to the same format.
			itemPriceStyle.setDataFormat(amntFormat.getFormat("\u00A3" + amountFormat));
			itemPriceStyle.setVerticalAlignment((short)HSSFCellStyle.VERTICAL_TOP);			
			
			subTotalLabelStyle = workBook.createCellStyle();
			subTotalLabelStyle.setFont(subTotalFont);
			subTotalLabelStyle.setVerticalAlignment((short)HSSFCellStyle.VERTICAL_TOP);
			subTotalLabelStyle.setAlignment((short)HSSFCellStyle.ALIGN_RIGHT);			
			
			subTotalLabelStyleLeft = workBook.createCellStyle();
			subTotalLabelStyleLeft.setFont(subTotalFont);
			subTotalLabelStyleLeft.setVerticalAlignment((short)HSSFCellStyle.VERTICAL_TOP);
			
			subTotalStyle = workBook.createCellStyle();
			subTotalStyle.setFont(subTotalFont);
			subTotalStyle.setDataFormat(amntFormat.getFormat("\u00A3" + amountFormat));
			subTotalStyle.setVerticalAlignment((short)HSSFCellStyle.VERTICAL_TOP);		
			// A thin top border draws a rule above sub-total and total amounts, separating them
			// from the rows they sum.
			subTotalStyle.setBorderTop((short)HSSFCellStyle.BORDER_THIN);
			
			totalLabelStyle = workBook.createCellStyle();
			totalLabelStyle.setFont(totalFont);
			totalLabelStyle.setVerticalAlignment((short)HSSFCellStyle.VERTICAL_TOP);
			totalLabelStyle.setAlignment((short)HSSFCellStyle.ALIGN_RIGHT);		
			
			totalLabelStyleLeft = workBook.createCellStyle();
			totalLabelStyleLeft.setFont(totalFont);
			totalLabelStyleLeft.setVerticalAlignment((short)HSSFCellStyle.VERTICAL_TOP);
			
			totalStyle = workBook.createCellStyle();
			totalStyle.setFont(totalFont);
			totalStyle.setDataFormat(amntFormat.getFormat("\u00A3" + amountFormat));
			totalStyle.setVerticalAlignment((short)HSSFCellStyle.VERTICAL_TOP);		
			totalStyle.setBorderTop((short)HSSFCellStyle.BORDER_THIN);				
		}

		/**
		 * Chooses a folder, either from the event's stored related-documents directory or from a
		 * user choice that is saved back to tblEvent, then shows a Save As dialog. It returns true
		 * only when a file is approved and is either new or confirmed for overwrite, leaving the
		 * choice in exportFile. Example: reference "E12" proposes Proposal_E12.xls.
		 */
		private boolean getExportFile() throws Exception {
					
			File exportFileDir = new File(System.getProperty("user.dir"));
			String referenceNumber = "p2p";
			String relatedDocumentDirectory = "";
	    	if (eventID > 0){
			    String query = " select ReferenceNumber, " + 
	   	       		"       RelatedDocumentDirectory" + 
	   	       		" from   tblEvent" + 
	   	       		" where  ID = " + eventID;
				try {
					ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
					// With no matching event row, the defaults are kept: the working directory and
					// the reference "p2p".
					if (resultSet.next()) {   
		   	        	referenceNumber = resultSet.getString(1);
		   	        	relatedDocumentDirectory = resultSet.getString(2);
		   	        	if (referenceNumber != null){
		   	        		referenceNumber = referenceNumber.trim();   	        		
		   	        	}
		   	        	if (relatedDocumentDirectory != null){
		   	        		relatedDocumentDirectory = relatedDocumentDirectory.trim();   	        		
		   	        	}	   	     	   	         	
					}
		   	    resultSet.close(); 
				}
				catch (SQLException ex) {
					throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
				catch (Exception ex) { 
					throw ex;
				}  
		    	// The stored directory is relative to Params.oneDriveRoot when that root is set;
		    	// for example, root R and stored value Events/E1 give R, the separator, then
		    	// Events/E1.
		    	if (relatedDocumentDirectory != null && !relatedDocumentDirectory.equals("")) {
					// append the master directory name
			 		if (Params.oneDriveRoot != null && !Params.oneDriveRoot.equals("")) {
			   			relatedDocumentDirectory = Params.oneDriveRoot + File.separator + relatedDocumentDirectory;
			   		}
			 		exportFileDir = new File(relatedDocumentDirectory);
		        }
				else {
				    int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to specify a related files folder for the event", "Related Files", 
			    		  JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
					if (option == JOptionPane.YES_OPTION){
						JFileChooser fc = new JFileChooser();
					    fc.setDialogTitle(Params.licensedApplicationTitle + " - Choose A Directory");
					    fc.setApproveButtonMnemonic('O');
						fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
					    fc.setMultiSelectionEnabled(false);

					    if (Params.relatedFilesDirectory != null && !Params.relatedFilesDirectory.equals("")) {					    	
							File dir = new File(Params.relatedFilesDirectory);
							if (dir.exists()) {
								fc.setCurrentDirectory(dir);
							}
							else {
								fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
							}
					    }
					    else {
							// Locate the current directory
							fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
					    }
					    
					    int result = fc.showDialog(parentFrame, "Ok");
					    if ( result == JFileChooser.APPROVE_OPTION ) {
					    	// Establish the directory name
							File dir = fc.getSelectedFile();	
							// mkdir creates only the final path component, and a failure aborts
							// the export with an exception.
							if (!dir.exists()){
								if (!dir.mkdir()){
									throw new Exception ("Unable to create folder");
								}
							}						    	
					    	relatedDocumentDirectory = dir.getPath();
					    	
							// remove the master directory name
					 		if (Params.oneDriveRoot != null && !Params.oneDriveRoot.equals("")) {
					     		// Strips the root prefix so the record stores a relative path; a
					     		// folder chosen outside the root is stored as its full path.
					     		String removeChars =  Params.oneDriveRoot + File.separator;
					     		if (relatedDocumentDirectory.startsWith(removeChars)) {
					     			relatedDocumentDirectory = relatedDocumentDirectory.substring(removeChars.length());
					     		}
					   		}					    	
					    						    	
   							// The directory text is passed through StringManager.SQLStringFormat
   							// before being placed between quotes, and the change is committed on
   							// the "db" connection at once.
   							String update = " update tblEvent" +
   								" set    RelatedDocumentDirectory = '" + StringManager.SQLStringFormat(relatedDocumentDirectory) + "'" +
   								" where  ID = " + eventID;
   							try {
   								DatabaseManager.executeUpdate("db_statement", update);   		    			   	      
   					    		DatabaseManager.commit("db");
   							}
   	   					 	catch (SQLException ex) {
   	   					 		throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
   	   					 	}
   					 		catch (Exception ex) { 
   					 			throw ex;
   					 		}			
   						    
   					 		// append the master directory name
   					 		if (Params.oneDriveRoot != null && !Params.oneDriveRoot.equals("")) {
   					   			// The root is added back so that exportFileDir names the actual
   					   			// folder on disk.
   					   			relatedDocumentDirectory = Params.oneDriveRoot + File.separator + relatedDocumentDirectory;
   					   		}
					 		exportFileDir = new File(relatedDocumentDirectory);
					    }			    	
					}
				}	
	    	}
			
	    	// Save As
			exportFile = null;  
			// The default name is built from the event reference, for example Proposal_E12.xls
			// inside the chosen folder.
			File defExportFile = new File(exportFileDir, "Proposal_" + referenceNumber + ".xls");
	    	JFileChooser fc = new JFileChooser();
		    fc.setDialogTitle(Params.licensedApplicationTitle + " - Save As");
		    fc.setApproveButtonMnemonic('O');
			fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		    fc.setMultiSelectionEnabled(false);
		    fc.setCurrentDirectory(exportFileDir);
		    fc.setSelectedFile(defExportFile);
		    
		    int result = fc.showDialog(parentFrame, "Ok");
		    
		    if ( result == JFileChooser.APPROVE_OPTION ) {
		    	exportFile = fc.getSelectedFile();	    			    
				// An existing file is overwritten only after a Yes; a No returns false and nothing
				// is written.
				if (exportFile.exists()){
		    		int option = JOptionPane.showConfirmDialog(parentFrame, "A file with this name already exists, do you want to overwrite the file", "File Already Exists", 
		    		  JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
					if (option == JOptionPane.YES_OPTION){	
						return true;
					}
					else {
						return false;
					}
				}
				else {
					return true;	
		    	}
		    }
		    else {
		    	return false;
		    }
		}		  

		/**
		 * Writes the sheet and returns the chosen file. rowId counts sheet rows separately from
		 * model rows, because spacers advance it without creating a row.
		 */
		public File createFile() throws Exception {	    	

			if (!getExportFile()){
		    	return exportFile;
			}
			
			// Starts at sheet row 0; every table row except a spacer creates exactly one sheet row
			// at this index.
			int rowId = 0;
				
		    LightAmountField price = new LightAmountField();
		    price.setAmountFormat(Params.amountFormat);	
			
			workBook = new HSSFWorkbook();
			workSheet = workBook.createSheet();
						
			headingFont = workBook.createFont();
			headingFont.setFontName("Calibri");
			headingFont.setFontHeightInPoints((short)12);
			headingFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
			
			itemFont = workBook.createFont();
			itemFont.setFontName("Calibri");
			itemFont.setFontHeightInPoints((short)12);	
			
			subTotalFont = workBook.createFont();
			subTotalFont.setFontName("Calibri");
			subTotalFont.setFontHeightInPoints((short)12);
			subTotalFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);	
			
			totalFont = workBook.createFont();
			totalFont.setFontName("Calibri");
			totalFont.setFontHeightInPoints((short)12);
			totalFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);					
			
			setCellStyles();
			
			for (int i = 0; i < eventItemProposalModel.getRowCount(); i++) {
				
				// The type comes from the key vector, and the description is the raw cell text,
				// which is null for rows inserted without a description.
				int type = ((Integer)eventItemProposalModel.getKeyValueAt(i, 0)).intValue();
				String description = (String)eventItemProposalModel.getValueAt(i, 0);
				try {
					// When the value does not parse, for example on a heading with an empty cost,
					// the price is taken as zero.
					price.setAmount((String)eventItemProposalModel.getValueAt(i, 1));
				} 
				catch (Exception ex) {	
					price.setAmount(0);
				}

				if (type == type_HEADING) {
					row = workSheet.createRow(rowId);
					// Merges columns 0 to 2 of this row so a long heading spans the full width.
					// The two extra cells still receive the heading style so the merged area is
					// formatted uniformly.
					workSheet.addMergedRegion(new Region(rowId, (short)0, rowId, (short)2));
					setCell(row, (short)0, headingStyle, description);
					setCell(row, (short)1, headingStyle, "");
					setCell(row, (short)2, headingStyle, "");
					rowId++;
				}
				else if (type == type_ITEM) {
					row = workSheet.createRow(rowId);
					setCell(row, (short)0, itemStyle, description);
					// getAmount gives a double, so the sheet holds a real number formatted by the
					// style rather than the displayed text.
					setCell(row, (short)1, itemPriceStyle, price.getAmount());
					setCell(row, (short)2, itemStyle, "plus VAT");
					rowId++;
				}								
				else if (type == type_SUB_TOTAL) {
					row = workSheet.createRow(rowId);
					setCell(row, (short)0, subTotalLabelStyle, description);
					setCell(row, (short)1, subTotalStyle, price.getAmount());
					setCell(row, (short)2, subTotalLabelStyleLeft, "plus VAT");
					rowId++;
				}
				else if (type == type_TOTAL) {
					row = workSheet.createRow(rowId);
					setCell(row, (short)0, totalLabelStyle, description);
					setCell(row, (short)1, totalStyle, price.getAmount());
					setCell(row, (short)2, totalLabelStyleLeft, "plus VAT");
					rowId++;
				}
				else if (type == type_SPACER) {
					// Skipping a row index without creating the row leaves an empty line in the
					// sheet.
					rowId++;
				}				
			}

			// The extra increment leaves one blank line before the note. Example: table rows fill
			// sheet rows 0 to 3, row 4 stays empty, and "E&OE" lands in row 5.
			rowId++;
			row = workSheet.createRow(rowId);
			setCell(row, (short)0, itemStyle, "E&OE");
			rowId++;			
									
			// Column widths are in 1/256ths of a character, so 50 * 256 gives about 50 characters
			// and 20 * 256 about 20.
			workSheet.setColumnWidth((short)0, (short)(50 * 256));		
			workSheet.setColumnWidth((short)1, (short)(20 * 256));
			workSheet.setColumnWidth((short)2, (short)(20 * 256));

			int currentYear = Params.getCurrentDate().get(Calendar.YEAR);	
			workSheet.getFooter().font(Params.defaultFontFace, "Bold");
			workSheet.getFooter().fontSize((short)10);
			workSheet.getFooter().setLeft("Copyright Example Org " + currentYear); 
			HSSFFooter footer2 = workSheet.getFooter();
			// page() and numPages() return footer field codes that the spreadsheet application
			// replaces with the page number and page count when printing.
			footer2.setRight("Page " + workSheet.getFooter().page() + " of " + workSheet.getFooter().numPages());	 	
			
			workSheet.setDisplayGridlines(false);
			workSheet.setAutobreaks(true);
			 		
			workSheet.setFitToPage(false);		
			workSheet.getPrintSetup().setFitWidth((short)1); 
			workSheet.getPrintSetup().setFitHeight((short)200); 
		 
			// Printing is portrait on A4 paper.
			workSheet.getPrintSetup().setLandscape(false);
			workSheet.getPrintSetup().setPaperSize(HSSFPrintSetup.A4_PAPERSIZE);								

			// An existing file at this path is replaced by the new workbook.
			FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());
				
			workBook.write(fileOut);
				
			fileOut.close();
				
			return exportFile;    	      
		}
	}	
	
	public void init() {
	}

	/**
	 * Empties the table and reapplies widths, renderers and editors, because the model's null
	 * change event rebuilt the columns.
	 */
	public void clear() {
		eventItemProposalModel.clear();
		setColumnSizes();
		setColumnCells();
	}
	
	/**
	 * A query error is shown in a dialog, and the method still goes on to restore the column
	 * setup. When rows were loaded, the first row is selected and the table takes focus.
	 */
	public void find() {		

		try {
			eventItemProposalModel.executeQuery();
		}
		catch (Exception ex) {
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		setColumnSizes();
		setColumnCells();

		if(eventItemProposalModel.getRowCount() < 1){
			
			eventItemProposalModel.clear();
			eventItemProposalModel.clear();
			setColumnSizes();
			setColumnCells();
		}
		else{
			eventItemProposalTable.addRowSelectionInterval(0, 0);
			eventItemProposalTable.requestFocus();
		}
	} 
	
	/**
	 * Commits any edit, then works out the insertion index, plus the amount for totals, and
	 * inserts a blank row of the given type. Because addRow fires a null event, the columns are
	 * set up again and the new row is reselected, then scrolled into view.
	 */
	public void add(int type){
		if (eventItemProposalTable.isEditing()) {
			((DefaultCellEditor)eventItemProposalTable.getCellEditor()).stopCellEditing();
		}
		
    	LightAmountField totalCost = new LightAmountField();
		totalCost.setAmountFormat(Params.amountFormat);		    	
		
    	int rowId = 0;
    	// Sums the cost of the selected rows in ascending order and places the sub-total after the
    	// last selected row; costs that do not parse are skipped by the empty catch. Example: rows
    	// 2 (100.00) and 4 (50.00) selected give 150.00 inserted at index 5.
    	if (type == type_SUB_TOTAL){
        	LightAmountField cost = new LightAmountField();
    		cost.setAmountFormat(Params.amountFormat);	
	    	int[] selectedRows;
	    	selectedRows = eventItemProposalTable.getSelectedRows();
	    	for (int i=0; i < selectedRows.length; i++){
				rowId = selectedRows[i];	    								
				try {
					cost.setAmount(((String)eventItemProposalModel.getValueAt(rowId, 1)));
        			totalCost.setAmount(totalCost.getAmount() + cost.getAmount());
    			}
    			catch (Exception ex){
    			}
	    	}
    		rowId = rowId+1;
    	}    	
    	else if (type == type_TOTAL){
        	LightAmountField cost = new LightAmountField();
    		cost.setAmountFormat(Params.amountFormat);	
    		for (int i=0; i < eventItemProposalModel.getRowCount(); i++) {
    			int rowType = ((Integer)eventItemProposalModel.getKeyValueAt(i, 0)).intValue();
    			if (rowType == type_ITEM){
		    		try {
		    			cost.setAmount(((String)eventItemProposalModel.getValueAt(i, 1)));
		    			totalCost.setAmount(totalCost.getAmount() + cost.getAmount());
	    			}
	    			catch (Exception ex){
	    			}
    			}
    		}
    		rowId = eventItemProposalModel.getRowCount();
    	}    
    	else {    		
    		// Headings, items and spacers go right after the first selected row, or at index 0
    		// when nothing is selected.
    		if (eventItemProposalTable.getSelectedRowCount()>0){
    			rowId = eventItemProposalTable.getSelectedRow();
    			rowId = rowId+1;
    		}
    	}
		
    	eventItemProposalModel.addRow(rowId, type);
    	setColumnSizes();
		setColumnCells();
    	eventItemProposalTable.addRowSelectionInterval(rowId, rowId);	
    	scrollRowToVisible(rowId);
    	
    	// Labels and amounts are set only after the row exists; the amount goes through
    	// setValueAt, which reformats it.
    	if (type == type_SUB_TOTAL){
    		eventItemProposalModel.setValueAt("Sub-total", rowId, 0);
    		eventItemProposalModel.setValueAt(totalCost.getText(), rowId, 1);
    	}
    	if (type == type_TOTAL){ 
    		eventItemProposalModel.setValueAt("Total", rowId, 0);
    		eventItemProposalModel.setValueAt(totalCost.getText(), rowId, 1);
    	}  	    	
    	// Only headings and items open the description editor straight away, since sub-totals and
    	// totals arrive filled in and spacers are read-only.
    	if (type == type_HEADING || type == type_ITEM){
    		editCell(rowId, 0);	
    	}
	}
	
	public void save() throws Exception {	  
	}
	
	/**
	 * Deletes the selected rows from the highest index down, so the indexes still to be deleted
	 * stay valid. After each removal, the selection moves to the row above the removed one, or to
	 * row 0. Example: with 5 rows and 1 and 3 selected, row 3 goes, then row 1, and row 0 ends up
	 * selected.
	 */
	public void delete() throws Exception {
		
		if (eventItemProposalTable.isEditing()) {
			((DefaultCellEditor)eventItemProposalTable.getCellEditor()).stopCellEditing();
		}
	    
    	int rowId = 0;
    	
    	if (eventItemProposalTable.getSelectedRowCount() > 0){  
    		
	    	rowId = eventItemProposalTable.getSelectedRow();

	    	int[] selectRows = eventItemProposalTable.getSelectedRows();
			 
	        for(int i=eventItemProposalTable.getSelectedRowCount() -1; i >= 0; i--) {
	        	
	        	rowId = selectRows[i]; 
	            	            
	            try {
	            	 eventItemProposalModel.deleteRow(rowId);
	            }
	            catch(Exception ex) {
	           		throw ex;
	           	}
	    	            
	   			if(eventItemProposalModel.getRowCount() > 0){
	   		 	
					eventItemProposalTable.clearSelection();

	   				if (rowId == 0){
	   			  		eventItemProposalTable.addRowSelectionInterval(0, 0);
	   			  	}
	 				else{
	   			  			eventItemProposalTable.addRowSelectionInterval(rowId-1, rowId-1);
	   			  	}			
	   	   		}
	        }
	    }
    	else{
    		throw new Exception ("No Row Selected");	
    	}
	}
	
	public boolean modified() {
		return eventItemProposalModel.modified();
	}
}
