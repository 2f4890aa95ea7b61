/*
 * Shows the line items that suppliers have quoted for one event in an editable Swing table, which
 * can be filtered by supplier quote status and sorted by clicking a column header, and writes them
 * back to the database. The outer panel owns the filter widgets, the table and a supplier totals
 * panel. The inner EventItemsModel holds each row as display values, with a parallel key vector of
 * database IDs, and keeps the indexes of unsaved rows in modifiedRows. Editing a numeric cell
 * validates and reformats it, recalculates the dependent amounts of that row and refreshes the
 * supplier totals, while Tab and Shift-Tab move the editor across columns through editCell.
 * Callers construct the panel, call init once its window has loaded, then call find to load rows;
 * save writes the pending rows and then recomputes the event-level totals from the stored items.
 */
package com.welrira.p2p;

import ca.ansir.swing.list.TextFieldList;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightNumberField;
import com.welrira.textfields.NumberField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.CheckBoxCellEditor;
import com.welrira.utils.CheckBoxRenderer;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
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
 * This is the event supplier items panel that displays records in a table
 */
class EventItems extends javax.swing.JPanel {
    /**
     * Row values and keys for the table. executeQuery and clear replace the vectors inside this
     * one instance rather than the model itself, so the table stays bound to it for the panel's
     * lifetime.
     */
    private EventItemsModel eventItemsModel = new EventItemsModel( );
    private JTable eventItemsTable = new JTable( eventItemsModel );
    private JScrollPane eventItemsTableScrollPane = new JScrollPane( eventItemsTable );
    /**
     * Owner of this panel, held only as Object. Its one use here is the reflective call in
     * setRelatedFilesDirectory, so its runtime class must expose a public
     * setRelatedFilesDirectory(File) method.
     */
    private Object parent;
    /**
     * Owner window for the confirmation and error dialogs and for the modal proposal dialog.
     */
    private JFrame parentFrame;
    /**
     * ID of the event whose items are shown; it is concatenated into every query and statement in
     * this panel and in its model.
     */
    private long eventID;
    /**
     * Model column index used for ordering rows. The default of 1 orders by contact surname; the
     * header click handler changes it, and executeQuery maps it to an order by clause.
     */
    private int sortColumn = 1;
    /**
     * Holds either "asc" or "desc" and is appended verbatim after the order by field, so only
     * those two strings may be stored here.
     */
    private String sortDirection = "asc";
    /**
     * Last key press seen by a cell editor's Tab handler. Each handler stores the press, reads it
     * back to test for Shift, and clears it once the Tab has been acted on.
     */
    private KeyEvent lastKeyEvent;
    /**
     * Commission rate that addRow puts into column 8 of each new row; it stays zero until
     * setCommissionRate is called.
     */
    private float defaultCommissionRate = 0.0f;

    /**
     * Suppliers attached to this event. Index 0 is always the blank entry added by
     * getEventSuppliers, and add treats that index as no supplier chosen.
     */
    private JComboBox eventSupplier = new JComboBox( );
    /**
     * Quote status filter allowing several selections. An empty selection means no status filter;
     * its entries are the names in supplierQuoteStatusNames, the blank first name included.
     */
    private JList supplierQuoteStatus = new JList( );
    /**
     * Totals panel shown under the table; it receives the status filter as a comma separated ID
     * string and the per-supplier sums from setTotals.
     */
    private EventItemsSupplierTotals supplierTotals;

    /**
     * Starts empty and seeds the description list and combo box each time setColumnCells builds
     * the description editor; the combo box is refilled per row when editing starts.
     */
    private String[] supplierDescriptions = new String[0];
    /**
     * This and the next three fields are replaced on every setColumnCells call. The Tab and focus
     * handlers read them through the fields, so they always act on the description editor most
     * recently installed.
     */
    private AutoCompleteComboBoxEditor autoCompleteEditor;
    private ComboBoxCellEditor cbCellEditor;
    private TextFieldList<String> descriptionList;
    private JComboBox descriptionComboBox;


    /**
     * This is the vector of supplier IDs
     * NOTE: Must always be in step with eventSupplierNames
     */
    private Vector<Integer> eventSupplierIDs = new Vector<Integer>( );
    /**
     * This is the vector of supplier names
     * NOTE: Must always be in step with eventSupplierIDs
     */
    private Vector<String> eventSupplierNames = new Vector<String>( );
    /**
     * This is the vector of quote status IDs
     * NOTE: Must always be in step with supplierQuoteStatusNames
     */
    private Vector<Integer> supplierQuoteStatusIDs = new Vector<Integer>( );
    /**
     * This is the vector of quote status names
     * NOTE: Must always be in step with supplierQuoteStatusIDs
     */
    private Vector<String> supplierQuoteStatusNames = new Vector<String>( );
    /**
     * This saves the row number for the description field
     */
    private int descriptionRow = 0;


    /**
     * This is the constructor for this class
     *
     * @param parent object This is the parent object to this class
     */
    EventItems( Object parent, JFrame parentFrame, long eventID ) {
        this.parent = parent;
        this.parentFrame = parentFrame;
        this.eventID = eventID;
        // The totals panel is created first because it receives this panel and the event ID.
        // resultsTable then styles the table before the filter row and the layout place the
        // widgets; no data is loaded here, as init and find do that.
        this.supplierTotals = new EventItemsSupplierTotals( this, this
                .eventID );
        this.resultsTable( );

        // A vertical gap of 10 separates the filter row at the top, the table in the centre and
        // the totals panel at the bottom.
        this.setLayout( new BorderLayout( 0, 10 ) );
        this.add( this.filterPanel( ), BorderLayout.NORTH );
        this.add( this.eventItemsTableScrollPane, BorderLayout.CENTER );
        this.add( this.supplierTotals, BorderLayout.SOUTH );
        this.setBorder( new EmptyBorder( 5, 5, 5, 5 ) );
    }


    /**
     * This panel displays filter fields
     */
    private javax.swing.JPanel filterPanel( ) {
        // The supplier combo box only offers a choice; its items come from getEventSuppliers.
        this.eventSupplier.setEditable( false );
        this.eventSupplier.setBackground( Color.white );
        this.eventSupplier.setFont( this.eventSupplier.getFont( ).deriveFont(
                Font.PLAIN ) );
        this.eventSupplier.setPreferredSize( new Dimension( 155, 21 ) );

        this.supplierQuoteStatus.setVisibleRowCount( 4 );
        JScrollPane supplierQuoteStatusPane = new JScrollPane(
                this.supplierQuoteStatus );
        supplierQuoteStatusPane.setPreferredSize( new Dimension( 150, 60 ) );
        // On every selection change the table is reloaded with the new filter, then the selected
        // names are mapped to IDs and joined with commas for the totals panel. For statuses whose
        // IDs are 3 and 7 the string is "3,7"; an empty selection gives an empty string.
        this.supplierQuoteStatus.addListSelectionListener( new ListSelectionListener( ) {

            public void valueChanged( ListSelectionEvent e ) {
                // find may ask to save pending edits before it reloads, and it reads the selection
                // itself when it builds its query, so the reload already uses the new filter.
                EventItems.this.find( );
                String supplierQuoteStatusIDs = "";
                if( !EventItems.this.supplierQuoteStatus.isSelectionEmpty( ) ) {
                    for( int i = 0; i < EventItems.this.supplierQuoteStatus
                            .getSelectedValues( ).length; i++ ) {
                        int supplierQuoteStatusID = EventItems.this
                                .getSupplierQuoteStatusID( ( String ) EventItems.this.supplierQuoteStatus
                                        .getSelectedValues( )[ i ] );
                        // A comma is put only between IDs, never before the first one.
                        if( !supplierQuoteStatusIDs.equals( "" ) ) {
                            supplierQuoteStatusIDs = supplierQuoteStatusIDs + ",";
                        }
                        supplierQuoteStatusIDs = supplierQuoteStatusIDs + supplierQuoteStatusID;
                    }
                }
                EventItems.this.supplierTotals.setSupplierQuoteStatusIDs(
                        supplierQuoteStatusIDs );
            }
        } );
        // Clearing the selection removes the status filter; the list's own selection listener then
        // reloads the table and resets the totals filter.
        JButton allStatus = new JButton( "All" );
        allStatus.setPreferredSize( new Dimension( 50, 22 ) );
        allStatus.setToolTipText( "Select all supplier quote status'" );
        allStatus.addActionListener( new ActionListener( ) {

            public void actionPerformed( ActionEvent ae ) {
                EventItems.this.supplierQuoteStatus.clearSelection( );
            }
        } );

        // Adds a blank item row for the supplier currently chosen in the combo box.
        JButton addItem = new JButton( Images.addIcon );
        addItem.setPreferredSize( new Dimension( 22, 22 ) );
        addItem.setToolTipText( "Add an item for the supplier" );
        addItem.addActionListener( new ActionListener( ) {

            public void actionPerformed( ActionEvent ae ) {
                EventItems.this.add( );
            }
        } );

        // delete throws when no row is selected or when the database delete fails; the message is
        // shown here instead of being passed on.
        JButton deleteItem = new JButton( Images.deleteIcon );
        deleteItem.setPreferredSize( new Dimension( 22, 22 ) );
        deleteItem.setToolTipText( "Delete item" );
        deleteItem.addActionListener( new ActionListener( ) {

            public void actionPerformed( ActionEvent ae ) {
                try {
                    EventItems.this.delete( );
                } catch( Exception ex ) {
                    JOptionPane.showMessageDialog(
                            EventItems.this.parentFrame, ex.getMessage( ),
                            "Error", JOptionPane.ERROR_MESSAGE );
                }
            }
        } );

        // Exports with the current status filter; the export method saves pending edits before it
        // starts.
        JButton exportToExcel = new JButton( Images.excelIcon );
        exportToExcel.setPreferredSize( new Dimension( 22, 22 ) );
        exportToExcel.setToolTipText( "Export event suppliers to Excel" );
        exportToExcel.addActionListener( new ActionListener( ) {

            public void actionPerformed( ActionEvent ae ) {
                EventItems.this.exportEventSuppliersToExcel( );
            }
        } );

        // Opens a modal proposal dialog for the current status filter.
        JButton itemProposal = new JButton( "Proposal" );
        itemProposal.setPreferredSize( new Dimension( 100, 22 ) );
        itemProposal.setToolTipText( "Create an item proposal" );
        itemProposal.addActionListener( new ActionListener( ) {

            public void actionPerformed( ActionEvent ae ) {
                EventItems.this.itemProposal( );
            }
        } );

        /*
         * Supplier quote status panel
         */
        javax.swing.JPanel supplierQuoteStatusLabelPanel = new javax.swing.JPanel( );
        // Two grid rows stack the Status label above the All button, next to the scrolling status
        // list.
        supplierQuoteStatusLabelPanel.setLayout( new GridLayout( 2, 0, 0, 5 ) );
        supplierQuoteStatusLabelPanel.add( new JLabel( "Status: " ) );
        supplierQuoteStatusLabelPanel.add( allStatus );

        javax.swing.JPanel supplierQuoteStatusPanel = new javax.swing.JPanel( );
        supplierQuoteStatusPanel.setLayout( new FlowLayout(
                FlowLayout.LEFT, 5, 0 ) );
        supplierQuoteStatusPanel.add( supplierQuoteStatusLabelPanel );
        supplierQuoteStatusPanel.add( supplierQuoteStatusPane );

        /*
         * Supplier filter panel
         */
        javax.swing.JPanel supplierControlPanel = new javax.swing.JPanel( );
        supplierControlPanel.setLayout( new FlowLayout(
                FlowLayout.LEFT, 0, 0 ) );
        supplierControlPanel.add( new JLabel( "Event suppliers: " ) );
        supplierControlPanel.add( this.eventSupplier );
        supplierControlPanel.add( new JLabel( "  " ) );
        supplierControlPanel.add( addItem );
        supplierControlPanel.add( new JLabel( "  " ) );
        supplierControlPanel.add( deleteItem );
        supplierControlPanel.add( new JLabel( "     " ) );
        supplierControlPanel.add( exportToExcel );
        supplierControlPanel.add( new JLabel( "     " ) );
        supplierControlPanel.add( itemProposal );

        javax.swing.JPanel leftPanel = new javax.swing.JPanel( );
        leftPanel.setLayout( new BorderLayout( 0, 0 ) );
        // An empty panel fills the centre so the supplier controls sit at the bottom of the left
        // area, level with the foot of the taller status list.
        leftPanel.add( new javax.swing.JPanel( ), BorderLayout.CENTER );
        leftPanel.add( supplierControlPanel, BorderLayout.SOUTH );

        javax.swing.JPanel rightPanel = new javax.swing.JPanel( );
        rightPanel.setLayout( new BorderLayout( 0, 0 ) );
        rightPanel.add( supplierQuoteStatusPanel, BorderLayout.CENTER );

        javax.swing.JPanel filterPanel = new javax.swing.JPanel( );
        // A horizontal gap of 50 keeps the supplier controls on the left apart from the status
        // filter.
        filterPanel.setLayout( new BorderLayout( 50, 0 ) );
        filterPanel.add( leftPanel, BorderLayout.WEST );
        filterPanel.add( rightPanel, BorderLayout.CENTER );
        filterPanel.setBorder( new EmptyBorder( 5, 5, 0, 0 ) );

        return filterPanel;
    }


    /**
     * This panel displays records in a table
     */
    private void resultsTable( ) {
        // Preferred sizes are set before the columns are styled; setColumnSizes and setColumnCells
        // then configure the columns the model currently exposes.
        this.eventItemsTable
                .setPreferredScrollableViewportSize( new Dimension( 956, 450 ) );
        this.eventItemsTableScrollPane.setPreferredSize( new Dimension(
                1016, 450 ) );
        // The columns are styled here once; later calls follow each model change that makes the
        // table rebuild its columns.
        this.setColumnSizes( );
        this.setColumnCells( );
        this.eventItemsTable.setShowHorizontalLines( false );

        /*
         * Add a mouse listener on the header to allow sorting of captions
         */
        JTableHeader th = this.eventItemsTable.getTableHeader( );
        // A single click on a header reloads rows sorted by that column. Clicking the current sort
        // column flips between asc and desc, and clicking any other column starts it at asc; with
        // column 4 sorted asc, a click on 4 gives desc, then a click on 6 gives column 6 asc.
        th.addMouseListener( new MouseAdapter( ) {

            public void mouseClicked( MouseEvent e ) {
                TableColumnModel columnModel = EventItems.this.eventItemsTable
                        .getColumnModel( );
                int viewColumn = columnModel.getColumnIndexAtX( e.getX( ) );
                // The view index is converted to a model index because executeQuery maps model
                // columns to database fields; -1 means the click fell outside every column.
                int column = EventItems.this.eventItemsTable.convertColumnIndexToModel( viewColumn );
                if( e.getClickCount( ) == 1 && column != -1 ) {
                    if( column == EventItems.this.sortColumn ) {
                        if( EventItems.this.sortDirection.equals( "asc" ) ) {
                            EventItems.this.sortDirection = "desc";
                        } else {
                            EventItems.this.sortDirection = "asc";
                        }
                    } else {
                        EventItems.this.sortDirection = "asc";
                    }
                    EventItems.this.sortColumn = column;
                    // find asks to save pending edits before reloading, because executeQuery
                    // discards every row in the model.
                    EventItems.this.find( );
                }
            }
        } );

        this.eventItemsTable.getSelectionModel( ).addListSelectionListener(
                new ListSelectionListener( ) {

                    public void valueChanged( ListSelectionEvent e ) {
                        int rowIndex = ( ( ListSelectionModel ) e
                                .getSource( ) ).getMinSelectionIndex( );
                    }
                } );
    }


    /**
     * This sets the column sizes
     */
    private void setColumnSizes( ) {
        // Sets preferred widths for all eleven model columns, which add up to 1006. It runs again
        // after each model change that rebuilds the table's columns, since rebuilt columns lose
        // these widths.
        TableColumn column = null;

        column = this.eventItemsTable.getColumnModel( ).getColumn( 0 );
        column.setPreferredWidth( 40 );
        column = this.eventItemsTable.getColumnModel( ).getColumn( 1 );
        column.setPreferredWidth( 140 );
        column = this.eventItemsTable.getColumnModel( ).getColumn( 2 );
        column.setPreferredWidth( 300 );

        column = this.eventItemsTable.getColumnModel( ).getColumn( 3 );
        column.setPreferredWidth( 50 );
        column = this.eventItemsTable.getColumnModel( ).getColumn( 4 );
        column.setPreferredWidth( 68 );
        column = this.eventItemsTable.getColumnModel( ).getColumn( 5 );
        column.setPreferredWidth( 68 );
        column = this.eventItemsTable.getColumnModel( ).getColumn( 6 );
        column.setPreferredWidth( 68 );
        column = this.eventItemsTable.getColumnModel( ).getColumn( 7 );
        column.setPreferredWidth( 68 );

        column = this.eventItemsTable.getColumnModel( ).getColumn( 8 );
        column.setPreferredWidth( 68 );
        column = this.eventItemsTable.getColumnModel( ).getColumn( 9 );
        column.setPreferredWidth( 68 );
        column = this.eventItemsTable.getColumnModel( ).getColumn( 10 );
        column.setPreferredWidth( 68 );
    }


    /**
     * This sets column cell alignment, renderer and editor
     */
    private void setColumnCells( ) {
        /*
         * Set the header cell properties
         */
        TableCellRenderer headerRenderer = this.eventItemsTable
                .getTableHeader( ).getDefaultRenderer( );
        // Only the stock header renderer can take the tooltip and centred text; any other renderer
        // type is left as it is.
        if( headerRenderer instanceof DefaultTableCellRenderer ) {
            ( ( DefaultTableCellRenderer ) headerRenderer )
                    .setToolTipText( "Event Supplier Items" );
            ( ( DefaultTableCellRenderer ) headerRenderer )
                    .setHorizontalAlignment( SwingConstants.CENTER );
        }

        /*
         * Set the column cell properties
         */
        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer( );
        // Reassigned for each numeric column; each column keeps the instance set on it.
        CellEditor editor = null;

        /*
         * Column 0
         */
        CheckBoxRenderer checkBoxRenderer = new CheckBoxRenderer( );
        // Column 0 shows the include flag as a check box; toggling it goes through setValueAt,
        // which refreshes the supplier totals.
        checkBoxRenderer.setToolTipText( "Include item" );
        this.eventItemsTable.getColumnModel( ).getColumn( 0 ).setCellRenderer(
                checkBoxRenderer );

        JCheckBox includeItem = new JCheckBox( );
        includeItem.setHorizontalAlignment( SwingConstants.CENTER );
        CheckBoxCellEditor checkBoxEditor = new CheckBoxCellEditor(
                includeItem );
        // Tab moves to the description in column 2, since column 1 is never editable, and
        // Shift-Tab wraps back to the margin in column 10. The press is consumed so the table's
        // own focus traversal does not act on it as well.
        checkBoxEditor.addKeyListener( new KeyAdapter( ) {

            public void keyPressed( KeyEvent ke ) {
                EventItems.this.lastKeyEvent = ke;
                if( ke != null ) {
                    if( ke.getKeyChar( ) == '\t' ) {
                        ke.consume( );
                        if( EventItems.this.lastKeyEvent.isShiftDown( ) ) {
                            EventItems.this
                                    .editCell(
                                            EventItems.this.eventItemsTable.getSelectedRow( ),
                                            10 );
                        } else {
                            EventItems.this
                                    .editCell(
                                            EventItems.this.eventItemsTable.getSelectedRow( ),
                                            2 );
                        }
                        // Cleared so the press is not read again by a later handler.
                        EventItems.this.lastKeyEvent = null;
                    }
                }
            }
        } );
        this.eventItemsTable.getColumnModel( ).getColumn( 0 ).setCellEditor(
                checkBoxEditor );

        /*
         * Column 1
         */
        renderer = new MyDefaultCellRenderer( );
        renderer.setToolTipText( "Supplier" );
        this.eventItemsTable.getColumnModel( ).getColumn( 1 )
                .setCellRenderer( renderer );

        /*
         * Column 2
         */
        renderer = new MyDefaultCellRenderer( );
        renderer.setToolTipText( "Description" );
        this.eventItemsTable.getColumnModel( ).getColumn( 2 )
                .setCellRenderer( renderer );
        // The description editor is an editable combo box whose edit area is the auto-complete
        // field of a TextFieldList. Both start from supplierDescriptions, and ComboBoxCellEditor
        // refills the combo box from the row's supplier whenever editing starts.
        this.descriptionList = new TextFieldList(
                this.supplierDescriptions );
        this.descriptionComboBox = new JComboBox(
                this.supplierDescriptions );
        this.autoCompleteEditor = new AutoCompleteComboBoxEditor(
                this.descriptionList, this.descriptionComboBox );
        this.descriptionComboBox.setEditor( this.autoCompleteEditor );
        this.descriptionComboBox.setEditable( true );
        this.cbCellEditor = new ComboBoxCellEditor(
                this.descriptionComboBox );
        // Tab in the description commits the typed text and then moves to quantity in column 3, or
        // back to the include box in column 0 when Shift is held.
        this.autoCompleteEditor.addKeyListener( new KeyAdapter( ) {

            public void keyPressed( KeyEvent ke ) {
                EventItems.this.lastKeyEvent = ke;
                if( ke != null ) {
                    if( ke.getKeyChar( ) == '\t' ) {
                        // The typed text is read before editing stops. The combo box delegate
                        // hands back the combo's selected item, which need not match the text in
                        // the auto-complete field, so the text is then written to the model
                        // directly.
                        String val = ( String ) EventItems.this.descriptionComboBox.getEditor( ).getItem( );
                        EventItems.this.cbCellEditor.stopCellEditing( );
                        ke.consume( );
                        // setValueAt on column 2 stores the text and marks the row pending; no
                        // amounts are recalculated for a description.
                        EventItems.this.eventItemsModel.setValueAt( val,
                                EventItems.this.eventItemsTable.getSelectedRow( ), 2 );

                        if( EventItems.this.lastKeyEvent.isShiftDown( ) ) {
                            EventItems.this
                                    .editCell(
                                            EventItems.this.eventItemsTable.getSelectedRow( ),
                                            0 );
                        } else {
                            EventItems.this
                                    .editCell(
                                            EventItems.this.eventItemsTable.getSelectedRow( ),
                                            3 );
                        }
                        EventItems.this.lastKeyEvent = null;
                    }
                }
            }
        } );
        // The row is recorded when the field gains focus, because by the time it loses focus the
        // table selection may already have moved to a row that was clicked.
        this.autoCompleteEditor.getEditorComponent( ).addFocusListener(
                new FocusAdapter( ) {

                    public void focusGained( FocusEvent fe ) {
                        EventItems.this.descriptionRow = EventItems.this.eventItemsTable.getSelectedRow( );
                    }


                    // Losing focus commits the typed text to the recorded row in the same way as
                    // Tab, so clicking elsewhere keeps the description.
                    public void focusLost( FocusEvent fe ) {
                        String val = (String) EventItems.this.descriptionComboBox.getEditor( ).getItem( );
                        EventItems.this.cbCellEditor.stopCellEditing( );
                        EventItems.this.eventItemsModel.setValueAt( val,
                                EventItems.this.descriptionRow, 2 );
                    }
                } );
        this.eventItemsTable.getColumnModel( ).getColumn( 2 ).setCellEditor(
                this.cbCellEditor );

        /*
         * Column 3
         */
        renderer = new MyDefaultCellRenderer( );
        // Columns 3 to 10 hold right-aligned numbers. Each gets its own input field, and the cell
        // editor around it starts on a single click.
        renderer.setToolTipText( "Quantity" );
        renderer.setHorizontalAlignment( SwingConstants.RIGHT );
        this.eventItemsTable.getColumnModel( ).getColumn( 3 ).setCellRenderer(
                renderer );

        NumberField quantity = new NumberField( );
        quantity.setFont( quantity.getFont( ).deriveFont( 11.0f ) );
        // Selecting all on focus lets a typed value replace the current one instead of being
        // inserted into it.
        quantity.addFocusListener( new FocusAdapter( ) {

            public void focusGained( FocusEvent e ) {
                quantity.selectAll( );
            }
        } );

        editor = new CellEditor( quantity );
        editor.setClickCountToStart( 1 );
        // Each numeric column's Tab handler moves one column right and Shift-Tab one column left,
        // always staying in the selected row.
        editor.addKeyListener( new KeyAdapter( ) {

            public void keyPressed( KeyEvent ke ) {
                EventItems.this.lastKeyEvent = ke;
                if( ke != null ) {
                    if( ke.getKeyChar( ) == '\t' ) {
                        ke.consume( );
                        if( EventItems.this.lastKeyEvent.isShiftDown( ) ) {
                            EventItems.this
                                    .editCell(
                                            EventItems.this.eventItemsTable.getSelectedRow( ),
                                            2 );
                        } else {
                            EventItems.this
                                    .editCell(
                                            EventItems.this.eventItemsTable.getSelectedRow( ),
                                            4 );
                        }
                        EventItems.this.lastKeyEvent = null;
                    }
                }
            }
        } );
        this.eventItemsTable.getColumnModel( ).getColumn( 3 )
                .setCellEditor( editor );

        /*
         * Column 4
         */
        renderer = new MyDefaultCellRenderer( );
        renderer.setToolTipText( "Price in" );
        renderer.setHorizontalAlignment( SwingConstants.RIGHT );
        this.eventItemsTable.getColumnModel( ).getColumn( 4 ).setCellRenderer(
                renderer );

        AmountField priceIn = new AmountField( );
        // Money columns format with Params.amountFormat and the commission rate in column 8 with
        // Params.rateFormat; setValueAt, executeQuery and calculateAmounts make the same choice
        // per column.
        priceIn.setAmountFormat( Params.amountFormat );
        priceIn.setFont( priceIn.getFont( ).deriveFont( 11.0f ) );
        priceIn.addFocusListener( new FocusAdapter( ) {

            public void focusGained( FocusEvent e ) {
                priceIn.selectAll( );
            }
        } );

        editor = new CellEditor( priceIn );
        editor.setClickCountToStart( 1 );
        editor.addKeyListener( new KeyAdapter( ) {

            public void keyPressed( KeyEvent ke ) {
                EventItems.this.lastKeyEvent = ke;
                if( ke != null ) {
                    if( ke.getKeyChar( ) == '\t' ) {
                        ke.consume( );
                        if( EventItems.this.lastKeyEvent.isShiftDown( ) ) {
                            EventItems.this
                                    .editCell(
                                            EventItems.this.eventItemsTable.getSelectedRow( ),
                                            3 );
                        } else {
                            EventItems.this
                                    .editCell(
                                            EventItems.this.eventItemsTable.getSelectedRow( ),
                                            5 );
                        }
                        EventItems.this.lastKeyEvent = null;
                    }
                }
            }
        } );
        this.eventItemsTable.getColumnModel( ).getColumn( 4 )
                .setCellEditor( editor );

        /*
         * Column 5
         */
        renderer = new MyDefaultCellRenderer( );
        renderer.setToolTipText( "Total price in" );
        renderer.setHorizontalAlignment( SwingConstants.RIGHT );
        this.eventItemsTable.getColumnModel( ).getColumn( 5 ).setCellRenderer(
                renderer );
        // Total price in can be typed directly; a value entered here changes only the margin, as
        // calculateAmounts shows.
        AmountField totalPriceIn = new AmountField( );
        totalPriceIn.setAmountFormat( Params.amountFormat );
        totalPriceIn.setFont( totalPriceIn.getFont( ).deriveFont( 11.0f ) );
        totalPriceIn.addFocusListener( new FocusAdapter( ) {

            public void focusGained( FocusEvent e ) {
                totalPriceIn.selectAll( );
            }
        } );

        editor = new CellEditor( totalPriceIn );
        editor.setClickCountToStart( 1 );
        editor.addKeyListener( new KeyAdapter( ) {

            public void keyPressed( KeyEvent ke ) {
                EventItems.this.lastKeyEvent = ke;
                if( ke != null ) {
                    if( ke.getKeyChar( ) == '\t' ) {
                        ke.consume( );
                        if( EventItems.this.lastKeyEvent.isShiftDown( ) ) {
                            EventItems.this
                                    .editCell(
                                            EventItems.this.eventItemsTable.getSelectedRow( ),
                                            4 );
                        } else {
                            EventItems.this
                                    .editCell(
                                            EventItems.this.eventItemsTable.getSelectedRow( ),
                                            6 );
                        }
                        EventItems.this.lastKeyEvent = null;
                    }
                }
            }
        } );
        this.eventItemsTable.getColumnModel( ).getColumn( 5 )
                .setCellEditor( editor );

        /*
         * Column 6
         */
        renderer = new MyDefaultCellRenderer( );
        renderer.setToolTipText( "Price out" );
        renderer.setHorizontalAlignment( SwingConstants.RIGHT );
        this.eventItemsTable.getColumnModel( ).getColumn( 6 ).setCellRenderer(
                renderer );
        // Editing the unit price out recomputes total out, commission amount and margin for the
        // row.
        AmountField priceOut = new AmountField( );
        priceOut.setAmountFormat( Params.amountFormat );
        priceOut.setFont( priceOut.getFont( ).deriveFont( 11.0f ) );
        priceOut.addFocusListener( new FocusAdapter( ) {

            public void focusGained( FocusEvent e ) {
                priceOut.selectAll( );
            }
        } );

        editor = new CellEditor( priceOut );
        editor.setClickCountToStart( 1 );
        editor.addKeyListener( new KeyAdapter( ) {

            public void keyPressed( KeyEvent ke ) {
                EventItems.this.lastKeyEvent = ke;
                if( ke != null ) {
                    if( ke.getKeyChar( ) == '\t' ) {
                        ke.consume( );
                        if( EventItems.this.lastKeyEvent.isShiftDown( ) ) {
                            EventItems.this
                                    .editCell(
                                            EventItems.this.eventItemsTable.getSelectedRow( ),
                                            5 );
                        } else {
                            EventItems.this
                                    .editCell(
                                            EventItems.this.eventItemsTable.getSelectedRow( ),
                                            7 );
                        }
                        EventItems.this.lastKeyEvent = null;
                    }
                }
            }
        } );
        this.eventItemsTable.getColumnModel( ).getColumn( 6 )
                .setCellEditor( editor );

        /*
         * Column 7
         */
        renderer = new MyDefaultCellRenderer( );
        renderer.setToolTipText( "Total price out" );
        renderer.setHorizontalAlignment( SwingConstants.RIGHT );
        this.eventItemsTable.getColumnModel( ).getColumn( 7 ).setCellRenderer(
                renderer );
        // A typed total out replaces quantity times unit price; commission and margin are then
        // derived from it.
        AmountField totalPriceOut = new AmountField( );
        totalPriceOut.setAmountFormat( Params.amountFormat );
        totalPriceOut.setFont( totalPriceOut.getFont( ).deriveFont( 11.0f ) );
        totalPriceOut.addFocusListener( new FocusAdapter( ) {

            public void focusGained( FocusEvent e ) {
                totalPriceOut.selectAll( );
            }
        } );

        editor = new CellEditor( totalPriceOut );
        editor.setClickCountToStart( 1 );
        editor.addKeyListener( new KeyAdapter( ) {

            public void keyPressed( KeyEvent ke ) {
                EventItems.this.lastKeyEvent = ke;
                if( ke != null ) {
                    if( ke.getKeyChar( ) == '\t' ) {
                        ke.consume( );
                        if( EventItems.this.lastKeyEvent.isShiftDown( ) ) {
                            EventItems.this
                                    .editCell(
                                            EventItems.this.eventItemsTable.getSelectedRow( ),
                                            6 );
                        } else {
                            EventItems.this
                                    .editCell(
                                            EventItems.this.eventItemsTable.getSelectedRow( ),
                                            8 );
                        }
                        EventItems.this.lastKeyEvent = null;
                    }
                }
            }
        } );
        this.eventItemsTable.getColumnModel( ).getColumn( 7 )
                .setCellEditor( editor );

        /*
         * Column 8
         */
        renderer = new MyDefaultCellRenderer( );
        renderer.setToolTipText( "Commission rate" );
        renderer.setHorizontalAlignment( SwingConstants.RIGHT );
        this.eventItemsTable.getColumnModel( ).getColumn( 8 ).setCellRenderer(
                renderer );
        AmountField commissionRate = new AmountField( );
        // The rate format keeps column 8 consistent with the rate handling in the model.
        commissionRate.setAmountFormat( Params.rateFormat );
        commissionRate
                .setFont( commissionRate.getFont( ).deriveFont( 11.0f ) );
        commissionRate.addFocusListener( new FocusAdapter( ) {

            public void focusGained( FocusEvent e ) {
                commissionRate.selectAll( );
            }
        } );

        editor = new CellEditor( commissionRate );
        editor.setClickCountToStart( 1 );
        editor.addKeyListener( new KeyAdapter( ) {

            public void keyPressed( KeyEvent ke ) {
                EventItems.this.lastKeyEvent = ke;
                if( ke != null ) {
                    if( ke.getKeyChar( ) == '\t' ) {
                        ke.consume( );
                        if( EventItems.this.lastKeyEvent.isShiftDown( ) ) {
                            EventItems.this
                                    .editCell(
                                            EventItems.this.eventItemsTable.getSelectedRow( ),
                                            7 );
                        } else {
                            EventItems.this
                                    .editCell(
                                            EventItems.this.eventItemsTable.getSelectedRow( ),
                                            9 );
                        }
                        EventItems.this.lastKeyEvent = null;
                    }
                }
            }
        } );
        this.eventItemsTable.getColumnModel( ).getColumn( 8 )
                .setCellEditor( editor );

        /*
         * Column 9
         */
        renderer = new MyDefaultCellRenderer( );
        renderer.setToolTipText( "Commission amount" );
        renderer.setHorizontalAlignment( SwingConstants.RIGHT );
        this.eventItemsTable.getColumnModel( ).getColumn( 9 ).setCellRenderer(
                renderer );
        // A typed commission amount overrides the rate-based figure, and only the margin is
        // recalculated from it.
        AmountField commissionAmount = new AmountField( );
        commissionAmount.setAmountFormat( Params.amountFormat );
        commissionAmount.setFont( commissionAmount.getFont( ).deriveFont(
                11.0f ) );
        commissionAmount.addFocusListener( new FocusAdapter( ) {

            public void focusGained( FocusEvent e ) {
                commissionAmount.selectAll( );
            }
        } );

        editor = new CellEditor( commissionAmount );
        editor.setClickCountToStart( 1 );
        editor.addKeyListener( new KeyAdapter( ) {

            public void keyPressed( KeyEvent ke ) {
                EventItems.this.lastKeyEvent = ke;
                if( ke != null ) {
                    if( ke.getKeyChar( ) == '\t' ) {
                        ke.consume( );
                        if( EventItems.this.lastKeyEvent.isShiftDown( ) ) {
                            EventItems.this
                                    .editCell(
                                            EventItems.this.eventItemsTable.getSelectedRow( ),
                                            8 );
                        } else {
                            EventItems.this
                                    .editCell(
                                            EventItems.this.eventItemsTable.getSelectedRow( ),
                                            10 );
                        }
                        EventItems.this.lastKeyEvent = null;
                    }
                }
            }
        } );
        this.eventItemsTable.getColumnModel( ).getColumn( 9 )
                .setCellEditor( editor );

        /*
         * Column 10
         */
        renderer = new MyDefaultCellRenderer( );
        renderer.setToolTipText( "Margin" );
        renderer.setHorizontalAlignment( SwingConstants.RIGHT );
        this.eventItemsTable.getColumnModel( ).getColumn( 10 )
                .setCellRenderer( renderer );
        // Editing the margin triggers no recalculation; the row's numbers are only written back in
        // their formats.
        AmountField margin = new AmountField( );
        margin.setAmountFormat( Params.amountFormat );
        margin.setFont( margin.getFont( ).deriveFont( 11.0f ) );
        margin.addFocusListener( new FocusAdapter( ) {

            public void focusGained( FocusEvent e ) {
                margin.selectAll( );
            }
        } );

        editor = new CellEditor( margin );
        editor.setClickCountToStart( 1 );
        editor.addKeyListener( new KeyAdapter( ) {

            public void keyPressed( KeyEvent ke ) {
                EventItems.this.lastKeyEvent = ke;
                if( ke != null ) {
                    if( ke.getKeyChar( ) == '\t' ) {
                        ke.consume( );
                        if( EventItems.this.lastKeyEvent.isShiftDown( ) ) {
                            EventItems.this
                                    .editCell(
                                            EventItems.this.eventItemsTable.getSelectedRow( ),
                                            9 );
                        } else {
                            // Tab from the last column wraps to the include box in column 0 of the
                            // same row.
                            EventItems.this
                                    .editCell(
                                            EventItems.this.eventItemsTable.getSelectedRow( ),
                                            0 );
                        }
                        EventItems.this.lastKeyEvent = null;
                    }
                }
            }
        } );
        this.eventItemsTable.getColumnModel( ).getColumn( 10 )
                .setCellEditor( editor );
    }


    /**
     * This resets the row to be visible in the viewport
     *
     * @param row int This is the row number to scroll into view
     */
    private void scrollRowToVisible( int row ) {
        // Puts the top of the row at the top of the viewport rather than scrolling the least
        // distance; the row must already exist in the table, as add ensures by inserting it first.
        JViewport viewport = this.eventItemsTableScrollPane.getViewport( );
        Rectangle rect = this.eventItemsTable.getCellRect( row, 0, true );
        viewport.setViewPosition( rect.getLocation( ) );
        // Repaints the whole application frame held in Params.frame, not only this panel.
        Params.frame.repaint( );
    }


    /**
     * This returns the event supplier name for the supplied ID
     *
     * @param eventSupplierID Integer This is the event supplier ID
     * @return String This is the event supplier name
     */
    private String getEventSupplierName( Integer eventSupplierID ) {
        // Finds the index of the ID in eventSupplierIDs and returns the name at the same index of
        // the parallel vector. The ID must be present, because an index of -1 makes elementAt
        // throw.
        String eventSupplierName = null;
        int i = this.eventSupplierIDs.indexOf( eventSupplierID );
        eventSupplierName = this.eventSupplierNames.elementAt( i );
        return eventSupplierName;
    }


    /**
     * This returns the event supplier ID for the supplied name
     *
     * @param eventSupplierName String This is the event supplier name
     * @return int This is the event supplier ID
     */
    private int getEventSupplierID( String eventSupplierName ) {
        // Maps a display name back to its contact ID through the same index in the parallel
        // vectors. Suppliers with identical display names resolve to the first match, so the first
        // one's ID is returned for each of them.
        Integer eventSupplierID = null;
        int i = this.eventSupplierNames.indexOf( eventSupplierName );
        if( i >= 0 ) {
            eventSupplierID = this.eventSupplierIDs.elementAt( i );
        }
        return eventSupplierID;
    }


    /**
     * This gets the event suppliers records and populates the event suppliers list
     */
    private void getEventSuppliers( ) throws Exception {
        // The combo box and both parallel vectors are cleared and refilled together so that index
        // i names the same supplier in all three; index 0 is a blank entry with ID 0.
        this.eventSupplier.removeAllItems( );
        this.eventSupplierIDs.removeAllElements( );
        this.eventSupplierNames.removeAllElements( );
        this.eventSupplier.addItem( "" );
        this.eventSupplierIDs.addElement( new Integer( 0 ) );
        this.eventSupplierNames.addElement( "" );

        // Lists the contact ID of each supplier attached to the event, ordered by company name.
        // The left join keeps a supplier whose contact row is missing, in which case every name
        // part is null.
        String query = " select tblEventSupplier.SupplierID," + "\t   tblContact.Salutation,"
                + "\t   tblContact.Forenames," + "\t   tblContact.Surname," + "          tblContact.CompanyOrganisationName"
                + " from   tblEventSupplier left join tblContact on" + "     tblContact.ID = tblEventSupplier.SupplierID"
                + " where  tblEventSupplier.EventID = " + this.eventID + " order by tblContact.CompanyOrganisationName";
        try {
            ResultSet resultSet = DatabaseManager.executeQuery( "db_statement", query );
            while( resultSet.next( ) ) {
                int eventSupplierID = resultSet.getInt( 1 );
                String salutation = resultSet.getString( 2 );
                String forenames = resultSet.getString( 3 );
                String surname = resultSet.getString( 4 );
                String companyOrganisationName = resultSet.getString( 5 );

                // Name parts are trimmed because stored values may carry padding; null parts stay
                // null for Params.formatName.
                if( salutation != null ) {
                    salutation = salutation.trim( );
                }
                if( forenames != null ) {
                    forenames = forenames.trim( );
                }
                if( surname != null ) {
                    surname = surname.trim( );
                }
                if( companyOrganisationName != null ) {
                    companyOrganisationName = companyOrganisationName.trim( );
                }
                // The display name is the formatted person name followed by the company name, with
                // one space only when both are present; a person part P and company C give "P C",
                // and an empty person part gives just "C".
                String supplierName = Params.formatName( salutation, forenames, surname );
                if( companyOrganisationName != null && !companyOrganisationName.equals( "" ) ) {
                    if( !supplierName.equals( "" ) ) {
                        supplierName = supplierName + " ";
                    }
                    supplierName = supplierName + companyOrganisationName;
                }
                // The same trimmed string goes into the combo box and the names vector, so
                // getEventSupplierID can find the selected item by equality.
                this.eventSupplier.addItem( supplierName.trim( ) );
                this.eventSupplierIDs.addElement( new Integer( eventSupplierID ) );
                this.eventSupplierNames.addElement( supplierName.trim( ) );
            }
            resultSet.close( );
        } catch( SQLException ex ) {
            // SQL errors become a plain Exception carrying the message, the SQL state and the
            // vendor error code; init shows it in a dialog. The same pattern recurs in every
            // database call below.
            throw new Exception( ex.getMessage( ) + " [" + ex.getSQLState( ) + "] Database error code:" + ex.getErrorCode( ) );
        } catch( Exception ex ) {
            throw ex;
        }
        // Keeps the width the combo box now prefers for its longest name while fixing its height
        // at 21.
        this.eventSupplier.setPreferredSize( new Dimension(
                ( int ) this.eventSupplier.getPreferredSize( ).getWidth( ),
                21 ) );
    }


    /**
     * This returns the supplier quote status name for the supplied ID
     *
     * @param supplierQuoteStatusID Integer This is the supplier quote status ID
     * @return String This is the supplier quote status name
     */
    private String getSupplierQuoteStatusName( Integer supplierQuoteStatusID ) {
        // Same lookup as getEventSupplierName for quote statuses; the ID must be in
        // supplierQuoteStatusIDs or elementAt throws.
        String supplierQuoteStatusName = null;
        int i = this.supplierQuoteStatusIDs.indexOf( supplierQuoteStatusID );
        supplierQuoteStatusName = this.supplierQuoteStatusNames.elementAt( i );
        return supplierQuoteStatusName;
    }


    /**
     * This returns the supplier quote status ID for the supplied name
     *
     * @param supplierQuoteStatusName String This is the quote status name
     * @return int This is the supplier quote status ID
     */
    private int getSupplierQuoteStatusID( String supplierQuoteStatusName ) {
        // Returns 0 for a name that is not found, and the blank first entry also maps to 0;
        // callers put this 0 into their ID lists as it is.
        Integer supplierQuoteStatusID = new Integer( 0 );
        int i = this.supplierQuoteStatusNames.indexOf( supplierQuoteStatusName );
        if( i >= 0 ) {
            supplierQuoteStatusID = this.supplierQuoteStatusIDs.elementAt( i );
        }
        return supplierQuoteStatusID;
    }


    /**
     * This gets the supplier quote status records and populates the supplier
     * quote status list
     */
    private void getSupplierQuoteStatus( ) throws Exception {
        // The ID and name vectors are rebuilt in step with a blank entry of ID 0 at index 0; the
        // names vector, blank included, becomes the list data once the query has finished.
        this.supplierQuoteStatusIDs.removeAllElements( );
        this.supplierQuoteStatusNames.removeAllElements( );
        this.supplierQuoteStatusIDs.addElement( new Integer( 0 ) );
        this.supplierQuoteStatusNames.addElement( "" );

        // Statuses are loaded in name order, so the list order follows names rather than IDs.
        String query = " select ID," + "\t Name" + " from\t tblSupplierQuoteStatus" + " order by Name";
        try {
            ResultSet resultSet = DatabaseManager.executeQuery( "db_statement", query );
            while( resultSet.next( ) ) {
                int supplierQuoteStatusID = resultSet.getInt( 1 );
                String supplierQuoteStatusName = resultSet.getString( 2 );
                if( supplierQuoteStatusName != null ) {
                    supplierQuoteStatusName = supplierQuoteStatusName.trim( );
                }
                this.supplierQuoteStatusIDs.addElement( new Integer( supplierQuoteStatusID ) );
                this.supplierQuoteStatusNames.addElement( supplierQuoteStatusName );
            }
            resultSet.close( );
        } catch( SQLException ex ) {
            throw new Exception( ex.getMessage( ) + " [" + ex.getSQLState( ) + "] Database error code:" + ex.getErrorCode( ) );
        } catch( Exception ex ) {
            throw ex;
        }
        // Set only after both vectors are complete, so the list shows the full set of names
        // together.
        this.supplierQuoteStatus
                .setListData( this.supplierQuoteStatusNames );
    }


    /**
     * This exports event suppliers to an excel spreadsheet
     */
    private void exportEventSuppliersToExcel( ) {
        try {
            // Pending edits are saved first so the export reads what is on screen; a failed save
            // skips the export and its message is shown.
            this.save( );

            // Builds the same comma separated status ID string as the list's selection handler.
            String supplierQuoteStatusIDs = "";
            if( !this.supplierQuoteStatus.isSelectionEmpty( ) ) {
                for( int i = 0; i < this.supplierQuoteStatus
                        .getSelectedValues( ).length; i++ ) {
                    int supplierQuoteStatusID = this.getSupplierQuoteStatusID( ( String ) this.supplierQuoteStatus
                            .getSelectedValues( )[ i ] );
                    if( !supplierQuoteStatusIDs.equals( "" ) ) {
                        supplierQuoteStatusIDs = supplierQuoteStatusIDs + ",";
                    }
                    supplierQuoteStatusIDs = supplierQuoteStatusIDs + supplierQuoteStatusID;
                }
            }

            /*
             * Check for confirmed only
             */
            boolean confirmed = false;
            // The confirmed flag is set only when exactly one status is selected and its name
            // equals Confirmed ignoring case; two selected statuses leave it false even when one
            // of them is Confirmed.
            if( this.supplierQuoteStatus.getSelectedValues( ).length == 1
                    && ( ( String ) ( String ) this.supplierQuoteStatus.getSelectedValue( ) )
                    .equalsIgnoreCase( "Confirmed" ) ) {
                confirmed = true;
            }
            new ExportEventSuppliersToExcel( this, this.eventID,
                    supplierQuoteStatusIDs, confirmed );
        } catch( Exception ex ) {
            JOptionPane.showMessageDialog( Params.frame, ex.getMessage( ),
                    "Error", JOptionPane.ERROR_MESSAGE );
        }
    }


    /**
     * This displays the item proposal in a dialog
     */
    private void itemProposal( ) {
        // The status filter goes to the proposal as a comma separated ID string; unlike the
        // export, pending edits are not saved before the dialog opens.
        String supplierQuoteStatusIDs = "";
        if( !this.supplierQuoteStatus.isSelectionEmpty( ) ) {
            for( int i = 0; i < this.supplierQuoteStatus
                    .getSelectedValues( ).length; i++ ) {
                int supplierQuoteStatusID = this.getSupplierQuoteStatusID( ( String ) this.supplierQuoteStatus
                        .getSelectedValues( )[ i ] );
                if( !supplierQuoteStatusIDs.equals( "" ) ) {
                    supplierQuoteStatusIDs = supplierQuoteStatusIDs + ",";
                }
                supplierQuoteStatusIDs = supplierQuoteStatusIDs + supplierQuoteStatusID;
            }
        }

        // The dialog is modal, so setVisible(true) at the end blocks until the dialog is disposed.
        final EscapeDialog dialog = new EscapeDialog( this.parentFrame,
                "Proposal", true );
        final EventItemProposal proposal = new EventItemProposal( this,
                dialog, this.eventID, supplierQuoteStatusIDs );

        JButton okay = new JButton( "Close" );
        okay.setMnemonic( 'C' );
        // Close asks for confirmation and disposes the dialog only when Yes is chosen.
        okay.addActionListener( new ActionListener( ) {

            public void actionPerformed( ActionEvent e ) {
                int option = JOptionPane.showConfirmDialog( dialog,
                        "Are you sure you want to close the window?",
                        "Close", JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE );

                if( option == JOptionPane.YES_OPTION ) {
                    dialog.dispose( );
                }
            }
        } );

        dialog.setIconImage( Images.iconImage );
        // The window close button does nothing by itself and is routed through windowClosing
        // below, so it asks the same question as Close.
        dialog.setDefaultCloseOperation( WindowConstants.DO_NOTHING_ON_CLOSE );
        dialog.addWindowListener( new WindowAdapter( ) {

            // The proposal is initialised and loaded only once the dialog is on screen, after pack
            // and setLocation have run.
            public void windowOpened( WindowEvent e ) {
                proposal.init( );
                proposal.find( );
            }


            public void windowClosing( WindowEvent e ) {
                int option = JOptionPane.showConfirmDialog( dialog,
                        "Are you sure you want to close the window?",
                        "Close", JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE );

                if( option == JOptionPane.YES_OPTION ) {
                    dialog.dispose( );
                }
            }
        } );

        javax.swing.JPanel buttonPanel = new javax.swing.JPanel( );
        buttonPanel.setLayout( new BorderLayout( ) );
        // Placing Close in the north of the east panel keeps it at its natural height in the top
        // right corner instead of stretching down the dialog.
        buttonPanel.add( okay, BorderLayout.NORTH );

        javax.swing.JPanel dialogPanel = new javax.swing.JPanel( );
        dialogPanel.setLayout( new BorderLayout( ) );
        dialogPanel.add( proposal, BorderLayout.CENTER );
        dialogPanel.add( buttonPanel, BorderLayout.EAST );
        dialogPanel.setBorder( new EmptyBorder( 5, 5, 5, 10 ) );

        dialog.getContentPane( ).add( dialogPanel, BorderLayout.CENTER );
        // pack sizes the dialog to the proposal panel and the button column before it is
        // positioned.
        dialog.pack( );

        /*
         * Set the opening size and location of the dialog
         */
        Dimension screenSize = Toolkit.getDefaultToolkit( ).getScreenSize( );
        // The packed size is limited to the screen: a height above the screen height becomes half
        // the screen height, and a width above the screen width becomes the screen width. The
        // adjusted size is used only to centre the dialog, which keeps its packed size.
        Dimension dialogSize = dialog.getSize( );
        if( dialogSize.height > screenSize.height ) {
            dialogSize.height = screenSize.height / 2;
        }
        if( dialogSize.width > screenSize.width ) {
            dialogSize.width = screenSize.width;
        }
        // For a 1920 by 1080 screen and a packed 1000 by 1200 dialog, the height becomes 540 and
        // the dialog is placed at 460, 270.
        dialog.setLocation( ( screenSize.width - dialogSize.width ) / 2, ( screenSize.height - dialogSize.height ) / 2 );
        dialog.setVisible( true );
    }


    /**
     * This method should be called when the parent dialog window has loaded
     */
    public void init( ) {
        // Loads the supplier combo box and then the status list. A failure in either shows one
        // error dialog, a failed supplier load also skips the status load, and the totals panel is
        // initialised in every case.
        try {
            this.getEventSuppliers( );
            this.getSupplierQuoteStatus( );
        } catch( Exception ex ) {
            JOptionPane.showMessageDialog( this.parentFrame, ex.getMessage( ),
                    "Error", JOptionPane.ERROR_MESSAGE );
        }
        this.supplierTotals.init( );
    }


    /**
     * This clears the details and table of data
     */
    public void clear( ) {
        // Clearing fires a null table event, which makes the table rebuild its columns, so widths
        // and cell settings are re-applied before the totals are cleared.
        this.eventItemsModel.clear( );
        this.setColumnSizes( );
        this.setColumnCells( );
        this.supplierTotals.clear( );
    }


    /**
     * This executes the database query
     */
    public void find( ) {
        // Reloading discards every row in the model, so pending edits are offered for saving
        // first. Choosing No drops them; a failed save shows its message and returns, keeping the
        // edits on screen.
        if( this.modified( ) ) {
            int option = JOptionPane.showConfirmDialog( this.parentFrame,
                    "Do you want to save the changes made", "Save Changes",
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE );
            if( option == JOptionPane.YES_OPTION ) {
                try {
                    this.save( );
                } catch( Exception e ) {
                    JOptionPane.showMessageDialog( this.parentFrame,
                            e.getMessage( ), "Error", JOptionPane.ERROR_MESSAGE );
                    return;
                }
            }
        }

        try {
            // Rows are reloaded and then the totals panel reloads; a failure in either is shown
            // and the method carries on to re-style the table.
            this.eventItemsModel.executeQuery( );
            this.supplierTotals.find( );
        } catch( Exception e ) {
            JOptionPane.showMessageDialog( this.parentFrame, e.getMessage( ),
                    "Error", JOptionPane.ERROR_MESSAGE );
        }
        // executeQuery's null table event has rebuilt the table's columns, losing widths,
        // renderers and editors, so they are set again.
        this.setColumnSizes( );
        this.setColumnCells( );

        // With no rows the model is cleared and the columns re-styled. Otherwise the first row is
        // selected, since the null event cleared the selection, and the table takes focus so
        // keyboard use can start there.
        if( this.eventItemsModel.getRowCount( ) < 1 ) {
            this.eventItemsModel.clear( );
            this.eventItemsModel.clear( );
            this.setColumnSizes( );
            this.setColumnCells( );
        } else {
            this.eventItemsTable
                    .addRowSelectionInterval( 0, 0 );
            this.eventItemsTable.requestFocus( );
        }
    }


    /**
     * This adds a new event supplier item row to the table
     */
    public void add( ) {
        // Any open editor is stopped first so its value is stored in its own row before the insert
        // shifts row indexes.
        if( this.eventItemsTable.isEditing( ) ) {
            if( this.eventItemsTable.getCellEditor( ) instanceof DefaultCellEditor ) {
                ( ( DefaultCellEditor ) this.eventItemsTable.getCellEditor( ) )
                        .stopCellEditing( );
            }
            if( this.eventItemsTable.getCellEditor( ) instanceof AutoCompleteCellEditor ) {
                ( ( AutoCompleteCellEditor ) this.eventItemsTable.getCellEditor( ) )
                        .stopCellEditing( );
            }
        }

        // Index 0 is the blank entry, so an item cannot be added until a real supplier is chosen.
        if( this.eventSupplier.getSelectedIndex( ) == 0 ) {
            this.eventSupplier.requestFocus( );
            JOptionPane.showMessageDialog( this.parentFrame,
                    "Select an event supplier", "Error",
                    JOptionPane.ERROR_MESSAGE );
            return;
        }
        // The contact ID comes from the parallel vectors, using the selected display name.
        long supplierID = this.getEventSupplierID( ( String ) this.eventSupplier.getSelectedItem( ) );
        int eventSupplierID = 0;
        String supplierName = "";
        // Fetches the event supplier row ID and the contact's name parts for the chosen supplier
        // within this event. If no row matches, the event supplier ID stays 0 and the name stays
        // empty.
        String query = " select tblEventSupplier.ID," + "\t tblContact.Salutation,"
                + "\t tblContact.Forenames,"
                + "\t tblContact.Surname,"
                + "        tblContact.CompanyOrganisationName"
                + " from   tblEventSupplier left join tblContact on"
                + "     tblContact.ID = tblEventSupplier.SupplierID"
                + " where  tblEventSupplier.EventID = "
                + this.eventID
                + " and    tblEventSupplier.SupplierID = " + supplierID;
        try {
            ResultSet resultSet = DatabaseManager.executeQuery( "db_statement", query );
            if( resultSet.next( ) ) {
                eventSupplierID = resultSet.getInt( 1 );
                String salutation = resultSet.getString( 2 );
                String forenames = resultSet.getString( 3 );
                String surname = resultSet.getString( 4 );
                String companyOrganisationName = resultSet.getString( 5 );

                if( salutation != null ) {
                    salutation = salutation.trim( );
                }
                if( forenames != null ) {
                    forenames = forenames.trim( );
                }
                if( surname != null ) {
                    surname = surname.trim( );
                }
                if( companyOrganisationName != null ) {
                    companyOrganisationName = companyOrganisationName.trim( );
                }
                // Builds the same display name as getEventSuppliers.
                supplierName = Params.formatName( salutation, forenames,
                        surname );
                if( companyOrganisationName != null
                        && !companyOrganisationName.equals( "" ) ) {
                    if( !supplierName.equals( "" ) ) {
                        supplierName = supplierName + " ";
                    }
                    supplierName = supplierName + companyOrganisationName;
                }
            }
            resultSet.close( );
        } catch( SQLException ex ) {
            // Database and other errors are shown and no row is inserted.
            JOptionPane.showMessageDialog(
                    this.parentFrame,
                    ex.getMessage( ) + " [" + ex.getSQLState( )
                            + "] Database error code:"
                            + ex.getErrorCode( ), "Error",
                    JOptionPane.ERROR_MESSAGE );
            return;
        } catch( Exception ex ) {
            JOptionPane.showMessageDialog( this.parentFrame, ex.getMessage( ),
                    "Error", JOptionPane.ERROR_MESSAGE );
            return;
        }

        // The new row goes directly below the first selected row, or at the top when nothing is
        // selected; with row 3 selected it becomes row 4.
        int rowId = 0;
        if( this.eventItemsTable.getSelectedRowCount( ) > 0 ) {
            rowId = this.eventItemsTable.getSelectedRow( );
            rowId++;
        }
        // addRow fires a null table event, which rebuilds the columns, so sizes and cell settings
        // are applied again.
        this.eventItemsModel.addRow( rowId );
        this.setColumnSizes( );
        this.setColumnCells( );

        // The supplier name goes through setValueAt, while the keys are set directly: key 0 gets
        // the event supplier ID and key 2 the contact ID as a Long, the type setTotals and the
        // description editor cast it to. Key 1 stays null until the row is saved.
        this.eventItemsModel.setValueAt( supplierName.trim( ), rowId, 1 );
        this.eventItemsModel.setKeyValueAt( new Integer( eventSupplierID ),
                rowId, 0 );
        this.eventItemsModel.setKeyValueAt( new Long( supplierID ), rowId, 2 );

        // The new row is selected, scrolled to the top of the view and opened for editing in the
        // description column.
        this.eventItemsTable
                .addRowSelectionInterval( rowId, rowId );
        this.scrollRowToVisible( rowId );
        this.editCell( rowId, 2 );
    }


    /**
     * This puts the table cell into edit mode
     *
     * @param row int Row number to make the cell editable
     * @param column int Column number to make the cell editable
     */
    private void editCell( final int row, final int column ) {
        // The work is queued on the event thread so it runs after the current event, such as a Tab
        // press whose editor is still stopping, has finished. The row becomes the only selection,
        // its cell editor opens and focus moves into the editor component; column 2 must hold a
        // ComboBoxCellEditor and every other column a DefaultCellEditor, or the cast throws.
        EventQueue.invokeLater( new Runnable( ) {

            public void run( ) {
                EventItems.this.eventItemsTable.clearSelection( );
                EventItems.this.eventItemsTable.addRowSelectionInterval( row, row );
                EventItems.this.eventItemsTable.editCellAt( row, column );
                EventItems.this.eventItemsTable.requestFocus( );
                if( column == 2 ) {
                    ( ( ComboBoxCellEditor ) EventItems.this.eventItemsTable.getCellEditor( row, column ) )
                            .getComponent( ).requestFocus( );
                } else {
                    ( ( DefaultCellEditor ) EventItems.this.eventItemsTable.getCellEditor( row, column ) )
                            .getComponent( ).requestFocus( );
                }
            }
        } );
    }


    /**
     * This saves details to the database
     */
    public void save( ) throws Exception {
        /*
         * Stop editing a cell
         */
        if( this.eventItemsTable.isEditing( ) ) {
            // A cell still being edited is stopped so its value reaches the model before rows are
            // written.
            if( this.eventItemsTable.getCellEditor( ) instanceof DefaultCellEditor ) {
                ( ( DefaultCellEditor ) this.eventItemsTable.getCellEditor( ) ).stopCellEditing( );
            }
            if( this.eventItemsTable.getCellEditor( ) instanceof AutoCompleteCellEditor ) {
                ( ( AutoCompleteCellEditor ) this.eventItemsTable.getCellEditor( ) ).stopCellEditing( );
            }
        }

        try {
            // Item rows are written first, because the sums below read them back from the
            // database.
            this.eventItemsModel.save( );
        } catch( Exception e ) {
            throw e;
        }

        try {
            float totalPriceIn = 0.0f;
            float totalPriceOut = 0.0f;
            float margin = 0.0f;
            float totalCommission = 0.0f;

            /*
             * Get the event status
             */
            String eventStatus = "";
            // The event's status name decides which items count toward the event totals; a missing
            // event or status leaves it empty.
            String query = " select tblEventStatus.Name" + " from   tblEvent left join tblEventStatus on"
                    + "     tblEventStatus.ID = tblEvent.EventStatusID" + " where  tblEvent.ID = " + this.eventID;
            ResultSet resultSet = DatabaseManager.executeQuery( "db_statement", query );
            if( resultSet.next( ) ) {
                eventStatus = resultSet.getString( 1 );
                if( eventStatus != null ) {
                    eventStatus = eventStatus.trim( );
                } else {
                    eventStatus = "";
                }
            }
            resultSet.close( );

            // Sums the stored money columns of the event's included items. With no matching items
            // the sums are SQL null, which getFloat reads as 0.
            query = " select sum(TotalPriceIn),"
                    + "        sum(TotalPriceOut),"
                    + "        sum(Margin),"
                    + "        sum(CommissionAmount)"
                    + " from   (tblEventSupplierItem"
                    + " left join tblEventSupplier on"
                    + "     tblEventSupplierItem.EventID = tblEventSupplier.EventID and"
                    + "    tblEventSupplierItem.EventSupplierID = tblEventSupplier.ID)"
                    + " left join tblSupplierQuoteStatus on"
                    + "     tblSupplierQuoteStatus.ID = tblEventSupplier.SupplierQuoteStatusID"
                    + " where  tblEventSupplierItem.EventID = " + this.eventID
                    + " and    tblEventSupplierItem.Include = 'T'";

            /*
             * We need to consider only Confirmed quote status items if the
             * event status is Confirmed
             */
            if( eventStatus.equals( "Confirmed" ) ) {
                // When the event is Confirmed, only items whose supplier's quote status is named
                // Confirmed are summed; the Java test here is case-sensitive.
                query = query + " and    tblSupplierQuoteStatus.Name = 'Confirmed'";
            }

            resultSet = DatabaseManager.executeQuery( "db_statement", query );
            if( resultSet.next( ) ) {
                totalPriceIn = resultSet.getFloat( 1 );
                totalPriceOut = resultSet.getFloat( 2 );
                margin = resultSet.getFloat( 3 );
                totalCommission = resultSet.getFloat( 4 );
            }
            resultSet.close( );

            // Margin percentage is margin divided by total out times 100, passed to Params.round
            // with 2; margin 27 and total out 60 give 45.0. It stays 0 when total out is 0, so no
            // division by zero happens.
            float marginPercentage = 0.0f;
            if( totalPriceOut != 0.0f ) {
                marginPercentage = ( float ) Params.round(
                        margin / totalPriceOut * 100, 2 );
            }

            // The four sums and the percentage are written into the event row as their float
            // string forms.
            String saveStatement = " update tblEvent set" + "    TotalPriceIn = " + totalPriceIn + "," + "        TotalPriceOut = "
                    + totalPriceOut + "," + "        Margin = " + margin + "," + "        MarginPercentage = " + marginPercentage + ","
                    + "        TotalCommission = " + totalCommission + " where  ID = " + this.eventID;
            DatabaseManager.executeUpdate( "db_statement", saveStatement );
        } catch( SQLException ex ) {
            throw new Exception( ex.getMessage( ) + " [" + ex.getSQLState( ) + "] Database error code:" + ex.getErrorCode( ) );
        } catch( Exception ex ) {
            throw ex;
        }

        // Widths and cell editors are rebuilt as after a model change, replacing the editors
        // installed before the save.
        this.setColumnSizes( );
        this.setColumnCells( );
    }


    /**
     * This deletes an event supplier item record from the database
     */
    public void delete( ) throws Exception {
        /*
         * Stop editing a cell
         */
        if( this.eventItemsTable.isEditing( ) ) {
            // A cell still being edited is stopped so its value is stored before rows are removed.
            if( this.eventItemsTable.getCellEditor( ) instanceof DefaultCellEditor ) {
                ( ( DefaultCellEditor ) this.eventItemsTable.getCellEditor( ) ).stopCellEditing( );
            }
            if( this.eventItemsTable.getCellEditor( ) instanceof AutoCompleteCellEditor ) {
                ( ( AutoCompleteCellEditor ) this.eventItemsTable.getCellEditor( ) ).stopCellEditing( );
            }
        }

        // With nothing selected the method throws No Row Selected, which the delete button's
        // handler shows.
        int rowId = 0;
        if( this.eventItemsTable.getSelectedRowCount( ) > 0 ) {
            rowId = this.eventItemsTable.getSelectedRow( );

            // One confirmation covers every selected row.
            int option = JOptionPane.showConfirmDialog( this.parentFrame,
                    "Delete the selected record(s)", "Delete",
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE );
            if( option != JOptionPane.YES_OPTION ) {
                return;
            }

            // Rows are removed from the highest index down, so each removal leaves the indexes of
            // the rows still to go unchanged; for selected rows 2 and 5, row 5 goes first and then
            // row 2.
            int[] selectRows = this.eventItemsTable.getSelectedRows( );
            for( int i = this.eventItemsTable.getSelectedRowCount( ) - 1; i >= 0; i-- ) {
                rowId = selectRows[ i ];
                try {
                    // A database error stops the loop and is passed on; rows removed before it
                    // stay removed.
                    this.eventItemsModel.deleteRow( rowId );
                } catch( Exception e ) {
                    throw e;
                }

                // After each removal the row above becomes the selection, or row 0 when the first
                // row went; once the model is empty nothing is selected.
                if( this.eventItemsModel.getRowCount( ) > 0 ) {
                    this.eventItemsTable.clearSelection( );
                    if( rowId == 0 ) {
                        this.eventItemsTable.addRowSelectionInterval( 0, 0 );
                    } else {
                        this.eventItemsTable.addRowSelectionInterval( rowId - 1,
                                rowId - 1 );
                    }
                }
            }
            // Supplier totals are refreshed once, after all removals.
            this.updateTotals( );
        } else {
            throw new Exception( "No Row Selected" );
        }
    }


    /**
     * This returns update status
     *
     * @return boolean
     */
    public boolean modified( ) {
        return this.eventItemsModel.modified( );
    }


    /**
     * This is available for other classes to write an event items commission rate value
     */
    public void setCommissionRate( float commissionRate ) {
        // Affects only rows added afterwards; existing rows keep their rates.
        this.defaultCommissionRate = commissionRate;
    }


    /**
     * This returns the item descriptions of all table rows
     */
    public String getDescriptions( ) {
        return this.eventItemsModel.getDescriptions( );
    }


    /**
     * This forces the supplier totals to update
     */
    public void updateTotals( ) {
        // Called after include toggles, row recalculations and deletions so the totals panel
        // matches the table.
        this.supplierTotals.updateTotals( );
    }


    /**
     * The supplier export has set the event's related files folder (already stored): pass it on
     */
    public void setRelatedFilesDirectory( java.io.File relatedFilesDirectory ) throws Exception {
        // Forwards to the parent by reflection. getMethod finds only a public method with that
        // exact name and a single File parameter on the parent's runtime class and throws
        // NoSuchMethodException otherwise; an exception thrown inside the target arrives wrapped
        // in InvocationTargetException.
        this.parent.getClass( ).getMethod( "setRelatedFilesDirectory", java.io.File.class ).invoke( this.parent, relatedFilesDirectory );
    }


    /**
     * This updates calculated amounts for all items of the supplied supplier
     * ID
     *
     * @param supplierID Long This is the supplier ID to check for value
     */
    public void setTotals( Long supplierID ) {
        // The Long is unboxed into the model's long parameter; the model sums that supplier's
        // included rows and passes the sums to the totals panel.
        this.eventItemsModel.setTotals( supplierID );
    }

    /**
     * This is my custom defined event items table model
     */
    // //////////////////////////////////////////////////////////////////////////////////////
    // Start EventItemsModel
    // //////////////////////////////////////////////////////////////////////////////////////
    class EventItemsModel extends AbstractTableModel {
        /**
         * Last item query built by executeQuery; it is rebuilt on every call.
         */
        String query;
        /**
         * Shared by executeQuery and checkDBRow, each of which opens and closes its own result set
         * through this field.
         */
        ResultSet resultSet;
        /**
         * Eleven headers; their count fixes getColumnCount and the column indexes used throughout,
         * from 0 for include to 10 for margin.
         */
        String[] columnNames = { "Inc", "Supplier", "Description", "Qty",
                "Price In", "Total In", "Price Out", "Total Out", "Comm %",
                "Comm", "Margin" };

        /**
         * This is a vector of row vectors of table content
         */
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>( );

        /**
         * This is a vector of row vectors of table key content
         */
        Vector<Vector<Object>> keys = new Vector<Vector<Object>>( );

        /**
         * This is a vector of modified row IDs
         */
        Vector<Integer> modifiedRows = new Vector<Integer>( );

        /**
         * This is set while the calculated amounts of a row are being written back
         */
        private boolean calcAmounts = false;


        /**
         * This is the constructor for this class
         */
        public EventItemsModel( ) {
        }


        /**
         * This is what executes the query & populates the result set arrays
         */
        public void executeQuery( ) throws Exception {
            // Fresh vectors replace the old ones, so any unsaved row is lost; find offers to save
            // before calling this.
            this.rows = new Vector<Vector<Object>>( );
            this.keys = new Vector<Vector<Object>>( );
            this.modifiedRows = new Vector<Integer>( );

            /*
             * Create some number and amount fields for formatting table values
             */
            LightNumberField quantity = new LightNumberField( );
            LightAmountField unitPriceIn = new LightAmountField( );
            LightAmountField totalPriceIn = new LightAmountField( );
            LightAmountField unitPriceOut = new LightAmountField( );
            LightAmountField totalPriceOut = new LightAmountField( );
            LightAmountField commissionRate = new LightAmountField( );
            LightAmountField commissionAmount = new LightAmountField( );
            LightAmountField margin = new LightAmountField( );

            // These fields only turn database numbers into the display strings stored in the rows:
            // money columns use the amount format and the commission rate the rate format.
            unitPriceIn.setAmountFormat( Params.amountFormat );
            totalPriceIn.setAmountFormat( Params.amountFormat );
            unitPriceOut.setAmountFormat( Params.amountFormat );
            totalPriceOut.setAmountFormat( Params.amountFormat );
            commissionRate.setAmountFormat( Params.rateFormat );
            commissionAmount.setAmountFormat( Params.amountFormat );
            margin.setAmountFormat( Params.amountFormat );

            // Joins each item to its event supplier, that supplier's contact and its quote status;
            // the left joins keep items whose related rows are missing, which gives null name
            // parts.
            this.query = " select tblEventSupplierItem.EventSupplierID,"
                    + "        tblEventSupplierItem.ID,"
                    + "        tblEventSupplier.SupplierID,"
                    + "\t     tblEventSupplierItem.Include,"
                    + "\t     tblContact.Salutation,"
                    + "\t     tblContact.Forenames,"
                    + "\t     tblContact.Surname,"
                    + "        tblContact.CompanyOrganisationName,"
                    + "\t     tblEventSupplierItem.Description,"
                    + "\t     tblEventSupplierItem.Quantity,"
                    + "\t     tblEventSupplierItem.UnitPriceIn,"
                    + "\t     tblEventSupplierItem.TotalPriceIn,"
                    + "\t     tblEventSupplierItem.UnitPriceOut,"
                    + "\t     tblEventSupplierItem.TotalPriceOut,"
                    + "\t     tblEventSupplierItem.CommissionRate,"
                    + "\t     tblEventSupplierItem.CommissionAmount,"
                    + "\t     tblEventSupplierItem.Margin" + " from   ((tblEventSupplierItem"
                    + " left join tblEventSupplier on"
                    + "     tblEventSupplier.EventID = tblEventSupplierItem.EventID and"
                    + "    tblEventSupplier.ID = tblEventSupplierItem.EventSupplierID)"
                    + " left join tblContact on"
                    + "     tblContact.ID = tblEventSupplier.SupplierID)"
                    + " left join tblSupplierQuoteStatus on"
                    + "     tblSupplierQuoteStatus.ID = tblEventSupplier.SupplierQuoteStatusID"
                    + " where  tblEventSupplierItem.EventID = " + EventItems.this.eventID;
            // A non-empty status selection adds an in filter with the selected IDs, built as in
            // the list handler; IDs 3 and 7 give in (3,7). With nothing selected every item of the
            // event is returned.
            if( !EventItems.this.supplierQuoteStatus.isSelectionEmpty( ) ) {
                String supplierQuoteStatusIDs = "";
                for( int i = 0; i < EventItems.this.supplierQuoteStatus
                        .getSelectedValues( ).length; i++ ) {
                    int supplierQuoteStatusID = EventItems.this
                            .getSupplierQuoteStatusID( ( String ) EventItems.this.supplierQuoteStatus
                                    .getSelectedValues( )[ i ] );
                    if( !supplierQuoteStatusIDs.equals( "" ) ) {
                        supplierQuoteStatusIDs = supplierQuoteStatusIDs + ",";
                    }
                    supplierQuoteStatusIDs = supplierQuoteStatusIDs + supplierQuoteStatusID;
                }
                if( !supplierQuoteStatusIDs.equals( "" ) ) {
                    this.query = this.query + " and\t tblEventSupplier.SupplierQuoteStatusID in ("
                            + supplierQuoteStatusIDs + ")";
                }
            }

            // Each model column maps to one order by field. The supplier column sorts by surname
            // only, not by the full display name shown in the cell.
            if( EventItems.this.sortColumn == 0 ) {
                this.query = this.query + " order by tblEventSupplierItem.Include " + EventItems.this.sortDirection;
            }
            if( EventItems.this.sortColumn == 1 ) {
                this.query = this.query + " order by tblContact.Surname " + EventItems.this.sortDirection;
            }
            if( EventItems.this.sortColumn == 2 ) {
                this.query = this.query + " order by tblEventSupplierItem.Description " + EventItems.this.sortDirection;
            }
            if( EventItems.this.sortColumn == 3 ) {
                this.query = this.query + " order by tblEventSupplierItem.Quantity " + EventItems.this.sortDirection;
            }
            if( EventItems.this.sortColumn == 4 ) {
                this.query = this.query + " order by tblEventSupplierItem.UnitPriceIn " + EventItems.this.sortDirection;
            }
            if( EventItems.this.sortColumn == 5 ) {
                this.query = this.query + " order by tblEventSupplierItem.TotalPriceIn " + EventItems.this.sortDirection;
            }
            if( EventItems.this.sortColumn == 6 ) {
                this.query = this.query + " order by tblEventSupplierItem.UnitPriceOut " + EventItems.this.sortDirection;
            }
            if( EventItems.this.sortColumn == 7 ) {
                this.query = this.query + " order by tblEventSupplierItem.TotalPriceOut " + EventItems.this.sortDirection;
            }
            if( EventItems.this.sortColumn == 8 ) {
                this.query = this.query + " order by tblEventSupplierItem.CommissionRate " + EventItems.this.sortDirection;
            }
            if( EventItems.this.sortColumn == 9 ) {
                this.query = this.query + " order by tblEventSupplierItem.CommissionAmount " + EventItems.this.sortDirection;
            }
            if( EventItems.this.sortColumn == 10 ) {
                this.query = this.query + " order by tblEventSupplierItem.Margin " + EventItems.this.sortDirection;
            }

            try {
                this.resultSet = DatabaseManager.executeQuery( "db_statement", this.query );
                // Values are read by position, so the select list's order must match these
                // indexes.
                while( this.resultSet.next( ) ) {
                    int eventSupplierID = this.resultSet.getInt( 1 );
                    int eventSupplierItemID = this.resultSet.getInt( 2 );
                    long supplierID = this.resultSet.getLong( 3 );
                    String inclItem = this.resultSet.getString( 4 );
                    String salutation = this.resultSet.getString( 5 );
                    String forenames = this.resultSet.getString( 6 );
                    String surname = this.resultSet.getString( 7 );
                    String companyOrganisationName = this.resultSet.getString( 8 );
                    String description = this.resultSet.getString( 9 );
                    // Quantity and amounts pass through the formatting fields; a SQL null number
                    // is read as 0 by getInt and getDouble.
                    quantity.setNumber( this.resultSet.getInt( 10 ) );
                    unitPriceIn.setAmount( this.resultSet.getDouble( 11 ) );
                    totalPriceIn.setAmount( this.resultSet.getDouble( 12 ) );
                    unitPriceOut.setAmount( this.resultSet.getDouble( 13 ) );
                    totalPriceOut.setAmount( this.resultSet.getDouble( 14 ) );
                    commissionRate.setAmount( this.resultSet.getDouble( 15 ) );
                    commissionAmount.setAmount( this.resultSet.getDouble( 16 ) );
                    margin.setAmount( this.resultSet.getDouble( 17 ) );

                    // Only the exact string T counts as included; null or any other value gives
                    // false.
                    boolean includeItem = false;
                    if( inclItem != null && inclItem.equals( "T" ) ) {
                        includeItem = true;
                    }

                    if( salutation != null ) {
                        salutation = salutation.trim( );
                    }
                    if( forenames != null ) {
                        forenames = forenames.trim( );
                    }
                    if( surname != null ) {
                        surname = surname.trim( );
                    }
                    if( companyOrganisationName != null ) {
                        companyOrganisationName = companyOrganisationName.trim( );
                    }
                    if( description != null ) {
                        description = description.trim( );
                    }
                    // Builds the same display name as getEventSuppliers, so names match those in
                    // the supplier combo box.
                    String supplierName = Params.formatName( salutation,
                            forenames, surname );
                    if( companyOrganisationName != null
                            && !companyOrganisationName.equals( "" ) ) {
                        if( !supplierName.equals( "" ) ) {
                            supplierName = supplierName + " ";
                        }
                        supplierName = supplierName + companyOrganisationName;
                    }

                    // The row vector holds eleven values in column order: a Boolean, the name, the
                    // description and eight formatted strings.
                    Vector<Object> newRow = new Vector<Object>( );
                    newRow.addElement( new Boolean( includeItem ) );
                    newRow.addElement( supplierName.trim( ) );
                    newRow.addElement( description );
                    newRow.addElement( quantity.getText( ) );
                    newRow.addElement( unitPriceIn.getText( ) );
                    newRow.addElement( totalPriceIn.getText( ) );
                    newRow.addElement( unitPriceOut.getText( ) );
                    newRow.addElement( totalPriceOut.getText( ) );
                    newRow.addElement( commissionRate.getText( ) );
                    newRow.addElement( commissionAmount.getText( ) );
                    newRow.addElement( margin.getText( ) );
                    this.rows.addElement( newRow );

                    // The key vector at the same index holds the event supplier ID, the item ID
                    // and the contact ID as a Long; it must stay in step with the row vector.
                    Vector<Object> newKey = new Vector<Object>( );
                    newKey.addElement( new Integer( eventSupplierID ) );
                    newKey.addElement( new Integer( eventSupplierItemID ) );
                    newKey.addElement( new Long( supplierID ) );
                    this.keys.addElement( newKey );
                }
                this.resultSet.close( );
                try {
                    // A null event makes the JTable treat the whole structure as changed, which
                    // clears its selection and rebuilds its columns, so callers re-apply column
                    // settings afterwards. Exceptions from listeners are ignored.
                    this.fireTableChanged( null );
                } catch( Exception e ) {
                }
            } catch( SQLException ex ) {
                throw new Exception( ex.getMessage( ) + " [" + ex.getSQLState( ) + "] Database error code:" + ex.getErrorCode( ) );
            } catch( Exception ex ) {
                throw ex;
            }
        }


        /**
         * This clears columns content
         */
        public void clear( ) {
            // Rows, keys and the pending list are emptied together so their indexes stay aligned.
            this.rows = new Vector<Vector<Object>>( );
            this.keys = new Vector<Vector<Object>>( );
            this.modifiedRows = new Vector<Integer>( );
            try {
                this.fireTableChanged( null );
            } catch( Exception e ) {
            }
        }


        /**
         * This inserts a new event supplier item row into the table
         */
        public void addRow( int rowId ) {
            // Pending indexes at or after the insertion point move down by one so they still name
            // the same rows; pending rows 1 and 4 with an insert at 2 become 1 and 5, and then 2
            // is added.
            for( int i = 0; i < this.modifiedRows.size( ); i++ ) {
                int row = this.modifiedRows.elementAt( i );
                if( row >= rowId ) {
                    this.modifiedRows.setElementAt( new Integer( row + 1 ), i );
                }
            }

            // The new row's commission rate comes from the panel's default rate in the rate
            // format.
            LightAmountField commissionRate = new LightAmountField( );
            commissionRate.setAmountFormat( Params.rateFormat );
            commissionRate.setAmount( EventItems.this.defaultCommissionRate );

            // The other cells start null, so save rejects the row until the description and every
            // numeric column are filled.
            Vector<Object> newRow = new Vector<Object>( );
            newRow.addElement( new Boolean( true ) ); // Include item
            newRow.addElement( null ); // Supplier
            newRow.addElement( null ); // Description
            newRow.addElement( null ); // Quantity
            newRow.addElement( null ); // Price In
            newRow.addElement( null ); // Total In
            newRow.addElement( null ); // Price Out
            newRow.addElement( null ); // Total Out
            newRow.addElement( commissionRate.getText( ) ); // Commission Rate
            newRow.addElement( null ); // Commission Amount
            newRow.addElement( null ); // Margin
            this.rows.insertElementAt( newRow, rowId );

            Vector<Object> newKey = new Vector<Object>( );
            newKey.addElement( null ); // Event Supplier ID
            newKey.addElement( null ); // Event Supplier Item ID
            newKey.addElement( null ); // Supplier ID
            // The key vector is inserted at the same index with all keys null; add fills keys 0
            // and 2 straight afterwards.
            this.keys.insertElementAt( newKey, rowId );
            // The new row is pending from the start, so find asks to save it even if nothing has
            // been typed.
            if( this.modifiedRows.indexOf( new Integer( rowId ) ) < 0 ) {
                this.modifiedRows.addElement( new Integer( rowId ) );
            }
            try {
                this.fireTableChanged( null );
            } catch( Exception e ) {
            }
        }


        /**
         * This deletes a row from the list
         *
         * @param rowId int This is the row ID number
         */
        public void deleteRow( int rowId ) throws Exception {
            // Only a row that exists in the database is deleted there; a row never saved, with a
            // null key, is just dropped from the vectors.
            try {
                /*
                 * Check whether or not the record exists
                 */
                if( this.checkDBRow( rowId ) ) {
                    int eventSupplierID = ( ( Integer ) this.getKeyValueAt( rowId, 0 ) ).intValue( );
                    int eventSupplierItemID = ( ( Integer ) this.getKeyValueAt( rowId, 1 ) ).intValue( );

                    try {
                        String delete = " delete from tblEventSupplierItem"
                                + " where  EventID = "
                                + EventItems.this.eventID
                                + " and    EventSupplierID = " + eventSupplierID
                                + " and\t ID = " + eventSupplierItemID;
                        DatabaseManager.executeUpdate( "db_statement", delete );
                    } catch( Exception ex ) {
                        throw ex;
                    }
                }
            } catch( Exception e ) {
                throw e;
            }

            // The removed row leaves the pending list and pending rows after it move up by one;
            // pending rows 1, 3 and 5 with a removal at 3 become 1 and 4.
            if( this.modifiedRows.indexOf( new Integer( rowId ) ) >= 0 ) {
                this.modifiedRows.remove( new Integer( rowId ) );
            }
            for( int i = 0; i < this.modifiedRows.size( ); i++ ) {
                int row = this.modifiedRows.elementAt( i );
                if( row > rowId ) {
                    this.modifiedRows.setElementAt( new Integer( row - 1 ), i );
                }
            }
            this.rows.removeElementAt( rowId );
            this.keys.removeElementAt( rowId );
            // Unlike the other changes this fires a rows-deleted event, so the table keeps its
            // column settings.
            this.fireTableRowsDeleted( rowId, rowId );
        }


        /**
         * This saves the supplier item details to the database
         */
        public void save( ) throws Exception {
            String saveStatement = "";

            LightNumberField quantity = new LightNumberField( );
            LightAmountField unitPriceIn = new LightAmountField( );
            LightAmountField totalPriceIn = new LightAmountField( );
            LightAmountField unitPriceOut = new LightAmountField( );
            LightAmountField totalPriceOut = new LightAmountField( );
            LightAmountField commissionRate = new LightAmountField( );
            LightAmountField commissionAmount = new LightAmountField( );
            LightAmountField margin = new LightAmountField( );

            unitPriceIn.setAmountFormat( Params.amountFormat );
            totalPriceIn.setAmountFormat( Params.amountFormat );
            unitPriceOut.setAmountFormat( Params.amountFormat );
            totalPriceOut.setAmountFormat( Params.amountFormat );
            commissionRate.setAmountFormat( Params.rateFormat );
            commissionAmount.setAmountFormat( Params.amountFormat );
            margin.setAmountFormat( Params.amountFormat );

            // Each pending row is checked and written in the order rows were marked. A failed
            // check throws at once: rows handled before it are already stored but stay pending, so
            // the next save writes them again as updates.
            for( int row = 0; row < this.modifiedRows.size( ); row++ ) {
                int rowId = this.modifiedRows.elementAt( row );

                /*
                 * Ensure that certain required fields are entered
                 */
                if( ( ( String ) this.getValueAt( rowId, 2 ) ) == null
                        || ( ( String ) this.getValueAt( rowId, 2 ) ).equals( "" ) ) {
                    // Checks run from the description through the margin, so the message names the
                    // first empty column of the row.
                    throw new Exception( "Enter a description" );
                }

                if( ( ( String ) this.getValueAt( rowId, 3 ) ) == null
                        || ( ( String ) this.getValueAt( rowId, 3 ) ).equals( "" ) ) {
                    throw new Exception( "Enter a quantity" );
                }

                if( ( ( String ) this.getValueAt( rowId, 4 ) ) == null
                        || ( ( String ) this.getValueAt( rowId, 4 ) ).equals( "" ) ) {
                    throw new Exception( "Enter a price in" );
                }

                if( ( ( String ) this.getValueAt( rowId, 5 ) ) == null
                        || ( ( String ) this.getValueAt( rowId, 5 ) ).equals( "" ) ) {
                    throw new Exception( "Enter a total price in" );
                }

                if( ( ( String ) this.getValueAt( rowId, 6 ) ) == null
                        || ( ( String ) this.getValueAt( rowId, 6 ) ).equals( "" ) ) {
                    throw new Exception( "Enter a price out" );
                }

                if( ( ( String ) this.getValueAt( rowId, 7 ) ) == null
                        || ( ( String ) this.getValueAt( rowId, 7 ) ).equals( "" ) ) {
                    throw new Exception( "Enter a total price out" );
                }

                if( ( ( String ) this.getValueAt( rowId, 8 ) ) == null
                        || ( ( String ) this.getValueAt( rowId, 8 ) ).equals( "" ) ) {
                    throw new Exception( "Enter a commission rate" );
                }

                if( ( ( String ) this.getValueAt( rowId, 9 ) ) == null
                        || ( ( String ) this.getValueAt( rowId, 9 ) ).equals( "" ) ) {
                    throw new Exception( "Enter a commission amount" );
                }

                if( ( ( String ) this.getValueAt( rowId, 10 ) ) == null
                        || ( ( String ) this.getValueAt( rowId, 10 ) ).equals( "" ) ) {
                    throw new Exception( "Enter a margin" );
                }

                /*
                 * Get the table data
                 */
                boolean inclItem = ( ( Boolean ) this.getValueAt( rowId, 0 ) ).booleanValue( );
                String description = ( String ) this.getValueAt( rowId, 2 );
                // The text was validated when setValueAt stored it, so a parse failure here is
                // ignored and the field is left as it was.
                try {
                    quantity.setNumber( ( String ) this.getValueAt( rowId, 3 ) );
                } catch( Exception e ) {
                }
                try {
                    unitPriceIn.setAmount( ( String ) this.getValueAt( rowId, 4 ) );
                } catch( Exception e ) {
                }
                try {
                    totalPriceIn.setAmount( ( String ) this.getValueAt( rowId, 5 ) );
                } catch( Exception e ) {
                }
                try {
                    unitPriceOut.setAmount( ( String ) this.getValueAt( rowId, 6 ) );
                } catch( Exception e ) {
                }
                try {
                    totalPriceOut.setAmount( ( String ) this.getValueAt( rowId, 7 ) );
                } catch( Exception e ) {
                }
                try {
                    commissionRate.setAmount( ( String ) this.getValueAt( rowId, 8 ) );
                } catch( Exception e ) {
                }
                try {
                    commissionAmount.setAmount( ( String ) this.getValueAt( rowId, 9 ) );
                } catch( Exception e ) {
                }
                try {
                    margin.setAmount( ( String ) this.getValueAt( rowId, 10 ) );
                } catch( Exception e ) {
                }

                /*
                 * Format the data
                 */
                String includeItem = "'F'";
                if( inclItem ) {
                    includeItem = "'T'";
                }
                // The description becomes a quoted SQL literal through SQLStringFormat; this
                // quoted form is what both the item statement and updateSupplierItem embed.
                if( description != null ) {
                    description = "'" + StringManager.SQLStringFormat( description ) + "'";
                }

                // checkDBRow decides between update and insert: a row whose keys match a stored
                // item is updated, any other row is inserted.
                try {
                    /*
                     * Check whether or not the record exists
                     */
                    if( this.checkDBRow( rowId ) ) {
                        int eventSupplierID = ( ( Integer ) this.getKeyValueAt( rowId, 0 ) ).intValue( );
                        int eventSupplierItemID = ( ( Integer ) this.getKeyValueAt( rowId, 1 ) ).intValue( );

                        /*
                         * Update the database
                         */
                        saveStatement = " update tblEventSupplierItem set"
                                + "\t Include = " + includeItem + ","
                                + "\t Description = " + description + ","
                                + "\t Quantity = " + quantity.getNumber( ) + ","
                                + "\t UnitPriceIn = " + unitPriceIn.getAmount( ) + ","
                                + "\t TotalPriceIn = " + totalPriceIn.getAmount( ) + ","
                                + "\t UnitPriceOut = " + unitPriceOut.getAmount( ) + ","
                                + "\t TotalPriceOut = " + totalPriceOut.getAmount( ) + ","
                                + "\t CommissionRate = " + commissionRate.getAmount( ) + ","
                                + "\t CommissionAmount = " + commissionAmount.getAmount( ) + ","
                                + "\t Margin = " + margin.getAmount( )
                                + " where\t EventID = " + EventItems.this.eventID
                                + " and\t EventSupplierID = " + eventSupplierID
                                + " and\t ID = " + eventSupplierItemID;
                        try {
                            DatabaseManager.executeUpdate( "db_statement", saveStatement );
                        } catch( SQLException ex ) {
                            throw new Exception( ex.getMessage( ) + " [" + ex.getSQLState( ) + "] Database error code:" + ex.getErrorCode( ) );
                        } catch( Exception ex ) {
                            throw ex;
                        }
                    } else {
                        // A new item gets the next free ID within its event supplier, one above
                        // the current highest.
                        int eventSupplierID = ( ( Integer ) this.getKeyValueAt( rowId, 0 ) ).intValue( );
                        int eventSupplierItemID = this.getEventSupplierItemID( eventSupplierID );

                        /*
                         * Insert into the database
                         */
                        saveStatement = " insert into tblEventSupplierItem" + "   (EventID,"
                                + "    EventSupplierID,"
                                + "    ID,"
                                + "    Include,"
                                + "    Description,"
                                + "    Quantity,"
                                + "    UnitPriceIn,"
                                + "    TotalPriceIn,"
                                + "    UnitPriceOut,"
                                + "    TotalPriceOut,"
                                + "    CommissionRate,"
                                + "    CommissionAmount,"
                                + "    Margin)"
                                + " values ("
                                + EventItems.this.eventID
                                + ","
                                + eventSupplierID
                                + ","
                                + eventSupplierItemID
                                + ","
                                + includeItem
                                + ","
                                + description
                                + ","
                                + quantity.getNumber( )
                                + ","
                                + unitPriceIn.getAmount( )
                                + ","
                                + totalPriceIn.getAmount( )
                                + ","
                                + unitPriceOut.getAmount( )
                                + ","
                                + totalPriceOut.getAmount( )
                                + ","
                                + commissionRate.getAmount( )
                                + ","
                                + commissionAmount.getAmount( )
                                + ","
                                + margin.getAmount( ) + ")";
                        try {
                            DatabaseManager.executeUpdate( "db_statement", saveStatement );
                        } catch( SQLException ex ) {
                            throw new Exception( ex.getMessage( ) + " [" + ex.getSQLState( ) + "] Database error code:" + ex.getErrorCode( ) );
                        } catch( Exception ex ) {
                            throw ex;
                        }
                        // The new item ID is stored in key 1, so a later save of this row updates
                        // it instead of inserting it again.
                        this.setKeyValueAt( new Integer( eventSupplierItemID ), rowId, 1 );
                    }

                    /*
                     * Update supplier item
                     */
                    long supplierID = ( ( Long ) this.getKeyValueAt( rowId, 2 ) ).longValue( );
                    // Each saved description is also recorded for the supplier, so it is offered
                    // in that supplier's description list the next time the cell is edited.
                    this.updateSupplierItem( supplierID, description );
                } catch( Exception e ) {
                    throw e;
                }
            }
            // Once every pending row is written the list is emptied, and modified returns false.
            this.modifiedRows = new Vector<Integer>( );
        }


        /**
         * This updates a supplier record with the supplied description if the
         * description does not already exist
         *
         * @param supplierID long This is the supplier ID
         * @param description String This is the supplier item description
         */
        private void updateSupplierItem( long supplierID, String description ) throws Exception {
            // description arrives as the quoted literal built in save and is embedded as it is. A
            // stored row with this supplier and exact description means nothing is written.
            boolean exists = false;

            /*
             * Check whether or not the supplier item description exists
             */
            String query = " select 0" + " from   tblSupplierItem" + " where  SupplierID = " + supplierID + " and    Description = "
                    + description;
            try {
                ResultSet resultSet = DatabaseManager.executeQuery( "db_statement", query );
                if( resultSet.next( ) ) {
                    exists = true;
                }
                resultSet.close( );
            } catch( SQLException ex ) {
                throw new Exception( ex.getMessage( ) + " [" + ex.getSQLState( ) + "] Database error code:" + ex.getErrorCode( ) );
            }

            /*
             * Save the supplier item to the database
             */
            if( !exists ) {
                // Otherwise a new supplier item is inserted with the next ID for that supplier.
                try {
                    /*
                     * Get a new supplier item id
                     */
                    int ID = this.getSupplierItemID( supplierID );

                    String saveStatement = " insert into tblSupplierItem" + "   (SupplierID,"
                            + "    ID,"
                            + "    Description)"
                            + " values ("
                            + supplierID
                            + ","
                            + ID
                            + ","
                            + description
                            + ")";
                    try {
                        DatabaseManager.executeUpdate( "db_statement", saveStatement );
                    } catch( SQLException ex ) {
                        throw new Exception( ex.getMessage( ) + " [" + ex.getSQLState( ) + "] Database error code:" + ex.getErrorCode( ) );
                    } catch( Exception ex ) {
                        throw ex;
                    }
                } catch( Exception ex ) {
                    throw ex;
                }
            }
        }


        /**
         * This returns a unique event supplier item ID for the event supplier ID
         *
         * @param eventSupplierID int This is the event supplier ID which the item belongs to
         * @return int This is a unique event supplier item ID
         */
        private int getEventSupplierItemID( int eventSupplierID ) throws Exception {
            // Takes the highest item ID for this event supplier and adds one; existing IDs 1, 2
            // and 5 give 6. With no items max returns SQL null, getInt reads it as 0, and the
            // result is 1.
            int eventSupplierItemID = 0;

            String query = " select max(ID)" + " from   tblEventSupplierItem" + " where  EventID = " + EventItems.this.eventID
                    + " and    EventSupplierID = " + eventSupplierID;
            try {
                ResultSet resultSet = DatabaseManager.executeQuery( "db_statement", query );
                if( resultSet.next( ) ) {
                    eventSupplierItemID = resultSet.getInt( 1 );
                }
                resultSet.close( );
            } catch( SQLException ex ) {
                throw new Exception( ex.getMessage( ) + " [" + ex.getSQLState( ) + "] Database error code:" + ex.getErrorCode( ) );
            } catch( Exception ex ) {
                throw ex;
            }
            eventSupplierItemID++;

            return eventSupplierItemID;
        }


        /**
         * This returns a unique supplier item ID for the supplier ID
         *
         * @param supplierID long This is the supplier ID
         * @return int This is a unique supplier item ID
         */
        private int getSupplierItemID( long supplierID ) throws Exception {
            // Same rule per supplier: existing IDs 1 and 4 give 5, and a supplier with no items
            // gets 1.
            int supplierItemID = 0;

            String query = " select max(ID)" + " from   tblSupplierItem" + " where  SupplierID = " + supplierID;
            try {
                ResultSet resultSet = DatabaseManager.executeQuery( "db_statement", query );
                if( resultSet.next( ) ) {
                    supplierItemID = resultSet.getInt( 1 );
                }
                resultSet.close( );
            } catch( SQLException ex ) {
                throw new Exception( ex.getMessage( ) + " [" + ex.getSQLState( ) + "] Database error code:" + ex.getErrorCode( ) );
            } catch( Exception ex ) {
                throw ex;
            }
            supplierItemID++;

            return supplierItemID;
        }


        /**
         * This checks whether or not the row currently exists on the database
         *
         * @param rowId int This is the row ID number
         * @return boolean This value is set when the record already exists in
         * the database
         */
        private boolean checkDBRow( int rowId ) throws Exception {
            boolean DBrecord = false;

            // A row with either ID key null has never been saved and is reported absent without a
            // query.
            if( this.getKeyValueAt( rowId, 0 ) == null
                    || this.getKeyValueAt( rowId, 1 ) == null ) {
                return DBrecord;
            }

            int eventSupplierID = ( ( Integer ) this.getKeyValueAt( rowId, 0 ) ).intValue( );
            int eventSupplierItemID = ( ( Integer ) this.getKeyValueAt( rowId, 1 ) ).intValue( );

            /*
             * Check whether or not the record exists
             */
            try {
                // Otherwise the stored item is looked up by event, event supplier and item ID.
                String query = " select 0" + " from   tblEventSupplierItem" + " where  EventID = " + EventItems.this.eventID
                        + " and    EventSupplierID = " + eventSupplierID + " and    ID = " + eventSupplierItemID;
                this.resultSet = DatabaseManager.executeQuery( "db_statement", query );
                if( this.resultSet.next( ) ) {
                    DBrecord = true;
                }
                this.resultSet.close( );
            } catch( SQLException ex ) {
                throw new Exception( ex.getMessage( ) + " [" + ex.getSQLState( ) + "] Database error code:" + ex.getErrorCode( ) );
            } catch( Exception ex ) {
                throw ex;
            }

            return DBrecord;
        }


        public int getColumnCount( ) {
            return this.columnNames.length;
        }


        public int getRowCount( ) {
            return this.rows.size( );
        }


        public String getColumnName( int column ) {
            if( this.columnNames[ column ] != null ) {
                return this.columnNames[ column ];
            }
            return "";
        }


        public Class getColumnClass( int column ) {
            // Column 0 reports Boolean and every other column String, matching the values kept in
            // the row vectors; amounts are stored as formatted text.
            if( column == 0 ) {
                return Boolean.class;
            }
            if( column == 1 ) {
                return String.class; // supplier Name
            }
            if( column == 2 ) {
                return String.class; // Description
            }
            if( column == 3 ) {
                return String.class; // Quantity
            }
            if( column == 4 ) {
                return String.class; // Price In
            }
            if( column == 5 ) {
                return String.class; // Total In
            }
            if( column == 6 ) {
                return String.class; // Price Out
            }
            if( column == 7 ) {
                return String.class; // Total Out
            }
            if( column == 8 ) {
                return String.class; // Comm. %
            }
            if( column == 9 ) {
                return String.class; // Comm. Amt
            }
            if( column == 10 ) {
                return String.class; // Margin
            }
            return Object.class;
        }


        public boolean isCellEditable( int row, int column ) {
            /*
             * Never allow editing of supplier column
             */
            if( column == 1 ) {
                // The supplier column is fixed by add from the chosen supplier, so it is the only
                // cell never editable.
                return false;
            }

            return true;
        }


        public Object getKeyValueAt( int aRow, int aColumn ) {
            // Key columns are 0 for the event supplier ID, 1 for the item ID and 2 for the contact
            // ID; an index outside the vectors makes elementAt throw.
            Vector<Object> key = this.keys.elementAt( aRow );
            return key.elementAt( aColumn );
        }


        public Object getValueAt( int aRow, int aColumn ) {
            Vector<Object> row = this.rows.elementAt( aRow );
            return row.elementAt( aColumn );
        }


        public void setKeyValueAt( Object value, int row, int column ) {
            // Changes a key without firing table events or marking the row pending.
            Vector<Object> keyRow = this.keys.elementAt( row );
            keyRow.setElementAt( value, column );
        }


        public void setValueAt( Object value, int row, int column ) {
            /*
             * Ensure we have a valid quantity value
             */
            if( column == 3 ) {
                // Quantity text is run through a number field and stored in that field's own text
                // form. Invalid input shows the field's message, reopens the same cell and stores
                // nothing.
                LightNumberField num = new LightNumberField( );
                try {
                    num.setNumber( ( String ) value );
                    value = num.getText( );
                } catch( Exception ex ) {
                    JOptionPane.showMessageDialog(
                            EventItems.this.parentFrame, ex.getMessage( ),
                            "Error", JOptionPane.ERROR_MESSAGE );
                    EventItems.this.editCell( row, column );
                    return;
                }
            }
            /*
             * Ensure we have valid amount and rate values
             */
            if( column == 4 || column == 5 || column == 6 || column == 7 || column == 8 || column == 9 || column == 10 ) {
                // Columns 4 to 10 are parsed the same way with the amount format, except column 8,
                // which uses the rate format.
                LightAmountField amnt = new LightAmountField( );
                if( column == 8 ) {
                    amnt.setAmountFormat( Params.rateFormat );
                } else {
                    amnt.setAmountFormat( Params.amountFormat );
                }
                try {
                    amnt.setAmount( ( String ) value );
                    value = amnt.getText( );
                } catch( Exception ex ) {
                    JOptionPane.showMessageDialog(
                            EventItems.this.parentFrame, ex.getMessage( ),
                            "Error", JOptionPane.ERROR_MESSAGE );
                    EventItems.this.editCell( row, column );
                    return;
                }
            }

            /*
             * Update the table with the new values
             */
            if( !this.calcAmounts ) {
                // A user edit marks the row pending once. Writes made by calculateAmounts run with
                // calcAmounts set and skip this, since the outer call has already marked the row.
                if( this.modifiedRows.indexOf( new Integer( row ) ) < 0 ) {
                    this.modifiedRows.addElement( new Integer( row ) );
                }
            }

            Vector<Object> dataRow = this.rows.elementAt( row );
            dataRow.setElementAt( value, column );
            // Only the one cell is reported changed, so the table keeps its columns.
            this.fireTableCellUpdated( row, column );

            /*
             * Update the totals
             */
            if( column == 0 ) {
                // Toggling include changes which rows count toward the supplier totals.
                EventItems.this.updateTotals( );
            }

            /*
             * Auto-calculate appropriate amounts on entry to certain fields
             */
            if( ( column == 3 || column == 4 || column == 5 || column == 6
                    || column == 7 || column == 8 || column == 9 || column == 10 )
                    && !this.calcAmounts ) {
                // Editing columns 3 to 10 recalculates the row. calcAmounts is set around the call
                // so the writes calculateAmounts makes through setValueAt neither start another
                // calculation nor mark rows pending.
                this.calcAmounts = true;
                this.calculateAmounts( row, column );
                this.calcAmounts = false;
            }
        }


        /**
         * This calculates the total price amounts for the supplied line item
         *
         * @param rowId int The line item row id to calculate total amounts for
         */
        private void calculateAmounts( int rowId, int column ) {
            LightNumberField quantity = new LightNumberField( );
            LightAmountField unitPriceIn = new LightAmountField( );
            LightAmountField totalPriceIn = new LightAmountField( );
            LightAmountField unitPriceOut = new LightAmountField( );
            LightAmountField totalPriceOut = new LightAmountField( );
            LightAmountField commissionRate = new LightAmountField( );
            LightAmountField commissionAmount = new LightAmountField( );
            LightAmountField margin = new LightAmountField( );

            // Each call parses the row's current text into fresh fields; a cell that fails to
            // parse, such as a null cell in a new row, leaves its field at its initial value.
            unitPriceIn.setAmountFormat( Params.amountFormat );
            totalPriceIn.setAmountFormat( Params.amountFormat );
            unitPriceOut.setAmountFormat( Params.amountFormat );
            totalPriceOut.setAmountFormat( Params.amountFormat );
            commissionRate.setAmountFormat( Params.rateFormat );
            commissionAmount.setAmountFormat( Params.amountFormat );
            margin.setAmountFormat( Params.amountFormat );

            try {
                quantity.setNumber( ( String ) this.getValueAt( rowId, 3 ) );
            } catch( Exception e ) {
            }
            try {
                unitPriceIn.setAmount( ( String ) this.getValueAt( rowId, 4 ) );
            } catch( Exception e ) {
            }
            try {
                totalPriceIn.setAmount( ( String ) this.getValueAt( rowId, 5 ) );
            } catch( Exception e ) {
            }
            try {
                unitPriceOut.setAmount( ( String ) this.getValueAt( rowId, 6 ) );
            } catch( Exception e ) {
            }
            try {
                totalPriceOut.setAmount( ( String ) this.getValueAt( rowId, 7 ) );
            } catch( Exception e ) {
            }
            try {
                commissionRate
                        .setAmount( ( String ) this.getValueAt( rowId, 8 ) );
            } catch( Exception e ) {
            }
            try {
                commissionAmount.setAmount( ( String ) this.getValueAt( rowId,
                        9 ) );
            } catch( Exception e ) {
            }
            try {
                margin.setAmount( ( String ) this.getValueAt( rowId, 10 ) );
            } catch( Exception e ) {
            }

            /*
             * Quantity
             */
            if( column == 3 ) {
                // Quantity change: both totals become quantity times unit price, commission
                // becomes total out times rate over 100, and margin becomes total out less total
                // in less commission. Quantity 3, price in 10, price out 20 and rate 5 give total
                // in 30, total out 60, commission 3 and margin 27.
                totalPriceIn.setAmount( quantity.getNumber( )
                        * unitPriceIn.getAmount( ) );
                totalPriceOut.setAmount( quantity.getNumber( )
                        * unitPriceOut.getAmount( ) );
                commissionAmount.setAmount( totalPriceOut.getAmount( )
                        * commissionRate.getAmount( ) / 100 );
                margin.setAmount( totalPriceOut.getAmount( )
                        - totalPriceIn.getAmount( )
                        - commissionAmount.getAmount( ) );
            }
            /*
             * Unit price in
             */
            if( column == 4 ) {
                // A new unit price in changes total in and margin only; total out and commission
                // are untouched.
                totalPriceIn.setAmount( quantity.getNumber( )
                        * unitPriceIn.getAmount( ) );
                margin.setAmount( totalPriceOut.getAmount( )
                        - totalPriceIn.getAmount( )
                        - commissionAmount.getAmount( ) );
            }
            /*
             * Total price in
             */
            if( column == 5 ) {
                // A typed total in is kept and only the margin follows it; total in 35 with total
                // out 60 and commission 3 gives margin 22.
                margin.setAmount( totalPriceOut.getAmount( )
                        - totalPriceIn.getAmount( )
                        - commissionAmount.getAmount( ) );
            }
            /*
             * Unit price out
             */
            if( column == 6 ) {
                // A new unit price out changes total out, then commission and margin as for a
                // quantity change.
                totalPriceOut.setAmount( quantity.getNumber( )
                        * unitPriceOut.getAmount( ) );
                commissionAmount.setAmount( totalPriceOut.getAmount( )
                        * commissionRate.getAmount( ) / 100 );
                margin.setAmount( totalPriceOut.getAmount( )
                        - totalPriceIn.getAmount( )
                        - commissionAmount.getAmount( ) );
            }
            /*
             * Total price out
             */
            if( column == 7 ) {
                // A typed total out is kept even when it differs from quantity times price out;
                // commission and margin follow from it.
                commissionAmount.setAmount( totalPriceOut.getAmount( )
                        * commissionRate.getAmount( ) / 100 );
                margin.setAmount( totalPriceOut.getAmount( )
                        - totalPriceIn.getAmount( )
                        - commissionAmount.getAmount( ) );
            }
            /*
             * Commission rate
             */
            if( column == 8 ) {
                // A new rate recomputes the commission amount; total out 60 at rate 10 gives 6,
                // and the margin falls by the same amount.
                commissionAmount.setAmount( totalPriceOut.getAmount( )
                        * commissionRate.getAmount( ) / 100 );
                margin.setAmount( totalPriceOut.getAmount( )
                        - totalPriceIn.getAmount( )
                        - commissionAmount.getAmount( ) );
            }
            /*
             * Commission amount
             */
            if( column == 9 ) {
                // A typed commission amount is kept instead of rate times total out; only the
                // margin follows it.
                margin.setAmount( totalPriceOut.getAmount( )
                        - totalPriceIn.getAmount( )
                        - commissionAmount.getAmount( ) );
            }

            /*
             * Now update the table row details
             */
            this.setValueAt( quantity.getText( ), rowId, 3 );
            // All eight numeric cells are written back, changed or not, so each shows its
            // formatted text; calcAmounts is set during these calls.
            this.setValueAt( unitPriceIn.getText( ), rowId, 4 );
            this.setValueAt( totalPriceIn.getText( ), rowId, 5 );
            this.setValueAt( unitPriceOut.getText( ), rowId, 6 );
            this.setValueAt( totalPriceOut.getText( ), rowId, 7 );
            this.setValueAt( commissionRate.getText( ), rowId, 8 );
            this.setValueAt( commissionAmount.getText( ), rowId, 9 );
            this.setValueAt( margin.getText( ), rowId, 10 );

            /*
             * Finally, update the event total fields
             */
            EventItems.this.updateTotals( );
        }


        /**
         * This updates calculated amounts for all items of the supplied supplier ID
         *
         * @param supplierID Long This is the supplier ID to check for value
         */
        private void setTotals( long supplierID ) {
            // Sums six columns over rows that belong to the given contact and are included. Unit
            // prices are summed as well as totals, so the first and third sums add up unit prices
            // rather than line amounts.
            float totalPriceIn = 0.0f;
            float totalTotalIn = 0.0f;
            float totalPriceOut = 0.0f;
            float totalTotalOut = 0.0f;
            float totalCommission = 0.0f;
            float totalMargin = 0.0f;

            LightAmountField unitPriceIn = new LightAmountField( );
            LightAmountField totalIn = new LightAmountField( );
            LightAmountField unitPriceOut = new LightAmountField( );
            LightAmountField totalOut = new LightAmountField( );
            LightAmountField commissionAmount = new LightAmountField( );
            LightAmountField margin = new LightAmountField( );

            unitPriceIn.setAmountFormat( Params.amountFormat );
            totalIn.setAmountFormat( Params.amountFormat );
            unitPriceOut.setAmountFormat( Params.amountFormat );
            totalOut.setAmountFormat( Params.amountFormat );
            commissionAmount.setAmountFormat( Params.amountFormat );
            margin.setAmountFormat( Params.amountFormat );

            // Each row is read in full before the check; if any cast or parse in the row throws,
            // for example on a blank amount in a new row, the row is skipped and adds nothing.
            for( int row = 0; row < this.rows.size( ); row++ ) {
                try {
                    // Key 2 holds the contact ID as a Long, as set by executeQuery and add.
                    long rowSupplierID = ( ( Long ) this.getKeyValueAt( row, 2 ) ).longValue( );
                    boolean inclItem = ( ( Boolean ) this.getValueAt( row, 0 ) ).booleanValue( );
                    unitPriceIn.setAmount( ( String ) this.getValueAt( row, 4 ) );
                    totalIn.setAmount( ( String ) this.getValueAt( row, 5 ) );
                    unitPriceOut.setAmount( ( String ) this.getValueAt( row, 6 ) );
                    totalOut.setAmount( ( String ) this.getValueAt( row, 7 ) );
                    commissionAmount.setAmount( ( String ) this.getValueAt( row,
                            9 ) );
                    margin.setAmount( ( String ) this.getValueAt( row, 10 ) );

                    if( rowSupplierID == supplierID && inclItem ) {
                        // The sums are kept as float, so each double amount is narrowed on every
                        // addition.
                        totalPriceIn = ( float ) ( totalPriceIn
                                + unitPriceIn.getAmount( ) );
                        totalTotalIn = ( float ) ( totalTotalIn
                                + totalIn.getAmount( ) );
                        totalPriceOut = ( float ) ( totalPriceOut
                                + unitPriceOut.getAmount( ) );
                        totalTotalOut = ( float ) ( totalTotalOut
                                + totalOut.getAmount( ) );
                        totalCommission = ( float ) ( totalCommission
                                + commissionAmount.getAmount( ) );
                        totalMargin = ( float ) ( totalMargin
                                + margin.getAmount( ) );
                    }
                } catch( Exception ex ) {
                }
            }
            // The totals panel receives the contact ID and the six sums; two included rows with
            // total out 60 and 40 give a fourth sum of 100.
            EventItems.this.supplierTotals.setTotals( supplierID,
                    totalPriceIn, totalTotalIn, totalPriceOut, totalTotalOut,
                    totalCommission, totalMargin );
        }


        /**
         * This returns update status
         *
         * @return boolean
         */
        public boolean modified( ) {
            if( this.modifiedRows.isEmpty( ) ) {
                return false;
            }
            return true;
        }


        /**
         * This returns a string of descriptions separated by a newline
         * character
         */
        public String getDescriptions( ) {
            // Joins the non-empty descriptions in row order with newlines and no trailing newline;
            // rows Chairs, blank and Tables give Chairs, a newline, then Tables.
            String descriptions = "";
            for( int i = 0; i < this.rows.size( ); i++ ) {
                String description = ( String ) this.getValueAt( i, 2 );
                if( description != null && !description.equals( "" ) ) {
                    if( !descriptions.equals( "" ) ) {
                        descriptions = descriptions + "\n";
                    }
                    descriptions = descriptions + description;
                }
            }
            return descriptions;
        }
    }

    // //////////////////////////////////////////////////////////////////////////////////////
    // End EventItemsModel
    // //////////////////////////////////////////////////////////////////////////////////////
    /**
     * This is an auto-complete cell editor for editing table cells
     */
    class AutoCompleteCellEditor extends DefaultCellEditor {
        private TextFieldList list;


        public AutoCompleteCellEditor( TextFieldList list ) {
            // Edits through the text field the TextFieldList exposes for auto-completion, made
            // opaque so the cell background is painted.
            super( list.getAutoCompleteField( ) );
            this.list = list;
            this.list.getAutoCompleteField( ).setOpaque( true );
            this.list.getAutoCompleteField( ).addFocusListener(
                    new FocusAdapter( ) {

                        public void focusLost( FocusEvent fe ) {
                            AutoCompleteCellEditor.this.focusLostAction( );
                        }
                    } );
        }


        private void focusLostAction( ) {
        }


        /**
         * Listeners go to the auto-complete field, the component that actually receives input.
         */
        public void addMouseListener( MouseListener l ) {
            this.list.getAutoCompleteField( ).addMouseListener( l );
        }


        public void addKeyListener( KeyListener l ) {
            this.list.getAutoCompleteField( ).addKeyListener( l );
        }


        public Font getFont( ) {
            return this.list.getAutoCompleteField( ).getFont( );
        }


        public void setFont( Font f ) {
            this.list.getAutoCompleteField( ).setFont( f );
        }
    }


    /**
     * This is an auto-complete combo box editor for editing table cells
     */
    class AutoCompleteComboBoxEditor implements ComboBoxEditor {
        /**
         * The editor delegates every call to this list's auto-complete field.
         */
        private TextFieldList list;
        private JComboBox cb;


        AutoCompleteComboBoxEditor( ) {
            this.list.addItemListener( new ItemListener( ) {

                public void itemStateChanged( ItemEvent e ) {
                }
            } );
        }


        /**
         * setColumnCells builds the editor through this constructor with the description list and
         * combo box.
         */
        AutoCompleteComboBoxEditor( TextFieldList lst, JComboBox chkbox ) {
            this.list = lst;
            this.cb = chkbox;
            this.list.addItemListener( new ItemListener( ) {

                public void itemStateChanged( ItemEvent e ) {
                }
            } );
        }


        public void setList( TextFieldList lst ) {
            this.list = lst;
        }


        public void setComboBox( JComboBox chkbox ) {
            this.cb = chkbox;
        }


        /**
         * The combo box shows the auto-complete field as its edit area, and setColumnCells
         * attaches its focus handlers to this component.
         */
        public Component getEditorComponent( ) {
            return this.list.getAutoCompleteField( );
        }


        public void addActionListener( ActionListener l ) {
            this.list.getAutoCompleteField( ).addActionListener( l );
        }


        public void addKeyListener( KeyListener l ) {
            this.list.getAutoCompleteField( ).addKeyListener( l );
        }


        public void removeActionListener( ActionListener l ) {
        }


        public void selectAll( ) {
        }


        /**
         * setItem and getItem move text in and out of the field; the Tab and focus handlers read
         * the typed description through getItem.
         */
        public void setItem( Object item ) {
            this.list.getAutoCompleteField( ).setText( ( String ) item );
        }


        public Object getItem( ) {
            return this.list.getAutoCompleteField( ).getText( );
        }
    }


    /**
     * This is a cell editor for editing table cells with a combo box
     */
    public class ComboBoxCellEditor extends DefaultCellEditor {
        private JComboBox cb;


        /**
         * Wraps the description combo box as a standard combo box cell editor, whose cell editor
         * value is the combo's selected item.
         */
        public ComboBoxCellEditor( JComboBox cb ) {
            super( cb );
            this.cb = cb;
            this.cb.setOpaque( true );
        }


        /**
         * Listeners go to the combo box itself.
         */
        public void addMouseListener( MouseListener l ) {
            this.cb.addMouseListener( l );
        }


        public void addKeyListener( KeyListener l ) {
            this.cb.addKeyListener( l );
        }


        public Component getTableCellEditorComponent( final JTable table, final Object value, final boolean isSelected, final int row, final int column ) {
            // Each time editing starts, the combo box is refilled with the descriptions recorded
            // for the row's supplier, a blank first, and the cell's current value is selected. If
            // loading fails the combo box keeps its previous items and editing still begins.
            try {
                final String[] supplierDescriptions = this.getSupplierDescriptions( row );
                this.cb.removeAllItems( );
                for( int i = 0; i < supplierDescriptions.length; i++ ) {
                    this.cb.addItem( supplierDescriptions[ i ] );
                }
                EventItems.this.descriptionList = new TextFieldList(
                        supplierDescriptions );
                // An editable combo box accepts a selected value that is not in its list, so a
                // description not yet recorded for the supplier still appears.
                this.cb.setSelectedItem( value );
            } catch( Exception e ) {
            }

            return this.cb;
        }


        private String[] getSupplierDescriptions( int row ) throws Exception {
            String[] supplierDescriptions = new String[ 0 ];
            Vector<String> descriptions = new Vector<String>( );
            // A blank is placed first so the list offers an empty choice ahead of the stored
            // descriptions.
            descriptions.addElement( "" );
            // Key 2 must hold the contact ID as a Long; add and executeQuery both set it that way.
            long supplierID = ( ( Long ) EventItems.this.eventItemsModel.getKeyValueAt( row, 2 ) ).longValue( );

            // DISTINCT drops repeated descriptions and the list is sorted by description.
            String query = " select DISTINCT Description" + " from   tblSupplierItem" + " where  SupplierID = " + supplierID
                    + " order by Description";

            try {
                ResultSet resultSet = DatabaseManager.executeQuery( "db_statement", query );
                while( resultSet.next( ) ) {
                    String description = resultSet.getString( 1 );
                    if( description != null ) {
                        description = description.trim( );
                    }
                    descriptions.addElement( description );
                }
                resultSet.close( );
            } catch( SQLException ex ) {
                throw new Exception( ex.getMessage( ) + " [" + ex.getSQLState( ) + "] Database error code:" + ex.getErrorCode( ) );
            }
            if( descriptions.isEmpty( ) ) {
                supplierDescriptions = new String[ 0 ];
            } else {
                supplierDescriptions = new String[ descriptions.size( ) ];
                for( int i = 0; i < descriptions.size( ); i++ ) {
                    supplierDescriptions[ i ] = descriptions.elementAt( i );
                }
            }

            return supplierDescriptions;
        }


        /**
         * Fires editing stopped to the table's listeners, which makes JTable store the editor's
         * value in the model and remove the editor.
         */
        public void stopEditing( ) {
            this.fireEditingStopped( );
        }
    }

}
