/*
 * Builds the main window's menu bar, icon tool bar, status bar and a card-layout panel that holds
 * one card for each screen registered in applicationScreens(), and sends the shared record
 * commands to whichever screen is showing. The constructor registers each screen under a string
 * key, together with its title, help page and the actions it allows. Menu items, tool bar buttons
 * and keyboard keys fire the same AbstractAction objects, which forward to the action methods
 * here. Those methods look up a same-named public method (save, find, clear, delete and others) on
 * the current screen object by reflection, and skip silently when the screen has none. Navigation
 * keeps the current key, the current screen object and a stack of keys to return to, so Close can
 * go back. Save and delete commit or roll back the "db" connection around the screen's own work.
 */
package com.welrira.p2p;

import com.welrira.textfields.TextField;
import com.welrira.utils.ClearAllAction;
import com.welrira.utils.CopyAction;
import com.welrira.utils.CutAction;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.PasteAction;
import com.welrira.utils.SaveOutput;
import com.welrira.utils.SelectAllAction;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;

public class Navigation
{
	/**
	 * Holds one card per registered screen, named by the same string key used in
	 * applicationScreens, so switching screens needs only the key.
	 */
	private javax.swing.JPanel 		 navigationPanel     = new javax.swing.JPanel();
	/**
	 * The three bars are built once by the constructor and exposed through getMenuBar, getToolBar
	 * and getStatusBar.
	 */
	private JMenuBar				 menuBar             = null;
	private JToolBar			 	 toolBar             = null;
	private JToolBar			     statusBar           = null;
	/**
	 * Shared with navigationPanel; showScreen asks it to bring a card forward by key, and
	 * CardLayout.show does nothing for a name it does not hold.
	 */
	private CardLayout		 		 navigationLayout    = new CardLayout();
	/**
	 * The live screen component that every action method calls into by reflection; it is null
	 * until the first showScreen, and the action methods return early while it is null.
	 */
	private Object 					 currentScreen;  
	/**
	 * Registry entry of the showing screen; actionClose reads the event details object through it.
	 */
	private ApplicationScreen        currentApplicationScreen;
	/**
	 * Key of the showing screen; showScreen pushes the old value onto screenStack before replacing
	 * it, and screenHelpAction and refreshEnabledActions read it.
	 */
	private String			 		 thisScreen;
	/**
	 * Keys of screens to return to, with the last element on top. Menu navigation resets it to
	 * just Title, while showEvent and addEvent push the screen they leave, so that closing Event
	 * Details goes back there.
	 */
	private Vector<String>			 screenStack         = new Vector<String>();
	/**
	 * Screen key to registry entry, filled once by applicationScreens(). Callers use the entry
	 * without a null check, so every key passed to navigateTo, showScreen, actionHelp or
	 * getScreenHelpURL must have been put here.
	 */
	private Hashtable<String, ApplicationScreen> applicationScreens = new Hashtable<String, ApplicationScreen>();
		
	/**
	 * Shared by menu items and tool bar buttons, so enabling or disabling one action here changes
	 * both places at once; setEnabledActions switches them for each screen.
	 */
	public  AbstractAction   		 closeAction,            
							         clearAction,
							         clearFilterAction,
							         findAction,
							         saveAction,
							         printAction,
	                                 printPreviewAction,
							         addAction,
							         deleteAction,
							         helpContentsAction,
							         screenHelpAction,
							         exportToExcelAction,							         							         							         							         							         
							         chartAction,
							         emailAction;
	
	/**
	 * Text editing actions from the utils package; setEnabledActions never touches them, so screen
	 * changes leave their state alone.
	 */
	public  ClearAllAction   		 clearAllAction;
	public  SelectAllAction  		 selectAllAction;
	public  CutAction        		 cutAction;
	public  CopyAction       		 copyAction;
	public  PasteAction      		 pasteAction;
	
	/**
	 * Status bar fields styled in createStatusBar; statusMessage is written through setStatus, and
	 * this class never writes the other three.
	 */
	public  TextField        		 statusMessage       = new TextField();
	public  TextField        		 userId              = new TextField();
	public  TextField        		 userType            = new TextField();
	public  TextField        		 environment         = new TextField();	
	/**
	 * Kept as a field so createSecurityMenu can set its first tick from Params.securityEnabled and
	 * its listener can read the tick and reset it.
	 */
	public	JCheckBoxMenuItem 		 securityEnabledMenuOption =
		                             new JCheckBoxMenuItem("Enable security", false);
	
	/**
	 * Each element is a three-item Vector of path, menu text and item text, appended by
	 * setMenuItemAccelerator while the menus are built.
	 */
	public  Vector<Object>            configurableAcceleratorMenuItems = null;
	/**
	 * Same three-item layout as the accelerator list, appended by setMenuItemAccess for each item
	 * whose enabling depends on the user.
	 */
	public  Vector<Vector>            configurableAccessMenuItems      = null;
	/**
	 * One MenuItemHelpTopic per item passed to setMenuItemHelp, holding the help page and the
	 * item's path.
	 */
	public  Vector<MenuItemHelpTopic> menuItemHelpTopics               = null;

	public Navigation()
	{
		// Icons are loaded first, because createActions, the menus and the tool bar all read them
		// from Images.
		Images.loadImages();
		
		// Actions must exist before applicationScreens() copies them into each screen's
		// allowed-actions array; built the other way round those arrays would hold nulls and
		// setEnabledActions would fail on them.
		createActions();
		
		applicationScreens();
		
		// The menus need the filled registry, since many items fetch their help page through
		// getScreenHelpURL.
		createMenuBar();
		
		createToolBar(); 
		
		createStatusBar();
		
		// Cards are added only after every screen is registered, so the panel holds the full set.
		createNavigationPanel();		
		
		// No screen is current yet, so actionClear returns at once, and the title panel has no
		// init method, so this only shows the Title card, sets the frame title and enables the
		// title actions. Params.frame must already exist, as showScreen calls setTitle on it. The
		// stack stays empty.
		navigateTo("Title", false);	// gives title page		
	}
	
	private void createNavigationPanel()
	{		
		// Hashtable enumeration order is unspecified, but cards are later found by name, so the
		// order they are added does not affect showScreen.
		navigationPanel.setLayout(navigationLayout)	;
				
		Enumeration     screens      = applicationScreens.keys();
		String          screenName   = null;
		ApplicationScreen screen       = null; 
		Component		screenObject = null;	
				
		while(screens.hasMoreElements())
		{
			screenName   = (String) screens.nextElement();
			screen       = applicationScreens.get(screenName);
			// Each registered screen object must be a Component, or this cast throws
			// ClassCastException.
			screenObject = (Component) screen.getScreenObject();			
			
			// The card name is the registry key, which is the string later given to
			// navigationLayout.show.
			navigationPanel.add(screenObject, screenName);
		}
		
		return;
	}
	
	private javax.swing.JPanel setupTitleScreen()
	{
		javax.swing.JPanel titlePanel = new javax.swing.JPanel();		
		          	
		titlePanel.setLayout(new BorderLayout());		
		titlePanel.setBackground(Color.white);
						
		titlePanel.add(new JLabel(Images.titleIcon),BorderLayout.CENTER);

		// A 20 pixel empty top border pushes the centred title image down from the tool bar edge
		// of a white panel.
		titlePanel.setBorder(new EmptyBorder(20, 0, 0, 0));
		
		return titlePanel;
	}
	
	private void applicationScreens()
	{		
		javax.swing.JPanel titlePanel = setupTitleScreen();
		// The title card allows no actions and has no help page, so while it shows
		// setEnabledActions leaves only Help topics enabled.
		ApplicationScreen screenInfo  = new ApplicationScreen(
			titlePanel, "Planned2Perfection", null, new AbstractAction [] {});
		applicationScreens.put("Title", screenInfo);		
		
		// Each entry pairs a screen object with the title appended to the frame title, its help
		// page file and the actions it allows; setEnabledActions turns on just those, plus Help
		// topics.
		screenInfo = new ApplicationScreen(
			new MenuAccelerators(), "Menu Accelerators", "MenuAccelerators.html", 
			new AbstractAction [] { closeAction, 
				saveAction,
				screenHelpAction });		
		applicationScreens.put("Menu Accelerators", screenInfo);
		
		screenInfo = new ApplicationScreen(
			new UserType(), "User Types", "UserType.html", 
			new AbstractAction [] { closeAction, 
									clearAction,
	                                findAction,
	                                saveAction,
	                                addAction,
	                                deleteAction,
	                                screenHelpAction });		
		applicationScreens.put("User Types", screenInfo);
		screenInfo = new ApplicationScreen(
			new UserDetails(), "System Users", "UserDetails.html", 
			new AbstractAction [] { closeAction, 
									clearAction, 
									clearFilterAction,
									findAction,
									saveAction,
							        addAction,
							        deleteAction,
							        screenHelpAction });		
		// Stored under the key User Details although its title reads System Users; menus and help
		// look it up by this key.
		applicationScreens.put("User Details", screenInfo);
		screenInfo = new ApplicationScreen(
			new MenuAccess(), "Menu Access", "MenuAccess.html", 
			new AbstractAction [] { closeAction, 
									clearAction,
	                                findAction,
	                                saveAction,
	                                addAction,
	                                deleteAction,
	                                screenHelpAction });		
		applicationScreens.put("Menu Access", screenInfo);
		screenInfo = new ApplicationScreen(
			new LoggedOnUsers(), "Logged On Users", "LoggedOnUsers.html", 
			new AbstractAction [] { closeAction, 
									clearAction,
	                                findAction,
	                                deleteAction,
	                                screenHelpAction });		
		applicationScreens.put("Logged On Users", screenInfo);
		
		screenInfo = new ApplicationScreen(
			new ParameterDetails(), "System Parameters", "SystemParameters.html", 
			new AbstractAction [] { closeAction,
									saveAction,
									screenHelpAction });		
		// Key Parameter Details, title System Parameters; the Setup menu's System configuration
		// item navigates by this key.
		applicationScreens.put("Parameter Details", screenInfo);
		
		screenInfo = new ApplicationScreen(
			new EventManager(), "Event Managers","EventManager.html",
			new AbstractAction [] { closeAction, 
									clearAction,
	                                findAction,
	                                saveAction,
	                                addAction,
	                                deleteAction,
	                                screenHelpAction });		
		applicationScreens.put("Event Managers", screenInfo);
		
		screenInfo = new ApplicationScreen(
			new EventStatus(), "Event Status", "EventStatus.html", 
			new AbstractAction [] { closeAction, 
									clearAction,
	                                findAction,
	                                saveAction,
	                                addAction,
	                                deleteAction,
				                    screenHelpAction });		

		applicationScreens.put("Event Status", screenInfo);
		
		screenInfo = new ApplicationScreen(
			new Style(), "Styles", "Style.html", 
			new AbstractAction [] { closeAction, 
									clearAction,
	                                findAction,
	                                saveAction,
	                                addAction,
	                                deleteAction,
	                                screenHelpAction });		

		applicationScreens.put("Styles", screenInfo);
		
		screenInfo = new ApplicationScreen(
			new DressCode(), "Dress Codes", "DressCode.html", 
			new AbstractAction [] { closeAction, 
									clearAction,
	                                findAction,
	                                saveAction,
	                                addAction,
	                                deleteAction,
	                                screenHelpAction });		

		applicationScreens.put("Dress Codes", screenInfo);
		
		screenInfo = new ApplicationScreen(
			new Budget(), "Budgets", "Budget.html", 
			new AbstractAction [] { closeAction, 
									clearAction,
									findAction,
									saveAction,
									addAction,
									deleteAction,
									screenHelpAction });		
				
		applicationScreens.put("Budgets", screenInfo);
		
		screenInfo = new ApplicationScreen(
			new CommissionEntity(), "Commission Entities", "CommissionEntity.html", 
			new AbstractAction [] { closeAction, 
									clearAction,
									findAction,
									saveAction,
									addAction,
									deleteAction,
									screenHelpAction });		
				
		applicationScreens.put("Commission Entities", screenInfo);
		
		screenInfo = new ApplicationScreen(
			new Occasion(), "Occasions", "Occasion.html", 
			new AbstractAction [] { closeAction, 
									clearAction,
									findAction,
									saveAction,
									addAction,
									deleteAction,
									screenHelpAction });		
				
		applicationScreens.put("Occasions", screenInfo);
		
		screenInfo = new ApplicationScreen(
			new VenueType(), "Venue Types", "VenueType.html", 
			new AbstractAction [] { closeAction, 
									clearAction,
									findAction,
									saveAction,
									addAction,
									deleteAction,
									screenHelpAction });		
				
		applicationScreens.put("Venue Types", screenInfo);
		
		screenInfo = new ApplicationScreen(
			new RoomUsage(), "Room Usages", "RoomUsage.html", 
			new AbstractAction [] { closeAction, 
									clearAction,
									findAction,
									saveAction,
									addAction,
									deleteAction,
									screenHelpAction });		
				
		applicationScreens.put("Room Usages", screenInfo);
		
		screenInfo = new ApplicationScreen(
			new OutdoorSpace(), "Outdoor Spaces", "OutdoorSpace.html", 
			new AbstractAction [] { closeAction, 
									clearAction,
									findAction,
									saveAction,
									addAction,
									deleteAction,
									screenHelpAction });		
				
		applicationScreens.put("Outdoor Spaces", screenInfo);
		
		screenInfo = new ApplicationScreen(
			new ContactCategory(), "Contact Categories", "ContactCategory.html", 
			new AbstractAction [] { closeAction, 
									clearAction,
									findAction,
									saveAction,
									addAction,
									deleteAction,
									screenHelpAction });		
				
		applicationScreens.put("Contact Categories", screenInfo);
		
		screenInfo = new ApplicationScreen(
			new SupplierQuoteStatus(), "Supplier Quote Status", "SupplierQuoteStatus.html", 
			new AbstractAction [] { closeAction, 
									clearAction,
									findAction,
									saveAction,
									addAction,
									deleteAction,
									screenHelpAction });		
				
		applicationScreens.put("Supplier Quote Status", screenInfo);
		
		screenInfo = new ApplicationScreen(
			new ClientType(), "Client Types", "ClientType.html", 
			new AbstractAction [] { closeAction, 
									clearAction,
									findAction,
									saveAction,
									addAction,
									deleteAction,
									screenHelpAction });		
				
		applicationScreens.put("Client Types", screenInfo);
		
		screenInfo = new ApplicationScreen(
			new StandardLetter(), "Standard Letters", "StandardLetter.html", 
			new AbstractAction [] { closeAction, 
									clearAction,
									findAction,
									addAction,
									deleteAction,
									screenHelpAction });		
				
		// No Save action is listed for Standard Letters or Mailing Lists, so Save stays disabled
		// on the tool bar and File menu while they show.
		applicationScreens.put("Standard Letters", screenInfo);
		
		screenInfo = new ApplicationScreen(
			new MailingLists(), "Mailing Lists", "MailingList.html", 
			new AbstractAction [] { closeAction, 
									clearAction,
									findAction,
									addAction,
									deleteAction,
									screenHelpAction });		
				
		applicationScreens.put("Mailing Lists", screenInfo);
		
		// Events Menu
		screenInfo = new ApplicationScreen(
			new Events(), "Events", "Events.html", 
			new AbstractAction [] { closeAction, 
									clearAction,
									clearFilterAction,
									findAction,
									addAction,
									deleteAction,
									screenHelpAction });		
				
		// Events, Event Analysis, Clients, Venues, Suppliers and User Details list Clear filter;
		// the other setup screens leave it disabled.
		applicationScreens.put("Events", screenInfo);
		
		screenInfo = new ApplicationScreen(
			new EventAnalysis(), "Event Analysis", "EventAnalysis.html", 
			new AbstractAction [] { closeAction, 
									clearAction,
									clearFilterAction,
									findAction,
									screenHelpAction });		
				
		applicationScreens.put("Event Analysis", screenInfo);
		
		screenInfo = new ApplicationScreen(
			new EventDetails(), "Event Details", "EventDetails.html", 
			new AbstractAction [] { closeAction, 
									saveAction,
									addAction,
									deleteAction,
									screenHelpAction });		
				
		// No menu item navigates to this key; showEvent and addEvent open it, and actionHelp shows
		// its help through the Events page.
		applicationScreens.put("Event Details", screenInfo);
		
		screenInfo = new ApplicationScreen(
			new Clients(), "Clients", "Clients.html", 
			new AbstractAction [] { closeAction, 
									clearAction,
									clearFilterAction,
									findAction,									
									addAction,
									deleteAction,
									screenHelpAction });		
				
		applicationScreens.put("Clients", screenInfo);
		
		screenInfo = new ApplicationScreen(
			new OverdueFollowUps(), "Overdue Follow Ups", "OverdueFollowUps.html", 
			new AbstractAction [] { closeAction, 
									clearAction,
									findAction,
									screenHelpAction });		
				
		applicationScreens.put("Overdue Follow Ups", screenInfo);
		
		// Venues & suppliers
		screenInfo = new ApplicationScreen(
			new Venues(), "Venues", "Venues.html", 
			new AbstractAction [] { closeAction, 
									clearAction,
									clearFilterAction,
									findAction,									
									addAction,
									deleteAction,
									screenHelpAction });		
				
		applicationScreens.put("Venues", screenInfo);
		
		screenInfo = new ApplicationScreen(
			new Suppliers(), "Suppliers", "Suppliers.html", 
			new AbstractAction [] { closeAction, 
									clearAction,
									clearFilterAction,
									findAction,									
									addAction,
									deleteAction,
									screenHelpAction });		
				
		applicationScreens.put("Suppliers", screenInfo);		
	}
			
	private void createActions()
	{
		// Each anonymous action only forwards to the matching action method below, so the menu
		// item, tool bar button and key for a command all run the same code.
		closeAction = new AbstractAction("Close", Images.closeIcon)
		  {
			  public void actionPerformed(ActionEvent e) { actionClose();	}	  
		  } ;				 
		    
		    clearAction = new AbstractAction("Clear", Images.clearIcon)
		    {
				// Passes true so the user is asked about unsaved changes before the screen is
				// cleared.
				public void actionPerformed(ActionEvent e) {actionClear(true); }
			};
			
			clearFilterAction = new AbstractAction("Clear filter", Images.clearFilterIcon)
			{
				public void actionPerformed(ActionEvent e) {actionClearFilter(); }
			};		    
			
		    findAction = new AbstractAction("Find", Images.findIcon)
		    {
				public void actionPerformed(ActionEvent e) { actionFind(); }
		    };
		    
		    saveAction = new AbstractAction("Save", Images.saveIcon)
		    {
				public void actionPerformed(ActionEvent e) { actionSave(); }
			};
			
		    printAction = new AbstractAction("Print", Images.printIcon)
		    {
				public void actionPerformed(ActionEvent e) { actionPrint(); }
			};
			
			printPreviewAction = new AbstractAction("Print preview", Images.previewIcon)
			{
				public void actionPerformed(ActionEvent e) { actionPrintPreview(); }
			};							
			
			addAction = new AbstractAction("Add record", Images.addIcon)
			{
				public void actionPerformed(ActionEvent e) { actionAdd(); }			
			};
			
			deleteAction = new AbstractAction("Delete record", Images.deleteIcon)
			{
				public void actionPerformed(ActionEvent e) { actionDelete(); }			
			};
			
			helpContentsAction = new AbstractAction("Help topics", Images.helpContentsIcon)
			{
				public void actionPerformed(ActionEvent e) { actionHelp("Contents"); }			
			};
			
			screenHelpAction   = new AbstractAction("Help using this screen", Images.screenHelpIcon)
			{
				// Reads thisScreen when fired, not when created, so it asks for help on whichever
				// screen is showing at that moment.
				public void actionPerformed(ActionEvent e) { actionHelp(thisScreen); }			
			};
			
			exportToExcelAction  = new AbstractAction("Export to Excel", Images.excelIcon)
			{
				public void actionPerformed(ActionEvent e) { actionExportToExcel(); }			
			};		
			
			chartAction = new AbstractAction("Chart", Images.chartIcon)
			{
				public void actionPerformed(ActionEvent e) { actionChart(); }			
			};
			
			emailAction = new AbstractAction("Email", Images.emailIcon)
			{
				public void actionPerformed(ActionEvent e) { actionEmail(); }			
			};
			
			// These five go on the Edit menu only; no tool bar button is made for them.
			cutAction       = new CutAction(Images.cutIcon);
			copyAction      = new CopyAction(Images.copyIcon);
			pasteAction     = new PasteAction(Images.pasteIcon);
			clearAllAction  = new ClearAllAction();
			selectAllAction = new SelectAllAction();				
	}
			
	public void createMenuBar()
	{
		JMenuItem menuItem = null;

		// initialise type of menu items that can have accelerators
		configurableAcceleratorMenuItems = new Vector<Object>();
		Params.setupMenuItemAccelerators();
		
		// Each Vector is created empty just before the menu builders run, since every
		// setMenuItemAccelerator and setMenuItemAccess call appends to it; calling createMenuBar
		// again starts the lists afresh instead of doubling them.
		configurableAccessMenuItems = new Vector<Vector>();
		Params.setupMenuItemAccess();
		
		// Help topics likewise restart empty and are filled by setMenuItemHelp as the items are
		// built.
		menuItemHelpTopics = new Vector<MenuItemHelpTopic>();
		
		menuBar  = new JMenuBar();
		// The build order fixes the order of entries in the three lists: File with its Database
		// and Utilities submenus first, then Edit, View, Setup, Events, Venues & Suppliers and
		// Reports.
		JMenu fileMenu          = createFileMenu();				
		JMenu editMenu          = createEditMenu();
		JMenu viewMenu          = createViewMenu();
		JMenu setupMenu         = createSetupMenu();
		JMenu eventsMenu        = createEventsMenu();
		JMenu venuesAndSuppliersMenu = createVenuesAndSuppliersMenu();
		JMenu reportsMenu       = createReportsMenu();
		JMenu helpMenu          = createHelpMenu();		
		
		// For one particular combination of Params.opSystem and Params.applicationLF, the bar and
		// each menu take the default JPanel background colour instead of their own.
		if (Params.opSystem == 5 && Params.applicationLF == 1)
		{
			Color menuColour = new javax.swing.JPanel().getBackground();
			menuBar.setBackground(menuColour);
			fileMenu.setBackground(menuColour);
			editMenu.setBackground(menuColour);
			viewMenu.setBackground(menuColour);
			setupMenu.setBackground(menuColour);
			eventsMenu.setBackground(menuColour);
			venuesAndSuppliersMenu.setBackground(menuColour);
			reportsMenu.setBackground(menuColour);
			helpMenu.setBackground(menuColour);
		}
		
		// Menus appear left to right in the order they are added here.
		menuBar.add(fileMenu);
		menuBar.add(editMenu);
		menuBar.add(viewMenu);
		menuBar.add(setupMenu);
		menuBar.add(eventsMenu);
		menuBar.add(venuesAndSuppliersMenu);
		menuBar.add(reportsMenu);
		menuBar.add(helpMenu);		
	}
	
	private JMenu createFileMenu()
	{
		JMenuItem menuItem = null;
		
		JMenu fileMenu = new JMenu("File");
		fileMenu.setMnemonic('F');

		// These items come from shared actions, so their enabled state follows the current screen.
		// Their keys are fixed here and never pass through setMenuItemAccelerator, so they are
		// neither overridden from Params nor listed in configurableAcceleratorMenuItems.
		menuItem = fileMenu.add(clearAction);
		menuItem.setMnemonic('L');
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L,
						ActionEvent.CTRL_MASK));
		
		menuItem = fileMenu.add(clearFilterAction);
		menuItem.setMnemonic('T');
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T,
						ActionEvent.CTRL_MASK));					

		menuItem = fileMenu.add(findAction);		
		menuItem.setMnemonic('F');
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F,
											ActionEvent.CTRL_MASK));
		
		menuItem = fileMenu.add(closeAction);
		menuItem.setMnemonic('C');
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,
											ActionEvent.SHIFT_MASK));
											
		fileMenu.add(new JSeparator());
		
		menuItem = fileMenu.add(saveAction);
		menuItem.setMnemonic('S');
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
											ActionEvent.CTRL_MASK));
		
		menuItem = fileMenu.add(printAction);
		menuItem.setMnemonic('P');
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P,
											ActionEvent.CTRL_MASK));
		
		menuItem = fileMenu.add(printPreviewAction);
		menuItem.setMnemonic('W');
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W,
											ActionEvent.CTRL_MASK));
		
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R,
				ActionEvent.CTRL_MASK));				
		
		fileMenu.add(new JSeparator());
		
		// The submenus receive File as parent text, so their stored paths read File|Database|...
		// and File|Utilities|...
		menuItem = fileMenu.add(createDatabaseMenu(fileMenu.getText()));
		menuItem.setIcon(Images.databaseIcon);
		
		fileMenu.add(new JSeparator());
		
		menuItem = fileMenu.add(createUtilsMenu(fileMenu.getText()));
		
		fileMenu.add(new JSeparator());
		
		// Exit is a plain item, not an action, so setEnabledActions never disables it, and no
		// access check is applied to it.
		menuItem = fileMenu.add("Exit");
		menuItem.setMnemonic('X');
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4,
											ActionEvent.ALT_MASK));		
		menuItem.addActionListener(new ActionListener()
		  {	
			// Passing true makes AppExit log the user out and close the database connections
			// before the process ends.
			public void actionPerformed(ActionEvent e) { AppExit(true); }});
		
		return fileMenu;
	}
	
	private JMenu createDatabaseMenu(String parentMenu)
	{
		JMenuItem menuItem = null;
				
		JMenu databaseMenu = new JMenu("Database");
		databaseMenu.setMnemonic('D');		
		menuItem = databaseMenu.add("Export database");
		menuItem.setMnemonic('E');
		// The accelerator lookup matches on the Database menu text and the item text only; the
		// parent goes into the stored path, here File|Database|Export database.
		setMenuItemAccelerator(menuItem, databaseMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, databaseMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("ExportDatabase.html", databaseMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
				  {	
					public void actionPerformed(ActionEvent e) 
					{ 
						new ExportDatabaseDialog();
					}});		
		
		menuItem = databaseMenu.add("Import database");
		menuItem.setMnemonic('I');
		setMenuItemAccelerator(menuItem, databaseMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, databaseMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("ImportDatabase.html", databaseMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
		  {	
			public void actionPerformed(ActionEvent e) 
			{ 
				new ImportDatabaseDialog();
			}});
		
		databaseMenu.add(new JSeparator());
		
		menuItem = databaseMenu.add("Clear down database");
		menuItem.setMnemonic('C');
		setMenuItemAccelerator(menuItem, databaseMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, databaseMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("DeleteDatabase.html", databaseMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
		  {	
			public void actionPerformed(ActionEvent e) 
			{ 
				new DeleteDatabaseDialog();
			}});
		
		return databaseMenu;
	}	
		
	private JMenu createUtilsMenu(String parentMenu)
	{
		JMenuItem menuItem = null;
		
		JMenu utilsMenu = new JMenu("Utilities");
		utilsMenu.setMnemonic('U');		
		menuItem = utilsMenu.add("Change filepaths");
		menuItem.setMnemonic('F');
		setMenuItemAccelerator(menuItem, utilsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, utilsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("ChangeFilepaths.html", utilsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
				  {	
					public void actionPerformed(ActionEvent e) 
					{ 
						new ChangeFilepaths(); 
					}});						
		
		// Check keys gets an accelerator and an access check but no help topic, so it has no entry
		// in menuItemHelpTopics.
		menuItem = utilsMenu.add("Check keys");
		menuItem.setMnemonic('K');
		setMenuItemAccelerator(menuItem, utilsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, utilsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
				  {	
					public void actionPerformed(ActionEvent e) 
					{ 
						// Any exception thrown while constructing CheckKeys is shown in an error
						// dialog instead of propagating into the event thread.
						try
						{
							new CheckKeys(); 
						}
						catch (Exception ex)
						{
							JOptionPane.showMessageDialog(
								Params.frame,
								ex.getMessage(), 
								"Error", 
								JOptionPane.ERROR_MESSAGE);							
						}
					}});	
		
		return utilsMenu;
	}
				
	private JMenu createEditMenu()
	{
		JMenuItem menuItem = null;
		
		JMenu editMenu = new JMenu("Edit");
		editMenu.setMnemonic('D');

		menuItem = editMenu.add(addAction);
		menuItem.setMnemonic('D');
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D,
											ActionEvent.CTRL_MASK));
		
		menuItem = editMenu.add(deleteAction);		
		menuItem.setMnemonic('E');
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E,
											ActionEvent.CTRL_MASK));		
		
		editMenu.add(new JSeparator());
		
		menuItem = editMenu.add(clearAllAction);
		menuItem.setMnemonic('L');
		
		menuItem = editMenu.add(selectAllAction);
		menuItem.setMnemonic('A');
		
		editMenu.add(new JSeparator());
		
		menuItem = editMenu.add(cutAction);
		menuItem.setMnemonic('T');		
		
		menuItem = editMenu.add(copyAction);
		menuItem.setMnemonic('C');	
		
		menuItem = editMenu.add(pasteAction);
		menuItem.setMnemonic('P');
		
		editMenu.add(new JSeparator());
		
		// Menu shortcuts has no setMenuItemAccess call, so it stays enabled for every user.
		menuItem = editMenu.add("Menu shortcuts");
		menuItem.setMnemonic('M');
		setMenuItemAccelerator(menuItem, editMenu.getText(), menuItem.getText(), null);
		// Its help topic reuses the help page registered for the Menu Accelerators screen.
		setMenuItemHelp(getScreenHelpURL("Menu Accelerators"), editMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener()
		  {	
			public void actionPerformed(ActionEvent e) { navigateTo("Menu Accelerators",true); }});	
		
		// Tested once, when the menu is built: switching security on later from the Setup menu
		// does not add this item until createMenuBar runs again, and the SYSTEM user never gets
		// it.
		if (Params.securityEnabled && !Params.userID.equals ("SYSTEM")) {		
	
			menuItem = editMenu.add("Change password");
			menuItem.setMnemonic('P');		
			setMenuItemAccelerator(menuItem, editMenu.getText(), menuItem.getText(), null);
			
			setMenuItemHelp("ChangePassword.html", editMenu.getText(), menuItem.getText(), null);
			menuItem.addActionListener(new ActionListener()
					  {	
						public void actionPerformed(ActionEvent e) 
						{ 
							changePassword();
						}});
		}		
	
		return editMenu;
	}

	private JMenu createViewMenu()
	{
		JMenuItem menuItem = null;
		
		JMenu viewMenu = new JMenu("View");
		viewMenu.setMnemonic('V');		
		menuItem = viewMenu.add("Refresh");
		menuItem.setMnemonic('F');		
		menuItem.addActionListener(new ActionListener()
				  {	
					public void actionPerformed(ActionEvent e) 
					{ 
						// Refresh only repaints the frame; it does not reload any screen data.
						Params.frame.repaint();	
					}});						
		
		menuItem = viewMenu.add("Log file");
		menuItem.setMnemonic('L');		
		menuItem.addActionListener(new ActionListener()
				  {	
					public void actionPerformed(ActionEvent e) 
					{ 
						File logFile = new File(Params.logFilename);
						
						// When the log file does not exist the item does nothing and shows no
						// message.
						if (logFile.exists()) {
							try
							  {
								// Desktop.open hands the file to the operating system's default
								// program for its type; failures, such as no program being
								// associated, arrive as exceptions and are shown in a dialog.
								Desktop.getDesktop().open(logFile);
							  }
							  catch(Exception ex)
							  {
								JOptionPane.showMessageDialog(
									Params.frame, 
									ex.getMessage(), 
									"Error", 
									JOptionPane.ERROR_MESSAGE); 
							  }						
						} 
					}});			
		return viewMenu;
	}
	
	private JMenu createSetupMenu()
	{
		JMenuItem menuItem = null;
		
		JMenu setupMenu = new JMenu("Setup");
		setupMenu.setMnemonic('S');
		
		// The Security submenu goes first and passes Setup as parent text, so its stored paths
		// read Setup|Security|...
		menuItem = setupMenu.add(createSecurityMenu(setupMenu.getText()));

		setupMenu.add(new JSeparator());
		
		menuItem = setupMenu.add("System configuration");
		menuItem.setMnemonic('F');				
		setMenuItemAccelerator(menuItem, setupMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, setupMenu.getText(), menuItem.getText(), null);
		// Items that open a registered screen take their help page from that screen's registry
		// entry, so the help reached from the menu matches the help reached from the screen.
		setMenuItemHelp(getScreenHelpURL("Parameter Details"), setupMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener()
		  {	
			public void actionPerformed(ActionEvent e) { navigateTo("Parameter Details",true); }});
		
		menuItem = setupMenu.add("Parameters");
		menuItem.setMnemonic('P');				
		setMenuItemAccelerator(menuItem, setupMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, setupMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp("Parameters.html", setupMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener()
		  {	
			public void actionPerformed(ActionEvent e) 
			{ 				
				// Parameters is constructed directly instead of navigated to, so the current
				// screen, the back stack and the enabled actions stay as they were.
				new Parameters(); 
			}});
		
		setupMenu.add(new JSeparator());
		
		menuItem = setupMenu.add("Event managers");
		menuItem.setMnemonic('M');				
		setMenuItemAccelerator(menuItem, setupMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, setupMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp(getScreenHelpURL("Event Managers"), setupMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener()
		  {	
			public void actionPerformed(ActionEvent e) { navigateTo("Event Managers",true); }});	
		
		menuItem = setupMenu.add("Event status");
		menuItem.setMnemonic('T');				
		setMenuItemAccelerator(menuItem, setupMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, setupMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp(getScreenHelpURL("Event Status"), setupMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener()
		  {	
			public void actionPerformed(ActionEvent e) { navigateTo("Event Status",true); }});		
		
		menuItem = setupMenu.add("Occasions");
		menuItem.setMnemonic('O');				
		setMenuItemAccelerator(menuItem, setupMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, setupMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp(getScreenHelpURL("Occasions"), setupMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener()
		  {	
			public void actionPerformed(ActionEvent e) { navigateTo("Occasions",true); }});
		
		menuItem = setupMenu.add("Styles");
		menuItem.setMnemonic('Y');				
		setMenuItemAccelerator(menuItem, setupMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, setupMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp(getScreenHelpURL("Styles"), setupMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener()
		  {	
			public void actionPerformed(ActionEvent e) { navigateTo("Styles",true); }});	
		
		menuItem = setupMenu.add("Dress codes");
		menuItem.setMnemonic('D');				
		setMenuItemAccelerator(menuItem, setupMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, setupMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp(getScreenHelpURL("Dress Codes"), setupMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener()
		  {	
			public void actionPerformed(ActionEvent e) { navigateTo("Dress Codes",true); }});	
		
		menuItem = setupMenu.add("Budgets");
		menuItem.setMnemonic('B');
		setMenuItemAccelerator(menuItem, setupMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, setupMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp(getScreenHelpURL("Budgets"), setupMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener()
		  {	
			public void actionPerformed(ActionEvent e) { navigateTo("Budgets",true); }});
		
		menuItem = setupMenu.add("Commission entities");
		menuItem.setMnemonic('I');				
		setMenuItemAccelerator(menuItem, setupMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, setupMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp(getScreenHelpURL("Commission Entities"), setupMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener()
		  {	
			public void actionPerformed(ActionEvent e) { navigateTo("Commission Entities",true); }});
		
		menuItem = setupMenu.add("Venue types");
		menuItem.setMnemonic('V');				
		setMenuItemAccelerator(menuItem, setupMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, setupMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp(getScreenHelpURL("Venue Types"), setupMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener()
		  {	
			public void actionPerformed(ActionEvent e) { navigateTo("Venue Types",true); }});	
		
		menuItem = setupMenu.add("Room usages");
		menuItem.setMnemonic('R');				
		setMenuItemAccelerator(menuItem, setupMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, setupMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp(getScreenHelpURL("Room Usages"), setupMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener()
		  {	
			public void actionPerformed(ActionEvent e) { navigateTo("Room Usages",true); }});	
		
		menuItem = setupMenu.add("Outdoor spaces");
		menuItem.setMnemonic('O');				
		setMenuItemAccelerator(menuItem, setupMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, setupMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp(getScreenHelpURL("Outdoor Spaces"), setupMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener()
		  {	
			public void actionPerformed(ActionEvent e) { navigateTo("Outdoor Spaces",true); }});	

		// The item text is Supplier categories but it opens the Contact Categories screen;
		// accelerator and access lookups match on the item text, not the screen key.
		menuItem = setupMenu.add("Supplier categories");
		menuItem.setMnemonic('G');				
		setMenuItemAccelerator(menuItem, setupMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, setupMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp(getScreenHelpURL("Contact Categories"), setupMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener()
		  {	
			public void actionPerformed(ActionEvent e) { navigateTo("Contact Categories",true); }});		
		
		menuItem = setupMenu.add("Supplier quote status");
		menuItem.setMnemonic('Q');				
		setMenuItemAccelerator(menuItem, setupMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, setupMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp(getScreenHelpURL("Supplier Quote Status"), setupMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener()
		  {	
			public void actionPerformed(ActionEvent e) { navigateTo("Supplier Quote Status",true); }});
		
		menuItem = setupMenu.add("Client types");
		menuItem.setMnemonic('C');				
		setMenuItemAccelerator(menuItem, setupMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, setupMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp(getScreenHelpURL("Client Types"), setupMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener()
		  {	
			public void actionPerformed(ActionEvent e) { navigateTo("Client Types",true); }});
		
		menuItem = setupMenu.add("Standard letters");
		menuItem.setMnemonic('L');				
		setMenuItemAccelerator(menuItem, setupMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, setupMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp(getScreenHelpURL("Standard Letters"), setupMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener()
		  {	
			public void actionPerformed(ActionEvent e) { navigateTo("Standard Letters",true); }});
		
		menuItem = setupMenu.add("Mailing lists");
		menuItem.setMnemonic('M');				
		setMenuItemAccelerator(menuItem, setupMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, setupMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp(getScreenHelpURL("Mailing Lists"), setupMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener()
		  {	
			public void actionPerformed(ActionEvent e) { navigateTo("Mailing Lists",true); }});
		
		return setupMenu;		
	}
	
	private JMenu createSecurityMenu(String parentMenu)
	{
		JMenuItem menuItem = null;
		
		JMenu securityMenu = new JMenu("Security");
		securityMenu.setMnemonic('S');
		
		// The tick starts from the stored setting; the listener below may reset it.
		securityEnabledMenuOption.setState(Params.securityEnabled);		
		securityMenu.add(securityEnabledMenuOption);
		setMenuItemAccelerator(securityEnabledMenuOption, securityMenu.getText(), securityEnabledMenuOption.getText(), parentMenu);
		setMenuItemAccess(securityEnabledMenuOption, securityMenu.getText(), securityEnabledMenuOption.getText(), parentMenu);
		setMenuItemHelp("EnableSecurity.html", 
			securityMenu.getText(), securityEnabledMenuOption.getText(), parentMenu);				
		securityEnabledMenuOption.addActionListener(new ActionListener()
		  {	
			public void actionPerformed(ActionEvent e) 
			{ 
				// getState already reflects the click, so true here means the user is switching
				// security on; switching it off skips the user check and goes straight to saving
				// the setting.
				if (securityEnabledMenuOption.getState())
				{
					// Check that some user records have been setup
					boolean usersExist = false;				
					// Any row in tblUser counts; the selected constant is never read.
					String  users = 
						" select 0 from" +
						"\t tblUser";
					try 
					{
						ResultSet resultSet = DatabaseManager.executeQuery("db_statement", users);
						// One row is enough, so the cursor advances only once.
						if (resultSet.next()) {
							usersExist = true;
						}				
						resultSet.close();				
					}
					catch(SQLException ex) 
					{
						JOptionPane.showMessageDialog(
							Params.frame,
							ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(),
							"Error",
							JOptionPane.ERROR_MESSAGE);
						
						// On a query failure the method returns before Params.setSecurityEnabled,
						// so the stored setting is left as it was.
						return;
					}
					catch(Exception ex)
					{
						JOptionPane.showMessageDialog(
							Params.frame, 
							ex.getMessage(), 
							"Error", 
							JOptionPane.ERROR_MESSAGE);  				        
						return;
					}
					
					if (!usersExist)
					{
						// untick menu option
						JOptionPane.showMessageDialog(
							Params.frame, 
							"No users have been setup", 
							"Error", 
							JOptionPane.ERROR_MESSAGE);
						
						// Unticked so the checkbox again shows the unchanged stored setting.
						securityEnabledMenuOption.setState(false);
						
						return;
					}
				}
				
				try 
				{
					// Stores the new state, on or off; if storing throws, the message is shown in
					// an error dialog.
					Params.setSecurityEnabled(securityEnabledMenuOption.getState());		
				}
				catch (Exception ex) 
				{
					JOptionPane.showMessageDialog(
						Params.frame, 
						ex.getMessage(), 
						"Error", 
						JOptionPane.ERROR_MESSAGE); 
				}
			}
		});		

		// These screens open through navigateTo with addToStack true, which resets the back stack
		// to just Title.
		menuItem = securityMenu.add("User types");
		menuItem.setMnemonic('T');
		setMenuItemAccelerator(menuItem, securityMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, securityMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp(getScreenHelpURL("User Types"), 
				securityMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
		  {	
			public void actionPerformed(ActionEvent e) { navigateTo("User Types",true); }});
		
		menuItem = securityMenu.add("System users");
		menuItem.setMnemonic('U');		
		setMenuItemAccelerator(menuItem, securityMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, securityMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp(getScreenHelpURL("User Details"), 
				securityMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
		  {	
			public void actionPerformed(ActionEvent e) { navigateTo("User Details",true); }});
		
		menuItem = securityMenu.add("Menu access");
		menuItem.setMnemonic('A');		
		setMenuItemAccelerator(menuItem, securityMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, securityMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp(getScreenHelpURL("Menu Access"), 
				securityMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
		  {	
			public void actionPerformed(ActionEvent e) { navigateTo("Menu Access",true); }});
		
		securityMenu.add(new JSeparator());
		
		menuItem = securityMenu.add("Logged on users");
		menuItem.setMnemonic('L');
		setMenuItemAccelerator(menuItem, securityMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, securityMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp(getScreenHelpURL("Logged On Users"), 
				securityMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
		  {	
			public void actionPerformed(ActionEvent e) { navigateTo("Logged On Users",true); }});				

		return securityMenu;		
	}
	
	private JMenu createEventsMenu()
	{
		JMenuItem menuItem = null;
		
		JMenu eventsMenu = new JMenu("Events");
		eventsMenu.setMnemonic('E');
		
		// Each Events menu item that opens a registered screen passes no parent text, so its path
		// is two parts, for example Events|Events.
		menuItem = eventsMenu.add("Events");
		menuItem.setMnemonic('E');		
		setMenuItemAccelerator(menuItem, eventsMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, eventsMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp(getScreenHelpURL("Events"), eventsMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener()
	    {	
			public void actionPerformed(ActionEvent e) { navigateTo("Events",true); }});
		
		menuItem = eventsMenu.add("Clients");
		menuItem.setMnemonic('C');		
		setMenuItemAccelerator(menuItem, eventsMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, eventsMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp(getScreenHelpURL("Clients"), eventsMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener()
	    {	
			public void actionPerformed(ActionEvent e) { navigateTo("Clients",true); }});
		
		menuItem = eventsMenu.add("Overdue follow ups");
		menuItem.setMnemonic('O');		
		setMenuItemAccelerator(menuItem, eventsMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, eventsMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp(getScreenHelpURL("Overdue Follow Ups"), eventsMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener()
	    {	
			public void actionPerformed(ActionEvent e) { navigateTo("Overdue Follow Ups",true); }});
		
		menuItem = eventsMenu.add("Export to Outlook");
		menuItem.setMnemonic('O');
		setMenuItemAccelerator(menuItem, eventsMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, eventsMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp("ExportEventSummaryToOutlook.html", 
			eventsMenu.getText(), menuItem.getText(), null);		
		menuItem.addActionListener(new ActionListener()
		  {	
			public void actionPerformed(ActionEvent e) 
			{ 
				// Constructed directly; the current screen and the back stack are untouched.
				new ExportEventSummaryToOutlook(); 
			}});				
		
		menuItem = eventsMenu.add("Event analysis");
		menuItem.setMnemonic('A');		
		setMenuItemAccelerator(menuItem, eventsMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, eventsMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp(getScreenHelpURL("Event Analysis"), eventsMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener()
		  {	
			public void actionPerformed(ActionEvent e) { navigateTo("Event Analysis",true); }});
		
		return eventsMenu;
	}
	
	private JMenu createVenuesAndSuppliersMenu()
	{
		JMenuItem menuItem = null;
		
		JMenu venuesAndSuppliersMenu = new JMenu("Venues & Suppliers");
		venuesAndSuppliersMenu.setMnemonic('N');
		
		// Venues and Suppliers open as cards through navigateTo, while the two import items below
		// construct their own objects.
		menuItem = venuesAndSuppliersMenu.add("Venues");
		menuItem.setMnemonic('V');		
		setMenuItemAccelerator(menuItem, venuesAndSuppliersMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, venuesAndSuppliersMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp(getScreenHelpURL("Venues"), venuesAndSuppliersMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener()
	    {	
			public void actionPerformed(ActionEvent e) { navigateTo("Venues",true); }});
		
		menuItem = venuesAndSuppliersMenu.add("Suppliers");
		menuItem.setMnemonic('S');		
		setMenuItemAccelerator(menuItem, venuesAndSuppliersMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, venuesAndSuppliersMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp(getScreenHelpURL("Suppliers"), venuesAndSuppliersMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener()
	    {	
			public void actionPerformed(ActionEvent e) { navigateTo("Suppliers",true); }});
		
		venuesAndSuppliersMenu.add(new JSeparator());
		
		menuItem = venuesAndSuppliersMenu.add("Import suppliers from Outlook");
		menuItem.setMnemonic('I');		
		setMenuItemAccelerator(menuItem, venuesAndSuppliersMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, venuesAndSuppliersMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp("ImportSuppliersFromOutlook.html", 
			venuesAndSuppliersMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener()
		  {	
			public void actionPerformed(ActionEvent e) 
			{ 
				new ImportOutlookContacts();
			}});
		
		menuItem = venuesAndSuppliersMenu.add("Import suppliers from Excel");
		menuItem.setMnemonic('X');		
		setMenuItemAccelerator(menuItem, venuesAndSuppliersMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, venuesAndSuppliersMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp("ImportSuppliersFromExcel.html", 
			venuesAndSuppliersMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener()
		  {	
			public void actionPerformed(ActionEvent e) 
			{ 
				new ImportSuppliersFromExcelDialog(); 
			}});
		
		return venuesAndSuppliersMenu;
	}
	
	private JMenu createReportsMenu()
	{
		JMenuItem menuItem = null;
		
		JMenu reportsMenu = new JMenu("Reports");
		reportsMenu.setMnemonic('R');
		
		// Each report item constructs its exporter directly and takes a fixed help file name
		// instead of one from a registered screen.
		menuItem = reportsMenu.add("Supplier dates");		
		menuItem.setMnemonic('D');
		setMenuItemAccelerator(menuItem, reportsMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, reportsMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp("ExportSupplierDatesToExcel.html",
			reportsMenu.getText(), menuItem.getText(), null);		
		menuItem.addActionListener(new ActionListener()
		  {	
			public void actionPerformed(ActionEvent e) 
			{ 
				new ExportSupplierDatesToExcel(); 
			}});
		
		menuItem = reportsMenu.add("Event summary");		
		menuItem.setMnemonic('S');
		setMenuItemAccelerator(menuItem, reportsMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, reportsMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp("ExportEventSummaryToExcel.html",
			reportsMenu.getText(), menuItem.getText(), null);		
		menuItem.addActionListener(new ActionListener()
		  {	
			public void actionPerformed(ActionEvent e) 
			{ 
				new ExportEventSummaryToExcel(); 
			}});
		
		menuItem = reportsMenu.add("Supplier directory");		
		menuItem.setMnemonic('I');
		setMenuItemAccelerator(menuItem, reportsMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, reportsMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp("ExportSupplierDirectoryToExcel.html",
			reportsMenu.getText(), menuItem.getText(), null);		
		menuItem.addActionListener(new ActionListener()
		  {	
			public void actionPerformed(ActionEvent e) 
			{ 
				new ExportSupplierDirectoryToExcel(); 
			}});
				
		return reportsMenu;
	}
		
	private JMenu createHelpMenu()
	{
		JMenuItem menuItem = null;
		
		JMenu helpMenu = new JMenu("Help");
		helpMenu.setMnemonic('H');		
				
		menuItem = helpMenu.add(helpContentsAction);
		menuItem.setMnemonic('T');
		// F1 with no modifier opens help contents; Alt+F1 opens help for the showing screen.
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1,0));
		
		menuItem = helpMenu.add(screenHelpAction);
		menuItem.setMnemonic('S');
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1,ActionEvent.ALT_MASK));		
		
		helpMenu.add(new JSeparator());
		
		// About is a plain item, so setEnabledActions never disables it; it receives Params.frame
		// as owner.
		menuItem = helpMenu.add("About Planned2Perfection...");		
		menuItem.setMnemonic('A');
		menuItem.setIcon(Images.smallAboutIcon);
		menuItem.addActionListener(new ActionListener()
		  {	
			public void actionPerformed(ActionEvent e) 
			{ 
				new About(Params.frame); 
			}});				
		
		return helpMenu;
	}
	
	private void createToolBar()
	{ 
		JButton button = null;
						
		toolBar = new JToolBar();
		
		toolBar.addSeparator(new Dimension(5,0));
		
		// Each button is driven by a shared action, so it enables and disables together with the
		// matching menu item. Its text is blanked to leave only the icon, and the tooltip restores
		// the name on hover.
		button = toolBar.add(clearAction);
		button.setText("");
		// Setting both preferred and maximum size keeps each button at 22 by 22 pixels.
		button.setPreferredSize(new Dimension(22,22));
		button.setMaximumSize(new Dimension(22,22));
		button.setToolTipText("Clear");	 
		
		button = toolBar.add(findAction);
		button.setText("");
		button.setPreferredSize(new Dimension(22,22));
		button.setMaximumSize(new Dimension(22,22));
		button.setToolTipText("Find");	 
		
		button = toolBar.add(closeAction);
		button.setText("");
		button.setPreferredSize(new Dimension(22,22));
		button.setMaximumSize(new Dimension(22,22));
		button.setToolTipText("Close");	 				
		
		// 10 pixel gaps split the buttons into groups: clear, find and close; save, print and
		// preview; add and delete; then clear filter and, after 20 pixels, screen help.
		toolBar.addSeparator(new Dimension(10,0));		
		
		button = toolBar.add(saveAction);
		button.setText("");
		button.setPreferredSize(new Dimension(22,22));
		button.setMaximumSize(new Dimension(22,22));
		button.setToolTipText("Save");	 				
		
		button = toolBar.add(printAction);
		button.setText("");
		button.setPreferredSize(new Dimension(22,22));
		button.setMaximumSize(new Dimension(22,22));
		button.setToolTipText("Print");	 		
		
		button = toolBar.add(printPreviewAction);
		button.setText("");
		button.setPreferredSize(new Dimension(22,22));
		button.setMaximumSize(new Dimension(22,22));
		button.setToolTipText("Print preview");			
		
		toolBar.addSeparator(new Dimension(10,0));		
		
		button = toolBar.add(addAction);
		button.setText("");
		button.setPreferredSize(new Dimension(22,22));
		button.setMaximumSize(new Dimension(22,22));
		button.setToolTipText("Add record");	
		
		button = toolBar.add(deleteAction);
		button.setText("");
		button.setPreferredSize(new Dimension(22,22));
		button.setMaximumSize(new Dimension(22,22));
		button.setToolTipText("Delete record");	
				
		toolBar.addSeparator(new Dimension(10,0));
		
		button = toolBar.add(clearFilterAction);
		button.setText("");
		button.setPreferredSize(new Dimension(22,22));
		button.setMaximumSize(new Dimension(22,22));
		button.setToolTipText("Clear filter");		
		
		toolBar.addSeparator(new Dimension(20,0));		
		
		button = toolBar.add(screenHelpAction);
		button.setText("");
		button.setPreferredSize(new Dimension(22,22));
		button.setMaximumSize(new Dimension(22,22));				
		button.setToolTipText("Help using this screen");	
		
		// A 50 pixel gap, then the logo panel, whose right-aligned FlowLayout with 10 and 3 pixel
		// gaps places the logo at its right edge.
		toolBar.addSeparator(new Dimension(50,0));
		
		javax.swing.JPanel logoPanel = new javax.swing.JPanel();
		logoPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 3));
		logoPanel.add(new JLabel(Images.companyLogoIcon));
		
		toolBar.add(logoPanel);		
		        
		toolBar.setBorder(new BevelBorder(BevelBorder.RAISED));   
		// Not floatable, so the user cannot drag the bar out of the frame.
		toolBar.setFloatable(false);
				
		return;
	}
	
	private void createStatusBar()
	{		
		statusBar = new JToolBar();
		
		statusBar.addSeparator(new Dimension(5,0));
		
		// CourierNew is requested by family name; when the system has no family by that name, Java
		// substitutes a default font.
		statusMessage.setFont(new Font("CourierNew", Font.PLAIN, 11));
		userId.setFont(new Font("CourierNew", Font.PLAIN, 11));
		userType.setFont(new Font("CourierNew", Font.PLAIN, 11));
		environment.setFont(new Font("CourierNew", Font.PLAIN, 11));
		
		// Red text environment
		environment.setForeground(Color.red);
		
		// Widths are capped at 720, 80, 75 and 90 pixels and heights at 20, so the four fields sit
		// side by side at fixed sizes.
		statusMessage.setMaximumSize(new java.awt.Dimension(720, 20));
		userId.setMaximumSize(new java.awt.Dimension(80, 20));
		userType.setMaximumSize(new java.awt.Dimension(75, 20));
		environment.setMaximumSize(new java.awt.Dimension(90, 20));
		
		// Read only for the user; the fields show state and are changed only by code.
		statusMessage.setEditable(false);
		userId.setEditable(false);
		userType.setEditable(false);
		environment.setEditable(false);
		
		statusMessage.setBorder(new BevelBorder(BevelBorder.LOWERED));
		userId.setBorder(new BevelBorder(BevelBorder.LOWERED));
		userType.setBorder(new BevelBorder(BevelBorder.LOWERED));
		environment.setBorder(new BevelBorder(BevelBorder.LOWERED));
		
		statusMessage.setToolTipText("Status message");
		userId.setToolTipText("User ID");
		userType.setToolTipText("User type");
		environment.setToolTipText("Environment");
		
		statusBar.add(statusMessage);
		// Separators of 4 and 2 pixels space the fields apart.
		statusBar.addSeparator(new Dimension(4,0));
		statusBar.add(userId);
		statusBar.addSeparator(new Dimension(2,0));
		statusBar.add(userType);
		statusBar.addSeparator(new Dimension(2,0));
		statusBar.add(environment);
		
		statusBar.setBorder(new SoftBevelBorder(BevelBorder.RAISED));   
		statusBar.setFloatable(false);
	}
	
	private void setMenuItemAccelerator(
		JMenuItem menuItem, String menuName, String menuItemName, String parentMenuName) {
		
		MenuItemAccelerator menuItemAccelerator = null;

		// Override item's hard coded accelerator with application accelerator
		for (int i = 0; i < Params.menuItemAccelerators.size(); i++) {
				
			// The first entry in Params.menuItemAccelerators matching both menu text and item text
			// replaces any key set earlier. The parent text is not compared, so items with the
			// same menu and item text under different parents share an entry. With no match the
			// item keeps whatever key it already had.
			menuItemAccelerator = (MenuItemAccelerator) Params.menuItemAccelerators.elementAt(i);
			
			if (menuItemAccelerator.getMenuName().equals(menuName) && 
				menuItemAccelerator.getMenuItemName().equals(menuItemName)) {
				menuItem.setAccelerator(menuItemAccelerator.getKeyStroke());
				break;			
			}			
		}
		
		// build item path
		String menuItemPath = new String("");
		// Example: parent File, menu Database and item Export database give File|Database|Export
		// database; with no parent, Setup and Parameters give Setup|Parameters.
		if (parentMenuName != null) {
			menuItemPath += parentMenuName + "|";
		}
		menuItemPath+= menuName + "|" + menuItemName;

		// Store menu item accelerator details for creating menu accelerator screen
		Vector<Object> configurableAcceleratorMenuItem = new Vector<Object>();
		// Element 0 is the path, 1 the menu text and 2 the item text; appending assumes
		// createMenuBar has already created the list.
		configurableAcceleratorMenuItem.addElement(menuItemPath);
		configurableAcceleratorMenuItem.addElement(menuName);
		configurableAcceleratorMenuItem.addElement(menuItemName);
		configurableAcceleratorMenuItems.addElement(configurableAcceleratorMenuItem);		
	}
	
	private void setMenuItemAccess(JMenuItem menuItem, String menuName, String menuItemName, String parentMenuName) {

		MenuItemAccess menuItemAccess = null;

		// Every user other than SYSTEM starts with the item disabled and gets it enabled only if
		// Params.menuItemAccess holds an entry with the same menu and item text; an empty access
		// list leaves all such items disabled. As with accelerators, the parent text plays no part
		// in the match.
		if (!Params.userID.equals ("SYSTEM")) {
			// user dependent access to menu items
			menuItem.setEnabled(false);
			
			for (int i = 0; i < Params.menuItemAccess.size(); i++) {
				menuItemAccess = (MenuItemAccess) Params.menuItemAccess.elementAt(i);

				if (menuItemAccess.getMenuName().equals(menuName) && 
					menuItemAccess.getMenuItemName().equals(menuItemName)) {
					menuItem.setEnabled(true);
					break;
				}
			}		
		} else {
			// System user has access to all menu items
			menuItem.setEnabled(true);
		}
		
		// build item path
		String menuItemPath = new String("");
		// Same path format as setMenuItemAccelerator, for example Setup|Security|User types.
		if (parentMenuName != null) {
			menuItemPath += parentMenuName + "|";
		}
		menuItemPath+= menuName + "|" + menuItemName;

		// Store menu item access details for creating menu access modification screen
		Vector<Object> configurableAccessMenuItem = new Vector<Object>();
		configurableAccessMenuItem.addElement(menuItemPath);
		configurableAccessMenuItem.addElement(menuName);
		configurableAccessMenuItem.addElement(menuItemName);
		configurableAccessMenuItems.addElement(configurableAccessMenuItem);		
	}
	
	private void setMenuItemHelp(
		String helpURL, String menuName, String menuItemName, String parentMenuName) {
		
		MenuItemHelpTopic menuItemHelpTopic = null;
		
		// build item path
		String menuItemPath = new String("");
		// Builds the same pipe-separated path as the other two helpers; helpURL is either a fixed
		// file name or one read from a screen's registry entry.
		if (parentMenuName != null) {
			menuItemPath += parentMenuName + "|";
		}
		menuItemPath+= menuName + "|" + menuItemName;

		// Store menu item help details for enabling help topics to be searched through menu
		menuItemHelpTopic = new MenuItemHelpTopic(helpURL, menuName, menuItemName, menuItemPath);
		menuItemHelpTopics.addElement(menuItemHelpTopic);
	}	
	
	// Returns false if the user cancelled or the save failed
	private boolean checkModifications(boolean cancelAllowed)
	{
		// With cancelAllowed the dialog offers Yes, No and Cancel; without it only Yes and No,
		// though closing the dialog window still counts as cancel.
		int option = 0;		
		
		if (cancelAllowed)
		{
			option = JOptionPane.showConfirmDialog(
				Params.frame, 								    // parent frame
				"Do you want to save the changes made",         // message to be displayed
				"Save Changes",                               	// title bar of the dialog
				JOptionPane.YES_NO_CANCEL_OPTION,               // options
				JOptionPane.QUESTION_MESSAGE);					// icon
		}
		else
		{
			option = JOptionPane.showConfirmDialog(
				Params.frame, 								    // parent frame
				"Do you want to save the changes made",         // message to be displayed
				"Save Changes",                               	// title bar of the dialog
				JOptionPane.YES_NO_OPTION,                      // options
				JOptionPane.QUESTION_MESSAGE);					// icon			
		}
		
		// User selected cancel
		if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION)
		{
			return false;
		}
		
		// User wants to save modifications
		if (option == JOptionPane.YES_OPTION)
		{
			// Yes saves through actionSave, so the result is that method's: false when the
			// screen's save threw or the commit failed, which stops the caller. No returns true
			// below and the changes are not saved.
			return actionSave();			
		}
		
		return true;
	}
	
	public boolean saveModifications()
	{
		if (currentScreen == null)
		{
			return true;
		}
		
		try
		{		
			Class[]  parameterTypes = null;	
			Object[] arguments      = null;				
			
			// A screen reports unsaved changes through a public no-argument modified() returning
			// boolean; getMethod finds only public methods. A screen without such a method is
			// treated as having nothing to save.
			Method   modifiedMethod = 
				currentScreen.getClass().getMethod("modified", parameterTypes);		
			boolean  returnValue    = 
				((Boolean) modifiedMethod.invoke(currentScreen,arguments)).booleanValue();							
			
			// Nothing changed, so callers carry on without a prompt.
			if (!returnValue)
			{
				return true;
			}		
			
			// Unsaved changes exist: the prompt offers Cancel in this form.
			return checkModifications(true);
		}		
		catch(NoSuchMethodException e)      { return true; }
		catch(IllegalAccessException e)
		{
			JOptionPane.showMessageDialog(
				Params.frame, 
				"Could not access the modified method of " + currentScreen.getClass().getName() + "\n" + e.getMessage(), 
				"Error", 
				JOptionPane.ERROR_MESSAGE);							
			// A reflection failure returns false so the caller stops as if the user had cancelled.
			return false;
		}
		catch(InvocationTargetException e)
		{
			JOptionPane.showMessageDialog(
				Params.frame, 
				e.getTargetException().getMessage(), 
				"Error", 
				JOptionPane.ERROR_MESSAGE);							
			return false;
		}					
	}
	
	public boolean saveModifications(boolean cancelAllowed)
	{
		if (currentScreen == null)
		{
			return true;
		}
		
		try
		{		
			Class[]  parameterTypes = null;	
			Object[] arguments      = null;				
			
			Method   modifiedMethod = 
				currentScreen.getClass().getMethod("modified", parameterTypes);		
			boolean  returnValue    = 
				((Boolean) modifiedMethod.invoke(currentScreen,arguments)).booleanValue();							
			
			if (!returnValue)
			{
				return true;
			}		
			
			// Same steps as the no-argument form, except the caller chooses whether the prompt
			// offers Cancel; AppExit passes false.
			return checkModifications(cancelAllowed);
		}		
		catch(NoSuchMethodException e)      { return true; }
		catch(IllegalAccessException e)
		{
			JOptionPane.showMessageDialog(
				Params.frame, 
				"Could not access the modified method of " + currentScreen.getClass().getName() + "\n" + e.getMessage(), 
				"Error", 
				JOptionPane.ERROR_MESSAGE);							
			return false;
		}
		catch(InvocationTargetException e)
		{
			JOptionPane.showMessageDialog(
				Params.frame, 
				e.getTargetException().getMessage(), 
				"Error", 
				JOptionPane.ERROR_MESSAGE);							
			return false;
		}					
	}
	
	public void actionClose()
	{
		// A Cancel or a failed save keeps the user on this screen.
		if (!saveModifications())
		{
			return;
		}
		
		// instanceof works because currentScreen is the EventDetails object itself. Its added
		// events are read before leaving, since afterwards currentScreen points at the previous
		// screen.
		if (currentScreen instanceof EventDetails)
		{
			Vector<Long> addedEvents = 
				((EventDetails)currentApplicationScreen.getScreenObject()).getAddedEvents();
			
			// remove this screen from the stack
			int    lastScreenId   = screenStack.size() - 1;
			// Pops the top key. Example: showEvent opened from Events leaves the stack as Title,
			// Events; closing pops Events and shows it, leaving Title. The stack must hold at
			// least one key here.
			String lastScreenName = (String) screenStack.elementAt(lastScreenId);
			screenStack.removeElementAt(lastScreenId);
						
			// addToStack false so the popped key is not pushed back, and saving false because
			// changes were settled above; the screen being left is still cleared inside
			// navigateTo.
			navigateTo(lastScreenName, false, false);
			
			try
			{
				// The previous screen is now current, so it is the one that receives the ids of
				// events added on the details screen.
				actionEventsAdded(addedEvents);
			}
			catch (Exception ex)
			{
				JOptionPane.showMessageDialog(
					Params.frame, 
					ex.getMessage(), 
					"Error", 
					JOptionPane.ERROR_MESSAGE);
			}			
		}
		else 
		{
			// remove this screen from the stack
			int    lastScreenId   = screenStack.size() - 1;
			String lastScreenName = (String) screenStack.elementAt(lastScreenId);
			screenStack.removeElementAt(lastScreenId);
						
			// Other screens normally return to Title, since menu navigation resets the stack to
			// just Title.
			navigateTo(lastScreenName, false, false);
		}		
	}
	
	public void actionInit()
	{
		// The status text is cleared before the screen initialises.
		setStatus("");
		
		if (currentScreen == null)
		{
			return;
		}
		
		try
		{		
			Class[]  parameterTypes = null;	
			Object[] arguments      = null;				
			
			// Calls the screen's public no-argument init(); screens without one are skipped
			// silently.
			Method   initMethod     = 
				currentScreen.getClass().getMethod("init", parameterTypes);		
			
			initMethod.invoke(currentScreen,arguments);								
		}		
		catch(NoSuchMethodException e)      { return; }
		catch(IllegalAccessException e)
		{
			JOptionPane.showMessageDialog(
				Params.frame, 
				"Could not access the init method of " + currentScreen.getClass().getName() + "\n" + e.getMessage(), 
				"Error", 
				JOptionPane.ERROR_MESSAGE);							
		}
		catch(InvocationTargetException e)
		{
			JOptionPane.showMessageDialog(
				Params.frame, 
				e.getTargetException().getMessage(), 
				"Error", 
				JOptionPane.ERROR_MESSAGE);			
		}					
	}
	
	public void actionMenuInit()
	{
		setStatus("");
		
		if (currentScreen == null)
		{
			return;
		}
		
		try
		{		
			Class[]  parameterTypes = null;	
			Object[] arguments      = null;				
			
			// Same pattern as actionInit, for a public no-argument menuInit().
			Method   menuInitMethod = 
				currentScreen.getClass().getMethod("menuInit", parameterTypes);		
			
			menuInitMethod.invoke(currentScreen,arguments);								
		}		
		catch(NoSuchMethodException e)      { return; }
		catch(IllegalAccessException e)
		{
			JOptionPane.showMessageDialog(
				Params.frame, 
				"Could not access the menuInit method of " + currentScreen.getClass().getName() + "\n" + e.getMessage(), 
				"Error", 
				JOptionPane.ERROR_MESSAGE);							
		}
		catch(InvocationTargetException e)
		{
			JOptionPane.showMessageDialog(
				Params.frame, 
				e.getTargetException().getMessage(), 
				"Error", 
				JOptionPane.ERROR_MESSAGE);			
		}					
	}
	
	public boolean actionClear(boolean saveMods)
	{
		setStatus("");
		
		if(currentScreen == null)
		{
			return true;
		}
		
		// With saveMods false, as when closing, the screen is cleared without asking about
		// changes.
		if (saveMods && !saveModifications())
		{
			return false;
		}
				
		try
		{		
			Class[]  parameterTypes = null;	
			Object[] arguments      = null;
			
			// A screen without clear() counts as cleared, so navigation carries on.
			Method   clearMethod    = 
				currentScreen.getClass().getMethod("clear", parameterTypes);		
			
			clearMethod.invoke(currentScreen,arguments);
			
			return true;
		}		
		catch(NoSuchMethodException e)      { return true; }
		catch(IllegalAccessException e)
		{
			JOptionPane.showMessageDialog(
				Params.frame, 
				"Could not access the clear method of " + currentScreen.getClass().getName() + "\n" + e.getMessage(), 
				"Error", 
				JOptionPane.ERROR_MESSAGE);							
			return false;
		}
		catch(InvocationTargetException e)
		{
			JOptionPane.showMessageDialog(
				Params.frame, 
				e.getTargetException().getMessage(), 
				"Error", 
				JOptionPane.ERROR_MESSAGE);			
			// false here also stops navigateTo from changing screen.
			return false;
		}					
	}
	
	public void actionClearFilter()
	{
		if(currentScreen == null)
		{
			return;
		}
		
		try
		{		
			Class[]  parameterTypes = null;	
			Object[] arguments      = null;
			
			// Unlike actionClear, no save prompt and no status reset come before this call.
			Method   clearFilterMethod = 
				currentScreen.getClass().getMethod("clearFilter", parameterTypes);		
			
			clearFilterMethod.invoke(currentScreen,arguments);								
		}		
		catch(NoSuchMethodException e)      { return; }
		catch(IllegalAccessException e)
		{
			JOptionPane.showMessageDialog(
				Params.frame, 
				"Could not access the clearFilter method of " + currentScreen.getClass().getName() + "\n" + e.getMessage(), 
				"Error", 
				JOptionPane.ERROR_MESSAGE);							
		}
		catch(InvocationTargetException e)
		{
			JOptionPane.showMessageDialog(
				Params.frame, 
				e.getTargetException().getMessage(), 
				"Error", 
				JOptionPane.ERROR_MESSAGE);			
		}					
	}
	
	public boolean actionFind()
	{
		setStatus("");
		
		if(currentScreen == null)
		{
			return true;
		}
		
		// Unsaved changes are offered for saving before find runs; Cancel returns false and find
		// is never called.
		if (!saveModifications())
		{
			return false;
		}
		
		// The wait cursor is set after any prompt and restored on every exit path below.
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		try
		{		
			Class[]  parameterTypes = null;	
			Object[] arguments      = null;
			
			Method   findMethod     = 
				currentScreen.getClass().getMethod("find", parameterTypes);		
			
			findMethod.invoke(currentScreen,arguments);								
		}		
		catch(NoSuchMethodException e)      
		{ 
			Params.frame.setCursor(Cursor.getDefaultCursor());
			return true; 
		}
		catch(IllegalAccessException e)
		{
			Params.frame.setCursor(Cursor.getDefaultCursor());
			JOptionPane.showMessageDialog(
				Params.frame, 
				"Could not access the find method of " + currentScreen.getClass().getName() + "\n" + e.getMessage(), 
				"Error", 
				JOptionPane.ERROR_MESSAGE);							
			return false;
		}
		catch(InvocationTargetException e)
		{
			Params.frame.setCursor(Cursor.getDefaultCursor());
			
			JOptionPane.showMessageDialog(
				Params.frame, 
				e.getTargetException().getMessage(), 
				"Error", 
				JOptionPane.ERROR_MESSAGE);			
			return false;
		}
		
		Params.frame.setCursor(Cursor.getDefaultCursor());
		
		return true;
	}
	
	public boolean actionFind(String paramValue) throws Exception
	{
		if(currentScreen == null)
		{
			return true;
		}
		
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		try
		{		
			// Looks for find(String) exactly; unlike the no-argument form it neither offers to
			// save nor clears the status text.
			Class[]  parameterTypes = {String.class};	
			Object[] arguments      = { paramValue };
			
			Method   findMethod     = 
				currentScreen.getClass().getMethod("find", parameterTypes);		
			
			findMethod.invoke(currentScreen,arguments);								
		}		
		catch(NoSuchMethodException e)
		{ 
			Params.frame.setCursor(Cursor.getDefaultCursor());
			return true; 
		}
		catch(IllegalAccessException e)
		{
			Params.frame.setCursor(Cursor.getDefaultCursor());
			JOptionPane.showMessageDialog(
				Params.frame, 
				"Could not access the find method of " + currentScreen.getClass().getName() + "\n" + e.getMessage(), 
				"Error", 
				JOptionPane.ERROR_MESSAGE);							
			return false;
		}
		catch(InvocationTargetException e)
		{
			Params.frame.setCursor(Cursor.getDefaultCursor());
			// The wrapping InvocationTargetException is rethrown, not the screen's own exception,
			// so callers must use getTargetException to reach the message.
			throw e;
		}
		
		Params.frame.setCursor(Cursor.getDefaultCursor());
		
		return true;
	}
	
	public boolean actionFind(String param1, String param2)
	{
		if(currentScreen == null)
		{
			return true;
		}
		
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		try
		{		
			// Looks for find(String, String); exceptions from it are shown here and reported as
			// false instead of being thrown.
			Class[]  parameterTypes = {String.class, String.class};	
			Object[] arguments      = { param1, param2 };
			
			Method   findMethod     = 
				currentScreen.getClass().getMethod("find", parameterTypes);
			
			findMethod.invoke(currentScreen,arguments);								
		}		
		catch(NoSuchMethodException e)      
		{ 
			Params.frame.setCursor(Cursor.getDefaultCursor());
			return true; 
		}
		catch(IllegalAccessException e)
		{
			Params.frame.setCursor(Cursor.getDefaultCursor());
			JOptionPane.showMessageDialog(
				Params.frame, 
				"Could not access the find method of " + currentScreen.getClass().getName() + "\n" + e.getMessage(), 
				"Error", 
				JOptionPane.ERROR_MESSAGE);							
			return false;
		}
		catch(InvocationTargetException e)
		{
			Params.frame.setCursor(Cursor.getDefaultCursor());
			JOptionPane.showMessageDialog(
				Params.frame, 
				e.getTargetException().getMessage(), 
				"Error", 
				JOptionPane.ERROR_MESSAGE);			
			return false;
		}
		
		Params.frame.setCursor(Cursor.getDefaultCursor());
		
		return true;
	}
	
	public boolean actionSave()
	{
		if (currentScreen == null)
		{
			return true;
		}
	
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	
		try
		{		
			Class[]  parameterTypes = null;	
			Object[] arguments      = null;
			
			// A screen without save() returns true and nothing is committed.
			Method   saveMethod     = 
				currentScreen.getClass().getMethod("save", parameterTypes);		
			
			saveMethod.invoke(currentScreen,arguments);								
		}
		catch(NoSuchMethodException e)
		{ 
			Params.frame.setCursor(Cursor.getDefaultCursor());
			return true; 
		}
		catch(IllegalAccessException e)
		{
			Params.frame.setCursor(Cursor.getDefaultCursor());
			
			JOptionPane.showMessageDialog(
				Params.frame, 
				"Could not access the save method of " + currentScreen.getClass().getName() + "\n" + e.getMessage(), 
				"Error", 
				JOptionPane.ERROR_MESSAGE);							
			return false;
		}
		catch(InvocationTargetException e)
		{
			Params.frame.setCursor(Cursor.getDefaultCursor());
			JOptionPane.showMessageDialog(
				Params.frame, 
				e.getTargetException().getMessage(), 
				"Error", 
				JOptionPane.ERROR_MESSAGE);
			
			try
			{
				// Undoes whatever save wrote on the "db" connection; a rollback failure gets its
				// own message, and false is returned either way.
				DatabaseManager.rollback("db");	
			}
			catch(Exception re)
			{
				JOptionPane.showMessageDialog(
					Params.frame, 
					"Could not rollback the transaction\n" + re.getMessage(), 
					"Error", 
					JOptionPane.ERROR_MESSAGE);							
			}
						
			return false;
		}
		
		try
		{			
			// Commits only after save returned normally; a commit failure returns false, which
			// also stops checkModifications and any navigation waiting on it.
			DatabaseManager.commit("db");			
		}
		catch(Exception ce)
		{
			Params.frame.setCursor(Cursor.getDefaultCursor());
			JOptionPane.showMessageDialog(
				Params.frame, 
				"Could not commit the transaction\n" + ce.getMessage(), 
				"Error", 
				JOptionPane.ERROR_MESSAGE);							
			return false;
		}
		
		Params.frame.setCursor(Cursor.getDefaultCursor());
		
		// Shown only after a successful commit.
		setStatus("Details saved");	
	
		return true;
	}
	
	public boolean actionDelete()
	{
		if (currentScreen == null)
		{
			return true;
		}		
		
		int option = 
			JOptionPane.showConfirmDialog(
				Params.frame, 								    // parent frame
				"Delete the selected record(s)",                // message to be displayed
				"Delete",                               	    // title bar of the dialog
				JOptionPane.YES_NO_OPTION,                      // options
				JOptionPane.QUESTION_MESSAGE);					// icon
		// 0 is JOptionPane.YES_OPTION; No or closing the dialog returns true, since nothing
		// failed.
		if (option != 0)
		{
			return true;
		}
	
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	
		try
		{		
			Class[]  parameterTypes = null;	
			Object[] arguments      = null;
			
			Method   deleteMethod   = 
				currentScreen.getClass().getMethod("delete", parameterTypes);		
			
			deleteMethod.invoke(currentScreen,arguments);								
		}
		catch(NoSuchMethodException e)
		{ 
			Params.frame.setCursor(Cursor.getDefaultCursor());
			return true; 
		}
		catch(IllegalAccessException e)
		{
			Params.frame.setCursor(Cursor.getDefaultCursor());
			
			JOptionPane.showMessageDialog(
				Params.frame, 
				"Could not access the delete method of " + currentScreen.getClass().getName() + "\n" + e.getMessage(), 
				"Error", 
				JOptionPane.ERROR_MESSAGE);							
			return false;
		}
		catch(InvocationTargetException e)
		{
			Params.frame.setCursor(Cursor.getDefaultCursor());
			
			// A target exception whose message is exactly DELETE ABORTED suppresses the dialog,
			// but the transaction is still rolled back and false returned.
			if (!"DELETE ABORTED".equals(e.getTargetException().getMessage())) {
				JOptionPane.showMessageDialog(
					Params.frame, 
					e.getTargetException().getMessage(), 
					"Error", 
					JOptionPane.ERROR_MESSAGE);
			}			
			
			try 
			{
				DatabaseManager.rollback("db");	
			}
			catch(Exception re)
			{
				JOptionPane.showMessageDialog(
					Params.frame, 
					"Could not rollback the transaction\n" + re.getMessage(), 
					"Error", 
					JOptionPane.ERROR_MESSAGE);							
			}
						
			return false;
		}
		
		try
		{			
			// Same commit step as actionSave: committed only when delete returned normally.
			DatabaseManager.commit("db");			
		}
		catch(Exception ce)
		{
			Params.frame.setCursor(Cursor.getDefaultCursor());
			JOptionPane.showMessageDialog(
				Params.frame, 
				"Could not commit the transaction\n" + ce.getMessage(), 
				"Error", 
				JOptionPane.ERROR_MESSAGE);							
			return false;
		}
		
		Params.frame.setCursor(Cursor.getDefaultCursor());
		
		setStatus("Details deleted");
			
		return true;
	}
	
	public void actionAdd()
	{
		if (currentScreen == null)
		{
			return;
		}
		
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		try
		{		
			Class[]  parameterTypes = null;	
			Object[] arguments      = null;
			
			// Neither a save prompt nor a commit surrounds add(), unlike actionSave and
			// actionDelete.
			Method   addMethod      = 
				currentScreen.getClass().getMethod("add", parameterTypes);		
			
			addMethod.invoke(currentScreen,arguments);								
		}
		catch(NoSuchMethodException e)
		{ 
			Params.frame.setCursor(Cursor.getDefaultCursor());
			return; 
		}
		catch(IllegalAccessException e)
		{
			Params.frame.setCursor(Cursor.getDefaultCursor());
			
			JOptionPane.showMessageDialog(
				Params.frame, 
				"Could not access the add method of " + currentScreen.getClass().getName() + "\n" + e.getMessage(), 
				"Error", 
				JOptionPane.ERROR_MESSAGE);							
			return;
		}
		catch(InvocationTargetException e)
		{
			Params.frame.setCursor(Cursor.getDefaultCursor());
			JOptionPane.showMessageDialog(
				Params.frame, 
				e.getTargetException().getMessage(), 
				"Error", 
				JOptionPane.ERROR_MESSAGE);			
			return;
		}		
		
		Params.frame.setCursor(Cursor.getDefaultCursor());
	}
	
	public void actionPrint()
	{
		if (currentScreen == null)
		{
			return;
		}
		
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		try
		{		
			Class[]  parameterTypes = null;	
			Object[] arguments      = null;
			
			// Print, print preview, chart, export and email follow the same reflective pattern
			// with no commit; only print, preview and chart show the wait cursor.
			Method   printMethod    = 
				currentScreen.getClass().getMethod("print", parameterTypes);		
			
			printMethod.invoke(currentScreen,arguments);								
		}
		catch(NoSuchMethodException e)
		{ 
			Params.frame.setCursor(Cursor.getDefaultCursor());
			return; 
		}
		catch(IllegalAccessException e)
		{
			Params.frame.setCursor(Cursor.getDefaultCursor());
			
			JOptionPane.showMessageDialog(
				Params.frame, 
				"Could not access the print method of " + currentScreen.getClass().getName() + "\n" + e.getMessage(), 
				"Error", 
				JOptionPane.ERROR_MESSAGE);							
			return;
		}
		catch(InvocationTargetException e)
		{
			Params.frame.setCursor(Cursor.getDefaultCursor());
			JOptionPane.showMessageDialog(
				Params.frame, 
				e.getTargetException().getMessage(), 
				"Error", 
				JOptionPane.ERROR_MESSAGE);			
			return;
		}		
		
		Params.frame.setCursor(Cursor.getDefaultCursor());
	}
	
	public void actionPrintPreview()
	{
		 if (currentScreen == null)
		 {
		 	return;
		 }
		
		 Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		 try
		 {		
		 	Class[]  parameterTypes    = null;	
		 	Object[] arguments         = null;
			
		 	Method   printPreviewMethod = 
		 		currentScreen.getClass().getMethod("printPreview", parameterTypes);		
			
		 	printPreviewMethod.invoke(currentScreen,arguments);								
		 }
		 catch(NoSuchMethodException e)
		 { 
		 	Params.frame.setCursor(Cursor.getDefaultCursor());
		 	return; 
		 }
		 catch(IllegalAccessException e)
		 {
		 	Params.frame.setCursor(Cursor.getDefaultCursor());
			
		 	JOptionPane.showMessageDialog(
		 		Params.frame, 
		 		"Could not access the printPreview method of " + currentScreen.getClass().getName() + "\n" + e.getMessage(), 
		 		"Error", 
		 		JOptionPane.ERROR_MESSAGE);							
		 	return;
		 }
		 catch(InvocationTargetException e)
		 {
		 	Params.frame.setCursor(Cursor.getDefaultCursor());
		 	JOptionPane.showMessageDialog(
		 		Params.frame, 
		 		e.getTargetException().getMessage(), 
		 		"Error", 
		 		JOptionPane.ERROR_MESSAGE);			
		 	return;
		 }		
		
		 Params.frame.setCursor(Cursor.getDefaultCursor());
	}	
	
	public void actionExportToExcel()
	{
		if (currentScreen == null)
		{
			return;
		}
		
		try
		{		
			Class[]  parameterTypes        = null;	
			Object[] arguments             = null;
			
			// No wait cursor is set for the export, so none needs restoring on the exit paths.
			Method   exportToExcelMethod   = 
				currentScreen.getClass().getMethod("exportToExcel", parameterTypes);		
			
			exportToExcelMethod.invoke(currentScreen,arguments);								
		}
		catch(NoSuchMethodException e)      { return; }
		catch(IllegalAccessException e)
		{
			JOptionPane.showMessageDialog(
				Params.frame, 
				"Could not access the exportToExcel method of " + currentScreen.getClass().getName() + "\n" + e.getMessage(), 
				"Error", 
				JOptionPane.ERROR_MESSAGE);							
			return;
		}
		catch(InvocationTargetException e)
		{
			JOptionPane.showMessageDialog(
				Params.frame, 
				e.getTargetException().getMessage(), 
				"Error", 
				JOptionPane.ERROR_MESSAGE);			
			return;
		}		
	}
		
	public void actionChart()
	{
		if (currentScreen == null)
		{
			return;
		}
		
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					
		try
		{		
			Class[]  parameterTypes = null;	
			Object[] arguments      = null;
			
			Method   chartMethod = 
				currentScreen.getClass().getMethod("chart", parameterTypes);		
			
			chartMethod.invoke(currentScreen,arguments);								
		}
		catch(NoSuchMethodException e)
		{
			Params.frame.setCursor(Cursor.getDefaultCursor());
			return;
		}
		catch(IllegalAccessException e)
		{
			// Here the cursor is reset after the dialog closes instead of before, so the wait
			// cursor stays up while the message shows.
			JOptionPane.showMessageDialog(
				Params.frame, 
				"Could not access the chart method of " + currentScreen.getClass().getName() + "\n" + e.getMessage(), 
				"Error", 
				JOptionPane.ERROR_MESSAGE);			
			
			Params.frame.setCursor(Cursor.getDefaultCursor());
			
			return;
		}
		catch(InvocationTargetException e)
		{
			JOptionPane.showMessageDialog(
				Params.frame, 
				e.getTargetException().getMessage(), 
				"Error", 
				JOptionPane.ERROR_MESSAGE);				
			
			Params.frame.setCursor(Cursor.getDefaultCursor());
			
			return;
		}		
		
		Params.frame.setCursor(Cursor.getDefaultCursor());
	}
	
	public void actionEmail()
	{
		if (currentScreen == null)
		{
			return;
		}
		
		try
		{		
			Class[]  parameterTypes = null;	
			Object[] arguments      = null;
			
			Method   emailMethod   = 
				currentScreen.getClass().getMethod("email", parameterTypes);		
			
			emailMethod.invoke(currentScreen,arguments);								
		}
		catch(NoSuchMethodException e)      { return; }
		catch(IllegalAccessException e)
		{
			JOptionPane.showMessageDialog(
				Params.frame, 
				"Could not access the email method of " + currentScreen.getClass().getName() + "\n" + e.getMessage(), 
				"Error", 
				JOptionPane.ERROR_MESSAGE);							
			return;
		}
		catch(InvocationTargetException e)
		{
			JOptionPane.showMessageDialog(
				Params.frame, 
				e.getTargetException().getMessage(), 
				"Error", 
				JOptionPane.ERROR_MESSAGE);			
			return;
		}		
	}
	
	public void actionGoTo()
	{
		if (currentScreen == null)
		{
			return;
		}
		
		try
		{		
			Class[]  parameterTypes = null;	
			Object[] arguments      = null;
			
			// Calls a public no-argument goTo() on the current screen; a screen without one is
			// skipped silently.
			Method   goToMethod     = 
				currentScreen.getClass().getMethod("goTo", parameterTypes);		
			
			goToMethod.invoke(currentScreen,arguments);								
		}
		catch(NoSuchMethodException e)      { return; }
		catch(IllegalAccessException e)
		{
			JOptionPane.showMessageDialog(
				Params.frame, 
				"Could not access the goTo method of " + currentScreen.getClass().getName() + "\n" + e.getMessage(), 
				"Error", 
				JOptionPane.ERROR_MESSAGE);							
			return;
		}
		catch(InvocationTargetException e)
		{
			JOptionPane.showMessageDialog(
				Params.frame, 
				e.getTargetException().getMessage(), 
				"Error", 
				JOptionPane.ERROR_MESSAGE);			
			return;
		}	
	}
	
	public void actionHelp(String screen)
	{				
		// Event Details help opens the Events help page and then moves to the Event Details page
		// through showHelpPageLink.
		if (screen.equals("Event Details")) {
			// Search on parent screen's html page and screen name
			ApplicationScreen parentScreen = applicationScreens.get("Events");
			ApplicationScreen appScreen    = applicationScreens.get(screen);			
			String            helpURL      = parentScreen.getHelpURL();
			String            linkURL      = appScreen.getHelpURL();
			showHelpPageLink(Params.frame, helpURL, linkURL);
		} else {						
			String helpURL = null;		
			// Contents opens Help with a null URL.
			if (screen.equals("Contents"))
			{
				new Help(Params.frame, helpURL);			
			}
			else
			{
				// The key must be registered; the screen's own help page is fetched from its
				// entry.
				ApplicationScreen appScreen = applicationScreens.get(screen);
				helpURL                     = appScreen.getHelpURL();		
									
				try
				{
					Class[]  parameterTypes = {String.class};		
					Object[] arguments      = {helpURL};
				
					// A screen with a public help(String) handles its own help; otherwise the Help
					// window opens at the page URL.
					Method helpMethod = 
						currentScreen.getClass().getMethod("help", parameterTypes);						
				
					helpMethod.invoke(currentScreen,arguments);						
				}
				catch(NoSuchMethodException e)      
				{ 
					new Help(Params.frame, helpURL);
				}
				catch(IllegalAccessException e)
				{
					JOptionPane.showMessageDialog(
						Params.frame, 
						"Could not access the help method of " + currentScreen.getClass().getName() + "\n" + e.getMessage(), 
						"Error", 
						JOptionPane.ERROR_MESSAGE);							
				}
				catch(InvocationTargetException e)
				{
					JOptionPane.showMessageDialog(
						Params.frame, 
						e.getTargetException().getMessage(), 
						"Error", 
						JOptionPane.ERROR_MESSAGE);			
				}									
			}			
		}		
	}
	
	public void showHelpPage(EscapeDialog dialog, String helpURL)
	{
		// The wait cursor covers only the Help constructor and is reset as soon as it returns.
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		new Help(dialog, helpURL);
		
		Params.frame.setCursor(Cursor.getDefaultCursor());		
		
		return;
	}
	
	public void showHelpPageLink(EscapeDialog dialog, String helpURL, String linkURL)
	{
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		Help help = new Help(dialog, helpURL);
		
		// The Help object opens at helpURL and is then pointed at linkURL.
		help.setHelpURL(linkURL);
		
		Params.frame.setCursor(Cursor.getDefaultCursor());		
		
		return;
	}
	
	public void showHelpPage(JFrame frame, String helpURL)
	{
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	
		new Help(frame, helpURL);
	
		Params.frame.setCursor(Cursor.getDefaultCursor());	
	
		return;
	}
	
	public void showHelpPageLink(JFrame frame, String helpURL, String linkURL)
	{
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		// Same as the dialog-owned form above, with a frame as owner.
		Help help = new Help(frame, helpURL);
		
		help.setHelpURL(linkURL);
		
		Params.frame.setCursor(Cursor.getDefaultCursor());		
		
		return;
	}
	
	public void refreshEnabledActions()
	{
		// Re-applies the action list of the screen named by thisScreen, undoing any enable or
		// disable made since showScreen.
		setEnabledActions(thisScreen);
	}
	
	private void setEnabledActions(String screen)
	{
		// Everything is switched off first so actions left on by the previous screen do not carry
		// over; Help topics is the one always turned on.
		closeAction.setEnabled(false);
		clearAction.setEnabled(false);		
		clearFilterAction.setEnabled(false);
		findAction.setEnabled(false);
		saveAction.setEnabled(false);
		addAction.setEnabled(false);
		deleteAction.setEnabled(false);
		printAction.setEnabled(false);
		printPreviewAction.setEnabled(false);
			                                
		helpContentsAction.setEnabled(true);
		screenHelpAction.setEnabled(false);
							         
		exportToExcelAction.setEnabled(false);
		emailAction.setEnabled(false);		
		chartAction.setEnabled(false);								
		
		ApplicationScreen appScreen      = 
			(ApplicationScreen) applicationScreens.get(screen);
		// Then each action listed by the registry entry is turned on. Example: on Logged On Users
		// that is Close, Clear, Find, Delete and screen help, so Save and Add stay off.
		AbstractAction[]  enabledActions = appScreen.getEnabledActions();		

		for (int i = 0; i < enabledActions.length; i++)
		{
			enabledActions[i].setEnabled(true);
		}
	}
	
	private String getScreenHelpURL(String screen)
	{
		String helpURL = null;	
		// The key must be registered, or getHelpURL is called on null. The menus call this while
		// being built, so applicationScreens() must already have run.
		ApplicationScreen appScreen = applicationScreens.get(screen);
		helpURL = appScreen.getHelpURL();
		return helpURL;
	}
	
	// called for opening a new screen
	private void navigateTo(String screen, boolean addToStack)
	{
		// Menu items pass addToStack true; this form always offers to save the screen being left.
		navigateTo(screen, addToStack, true);
	}
	
	private void navigateTo(String screen, boolean addToStack, boolean saveModifications)
	{
		// Clears the screen being left, first offering to save it when saveModifications is true;
		// Cancel or a failure keeps the user where they are and nothing below runs.
		if (!actionClear(saveModifications))
		{
			return;
		}
		
		// showScreen pushes the old key when addToStack is true.
		showScreen(screen,addToStack);
		
		if (addToStack)
		{
			// The stack is then reset to just Title, so a screen opened from a menu closes back to
			// the title page. Example: Title, then Events, then Clients through the menus leaves
			// the stack as Title alone, not Title, Events.
			screenStack.removeAllElements();
			screenStack.addElement("Title");
		}
		
		// init runs only once the new screen is current.
		actionInit(); // initialise data entry panel	
		
		return;
	}
	
	public void showScreen(String screen, boolean addToStack)
	{
		// Public entry that switches the card, frame title and actions, but neither clears nor
		// offers to save the old screen and does not initialise the new one; navigateTo, showEvent
		// and addEvent add those steps.
		setEnabledActions(screen);
		
		ApplicationScreen appScreen = (ApplicationScreen) applicationScreens.get(screen);
							
		// The title card shows just the licensed application title; other screens append a dash
		// and their screen title, for example the title followed by " - Event Status".
		if (screen.equals("Title"))
		{	
			Params.frame.setTitle(Params.licensedApplicationTitle);	
		}
		else
		{
			Params.frame.setTitle(Params.licensedApplicationTitle + " - " + appScreen.getScreenTitle());
		}
		
		currentApplicationScreen = appScreen;
		currentScreen    = appScreen.getScreenObject();
		
		// The push happens before thisScreen changes, so the stack receives the key of the screen
		// being left. On the very first call thisScreen is null, and the constructor passes false,
		// so no null is pushed.
		if (addToStack)
		{
			screenStack.addElement(thisScreen);
		}
		
		thisScreen = screen;
		
		navigationLayout.show(navigationPanel, screen);		
		
		return;
	}
	
	public javax.swing.JPanel getNavigationPanel()
	{
		return navigationPanel;
	}
	
	public JMenuBar getMenuBar()
	{
		return menuBar;
	}
	
	public JToolBar getToolBar()
	{
		return toolBar;
	}
	
	public JToolBar getStatusBar()
	{
		return statusBar;
	}
	
	public ApplicationScreen getCurrentApplicationScreen()
	{
		return currentApplicationScreen;
	}
	
	public void setStatus(String statusMessage)
	{
		// A space is always prefixed, so an empty message leaves a single space in the field.
		this.statusMessage.setText(" " + statusMessage);
	}
	
	public void changePassword() {
		// Changes the password of the logged-on user named by Params.userID.
		Params.userLogon.changePassword(Params.userID);
	}
	
	public void AppExit(boolean closeDB) {
		
		// Save modifications to current screen
		saveModifications(false);
				
		// The save above offers only Yes and No and its result is ignored, so the application
		// exits whatever is chosen and even when saving fails.
		boolean messageGiven = false;

		// See if any JVM threads are still writing email attachment files
		Thread.currentThread();
		// activeCount is only an estimate, so the array may be longer than the number of threads
		// enumerate fills; instanceof is false for the empty null slots, and threads started after
		// the count are not seen.
		int acticeThreadCount = Thread.activeCount();
		Thread [] activeThreads = new Thread[acticeThreadCount];
		Thread.currentThread();
		Thread.enumerate(activeThreads);
		
		for (int i = 0; i < acticeThreadCount; i++) {
			// Each CopyFileThread found is waited for; the warning and the wait cursor appear only
			// once, before the first wait.
			if (activeThreads[i] instanceof CopyFileThread) {
				if (!messageGiven) {
					JOptionPane.showMessageDialog(Params.frame,
						"Email attachments files are still being written, please wait",
						"Files Are Being Written", JOptionPane.WARNING_MESSAGE);
					messageGiven = true;
					Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));	
				}
				try
				{
					// Blocks until that copy finishes; an interrupt or other exception is ignored
					// and the loop moves on.
					activeThreads[i].join();
				}
				catch(Exception e)
				{}
			}
		}
		// closeDB true, as from the Exit item, logs the user out and closes the connections; a
		// logout failure is ignored so the connections still close.
		if (closeDB) {
			try {				
				// close out the user logged on
				Params.userLogon.logoutUser(Params.userID);
			} catch (Exception ex) {}									
		
			DatabaseManager.CloseDBConnections();
		}
		
		if (Params.logFile) {				
			// Output capture is stopped only when logging to file was switched on.
			SaveOutput.stop();
		}
		
		for (int file = 0; file < Params.tempFiles.size(); file++)
		{		
			File tempFile = Params.tempFiles.elementAt(file);
			// File.delete returns false instead of throwing when a file cannot be removed, and
			// that result is ignored.
			tempFile.delete();
		}
		
		// Exit status is 0 whatever happened above.
		System.exit(0);
	}
	
	// Close all application screens
	public void closeAll()
	{
		// Goes to Title through navigateTo, so unsaved changes are offered first and Cancel leaves
		// the current screen showing; the back stack is not changed.
		navigateTo("Title",false);
	}
	
	// Opens the event details screen for the given event
	public void showEvent(long eventID) throws Exception 
	{
		// Navigate screen
		showScreen("Event Details", true);
		// showScreen pushes the screen being left so closing Event Details returns to it; that
		// screen is not cleared and no save is offered for it. init then runs on Event Details
		// before the event is loaded.
		actionInit(); // initialise data entry panel	
		
		try
		{
			// Any exception from loading, including the wrapped one actionShowEvent rethrows,
			// passes to the caller unchanged.
			actionShowEvent(eventID);
		}
		catch (Exception e)
		{
			throw e;
		}
	}	
	
	// Opens the event details screen for a new event
	public void addEvent() throws Exception
	{
		// Navigate screen
		showScreen("Event Details", true);
		// Same opening as showEvent, then actionAdd calls add() on the details screen.
		actionInit(); // initialise data entry panel	
		
		actionAdd();		
	}
	
	// Closes the event details screen after an event has been deleted
	public void deleteEvent() throws Exception
	{
		// close out the event screen
		actionClose();
		
		// notify the previous screen of the deletion
		actionEventDeleted();
	}

	public void actionShowEvent(long eventID) throws Exception
	{
		if (currentScreen == null)
		{
			return;
		}
				
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		try
		{		
			// getMethod matches parameter types exactly, so the screen needs showEvent(Long); a
			// showEvent(long) would not be found. The id is boxed to match.
			Class[]  parameterTypes = {Long.class};	
			Object[] arguments      = {new Long(eventID)};
			
			Method   showEventMethod      = 
				currentScreen.getClass().getMethod("showEvent", parameterTypes);		
			
			showEventMethod.invoke(currentScreen,arguments);								
		}
		catch(NoSuchMethodException e)
		{
			Params.frame.setCursor(Cursor.getDefaultCursor());
			// Unlike the general actions, a missing showEvent is reported as an error instead of
			// skipped.
			JOptionPane.showMessageDialog(
				Params.frame, 
				currentScreen.getClass().getName() + " does not have a showEvent method\n" + e.getMessage(), 
				"Error", 
				JOptionPane.ERROR_MESSAGE);							
		}
		catch(IllegalAccessException e)
		{
			Params.frame.setCursor(Cursor.getDefaultCursor());
			JOptionPane.showMessageDialog(
				Params.frame, 
				"Could not access the showEvent method of " + currentScreen.getClass().getName() + "\n" + e.getMessage(), 
				"Error", 
				JOptionPane.ERROR_MESSAGE);							
		}
		catch(InvocationTargetException e)
		{
			Params.frame.setCursor(Cursor.getDefaultCursor());
			// The wrapper is rethrown to the caller, while the other failures are only shown in
			// dialogs.
			throw e;
		}
		
		Params.frame.setCursor(Cursor.getDefaultCursor());
	}
	
	public void actionEventsAdded(Vector<Long> addedEvents) throws Exception
	{
		if (currentScreen == null)
		{
			return;
		}
		
		try
		{		
			// Needs eventsAdded with a parameter declared exactly as Vector. actionClose calls
			// this after returning from Event Details, so the receiver is the screen that opened
			// it.
			Class[]  parameterTypes = {Vector.class};	
			Object[] arguments      = {addedEvents};
			
			Method   eventsAddedMethod      = 
				currentScreen.getClass().getMethod("eventsAdded", parameterTypes);		
			
			eventsAddedMethod.invoke(currentScreen,arguments);
		}
		catch(NoSuchMethodException e)
		{
			Params.frame.setCursor(Cursor.getDefaultCursor());
			JOptionPane.showMessageDialog(
				Params.frame, 
				currentScreen.getClass().getName() + " does not have a eventsAdded method\n" + e.getMessage(), 
				"Error", 
				JOptionPane.ERROR_MESSAGE);							
		}
		catch(IllegalAccessException e)
		{
			Params.frame.setCursor(Cursor.getDefaultCursor());
			JOptionPane.showMessageDialog(
				Params.frame, 
				"Could not access the eventsAdded method of " + currentScreen.getClass().getName() + "\n" + e.getMessage(), 
				"Error", 
				JOptionPane.ERROR_MESSAGE);							
		}
		catch(InvocationTargetException e)
		{
			Params.frame.setCursor(Cursor.getDefaultCursor());
			throw e;
		}
	}
	
	public void actionEventDeleted() throws Exception
	{
		// deleteEvent calls this right after actionClose, so it normally reaches the screen that
		// opened Event Details, not Event Details itself.
		if (currentScreen == null)
		{
			return;
		}
				
		try
		{		
			Class[]  parameterTypes = null;	
			Object[] arguments      = null;
			
			// Needs a public no-argument eventDeleted(); its absence is reported in a dialog, and
			// exceptions it throws reach the caller wrapped in InvocationTargetException.
			Method   eventDeletedMethod      = 
				currentScreen.getClass().getMethod("eventDeleted", parameterTypes);		
			
			eventDeletedMethod.invoke(currentScreen,arguments);								
		}
		catch(NoSuchMethodException e)
		{
			Params.frame.setCursor(Cursor.getDefaultCursor());
			JOptionPane.showMessageDialog(
				Params.frame, 
				currentScreen.getClass().getName() + " does not have a eventDeleted method\n" + e.getMessage(), 
				"Error", 
				JOptionPane.ERROR_MESSAGE);							
		}
		catch(IllegalAccessException e)
		{
			Params.frame.setCursor(Cursor.getDefaultCursor());
			JOptionPane.showMessageDialog(
				Params.frame, 
				"Could not access the eventDeleted method of " + currentScreen.getClass().getName() + "\n" + e.getMessage(), 
				"Error", 
				JOptionPane.ERROR_MESSAGE);							
		}
		catch(InvocationTargetException e)
		{
			Params.frame.setCursor(Cursor.getDefaultCursor());
			throw e;
		}		
	}
}
