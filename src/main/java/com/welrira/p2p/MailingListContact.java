/*
 * A Swing panel that lists the contacts on one mailing list in a four-column table, loads them
 * from the database 50 at a time, and lets the user add entries, remove them and mark them as
 * unsubscribed. The outer panel owns the table, the navigation buttons and the sort state, while
 * the inner table model holds the current page as parallel row and key vectors plus a list of
 * changed row indices. A caller supplies the list id through find or save. find rebuilds the query
 * from the current sort column and direction and loads the first page, and the back and forward
 * buttons reload neighbouring pages by re-running the query and skipping rows. Added rows and
 * changed flags reach the database only when save is called, but deletion removes and commits each
 * stored entry at once. After every full model refresh the column widths and renderers are applied
 * again, because the table rebuilds its columns.
 */
package com.welrira.p2p;

import com.welrira.utils.CheckBoxRenderer;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Column order 0 name, 1 email, 2 type, 3 unsubscribed is shared by the model, the renderer setup,
 * the width setup and the sort clauses in executeQuery, so changing it means changing all four.
 */
class MailingListContact
		extends javax.swing.JPanel

	{
	private Object						parent;
	private JFrame						parentFrame;
	/**
	 * Id of the mailing list whose entries are shown. It is embedded directly into every query and
	 * statement the model builds, and clear resets it to 0.
	 */
	private long						mailingListID;
	private MailingListContactModel		mailingListContactModel;
	private JTable						mailingListContactTable;
	private JScrollPane					mailingListContactTableScrollPane;
	private JButton						navigateBack;
	private JButton						navigateForward;
	private JLabel						navigateLabel;
	/**
	 * Model column index of the sort key, 0 to 3. executeQuery maps each value to its own order by
	 * clause, so any other value leaves the query unsorted.
	 */
	private int							sortColumn;
	/**
	 * Either "asc" or "desc", appended as is after each order by column.
	 */
	private String						sortDirection;
	private KeyEvent					lastKeyEvent;
	/**
	 * Contact chooser opened by add. When one is open, it is closed at the start of find, clear
	 * and save.
	 */
	private ChooseMailshotContact chooseMailshotContact;


	/**
	 * Builds the table over a new model and lays it out with the navigation bar below. The table
	 * starts empty because no query runs until find is called, and sorting starts on the name
	 * column, ascending.
	 */
	MailingListContact(Object parent, JFrame parentFrame)

		{
		this.parent = parent;
		this.parentFrame = parentFrame;

		mailingListContactModel = new MailingListContactModel();
		mailingListContactTable = new JTable(mailingListContactModel);
		mailingListContactTableScrollPane = new JScrollPane(mailingListContactTable);
		navigateLabel = new JLabel();
		sortColumn = 0;
		sortDirection = "asc";

		resultsTable();
		javax.swing.JPanel navigationPanel = setupNavigationPanel();

		setLayout(new BorderLayout(0, 0));
		add(mailingListContactTableScrollPane,
			BorderLayout.CENTER);
		add(navigationPanel,
			BorderLayout.SOUTH);
		}


	private void resultsTable()

		{
		// 740 pixels is the sum of the four preferred column widths set in setColumnSizes (250 +
		// 290 + 100 + 100).
		mailingListContactTable.setPreferredScrollableViewportSize(new Dimension(740, 500));
		setColumnSizes();
		setColumnCells();
		mailingListContactTable.setShowHorizontalLines(false);
		// Double height lets a row show two lines, as loadRecordSet puts a company name on a
		// second line below the person's name.
		mailingListContactTable.setRowHeight(mailingListContactTable.getRowHeight() * 2);

		// allow table to be sorted by a column by clicking on the table header
		JTableHeader th = mailingListContactTable.getTableHeader();
		th.addMouseListener(
			new MouseAdapter()

			{
			// A single click on a header sorts by that column. Clicking the current sort column
			// flips asc to desc and back, and clicking another column starts it at asc. Either
			// way, find re-runs the query and returns to the first page.
			public void mouseClicked(MouseEvent e)

				{
				TableColumnModel columnModel = mailingListContactTable.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				// Converted to the model index so that a column dragged to a new position still
				// sorts by its own data; -1 means the click fell outside any column.
				int column = mailingListContactTable.convertColumnIndexToModel(viewColumn);

				if ( (e.getClickCount() == 1) && (column != -1))

					{
					if (column == sortColumn)

						{
						if (sortDirection.equals("asc"))

							{
							sortDirection = "desc";
							}


						else

							{
							sortDirection = "asc";
							}
						}


					else

						{
						sortDirection = "asc";
						}

					sortColumn = column;

					find();
					}
				}
			}
			);
		}


	/**
	 * Builds the bar holding the record range label on the left and the back and forward buttons
	 * on the right. Both buttons start disabled, and find enables them once rows are loaded.
	 */
	private javax.swing.JPanel setupNavigationPanel()

		{
		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);

		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");

		navigateBack.setPreferredSize(new Dimension(22, 22));
		navigateForward.setPreferredSize(new Dimension(22, 22));

		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);

		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);

		navigateBack.addActionListener(
			new ActionListener()

			{
			// Loads the previous page, then re-applies column widths and renderers, because the
			// model's full refresh makes the table rebuild its columns. Back is enabled only while
			// the page does not start at record 1, and forward only while records remain after
			// this page. Any failure is shown in an error dialog.
			public void actionPerformed(ActionEvent ae)

				{
				try
					{
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					mailingListContactModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					// The refresh cleared the selection, so the first row of the new page is
					// selected again before focus returns to the table.
					mailingListContactTable.addRowSelectionInterval(0, 0);
					mailingListContactTable.requestFocus();

					if (mailingListContactModel.getFirstRecordSetRow() == 1)

						{
						navigateBack.setEnabled(false);
						}


					else

						{
						navigateBack.setEnabled(true);
						}

					if (mailingListContactModel.getEndOfRecords())

						{
						navigateForward.setEnabled(false);
						}


					else

						{
						navigateForward.setEnabled(true);
						}
					}

				catch (Exception e)

					{
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
			);

		navigateForward.addActionListener(
			new ActionListener()

			{
			// Same sequence as the back button, but moves to the following page. nextRecordSet
			// does nothing once the end of the records has been reached.
			public void actionPerformed(ActionEvent ae)

				{
				try
					{
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					mailingListContactModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					mailingListContactTable.addRowSelectionInterval(0, 0);
					mailingListContactTable.requestFocus();

					if (mailingListContactModel.getFirstRecordSetRow() == 1)

						{
						navigateBack.setEnabled(false);
						}


					else

						{
						navigateBack.setEnabled(true);
						}

					if (mailingListContactModel.getEndOfRecords())

						{
						navigateForward.setEnabled(false);
						}


					else

						{
						navigateForward.setEnabled(true);
						}
					}

				catch (Exception e)

					{
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
			);

		javax.swing.JPanel navLabelPanel = new javax.swing.JPanel();
		navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,
											   0,
											   0));
		navLabelPanel.add(navigateLabel);

		javax.swing.JPanel navButtonPanel = new javax.swing.JPanel();
		navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,
												0,
												0));
		navButtonPanel.add(navigateBack);
		navButtonPanel.add(navigateForward);

		javax.swing.JPanel navPanel = new javax.swing.JPanel();
		// Two equal cells: the label takes the left half, and the buttons sit at the right edge of
		// the right half.
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;
		}


	/**
	 * Preferred widths for the four columns, matching the four entries of columnNames in the
	 * model. They must be set again after each full model refresh, since the table then creates
	 * new columns with default widths.
	 */
	private void setColumnSizes()

		{
		TableColumn column = null;

		// set preferred widths
		column = mailingListContactTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(250);
		column = mailingListContactTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(290);
		column = mailingListContactTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(100);
		column = mailingListContactTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(100);
		}


	/**
	 * Applies the header renderer settings, the per-column renderers and the editor for column 0.
	 * Like the widths, these are lost whenever the table rebuilds its columns, which is why every
	 * page load, clear and row insert calls this again.
	 */
	private void setColumnCells()

		{
		TableCellRenderer headerRenderer = mailingListContactTable.getTableHeader().getDefaultRenderer();

		// The header's default renderer is shared by all columns, so the tooltip and centring
		// apply to every header cell.
		if (headerRenderer instanceof DefaultTableCellRenderer)

			{
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Contacts");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
			}

		// Column 0 renders multiple lines so that a name and a company on separate lines both
		// show.
		MultiLineCellRenderer renderer = new MultiLineCellRenderer(false,
																   false);
		renderer.setToolTipText("Contact name");
		mailingListContactTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
		MultiLineCellEditor editor = new MultiLineCellEditor(Params.frame,
															 "Contact Name",
															 false,
															 false);
		mailingListContactTable.getColumnModel().getColumn(0).setCellEditor(editor);

		MyDefaultCellRenderer defaultRenderer = new MyDefaultCellRenderer();
		defaultRenderer.setToolTipText("Email address");
		mailingListContactTable.getColumnModel().getColumn(1).setCellRenderer(defaultRenderer);

		defaultRenderer = new MyDefaultCellRenderer();
		defaultRenderer.setToolTipText("Contact type");
		mailingListContactTable.getColumnModel().getColumn(2).setCellRenderer(defaultRenderer);

		// Column 3 holds a Boolean and is drawn as a check box.
		CheckBoxRenderer checkBoxRenderer = new CheckBoxRenderer();
		checkBoxRenderer.setToolTipText("Un-subscribed");
		mailingListContactTable.getColumnModel().getColumn(3).setCellRenderer(checkBoxRenderer);
		}


	/**
	 * Scrolls so the top-left corner of the given row sits at the top of the visible area, rather
	 * than scrolling by the minimum needed.
	 */
	private void scrollRowToVisible(int row)

		{
		JViewport viewport = mailingListContactTableScrollPane.getViewport();
		Rectangle rect = mailingListContactTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
		}


	/**
	 * Starts editing a cell later on the event queue, so events already pending, such as the
	 * refresh from a row insert, are processed before the editor opens and takes the focus.
	 */
	private void editCell(final int row, final int column)

		{
		EventQueue.invokeLater(
			new Runnable()

			{
			public void run()
				{
				// start editing the cell and give its editor the focus
				mailingListContactTable.editCellAt(row, column);
				mailingListContactTable.requestFocus();
				((DefaultCellEditor)mailingListContactTable.getCellEditor(row, column)).getComponent().requestFocus();
				}
			}
			);
		}


	public void init()

		{
		}


	/**
	 * Empties the table and hides the navigation bar without touching the database. Unsaved rows
	 * are discarded, and mailingListID stays 0 until the next find or save supplies one.
	 */
	public void clear()

		{
		if (chooseMailshotContact != null) chooseMailshotContact.close();
		mailingListID = 0;
		mailingListContactModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
		}


	/**
	 * Records which list to show and loads its first page with the current sort.
	 */
	public void find(long mailingListID)

		{
		this.mailingListID = mailingListID;
		find();
		}


	/**
	 * Reloads from the first page using the current mailingListID and sort settings, with a wait
	 * cursor on the frame, panel and header meanwhile. A query error is shown in a dialog, and the
	 * method carries on with whatever rows the model holds. An empty result hides the navigation
	 * bar and posts a status message. Otherwise the first row is selected, back is disabled
	 * because the first page is showing, and forward is enabled only if more records follow.
	 */
	private void find()

		{
		if (chooseMailshotContact != null) chooseMailshotContact.close();
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		mailingListContactTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try
			{
			mailingListContactModel.executeQuery();
			}

		catch (Exception e)

			{
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}

		setColumnSizes();
		setColumnCells();

		// Fewer than one row means the list has no entries or nothing was loaded.
		if (mailingListContactModel.getRowCount() < 1)

			{
			mailingListContactModel.clear();
			mailingListContactModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			Params.navigation.setStatus("No matching entries found");
			}


		else

			{
			// The refresh cleared the selection; row 0 exists because this branch has at least one
			// row.
			mailingListContactTable.addRowSelectionInterval(0, 0);
			mailingListContactTable.requestFocus();
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			navigateBack.setEnabled(false);

			if (!mailingListContactModel.getEndOfRecords()) navigateForward.setEnabled(true);
			}

		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		mailingListContactTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
		}


	/**
	 * Ends any cell edit in progress first, so that the typed value reaches the model before the
	 * chooser opens. It then opens a chooser that is given this panel and the parent frame.
	 */
	public void add()

		{
		// finish any edit in progress before choosing contacts
		if (mailingListContactTable.isEditing())

			{
			if (mailingListContactTable.getCellEditor() instanceof DefaultCellEditor) ( (DefaultCellEditor)mailingListContactTable.getCellEditor()).
				stopCellEditing();
			if (mailingListContactTable.getCellEditor() instanceof MultiLineCellEditor) ( (MultiLineCellEditor)mailingListContactTable.getCellEditor()).
				stopCellEditing();
			}

		chooseMailshotContact = new ChooseMailshotContact(this,
													   parentFrame);
		}


	/**
	 * Inserts one new, unsaved entry just below the selected row, or at the top when nothing is
	 * selected; with row 4 selected, the entry goes to index 5 and the rows after it move down
	 * one. Display values go through setValueAt, which marks the row for save. The contact id and
	 * type go into the key vector, which save and checkDBRow read. The type byte indexes
	 * Contact.contactTypes for its display text, and the entry starts subscribed.
	 */
	public void showContact(Byte contactType,
							Long contactID,
							String contactName,
							String contactEmailAddress)

		{
		// add a row below the row the cursor is on
		int rowId = 0;

		if (mailingListContactTable.getSelectedRowCount() > 0)

			{
			rowId = mailingListContactTable.getSelectedRow();
			rowId++;
			}

		// addRow refreshes the whole table, which clears the selection and rebuilds the columns,
		// hence the width and renderer calls straight after.
		mailingListContactModel.addRow(rowId);
		setColumnSizes();
		setColumnCells();

		mailingListContactModel.setValueAt(contactName,
										   rowId,
										   0);
		mailingListContactModel.setValueAt(contactEmailAddress,
										   rowId,
										   1);
		mailingListContactModel.setValueAt(Contact.contactTypes[ (int)contactType.byteValue()],
										   rowId,
										   2);
		mailingListContactModel.setValueAt(new Boolean(false),
										   rowId,
										   3);

		mailingListContactModel.setKeyValueAt(contactID,
											  rowId,
											  0);
		mailingListContactModel.setKeyValueAt(contactType,
											  rowId,
											  1);

		// The new row becomes the only selected row, so a later insert goes below it.
		mailingListContactTable.addRowSelectionInterval(rowId,
													 rowId);
		scrollRowToVisible(rowId);
		}


	/**
	 * Inserts several chosen contacts, each given as a vector of id (Long), type (Byte), name and
	 * email address, in that order. Each insert clears the old selection and selects the new row,
	 * so every contact lands below the one added before it and the batch keeps its input order.
	 * Example: with row 2 selected, three contacts go to rows 3, 4 and 5.
	 */
	public void showContacts(Vector<Vector<Object>> contacts)
		{
		for (int i=0; i<contacts.size(); i++)
			{
			Vector<Object> contact = (Vector<Object>) contacts.elementAt(i);
			Long contactID = (Long) contact.elementAt(0);
			Byte contactType = (Byte) contact.elementAt(1);
			String contactName = (String) contact.elementAt(2);
			String contactEmailAddress = (String) contact.elementAt(3);

			// add a row below the row the cursor is on
			int rowId = 0;

			// Unlike showContact, this tests the row count, not the selection. With rows present
			// but none selected, getSelectedRow gives -1, so the contact goes to index 0.
			if (mailingListContactModel.getRowCount() > 0)
				{
				rowId = mailingListContactTable.getSelectedRow();
				rowId++;
				}

			mailingListContactModel.addRow(rowId);
			setColumnSizes();
			setColumnCells();

			mailingListContactModel.setValueAt(contactName,
											   rowId,
											   0);
			mailingListContactModel.setValueAt(contactEmailAddress,
											   rowId,
											   1);
			mailingListContactModel.setValueAt(Contact.contactTypes[ (int)contactType.byteValue()],
											   rowId,
											   2);
			mailingListContactModel.setValueAt(new Boolean(false),
											   rowId,
											   3);

			mailingListContactModel.setKeyValueAt(contactID,
												  rowId,
												  0);
			mailingListContactModel.setKeyValueAt(contactType,
												  rowId,
												  1);

			mailingListContactTable.addRowSelectionInterval(rowId,
														 rowId);
			scrollRowToVisible(rowId);
			}
		}


	/**
	 * Stores the list id, then writes all pending changes; errors reach the caller.
	 */
	public void save(long mailingListID) throws Exception

		{
		this.mailingListID = mailingListID;
		save();
		}


	/**
	 * Closes the chooser and ends any open cell edit before writing, so a value still in an editor
	 * is saved too. On failure, the exception reaches the caller before the column setup is
	 * re-applied.
	 */
	private void save() throws Exception

		{
		if (chooseMailshotContact != null) chooseMailshotContact.close();

		// finish any edit in progress before saving
		if (mailingListContactTable.isEditing())

			{
			if (mailingListContactTable.getCellEditor() instanceof DefaultCellEditor) ( (DefaultCellEditor)mailingListContactTable.getCellEditor()).
				stopCellEditing();
			if (mailingListContactTable.getCellEditor() instanceof MultiLineCellEditor) ( (MultiLineCellEditor)mailingListContactTable.getCellEditor()).
				stopCellEditing();
			}

		try
			{
			mailingListContactModel.save();
			}

		catch (Exception e)

			{
			throw e;
			}

		setColumnSizes();
		setColumnCells();
		}


	/**
	 * Removes every selected row from the highest index down, so removing one row does not shift
	 * the indices of the rows still to be removed; selected rows 2, 5 and 7 go in the order 7, 5,
	 * 2. Rows already stored for this list are deleted and committed one at a time, so an
	 * exception part-way leaves the earlier rows deleted. After each removal, the row above is
	 * selected, or row 0 if the first row went. With no selection it throws "No Row Selected".
	 */
	public void delete() throws Exception

		{
		// finish any edit in progress before deleting the selected rows
		if (mailingListContactTable.isEditing())

			{
			if (mailingListContactTable.getCellEditor() instanceof DefaultCellEditor) ( (DefaultCellEditor)mailingListContactTable.getCellEditor()).
				stopCellEditing();
			if (mailingListContactTable.getCellEditor() instanceof MultiLineCellEditor) ( (MultiLineCellEditor)mailingListContactTable.getCellEditor()).
				stopCellEditing();
			}

		int rowId = 0;

		if (mailingListContactTable.getSelectedRowCount() > 0)

			{
			rowId = mailingListContactTable.getSelectedRow();
			// The indices are captured before the loop, because the selection changes that follow
			// would otherwise alter them.
			int[] selectRows = mailingListContactTable.getSelectedRows();

			for (int i = mailingListContactTable.getSelectedRowCount() - 1; i >= 0; i--)

				{
				rowId = selectRows[i];

				try
					{
					mailingListContactModel.deleteRow(rowId);
					}

				catch (Exception e)

					{
					throw e;
					}

				if (mailingListContactModel.getRowCount() > 0)

					{
					mailingListContactTable.clearSelection();

					if (rowId == 0)

						{
						mailingListContactTable.addRowSelectionInterval(0, 0);
						}


					else

						{
						mailingListContactTable.addRowSelectionInterval(rowId - 1, rowId - 1);
						}
					}
				}
			}


		else

			{
			throw new Exception("No Row Selected");
			}
		}


	/**
	 * True while any row has changes that save has not yet written.
	 */
	public boolean modified()

		{
		return mailingListContactModel.modified();
		}


	/**
	 * Holds one page of list entries. rows and keys are parallel, so index i of each describes the
	 * same entry, and every insert and removal is applied to both. modifiedRows lists the indices
	 * of rows to write on save and must be shifted whenever rows are inserted or removed above
	 * them.
	 */
	class MailingListContactModel
			extends AbstractTableModel

		{
		/**
		 * Select statement for the page data, rebuilt by executeQuery and re-run from the start on
		 * every page change.
		 */
		String				query;
		/**
		 * Counts all entries of the list; used only for the total shown in the navigation label.
		 */
		String				countQuery;
		/**
		 * Shared by every query method. Each one opens it, reads what it needs and closes it
		 * before returning normally, so one query must finish before another starts.
		 */
		ResultSet			resultSet;
		String[]			columnNames = new String[] {"Name",
										   "Email Address",
										   "Type",
										   "Un-Subscribed"};

		/**
		 * Display values per row: name, email address, type text and an unsubscribed Boolean.
		 */
		Vector<Vector<Object>>		rows;
		/**
		 * Per-row key: contact id (Long) and contact type (Byte). Both are null for a row added by
		 * addRow until they are set.
		 */
		Vector<Vector<Object>>		keys;
		/**
		 * Indices into rows of the entries to insert or update on save; each index appears at most
		 * once.
		 */
		Vector<Integer>				modifiedRows;

		/**
		 * Set once no record follows the current page; nextRecordSet does nothing while it is set.
		 */
		boolean				endOfRecords = false;

		// record set limits
		int					firstRecordSetRow = 1;
		/**
		 * 1-based position in the whole result of the last record on the current page, or 0 before
		 * any page is loaded. firstRecordSetRow is the matching position of the page's first
		 * record.
		 */
		int					lastRecordSetRow = 0;
		/**
		 * Total entries in the list, taken from the count query; it is the figure shown after "of"
		 * in the navigation label.
		 */
		int					numRecords = 0;
		/**
		 * Rows loaded on the current page, up to numRecordSetRows; the last page may hold fewer.
		 */
		int					numCurrentSetRows = 0;
		/**
		 * Page size.
		 */
		int					numRecordSetRows = 50;


		public MailingListContactModel()

			{
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			}

		// build the queries and load the first record set
		public void executeQuery() throws Exception

			{
			// Result columns 1 to 8 here are the positions that loadRecordSet reads by index. The
			// left join keeps list entries whose contact row is missing; their contact columns
			// come back null.
			query = " select tblContactMailingList.ContactID,"
					+ "\t tblContact.ContactType,"
					+ "\t tblContact.Salutation,"
					+ "\t tblContact.Forenames,"
					+ "\t tblContact.Surname,"
					+ "\t tblContact.CompanyOrganisationName,"
					+ "\t tblContact.EmailAddress1,"
					+ "\t tblContactMailingList.UnSubscribed"
					+ " from   tblContactMailingList"
					+ " left join tblContact on"
					+ "     tblContact.ID = tblContactMailingList.ContactID"
					+ " where  tblContactMailingList.MailingListID = " + mailingListID;

			// Uses the same join and filter as the page query, so the total agrees with what
			// paging can reach.
			countQuery = " select count(*)"
						 + " from   tblContactMailingList"
						 + " left join tblContact on"
						 + "     tblContact.ID = tblContactMailingList.ContactID"
						 + " where  tblContactMailingList.MailingListID = " + mailingListID;

			// Sorting by name orders by surname, then forenames, both in the same direction.
			if (sortColumn == 0) query = query + " order by tblContact.Surname " + sortDirection + ", tblContact.Forenames " + sortDirection;

			if (sortColumn == 1) query = query + " order by tblContact.EmailAddress1 " + sortDirection;

			if (sortColumn == 2) query = query + " order by tblContact.ContactType " + sortDirection;

			if (sortColumn == 3) query = query + " order by tblContactMailingList.UnSubscribed " + sortDirection;

			// get the total number of records for navigation purposes
			try
				{
				getNumRecords();
				}

			catch (Exception ex)

				{
				// A failed count is reported but does not stop the page load; numRecords then
				// keeps its previous value.
				JOptionPane.showMessageDialog(Params.frame,
											  ex.getMessage(),
											  "Error",
											  JOptionPane.ERROR_MESSAGE);
				}

			// Resets paging so nextRecordSet starts at record 1. endOfRecords must be cleared, or
			// nextRecordSet would return at once.
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;

			try
				{
				nextRecordSet();
				}

			catch (Exception e)

				{
				throw e;
				}
			}


		/**
		 * Runs countQuery and stores its single value in numRecords; an empty result leaves
		 * numRecords unchanged. SQL errors are rewrapped with the SQL state and the vendor error
		 * code in the message.
		 */
		public void getNumRecords() throws Exception

			{
			// get the query result set
			try
				{
				resultSet = DatabaseManager.executeQuery("db_statement",
														 countQuery);
				// read the record count
				if (resultSet.next())

					{
					numRecords = resultSet.getInt(1);
					}

				// release database resources
				resultSet.close();
				}

			catch (SQLException ex)

				{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}

			catch (Exception ex)

				{
				throw ex;
				}
			}


		/**
		 * Loads the page after the current one by re-running the query and skipping the rows
		 * already shown. It returns without change when the end has been reached or when
		 * Params.navigation.saveModifications returns false. Otherwise, unsaved edits on the
		 * current page are dropped by replacing the vectors. Example with 50-row pages: after the
		 * first page, lastRecordSetRow is 50, so 50 rows are skipped and the new page covers
		 * records 51 to 100.
		 */
		public void nextRecordSet() throws Exception

			{
			if (endOfRecords) return;
			if (!Params.navigation.saveModifications()) return;
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			// get the query result set
			try
				{
				resultSet = DatabaseManager.executeQuery("db_statement",
														 query);
				}

			catch (SQLException ex)

				{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}

			catch (Exception ex)

				{
				throw ex;
				}

			// move cursor to start of next record set
			if (lastRecordSetRow > 0)

				{
				// The loop leaves firstRecordSetRow at lastRecordSetRow + 1, the position of the
				// new page's first record. When lastRecordSetRow is 0, nothing is skipped and
				// firstRecordSetRow stays 1.
				firstRecordSetRow = 1;

				while (firstRecordSetRow <= lastRecordSetRow)

					{
					resultSet.next();
					firstRecordSetRow++;
					}
				}

			// generate next record set
			try
				{
				loadRecordSet();
				}

			catch (Exception e)

				{
				throw e;
				}

			// release database resources
			resultSet.close();
			}


		/**
		 * Loads the page before the current one. Its start is found by subtracting the current
		 * page's row count and one full page from lastRecordSetRow, then skipping that many rows.
		 * Example: 120 records with records 101 to 120 showing gives 120 - (20 + 50) = 50. So 50
		 * rows are skipped, firstRecordSetRow becomes 51, lastRecordSetRow becomes 50, and the
		 * load raises it to 100. It returns without change on the first page or when
		 * saveModifications returns false.
		 */
		public void previousRecordSet() throws Exception

			{
			if (firstRecordSetRow == 1) return;
			if (!Params.navigation.saveModifications()) return;
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			// get the query result set
			try
				{
				resultSet = DatabaseManager.executeQuery("db_statement",
														 query);
				}

			catch (SQLException ex)

				{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}

			catch (Exception ex)

				{
				throw ex;
				}

			// move cursor to start of previous record set
			if (firstRecordSetRow > 1)

				{
				// Moving back means at least one page follows, so forward navigation is possible
				// again.
				endOfRecords = false;
				firstRecordSetRow = 1;

				while (firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)))

					{
					resultSet.next();
					firstRecordSetRow++;
					}

				lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
				}

			// generate previous record set
			try
				{
				loadRecordSet();
				}

			catch (Exception e)

				{
				throw e;
				}

			// release database resources
			resultSet.close();
			}


		/**
		 * Reads up to numRecordSetRows rows from the current cursor position into rows and keys.
		 * It counts them in numCurrentSetRows and advances lastRecordSetRow once per row. It then
		 * refreshes the whole table and updates the navigation label with the first and last
		 * positions and the total count.
		 */
		private void loadRecordSet() throws Exception

			{
			// load each result set record into a row of the vector object
			numCurrentSetRows = 0;

			// Loads at most numRecordSetRows (50) rows. endOfRecords is set when the result set
			// runs out before the page is full, or when no row follows a full page.
			for (int row = 0; row < numRecordSetRows; row++)

				{
				if (!resultSet.next())

					{
					endOfRecords = true;
					break;
					}

				long contactID = resultSet.getLong(1);
				// The type byte is later used directly as an index into Contact.contactTypes.
				byte contactType = resultSet.getByte(2);
				String salutation = resultSet.getString(3);
				String forenames = resultSet.getString(4);
				String surname = resultSet.getString(5);
				String companyOrganisationName = resultSet.getString(6);
				String emailAddress = resultSet.getString(7);
				String unSubscribedStr = resultSet.getString(8);

				// remove any surrounding spaces
				if (salutation != null) salutation = salutation.trim();
				if (forenames != null) forenames = forenames.trim();
				if (surname != null) surname = surname.trim();
				if (companyOrganisationName != null) companyOrganisationName = companyOrganisationName.trim();
				if (emailAddress != null) emailAddress = emailAddress.trim();

				String name = Params.formatName(salutation, forenames, surname);

				// A non-empty company name is added on a second line, or stands alone when the
				// formatted name is empty: name "N" with company "C" becomes "N\nC".
				if ( (companyOrganisationName != null) && (!companyOrganisationName.equals("")))

					{
					if (!name.equals("")) name = name + "\n";
					name = name + companyOrganisationName;
					}

				// Only the exact string T counts as unsubscribed; null, F or any other value reads
				// as subscribed.
				boolean unSubscribed = false;
				if (unSubscribedStr != null)
					{
					if (unSubscribedStr.equals("T")) unSubscribed = true;
					}

				// add new record row to vector object
				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(name);
				newRow.addElement(emailAddress);
				newRow.addElement(Contact.contactTypes[contactType]);
				newRow.addElement(new Boolean(unSubscribed));
				rows.addElement(newRow);

				// add key to vector object
				Vector<Object> newKey = new Vector<Object>();
				newKey.addElement(new Long(contactID));
				newKey.addElement(new Byte(contactType));
				keys.addElement(newKey);

				numCurrentSetRows++;
				lastRecordSetRow++;
				}
			// After a full page, one extra next() looks ahead. The row it consumes is not lost,
			// since every page change re-runs the query and skips from the start.
			if (!endOfRecords && !resultSet.next())
				endOfRecords = true;

			// update table display
			try
				{
				// JTable treats a null event as a change to the whole model: it clears the
				// selection and, since the table's columns were created from the model, rebuilds
				// the column model, dropping the widths and renderers set earlier.
				fireTableChanged(null);
				}

			catch (Exception e)

				{
				}

			// getNumRecordSetRows returns the total count, not the page size, so the label reads,
			// for example, Records 51 to 100 [of 120].
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
			}


		// clear the table display
		public void clear()

			{
			// Replacing all three vectors also drops pending modifications, so modified() returns
			// false afterwards; the paging counters are left as they are.
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			try
				{
				fireTableChanged(null);
				}

			catch (Exception e)

				{
				}
			}


		// add a new row to the table display
		public void addRow(int rowId)

			{
			// update modified rows affected by the new row
			for (int i = 0; i < modifiedRows.size(); i++)

				{
				// Marks at or after the insert point move down one: marks {2, 5} with an insert at
				// 3 become {2, 6}, and then 3 is added for the new row.
				int row = modifiedRows.elementAt(i).intValue();

				if (row >= rowId) modifiedRows.setElementAt(new Integer(row + 1), i);
				}

			// add a new row to the vector object
			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			// The unsubscribed cell holds a Boolean from the start, since save and the check box
			// renderer read it as one.
			newRow.addElement(new Boolean(false));
			rows.insertElementAt(newRow, rowId);

			// add a new key row to the vector object
			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);

			// The blank row is marked at once, so save demands a contact for it even if nothing is
			// entered.
			if (modifiedRows.indexOf(new Integer(rowId)) < 0) modifiedRows.addElement(new Integer(rowId));

			// update table display
			try
				{
				fireTableChanged(null);
				}

			catch (Exception e)

				{
				}
			}


		// delete a row from the table display
		// and its mailing list entry from the database
		public void deleteRow(int rowId) throws Exception

			{
			// delete any database table
			try
				{
				// Only a row with a stored entry for this list issues a delete, which is committed
				// straight away; a row added since the last save is simply dropped from the
				// vectors.
				if (checkDBRow(rowId))

					{
					long contactID = ( (Long)getKeyValueAt(rowId, 0)).longValue();
					String delete = " delete from tblContactMailingList" +
									" where  MailingListID = " + mailingListID +
									" and    ContactID = " + contactID;

					try
						{
						DatabaseManager.executeUpdate("db_statement",
													  delete);
						DatabaseManager.commit("db");
						}

					catch (SQLException ex)

						{
						throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}

					catch (Exception ex)

						{
						throw ex;
						}
					}
				}

			catch (Exception e)

				{
				throw e;
				}

			// ensure is changes to any modifications to row are cancelled
			if (modifiedRows.indexOf(new Integer(rowId)) >= 0) modifiedRows.remove(new Integer(rowId));

			// update modified rows affected by the deleted row
			for (int i = 0; i < modifiedRows.size(); i++)

				{
				// Marks after the removed row move up one: marks {2, 6} with row 4 removed become
				// {2, 5}. A mark on the removed row itself was dropped just above.
				int row = modifiedRows.elementAt(i).intValue();

				if (row > rowId) modifiedRows.setElementAt(new Integer(row - 1), i);
				}

			// remove row from vector object
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			// Unlike the full refresh used elsewhere, this event keeps the table's columns and
			// adjusts the remaining selection.
			fireTableRowsDeleted(rowId, rowId);
			}


		// save modifications to database
		public void save() throws Exception

			{
			// Writes every marked row in list order. An entry with no stored row for this list is
			// inserted, and an existing one has its unsubscribed flag updated, stored as 'T' or
			// 'F'. A row with a null or empty name stops the save with "Select a contact". Rows
			// written before that point stay written and all marks are kept, since the marks are
			// cleared only after the loop completes.
			String saveStatement = "";

			// update database table
			for (int row = 0; row < modifiedRows.size(); row++)

				{
				int rowId = modifiedRows.elementAt(row).intValue();

				if ( ( (String)getValueAt(rowId, 0) == null) || ( ( (String)getValueAt(rowId, 0)).equals("")))

					{
					throw new Exception("Select a contact");
					}

				// For a row from showContact, the key holds the id set there; for a loaded row, it
				// holds the id read in loadRecordSet.
				long contactID = ( (Long)getKeyValueAt(rowId, 0)).longValue();
				boolean unSubscribed = ( (Boolean)getValueAt(rowId, 3)).booleanValue();
				String unSubscribedStr = "'F'";
				if (unSubscribed) unSubscribedStr = "'T'";

				try
					{
					// The check runs per row, so an entry saved earlier is updated rather than
					// inserted again.
					if (!checkDBRow(rowId))

						{
						saveStatement = " insert into tblContactMailingList" +
										"   (MailingListID," +
										"    ContactID," +
										"    UnSubscribed)" +
										" values (" +
										mailingListID +
										"," +
										contactID +
										"," +
										unSubscribedStr + ")";
						try
							{
							DatabaseManager.executeUpdate("db_statement",
														  saveStatement);
							}

						catch (SQLException ex)

							{
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
							}

						catch (Exception ex)

							{
							throw ex;
							}
						}


					else

						{
						saveStatement = " update tblContactMailingList set" +
										"\t UnSubscribed = " + unSubscribedStr +
										" where\t MailingListID = " + mailingListID +
										" and\t ContactID = " + contactID;
						try
							{
							DatabaseManager.executeUpdate("db_statement",
														  saveStatement);
							}

						catch (SQLException ex)

							{
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
							}

						catch (Exception ex)

							{
							throw ex;
							}
						}
					}

				catch (Exception e)

					{
					throw e;
					}
				}

			// discard any modifications
			modifiedRows = new Vector<Integer>();
			}


		// check if a row has an associated database record
		private boolean checkDBRow(int rowId) throws Exception

			{
			boolean DBrecord = false;

			// only rows with a contact key can have a database record
			if (getKeyValueAt(rowId, 0) != null)

				{
				long contactID = ( (Long)getKeyValueAt(rowId, 0)).longValue();

				try
					{
					// Selecting a constant is enough, as only the presence of a matching row
					// matters. This reuses the shared resultSet field.
					String query = " select 0" +
							" from   tblContactMailingList" +
							" where  MailingListID = " + mailingListID +
							" and    ContactID = " + contactID;

					resultSet = DatabaseManager.executeQuery("db_statement",
															 query);

					// check if a matching record exists
					if (resultSet.next()) DBrecord = true;

					// release database resources
					resultSet.close();
					}

				catch (SQLException ex)

					{
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
					}

				catch (Exception ex)

					{
					throw ex;
					}
				}

			return DBrecord;
			}


		// return the first row in the vector object containing
		// records currently displayed by the table
		public int getFirstRecordSetRow()

			{
			// A 1-based position in the whole query result, not an index into rows.
			return firstRecordSetRow;
			}


		// return the last row in the vector object containing
		// records currently displayed by the table
		public int getLastRecordSetRow()

			{
			// Also a 1-based position in the whole result; it equals the number of records up to
			// the end of the current page.
			return lastRecordSetRow;
			}


		// return the number of rows in the vector object containing
		// records currently displayed by the table
		public int getNumCurrentSetRows()

			{
			return numCurrentSetRows;
			}


		// return the total number of records
		public int getNumRecordSetRows()

			{
			// Returns numRecords, the total from the count query, not the page size
			// numRecordSetRows.
			return numRecords;
			}


		// return end of record set indicator
		public boolean getEndOfRecords()

			{
			return endOfRecords;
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
		 * The classes match the stored values: Strings in columns 0 to 2 and a Boolean in column
		 * 3, which gives column 3 the table's default check box editor.
		 */
		public Class getColumnClass(int column)

			{
			if (column == 0) return String.class;
			if (column == 1) return String.class;
			if (column == 2) return String.class;
			if (column == 3) return Boolean.class;
			return Object.class;
			}


		/**
		 * Only the name and the unsubscribed flag can be edited; email and type come from the
		 * contact record.
		 */
		public boolean isCellEditable(int row, int column)

			{
			if ( (column == 0) || (column == 3))

				{
				return true;
				}


			else

				{
				return false;
				}
			}


		/**
		 * Indices are not range-checked; Vector throws for any index outside the loaded page.
		 */
		public Object getValueAt(int aRow, int aColumn)

			{
			Vector<Object> row = (Vector<Object>)rows.elementAt(aRow);
			return row.elementAt(aColumn);
			}


		public Object getKeyValueAt(int aRow, int aColumn)

			{
			Vector<Object> key = (Vector<Object>)keys.elementAt(aRow);
			return key.elementAt(aColumn);
			}


		/**
		 * Every write, including the user's edits through the table, marks the row for save; the
		 * indexOf check keeps each index listed once.
		 */
		public void setValueAt(Object value, int row, int column)

			{
			if (modifiedRows.indexOf(new Integer(row)) < 0) modifiedRows.addElement(new Integer(row));
			Vector<Object> dataRow = (Vector<Object>)rows.elementAt(row);
			dataRow.setElementAt(value,
								 column);
			fireTableCellUpdated(row, column);
			}


		/**
		 * Key writes are not marked as modifications and fire no table event, since keys are never
		 * displayed.
		 */
		public void setKeyValueAt(Object value, int row, int column)

			{
			Vector<Object> keyRow = (Vector<Object>)keys.elementAt(row);
			keyRow.setElementAt(value, column);
			}


		public boolean modified()

			{
			if (modifiedRows.isEmpty())

				{
				return false;
				}


			else

				{
				return true;
				}
			}
		}
	}
