/*
 * Shows a non-modal dialog that lists the mark-ups stored for one supplier, lets the user sort
 * them and pick one, and hands the chosen rate and fixed amount back to the caller. The
 * constructor builds the dialog, and the dialog loads its rows through find and the inner table
 * model before it is shown. Header clicks change sortColumn and sortDirection and call find again
 * to re-query. A selection listener keeps selectedRow and previousSelectedRow up to date, and the
 * Ok button, a double click and the Enter key use them to choose the row. The chosen row's
 * formatted text is parsed back into numbers and passed, with rowId, to a public
 * setSupplierMarkUp(Integer, Float, Float) method on the parent, found by reflection.
 */
package com.welrira.p2p;

import com.welrira.textfields.LightAmountField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The same keyTyped handler is registered on both the table and the Ok button, so it checks the
 * event source to pick the row.
 */
class ChooseSupplierMarkUp implements KeyListener
{
	/**
	 * Receives the choice by reflection, so its class must declare a public
	 * setSupplierMarkUp(Integer, Float, Float).
	 */
	private Object
		parent;

	private long
		supplierID;

	/**
	 * Passed back unchanged as the first callback argument; nothing else here reads it.
	 */
	private int
		rowId;

	private EscapeDialog
		dialog;

	private ChooseSupplierMarkUpModel
		chooseSupplierMarkUpModel;

	private JTable
		chooseSupplierMarkUpTable;

	/**
	 * A value of -1 means no header has been clicked yet, and rows are ordered by ID; 0 to 2 are
	 * model column indexes that executeQuery maps to an order-by column.
	 */
	private int
		sortColumn;

	/**
	 * Only ever "asc" or "desc", and appended directly to the query text.
	 */
	private String
		sortDirection;
    private JButton
        okay;

	/**
	 * selectedRow is the last non-negative selection index; previousSelectedRow is its value
	 * before the most recent selection event.
	 */
	private int
		selectedRow,
		previousSelectedRow;

	ChooseSupplierMarkUp(Object parent, long supplierID, int rowId)
	{
        this.chooseSupplierMarkUpModel = new ChooseSupplierMarkUpModel();
        this.chooseSupplierMarkUpTable = new JTable(chooseSupplierMarkUpModel);
        this.sortColumn = -1;
        this.sortDirection = "asc";
        this.selectedRow = 0;
        this.previousSelectedRow = 0;

		this.parent = parent;
		this.supplierID = supplierID;
		this.rowId = rowId;
		createDialog();
	}

	private void createDialog()
	{
		// Passing false makes the dialog non-modal, so setVisible returns at once and the choice
		// arrives later through the parent callback.
		dialog = new EscapeDialog(Params.frame, "Supplier Mark Up", false);
		dialog.addWindowListener
		(
			new WindowAdapter()
			{
				public void windowOpened(WindowEvent e)
				{
					chooseSupplierMarkUpTable.requestFocus();
				}
			}
		);

		JScrollPane resultsPane = resultsTable();
		resultsPane.setBorder(new EmptyBorder(5, 5, 5, 5));

		// This must come after the dialog is created, because find sets the dialog's cursor and
		// packs it.
		init();

		okay = new JButton("Ok");
		okay.setMnemonic('O');
		okay.setToolTipText("Accept the currently selected mark up");
		okay.setPreferredSize(new Dimension(65, 25));
		// Enter typed while the button has focus reaches keyTyped with a JButton source, so
		// selectedRow is used as it stands.
		okay.addKeyListener(this);
		okay.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// With no rows there is nothing to pass back, so the dialog simply closes.
					if(chooseSupplierMarkUpModel.getRowCount() > 0) setSupplierMarkUp(selectedRow);
					dialog.dispose();					
				}
			}
		);

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout());
		controlPanel.add(okay, BorderLayout.NORTH);
		controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		dialog.getContentPane().add(resultsPane, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

		dialog.pack();

		Point point = Params.frame.getLocation();
		int frameHeight = Params.frame.getHeight();
		int frameWidth = Params.frame.getWidth();
		int dialogHeight = dialog.getHeight();
		int dialogWidth = dialog.getWidth();
		// Centres the dialog on the frame: a 1000-wide frame and a 600-wide dialog give 500 - 300
		// = 200 pixels in from the frame's left edge.
		int translateX = frameWidth / 2 - dialogWidth / 2;
		int translateY = frameHeight / 2 - dialogHeight / 2;

		point.translate(translateX, translateY);
		dialog.setLocation(point);

		dialog.setVisible(true);
	}

	private JScrollPane resultsTable()
	{
		JScrollPane scrollpane = new JScrollPane(chooseSupplierMarkUpTable);
		chooseSupplierMarkUpTable.setPreferredScrollableViewportSize(new Dimension(500, 350));

		setColumnSizes();
		setColumnCells();

		chooseSupplierMarkUpTable.setShowHorizontalLines(false);

		JTableHeader th = chooseSupplierMarkUpTable.getTableHeader();
		th.addMouseListener
		(
			new MouseAdapter()
			{
				public void mouseClicked(MouseEvent e)
				{
					TableColumnModel columnModel = chooseSupplierMarkUpTable.getColumnModel();
					int viewColumn = columnModel.getColumnIndexAtX(e.getX());
					int column = chooseSupplierMarkUpTable.convertColumnIndexToModel(viewColumn);

					// The column is -1 when the click lands to the right of the last column.
					if (e.getClickCount() == 1 && column != -1)
					{
						// Clicking the same header again toggles between asc and desc, while a new
						// header always starts at asc. For example, two clicks on Mark Up Rate
						// give asc, then desc.
						if (column == sortColumn)
						{
							if(sortDirection.equals("asc")) sortDirection = "desc";
                            else sortDirection = "asc";
						}
						else sortDirection = "asc";
						sortColumn = column;
						find();
					}
				}
			}
		);

		chooseSupplierMarkUpTable.getSelectionModel().addListSelectionListener
		(
			new ListSelectionListener()
			{
				public void valueChanged(ListSelectionEvent e)
				{
					if(selectedRow < 0) previousSelectedRow = 0;
					else previousSelectedRow = selectedRow;

					int row = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
					// A cleared selection reports -1, for example when the table rebuilds its
					// columns, so the last real row is kept.
					if(row >= 0) selectedRow = row;
				}
			}
		);

		chooseSupplierMarkUpTable.addMouseListener
		(
			new MouseAdapter()
			{
				public void mouseClicked(MouseEvent e)
				{
					if(e.getClickCount() == 2)
					{
						// The first click of a double click has already fired a selection event,
						// so selectedRow is the clicked row.
						setSupplierMarkUp(selectedRow);
						dialog.dispose();
					}
				}
			}
		);

		chooseSupplierMarkUpTable.addKeyListener(this);

		return scrollpane;
	}

	private void setColumnSizes()
	{
		TableColumn column = null;

		// These indexes follow the model's column order: Description, Mark Up Rate, Fixed Amount.
		column = chooseSupplierMarkUpTable.getColumnModel().getColumn(0); //Description
		column.setPreferredWidth(300);

		column = chooseSupplierMarkUpTable.getColumnModel().getColumn(1); //Mark up rate
		column.setPreferredWidth(100);

		column = chooseSupplierMarkUpTable.getColumnModel().getColumn(2); //Fixed amount
		column.setPreferredWidth(100);
	}

	private void setColumnCells()
	{
		// The default header renderer is shared by every header cell, so all headers get the same
		// tooltip and centring.
		TableCellRenderer headerRenderer = chooseSupplierMarkUpTable.getTableHeader().getDefaultRenderer();
		if(headerRenderer instanceof DefaultTableCellRenderer)
		{
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Supplier Mark Up");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
		}

		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Description");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		chooseSupplierMarkUpTable.getColumnModel().getColumn(0).setCellRenderer(renderer); //Description

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Mark up rate");
		renderer.setHorizontalAlignment(JLabel.RIGHT);
		chooseSupplierMarkUpTable.getColumnModel().getColumn(1).setCellRenderer(renderer); //Mark up rate

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Fixed amount");
		renderer.setHorizontalAlignment(JLabel.RIGHT);
		chooseSupplierMarkUpTable.getColumnModel().getColumn(2).setCellRenderer(renderer); //Fixed amount
	}

	/**
	 * Reads the display text of one row, turns it back into amounts and calls the parent's
	 * callback with rowId.
	 */
	private void setSupplierMarkUp(int selectedRowId)
	{
		LightAmountField
			markUpRate = new LightAmountField();
		markUpRate.setAmountFormat(Params.rateFormat);

		LightAmountField
			fixedAmount = new LightAmountField();
		fixedAmount.setAmountFormat(Params.amountFormat);

		try
		{
			// The cells hold text formatted in executeQuery with the same formats, which setAmount
			// reparses. A failure here is ignored, and the field keeps whatever amount it starts
			// with.
			markUpRate.setAmount((String)chooseSupplierMarkUpModel.getValueAt(selectedRowId, 1));
		}
		catch(Exception e)
		{
		}

		try
		{
			fixedAmount.setAmount((String)chooseSupplierMarkUpModel.getValueAt(selectedRowId, 2));
		}
		catch(Exception e)
		{
		}

		try
		{
			// getMethod finds only public methods with exactly these parameter types, so a parent
			// method declared with int and float primitives is not found, and
			// NoSuchMethodException is printed.
			Class[] parameterTypes = new Class[]{Integer.class, Float.class, Float.class};
			Object[] arguments = new Object[]{new Integer(rowId), new Float(markUpRate.getAmount()), new Float(fixedAmount.getAmount())};
			Method setSupplierMarkUpMethod = parent.getClass().getMethod("setSupplierMarkUp", parameterTypes);
			setSupplierMarkUpMethod.invoke(parent, arguments);
		}
		catch(NoSuchMethodException e)
		{
			// Callback failures are only printed; every caller still disposes the dialog
			// afterwards.
			e.printStackTrace();
		}
		catch(IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch(InvocationTargetException e)
		{
			e.printStackTrace();
		}
	}

	public void keyPressed(KeyEvent ke)
	{
	}

	public void keyReleased(KeyEvent ke)
	{
	}

	public void keyTyped(KeyEvent ke)
	{
		// With no rows Enter does nothing, but Escape below still closes the dialog.
		if(chooseSupplierMarkUpModel.getRowCount() > 0)
		{
			int rowID = selectedRow;
			// Swing's JTable with more than one row moves the selection to the next row when Enter
			// is pressed, before keyTyped fires. For keys typed on the table, previousSelectedRow
			// therefore holds the row the user was on when pressing Enter.
			if (ke.getSource() instanceof JTable && chooseSupplierMarkUpModel.getRowCount() > 1) rowID = previousSelectedRow;
			// Clamps to the first row, since 0 is always valid once the row count is positive.
			if(rowID < 0) rowID = 0;

			if(ke.getKeyChar() == '\n')
			{
				setSupplierMarkUp(rowID);
				dialog.dispose();
			}
		}

		// The Escape character closes the dialog without calling the parent.
		if(ke.getKeyChar() == '\u001b') dialog.dispose();
	}

	public void init()
	{
		find();
	}

	public void clear()
	{
		// Clearing fires a structure change, so widths and renderers must be applied again.
		chooseSupplierMarkUpModel.clear();
		setColumnSizes();
		setColumnCells();
	}

	public void find()
	{
		// The wait cursor goes on the frame, the dialog and the header during the query. Because
		// errors are caught below, the reset at the end always runs.
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		chooseSupplierMarkUpTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try
		{
			chooseSupplierMarkUpModel.executeQuery();
		}
		catch(Exception e)
		{
			// The error is reported and execution continues with whatever rows the model still
			// holds.
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		// fireTableChanged(null) makes JTable rebuild its columns from the model, which drops the
		// widths and renderers set earlier.
		setColumnSizes();
		setColumnCells();

		if(chooseSupplierMarkUpModel.getRowCount() < 1)
		{
			chooseSupplierMarkUpModel.clear();
			chooseSupplierMarkUpModel.clear();
			setColumnSizes();
			setColumnCells();
		}
		else
		{
			// The rebuild also cleared the selection. Selecting row 0 fires the listener, so
			// selectedRow becomes 0 and previousSelectedRow takes the old selectedRow.
			chooseSupplierMarkUpTable.addRowSelectionInterval(0,0);
			chooseSupplierMarkUpTable.requestFocus();
		}

		Params.frame.setCursor(Cursor.getDefaultCursor());
		dialog.setCursor(Cursor.getDefaultCursor());
		chooseSupplierMarkUpTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
		// Re-packs the dialog so it fits the reloaded table.
		dialog.pack();
	}

	public void close()
	{
        if(dialog != null) dialog.dispose();
	}

	/**
	 * Holds the query results as display text in rows, with each row's database ID stored at the
	 * same index in keys.
	 */
	class ChooseSupplierMarkUpModel extends AbstractTableModel
	{
		String
			query;

		ResultSet
			resultSet;

		String[]
			columnNames = {"Description", "Mark Up Rate", "Fixed Amount"};

		Vector<Vector<Object>>
			rows;

		Vector<Integer>
			keys;

		public ChooseSupplierMarkUpModel()
		{
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Integer>();
		}

		public void executeQuery() throws Exception
		{
			LightAmountField
				markUpRate = new LightAmountField();
			markUpRate.setAmountFormat(Params.rateFormat);

			LightAmountField
				fixedAmount = new LightAmountField();
			fixedAmount.setAmountFormat(Params.amountFormat);

			// supplierID is a long, so concatenating it yields only digits.
			query = " select ID, " +
					"        Description, " +
					"        MarkUpRate, " +
					"        FixedAmount " +
					"from   tblSupplierMarkUp " +
					"where  SupplierID = " + supplierID;

	        // Exactly one of these branches matches for sortColumn values -1 to 2; any other value
	        // adds no ordering.
	        if(sortColumn == -1) query += (" order by ID " + sortDirection);
	        if(sortColumn == 0) query += (" order by Description " + sortDirection);
	        if(sortColumn == 1) query += (" order by MarkUpRate " + sortDirection);
	        if(sortColumn == 2) query += (" order by FixedAmount " + sortDirection);

			try
			{
				resultSet = DatabaseManager.executeQuery("db_statement", query);

				// Replace the rows of any earlier query (e.g. before re-sorting)
				rows = new Vector<Vector<Object>>();
				keys = new Vector<Integer>();

				while(resultSet.next())
				{
					int ID = resultSet.getInt(1);
					String description = resultSet.getString(2);
					// One field per column is reused to format every row's value into text.
					markUpRate.setAmount(resultSet.getFloat(3));
					fixedAmount.setAmount(resultSet.getFloat(4));

					// Descriptions are trimmed, and a null description stays null in the row.
					if(description != null) description = description.trim();

					Vector<Object> newRow = new Vector<Object>();
					newRow.addElement(description);
					newRow.addElement(markUpRate.getText());
					newRow.addElement(fixedAmount.getText());
					rows.addElement(newRow);

					keys.addElement(new Integer(ID));
				}
				resultSet.close();
			}
			catch(SQLException ex)
			{
				// Adds the SQL state and vendor error code to the message that find shows in its
				// error dialog.
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			catch(Exception ex)
			{
				throw ex;
			}
			
			try
			{
				// A null event tells JTable that the whole structure has changed, not just some
				// rows.
				fireTableChanged(null);
			}
			catch(Exception ex)
			{
			}
		}

		public void clear()
		{
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Integer>();
			try
			{
				fireTableChanged(null);
			}
			catch(Exception ex)
			{
			}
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
			// Indexes outside 0 to 2 throw rather than returning the empty string.
			if(columnNames[column] != null) return columnNames[column];
			return "";
		}

		public Class getColumnClass(int column)
		{
			if(column == 0) return String.class;
			if(column == 1) return String.class;
			if(column == 2) return String.class;
			return Object.class;
		}

		public boolean isCellEditable(int row, int column)
		{
			return false;
		}

		public Integer getKeyValueAt(int aRow)
		{
			// Throws for an index with no row, because keys and rows always have the same length.
			return keys.elementAt(aRow);
		}

		public void setKeyValueAt(Integer value, int row)
		{
			keys.setElementAt(value, row);
		}

		public Object getValueAt(int aRow, int aColumn)
		{
			// Rows are vectors of three strings in the order of columnNames.
			Vector row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		public void setValueAt(Object value, int row, int column)
		{
			Vector dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}
	}
}
