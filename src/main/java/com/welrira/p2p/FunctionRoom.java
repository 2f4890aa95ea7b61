/*
 * Swing panel for viewing and editing one row of tblFunctionRoom: names, colours, six seating
 * capacities, metric and imperial dimensions and notes, with a photos sub-panel in a tab. find
 * loads the row for functionRoomID and then loads its photos. save inserts or updates the row and
 * then saves the photos under the same ID. modified re-reads the row and compares it with the
 * fields to detect unsaved edits. The ID and the foundFunctionRoom flag are shared by these calls:
 * clear resets both, find and save set them, and modified relies on them.
 */
package com.welrira.p2p;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

public class FunctionRoom extends javax.swing.JPanel
{
	private Object parent;

	/**
	 * Key of the row being edited; it is 0 after clear or before any find. save checks whether a
	 * row with this ID exists: if none does, it generates a new ID here before inserting.
	 */
	private long functionRoomID;

	private com.welrira.textfields.TextField name = new com.welrira.textfields.TextField(30);
	private com.welrira.textfields.TextField wallColour = new com.welrira.textfields.TextField(10);
	private com.welrira.textfields.TextField floorColour = new com.welrira.textfields.TextField(10);
	private com.welrira.textfields.NumberField capacityForDinner = new com.welrira.textfields.NumberField(4);
	private com.welrira.textfields.NumberField capacityForDinnerDance = new com.welrira.textfields.NumberField(4);
	private com.welrira.textfields.NumberField capacityForCocktail = new com.welrira.textfields.NumberField(4);
	private com.welrira.textfields.NumberField capacityForTheatre = new com.welrira.textfields.NumberField(4);
	private com.welrira.textfields.NumberField capacityForClassroom = new com.welrira.textfields.NumberField(4);
	private com.welrira.textfields.NumberField capacityForBoardroom = new com.welrira.textfields.NumberField(4);
	private com.welrira.textfields.AmountField heightInMetres = new com.welrira.textfields.AmountField(4);
	private com.welrira.textfields.AmountField lengthInMetres = new com.welrira.textfields.AmountField(4);
	private com.welrira.textfields.AmountField widthInMetres = new com.welrira.textfields.AmountField(4);
	private com.welrira.textfields.AmountField areaInMetres = new com.welrira.textfields.AmountField(4);
	private com.welrira.textfields.AmountField heightInFeet = new com.welrira.textfields.AmountField(4);
	private com.welrira.textfields.AmountField lengthInFeet = new com.welrira.textfields.AmountField(4);
	private com.welrira.textfields.AmountField widthInFeet = new com.welrira.textfields.AmountField(4);
	private com.welrira.textfields.AmountField areaInFeet = new com.welrira.textfields.AmountField(4);
	private com.welrira.textfields.TextArea notes = new com.welrira.textfields.TextArea(5,5); // rows, columns

	/**
	 * Sub-panel that receives the same init, clear, find, save and modified calls as this panel,
	 * keyed by functionRoomID.
	 */
	private FunctionRoomPhotos photos;

	/**
	 * True only after find loaded a row or save succeeded. modified uses it to choose between
	 * comparing with the stored row or with blank defaults.
	 */
	private boolean foundFunctionRoom = false;

	/**
	 * Builds the photos panel before setupPanel, because setupPanel adds it as the "Photos" tab
	 * and would otherwise add a null component.
	 */
	public FunctionRoom(Object parent)
	{
		this.parent = parent;

		photos = new FunctionRoomPhotos();
		setupPanel();
	}

	private void setupPanel()
	{    
		// Wrap at word boundaries so long notes stay inside the scroll pane's width instead of
		// forcing horizontal scrolling.
		notes.setWrapStyleWord(true);
		notes.setLineWrap(true);

		// Each field sits in a left-aligned FlowLayout panel with no gaps, because GridLayout
		// stretches every component to fill its cell; the wrapper keeps the field at its preferred
		// width.
		javax.swing.JPanel namePanel = new javax.swing.JPanel();
		namePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		namePanel.add(name);

		javax.swing.JPanel wallColourPanel = new javax.swing.JPanel();
		wallColourPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		wallColourPanel.add(wallColour);

		javax.swing.JPanel floorColourPanel = new javax.swing.JPanel();
		floorColourPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		floorColourPanel.add(floorColour);

		javax.swing.JPanel capacityForDinnerPanel = new javax.swing.JPanel();
		capacityForDinnerPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		capacityForDinnerPanel.add(capacityForDinner);

		javax.swing.JPanel capacityForDinnerDancePanel = new javax.swing.JPanel();
		capacityForDinnerDancePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		capacityForDinnerDancePanel.add(capacityForDinnerDance);

		javax.swing.JPanel capacityForCocktailPanel = new javax.swing.JPanel();
		capacityForCocktailPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		capacityForCocktailPanel.add(capacityForCocktail);

		javax.swing.JPanel capacityForTheatrePanel = new javax.swing.JPanel();
		capacityForTheatrePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		capacityForTheatrePanel.add(capacityForTheatre);

		javax.swing.JPanel capacityForClassroomPanel = new javax.swing.JPanel();
		capacityForClassroomPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		capacityForClassroomPanel.add(capacityForClassroom);

		javax.swing.JPanel capacityForBoardroomPanel = new javax.swing.JPanel();
		capacityForBoardroomPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		capacityForBoardroomPanel.add(capacityForBoardroom);

		javax.swing.JPanel heightInMetresPanel = new javax.swing.JPanel();
		heightInMetresPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		heightInMetresPanel.add(heightInMetres);

		javax.swing.JPanel lengthInMetresPanel = new javax.swing.JPanel();
		lengthInMetresPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		lengthInMetresPanel.add(lengthInMetres);

		javax.swing.JPanel widthInMetresPanel = new javax.swing.JPanel();
		widthInMetresPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		widthInMetresPanel.add(widthInMetres);

		javax.swing.JPanel areaInMetresPanel = new javax.swing.JPanel();
		areaInMetresPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		areaInMetresPanel.add(areaInMetres);

		javax.swing.JPanel heightInFeetPanel = new javax.swing.JPanel();
		heightInFeetPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		heightInFeetPanel.add(heightInFeet);

		javax.swing.JPanel lengthInFeetPanel = new javax.swing.JPanel();
		lengthInFeetPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		lengthInFeetPanel.add(lengthInFeet);

		javax.swing.JPanel widthInFeetPanel = new javax.swing.JPanel();
		widthInFeetPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		widthInFeetPanel.add(widthInFeet);

		javax.swing.JPanel areaInFeetPanel = new javax.swing.JPanel();
		areaInFeetPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		areaInFeetPanel.add(areaInFeet);

		javax.swing.JPanel labelsPanel1 = new javax.swing.JPanel();
		// A column count of 0 lets GridLayout derive the columns from the component count, so
		// three components give one column of three rows. Labels get 7-pixel gaps against 3 for
		// the fields, so each shorter label row stays level with its taller wrapped field.
		labelsPanel1.setLayout(new GridLayout(3,0,0,7)); // rows, columns, horizontal space, vertical space
		labelsPanel1.add(new JLabel("Name: "));
		labelsPanel1.add(new JLabel("Wall colour: "));
		labelsPanel1.add(new JLabel("Floor colour: "));

		javax.swing.JPanel fieldsPanel1 = new javax.swing.JPanel();
		fieldsPanel1.setLayout(new GridLayout(3,0,0,3)); // rows, columns, horizontal space, vertical space
		fieldsPanel1.add(namePanel);
		fieldsPanel1.add(wallColourPanel);
		fieldsPanel1.add(floorColourPanel);

		javax.swing.JPanel labelsPanel2 = new javax.swing.JPanel();
		labelsPanel2.setLayout(new GridLayout(6,0,0,7)); // rows, columns, horizontal space, vertical space
		labelsPanel2.add(new JLabel("Capacity for dinner: "));
		labelsPanel2.add(new JLabel("Capacity for dinner dance: "));
		labelsPanel2.add(new JLabel("Capacity for cocktail: "));
		labelsPanel2.add(new JLabel("Capacity for theatre: "));
		labelsPanel2.add(new JLabel("Capacity for classroom: "));
		labelsPanel2.add(new JLabel("Capacity for boardroom: "));

		javax.swing.JPanel fieldsPanel2 = new javax.swing.JPanel();
		fieldsPanel2.setLayout(new GridLayout(6,0,0,3)); // rows, columns, horizontal space, vertical space
		fieldsPanel2.add(capacityForDinnerPanel);
		fieldsPanel2.add(capacityForDinnerDancePanel);
		fieldsPanel2.add(capacityForCocktailPanel);
		fieldsPanel2.add(capacityForTheatrePanel);
		fieldsPanel2.add(capacityForClassroomPanel);
		fieldsPanel2.add(capacityForBoardroomPanel);

		javax.swing.JPanel labelsPanel3 = new javax.swing.JPanel();
		labelsPanel3.setLayout(new GridLayout(6,0,0,7)); // rows, columns, horizontal space, vertical space
		labelsPanel3.add(new JLabel("Height (m): "));
		labelsPanel3.add(new JLabel("Length (m): "));
		labelsPanel3.add(new JLabel("Width (m): "));
		labelsPanel3.add(new JLabel("Area (sq m): "));
		// Two blank rows pad this grid to six, matching the six capacity rows, so all four grids
		// in the second row have the same row height and stay aligned.
		labelsPanel3.add(new JLabel(""));
		labelsPanel3.add(new JLabel(""));

		javax.swing.JPanel fieldsPanel3 = new javax.swing.JPanel();
		fieldsPanel3.setLayout(new GridLayout(6,0,0,3)); // rows, columns, horizontal space, vertical space
		fieldsPanel3.add(heightInMetresPanel);
		fieldsPanel3.add(lengthInMetresPanel);
		fieldsPanel3.add(widthInMetresPanel);
		fieldsPanel3.add(areaInMetresPanel);
		fieldsPanel3.add(new javax.swing.JPanel());
		// Empty panels fill the same two padding rows on the field side, keeping labels and fields
		// at six rows each.
		fieldsPanel3.add(new javax.swing.JPanel());

		javax.swing.JPanel labelsPanel4 = new javax.swing.JPanel();
		labelsPanel4.setLayout(new GridLayout(6,0,0,7)); // rows, columns, horizontal space, vertical space
		labelsPanel4.add(new JLabel("Height (ft): "));
		labelsPanel4.add(new JLabel("Length (ft): "));
		labelsPanel4.add(new JLabel("Width (ft): "));
		labelsPanel4.add(new JLabel("Area (sq ft): "));
		labelsPanel4.add(new JLabel(""));
		labelsPanel4.add(new JLabel(""));

		javax.swing.JPanel fieldsPanel4 = new javax.swing.JPanel();
		fieldsPanel4.setLayout(new GridLayout(6,0,0,3)); // rows, columns, horizontal space, vertical space
		fieldsPanel4.add(heightInFeetPanel);
		fieldsPanel4.add(lengthInFeetPanel);
		fieldsPanel4.add(widthInFeetPanel);
		fieldsPanel4.add(areaInFeetPanel);
		fieldsPanel4.add(new javax.swing.JPanel());
		fieldsPanel4.add(new javax.swing.JPanel());

		Box topBox = Box.createVerticalBox();
		Box detailBox1 = Box.createHorizontalBox();
		Box detailBox2 = Box.createHorizontalBox();

		detailBox1.add(labelsPanel1);
		detailBox1.add(fieldsPanel1);

		detailBox2.add(labelsPanel2);
		detailBox2.add(fieldsPanel2);
		// Ten-pixel struts separate the capacity, metric and imperial column groups.
		detailBox2.add(Box.createHorizontalStrut(10));
		detailBox2.add(labelsPanel3);
		detailBox2.add(fieldsPanel3);
		detailBox2.add(Box.createHorizontalStrut(10));
		detailBox2.add(labelsPanel4);
		detailBox2.add(fieldsPanel4);

		topBox.add(detailBox1);
		topBox.add(Box.createVerticalStrut(10));
		topBox.add(detailBox2);

		javax.swing.JPanel notesPanel = new javax.swing.JPanel();
		notesPanel.setLayout(new BorderLayout(0,0));
		notesPanel.add(new JScrollPane(notes), BorderLayout.CENTER);
		notesPanel.setBorder(new EmptyBorder(5,5,5,5));

		// Photos come first, so that tab is the one shown when the panel opens.
		JTabbedPane pane = new JTabbedPane();
		pane.add("Photos",photos);
		pane.add("Notes",notesPanel);

		// The fixed-size detail boxes go in NORTH, and the tabbed pane in CENTER takes all
		// remaining height when the panel is resized.
		setLayout(new BorderLayout(0,0));
		add(topBox,BorderLayout.NORTH);
		add(pane,BorderLayout.CENTER);

		setBorder(new EmptyBorder(5,5,5,5));
	}

	/**
	 * Only delegates to the photos panel; the constructor does not run that setup, so callers
	 * invoke this separately.
	 */
	public void init()
	{
		photos.init();
	}

	/**
	 * Returns the form to the state of a new record: ID 0 and no found row. A following save
	 * therefore takes the insert path, unless a row with ID 0 exists.
	 */
	public void clear()
	{
		functionRoomID = 0;

		name.setText("");
		wallColour.setText("");
		floorColour.setText("");
		// Each reset has its own empty catch, so an exception from setting one number or amount
		// field does not stop the remaining fields, the notes, the photos or the flag from being
		// reset.
		try { capacityForDinner.setNumber(""); } catch (Exception ex) { }
		try { capacityForDinnerDance.setNumber(""); } catch (Exception ex) { }
		try { capacityForCocktail.setNumber(""); } catch (Exception ex) { }
		try { capacityForTheatre.setNumber(""); } catch (Exception ex) { }
		try { capacityForClassroom.setNumber(""); } catch (Exception ex) { }
		try { capacityForBoardroom.setNumber(""); } catch (Exception ex) { }
		try { heightInMetres.setAmount(""); } catch (Exception ex) { }
		try { lengthInMetres.setAmount(""); } catch (Exception ex) { }
		try { widthInMetres.setAmount(""); } catch (Exception ex) { }
		try { areaInMetres.setAmount(""); } catch (Exception ex) { }
		try { heightInFeet.setAmount(""); } catch (Exception ex) { }
		try { lengthInFeet.setAmount(""); } catch (Exception ex) { }
		try { widthInFeet.setAmount(""); } catch (Exception ex) { }
		try { areaInFeet.setAmount(""); } catch (Exception ex) { }
		notes.setText("");

		// Clears the photos too, so no images from the previous record stay attached to a new one.
		photos.clear();

		foundFunctionRoom = false;
	}

	/**
	 * Stores the ID before loading, so later save and modified calls act on the same row.
	 */
	public void find(long functionRoomID) throws Exception
	{
		this.functionRoomID = functionRoomID;

		find();
	}

	/**
	 * Loads the row for the current functionRoomID into the fields. If no row matches, the flag
	 * stays false, the fields keep whatever they held and no photos are loaded.
	 */
	public void find() throws Exception
	{
		// Reset first, so a query that throws or finds nothing leaves the panel marked as not
		// holding a stored record.
		foundFunctionRoom = false;

		// The numeric ID is concatenated straight into the SQL. The column order here fixes the 1
		// to 18 indexes read below.
		String query = " select Name,"+
		"\t WallColour,"+
		"\t FloorColour,"+
		"\t CapacityForDinner,"+
		"\t CapacityForDinnerDance,"+
		"\t CapacityForCocktail,"+
		"\t CapacityForTheatre,"+
		"\t CapacityForClassroom,"+
		"\t CapacityForBoardroom,"+
		"\t HeightInMetres,"+
		"\t LengthInMetres,"+
		"\t WidthInMetres,"+
		"\t AreaInMetres,"+
		"\t HeightInFeet,"+
		"\t LengthInFeet,"+
		"\t WidthInFeet,"+
		"\t AreaInFeet,"+
		"\t Notes from"+
		"\t tblFunctionRoom where"+
		"\t ID = " + functionRoomID;

		try
		{
			// Runs through the shared DatabaseManager under the statement key "db_statement", the
			// same key used by save and modified.
			java.sql.ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);

			if (resultSet.next())
			{
				name.setText(resultSet.getString(1));
				wallColour.setText(resultSet.getString(2));
				floorColour.setText(resultSet.getString(3));
				capacityForDinner.setNumber(resultSet.getInt(4));
				capacityForDinnerDance.setNumber(resultSet.getInt(5));
				capacityForCocktail.setNumber(resultSet.getInt(6));
				capacityForTheatre.setNumber(resultSet.getInt(7));
				capacityForClassroom.setNumber(resultSet.getInt(8));
				capacityForBoardroom.setNumber(resultSet.getInt(9));
				heightInMetres.setAmount(resultSet.getFloat(10));
				lengthInMetres.setAmount(resultSet.getFloat(11));
				widthInMetres.setAmount(resultSet.getFloat(12));
				areaInMetres.setAmount(resultSet.getFloat(13));
				heightInFeet.setAmount(resultSet.getFloat(14));
				lengthInFeet.setAmount(resultSet.getFloat(15));
				widthInFeet.setAmount(resultSet.getFloat(16));
				areaInFeet.setAmount(resultSet.getFloat(17));
				notes.setText(resultSet.getString(18));

				// Values are re-set trimmed only when non-empty. This mirrors modified, which
				// trims both the stored text and the field text, so a stored "Hall A  " displayed
				// as "Hall A" does not count as an edit.
				if (!name.getText().equals("")) name.setText(name.getText().trim());
				if (!wallColour.getText().equals("")) wallColour.setText(wallColour.getText().trim());
				if (!floorColour.getText().equals("")) floorColour.setText(floorColour.getText().trim());
				if (!notes.getText().equals("")) notes.setText(notes.getText().trim());

				// Set only after every column has been copied, so an exception part way through
				// leaves the flag false.
				foundFunctionRoom = true;
			}

			resultSet.close();
		}
		catch (java.sql.SQLException ex)
		{
			// Turns the SQLException into a plain Exception whose message reads "message
			// [SQLState] Database error code:n", keeping the state and vendor code for the
			// caller's error display.
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}
		catch (Exception ex)
		{
			throw ex;
		}

		// Photos are loaded only for an existing row, after the main row's result set is closed.
		if (foundFunctionRoom)
		{
			photos.find(functionRoomID);
		}
	}

	/**
	 * The name is the only required field. Focus moves to it before throwing, so the user lands on
	 * the missing value when the message is shown.
	 */
	public void checkMand() throws Exception
	{
		if (name.getText().equals(""))
		{
			name.requestFocus();
			throw new Exception("Enter a name");
		}
	}

	/**
	 * Validates, decides between insert and update, writes the row, then saves the photos, and
	 * returns the ID the record is stored under. For a new record, this is the generated ID, which
	 * callers need because functionRoomID was 0.
	 */
	public long save() throws Exception
	{
		boolean insert = true;

		try
		{
			checkMand();
		}
		catch (Exception me)
		{
			throw me;
		}

		// Existence of a row with the current ID, not the found flag, decides the path. After
		// clear, ID 0 normally matches nothing, so the record is inserted.
		String select = "select 0 from tblFunctionRoom where ID = " + functionRoomID;

		try
		{
			java.sql.ResultSet resultSet = DatabaseManager.executeQuery("db_statement",select);

			if (resultSet.next()) insert = false;

			resultSet.close();
		}
		catch (java.sql.SQLException ex)
		{
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}
		catch (Exception ex)
		{
			throw ex;
		}

		// These locals shadow the fields and hold SQL literals. "this." is used below to reach the
		// text fields themselves.
		String name = null;
		String wallColour = null;
		String floorColour = null;
		String notes = null;

		// Non-empty text becomes a quoted literal after SQLStringFormat. Empty text leaves the
		// local null, and Java string concatenation then writes the word null, so the column is
		// stored as SQL NULL; for example, blank notes give "..., null)".
		if (!this.name.getText().equals("")) name = "'" + com.welrira.utils.StringManager.SQLStringFormat(this.name.getText()) + "'";
		if (!this.wallColour.getText().equals("")) wallColour = "'" + com.welrira.utils.StringManager.SQLStringFormat(this.wallColour.getText()) + "'";
		if (!this.floorColour.getText().equals("")) floorColour = "'" + com.welrira.utils.StringManager.SQLStringFormat(this.floorColour.getText()) + "'";
		if (!this.notes.getText().equals("")) notes = "'" + com.welrira.utils.StringManager.SQLStringFormat(this.notes.getText()) + "'";

		String saveStatement = "";

		if (insert)
		{
			try
			{
				// A new ID is taken from IDGenerator for the table's ID column before the
				// statement is built, so the insert, the photos save and the return value all use
				// it.
				functionRoomID = IDGenerator.getID("tblFunctionRoom", "ID");
			}
			catch (Exception ex)
			{
				throw ex;
			}

			// Capacities and amounts are concatenated as returned by getNumber and getAmount. The
			// value order must match the column list exactly, from ID through Notes.
			saveStatement = " insert into tblFunctionRoom"+
			"\t(ID,"+
			"\t Name,"+
			"\t WallColour,"+
			"\t FloorColour,"+
			"\t CapacityForDinner,"+
			"\t CapacityForDinnerDance,"+
			"\t CapacityForCocktail,"+
			"\t CapacityForTheatre,"+
			"\t CapacityForClassroom,"+
			"\t CapacityForBoardroom,"+
			"\t HeightInMetres,"+
			"\t LengthInMetres,"+
			"\t WidthInMetres,"+
			"\t AreaInMetres,"+
			"\t HeightInFeet,"+
			"\t LengthInFeet,"+
			"\t WidthInFeet,"+
			"\t AreaInFeet,"+
			"\t Notes) values ("+
			functionRoomID+
			"," + name + "," + wallColour + "," + floorColour + ","+
			capacityForDinner.getNumber() + ","+
			capacityForDinnerDance.getNumber() + ","+
			capacityForCocktail.getNumber() + ","+
			capacityForTheatre.getNumber() + ","+
			capacityForClassroom.getNumber() + ","+
			capacityForBoardroom.getNumber() + ","+
			heightInMetres.getAmount() + ","+
			lengthInMetres.getAmount() + ","+
			widthInMetres.getAmount() + ","+
			areaInMetres.getAmount() + ","+
			heightInFeet.getAmount() + ","+
			lengthInFeet.getAmount() + ","+
			widthInFeet.getAmount() + ","+
			areaInFeet.getAmount() + ","+
			notes + ")";
		}
		else
		{
			// Overwrites every column of the existing row with the current field values, including
			// the NULL literals for empty text.
			saveStatement = " update tblFunctionRoom set"+
			"    Name = " + name + ","+
			"\t     WallColour = " + wallColour + ","+
			"\t     FloorColour = " + floorColour + ","+
			"\t     CapacityForDinner = " + capacityForDinner.getNumber() + ","+
			"\t     CapacityForDinnerDance = " + capacityForDinnerDance.getNumber() + ","+
			"\t     CapacityForCocktail = " + capacityForCocktail.getNumber() + ","+
			"\t     CapacityForTheatre = " + capacityForTheatre.getNumber() + ","+
			"\t     CapacityForClassroom = " + capacityForClassroom.getNumber() + ","+
			"\t     CapacityForBoardroom = " + capacityForBoardroom.getNumber() + ","+
			"\t     HeightInMetres = " + heightInMetres.getAmount() + ","+
			"\t     LengthInMetres = " + lengthInMetres.getAmount() + ","+
			"\t     WidthInMetres = " + widthInMetres.getAmount() + ","+
			"\t     AreaInMetres = " + areaInMetres.getAmount() + ","+
			"\t     HeightInFeet = " + heightInFeet.getAmount() + ","+
			"\t     LengthInFeet = " + lengthInFeet.getAmount() + ","+
			"\t     WidthInFeet = " + widthInFeet.getAmount() + ","+
			"\t     AreaInFeet = " + areaInFeet.getAmount() + ","+
			"\t     Notes = " + notes + " where"+
			"  ID = " + functionRoomID;
		}

		try
		{
			// The row is written before the photos, so the photos are saved under a key that is
			// already stored. If the photo save throws, the main row has already been written.
			DatabaseManager.executeUpdate("db_statement",saveStatement);

			photos.save(functionRoomID);
		}
		catch (java.sql.SQLException ex)
		{
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}
		catch (Exception me)
		{
			throw me;
		}

		// Marks the form as holding a stored record, so modified now compares against the row just
		// written and reports no changes until the user edits again.
		foundFunctionRoom = true;

		return functionRoomID;
	}

	/**
	 * Re-reads the stored row and compares it field by field with the form, including the photos'
	 * own modified result. Without a found row, it compares against blanks and zeros, so an
	 * untouched new form is unmodified, while typing a name or a capacity marks it modified.
	 */
	public boolean modified()
	{
		boolean modifiedFlag = false;

		// These defaults stand for the blank record. They are also what gets compared when the
		// flag is set but the row has vanished, because no assignment below then runs.
		String name = "";
		String wallColour = "";
		String floorColour = "";
		int capacityForDinner = 0;
		int capacityForDinnerDance = 0;
		int capacityForCocktail = 0;
		int capacityForTheatre = 0;
		int capacityForClassroom = 0;
		int capacityForBoardroom = 0;
		float heightInMetres = 0.0f;
		float lengthInMetres = 0.0f;
		float widthInMetres = 0.0f;
		float areaInMetres = 0.0f;
		float heightInFeet = 0.0f;
		float lengthInFeet = 0.0f;
		float widthInFeet = 0.0f;
		float areaInFeet = 0.0f;
		String notes = "";

		if (foundFunctionRoom)
		{
			String query = " select Name,"+
			"\t     WallColour,"+
			"\t     FloorColour,"+
			"\t     CapacityForDinner,"+
			"\t     CapacityForDinnerDance,"+
			"\t     CapacityForCocktail,"+
			"\t     CapacityForTheatre,"+
			"\t     CapacityForClassroom,"+
			"\t     CapacityForBoardroom,"+
			"\t     HeightInMetres,"+
			"\t     LengthInMetres,"+
			"\t     WidthInMetres,"+
			"\t     AreaInMetres,"+
			"\t     HeightInFeet,"+
			"\t     LengthInFeet,"+
			"\t     WidthInFeet,"+
			"\t     AreaInFeet,"+
			"\t     Notes from"+
			"   tblFunctionRoom where"+
			"  ID = " + functionRoomID;

			try
			{
				java.sql.ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);

				// A NULL numeric column comes back from getInt or getFloat as 0, matching the
				// default used for a new form.
				if (resultSet.next())
				{
					name = resultSet.getString(1);
					wallColour = resultSet.getString(2);
					floorColour = resultSet.getString(3);
					capacityForDinner = resultSet.getInt(4);
					capacityForDinnerDance = resultSet.getInt(5);
					capacityForCocktail = resultSet.getInt(6);
					capacityForTheatre = resultSet.getInt(7);
					capacityForClassroom = resultSet.getInt(8);
					capacityForBoardroom = resultSet.getInt(9);
					heightInMetres = resultSet.getFloat(10);
					lengthInMetres = resultSet.getFloat(11);
					widthInMetres = resultSet.getFloat(12);
					areaInMetres = resultSet.getFloat(13);
					heightInFeet = resultSet.getFloat(14);
					lengthInFeet = resultSet.getFloat(15);
					widthInFeet = resultSet.getFloat(16);
					areaInFeet = resultSet.getFloat(17);
					notes = resultSet.getString(18);

					// Trim all strings.
					if (name != null) name = name.trim(); else name = "";
					if (wallColour != null) wallColour = wallColour.trim(); else wallColour = "";
					if (floorColour != null) floorColour = floorColour.trim(); else floorColour = "";
					if (notes != null) notes = notes.trim(); else notes = "";
				}

				resultSet.close();
			}
			catch (Exception ex)
			{
				// Any database failure reports the form as unmodified rather than throwing, so
				// callers asking before closing or switching records are not blocked.
				return false;
			}
		}

		// Both sides are trimmed, so leading or trailing spaces added or removed by the user alone
		// never count as a change.
		if (!name.equals(this.name.getText().trim())) modifiedFlag = true;
		if (!wallColour.equals(this.wallColour.getText().trim())) modifiedFlag = true;
		if (!floorColour.equals(this.floorColour.getText().trim())) modifiedFlag = true;
		if (capacityForDinner != this.capacityForDinner.getNumber()) modifiedFlag = true;
		if (capacityForDinnerDance != this.capacityForDinnerDance.getNumber()) modifiedFlag = true;
		if (capacityForCocktail != this.capacityForCocktail.getNumber()) modifiedFlag = true;
		if (capacityForTheatre != this.capacityForTheatre.getNumber()) modifiedFlag = true;
		if (capacityForClassroom != this.capacityForClassroom.getNumber()) modifiedFlag = true;
		if (capacityForBoardroom != this.capacityForBoardroom.getNumber()) modifiedFlag = true;
		// Whatever getAmount returns is narrowed to float, the precision getFloat gave the stored
		// value. An unnarrowed 3.1 would not equal the stored 3.1f and would flag a change where
		// none was made.
		if (heightInMetres != (float)this.heightInMetres.getAmount()) modifiedFlag = true;
		if (lengthInMetres != (float)this.lengthInMetres.getAmount()) modifiedFlag = true;
		if (widthInMetres != (float)this.widthInMetres.getAmount()) modifiedFlag = true;
		if (areaInMetres != (float)this.areaInMetres.getAmount()) modifiedFlag = true;
		if (heightInFeet != (float)this.heightInFeet.getAmount()) modifiedFlag = true;
		if (lengthInFeet != (float)this.lengthInFeet.getAmount()) modifiedFlag = true;
		if (widthInFeet != (float)this.widthInFeet.getAmount()) modifiedFlag = true;
		if (areaInFeet != (float)this.areaInFeet.getAmount()) modifiedFlag = true;
		if (!notes.equals(this.notes.getText().trim())) modifiedFlag = true;

		// Unsaved photo changes alone are enough to report the record as modified.
		if (photos.modified()) modifiedFlag = true;

		return modifiedFlag;
	}

	/**
	 * Overrides Component.getName, so anything asking this panel for its component name gets the
	 * room name as typed, untrimmed.
	 */
	public String getName() { return name.getText(); }
}
