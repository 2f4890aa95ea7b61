/*
 * Shows event item totals as a single header line: an eight-column JTable with no body rows, whose
 * column names are the formatted totals. setTotals stores six floats in LightAmountField holders.
 * The inner model reads their text back in getColumnName whenever the table rebuilds its columns.
 * init applies Params.amountFormat to those holders. Rebuilding the columns resets their widths,
 * so setTotals re-applies the widths afterwards.
 */
package com.welrira.p2p;

import com.welrira.textfields.LightAmountField;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

class EventItemsTotals extends javax.swing.JPanel
{
    private Object parent;
    /**
     * The model exists before the amount fields below are initialised, and the JTable on the next
     * line asks it for column names straight away, which is why getColumnName checks each field
     * for null.
     */
    private EventItemsTotalsModel eventItemsTotalsModel = new EventItemsTotalsModel();
    private JTable eventItemsTotalsTable = new JTable(eventItemsTotalsModel);
    private JScrollPane eventItemsTotalsTableScrollPane = new JScrollPane(eventItemsTotalsTable);

 	/**
 	 * These fields are never added to the panel; they only hold and format the amounts, and their
 	 * text becomes the header labels.
 	 */
 	private LightAmountField totalPriceIn = new LightAmountField();
 	private LightAmountField totalTotalIn = new LightAmountField();
 	private LightAmountField totalPriceOut = new LightAmountField();
 	private LightAmountField totalTotalOut = new LightAmountField();
 	private LightAmountField totalCommission = new LightAmountField();
 	private LightAmountField totalMargin = new LightAmountField();

  	EventItemsTotals(Object parent) 
	{
		this.parent = parent;

        resultsTable();

	    eventItemsTotalsTableScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

	    // ========| Layout Manager for this JPanel:
	    setLayout(new BorderLayout(0, 0));

 	    add(eventItemsTotalsTableScrollPane, BorderLayout.CENTER); 
	}

    private void resultsTable() 
    {
        // Height 0 leaves room for the header alone, since the model reports no rows.
        eventItemsTotalsTable.setPreferredScrollableViewportSize(new Dimension(956, 0)); 
        setColumnSizes();
        setColumnCells();
   		eventItemsTotalsTable.setShowHorizontalLines(false);
   	}
   	
 	private void setColumnSizes() 
   	{
		TableColumn column = null;

		// Column 0 holds the label and the seven amount columns get 68 each, so the preferred
		// widths sum to 530 + 7 × 68 = 1006.
		column = eventItemsTotalsTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(530);

		column = eventItemsTotalsTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(68); 

		column = eventItemsTotalsTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(68); 

		column = eventItemsTotalsTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(68); 

		column = eventItemsTotalsTable.getColumnModel().getColumn(4);
		column.setPreferredWidth(68); 

		column = eventItemsTotalsTable.getColumnModel().getColumn(5);
		column.setPreferredWidth(68); 

		column = eventItemsTotalsTable.getColumnModel().getColumn(6);
		column.setPreferredWidth(68); 

		column = eventItemsTotalsTable.getColumnModel().getColumn(7);
		column.setPreferredWidth(68); 
   	}

    private void setColumnCells()
    {
	    // The table header shares this one default renderer across its cells, so the tooltip and
	    // right alignment apply to all eight columns.
	    TableCellRenderer headerRenderer = eventItemsTotalsTable.getTableHeader().getDefaultRenderer();
	    if (headerRenderer instanceof DefaultTableCellRenderer)
	    {
	        ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Event Supplier Item Totals" );
	        ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.RIGHT);
	    }
    }

  	public void init() 
  	{
  		totalPriceIn.setAmountFormat(Params.amountFormat);
 		totalTotalIn.setAmountFormat(Params.amountFormat);
 		totalPriceOut.setAmountFormat(Params.amountFormat);
 		totalTotalOut.setAmountFormat(Params.amountFormat);
 		totalCommission.setAmountFormat(Params.amountFormat);
 		totalMargin.setAmountFormat(Params.amountFormat);
	}
	
    public void setTotals(float totalPriceIn, float totalTotalIn, float totalPriceOut, float totalTotalOut, float totalCommission, float totalMargin) 
    {
  		this.totalPriceIn.setAmount(totalPriceIn);
 		this.totalTotalIn.setAmount(totalTotalIn);
 		this.totalPriceOut.setAmount(totalPriceOut);
 		this.totalTotalOut.setAmount(totalTotalOut);
 		this.totalCommission.setAmount(totalCommission);
 		this.totalMargin.setAmount(totalMargin);
        try 
        {
    	    // JTable treats a null event as a structure change: it recreates the columns and
    	    // re-reads their names from getColumnName, which drops the preferred widths and is why
    	    // setColumnSizes runs again below.
    	    eventItemsTotalsModel.fireTableChanged(null);
   		}
   		catch (Exception e) {}
   		setColumnSizes();
   		setColumnCells();
    }

 	class EventItemsTotalsModel extends AbstractTableModel 
 	{
	 	public EventItemsTotalsModel()
    	{
	 	}
	 	
	    public int getColumnCount()
	    {
	  	    return(8);
		}

   		public int getRowCount()
   		{
    	    // The totals live only in the header, so there are no body cells and getValueAt is not
    	    // used for display.
    	    return(0);
   		}

      	public String getColumnName(int column) 
  	   	{             	
			String totalPriceInAmnt = "";
			if (totalPriceIn != null) totalPriceInAmnt = totalPriceIn.getText();
			String totalTotalInAmnt = "";
			if (totalTotalIn != null) totalTotalInAmnt = totalTotalIn.getText();
			String totalPriceOutAmnt = "";
			if (totalPriceOut != null) totalPriceOutAmnt = totalPriceOut.getText();
			String totalTotalOutAmnt = "";
			if (totalTotalOut != null) totalTotalOutAmnt = totalTotalOut.getText();
			String totalCommissionAmnt = "";
			if (totalCommission != null) totalCommissionAmnt = totalCommission.getText();
			String totalMarginAmnt = "";
			if (totalMargin != null) totalMarginAmnt = totalMargin.getText();
		
			// Column 5 has no total and stays blank; each amount gets a trailing space so the
			// right-aligned text stays clear of the cell edge.
			if (column == 0) return "Total: ";
			else if (column == 1) return totalPriceInAmnt + " ";
			else if (column == 2) return totalTotalInAmnt + " ";
			else if (column == 3) return totalPriceOutAmnt + " "; 
			else if (column == 4) return totalTotalOutAmnt + " "; 
			else if (column == 5) return ""; 
			else if (column == 6) return totalCommissionAmnt + " "; 
			else if (column == 7) return totalMarginAmnt + " ";
			else
            	return("");
        }

   		public Object getValueAt(int aRow, int aColumn) 
   		{
			return(null);
		}
    }

}
