/*
 * Shows, for one event, a read-only table of each supplier's summed item amounts, with an
 * EventItemsTotals panel beneath it that holds the sums of every row. find() rebuilds the table
 * through the inner model's SQL query, re-applies column widths and renderers, and pushes the
 * column totals to the lower panel. setSupplierQuoteStatusIDs() narrows the query by quote status
 * and then calls find(). updateTotals() walks the rows and, through reflection, calls the parent's
 * setTotals for each supplier. setTotals(long, ...) rewrites one supplier's row and refreshes the
 * lower panel. The model keeps its display rows and a parallel list of keys at the same indexes,
 * so the supplier ID for row i sits in keys at i.
 */
package com.welrira.p2p;

import com.welrira.textfields.LightAmountField;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

class EventItemsSupplierTotals extends javax.swing.JPanel
{
	private EventItemsSupplierTotalsModel 	eventItemsSupplierTotalsModel 	= new EventItemsSupplierTotalsModel();
	private JTable 							eventItemsSupplierTotalsTable    		= new JTable(eventItemsSupplierTotalsModel);
	private JScrollPane 					eventItemsSupplierTotalsTableScrollPane	= new JScrollPane(eventItemsSupplierTotalsTable);

	/**
	 * Owner of this panel. setSupplierTotals looks up a public setTotals(Long) on its runtime
	 * class by reflection, so any type that has that method can be passed.
	 */
	private Object				parent;
	private long				eventID;
	/**
	 * Comma-separated quote status IDs that filter the query; null or empty applies no filter.
	 * clear() resets it to null.
	 */
	private String				supplierQuoteStatusIDs;
	
	private EventItemsTotals	totals;
	
	
	EventItemsSupplierTotals(Object parent, long eventID)
	{
		this.parent						= parent;
		this.eventID                    = eventID;
		// Built before the table is set up so the constructor can add it at SOUTH, below the
		// scroll pane.
		this.totals                     = new EventItemsTotals(this);


		resultsTable();

		this.setLayout(new BorderLayout(0, 10));
		this.add(eventItemsSupplierTotalsTableScrollPane, BorderLayout.CENTER);
		this.add(totals, BorderLayout.SOUTH);
		this.setBorder(new EmptyBorder(5, 5, 5, 5));
	}

	private void resultsTable()
	{
		// The column widths set below add up to 530 + 7 × 68 = 1006 pixels, which is within the
		// 1016-pixel preferred width given to the scroll pane.
		eventItemsSupplierTotalsTable.setPreferredScrollableViewportSize(new Dimension(956, 150));
		eventItemsSupplierTotalsTableScrollPane.setPreferredSize(new Dimension(1016, 150));

		setColumnSizes();		
		setColumnCells();		

		eventItemsSupplierTotalsTable.setShowHorizontalLines(false);
	}

	/**
	 * Must run again after every full model refresh. fireTableChanged(null) makes JTable recreate
	 * its columns from the model, and that drops these widths.
	 */
	private void setColumnSizes()
	{
		TableColumn column = null;

		column = eventItemsSupplierTotalsTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(530); //supplier

		column = eventItemsSupplierTotalsTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(68);  //m Price In

		column = eventItemsSupplierTotalsTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(68);  //m Total In

		column = eventItemsSupplierTotalsTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(68);  //m Price Out

		column = eventItemsSupplierTotalsTable.getColumnModel().getColumn(4);
		column.setPreferredWidth(68);  //m Total Out

		column = eventItemsSupplierTotalsTable.getColumnModel().getColumn(5);
		column.setPreferredWidth(68);  //% comm

		column = eventItemsSupplierTotalsTable.getColumnModel().getColumn(6);
		column.setPreferredWidth(68);  //m Comm

		column = eventItemsSupplierTotalsTable.getColumnModel().getColumn(7);
		column.setPreferredWidth(68);  //m Margin

	}

	private void setColumnCells()
	{
		// The header's default renderer serves every header cell, so the tooltip and centring
		// apply to all column headers. The instanceof check leaves any other renderer type
		// untouched.
		TableCellRenderer headerRenderer = eventItemsSupplierTotalsTable.getTableHeader().getDefaultRenderer();
		{
			if (headerRenderer instanceof DefaultTableCellRenderer)
			{
				((DefaultTableCellRenderer)headerRenderer).setToolTipText("Event Supplier Item Sub-Totals");
				((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
			}
		}

		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();

		// Each column gets its own renderer because tooltip and alignment are stored on the
		// renderer itself. A single shared instance would end up with the last column's settings
		// on every column.
		renderer                       = new MyDefaultCellRenderer();
		renderer.setToolTipText("Supplier");
		eventItemsSupplierTotalsTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

		renderer                       = new MyDefaultCellRenderer();
		renderer.setToolTipText("Price in");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		eventItemsSupplierTotalsTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

		renderer                       = new MyDefaultCellRenderer();
		renderer.setToolTipText("Total price in");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		eventItemsSupplierTotalsTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

		renderer                       = new MyDefaultCellRenderer();
		renderer.setToolTipText("Price out");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		eventItemsSupplierTotalsTable.getColumnModel().getColumn(3).setCellRenderer(renderer);

		renderer                       = new MyDefaultCellRenderer();
		renderer.setToolTipText("Total price out");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		eventItemsSupplierTotalsTable.getColumnModel().getColumn(4).setCellRenderer(renderer);

		renderer                       = new MyDefaultCellRenderer();
		renderer.setToolTipText("Commission rate");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		// The model always fills column 5 with an empty string, so this renderer only supplies the
		// tooltip over blank cells.
		eventItemsSupplierTotalsTable.getColumnModel().getColumn(5).setCellRenderer(renderer);

		renderer                       = new MyDefaultCellRenderer();
		renderer.setToolTipText("Commission amount");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		eventItemsSupplierTotalsTable.getColumnModel().getColumn(6).setCellRenderer(renderer);

		renderer                       = new MyDefaultCellRenderer();
		renderer.setToolTipText("Margin");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		eventItemsSupplierTotalsTable.getColumnModel().getColumn(7).setCellRenderer(renderer);

	}



	/**
	 * Sets the viewport position to the top-left corner of the row's first cell. For row 3 at
	 * JTable's default 16-pixel row height, the view moves to y = 48.
	 */
	private void scrollRowToVisible(int row)
	{
		// Scrolls row to top
		JViewport viewport = eventItemsSupplierTotalsTableScrollPane.getViewport();
		Rectangle rect     = eventItemsSupplierTotalsTable.getCellRect(row, 0, true);  
		viewport.setViewPosition(rect.getLocation());

		// Repaints the whole application frame, not just this table.
		Params.frame.repaint();

	}


	public void init()
	{
		totals.init();
	}



	/**
	 * Re-applies widths and renderers after clearing, because the model's full-change event
	 * rebuilds the table's columns.
	 */
	public void clear()
	{
		supplierQuoteStatusIDs = null;
		
		eventItemsSupplierTotalsModel.clear();	
		
		setColumnSizes();
		setColumnCells();
	}


	/**
	 * Any query failure, including a status ID that toIdList cannot parse, is shown in an error
	 * dialog and is not thrown. The model empties its lists before building the query, so after a
	 * failure only the rows read before it remain.
	 */
	public void find()
	{
		try 
		{
			eventItemsSupplierTotalsModel.executeQuery();
		} 		  			             			      
		catch (Exception e) 
		{			  	
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);				
		}

		setColumnSizes();
		setColumnCells();

		// With no rows, clearing fires a full-change event even when a failed query never fired
		// one. With rows, the first row is selected and given focus.
		if (eventItemsSupplierTotalsModel.getRowCount() < 1)				
		{
			eventItemsSupplierTotalsModel.clear();
			eventItemsSupplierTotalsModel.clear();
			
			setColumnSizes();
			setColumnCells();
		}
		else
		{					
			eventItemsSupplierTotalsTable.addRowSelectionInterval(0, 0);
			eventItemsSupplierTotalsTable.requestFocus();
		}
		
		// The lower panel receives column sums of the formatted cell text, so an empty table sends
		// zeros.
		totals.setTotals(eventItemsSupplierTotalsModel.getTotalUnitPriceIn(), eventItemsSupplierTotalsModel.getTotalTotalPriceIn(),
				         eventItemsSupplierTotalsModel.getTotalUnitPriceOut(), eventItemsSupplierTotalsModel.getTotalTotalPriceOut(),
				         eventItemsSupplierTotalsModel.getTotalCommissionAmount(), eventItemsSupplierTotalsModel.getTotalMargin());		
	}

	
	public void add()
	{		
	
	}
	

	public void save() throws Exception
	{		
	
	}


	public void delete() throws Exception
	{			
		
	}

	
	public void setSupplierQuoteStatusIDs(String supplierQuoteStatusIDs)
	{
		this.supplierQuoteStatusIDs = supplierQuoteStatusIDs;
		
		// Changing the filter re-runs the query at once.
		find();
	}


	public void updateTotals()
	{
		// Hands each row's supplier to setSupplierTotals in table order.
		eventItemsSupplierTotalsModel.updateTotals();
	}

	
	/**
	 * Looks for a public setTotals that takes a Long on the parent's runtime class and calls it
	 * with the ID. Because the parameter is the wrapper type, a setTotals(long) would not match. A
	 * missing method, an access failure, or an exception thrown inside the called method is
	 * printed to the error stream and is not passed on.
	 */
	public void setSupplierTotals(long supplierID)
	{
		try 
		{
			Class[] parameterTypes = new Class[1];
			parameterTypes[0] = Long.class;
			
			Object[] arguments = new Object[1];
			arguments[0] = new Long(supplierID);
			
			Method setTotalsMethod = parent.getClass().getMethod("setTotals", parameterTypes);
			
			setTotalsMethod.invoke(parent, arguments);
			
		} 
		catch (NoSuchMethodException e) 
		{
			e.printStackTrace();
		} 
		catch (IllegalAccessException e) 
		{
			e.printStackTrace();
		} 
		catch (InvocationTargetException e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Writes one supplier's amounts into its row, then recomputes the lower panel from all rows,
	 * so the panel reflects every supplier and not only this one.
	 */
	public void setTotals(long supplierID, float totalPriceIn, float totalTotalIn, float totalPriceOut, float totalTotalOut, float totalCommission, float totalMargin)
	{
		eventItemsSupplierTotalsModel.setTotals(supplierID, totalPriceIn, totalTotalIn, totalPriceOut, totalTotalOut, totalCommission, totalMargin);
		
		totals.setTotals(eventItemsSupplierTotalsModel.getTotalUnitPriceIn(),    eventItemsSupplierTotalsModel.getTotalTotalPriceIn(), 
				         eventItemsSupplierTotalsModel.getTotalUnitPriceOut(),   eventItemsSupplierTotalsModel.getTotalTotalPriceOut(),
				         eventItemsSupplierTotalsModel.getTotalCommissionAmount(), eventItemsSupplierTotalsModel.getTotalMargin());					                
	}

	
	
	class EventItemsSupplierTotalsModel extends AbstractTableModel
	{	
		/**
		 * SQL text of the most recent run; executeQuery rebuilds it each time.
		 */
		String 					query;
		ResultSet 				resultSet;	
		/**
		 * Column 5 has an empty header. executeQuery fills it with empty strings, and setTotals
		 * never writes to it.
		 */
		String[]                columnNames = {"Supplier", "Price In", "Total In", "Price Out", "Total Out", "", "Comm", "Margin"};
		/**
		 * rows holds one vector of display strings per table row. keys holds, at the same index, a
		 * one-element vector with the supplier ID as a Long. Both are replaced wholesale, never
		 * appended to across runs.
		 */
		Vector<Vector<Object>>	rows        = new Vector<Vector<Object>>();
		Vector<Vector<Object>>	keys        = new Vector<Vector<Object>>();
		
		private boolean calcAmounts  = false;
		

		public EventItemsSupplierTotalsModel()
		{
	
		}


		/**
		 * Replaces rows and keys with one row per supplier of the event's included items. Each
		 * amount is summed in SQL and stored as text formatted with Params.amountFormat.
		 */
		public void executeQuery() throws Exception 
		{       	
			long   supplierID;
			String salutation;
			String forenames;
			String surname;
			String companyOrganisationName;
			String supplierName;
						
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			
			// These six fields are reused for every row only to turn a double into formatted text.
			// Each row keeps the resulting strings, not the fields.
			LightAmountField unitPriceIn         = new LightAmountField(); 
			LightAmountField totalPriceIn        = new LightAmountField();
			LightAmountField unitPriceOut        = new LightAmountField(); 
			LightAmountField totalPriceOut       = new LightAmountField();
			LightAmountField commissionAmount    = new LightAmountField();
			LightAmountField margin              = new LightAmountField();

			unitPriceIn.setAmountFormat(Params.amountFormat);
			totalPriceIn.setAmountFormat(Params.amountFormat);
			unitPriceOut.setAmountFormat(Params.amountFormat);
			totalPriceOut.setAmountFormat(Params.amountFormat);
			commissionAmount.setAmountFormat(Params.amountFormat);
			margin.setAmountFormat(Params.amountFormat);
			
			// The left joins keep items whose supplier or contact row is missing. Such items group
			// under a null SupplierID, which getLong reads as 0, and their name parts are blank.
			query = " select tblEventSupplier.SupplierID," + 
					"\t     tblContact.Salutation," + 
					"\t     tblContact.Forenames," + 
					"\t     tblContact.Surname," +
					"        tblContact.CompanyOrganisationName," +
					"\t     SUM(tblEventSupplierItem.UnitPriceIn)," +
					"\t     SUM(tblEventSupplierItem.TotalPriceIn)," +  
					"\t     SUM(tblEventSupplierItem.UnitPriceOut)," +
					"\t     SUM(tblEventSupplierItem.TotalPriceOut)," +
					"\t     SUM(tblEventSupplierItem.CommissionAmount)," +
					"\t     SUM(tblEventSupplierItem.Margin)" +
					" from   ((tblEventSupplierItem left join tblEventSupplier on" + 
					"     tblEventSupplier.EventID = tblEventSupplierItem.EventID and" +
					"    tblEventSupplier.ID = tblEventSupplierItem.EventSupplierID)" +
					" left join tblContact on" + 
					"     tblContact.ID = tblEventSupplier.SupplierID)" +
					" left join tblSupplierQuoteStatus on" +
					"     tblSupplierQuoteStatus.ID = tblEventSupplier.SupplierQuoteStatusID" +
					" where  tblEventSupplierItem.EventID = " + eventID + " and" +
				    "    tblEventSupplierItem.Include = 'T'"; // add optional supplier quote stuff here
			
			// The status IDs pass through toIdList so that only parsed numbers reach the SQL. An
			// entry that does not parse throws before any query runs.
			if (supplierQuoteStatusIDs != null && !supplierQuoteStatusIDs.equals(""))
			{
				query = query + " and\t tblEventSupplier.SupplierQuoteStatusID in (" + toIdList(supplierQuoteStatusIDs) + ")";
			}

			// The contact columns appear in the select list, so they must also be grouped. They
			// are looked up by SupplierID, so the grouping still yields one row per supplier.
			query = query +	" group by tblEventSupplier.SupplierID," + 
						"\t   tblContact.Salutation," + 
						"\t   tblContact.Forenames," + 
						"\t   tblContact.Surname," + 
						"          tblContact.CompanyOrganisationName" +
						" order by tblContact.Surname," +
						"          tblContact.CompanyOrganisationName";  

			try 
			{
				resultSet = DatabaseManager.executeQuery("db_statement", query);

				while (resultSet.next())
				{				
					supplierID             = resultSet.getLong(1);
					salutation             = resultSet.getString(2);
					forenames              = resultSet.getString(3);
					surname                = resultSet.getString(4);	
					companyOrganisationName= resultSet.getString(5);	
					// JDBC getDouble returns 0 for a SQL NULL sum, so such an amount shows as a
					// formatted zero.
					unitPriceIn.setAmount(resultSet.getDouble(6));	
					totalPriceIn.setAmount(resultSet.getDouble(7));
					unitPriceOut.setAmount(resultSet.getDouble(8));	
					totalPriceOut.setAmount(resultSet.getDouble(9));
					commissionAmount.setAmount(resultSet.getDouble(10));
					margin.setAmount(resultSet.getDouble(11));
								
					if (salutation != null) salutation = salutation.trim();
					if (forenames  != null) forenames  = forenames.trim();
					if (surname    != null) surname    = surname.trim();
					if (companyOrganisationName    != null) companyOrganisationName    = companyOrganisationName.trim();

					supplierName = Params.formatName(salutation, forenames, surname);
					
					// The company name follows the personal name after one space, or stands alone
					// when the personal name is empty. For example, when all three personal parts
					// are null, the cell shows just the company name.
					if (companyOrganisationName != null && !companyOrganisationName.equals(""))
					{
						if (!supplierName.equals("")) supplierName = supplierName + " ";
						supplierName = supplierName + companyOrganisationName; 
					}

					// Add the new record to the grid table
					Vector<Object> newRow = new Vector<Object>();
					newRow.addElement(supplierName.trim());
					newRow.addElement(unitPriceIn.getText());
					newRow.addElement(totalPriceIn.getText());
					newRow.addElement(unitPriceOut.getText());
					newRow.addElement(totalPriceOut.getText());
					// Placeholder for column 5, which keeps each row at the eight elements that
					// getValueAt indexes.
					newRow.addElement("");
					newRow.addElement(commissionAmount.getText());
					newRow.addElement(margin.getText());
					
					rows.addElement(newRow);

					// Keep the primary key separate
					Vector<Object> newKey = new Vector<Object>();		
					// Added at the same index as the row, so keys and rows stay aligned.
					newKey.addElement(new Long(supplierID));
					keys.addElement(newKey);
				}

				resultSet.close();

				// A null event makes JTable treat the change as a full structure change and
				// recreate its columns. Any exception thrown by a listener is swallowed.
				try {fireTableChanged(null);} catch(Exception ex) {}

			}
			catch (SQLException ex)		
			{
				// SQL errors are rethrown as plain Exceptions that carry the SQL state and the
				// vendor error code; find() shows this message in its dialog.
				throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:" + ex.getErrorCode());
			}
			catch (Exception ex)		{throw ex;}
		}


		/**
		 * Splits on commas, trims each entry, parses it as a long, and joins the results again: "
		 * 4, 12 " becomes "4,12". An empty entry, as in "4,,12", or a non-number throws
		 * NumberFormatException.
		 */
		private String toIdList(String ids)
		{
			StringBuilder list = new StringBuilder();
			for (String id : ids.split(","))
			{
				if (list.length() > 0) list.append(",");
				list.append(Long.parseLong(id.trim()));
			}
			return list.toString();
		}


		public void clear()
		{
			// Fresh vectors replace the old ones, and the full-change event that follows makes the
			// table rebuild its columns.
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();

			try {fireTableChanged(null);} catch(Exception ex) {}
		}


		public void addRow(int rowId)
		{
			

		}

		public void deleteRow(int rowId) throws Exception
		{

		}
					

		public void save() throws Exception
		{

					
		}


		public int getColumnCount()
		{
			return columnNames.length;
		}


		public int getRowCount()
		{
			return rows.size();
		}


		public String getColumnName(int column) 
		{
			// Null entries are shown as an empty header.
			if (columnNames[column] != null) 
			{
				return columnNames[column];
			} 
			else 
			{
				return "";
			}
		}


		/**
		 * All eight columns are String because the model stores preformatted text; any other index
		 * gives Object.
		 */
		public Class getColumnClass(int column)
		{	
			if (column == 0) return String.class;
			if (column == 1) return String.class;
			if (column == 2) return String.class;
			if (column == 3) return String.class;
			if (column == 4) return String.class;
			if (column == 5) return String.class;
			if (column == 6) return String.class;
			if (column == 7) return String.class;

			return Object.class;
		}


		/**
		 * No cell is editable in any column, so the table is read-only.
		 */
		public boolean isCellEditable(int row, int column)
		{
			if (column == 0) return false;
			if (column == 1) return false;
			if (column == 2) return false;
			if (column == 3) return false;
			if (column == 4) return false;
			if (column == 5) return false;
			if (column == 6) return false;
			if (column == 7) return false;

			return false;
		}


		/**
		 * Column 0 is the only key column, and it holds the supplier ID as a Long.
		 */
		public Object getKeyValueAt(int aRow, int aColumn) 
		{
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);	
		}


		public Object getValueAt(int aRow, int aColumn) 
		{
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);	
		}


		public void setKeyValueAt(Object value, int row, int column)
		{
			Vector<Object> keyRow = keys.elementAt(row);		
			keyRow.setElementAt(value, column);		
		}


		/**
		 * Fires a single-cell update, which, unlike the full-change event, keeps column widths and
		 * renderers.
		 */
		public void setValueAt(Object value, int row, int column)
		{
			Vector<Object> dataRow = rows.elementAt(row);		
			dataRow.setElementAt(value, column);		

			fireTableCellUpdated(row, column);
		}


		public float getTotalUnitPriceIn()
		{		
			return getTotalAmount(1);
		}
		
		public float getTotalTotalPriceIn()
		{		
			return getTotalAmount(2);
		}
		
		public float getTotalUnitPriceOut()
		{		
			return getTotalAmount(3);
		}
		
		public float getTotalTotalPriceOut()
		{		
			return getTotalAmount(4);
		}
		
		public float getTotalCommissionAmount()
		{		
			return getTotalAmount(6);
		}

		public float getTotalMargin()
		{		
			return getTotalAmount(7);
		}

		 /**
		  * Sums one column by parsing each row's formatted text back into an amount and adding it
		  * to a float total. With no rows it returns 0, and rows showing 10.50 and 4.25 give
		  * 14.75.
		  */
		 public float getTotalAmount(int col)
		 {	  		 
			 float totalAmount = 0;
			 
			 LightAmountField totalAmnt = new LightAmountField();  // to add up total
			 totalAmnt.setAmountFormat(Params.amountFormat);
			
			 for (int row=0; row < rows.size(); row++)
			 {			 
				 // Get the amount for the row, ignoring any errors
				 try
				 {
					 totalAmnt.setAmount((String)getValueAt(row,col));
				 }
				 catch(Exception e)
				 {}
				 
				 // Increase the total Amount
				 totalAmount = (float) (totalAmount + totalAmnt.getAmount());
			 }

			 return totalAmount;
		 }

		 
		 public void updateTotals()
		 {
			 long supplierID;
			 
			 for (int i = 0; i<rows.size(); i++)
			 {
				 // The cast relies on executeQuery storing each key as a Long.
				 supplierID = ((Long)getKeyValueAt(i, 0)).longValue();
				 
				 setSupplierTotals(supplierID);
			 }
		 }

		 
		 /**
		  * Formats the six amounts and writes them into every row whose key matches supplierID, so
		  * an ID that is not in the table changes nothing. The first amount goes to column 1 and
		  * the last to column 7; column 5 is skipped.
		  */
		 public void setTotals(long supplierID, float totalPriceInAmnt, float totalTotalInAmnt, 
				 		       float totalPriceOutAmnt, float totalTotalOutAmnt, float totalCommissionAmnt, float totalMarginAmnt)
		 {	  		 
			 long							rowSupplierID;
			 LightAmountField               unitPriceIn         = new LightAmountField(); 
			 LightAmountField               totalPriceIn        = new LightAmountField();
			 LightAmountField               unitPriceOut        = new LightAmountField(); 
			 LightAmountField               totalPriceOut       = new LightAmountField();
			 LightAmountField               commissionAmount    = new LightAmountField();
			 LightAmountField               margin              = new LightAmountField();

			 unitPriceIn.setAmountFormat(Params.amountFormat);
			 totalPriceIn.setAmountFormat(Params.amountFormat);
			 unitPriceOut.setAmountFormat(Params.amountFormat);
			 totalPriceOut.setAmountFormat(Params.amountFormat);
			 commissionAmount.setAmountFormat(Params.amountFormat);
			 margin              .setAmountFormat(Params.amountFormat);

			 // Place amounts into the amount fields
			 unitPriceIn.setAmount(totalPriceInAmnt);
			 totalPriceIn.setAmount(totalTotalInAmnt);
			 unitPriceOut.setAmount(totalPriceOutAmnt);
			 totalPriceOut.setAmount(totalTotalOutAmnt);
			 commissionAmount.setAmount(totalCommissionAmnt);
			 margin.setAmount(totalMarginAmnt);
			 
			 // set the overall sub totals for the record that matches supplier
			 for (int i = 0; i<rows.size(); i++)
			 {
				 // The loop does not stop at the first match, so every row with this ID is
				 // updated.
				 rowSupplierID = ((Long)getKeyValueAt(i, 0)).longValue();
				 
				 // if this is supplier record, add the amounts to the table
				if (rowSupplierID == supplierID)
				{
					// Each setValueAt fires its own cell update, so the table repaints only these
					// cells.
					setValueAt(unitPriceIn.getText(), i, 1);
					setValueAt(totalPriceIn.getText(), i, 2);
					
					setValueAt(unitPriceOut.getText(), i, 3);
					setValueAt(totalPriceOut.getText(), i, 4);
					
					setValueAt(commissionAmount.getText(), i, 6);
					setValueAt(margin.getText(), i, 7);
				}
			 }

		 }
	
	}
	
	
	

}
