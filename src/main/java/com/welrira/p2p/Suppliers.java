/*
 * Builds a Swing panel that browses, filters, pages through and acts on supplier contacts held in
 * a database. The filter fields (a chosen supplier ID, a company-name fragment and the selected
 * categories) and the sort column and direction feed the same SQL where and order by clauses in
 * two places: the inner table model, which loads 50 rows at a time, and getSelectedSuppliers,
 * which loads every match for email, letters and labels. The model keeps display strings and key
 * values (ID and contact type) in two parallel vectors, and row inserts, deletions and loads
 * update both together. The model signals changes with a null event, which makes the table rebuild
 * its columns, so callers reapply column widths, renderers and editors after each load. Detail
 * dialogs report back through contactAdded and contactSaved, which rebuild the row text and commit
 * the database connection.
 */
package com.welrira.p2p;

import com.welrira.textfields.TextField;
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
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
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
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

//**************************************************************************
class Suppliers
    extends javax.swing.JPanel
{
    /**
     * Table model shared with suppliersTable. It holds only the current page of rows, and as an
     * inner class it reads the filter fields and sortColumn/sortDirection directly when it builds
     * its queries.
     */
    private SuppliersModel suppliersModel = new SuppliersModel();
    private JTable        suppliersTable = new JTable(suppliersModel);
    private JScrollPane   suppliersTableScrollPane = new JScrollPane(suppliersTable);

    /**
     * Created in setupNavigationPanel rather than here. find and clear show and hide them, and
     * their own listeners enable them from the model's paging state.
     */
    private JButton       navigateBack;
    private JButton       navigateForward;
    /**
     * Shows "Records first to last [of total]", which the model sets after each page load.
     */
    private JLabel        navigateLabel = new JLabel();

    /**
     * Model index of the column last clicked in the header. Value 0 sorts by Surname, 1 sorts by
     * EmailAddress1, and any other value adds no order by clause.
     */
    private int    sortColumn = 0;
    /**
     * Either "asc" or "desc". The header listener toggles it, and it is appended unchanged to the
     * order by clause.
     */
    private String sortDirection = "asc";

    private KeyEvent lastKeyEvent;

    /**
     * Minimum selected index reported by the selection listener, or -1 when the selection becomes
     * empty. previousSelectedRow keeps the value from before the latest change, so Enter handling
     * can use the row the user was on.
     */
    private int      selectedRow = 0;
    private int      previousSelectedRow = 0;

    /**
     * Read-only display of the supplier picked through ChooseContact. The query filter itself uses
     * supplierID, not this text.
     */
    private TextField     supplierName = new TextField(25);
    /**
     * Supplier ID filter. Zero means no supplier filter, because both query builders add the ID
     * condition only when this value is greater than zero.
     */
    private long          supplierID = 0;
    private JButton       getSupplier = new JButton("Browse");

    /**
     * Free-text company filter. It is matched with like '%text%' after any single quotes are
     * doubled.
     */
    private TextField     companyOrganisationName = new TextField(25);

    /**
     * Multi-select category filter whose items are the entries of supplierCategoryNames. Each
     * selected name is mapped back to an ID through supplierCategoryIDs.
     */
    private JList supplierCategory = new JList();
    /**
     * Parallel to supplierCategoryNames: element i of each vector describes the same category.
     * Index 0 is the blank entry with ID 0 that getSupplierCategories adds.
     */
    private Vector<Integer> supplierCategoryIDs = new Vector<Integer>();
    private Vector<String> supplierCategoryNames = new Vector<String>();
    
    /**
     * Holds the most recent chooser opened from the Browse button. The chooser is given this
     * panel, whose showContact applies the choice.
     */
    private ChooseContact chooseContact;
    
    /**
     * These three buttons act on every supplier that matches the current filter, not on the table
     * selection, because getSelectedSuppliers reruns the filter query without paging.
     */
    private JButton emailSupplier = new JButton("Email");
    private JButton supplierLetter = new JButton("Letter");
    private JButton addressLabel = new JButton("Labels");
    

    //***********************************************************************
    Suppliers()
    {
        // The list is sized for five rows here; getSupplierCategories sets it to four once the
        // data is loaded.
        supplierCategory.setVisibleRowCount(5);
        JScrollPane supplierCategoriesPane = new JScrollPane(supplierCategory);
        supplierCategoriesPane.setPreferredSize(new Dimension(180, 80));

        //  ************************************ 
        //  Create and layout the filter panels
        //  ************************************ 
        javax.swing.JPanel filterPanel1 = setupFilterPanel1();
        javax.swing.JPanel filterPanel2 = setupFilterPanel2();
        javax.swing.JPanel filterPanel3 = setupFilterPanel3();
        
        Box filterBox;
        // The three filter rows are stacked vertically with 5 and 10 pixel gaps. The stack and the
        // category list then sit side by side in a left-aligned flow with no gaps.
        filterBox = Box.createVerticalBox();
        filterBox.add(filterPanel1);
        filterBox.add(Box.createVerticalStrut(5));
        filterBox.add(filterPanel2);
        filterBox.add(Box.createVerticalStrut(10));
        filterBox.add(filterPanel3);

        javax.swing.JPanel filterPanel;
        filterPanel = new javax.swing.JPanel();
        filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        filterPanel.add(filterBox);
        filterPanel.add(new JLabel("    Category: "));
        filterPanel.add(supplierCategoriesPane);

        //  ********************************************
        //  Create and layout the suppliers table panel
        //  ********************************************
        resultsTable();
        
        //  ******************************
        //  Create the navigation panel
        //  ******************************
        javax.swing.JPanel navigationPanel = setupNavigationPanel();
        
        //  ******************************************************************
        //  Add all the panels to the suppliers panel and display everything
        //  ******************************************************************
        this.setLayout(new BorderLayout(0, 10));
        // Filters go on top, the table fills the centre and takes any spare space, and the paging
        // controls sit at the bottom, with a 10 pixel vertical gap between them.
        this.add(filterPanel, BorderLayout.NORTH);
        this.add(suppliersTableScrollPane, BorderLayout.CENTER);
        this.add(navigationPanel, BorderLayout.SOUTH);
        this.setBorder(new EmptyBorder(10, 5, 5, 5));
    }    


    //**********************************************************************
    private javax.swing.JPanel setupFilterPanel1()
    {
        // The name field is display-only. The Browse button is the only way to set the supplier
        // filter: it opens ChooseContact, and showContact then sets both this text and supplierID.
        supplierName.setEditable(false);

        getSupplier.setPreferredSize(new Dimension(80, 22) );
        getSupplier.setMnemonic('R');
        getSupplier.setToolTipText("Select a supplier");

        getSupplier.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    chooseAContact();
                }    
            });    
        
        javax.swing.JPanel filterPanel;
        filterPanel = new javax.swing.JPanel();
        filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        filterPanel.add(new JLabel("Supplier:   "));
        filterPanel.add(supplierName);
        filterPanel.add(getSupplier);

        return filterPanel;
    }    

    
    //**********************************************************************
    private javax.swing.JPanel setupFilterPanel2()
    {
        javax.swing.JPanel filterPanel;
        filterPanel = new javax.swing.JPanel();
        filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        filterPanel.add(new JLabel("Company: "));
        filterPanel.add(companyOrganisationName);

        return filterPanel;
    }    

    
    //**********************************************************************
    private javax.swing.JPanel setupFilterPanel3()
    {
        //  ***************************
        //  Set-up the email.
        //  ***************************
        emailSupplier.setPreferredSize(new Dimension(70, 21));
        emailSupplier.setMnemonic('M');
        emailSupplier.setToolTipText("Email the selected suppliers");
        // Each of the three action buttons catches any exception from its work, including database
        // errors rewrapped with SQL state and error code, and shows the message in an error dialog
        // over the main frame.
        emailSupplier.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    try
                    {
                        emailSupplier();
                    }
                    catch (Exception ex)
                    {
                        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            });    
        //  ***************************
        //  Set-up the letter.
        //  ***************************
        supplierLetter.setPreferredSize(new Dimension(70, 21) );
        supplierLetter.setMnemonic('T');
        supplierLetter.setToolTipText("Write a letter to the selected suppliers");
        supplierLetter.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    try
                    {
                        supplierLetter();
                    }
                    catch (Exception ex)
                    {
                        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            });    
        //  ***************************
        //  Set-up the address labels.
        //  ***************************
        addressLabel.setPreferredSize(new Dimension(80, 22) );
        addressLabel.setMnemonic('L');
        addressLabel.setToolTipText("Print address labels for the selected suppliers");
        addressLabel.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    try
                    {
                        addressLabels();
                    }
                    catch (Exception ex)
                    {
                        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            });    
        
        javax.swing.JPanel filterPanel;
        filterPanel = new javax.swing.JPanel();
        filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        filterPanel.add(emailSupplier);
        filterPanel.add(supplierLetter);
        filterPanel.add(addressLabel);

        return filterPanel;
    }  
    
        
    //***********************************************************************
    private void resultsTable()
    {
        //  *******************************************************
        //  Set-up the table size and scroll pane preferred sizes
        //  *******************************************************
        suppliersTable.setPreferredScrollableViewportSize(new Dimension(600, 295));
        // The scroll pane is 10 pixels wider than the table viewport. The column widths set next
        // add up to exactly 600 (200 + 260 + 140).
        suppliersTableScrollPane.setPreferredSize(new Dimension(610, 350));
        
        //  ******************************
        //  Set-up the table column sizes
        //  ******************************
        setColumnSizes();

        //  ******************************
        //  Set-up the table column cells
        //  ******************************
        setColumnCells();
        
        //  *******************************
        //  Set-up other look and feel bits
        //  *******************************
        suppliersTable.setShowHorizontalLines(false);
        // Rows are four times the default height so that the multi-line name, address, contact and
        // category text fits without opening the cell.
        suppliersTable.setRowHeight(suppliersTable.getRowHeight() * 4);

        //  ******************************************************
        //  This listener updates the sort column and sort order
        //  when a column is selected.
        //  ******************************************************
        JTableHeader th = suppliersTable.getTableHeader();
        // A single click on a header picks the sort. Clicking the current sort column flips asc
        // and desc, and clicking another column starts at asc. For example, with column 0
        // ascending, clicking column 0 gives desc, then clicking column 1 gives column 1 asc. find
        // then reruns the query from the first page.
        th.addMouseListener(new MouseAdapter()
            {
                public void mouseClicked(MouseEvent e)
                {
                    TableColumnModel columnModel = suppliersTable.getColumnModel();
                    // The x position is mapped to a view column and then to the model index, so
                    // sorting follows the right field even if columns are dragged into another
                    // order. A click outside any column gives -1, which stays -1 after conversion
                    // and is ignored.
                    int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                    int column = suppliersTable.convertColumnIndexToModel(viewColumn);
                    if (e.getClickCount() == 1 && column != -1)
                    {
                        if ( column == sortColumn )
                        {
                            if ( sortDirection.equals("asc") )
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
            });    

        //  *******************************************************
        //  This listener keeps track of the selected row.
        //  *******************************************************
        suppliersTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
            {
                public void valueChanged(ListSelectionEvent e)
                {
                    // The old value is saved before the new one is read, so after any selection
                    // change previousSelectedRow holds the row that was selected just before it.
                    previousSelectedRow = selectedRow;
                    selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
                }
            }); 

        // A double-click opens the detail dialog for the current selectedRow. Any exception, such
        // as a missing key row, is shown in an error dialog.
        suppliersTable.addMouseListener(new MouseAdapter()
            {
                public void mouseClicked(MouseEvent e)
                {
                    if ( e.getClickCount() == 2 )
                    {
                        try
                        {
                            contactDetails(selectedRow);
                        }
                        catch (Exception ex)
                        {
                            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            });
        // Enter uses previousSelectedRow because JTable's own Enter binding moves the selection to
        // the next row on key press, before keyTyped runs, so selectedRow already points one row
        // further down.
        suppliersTable.addKeyListener(new KeyAdapter()    
            {
                public void keyTyped(KeyEvent ke)
                {
                    if ( ke.getKeyChar() == '\n' )
                    {
                        try
                        {
                            contactDetails(previousSelectedRow);
                        }
                        catch (Exception ex)
                        {
                            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            });
    }
    
    
    //***********************************************************************
    private javax.swing.JPanel setupNavigationPanel()
    {
        // Both buttons start disabled. find enables them for a fresh result, and the two listeners
        // below update them after each page move.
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

        navigateBack.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    try
                    {
                        // The wait cursor appears on this button while the model reruns the query
                        // and skips to the earlier page, all on the event thread.
                        navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        // previousRecordSet does nothing when already on the first page or when
                        // pending modifications are not saved. Otherwise it replaces the model's
                        // rows and fires a null change event.
                        suppliersModel.previousRecordSet();
                        navigateBack.setCursor(Cursor.getDefaultCursor());
                        // The null change event makes the table rebuild its columns from the
                        // model, which loses widths, renderers and editors and clears the
                        // selection. These are reapplied here, and row 0 is reselected.
                        setColumnSizes();
                        setColumnCells();
                        suppliersTable.addRowSelectionInterval(0, 0);
                        suppliersTable.requestFocus();
                        
                        // Back is enabled only when the page does not start at record 1, and
                        // forward only while the model has not reached the last record. With 120
                        // records at 50 per page, the third page starts at 101 and ends the
                        // records, so only back is enabled.
                        if (suppliersModel.getFirstRecordSetRow() == 1)
                            navigateBack.setEnabled(false);
                        else
                            navigateBack.setEnabled(true);
                        
                        if (suppliersModel.getEndOfRecords() )
                            navigateForward.setEnabled(false);
                        else
                            navigateForward.setEnabled(true);
                    }
                    catch (Exception e)
                    {
                        JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }        
            });    
        
        navigateForward.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    try
                    {
                        // Same sequence as the back button, one page forward. nextRecordSet
                        // returns without change if the end of the records was already reached.
                        navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        suppliersModel.nextRecordSet();
                        navigateForward.setCursor(Cursor.getDefaultCursor());
                        setColumnSizes();
                        setColumnCells();
                        suppliersTable.addRowSelectionInterval(0, 0);
                        suppliersTable.requestFocus();
                        
                        if (suppliersModel.getFirstRecordSetRow() == 1)
                            navigateBack.setEnabled(false);
                        else
                            navigateBack.setEnabled(true);
                        
                        if (suppliersModel.getEndOfRecords() )
                            navigateForward.setEnabled(false);
                        else
                            navigateForward.setEnabled(true);
                    }
                    catch (Exception e)
                    {
                        JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }        
            });    

        javax.swing.JPanel navLabelPanel = new javax.swing.JPanel();
        navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        navLabelPanel.add(navigateLabel);

        javax.swing.JPanel navButtonPanel = new javax.swing.JPanel();
        navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        navButtonPanel.add(navigateBack);
        navButtonPanel.add(navigateForward);
        
        javax.swing.JPanel navPanel = new javax.swing.JPanel();
        // The grid splits the bottom row into two equal halves: the record-count label on the left
        // and the two arrow buttons right-aligned on the right.
        navPanel.setLayout(new GridLayout(0, 2, 0, 0) );
        navPanel.add(navLabelPanel);
        navPanel.add(navButtonPanel);

        return navPanel;
    }    
    
    
    //***********************************************************************
    private void setColumnSizes()
    {
        TableColumn column = null;

        // Called after every model load, because the null change events fired by the model make
        // the table recreate its columns at default widths. The name and address column and the
        // contact column get the most room.
        column = suppliersTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(200);
        column = suppliersTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(260);
        column = suppliersTable.getColumnModel().getColumn(2);
        column.setPreferredWidth(140);
    }    
    
    
    //***********************************************************************
    private void setColumnCells()
    {
        // The default header renderer is shared by all headers, so its tooltip and centred text
        // apply to every column. The cast is guarded because a look and feel may supply a
        // different renderer type.
        TableCellRenderer headerRenderer = suppliersTable.getTableHeader().getDefaultRenderer();
        if (headerRenderer instanceof DefaultTableCellRenderer)
        {
            ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Suppliers");
            ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
        }

        MyDefaultCellRenderer defaultRenderer = new MyDefaultCellRenderer();
        MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer();
        MultiLineCellEditor editor = null;

        // Each of the three columns gets its own renderer with its own tooltip, and its own
        // editor. All of them have to be reinstalled after any null change event, because that
        // event replaces the table's columns.
        multiLineRenderer = new MultiLineCellRenderer(false, false);
        multiLineRenderer.setToolTipText("Supplier name and address");
        suppliersTable.getColumnModel().getColumn(0).setCellRenderer(multiLineRenderer);
        
        // The model lets all three columns be edited, so this editor may be showing when the user
        // double-clicks or presses Enter. The listeners added to it repeat the table's own
        // handling, so the detail dialog still opens during editing.
        editor = new MultiLineCellEditor(Params.frame, "Supplier Name & Address", false, false);
        editor.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                if ( e.getClickCount() == 2 )
                {
                    try
                    {
                        contactDetails(selectedRow);
                    }
                    catch (Exception ex)
                    {
                        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
        editor.addKeyListener(new KeyAdapter()
        {
            public void keyTyped(KeyEvent ke)
            {
                if ( ke.getKeyChar() == '\n' )
                {
                    try
                    {
                        contactDetails(previousSelectedRow);
                    }
                    catch (Exception ex)
                    {
                        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
        suppliersTable.getColumnModel().getColumn(0).setCellEditor(editor);

        // Column 1 repeats the column 0 pattern with its own tooltip, editor title and the same
        // two listeners.
        multiLineRenderer = new MultiLineCellRenderer(false, false);
        multiLineRenderer.setToolTipText("Contact details");
        suppliersTable.getColumnModel().getColumn(1).setCellRenderer(multiLineRenderer);

        editor = new MultiLineCellEditor(Params.frame, "Contact Details", false, false);
        editor.addMouseListener(new MouseAdapter()
			{
                public void mouseClicked(MouseEvent e)
				{
                    if ( e.getClickCount() == 2 )
					{
                        try
						{
                            contactDetails(selectedRow);
						}
                        catch (Exception ex)
                        {
                            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                        }
					}
				}
            });
        editor.addKeyListener(new KeyAdapter()
			{
                public void keyTyped(KeyEvent ke)
				{
                    if ( ke.getKeyChar() == '\n' )
					{
                        try
						{
                            contactDetails(previousSelectedRow);
						}
                        catch (Exception ex)
						{
                            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
            });
        suppliersTable.getColumnModel().getColumn(1).setCellEditor(editor);
        
        // Column 2 follows the same pattern again for the category text.
        multiLineRenderer = new MultiLineCellRenderer(false, false);
        multiLineRenderer.setToolTipText("Supplier categories");
        suppliersTable.getColumnModel().getColumn(2).setCellRenderer(multiLineRenderer);
        
        editor = new MultiLineCellEditor(Params.frame, "Supplier Categories", false, false);
        editor.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                if ( e.getClickCount() == 2 )
                {
                    try
                    {
                        contactDetails(selectedRow);
                    }
                    catch (Exception ex)
                    {
                        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
        editor.addKeyListener(new KeyAdapter()
        {
            public void keyTyped(KeyEvent ke)
            {
                if ( ke.getKeyChar() == '\n' )
                {
                    try
                    {
                        contactDetails(previousSelectedRow);
                    }
                    catch (Exception ex)
                    {
                        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
        suppliersTable.getColumnModel().getColumn(2).setCellEditor(editor);
    }    

    
    
    //***********************************************************************
    private void scrollRowToVisible(int row)
    {
        // Get the viewport
        JViewport viewport = suppliersTableScrollPane.getViewport();
        // Get the row bounds
        Rectangle rect = suppliersTable.getCellRect(row, 0, true);
                    
        // The rectangle of the row's first cell, including spacing, gives the row's top-left
        // point. Moving the viewport there puts the row at the top of the visible area; for
        // example, with a uniform row height h, row 10 lands at y = 10h.
        viewport.setViewPosition(rect.getLocation());
        // The whole frame is repainted so that the moved view and the new selection are drawn.
        Params.frame.repaint();
    }

    
    //***********************************************************************
    /**
     * This method returns the name of the supplierCategory based on the specified ID.
     * 
     */ 
    private String getSupplierCategoryName(Integer supplierCategoryID)
    {
        String supplierCategoryName = null;
        
        // IDs and names are parallel vectors, so the position found in one picks the matching
        // entry in the other.
        int i = supplierCategoryIDs.indexOf(supplierCategoryID);
        supplierCategoryName = supplierCategoryNames.elementAt(i);
        
        return supplierCategoryName;    
    }    
    
    
    //***********************************************************************
    /**
     * This method returns the ID of the supplierCategory based on the specified name.
     * 
     */ 
    private int getSupplierCategoryID(String supplierCategoryName)
    {
        Integer supplierCategoryID = null;
        
        // Reverse of getSupplierCategoryName: the name's position selects the ID. indexOf finds
        // the first match, so if two categories share a name, the earlier one in Name order is
        // used.
        int i = supplierCategoryNames.indexOf(supplierCategoryName);
        if ( i >= 0 )
        {
            supplierCategoryID = supplierCategoryIDs.elementAt(i);
        }
        
        return supplierCategoryID;    
    }    
    
    //***********************************************************************
    /**
     * Loads the supplier categories into the category list,
     * preceded by a blank entry.
     * 
     */ 
    private void getSupplierCategories()
       throws  Exception
    {
        // Both vectors are emptied together so they stay index-aligned. The blank entry with ID 0
        // is put first, and the ORDER BY Name sorts everything after it, so the list reads blank,
        // then names alphabetically.
        supplierCategoryIDs.removeAllElements();
        supplierCategoryNames.removeAllElements();
        
        supplierCategoryIDs.addElement(new Integer(0));
        supplierCategoryNames.addElement("");
        
        String query = " select ID," +
                       "\t Name " +
                       "from\t tblContactCategory " +
                       "order by Name";
        
        try
        {
            // Runs on the shared "db_statement". A null name stays null, while other names are
            // trimmed before being added at the same index as their IDs.
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
            while (resultSet.next() )
            {
                int    supplierCategoryID = resultSet.getInt(1);
                String supplierCategoryName = resultSet.getString(2);
                if ( supplierCategoryName != null )
                    supplierCategoryName = supplierCategoryName.trim();
                
                supplierCategoryIDs.addElement(new Integer(supplierCategoryID));
                supplierCategoryNames.addElement(supplierCategoryName);
            }
            resultSet.close();
        }
        catch (SQLException ex)
        {
            // SQL errors are rethrown as a plain Exception whose message carries the SQL state and
            // vendor error code, the same format used throughout this class.
            throw new Exception(ex.getMessage() + 
                      " [" + ex.getSQLState() + "] " +
                      "Database error code:" + ex.getErrorCode() );
        }
        catch (Exception ex)
        {
            throw ex;
        }
        // Only reached when the query succeeds. On an error the exception skips this step, so the
        // list keeps showing its earlier items.
        supplierCategory.setListData(supplierCategoryNames);
        supplierCategory.setVisibleRowCount(4);
    }        
    
    
    //***********************************************************************
    /**
     * This method determines which supplier should be found.
     * 
     */ 
    private void chooseAContact()
    {
        // Opens the chooser with contact type 3, the value the supplier queries filter on, and
        // passes this panel so the chooser can call showContact.
        chooseContact = new ChooseContact((byte)3, this);
    }    
            
    
    //***********************************************************************
    /**
     * This method displays the details of the supplier in the selected row in a dialog.
     * 
     */ 
    private void contactDetails(int rowID)
            throws Exception
        {
        // A negative index, such as the -1 the selection listener records when nothing is
        // selected, is treated as the first row.
        if ( rowID < 0 )
            rowID = 0;
        
        // The row's key vector gives the contact ID at index 0 and the contact type at index 1.
        // The casts rely on loadRecordSet or contactAdded having stored a Long and a Byte there.
        long supplierID = (Long)suppliersModel.getKeyValueAt(rowID, 0);
        byte contactType = (Byte)suppliersModel.getKeyValueAt(rowID, 1);
        
        try
            {
            // The dialog is created with the row's contact type and this panel as its owner, then
            // loads the contact by ID, with the row index passed along.
            ContactDetails contactDetails = new ContactDetails(contactType, this);
            contactDetails.find(rowID, supplierID);
            }
        catch (Exception e)
            {
            throw e;
            }
        }
    
    
    //***********************************************************************
    /**
     * This method returns a vector of the selected suppliers email addresses
     * and addresses. The email addresses and addresses returned depends on
     * current filter. The current filter should be set so that only the 
     * required suppliers are returned.
     * 
     */ 
    private Vector<SelectedContact> getSelectedSuppliers()
            throws Exception
        {    
        // Unlike the table model, which keeps one page, this collects every matching supplier, so
        // the email, letter and label actions cover matches on all pages.
        Vector<SelectedContact> selectedSuppliers = new Vector<SelectedContact>();
        
        long   supplierID;
        String salutation;
        String forenames;
        String surname;
        String companyOrganisationName;
        String supplierName = "";
        String line1;
        String line2;
        String line3;
        String town;
        String county;
        String postcode;
        String country;
        String supplierAddress = "";
        String supplierEmailAddress = "";
        
        // Uses the same join and filters as SuppliersModel.executeQuery but selects 13 columns: no
        // contact type, phone or mobile, because only name, address and email are used here.
        String query = " select tblContact.ID, " +
                       "\t tblContact.Salutation, " +
                       "\t tblContact.Forenames, " +
                       "\t tblContact.Surname, " +
                       "\t tblContact.CompanyOrganisationName, " +
                       "       tblAddress.Line1, " +
                       "       tblAddress.Line2, " +
                       "       tblAddress.Line3, " +
                       "       tblAddress.Town, " +
                       "       tblAddress.County, " +
                       "       tblAddress.Postcode, " +
                       "       tblAddress.Country, " +
                       "\t tblContact.EmailAddress1 " +
                       "from   tblContact left join tblAddress " +
                       "on     tblAddress.ID = tblContact.AddressID";
        // The where clause always starts with the contact type condition, so each filter below
        // takes the "and" branch and narrows that condition.
        String whereClause = " where\t tblContact.ContactType = 3";
        
        if ( this.supplierID > 0 )
            if ( whereClause == null )
                whereClause = " where\t tblContact.ID = " + this.supplierID;
            else
                whereClause = whereClause + " and    tblContact.ID = " + this.supplierID;
            
        // Single quotes in the typed text are doubled before it goes into the like pattern, so
        // text with an apostrophe still forms a valid string literal; for example, It's becomes
        // like '%It''s%'.
        if ( ! this.companyOrganisationName.getText().equals("") )
            if ( whereClause == null )
                whereClause = " where\t tblContact.CompanyOrganisationName like '%" +
                    this.companyOrganisationName.getText().replace("'", "''") + "%'";
            else
                whereClause = whereClause + " and    tblContact.CompanyOrganisationName like '%" +
                    this.companyOrganisationName.getText().replace("'", "''") + "%'";
            
        // Each selected category adds its own "in" subquery joined with "and", so a supplier must
        // belong to every selected category, not just one. Picking the blank entry maps to ID 0.
        for ( int i = 0; i < supplierCategory.getSelectedValues().length; i++ )
        {
            if ( whereClause == null )
                whereClause = " where\t tblContact.ID in (select ContactID from tblContactCategories " +
                    "where ContactCategoryID = " + getSupplierCategoryID((String)supplierCategory.getSelectedValues()[i]) + ")";
            else
                whereClause = whereClause + " and    tblContact.ID in (select ContactID from tblContactCategories " +
                    "where ContactCategoryID  = " + getSupplierCategoryID((String)supplierCategory.getSelectedValues()[i]) + ")";
        }

        if ( whereClause != null )
            query = query + whereClause;
        
        // Sort column 2 (categories) gets no order by clause, so its row order is left to the
        // database.
        if ( sortColumn == 0 )
        {
            query = query + " order by tblContact.Surname " + sortDirection;
        }    
        if ( sortColumn == 1 )
        {
            query = query + " order by tblContact.EmailAddress1 " + sortDirection;
        }    
        
        try
        {
            //  ****************************
            //  Retrieve all the contacts.
            //  ****************************
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
            while (resultSet.next() )
            {
                supplierID   = resultSet.getLong(1);
                salutation   = resultSet.getString(2);
                forenames    = resultSet.getString(3);
                surname      = resultSet.getString(4);
                companyOrganisationName = resultSet.getString(5);
                line1        = resultSet.getString(6);
                line2        = resultSet.getString(7);
                line3        = resultSet.getString(8);
                town         = resultSet.getString(9);
                county       = resultSet.getString(10);
                postcode     = resultSet.getString(11);
                country      = resultSet.getString(12);
                supplierEmailAddress = resultSet.getString(13);

                if ( salutation != null )
                    salutation = salutation.trim();

                if ( forenames != null )
                    forenames = forenames.trim();

                if ( surname != null )
                    surname = surname.trim();

                if ( companyOrganisationName != null )
                    companyOrganisationName = companyOrganisationName.trim();

                // The first address line gets no prefix. Each later non-empty line gets a leading
                // newline before it is passed to formatAddress, while null and empty values are
                // passed unchanged.
                if ( line1 != null )
                    if ( ! line1.equals("") )
                        line1 = line1.trim();

                if ( line2  != null )
                    if ( ! line2.equals("") )
                        line2 = "\n" + line2.trim();

                if ( line3 != null )
                    if ( ! line3.equals("") )
                        line3 = "\n" + line3.trim();

                if ( town != null )
                    if ( ! town.equals("") )
                        town = "\n" + town.trim();

                if ( county != null )
                    if ( ! county.equals("") )
                        county = "\n" + county.trim();

                if ( postcode != null )
                    if ( ! postcode.equals("") )
                        postcode = "\n" + postcode.trim();

                if ( country != null )
                    if ( ! country.equals("") )
                        country = "\n" + country.trim();
                
                if ( supplierEmailAddress != null )
                    if ( ! supplierEmailAddress.equals("") )
                        supplierEmailAddress = supplierEmailAddress.trim();
                
                //  ***********************
                //  Format contact details
                //  ***********************
                supplierName = Params.formatName(salutation, forenames, surname);
                // The company name, when present, goes on its own line after the personal name, or
                // stands alone if formatName returned an empty string; for example, "name" and
                // "company" become "name\ncompany".
                supplierAddress = Params.formatAddress(line1, line2, line3, town, county, postcode, country);
                if ( companyOrganisationName != null )
                    if ( ! companyOrganisationName.equals("") )
                    {
                        if ( ! supplierName.equals("") )
                            supplierName = supplierName + "\n";
                        supplierName = supplierName + companyOrganisationName;
                    }

                // The first SelectedContact argument is always 0 here. The supplier ID, the
                // combined name, the address and the email fill the rest.
                selectedSuppliers.addElement(new SelectedContact(0, supplierID, supplierName, supplierAddress, supplierEmailAddress));
            }
            resultSet.close();
        }
        catch (SQLException ex)
            {
            throw new Exception(ex.getMessage() +
                                " [" + ex.getSQLState() + "] " +
                                "Database error code:" + ex.getErrorCode());
            }
        catch (Exception ex)
            {
            throw ex; 
            }

        return selectedSuppliers;
        }    
    
    
    //***********************************************************************
    /**
     * This method will email selected suppliers.
     * 
     */ 
    private void emailSupplier()
            throws Exception
        {
        // Each inner vector has a fixed seven-element layout: event ID, client ID, supplier ID,
        // venue contact ID, venue ID, the display text, and contact type 3. Among the IDs, only
        // the supplier ID is non-zero.
        Vector<Vector<Object>> supplierDetails = new Vector<Vector<Object>>();
        
        Vector<SelectedContact> selectedSuppliers = getSelectedSuppliers();
        
        for ( int i = 0; i < selectedSuppliers.size(); i++ )
        {    
            SelectedContact supplier = selectedSuppliers.elementAt(i);
            
            long   supplierID = supplier.getContactID();
            String supplierName = supplier.getContactName();
            String supplierEmailAddress = supplier.getContactEmailAddress();
            
            long eventID = 0;
            long clientID = 0;
            long venueContactID = 0;
            long venueID = 0;

            // Suppliers without an email address are left out, so the mailshot can list fewer
            // entries than the filter matched. The display text is the name followed by the email
            // on the next line.
            if ( supplierEmailAddress != null && ! supplierEmailAddress.equals("") )
            {
                Vector<Object> supplierDetail = new Vector<Object>();

                supplierDetail.addElement(new Long(eventID));
                supplierDetail.addElement(new Long(clientID));
                supplierDetail.addElement(new Long(supplierID));
                supplierDetail.addElement(new Long(venueContactID));
                supplierDetail.addElement(new Long(venueID));
                supplierDetail.addElement(supplierName + "\n" + supplierEmailAddress);
                supplierDetail.addElement(new Byte((byte)3));
                
                supplierDetails.addElement(supplierDetail);
            }
        }

        // Hands the collected rows to the mailshot screen. The screen is created even when no
        // supplier had an email address and the list is empty.
        new Mailshot(this, (byte)0, (byte)2, supplierDetails);
        }    
    
    
    //***********************************************************************
    /**
     * This method will display a supplier mailshot screen where the user
     * can print out letters.
     * 
     */ 
    private void supplierLetter()
            throws Exception
        {
        // Builds the same seven-element rows as emailSupplier, but puts the postal address in the
        // text element instead of the email.
        Vector<Vector<Object>> supplierDetails = new Vector<Vector<Object>>();
        
        Vector<SelectedContact> selectedSuppliers = getSelectedSuppliers();
        
        for ( int i = 0; i < selectedSuppliers.size(); i++ )
        {    
            SelectedContact supplier = selectedSuppliers.elementAt(i);
            
            long   supplierID = supplier.getContactID();
            String supplierName = supplier.getContactName();
            String supplierAddress = supplier.getContactAddress();

            long eventID = 0;
            long clientID = 0;
            long venueContactID = 0;
            long venueID = 0;
            
            // A supplier is kept if it has a name or an address, so only entries where both are
            // null or empty are dropped.
            if ( (supplierName != null && ! supplierName.equals("")) ||
                 (supplierAddress != null && ! supplierAddress.equals("")) )
            {
                Vector<Object> supplierDetail = new Vector<Object>();

                supplierDetail.addElement(new Long(eventID));
                supplierDetail.addElement(new Long(clientID));
                supplierDetail.addElement(new Long(supplierID));
                supplierDetail.addElement(new Long(venueContactID));
                supplierDetail.addElement(new Long(venueID));
                supplierDetail.addElement(supplierName + "\n" + supplierAddress);
                supplierDetail.addElement(new Byte((byte)3));

                supplierDetails.addElement(supplierDetail);
            }
        }

        new Mailshot(this, (byte)1, (byte)2, supplierDetails);
        }    
    
    
    //***********************************************************************
    /**
     * This method will print address labels for selected suppliers.
     * 
     */ 
    private void addressLabels()
            throws Exception
        {
        // Labels need only text, so each entry is a single string: the name lines, a newline, then
        // the address lines.
        Vector<String> labelDetails = new Vector<String>();
        
        Vector<SelectedContact> selectedSuppliers = getSelectedSuppliers();
        
        for ( int i = 0; i < selectedSuppliers.size(); i++ )
        {    
            SelectedContact supplier = selectedSuppliers.elementAt(i);
            
            String supplierName = supplier.getContactName();
            String supplierAddress = supplier.getContactAddress();

            if ( (supplierName != null && ! supplierName.equals("")) ||
                 (supplierAddress != null && ! supplierAddress.equals("")) )
            {
                labelDetails.addElement(supplierName + "\n" + supplierAddress);
            }
        }

        new AddressLabel(labelDetails, this);
        }    
    
    
    //***********************************************************************
    /**
     * Checks the filter values before a search; currently no checks are made.
     * 
     */ 
    private void checkFilter()
        throws Exception
    {    
    }    
    
    
    //***********************************************************************
    /**
     * This method is called when a supplier has been added successfully.
     * A new row for it is inserted in the suppliers table and the
     * change is committed.
     * 
     */ 
    public void contactAdded(Long supplierID, Byte contactType, String supplierName, String companyOrganisationName, String jobTitle, Address supplierAddress, String supplierEmailAddress, String supplierPhoneNumber, String supplierMobilePhone)
        throws Exception
    {
        // Builds the column 0 text the same way loadRecordSet does: the company name on a new line
        // after the personal name, or on its own if the name is empty.
        if ( companyOrganisationName != null )
            if ( ! companyOrganisationName.equals("") )
            {
                if ( ! supplierName.equals("") )
                    supplierName = supplierName + "\n";
                supplierName = supplierName + companyOrganisationName;
            }

        // The Address object's parts go to formatAddress in the same order loadRecordSet uses, so
        // an added row looks like a loaded one.
        String address = Params.formatAddress(supplierAddress.getLine1(), 
                                              supplierAddress.getLine2(), 
                                              supplierAddress.getLine3(), 
                                              supplierAddress.getTown(), 
                                              supplierAddress.getCounty(), 
                                              supplierAddress.getPostcode(), 
                                              supplierAddress.getCountry());

        // Each present contact value becomes a labelled line, and the lines are joined with
        // newlines. For example, an email and a mobile with no phone give "Email:
        // <email>\nMobile: <mobile>".
        String contactDets = "";
        if ( supplierEmailAddress != null && ! supplierEmailAddress.equals("") )
        {
            if ( ! contactDets.equals("") )
                contactDets = contactDets + "\n";
            contactDets = contactDets + "Email:   " + supplierEmailAddress;
        }
               
        if ( supplierPhoneNumber != null && ! supplierPhoneNumber.equals("") )
        {
            if ( ! contactDets.equals("") )
                contactDets = contactDets + "\n";
            contactDets = contactDets + "Phone: " + supplierPhoneNumber;
        }
               
        if ( supplierMobilePhone != null && ! supplierMobilePhone.equals("") )
        {
            if ( ! contactDets.equals("") )
                contactDets = contactDets + "\n";
            contactDets = contactDets + "Mobile: " + supplierMobilePhone;
        }
               
        String supplierCategories = "";
        
        // Reads the category names linked to this contact so that column 2 matches what a reload
        // would show, joined with a comma and newline, such as "first,\nsecond".
        String query = " select tblContactCategory.Name " +
                       "from   tblContactCategories," +
                       "\t tblContactCategory " +
                       "where\t tblContactCategory.ID = tblContactCategories.ContactCategoryID " +
                       "and\t tblContactCategories.ContactID = " + supplierID.longValue();
        
        try
        {
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
            while (resultSet.next() )
            {
                String supplierCategory = resultSet.getString(1);
                
                if ( ! supplierCategories.equals("") )
                    supplierCategories = supplierCategories + ",\n";
                supplierCategories = supplierCategories + supplierCategory;
            }
            resultSet.close();
        }
        catch (SQLException ex)
        {
            throw new Exception(ex.getMessage() + 
                      " [" + ex.getSQLState() + "] " +
                      "Database error code:" + ex.getErrorCode() );
        }
        catch (Exception ex)
        {
            throw ex;
        }
        
        //  ****************************************************************
        //  Insert a new row after the selected one.
        //  ****************************************************************
        int rowId = 0;
        // The new row goes just after the selected one, or at the top when nothing is selected;
        // with row 4 selected, it lands at index 5.
        if ( suppliersTable.getSelectedRowCount() > 0 )
        {
            rowId = suppliersTable.getSelectedRow();
            rowId++;
        }
        // addRow fires a null change event, which rebuilds the columns and clears the selection.
        // Sizes, renderers and editors are therefore reapplied before the row is filled and
        // selected.
        suppliersModel.addRow(rowId);
        setColumnSizes();
        setColumnCells();

        // Keys are set without any event, and the three display cells each fire a cell update. The
        // key order (ID, then type) is what contactDetails and deleteRow read back.
        suppliersModel.setKeyValueAt(supplierID, rowId, 0);
        suppliersModel.setKeyValueAt(contactType, rowId, 1);
        suppliersModel.setValueAt(supplierName + "\n" + address, rowId, 0);
        suppliersModel.setValueAt(contactDets, rowId, 1);
        suppliersModel.setValueAt(supplierCategories, rowId, 2);

        // The new row is selected and scrolled to the top of the view so that the user sees the
        // added supplier.
        suppliersTable.addRowSelectionInterval(rowId, rowId);
        scrollRowToVisible(rowId);
        
        // Commits the database connection. On failure a rollback is attempted and the error is
        // rethrown to the caller, with the row already added to the table.
        save();
    }    
    
        
    //***********************************************************************
    /**
     * This method is called when an existing supplier has been saved
     * successfully. Its row in the suppliers table is updated and the
     * change is committed.
     * 
     */ 
    public void contactSaved(Integer rowId, Long supplierID, Byte contactType, String supplierName, String companyOrganisationName, String jobTitle, Address supplierAddress, String supplierEmailAddress, String supplierPhoneNumber, String supplierMobilePhone)
        throws Exception
    {
        // Rebuilds the three display strings exactly as contactAdded does. Only the final step
        // differs: it updates the row at rowId in place instead of inserting a new one.
        if ( companyOrganisationName != null )
            if ( ! companyOrganisationName.equals("") )
            {
                if ( ! supplierName.equals("") )
                    supplierName = supplierName + "\n";
                supplierName = supplierName + companyOrganisationName;
            }

        String address = Params.formatAddress(supplierAddress.getLine1(), 
                                              supplierAddress.getLine2(), 
                                              supplierAddress.getLine3(), 
                                              supplierAddress.getTown(), 
                                              supplierAddress.getCounty(), 
                                              supplierAddress.getPostcode(), 
                                              supplierAddress.getCountry());

        String contactDets = "";
        if ( supplierEmailAddress != null && ! supplierEmailAddress.equals("") )
        {
            if ( ! contactDets.equals("") )
                contactDets = contactDets + "\n";
            contactDets = contactDets + "Email:   " + supplierEmailAddress;
        }
               
        if ( supplierPhoneNumber != null && ! supplierPhoneNumber.equals("") )
        {
            if ( ! contactDets.equals("") )
                contactDets = contactDets + "\n";
            contactDets = contactDets + "Phone: " + supplierPhoneNumber;
        }
               
        if ( supplierMobilePhone != null && ! supplierMobilePhone.equals("") )
        {
            if ( ! contactDets.equals("") )
                contactDets = contactDets + "\n";
            contactDets = contactDets + "Mobile: " + supplierMobilePhone;
        }
               
        String supplierCategories = "";
        
        String query = " select tblContactCategory.Name " +
                       "from   tblContactCategories," +
                       "\t tblContactCategory " +
                       "where\t tblContactCategory.ID = tblContactCategories.ContactCategoryID " +
                       "and\t tblContactCategories.ContactID = " + supplierID.longValue();
        
        try
        {
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
            while (resultSet.next() )
            {
                String supplierCategory = resultSet.getString(1);
                
                if ( ! supplierCategories.equals("") )
                    supplierCategories = supplierCategories + ",\n";
                supplierCategories = supplierCategories + supplierCategory;
            }
            resultSet.close();
        }
        catch (SQLException ex)
        {
            throw new Exception(ex.getMessage() + 
                      " [" + ex.getSQLState() + "] " +
                      "Database error code:" + ex.getErrorCode() );
        }
        catch (Exception ex)
        {
            throw ex;
        }

        // Only the display cells are replaced, and the row's key values stay as they were. No
        // column setup is needed because setValueAt fires cell update events, not a null change.
        suppliersModel.setValueAt(supplierName + "\n" + address, rowId.intValue(), 0);
        suppliersModel.setValueAt(contactDets, rowId.intValue(), 1);
        suppliersModel.setValueAt(supplierCategories, rowId.intValue(), 2);

        // The update is committed the same way an addition is, with rollback and rethrow on
        // failure.
        save();
    }    
        
    //***********************************************************************
    /**
     * This method is called by a ChooseContact panel after a supplier is selected. 
     * The supplier is set as the filter and the search is repeated.
     * 
     */ 
    public void showContact(Byte contactType, Long supplierID, String supplierName)
    {
        // Both the visible name and the ID filter are set before find, which reads supplierID when
        // it builds the where clause.
        this.supplierName.setText(supplierName);
        this.supplierID = supplierID.longValue();
        find();
    }    
        
    //***********************************************************************
    public boolean modified() 
    {
        // Always reports that this panel has no pending changes.
        return false;
    }    
    
        
    //***********************************************************************
    public void dialogClosed()
    {
        // Requests keyboard focus back for this panel.
        this.requestFocus();
    }    
    
    
    //***********************************************************************
    public void refreshRows()
            throws Exception
        {
        }    
    
    
    //***********************************************************************
    public void init() 
    {
        //  **********************************************************
        //  Load supplier categories
        //  **********************************************************
        try
        {
            // Categories are loaded first so the list has its items before searching. A loading
            // error is shown, but find still runs with whatever the list holds.
            getSupplierCategories();
        }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        
        find();
    }    
    
    
    //***********************************************************************
    /**
     * Reset the filter fields to default values.
     * 
     */ 
    public void clearFilter() 
    {
        supplierName.setText("");
        // Resetting supplierID to 0 is what removes the supplier condition from the next query;
        // clearing the text alone would leave the filter in place.
        supplierID = 0;
        
        companyOrganisationName.setText("");
        
        supplierCategory.clearSelection();
    }    
    
    
    //***********************************************************************
    /**
     * Reset the filter and the table to default values.
     * 
     */ 
    public void clear() 
    {
        clearFilter();
        
        // Unlike find, this empties the table without running a query. Column setup is reapplied
        // because the model's clear fires a null change event.
        suppliersModel.clear();
        setColumnSizes();
        setColumnCells();
        
        // The paging controls stay hidden until find loads results again.
        navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);
    }    
    
    
    //***********************************************************************
    /**
     * This method allows the user to find contacts based on defined criteria.
     * 
     */ 
    public void find()
    {
        //  *****************************
        //  Dispay the wait cursor.
        //  *****************************
        Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // The wait cursor is set on the frame, this panel and the table header. Each is reset at
        // the end whether or not the query failed, because errors are caught and shown in between.
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        suppliersTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            
        try
        {
            // A query error is shown in a dialog, and the steps below still run on whatever the
            // model holds.
            checkFilter();
            
            //  ************************************
            //  Retrieve first group of records.
            //  ************************************
            suppliersModel.executeQuery();
        }    
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }    
            
        // Reapplied because executeQuery's page load fired a null change event that rebuilt the
        // columns.
        setColumnSizes();
        setColumnCells();
        
        // An empty result hides the paging controls and reports it in the shared status area.
        // Otherwise the first row is selected and focused, so Enter and double-click act on it at
        // once.
        if ( suppliersModel.getRowCount() < 1 )
        {
            suppliersModel.clear();
            suppliersModel.clear();
            setColumnSizes();
            setColumnCells();
            navigateBack.setVisible(false);
            navigateForward.setVisible(false);
            navigateLabel.setVisible(false);
            Params.navigation.setStatus("No matching entries found");
        }
        else
        {
            suppliersTable.addRowSelectionInterval(0, 0);
            suppliersTable.requestFocus();
            navigateBack.setVisible(true);
            navigateForward.setVisible(true);
            navigateLabel.setVisible(true);
            navigateBack.setEnabled(false);
            // A fresh search always starts at record 1, so back is disabled, and forward is
            // enabled only if the first page did not reach the end. For example, 50 matches fill
            // page one exactly and disable forward.
            navigateForward.setEnabled(! suppliersModel.getEndOfRecords() );
        }    
        
        //  *****************************
        //  Hide the wait cursor.
        //  *****************************
        Params.frame.setCursor(Cursor.getDefaultCursor());
        this.setCursor(Cursor.getDefaultCursor());
        suppliersTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
    }    
    
    
    //***********************************************************************
    public void add()
    {
        //  *****************************************************************
        //  Stop any currently edited cell
        //  *****************************************************************
        if ( suppliersTable.isEditing() )
        {
            // Any edit in progress is stopped first so that the cell's value is stored in the
            // model before the dialog opens. Both editor classes are checked.
            if ( suppliersTable.getCellEditor() instanceof DefaultCellEditor )
                ((DefaultCellEditor)suppliersTable.getCellEditor()).stopCellEditing();
            if ( suppliersTable.getCellEditor() instanceof MultiLineCellEditor )
                ((MultiLineCellEditor)suppliersTable.getCellEditor()).stopCellEditing();
        }

        //  ****************************************************************
        //  Display contact details dialog for a new supplier
        //  ****************************************************************
        ContactDetails contactDetails = new ContactDetails((byte)3, this);
        // Opens the contact dialog for a new contact of type 3, with this panel as its owner.
        contactDetails.add();
    }    
    
    
    //***********************************************************************
    private void editCell(int row, int column)
    {    
        // Deferred with invokeLater so that the selection and editing happen after the current
        // event finishes. The row is selected on its own, editing starts, and focus goes to the
        // table and then to the editor's component.
        EventQueue.invokeLater(new Runnable()
        {
            public  void run()
            {
                suppliersTable.clearSelection();
                suppliersTable.addRowSelectionInterval(row, row);
                suppliersTable.editCellAt(row, column);
                suppliersTable.requestFocus();
                ((DefaultCellEditor)suppliersTable.getCellEditor(row, column)).getComponent().requestFocus();
            }
        });
    }
    
    
    //***********************************************************************
    public void save()
            throws Exception
        {
        try
            {
            // Commits everything pending on the "db" connection. On any failure a rollback is
            // tried and its own error is ignored. The original error is then rethrown, with the
            // state and code appended for SQL errors.
            DatabaseManager.commit("db");
            }
        catch (SQLException ex)
            {
            try
                {
                DatabaseManager.rollback("db");
                }
            catch (Exception e) {};
            
	        throw new Exception(ex.getMessage() +
                                " [" + ex.getSQLState() + "] " +
                                "Database error code:" + ex.getErrorCode() );
            }
        catch (Exception ex)
            {
            try
                {
                DatabaseManager.rollback("db");
                }
            catch (Exception e) {};

            throw ex; 
            }
        }    
    
    
    //***********************************************************************
    public void delete()
        throws Exception
    {
        //  *****************************************************************
        //  Stop any currently edited cell
        //  *****************************************************************
        if ( suppliersTable.isEditing() )
        {
            // As in add, a cell edit is stopped first so that it does not write into a row that is
            // about to be removed.
            if ( suppliersTable.getCellEditor() instanceof DefaultCellEditor )
                ((DefaultCellEditor)suppliersTable.getCellEditor()).stopCellEditing();
            if ( suppliersTable.getCellEditor() instanceof MultiLineCellEditor )
                ((MultiLineCellEditor)suppliersTable.getCellEditor()).stopCellEditing();
        }

        int rowID = 0;
        // With no selection nothing is deleted, and the caller gets a "No Row Selected" exception.
        if ( suppliersTable.getSelectedRowCount() > 0 )
        {
            rowID = suppliersTable.getSelectedRow();
            
            // Rows are deleted from the highest selected index down, so each removal leaves the
            // lower indices still to be deleted unchanged. With rows 2 and 5 selected, row 5 goes
            // first, then row 2.
            int[] selectRows = suppliersTable.getSelectedRows();
            for ( int i = suppliersTable.getSelectedRowCount() - 1; i >= 0; i-- )
            {
                rowID = selectRows[i];
                
                try
                {
                    // deleteRow removes the contact from the database if it exists there, then
                    // drops the row. If it throws, the loop stops, and rows already removed stay
                    // removed.
                    suppliersModel.deleteRow(rowID);
                }
                catch (Exception e)
                {
                    throw e;
                }
                
                // After each removal the selection moves to the row above the deleted one, or to
                // row 0 when the top row was removed, so a selection remains while any rows are
                // left.
                if ( suppliersModel.getRowCount() > 0 )
                {
                    suppliersTable.clearSelection();
                    if ( rowID == 0 )
                        suppliersTable.addRowSelectionInterval(0, 0);
                    else
                        suppliersTable.addRowSelectionInterval(rowID - 1, rowID - 1);
                }    
            }    
        }
        else
        {
            throw new Exception("No Row Selected");
        }
    }    
    
    
    //*************************************************************************************************
    class SuppliersModel 
        extends AbstractTableModel 
    {
        /**
         * Built by executeQuery from the current filters and kept so that the paging methods can
         * rerun the same query. countQuery has the same where clause but no order by.
         */
        String    query;
        String    countQuery;
        /**
         * Shared by getNumRecords, the paging methods and checkDBRow. Each of them replaces it
         * with a new result set from "db_statement".
         */
        ResultSet resultSet;

        String[]         columnNames = {"Name & Address", "Contact Details", "Categories"};
        /**
         * Parallel vectors: row i of rows holds the three display strings, and row i of keys holds
         * that row's contact ID (Long) and contact type (Byte). Every insert, delete and reload
         * changes both.
         */
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
        
        /**
         * Paging state, counted from 1. firstRecordSetRow and lastRecordSetRow are the positions
         * in the full result of the first and last rows on the page, numRecords is the count-query
         * total and numCurrentSetRows the rows on this page. With 120 matches, the pages cover 1
         * to 50, 51 to 100 and 101 to 120.
         */
        boolean endOfRecords = false;
        int     firstRecordSetRow = 1;
        int     lastRecordSetRow = 0;
        int     numRecords = 0;
        int     numCurrentSetRows = 0;
        /**
         * Page size. previousRecordSet's arithmetic relies on every page before the current one
         * holding exactly this many rows.
         */
        int     numRecordSetRows = 50;
    
        
        //********************************************************
        public SuppliersModel()
        {
        }
        
        
        //********************************************************
        /**
         * This method retrieves the first group of results that match
         * the current filters.  
         * 
         */ 
        public void executeQuery()
                throws Exception
            {
            // Selects 16 columns in the order loadRecordSet reads them by position: ID, contact
            // type, three name parts, company, seven address parts, email, phone and mobile.
            query = 
                " select tblContact.ID, " +
                "\t     tblContact.ContactType, " +
                "\t     tblContact.Salutation, " +
                "\t     tblContact.Forenames, " +
                "\t     tblContact.Surname, " +
                "\t     tblContact.CompanyOrganisationName, " +
                "        tblAddress.Line1, " +
                "        tblAddress.Line2, " +
                "        tblAddress.Line3, " +
                "        tblAddress.Town, " +
                "        tblAddress.County, " +
                "        tblAddress.Postcode, " +
                "        tblAddress.Country, " +
                "\t     tblContact.EmailAddress1, " +
                "\t     tblContact.PhoneNumber1, " +
                "\t     tblContact.MobilePhone " +
                "from   tblContact left join tblAddress " +
                "on     tblAddress.ID = tblContact.AddressID";

            countQuery = 
                " select count(*) " +
                "from   tblContact left join tblAddress " +
                "on     tblAddress.ID = tblContact.AddressID";

            // Same filter logic as getSelectedSuppliers: the contact type condition always comes
            // first, and every further filter is appended with "and".
            String whereClause = " where\t tblContact.ContactType = 3";

            if ( supplierID > 0 )
                if ( whereClause == null )
                    whereClause = " where\t tblContact.ID = " + supplierID;
                else
                    whereClause = whereClause + " and    tblContact.ID = " + supplierID;

            if ( ! companyOrganisationName.getText().equals("") )
                if ( whereClause == null )
                    whereClause = " where\t tblContact.CompanyOrganisationName like '%" +
                        companyOrganisationName.getText().replace("'", "''") + "%'";
                else
                    whereClause = whereClause + " and    tblContact.CompanyOrganisationName like '%" +
                        companyOrganisationName.getText().replace("'", "''") + "%'";

            for ( int i = 0; i < supplierCategory.getSelectedValues().length; i++ )
            {
                if ( whereClause == null )
                    whereClause = " where\t tblContact.ID in (select ContactID from tblContactCategories " +
                        "where ContactCategoryID  = " + getSupplierCategoryID((String)supplierCategory.getSelectedValues()[i]) + ")";
                else
                    whereClause = whereClause + " and    tblContact.ID in (select ContactID from tblContactCategories " +
                        "where ContactCategoryID = " + getSupplierCategoryID((String)supplierCategory.getSelectedValues()[i]) + ")";
            }

            // The where clause goes on both queries so that the count matches the rows the paged
            // query can return.
            if ( whereClause != null )
            {
                query = query + whereClause;
                countQuery = countQuery + whereClause;
            }
            
            // Only the data query is ordered, and sort column 2 adds no ordering.
            if ( sortColumn == 0 )
            {
                query = query + " order by tblContact.Surname " + sortDirection;
            }    
            if ( sortColumn == 1 )
            {
                query = query + " order by tblContact.EmailAddress1 " + sortDirection;
            }    

            try
            {
                // A count error is shown but does not stop the search; numRecords then keeps its
                // previous value.
                getNumRecords();
            }    
            catch (Exception ex)
            {
                JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
            
            // The paging state is reset before the first page loads. endOfRecords has to be
            // cleared here because nextRecordSet returns at once while it is true.
            firstRecordSetRow = 1;
            lastRecordSetRow = 0;
            endOfRecords = false;
            
            //  ********************************************************
            //  Once the query has been generated retrieve the records
            //  as a number of groups
            //  ********************************************************
            try
            {
                nextRecordSet();
            }
            catch (Exception e)
            {
                throw e;
            }    
        }    
    
        
        //********************************************************
        /**
         * This method determines the number of records that match the query.
         * 
         */ 
        public void getNumRecords()
                throws Exception
            {
            try
            {
                // count(*) returns a single row. If no row comes back, numRecords is left
                // unchanged.
                resultSet = DatabaseManager.executeQuery("db_statement", countQuery);
                if ( resultSet.next() )
                    numRecords = resultSet.getInt(1);
                    
                resultSet.close();
            }
            catch (SQLException ex)
            {
                throw new Exception(ex.getMessage() + 
                          " [" + ex.getSQLState() + "] " +
                          "Database error code:" + ex.getErrorCode() );
            }
            catch (Exception ex)
            {
                throw ex;
            }
        }    
    
        
        //********************************************************
        /**
         * This method fetches the next set of records if any are 
         * available. If pending modifications are saved the data is
         * loaded to the table.
         * 
         */ 
        public void nextRecordSet()
                throws Exception
            {
            // This and the next early return leave rows, keys and the paging state untouched, so
            // the table keeps showing the current page.
            if ( endOfRecords )
                return;
            
            // When Params.navigation.saveModifications returns false, the page is not changed.
            if ( ! Params.navigation.saveModifications() )
                return;
            
            // New vectors replace the old ones, so the previous page's data is dropped before the
            // query reruns.
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();

            try
            {
                // The whole query runs again for every page, and the earlier rows are then skipped
                // by stepping through the result set.
                resultSet = DatabaseManager.executeQuery("db_statement", query);
            }
            catch (SQLException ex)
            {
                throw new Exception(ex.getMessage() + 
                          " [" + ex.getSQLState() + "] " +
                          "Database error code:" + ex.getErrorCode() );
            }
            catch (Exception ex)
            {
                throw ex;
            }
            
            //  ***************************************************
            //  Move to the records after the last set retrieved.
            //  ***************************************************
            if ( lastRecordSetRow > 0 )
            {
                // Skips exactly lastRecordSetRow rows and leaves firstRecordSetRow one past them.
                // After a first page ending at 50, 50 rows are skipped and firstRecordSetRow
                // becomes 51 before loading.
                firstRecordSetRow = 1;
                while ( firstRecordSetRow <= lastRecordSetRow )
                {
                    resultSet.next();
                    firstRecordSetRow++;
                }
            }    
            
            try
            {
                loadRecordSet();
            }    
            catch (Exception e)
            {
                throw e;
            }    

            resultSet.close();
        }    
    
        
        //********************************************************
        /**
         * This method fetches the previous set of records if any are 
         * available. If pending modifications are saved the data is
         * loaded to the table.
         * 
         */ 
        public void previousRecordSet()
                throws Exception
            {
            // From the first page there is nothing to go back to.
            if ( firstRecordSetRow == 1 )
                return;
            
            if ( ! Params.navigation.saveModifications() )
                return;
            
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();

            try
            {
                resultSet = DatabaseManager.executeQuery("db_statement", query);
            }
            catch (SQLException ex)
            {
                throw new Exception(ex.getMessage() + 
                          " [" + ex.getSQLState() + "] " +
                          "Database error code:" + ex.getErrorCode() );
            }
            catch (Exception ex)
            {
                throw ex;
            }
            
            //  ***************************************************
            //  Move to the start of the previous set.
            //  ***************************************************
            if ( firstRecordSetRow > 1 )
            {
                // endOfRecords is cleared because moving back always leaves rows after the new
                // page.
                endOfRecords = false;
                firstRecordSetRow = 1;
                // The new page starts after lastRecordSetRow - (numCurrentSetRows +
                // numRecordSetRows) rows, which takes away the current page and one full page.
                // Showing 101 to 120 (last 120, current 20), 120 - 70 = 50 rows are skipped,
                // giving 51 to 100. From 51 to 100, 100 - 100 = 0, giving 1 to 50.
                while ( firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows) )
                {
                    resultSet.next();
                    firstRecordSetRow++;
                }
                // lastRecordSetRow is set to the number of rows skipped, because loadRecordSet
                // counts it up again as it adds each row.
                lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
            }    
            
            try
            {
                loadRecordSet();
            }    
            catch (Exception e)
            {
                throw e;
            }    

            resultSet.close();
        }    
    
        
        //********************************************************
        /**
         * This method loads the current record set 
         * to the table.
         * 
         */ 
        private void loadRecordSet()
            throws Exception
        {
            // Reads up to numRecordSetRows rows from the cursor position the caller left. Running
            // out of rows marks the end of the records.
            numCurrentSetRows = 0;
            while ( numCurrentSetRows < numRecordSetRows )
            {
                if ( ! resultSet.next() )
                {
                    endOfRecords = true;
                    break;
                }
                
                // Columns are read by position, so this order must match the select list built in
                // executeQuery.
                long   ID                = resultSet.getLong(1);
                byte   contactType       = resultSet.getByte(2);
                String salutation        = resultSet.getString(3);
                String forenames         = resultSet.getString(4);
                String surname           = resultSet.getString(5);
                String companyOrganisationName = resultSet.getString(6);
                String line1             = resultSet.getString(7);
                String line2             = resultSet.getString(8);
                String line3             = resultSet.getString(9);
                String town              = resultSet.getString(10);
                String county            = resultSet.getString(11);
                String postcode          = resultSet.getString(12);
                String country           = resultSet.getString(13);
                String emailAddress      = resultSet.getString(14);
                String phoneNumber       = resultSet.getString(15);
                String mobilePhone       = resultSet.getString(16);

                if ( salutation != null )
                    salutation = salutation.trim();

                if ( forenames != null )
                    forenames = forenames.trim();

                if ( surname != null )
                    surname = surname.trim();

                if ( companyOrganisationName != null )
                    companyOrganisationName = companyOrganisationName.trim();

                // Address parts are trimmed here but get no newline prefixes; they are passed to
                // formatAddress as plain values.
                if ( line1 != null )
                    if ( ! line1.equals("") )
                        line1 = line1.trim();

                if ( line2  != null )
                    if ( ! line2.equals("") )
                        line2 = line2.trim();

                if ( line3 != null )
                    if ( ! line3.equals("") )
                        line3 = line3.trim();

                if ( town != null )
                    if ( ! town.equals("") )
                        town = town.trim();

                if ( county != null )
                    if ( ! county.equals("") )
                        county = county.trim();

                if ( postcode != null )
                    if ( ! postcode.equals("") )
                        postcode = postcode.trim();

                if ( country != null )
                    if ( ! country.equals("") )
                        country = country.trim();

                if ( emailAddress != null )
                    emailAddress = emailAddress.trim();
                
                if ( phoneNumber != null )
                    phoneNumber = phoneNumber.trim();
                
                if ( mobilePhone != null )
                    mobilePhone = mobilePhone.trim();
                
                // Column 0 becomes the personal name, then the company on its own line if present,
                // then the formatted address after another newline.
                String supplierName = Params.formatName(salutation, forenames, surname);
                String supplierAddress = Params.formatAddress(line1, line2, line3, town, county, postcode, country);
                if ( companyOrganisationName != null )
                    if ( ! companyOrganisationName.equals("") )
                    {
                        if ( ! supplierName.equals("") )
                            supplierName = supplierName + "\n";
                        supplierName = supplierName + companyOrganisationName;
                    }

                // Contact details become labelled lines joined by newlines, with empty values
                // skipped. Only the first present value has no leading newline.
                String contactDets = "";
                if ( emailAddress != null && ! emailAddress.equals("") )
                {
                    if ( ! contactDets.equals("") )
                        contactDets = contactDets + "\n";
                    contactDets = contactDets + "Email:   " + emailAddress;
                }

                if ( phoneNumber != null && ! phoneNumber.equals("") )
                {
                    if ( ! contactDets.equals("") )
                        contactDets = contactDets + "\n";
                    contactDets = contactDets + "Phone: " + phoneNumber;
                }

                if ( mobilePhone != null && ! mobilePhone.equals("") )
                {
                    if ( ! contactDets.equals("") )
                        contactDets = contactDets + "\n";
                    contactDets = contactDets + "Mobile: " + mobilePhone;
                }

                String supplierCategories = "";
                // Category names come from a second query for each row, run under the name
                // "db_statement2" while the main result set from "db_statement" is still open for
                // this loop. The names are joined with ",\n".
                String query2 = " select tblContactCategory.Name " +
                               "from   tblContactCategories," +
                               "\t tblContactCategory " +
                               "where  tblContactCategory.ID = tblContactCategories.ContactCategoryID " +
                               "and    tblContactCategories.ContactID = " + ID;
                
                ResultSet resultSet2 = DatabaseManager.executeQuery("db_statement2", query2);
                while (resultSet2.next() )
                {
                    String supplierCategory = resultSet2.getString(1);
                    
                    if ( ! supplierCategories.equals("") )
                        supplierCategories = supplierCategories + ",\n";
                    supplierCategories = supplierCategories + supplierCategory;
                }
                resultSet2.close();

                Vector<Object> newRow = new Vector<Object>();
                newRow.addElement(supplierName + "\n" + supplierAddress);
                newRow.addElement(contactDets);
                newRow.addElement(supplierCategories);
                
                // The display row and the key row are appended together so their indices stay
                // aligned.
                rows.addElement(newRow);

                Vector<Object> newKey = new Vector<Object>();
                newKey.addElement(new Long(ID));
                newKey.addElement(new Byte(contactType));
                keys.addElement(newKey);

                numCurrentSetRows++;
                // lastRecordSetRow counts positions in the full result. When it reaches the
                // count-query total the end is marked, so forward is disabled even when the last
                // page is full, as with exactly 100 matches on the second page.
                lastRecordSetRow++;
                if ( lastRecordSetRow == numRecords )
                    endOfRecords = true;
            }
            
            try
            {
                // A null event makes a JTable treat the whole table as changed: it clears the
                // selection and, with auto-created columns, rebuilds them, which is why callers
                // reapply column setup afterwards. Any exception from listeners is discarded.
                fireTableChanged(null);
            }
            catch (Exception e) {};
            // The total shown is numRecords, which getNumRecordSetRows returns; for example,
            // "Records 51 to 100 [of 120]".
            navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
        }
            
        
        //********************************************************
        /**
         * This method clears the table.
         * 
         */ 
        public void clear()
        {
            // Empties both vectors without changing the paging counters.
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();

            try
            {
                fireTableChanged(null);
            }
            catch (Exception e) {};
        }
            
        
        //********************************************************
        /**
         * This method adds a row to the table.
         * 
         */ 
        public void addRow(int rowId)
        {
            // Inserts a placeholder row of three null cells and a key row of two nulls at the same
            // index, shifting later rows down, and the caller fills them in. An index equal to the
            // row count appends.
            Vector<Object> newRow = new Vector<Object>();
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            
            rows.insertElementAt(newRow, rowId);
            
            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement(null);
            newKey.addElement(null);
            
            keys.insertElementAt(newKey, rowId);
            
            try
            {
                fireTableChanged(null);
            }
            catch (Exception e) {};
        }
            
        
        //********************************************************
        /**
         * This method deletes a row from the table model and from
         * the database if necessary.
         * 
         */ 
        public void deleteRow(int rowId)
            throws Exception
        {
            // The database delete runs only when checkDBRow finds the contact, so a row whose key
            // ID is still null, or whose contact is no longer stored, is only removed from the
            // table.
            try
            {
                //  ***********************************************
                //  Check whether the supplier row commited to DB
                //  ***********************************************
                if ( checkDBRow(rowId) )
                {
                    //  **********************************************
                    //  If a supplier has an ID then delete it.
                    //  **********************************************
                    long ID          = ((Long)getKeyValueAt(rowId, 0)).longValue();
                    byte contactType = ((Byte)getKeyValueAt(rowId, 1)).byteValue();
                    try
                    {
                        Contact.deleteContact(ID);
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
            
            // Model rows are removed only after any database delete has succeeded, so an exception
            // leaves the row in place. The rows-deleted event keeps the table's columns, unlike
            // the null events used elsewhere.
            rows.removeElementAt(rowId);
            keys.removeElementAt(rowId);
            fireTableRowsDeleted(rowId, rowId);
        }
            
        
        //********************************************************
        /**
         * This method determines if a row is committed to the
         * to the database. If any errors occur then a exception
         * is thrown.
         * 
         * @return boolean indicating if the row exists in the database
         * 
         */ 
        private boolean checkDBRow(int rowId)
            throws Exception
        {
            boolean DBrecord = false;
            
            // A null ID, as in a placeholder row from addRow that has not been filled, counts as
            // not in the database without running any query.
            if ( getKeyValueAt(rowId, 0) != null )
            {
                long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
                try
                {
                    // Selects a constant only to test whether a row with this ID exists; any
                    // returned row means it does.
                    String query = " select 0 from   tblContact where  ID = " + ID;
                    resultSet = DatabaseManager.executeQuery("db_statement", query);
                    if ( resultSet.next() )
                        DBrecord = true;
                    resultSet.close();
                }
                catch (SQLException ex)
                {
                    throw new Exception(ex.getMessage() + 
                              " [" + ex.getSQLState() + "] " +
                              "Database error code:" + ex.getErrorCode() );
                }
                catch (Exception ex)
                {
                    throw ex;
                }
            }    
            return DBrecord;
        }    
    
        
        //********************************************************
        public int getFirstRecordSetRow()
        {
            return firstRecordSetRow;
        }    
    
        
        //********************************************************
        public int getLastRecordSetRow()
        {
            return lastRecordSetRow;
        }    
    
        
        //********************************************************
        public int getNumCurrentSetRows()
        {
            return numCurrentSetRows;
        }    
    
        
        //********************************************************
        public int getNumRecordSetRows()
        {
            // Returns the total match count from the count query, not the page size. The
            // navigation label shows it as the "of" figure.
            return numRecords;
        }    
    
        
        //********************************************************
        public boolean getEndOfRecords()
        {
            return endOfRecords;
        }
            
        
        //********************************************************
        public int getColumnCount()
        {
            return columnNames.length;
        }
    
        
        //********************************************************
        public int getRowCount()
        {
            return rows.size();
        }
    
        
        //********************************************************
        public String getColumnName(int column)
        {
            // Headers come from columnNames, and a null entry is shown as an empty header.
            if ( columnNames[column] != null )
                return columnNames[column];
            else
                return "";
        }    
    
        
        //********************************************************
        public Class getColumnClass(int column)
        {
            // All three columns report String, so the table falls back to its String defaults
            // wherever no renderer or editor is set on a column.
            if (column == 0) 
                return String.class;
            if (column == 1) 
                return String.class;
            if (column == 2) 
                return String.class;
            else
                return Object.class;
        }    
        
            
        //********************************************************
        public boolean isCellEditable(int row, int column)
        {
            //  Note that the data/cell address is constant, no matter where the cell appears onscreen.
            if ( column == 0 || column == 1 || column == 2 )
                return true;
            else
                return false;
        }    
    
        
        //********************************************************
        public Object getKeyValueAt(int aRow, int aColumn)
        {
            // Index 0 of a key row is the contact ID and index 1 the contact type. A row index
            // outside the loaded page makes the Vector throw ArrayIndexOutOfBoundsException.
            Vector<Object> key = keys.elementAt(aRow);
            return key.elementAt(aColumn);
        }
    
        
        //********************************************************
        public Object getValueAt(int aRow, int aColumn)
        {
            // rows holds only the current page, so aRow is an index within that page, not a
            // position in the full result.
            Vector<Object> row = rows.elementAt(aRow);
            return row.elementAt(aColumn);
        }
    
        
        //********************************************************
        public void setKeyValueAt(Object value, int row, int column)
        {
            // Fires no event, since key values are never displayed.
            Vector<Object> keyRow = keys.elementAt(row);
            keyRow.setElementAt(value, column);
        }
    
        
        //********************************************************
        public void setValueAt(Object value, int row, int column)
        {
            Vector<Object> dataRow = rows.elementAt(row);
            // Replaces one display cell and fires a single-cell update, which repaints that cell
            // without rebuilding the columns. Values from stopped cell edits also arrive here
            // through the table.
            dataRow.setElementAt(value, column);
            fireTableCellUpdated(row, column);
        }
    }
    
}
