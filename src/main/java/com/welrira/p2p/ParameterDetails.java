/*
 * Builds a Swing settings panel for system-wide date, date-time and amount display formats, kept
 * in the row with ID 1 of tblSystemParameters. The constructor creates the controls through
 * setupFields and lays them out through setupPanel. Listeners on the delimiter, flag, symbol and
 * spinner controls rerun setupDateFormat, setupDateTimeFormat or setupAmounts, so the example
 * lists and the two sample amounts follow each change. find fills the controls from the row or
 * falls back to clear, save inserts or updates the row and then copies the choices into the shared
 * Params state, and modified compares the stored row with the controls.
 */
package com.welrira.p2p;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.DateField;
import com.welrira.textfields.DateTimeField;
import com.welrira.textfields.FormattedTextField;

import java.sql.ResultSet;
import java.sql.SQLException;

////////////////////////////////////////////////////////////////////////////////
class ParameterDetails extends javax.swing.JPanel implements ApplicationScreenInterface
{
/**
 * The order of entries matters: save and modified use the selected index of this combo, so "DMY"
 * is stored as 0 and "MDY" as 1.
 */
private String[]			dateInputFormats = {"DMY", "MDY"};
/**
 * Each entry is a single character, so the charAt(0) used by save, modified and the rebuild
 * methods yields the whole delimiter; the first entry is a space.
 */
private String[]		dateDelimiters   = {" ", "-", "/", "."};
private String[]		timeDelimiters	        = {" ", ":", "."};
/**
 * The two separator lists hold the same characters in opposite order, so their first entries give
 * ',' for grouping and '.' for decimals.
 */
private String[]		amountGroupDelimiters    = {",", "."};
private String[]		amountDecimalDelimiters  = {".", ","};


private javax.swing.JComboBox	dateInputFormat	  = new javax.swing.JComboBox(dateInputFormats);
private javax.swing.JComboBox	dateDelimiter     = new javax.swing.JComboBox(dateDelimiters);
private javax.swing.JComboBox	timeDelimiter     = new javax.swing.JComboBox(timeDelimiters);
/**
 * Each row is a sample rendering of the current date, and the index of the selected row is the
 * format code that save writes as DateFormat.
 */
private javax.swing.JList		dateFormat         = new javax.swing.JList();
/**
 * Rows here are date-time samples; the selected index is written as DateTimeFormat.
 */
private javax.swing.JList		dateTimeFormat     = new javax.swing.JList();
private javax.swing.JScrollPane	dateFormatPane     = new javax.swing.JScrollPane(dateFormat);
private javax.swing.JScrollPane	dateTimeFormatPane = new javax.swing.JScrollPane(dateTimeFormat);

private javax.swing.JComboBox	amountGroupDelimiter   = new javax.swing.JComboBox(amountGroupDelimiters);
private javax.swing.JComboBox	amountDecimalDelimiter = new javax.swing.JComboBox(amountDecimalDelimiters);
/**
 * Index 0 of Params.amountCurrencySymbols means no symbol: setupAmounts and save only set and show
 * a symbol when the selected index is above 0.
 */
private javax.swing.JComboBox	amountCurrencySymbol = new javax.swing.JComboBox(Params.amountCurrencySymbols);
private FormattedTextField	currencyCode               	= new FormattedTextField(4);
/**
 * Starts checked, and clear forces it back to checked instead of reading a setting from Params.
 */
private javax.swing.JCheckBox	showGroupDelimiter   = new javax.swing.JCheckBox("Use thousands separator", true);
private javax.swing.JCheckBox	showNegativeInRed    = new javax.swing.JCheckBox("Show negative amounts in red");
/**
 * Both sample fields are created in setupFields, which must run before setupAmounts fills them and
 * before setupAmountPanel adds them to a box.
 */
private com.welrira.textfields.AmountField	positiveAmount;
private com.welrira.textfields.AmountField	negativeAmount;

private Integer       value     = new Integer(2);
private Integer       min       = new Integer(0);
private Integer       max       = new Integer(10);
private Integer       step      = new Integer(1);
/**
 * Decimal places run from 0 to 10 in steps of 1 and start at 2; the value feeds the pattern built
 * in setupAmounts and the DecimalPlaces column.
 */
private javax.swing.SpinnerNumberModel decimalPlacesModel =
 new javax.swing.SpinnerNumberModel(value, min, max, step);
private javax.swing.JSpinner	decimalPlaces = new javax.swing.JSpinner(decimalPlacesModel);

/**
 * Remembered list selections. JList.setListData replaces the model and clears the selection, so
 * setupDateFormat and setupDateTimeFormat reapply these indices after each rebuild; they are
 * loaded from Params in setupFields and clear.
 */
private int  selectedDateFormat = 0;
private int  selectedDateTimeFormat = 0;

/**
 * Shared by find and save for their queries; modified reads through its own local result set
 * instead.
 */
private ResultSet resultSet = null;
////////////////////////////////////////////////////////////////////////////////
ParameterDetails()
{
	//-------------------------------------------------
	// Set up fields
	//-------------------------------------------------
	setupFields();

	// setupFields must run first, because it creates the sample amount fields that setupPanel
	// places in the amount panel.
	javax.swing.JPanel   parameterPanel =  setupPanel();

	//-------------------------------------------------
	// Position Panel
	//-------------------------------------------------
	javax.swing.Box      workBox     = javax.swing.Box.createVerticalBox();
	// The 60-pixel strut pushes the settings down from the top edge; the centred FlowLayout
	// without gaps keeps the box at its preferred size in the middle.
	workBox.add(javax.swing.Box.createVerticalStrut(60));
	workBox.add(parameterPanel);
	setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 0, 0));
	add(workBox);

	// Passing null removes any custom focus traversal policy from the shared application frame, so
	// focus follows the inherited default order.
	Params.frame.setFocusTraversalPolicy(null);
}
////////////////////////////////////////////////////////////////////////////////
private void setupFields()
{
//-------------------------------------------------
// Set Up AmountFields
//-------------------------------------------------
 positiveAmount = new AmountField(10);
 negativeAmount = new AmountField(10);

//-------------------------------------------------
// Set Up Lists
//-------------------------------------------------
 dateFormatPane.setBorder(
 new javax.swing.border.TitledBorder("Date format"));
 dateTimeFormatPane.setBorder(
 new javax.swing.border.TitledBorder("Date-time format"));
 // Single selection gives one format code per list, matching the single index that save stores for
 // each.
 dateFormat.setSelectionMode(
	javax.swing.ListSelectionModel.SINGLE_SELECTION);
 dateTimeFormat.setSelectionMode(
	javax.swing.ListSelectionModel.SINGLE_SELECTION);
 // Ten visible rows show most of the 12 date samples; the 24 date-time samples need the scroll
 // pane.
 dateFormat.setVisibleRowCount(10);
 dateTimeFormat.setVisibleRowCount(10);

//-------------------------------------------------
// Set Up ComboBoxes
//-------------------------------------------------
 dateInputFormat.setPreferredSize(new java.awt.Dimension(55,
   20));
 // Fixed preferred sizes keep the one-character combos narrow; the date input format combo above
 // is wider for its three-letter entries.
 dateDelimiter.setPreferredSize(new java.awt.Dimension(35,
	20));
 timeDelimiter.setPreferredSize(new java.awt.Dimension(35,
	20));
 amountGroupDelimiter.setPreferredSize(new java.awt.Dimension(35,
	20));
 amountDecimalDelimiter.setPreferredSize(new java.awt.Dimension(35,
	20));
 amountCurrencySymbol.setPreferredSize(new java.awt.Dimension(35,
	20));
 // Non-editable combos only select items from their own lists, so setSelectedItem in find and
 // clear leaves the current selection when the stored value is not one of the entries.
 dateInputFormat.setEditable(false);
 dateDelimiter.setEditable(false);
 timeDelimiter.setEditable(false);
 amountGroupDelimiter.setEditable(false);
 amountDecimalDelimiter.setEditable(false);
 amountCurrencySymbol.setEditable(false);
 dateInputFormat.setBackground(java.awt.Color.white);
 dateDelimiter.setBackground(java.awt.Color.white);
 timeDelimiter.setBackground(java.awt.Color.white);
 amountGroupDelimiter.setBackground(java.awt.Color.white);
 amountDecimalDelimiter.setBackground(java.awt.Color.white);
 amountCurrencySymbol.setBackground(java.awt.Color.white);
 // deriveFont keeps the current font size but switches the style to plain for each combo.
 dateInputFormat.setFont(dateInputFormat.getFont().deriveFont(java.awt.Font.PLAIN));
 dateDelimiter.setFont(dateDelimiter.getFont().deriveFont(java.awt.Font.PLAIN));
 timeDelimiter.setFont(timeDelimiter.getFont().deriveFont(java.awt.Font.PLAIN));
 amountGroupDelimiter.setFont(amountGroupDelimiter.getFont().deriveFont(java.awt.Font.PLAIN));
 amountDecimalDelimiter.setFont(amountDecimalDelimiter.getFont().deriveFont(java.awt.Font.PLAIN));
 amountCurrencySymbol.setFont(amountCurrencySymbol.getFont().deriveFont(java.awt.Font.PLAIN));

//-------------------------------------------------
// Set Currency Code Formatting
//-------------------------------------------------
 currencyCode.setFormatStyle((byte) 0);

//-------------------------------------------------
// Set Up Date Formats
//-------------------------------------------------
 selectedDateFormat = Params.dateFormat;
 // These must be set before setupDateFormat and setupDateTimeFormat run below, since both reselect
 // these indices after filling their lists.
 selectedDateTimeFormat = Params.dateTimeFormat;
 showGroupDelimiter.setForeground(Params.labelColour);
 showNegativeInRed.setForeground(Params.labelColour);

//-------------------------------------------------
// Set Up Amounts
//-------------------------------------------------
 positiveAmount.setEditable(false);
 // The sample fields only preview the format built by setupAmounts, so they take no input.
 negativeAmount.setEditable(false);

//-------------------------------------------------
// Set up Formats
//-------------------------------------------------
 setupDateFormat();
 // The first fill happens before any listener is attached; after this the three methods run only
 // from the listeners below.
 setupDateTimeFormat();
 setupAmounts();

//-------------------------------------------------
// Add listener to Date Delimiter ComboBox
//-------------------------------------------------
 dateDelimiter.addActionListener(new java.awt.event.ActionListener()
	{
	public void actionPerformed(java.awt.event.ActionEvent ae)
		{
		// The date delimiter appears in both the date and the date-time samples, so both lists are
		// rebuilt.
		setupDateFormat();
		setupDateTimeFormat();
		}
	});

//-------------------------------------------------
// Add listener to Time Delimiter ComboBox
//-------------------------------------------------
 timeDelimiter.addActionListener(new java.awt.event.ActionListener()
	{
	public void actionPerformed(java.awt.event.ActionEvent ae)
		{
		// The time delimiter only affects the date-time samples, so the date list is left as it
		// is.
		setupDateTimeFormat();
		}
	});

//-------------------------------------------------
// Add listener to Date Format List
//-------------------------------------------------
 dateFormat.addListSelectionListener(new javax.swing.event.ListSelectionListener()
	{
	public void  valueChanged(javax.swing.event.ListSelectionEvent lse)
		{
		// Rebuilding the list clears its selection and may fire this listener while nothing is
		// selected; skipping negative indices keeps the remembered format so the rebuild can
		// restore it.
		if  (dateFormat.getSelectedIndex() >= 0)
			selectedDateFormat = dateFormat.getSelectedIndex();
		}
	});

//-------------------------------------------------
// Add listener to Date-Time Format List
//-------------------------------------------------
 dateTimeFormat.addListSelectionListener(new javax.swing.event.ListSelectionListener()
	{
	public void  valueChanged(javax.swing.event.ListSelectionEvent lse)
		{
		// Same guard as for the date list: a cleared selection during setupDateTimeFormat must not
		// overwrite the remembered index.
		if  (dateTimeFormat.getSelectedIndex() >= 0)
			selectedDateTimeFormat = dateTimeFormat.getSelectedIndex();
		}
	});

//-------------------------------------------------
// Add listener to Amount Group Delimiter ComboBox
//-------------------------------------------------
 amountGroupDelimiter.addActionListener(new java.awt.event.ActionListener()
	{
	public void actionPerformed(java.awt.event.ActionEvent ae)
		{
		// Each amount control, here and below, rebuilds the whole sample format, since
		// setupAmounts reads all the controls on every call.
		setupAmounts();
		}
	});

//-------------------------------------------------
// Add listener to Amount Decimal Delimiter ComboBox
//-------------------------------------------------
 amountDecimalDelimiter.addActionListener(new java.awt.event.ActionListener()
	{
	public void actionPerformed(java.awt.event.ActionEvent ae)
		{
		setupAmounts();
		}
	});

//-------------------------------------------------
// Add listener to Show Group Delimiter flag
//-------------------------------------------------
 showGroupDelimiter.addActionListener(new java.awt.event.ActionListener()
	{
	public void actionPerformed(java.awt.event.ActionEvent ae)
		{
		// Action events come from user clicks; setSelected calls in find and clear do not reach
		// this listener.
		setupAmounts();
		}
	});

//-------------------------------------------------
// Add listener to Show Negative in Red Checkbox
//-------------------------------------------------
 showNegativeInRed.addActionListener(new java.awt.event.ActionListener()
	{
	public void actionPerformed(java.awt.event.ActionEvent ae)
		{
		setupAmounts();
		}
	});

//-------------------------------------------------
// Add listener to Currency Symbol ComboBox
//-------------------------------------------------
 amountCurrencySymbol.addActionListener(new java.awt.event.ActionListener()
	{
	public void actionPerformed(java.awt.event.ActionEvent ae)
		{
		setupAmounts();
		}
	});

//-------------------------------------------------
// Add listener to Decimal Places Spinner
//-------------------------------------------------
 decimalPlaces.addChangeListener(new javax.swing.event.ChangeListener()
	{
	public void stateChanged(javax.swing.event.ChangeEvent ce)
		{
		// The spinner reports through a ChangeListener, which runs whenever its value changes,
		// including through setValue in find and clear.
		setupAmounts();
		}
	});
}
////////////////////////////////////////////////////////////////////////////////
private javax.swing.JPanel setupPanel()
{
//-------------------------------------------------
// Create the Date and Time Panel
//-------------------------------------------------
 javax.swing.JPanel  dateTimePanel = setupDateTimePanel();
 dateTimePanel.setBorder(new javax.swing.border.TitledBorder
   (new javax.swing.border.BevelBorder(
	javax.swing.border.BevelBorder.RAISED),
	"Date & Time Format"));

//-------------------------------------------------
// Create Amount Panel
//-------------------------------------------------
 javax.swing.JPanel       amountPanel = setupAmountPanel();
 amountPanel.setBorder(new javax.swing.border.TitledBorder
   (new javax.swing.border.BevelBorder(
	javax.swing.border.BevelBorder.RAISED),
	"Amount Format"));

//-------------------------------------------------
// Setup Parameter Panel
//-------------------------------------------------
 javax.swing.JPanel       parameterPanel = new javax.swing.JPanel();
 java.awt.GridBagLayout   parameterLayout = new java.awt.GridBagLayout();
 java.awt.GridBagConstraints   parameterConstraints = 
  new java.awt.GridBagConstraints();
 parameterPanel.setLayout(parameterLayout);
 parameterConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
 // Insets give each section 20 pixels on the left and below; the space above comes from the strut
 // in the constructor.
 parameterConstraints.insets = new java.awt.Insets(0, 20, 20, 0);
 // GridBagLayout.setConstraints stores a copy, so reusing and resetting the same constraints
 // object for the amount panel leaves the date panel's settings unchanged.
 parameterLayout.setConstraints(dateTimePanel, parameterConstraints);
 parameterPanel.add(dateTimePanel);
 parameterConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
 parameterConstraints.insets = new java.awt.Insets(0, 20, 20, 0);
 parameterLayout.setConstraints(amountPanel, parameterConstraints);
 parameterPanel.add(amountPanel);

 return parameterPanel;
}
////////////////////////////////////////////////////////////////////////////////
private javax.swing.JPanel setupDateTimePanel()
{
//-------------------------------------------------
// Create Date & Time Definition Panel
//-------------------------------------------------
 javax.swing.JPanel     delimiterPanel = new javax.swing.JPanel();
 // The FlowLayout has no gaps, so the leading spaces in the labels below provide the spacing
 // between the three label-and-combo pairs.
 delimiterPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 0, 0));
 delimiterPanel.add(new javax.swing.JLabel("Date input format: "));
 delimiterPanel.add(dateInputFormat);
 delimiterPanel.add(new javax.swing.JLabel("     Date delimiter: "));
 delimiterPanel.add(dateDelimiter);
 delimiterPanel.add(new javax.swing.JLabel("     Time delimiter: "));
 delimiterPanel.add(timeDelimiter);

//-------------------------------------------------
// Create Date & Time Examples Panel
//-------------------------------------------------
 javax.swing.JPanel     formatPanel = new javax.swing.JPanel();
 // Zero rows with two columns places the date list and the date-time list side by side with a
 // 5-pixel gap.
 formatPanel.setLayout(new java.awt.GridLayout(0,2,5,0));
 formatPanel.add(dateFormatPane);
 formatPanel.add(dateTimeFormatPane);

//-------------------------------------------------
// Position Panels
//-------------------------------------------------
 javax.swing.JPanel  dateTimePanel = new javax.swing.JPanel();
 javax.swing.Box     workBox       = javax.swing.Box.createVerticalBox();
 javax.swing.Box     delimiterBox  = javax.swing.Box.createHorizontalBox();
 javax.swing.Box     formatBox     = javax.swing.Box.createHorizontalBox();
 delimiterBox.add(delimiterPanel);
 formatBox.add(formatPanel);
 workBox.add(delimiterPanel);
 // The 16-pixel strut separates the delimiter row from the example lists.
 workBox.add(javax.swing.Box.createVerticalStrut(16));
 workBox.add(formatPanel);
 dateTimePanel.add(workBox);

 return   dateTimePanel;
}
////////////////////////////////////////////////////////////////////////////////
private javax.swing.JPanel setupAmountPanel()
{
//-------------------------------------------------
// Create Amount Properties Labels Panel
//-------------------------------------------------
 javax.swing.JPanel    amountLabelPanel = new javax.swing.JPanel();
 // Eight rows: five labels, the two check boxes and a blank filler. amountFieldPanel also has
 // eight rows, so each label sits beside its control and the three empty labels there face the
 // check boxes and filler.
 amountLabelPanel.setLayout(new java.awt.GridLayout(8,0,0,0));
 amountLabelPanel.add(new javax.swing.JLabel("Thousands separator: "));
 amountLabelPanel.add(new javax.swing.JLabel("Decimal separator: "));
 amountLabelPanel.add(new javax.swing.JLabel("Currency symbol: "));
 amountLabelPanel.add(new javax.swing.JLabel("Currency code: "));
 amountLabelPanel.add(new javax.swing.JLabel("Decimal places: "));
 amountLabelPanel.add(showGroupDelimiter);
 amountLabelPanel.add(showNegativeInRed);
 amountLabelPanel.add(new javax.swing.JLabel());

//-------------------------------------------------
// Create Amount Properties Value Panel
//-------------------------------------------------
 javax.swing.JPanel    amountFieldPanel = new javax.swing.JPanel();
 amountFieldPanel.setLayout(new java.awt.GridLayout(8,0,0,5));
 javax.swing.JPanel    groupPanel = new javax.swing.JPanel();
 // Each control is wrapped in a left-aligned FlowLayout panel so the grid cell does not stretch it
 // to the cell width.
 groupPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));
 groupPanel.add(amountGroupDelimiter);
 amountFieldPanel.add(groupPanel);
 javax.swing.JPanel    decimalPanel = new javax.swing.JPanel();
 decimalPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));
 decimalPanel.add(amountDecimalDelimiter);
 amountFieldPanel.add(decimalPanel);
 javax.swing.JPanel    currencyPanel = new javax.swing.JPanel();
 currencyPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));
 currencyPanel.add(amountCurrencySymbol);
 amountFieldPanel.add(currencyPanel);
 javax.swing.JPanel    currencyCodePanel = new javax.swing.JPanel();
 currencyCodePanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));
 currencyCodePanel.add(currencyCode);
 amountFieldPanel.add(currencyCodePanel);
 javax.swing.JPanel    decimalPlacesPanel = new javax.swing.JPanel();
 decimalPlacesPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));
 decimalPlacesPanel.add(decimalPlaces);
 amountFieldPanel.add(decimalPlacesPanel);
 amountFieldPanel.add(new javax.swing.JLabel());
 amountFieldPanel.add(new javax.swing.JLabel());
 amountFieldPanel.add(new javax.swing.JLabel());

//-------------------------------------------------
// Format Panel
//-------------------------------------------------
 javax.swing.JPanel      amountDetailPanel = new javax.swing.JPanel();
 // A 10-pixel horizontal gap separates the label column from the control column.
 amountDetailPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 10, 0));
 amountDetailPanel.add(amountLabelPanel);
 amountDetailPanel.add(amountFieldPanel);

//-------------------------------------------------
// Create Amount Fields Panel
//-------------------------------------------------
 javax.swing.Box        amountBox = javax.swing.Box.createVerticalBox();
 javax.swing.Box        detailBox = javax.swing.Box.createHorizontalBox();
 javax.swing.Box        positiveExampleBox = javax.swing.Box.createHorizontalBox();
 javax.swing.Box        negativeExampleBox = javax.swing.Box.createHorizontalBox();
 detailBox.add(amountDetailPanel);
 positiveExampleBox.add(javax.swing.Box.createHorizontalStrut(10));
 positiveExampleBox.add(new javax.swing.JLabel("Positive amount: "));
 // The positive label is followed by a 7-pixel strut and the longer negative label by only 2
 // pixels.
 positiveExampleBox.add(javax.swing.Box.createHorizontalStrut(7));
 positiveExampleBox.add(positiveAmount);
 positiveExampleBox.add(javax.swing.Box.createHorizontalStrut(10));
 negativeExampleBox.add(javax.swing.Box.createHorizontalStrut(10));
 negativeExampleBox.add(new javax.swing.JLabel("Negative amount: "));
 negativeExampleBox.add(javax.swing.Box.createHorizontalStrut(2));
 negativeExampleBox.add(negativeAmount);
 negativeExampleBox.add(javax.swing.Box.createHorizontalStrut(10));
 // Detail rows come first, then the positive and negative samples, with 5-pixel struts between and
 // below them.
 amountBox.add(detailBox);
 amountBox.add(positiveExampleBox);
 amountBox.add(javax.swing.Box.createVerticalStrut(5));
 amountBox.add(negativeExampleBox);
 amountBox.add(javax.swing.Box.createVerticalStrut(5));
 javax.swing.JPanel   amountPanel = new javax.swing.JPanel();
 amountPanel.setLayout(new java.awt.FlowLayout(
 java.awt.FlowLayout.LEFT, 0, 0));
 amountPanel.add(amountBox);

 return amountPanel;
}
////////////////////////////////////////////////////////////////////////////////
private void setupDateFormat()
{
 // One string per date format code 0 to 11; the array position becomes the list row and so the
 // index that save stores as DateFormat.
 String[]      formats = new String[12];
 // A single DateField is reused as a renderer: its display format changes on each pass and its
 // text is copied out.
 DateField     date = new DateField();

//-------------------------------------------------
// Set Up All Formats
//-------------------------------------------------
 for (byte i = 0; i < 12; i++)
	{
	// The byte loop counter is the format code, and the delimiter is the character currently
	// chosen in the date delimiter combo.
	date.setDisplayFormat(
	i,
	((String)dateDelimiter.getSelectedItem()).charAt(0));
	// A failing setDate is ignored; that row then takes whatever text the field holds after the
	// failed call.
	try {date.setDate(Params.getCurrentDate());}catch(Exception e)
	{}
	formats[i] = date.getText();
	}

//-------------------------------------------------
// Update List
//-------------------------------------------------
 dateFormat.setListData(formats);
 // setListData has just cleared the selection, so the remembered index is reapplied and scrolled
 // into view.
 dateFormat.setSelectedIndex(selectedDateFormat);
 dateFormat.ensureIndexIsVisible(selectedDateFormat);
}
////////////////////////////////////////////////////////////////////////////////
private void setupDateTimeFormat()
{
 // 24 date-time format codes, 0 to 23; each sample gets both the date and the time delimiter.
 String[]      formats  = new String[24];
 DateTimeField dateTime = new DateTimeField();

//-------------------------------------------------
// Set Up All Formats
//-------------------------------------------------
 for (byte i = 0; i < 24; i++)
	{
	dateTime.setDisplayFormat(
	i,
	((String)dateDelimiter.getSelectedItem()).charAt(0),
	((String)timeDelimiter.getSelectedItem()).charAt(0));
	// As with dates, a failure from setDateTime is swallowed and that row shows the field's
	// remaining text.
	try {dateTime.setDateTime(Params.getCurrentTime());}catch(Exception e)
	{}
	formats[i] = dateTime.getText();
	}

//-------------------------------------------------
// Update List
//-------------------------------------------------
 dateTimeFormat.setListData(formats);
 // Reapplies the remembered date-time index after the list data was replaced.
 dateTimeFormat.setSelectedIndex(selectedDateTimeFormat);
 dateTimeFormat.ensureIndexIsVisible(selectedDateTimeFormat);
}
////////////////////////////////////////////////////////////////////////////////
private void setupAmounts()
{
 // A new format object on each call keeps the preview apart from Params.amountFormat until save
 // applies the same choices there; the pattern and both separators given here are replaced by the
 // setters below.
 com.welrira.textfields.AmountFieldFormat amountFormat =
  new com.welrira.textfields.AmountFieldFormat("###,##0.00", '.', ',', '-', true,
  "", false, false);
 String                                     formatPattern = "";
 int 			          numDecimals = ((Integer)(decimalPlaces.getValue())).intValue();

//-------------------------------------------------
// Set Up Format
//-------------------------------------------------
 amountFormat.setGroupingSeparator(
 ((String)amountGroupDelimiter.getSelectedItem()).charAt(0));
 amountFormat.setDecimalSeparator(
 ((String)amountDecimalDelimiter.getSelectedItem()).charAt(0));

//-------------------------------------------------
// Set Up Format Pattern
//-------------------------------------------------
 if  (showGroupDelimiter.isSelected())
	formatPattern = "###,##0";
 else
    formatPattern = "#####0";
 // Example: grouping on with 3 places gives "###,##0.000"; grouping off with 0 places gives
 // "#####0" with no decimal point.
 if  (numDecimals > 0)
	{
	formatPattern += ".";
	for (int i = 0; i < numDecimals; i++)
		formatPattern += "0";
	}
 amountFormat.setFormatPattern(formatPattern);

//-------------------------------------------------
// Set up Show Negative in Red
//-------------------------------------------------
 if  (showNegativeInRed.isSelected())
	{
	// Red and the minus sign are exclusive: a red negative drops the sign, otherwise the sign is
	// shown.
	amountFormat.setShowNegativeInRed(true);
	amountFormat.setShowMinusSign(false);
	}
 else
	{
	amountFormat.setShowNegativeInRed(false);
	amountFormat.setShowMinusSign(true);
	}
 // Index 0 means no currency symbol; only a later entry is set on the format and shown.
 if  (amountCurrencySymbol.getSelectedIndex() > 0)
	{
	amountFormat.setCurrencySymbol((String)amountCurrencySymbol.getSelectedItem());
	amountFormat.setShowCurrencySymbol(true);
	}
 else
	amountFormat.setShowCurrencySymbol(false);

//-------------------------------------------------
// Set Up Field Examples
//-------------------------------------------------
 positiveAmount.setAmountFormat(amountFormat);
 // Both samples share one format object and show the same digits with opposite signs, so grouping,
 // decimals and the negative style are previewed together.
 negativeAmount.setAmountFormat(amountFormat);
 positiveAmount.setAmount(1234.56);
 negativeAmount.setAmount(-1234.56);
}
////////////////////////////////////////////////////////////////////////////////
public void  init()
{
// Loading goes straight through find, so init rereads the stored row each time it runs.
find();
}
////////////////////////////////////////////////////////////////////////////////
public void  clearFilter()
{
}
////////////////////////////////////////////////////////////////////////////////
public void  clear()
{
// Restores amount choices from the shared Params.amountFormat; prefixing the empty string turns
// each char into the one-character item the combos hold.
amountGroupDelimiter.setSelectedItem(""+Params.amountFormat.getGroupingSeparator());
amountDecimalDelimiter.setSelectedItem(""+Params.amountFormat.getDecimalSeparator());
// Thousands separator on, an empty currency code and two decimal places are fixed defaults rather
// than values read from Params.
showGroupDelimiter.setSelected(true);
showNegativeInRed.setSelected(Params.amountFormat.getShowNegativeInRed());
amountCurrencySymbol.setSelectedItem(""+Params.amountFormat.getCurrencySymbol());
currencyCode.setText("");
// setValue fires the spinner's change listener when the value differs, which rebuilds the amount
// preview.
decimalPlaces.setValue(new Integer(2));
// Params.dateInputFormat is used directly as an index: 0 selects "DMY" and 1 selects "MDY".
dateInputFormat.setSelectedIndex(Params.dateInputFormat);
// Changing a delimiter can rebuild the lists through the combo listeners, which reselect the old
// remembered index; the indices are therefore reset afterwards and reapplied explicitly below.
dateDelimiter.setSelectedItem(""+Params.dateDelimiter);
timeDelimiter.setSelectedItem(""+Params.timeDelimiter);
selectedDateFormat = Params.dateFormat;
selectedDateTimeFormat = Params.dateTimeFormat;
dateFormat.setSelectedIndex(selectedDateFormat);
dateFormat.ensureIndexIsVisible(selectedDateFormat);
dateTimeFormat.setSelectedIndex(selectedDateTimeFormat);
dateTimeFormat.ensureIndexIsVisible(selectedDateTimeFormat);
}
////////////////////////////////////////////////////////////////////////////////
public void  find()
{
 // The column order fixes the index used by each getString and getInt call below, from 1 for
 // GroupDelimiter to 12 for DateTimeFormat.
 String  query = 
 " select GroupDelimiter," +
 "\t DecimalDelimiter," +
 "\t ShowGroupDelimiter," +
 "\t ShowNegativeInRed," +
 "\t CurrencySymbol," +
 "\t CurrencyCode," +
 "\t DecimalPlaces," +
 "\t DateInputFormat," +
 "\t DateDelimiter," +
 "\t TimeDelimiter," +
 "\t DateFormat," +
 "\t DateTimeFormat " +
 "from   tblSystemParameters " +
 "where  ID = 1";
 try
	{
	resultSet =
	 DatabaseManager.executeQuery("db_statement", query);
	// Only one row is read, the one with ID 1; without it nothing has been saved yet, so the
	// controls take the defaults from clear instead.
	if  (resultSet.next())
		{
		String      groupDelimiter          = resultSet.getString(1);
		String      decimalDelimiter        = resultSet.getString(2);
		String      showGroupDelimiter      = resultSet.getString(3);
		String      showNegativeInRed       = resultSet.getString(4);
		String      currencySymbol          = resultSet.getString(5);
		String      currencyCode            = resultSet.getString(6);
		// getInt returns 0 for a SQL NULL, so a NULL DecimalPlaces shows 0 and a NULL format code
		// selects index 0.
		int         decimalPlaces           = resultSet.getInt(7);
		int         dateInputFormat         = resultSet.getInt(8);
		String      dateDelimiter           = resultSet.getString(9);
		String      timeDelimiter           = resultSet.getString(10);
		int         dateFormat              = resultSet.getInt(11);
		int         dateTimeFormat          = resultSet.getInt(12);
		// Delimiters and the symbol are matched by item; a NULL or unlisted value leaves the
		// combo's current selection.
		amountGroupDelimiter.setSelectedItem(groupDelimiter);
		amountDecimalDelimiter.setSelectedItem(decimalDelimiter);
		// Flags are stored as text and only exactly "T" checks the box, so "F", NULL or any other
		// value leaves it unchecked.
		if  (showGroupDelimiter != null &&
		     showGroupDelimiter.equals("T"))
			this.showGroupDelimiter.setSelected(true);
		else
			this.showGroupDelimiter.setSelected(false);
		if ((showNegativeInRed != null) &&
		     showNegativeInRed.equals("T"))
			this.showNegativeInRed.setSelected(true);
		else
			this.showNegativeInRed.setSelected(false);
		amountCurrencySymbol.setSelectedItem(currencySymbol);
		this.currencyCode.setText(currencyCode);
		this.decimalPlaces.setValue(new Integer(decimalPlaces));
		// setSelectedIndex throws IllegalArgumentException for an index outside the combo's two
		// entries; the generic handler below reports it, and the controls after this line keep
		// their earlier values.
		this.dateInputFormat.setSelectedIndex(dateInputFormat);
		this.dateDelimiter.setSelectedItem(dateDelimiter);
		this.timeDelimiter.setSelectedItem(timeDelimiter);
		// Setting the list selection triggers the list listeners, which copy a valid index into
		// selectedDateFormat and selectedDateTimeFormat; JList ignores an index beyond the end of
		// its list.
		this.dateFormat.setSelectedIndex(dateFormat);
		this.dateTimeFormat.setSelectedIndex(dateTimeFormat);
		}
	 else
		clear();
	 resultSet.close();
	}
catch (SQLException ex)
	{
	// SQL errors show the driver's message with its SQL state and vendor error code; nothing is
	// thrown, so init returns with the controls as far as they were filled.
	javax.swing.JOptionPane.showMessageDialog(Params.frame,
	"Could not read the System configuration details" +
	"\n" + ex.getMessage() +
	" [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(),
	"Error",
	javax.swing.JOptionPane.ERROR_MESSAGE);
	}
catch   (Exception  ex)
	{
	// Any other failure, such as an out-of-range combo index, shows only the exception message.
	javax.swing.JOptionPane.showMessageDialog(Params.frame,
	"Could not read the System configuration details" +
	"\n" + ex.getMessage(),
	"Error",
	javax.swing.JOptionPane.ERROR_MESSAGE);
	}
}
////////////////////////////////////////////////////////////////////////////////
public void  add()
{
}
////////////////////////////////////////////////////////////////////////////////
public void  delete() throws Exception
{
}
////////////////////////////////////////////////////////////////////////////////
public void save() throws Exception
{
 String    query;
 String		groupDelimiter;
 String		decimalDelimiter;
 String		showGroupDelimiter;
 String		showNegativeInRed;
 String      currencyCode;
 int  		    decimalPlaces;                      
 String		dateDelimiter;
 String		timeDelimiter;
 boolean	insert;
 		     
//-------------------------------------------------
// Get Field Values
//-------------------------------------------------
 groupDelimiter = "'" + ((String)amountGroupDelimiter.getSelectedItem()).charAt(0)
  + "'";
 decimalDelimiter = "'" + ((String)amountDecimalDelimiter.getSelectedItem()).charAt(0)
  + "'";
 // Each value is prepared as a ready SQL literal with its quotes: delimiters as one quoted
 // character and flags as 'T' or 'F'.
 showGroupDelimiter = "'F'";
 if  (this.showGroupDelimiter.isSelected())
	showGroupDelimiter = "'T'";
 showNegativeInRed = "'F'";
 if  (this.showNegativeInRed.isSelected())
	showNegativeInRed = "'T'";
 // An empty code stays a Java null, which concatenates into the statement as the word null and so
 // stores SQL NULL; otherwise single quotes are doubled, so ab'c becomes 'ab''c' and stays one
 // literal.
 currencyCode = null;
 if  (!this.currencyCode.getText().equals(""))
    currencyCode = "'" + this.currencyCode.getText().replace("'", "''") +
	 "'";
 decimalPlaces = ((Integer)this.decimalPlaces.getValue()).intValue();
 dateDelimiter = "'" + ((String)this.dateDelimiter.getSelectedItem()).charAt(0) + "'";
 timeDelimiter = "'" + ((String)this.timeDelimiter.getSelectedItem()).charAt(0) + "'";

//-------------------------------------------------
// Determine Which Save Query Should Be Used
//-------------------------------------------------
 insert = true;
 // Probing for row 1 chooses between insert and update, so the settings always go to the row with
 // ID 1.
 query = "select 0 from tblSystemParameters where ID = 1";
 try
	{
	resultSet =
	 DatabaseManager.executeQuery("db_statement", query);
	if  (resultSet.next())
		insert = false;
	resultSet.close();

//---------------------------------
// Save Data
//---------------------------------
	query = "";
	if  (insert)
		{
		// The insert uses ID 1, the row that find and modified read; combo and list indices go in
		// unquoted as numbers.
		query =
		" insert into tblSystemParameters" +
		"\t(ID," +
		"\t GroupDelimiter," +
		"\t DecimalDelimiter," +
		"\t ShowGroupDelimiter," +
		"\t ShowNegativeInRed," +
		"\t CurrencySymbol," +
		"\t CurrencyCode," +
 		"\t DecimalPlaces," +
 		"\t DateInputFormat," +
		"\t DateDelimiter," +
		"\t TimeDelimiter," +
 		"\t DateFormat," +
 		"\t DateTimeFormat)" +
		" values(" +
		"1," +
		groupDelimiter + "," +
		decimalDelimiter + "," +
		showGroupDelimiter + "," +
		showNegativeInRed + "," +
		"'" + (String)amountCurrencySymbol.getSelectedItem() + "'," +
		currencyCode + "," +
		decimalPlaces + "," +
		dateInputFormat.getSelectedIndex() + "," +
		dateDelimiter + "," +
		timeDelimiter + "," +
		dateFormat.getSelectedIndex() + "," +
		dateTimeFormat.getSelectedIndex() + ")";
		}
	 else
		{
		// Updates every column of row 1 with the same literals the insert would use.
		query =
		" update tblSystemParameters set" +
		"    GroupDelimiter = " + groupDelimiter +
		",\t     DecimalDelimiter = " + decimalDelimiter +
		",\t     ShowGroupDelimiter = " + showGroupDelimiter +
		",\t     ShowNegativeInRed = " + showNegativeInRed +
		",\t     CurrencySymbol = " + "'" + (String)amountCurrencySymbol.getSelectedItem() + "'" +
		",\t     CurrencyCode = " + currencyCode +
 		",\t     DecimalPlaces = " + decimalPlaces +
 		",\t     DateInputFormat = " + dateInputFormat.getSelectedIndex() +
		",\t     DateDelimiter = " + dateDelimiter +
		",\t     TimeDelimiter = " + timeDelimiter +
 		",\t     DateFormat = " + dateFormat.getSelectedIndex() +
 		",\t     DateTimeFormat = " + dateTimeFormat.getSelectedIndex() +
		" where  ID = 1";
		}
	DatabaseManager.executeUpdate("db_statement", query);
	}
catch (SQLException ex)
	{
	// SQL errors are rethrown as a plain Exception carrying the message, SQL state and vendor
	// code; any exception skips the Params updates below, so the shared settings change only after
	// the write succeeded.
	throw new Exception(
	ex.getMessage() +
	" [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	}
catch   (Exception  ex)
	{
	throw   ex;
	}

//-------------------------------------------------
// Update System Parameters
//-------------------------------------------------
 Params.currencyCode = this.currencyCode.getText();
 Params.amountDecimalPlaces = decimalPlaces;
 String  formatPattern;
 Params.amountFormat.setGroupingSeparator(
 ((String)amountGroupDelimiter.getSelectedItem()).charAt(0));
 Params.amountFormat.setDecimalSeparator(
 ((String)amountDecimalDelimiter.getSelectedItem()).charAt(0));
 formatPattern = "";
 if  (this.showGroupDelimiter.isSelected())
	formatPattern = "###,##0";
 else
    formatPattern = "#####0";
 // Same pattern rule as setupAmounts, so grouping off with 1 place gives "#####0.0".
 if  (decimalPlaces > 0)
	{
	formatPattern += ".";
	for (int i = 0; i < decimalPlaces; i++)
		formatPattern += "0";
	}
 Params.amountFormat.setFormatPattern(formatPattern);
 if  (this.showNegativeInRed.isSelected())
	{
	Params.amountFormat.setShowNegativeInRed(true);
	Params.amountFormat.setShowMinusSign(false);
	}
 else
	{
	Params.amountFormat.setShowNegativeInRed(false);
	Params.amountFormat.setShowMinusSign(true);
	}
 if  (amountCurrencySymbol.getSelectedIndex() > 0)
	{
	Params.amountFormat.setCurrencySymbol(
	  (String)amountCurrencySymbol.getSelectedItem());
	Params.amountFormat.setShowCurrencySymbol(true);
	}
 else
	Params.amountFormat.setShowCurrencySymbol(false);
 // Indices are narrowed to byte; the combo has 2 entries and the lists 12 and 24, all within byte
 // range, while an empty list selection gives -1.
 Params.dateInputFormat = new Integer(dateInputFormat.getSelectedIndex()).byteValue();
 Params.dateDelimiter = ((String)this.dateDelimiter.getSelectedItem()).charAt(0);
 Params.timeDelimiter = ((String)this.timeDelimiter.getSelectedItem()).charAt(0);
 Params.dateFormat = new Integer(dateFormat.getSelectedIndex()).byteValue();
 Params.dateTimeFormat = new Integer(dateTimeFormat.getSelectedIndex()).byteValue();
}
////////////////////////////////////////////////////////////////////////////////
public boolean  modified()
{
 // Holds the stored values, or defaults when no row exists; char 0 marks a NULL text column and
 // differs from every listed delimiter.
 boolean  modifiedFlag = false;
 char		modGroupDelimiter      = 0;
 char		modDecimalDelimiter    = 0;
 char		modShowGroupDelimiter  = 0;
 char		modShowNegativeInRed   = 0;
 String      modCurrencySymbol      = "";
 String      modCurrencyCode        = "";
 int 		modDecimalPlaces       = 0;
 int         modDateInputFormat     = 0;
 char		modDateDelimiter       = 0;
 char		modTimeDelimiter       = 0;
 int         modDateFormat          = 0;
 int         modDateTimeFormat      = 0;
 String	query;

//-------------------------------------------------
// Get Saved Field Values
//-------------------------------------------------
 query =
 " select GroupDelimiter," +
 "\t DecimalDelimiter," +
 "\t ShowGroupDelimiter," +
 "\t ShowNegativeInRed," +
 "\t CurrencySymbol," +
 "\t CurrencyCode," +
 "\t DecimalPlaces," +
 "\t DateInputFormat," +
 "\t DateDelimiter," +
 "\t TimeDelimiter," +
 "\t DateFormat," +
 "\t DateTimeFormat " +
 "from   tblSystemParameters " +
 "where  ID = 1";
 try
	{
	// A local result set is used here, separate from the field shared by find and save.
	java.sql.ResultSet   resultSet =
	 DatabaseManager.executeQuery("db_statement", query);
	if  (resultSet.next())
		{
		// Only the first character of each text column is compared, matching the single character
		// that save writes.
		if  (resultSet.getString(1) != null)
			modGroupDelimiter = resultSet.getString(1).charAt(0);
		if  (resultSet.getString(2) != null)
			modDecimalDelimiter = resultSet.getString(2).charAt(0);
		if  (resultSet.getString(3) != null)
			modShowGroupDelimiter = resultSet.getString(3).charAt(0);
		if  (resultSet.getString(4) != null)
			modShowNegativeInRed = resultSet.getString(4).charAt(0);
		modCurrencySymbol = resultSet.getString(5);
		modCurrencyCode   = resultSet.getString(6);
		modDecimalPlaces  = resultSet.getInt(7);
		modDateInputFormat = resultSet.getInt(8);
		if  (resultSet.getString(9) != null)
			modDateDelimiter = resultSet.getString(9).charAt(0);
		if  (resultSet.getString(10) != null)
			modTimeDelimiter = resultSet.getString(10).charAt(0);
		modDateFormat     = resultSet.getInt(11);
		modDateTimeFormat = resultSet.getInt(12);
		// A NULL currency code counts as empty, matching save, which writes NULL for an empty
		// field.
		if  (modCurrencyCode == null)
		    modCurrencyCode = "";
		}
	 else
		{
		// With no row, the defaults largely follow clear: Params separators and red flag, grouping
		// on, no code, two decimal places and the Params date settings.
		modGroupDelimiter      = Params.amountFormat.getGroupingSeparator();
		modDecimalDelimiter    = Params.amountFormat.getDecimalSeparator();
		modShowGroupDelimiter  = 'T';
		if  (Params.amountFormat.getShowNegativeInRed())
			modShowNegativeInRed = 'T';
		else
			modShowNegativeInRed = 'F';
		modCurrencySymbol      = "";
		modCurrencyCode        = "";
		modDecimalPlaces       = 2;
		modDateInputFormat     = Params.dateInputFormat;
		modDateDelimiter       = Params.dateDelimiter;
		modTimeDelimiter       = Params.timeDelimiter;
		modDateFormat          = Params.dateFormat;
		modDateTimeFormat      = Params.dateTimeFormat;
		}
	 resultSet.close();
	}
catch   (Exception  ex)
	{
	// Any read failure returns false, so the screen reports no unsaved changes when the table
	// cannot be read.
	return  false;
	}

//-------------------------------------------------
// Compare Values
//-------------------------------------------------
 if  (modGroupDelimiter != ((String)amountGroupDelimiter.getSelectedItem()).charAt(0))
	modifiedFlag = true;
 // Every field is compared rather than stopping at the first difference, and one difference is
 // enough for true; a stored NULL GroupDelimiter gives char 0, which never equals ',' or '.', so
 // it counts as changed.
 if  (modDecimalDelimiter != ((String)amountDecimalDelimiter.getSelectedItem()).charAt(0))
	modifiedFlag = true;
 // A flag column holding neither 'T' nor 'F', such as char 0 from NULL, matches both states of the
 // check box, so it never counts as changed.
 if  ((showGroupDelimiter.isSelected()  && modShowGroupDelimiter == 'F') ||
     (!showGroupDelimiter.isSelected()  && modShowGroupDelimiter == 'T'))
	modifiedFlag = true;
 if  ((showNegativeInRed.isSelected()  && modShowNegativeInRed == 'F') ||
     (!showNegativeInRed.isSelected()  && modShowNegativeInRed == 'T'))
	modifiedFlag = true;
 if  (!modCurrencySymbol.equals((String)amountCurrencySymbol.getSelectedItem()))
	modifiedFlag = true;
 if  (!modCurrencyCode.equals(currencyCode.getText()))
	modifiedFlag = true;
 if  (modDecimalPlaces != ((Integer)decimalPlaces.getValue()).intValue())
	modifiedFlag = true;
 // Format codes are compared as selected indices, the same numbers that save writes.
 if  (modDateInputFormat != dateInputFormat.getSelectedIndex())
    modifiedFlag = true;
 if  (modDateDelimiter != ((String)dateDelimiter.getSelectedItem()).charAt(0))
	modifiedFlag = true;
 if  (modTimeDelimiter != ((String)timeDelimiter.getSelectedItem()).charAt(0))
	modifiedFlag = true;
 // An empty list selection gives -1, which differs from every stored code, so it counts as a
 // change.
 if  (modDateFormat != dateFormat.getSelectedIndex())
	modifiedFlag = true;
 if  (modDateTimeFormat != dateTimeFormat.getSelectedIndex())
	modifiedFlag = true;

//-------------------------------------------------
// Return Status
//-------------------------------------------------
 return  modifiedFlag;
}
////////////////////////////////////////////////////////////////////////////////
}
