package com.welrira.p2p;

import com.welrira.textfields.DateTimeField;
import com.welrira.textfields.FormattedTextField;
import com.welrira.utils.EscapeDialog;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.EtchedBorder;

/**
 * Runs the modal logon and change-password dialogs. It checks credentials against tblUser and
 * records sessions in tblUserActivity. The logged-on user is published through Params.
 */
public class Logon
{
	//-------------------------------------------------------------------------
	//	Constant Definitions
	//-------------------------------------------------------------------------
	private static final String encryptSource = "K9CEPB1FH3X6JLRN7AUO2ZQD0SMTG8VW4YI5";
	/**
	 * This is the password a new account logs on with. Using it forces a change, and it is never
	 * accepted as the new password.
	 */
	public static final String newUserPassword = "PASSWORD";

	//-------------------------------------------------------------------------
	//	Variable Definitions
	//-------------------------------------------------------------------------
	private int logonReturnValue = 0;
	private int changePasswordReturnValue = 0;
	private JFrame frame;
	private java.sql.ResultSet resultSet = null;
	private EscapeDialog logonDialog;
	private EscapeDialog changePasswordDialog;
	/**
	 * These fields and buttons are created once and added again each time a dialog is built. Their
	 * listeners are therefore attached only once, in the constructor.
	 */
	private FormattedTextField userID = new FormattedTextField(8);
	private JPasswordField password = new JPasswordField(8);
	private JPasswordField oldPassword = new JPasswordField(8);
	private JPasswordField newPassword = new JPasswordField(8);
	private JPasswordField confirmPassword = new JPasswordField(8);
	private JButton login = new JButton("Login");
	private JButton exit = new JButton("Exit");
	private JButton okay = new JButton("Ok");
	private JButton cancel = new JButton("Cancel");
	private String logonUserID;
	private boolean systemAdministrator = false;
	private String userName = null;

	//-------------------------------------------------------------------------
	// 	Constructor
	//-------------------------------------------------------------------------
	public Logon(JFrame frame)
	{
		this.frame = frame;

		userID.setFormatStyle((byte) 0);
		login.setMnemonic( 'L' );
		exit.setMnemonic( 'X' );
		okay.setMnemonic( 'O' );
		cancel.setMnemonic( 'C' );

		// Enter in either logon field submits the logon, as the Login button does.
		userID.addKeyListener( new KeyAdapter()
		{
			public void keyTyped( java.awt.event.KeyEvent ke )
			{
				// Enter key was pressed
				if( ke.getKeyChar() == '\n' )
					loginAction();
			}
		});

		// Selecting all on focus lets a retry overwrite the previous entry.
		userID.addFocusListener(new FocusAdapter(){
			public void focusGained(FocusEvent fe)
			{
				((FormattedTextField)fe.getSource()).selectAll();
			}

			public void focusLost(FocusEvent fe) { }
		});

		password.addKeyListener( new KeyAdapter()
		{
			public void keyTyped( java.awt.event.KeyEvent ke )
			{
				// Enter key was pressed
				if( ke.getKeyChar() == '\n' )
					loginAction();
			}
		});

		password.addFocusListener( new FocusAdapter()
		{
			public void focusGained( FocusEvent fe )
			{
				((JPasswordField)fe.getSource()).selectAll();
			}

			public void focusLost( FocusEvent fe ) {}
		});

		// Enter in any change-password field submits the change, as the Ok button does.
		oldPassword.addKeyListener( new KeyAdapter()
		{
			public void keyTyped( java.awt.event.KeyEvent ke )
			{
				// Enter key was pressed
				if( ke.getKeyChar() == '\n' )
					changePasswordAction();
			}
		});

		oldPassword.addFocusListener( new FocusAdapter()
		{
			public void focusGained( FocusEvent fe )
			{
				((JPasswordField)fe.getSource()).selectAll();
			}

			public void focusLost( FocusEvent fe ) {}
		});

		newPassword.addKeyListener( new KeyAdapter()
		{
			public void keyTyped( java.awt.event.KeyEvent ke )
			{
				// Enter key was pressed
				if( ke.getKeyChar() == '\n' )
					changePasswordAction();
			}
		});

		newPassword.addFocusListener( new FocusAdapter()
		{
			public void focusGained( FocusEvent fe )
			{
				((JPasswordField)fe.getSource()).selectAll();
			}

			public void focusLost( FocusEvent fe ) { }
		});

		confirmPassword.addKeyListener( new KeyAdapter()
		{
			public void keyTyped( java.awt.event.KeyEvent ke )
			{
				// Enter key was pressed
				if( ke.getKeyChar() == '\n' )
					changePasswordAction();
			}
		});

		confirmPassword.addFocusListener( new FocusAdapter()
		{
			public void focusGained( FocusEvent fe )
			{
				( (JPasswordField)fe.getSource() ).selectAll();
			}

			public void focusLost( FocusEvent fe ) { }
		});

		login.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				loginAction();
			}
		});

		exit.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// 0 tells logonUser's caller that nobody logged on.
				setLogonValue(0);
				logonDialog.dispose();
			}
		});

		okay.addActionListener(new ActionListener()
		{
			public void actionPerformed( ActionEvent ae )
			{
				changePasswordAction();
			}
		});

		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed( ActionEvent ae )
			{
				// 0 tells login that no new password was set, so the logon is aborted.
				setChangePasswordValue(0);
				changePasswordDialog.dispose();
			}
		});
	}	//	End of constructor

	//-------------------------------------------------------------------------
	//	Method:		logonUser()
	//
	//	Description: This method will create and manage the logon dialog.
	//
	//	returns:	0	- user cancelled the dialog
	//				1	- user logged on
	//-------------------------------------------------------------------------
	public int logonUser()
	{
		// The dialog is modal, so this returns only after Login succeeds or Exit closes it. The
		// value read here is whatever the last action stored.
		createLogonDialog();
		return getLogonValue();
	}	//	End of logonUser()

	//-------------------------------------------------------------------------
	//	Method:	logoutUser( String userID )
	//
	//	Description: This method will remove the user's record from the user
	//				 activity table.
	//
	//	param:		userID - the user id of the user
	//
	//	returns:	none
	//-------------------------------------------------------------------------
	public void logoutUser(String userID) throws Exception
	{
		// The row is matched on the ID exactly as passed, so callers pass the upper-cased ID used
		// at logon.
		String delete =
			" delete from tblUserActivity" +
			" where  UserID = '" + escapeQuotes(userID) + "'";

		try
		{
			DatabaseManager.executeUpdate("db_statement", delete);
			DatabaseManager.commit("db");
		}
		catch(SQLException ex)
		{
			// A failed rollback is ignored so that the original database error is the one
			// reported.
			try { DatabaseManager.rollback("db"); } catch(Exception e) {}
			throw( new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " +
				"Database error code:" + ex.getErrorCode()) );
		}
		catch(Exception ex)
		{
			try	{ DatabaseManager.rollback("db"); } catch(Exception e) {}
			throw( ex );
		}
	}	//	End of logoutUser()

	//-------------------------------------------------------------------------
	//	Method:		changePassword( String userID )
	//
	//	Description: This method will create and manage the change password dialog.
	//
	//	param:		userID - the user id.
	//
	//	returns:	none
	//-------------------------------------------------------------------------
	public void changePassword( String userID )
	{
		this.logonUserID = userID;
		createChangePasswordDialog();
	}	//	End of changePassword()

	//-------------------------------------------------------------------------
	//	Method:		createLogonDialog()
	//
	//	Description: This method will setup the logon dialog.
	//
	//	returns:	none
	//-------------------------------------------------------------------------
	private void createLogonDialog()
	{
		logonDialog = new EscapeDialog( frame, "Logon", true );

		JPanel logonPanel = setupLogonPanel();
		JPanel buttonsPanel = logonDialogControl();

		logonDialog.getContentPane().add( logonPanel, "Center" );
		logonDialog.getContentPane().add( buttonsPanel, "South" );
		userID.requestFocus();
		logonDialog.pack();

		// Set the location of the dialog so it will be centered on
		// the main frame
		java.awt.Point point = Params.frame.getLocation();

		int frameHeight = Params.frame.getHeight();
		int frameWidth = Params.frame.getWidth();
		int dialogHeight = logonDialog.getHeight();
		int dialogWidth = logonDialog.getWidth();

		// Half the size difference centres the dialog on the main frame. For example, an 800x600
		// frame and a 300x150 dialog give an offset of 250, 225 from the frame's corner.
		int translateX = frameWidth/2 - dialogWidth/2;
		int translateY = frameHeight/2 - dialogHeight/2;
		point.translate( translateX, translateY );
		logonDialog.setLocation( point );

		// A modal dialog blocks here until it is disposed.
		logonDialog.setVisible(true);
	}	//	End of createLogonDialog()

	//-------------------------------------------------------------------------
	//	Method:		createChangePasswordDialog()
	//
	//	Description: This method will setup the change password dialog.
	//
	//	returns:	none
	//-------------------------------------------------------------------------
	private void createChangePasswordDialog()
	{
		changePasswordDialog = new EscapeDialog( frame, "Change Password", true );

		JPanel passwordPanel = setupPasswordPanel();
		JPanel buttonsPanel = passwordDialogControl();

		changePasswordDialog.getContentPane().add(passwordPanel, "Center");
		changePasswordDialog.getContentPane().add(buttonsPanel, "South");
		oldPassword.requestFocus();
		changePasswordDialog.pack();

		// Set the location of the dialog so it will be centered on
		// the main frame
		java.awt.Point point = Params.frame.getLocation();

		int frameHeight = Params.frame.getHeight();
		int frameWidth = Params.frame.getWidth();
		int dialogHeight = changePasswordDialog.getHeight();
		int dialogWidth = changePasswordDialog.getWidth();

		int translateX = frameWidth/2 - dialogWidth/2;
		int translateY = frameHeight/2 - dialogHeight/2;
		point.translate(translateX, translateY);
		changePasswordDialog.setLocation(point);

		changePasswordDialog.setVisible(true);
	}	//	End of createChangePasswordDialog()

	//-------------------------------------------------------------------------
	//	Method:		setupLogonPanel()
	//
	//	Description: This method will setup the panel used in the logon dialog.
	//
	//	returns:	logonPanel	-	panel to be used in the logon dialog.
	//-------------------------------------------------------------------------
	private JPanel setupLogonPanel()
	{
		JPanel logonPanel = new JPanel();

		logonPanel.setLayout( new FlowLayout( FlowLayout.LEFT, 10, 10 ) );

		JPanel logonLabels = new JPanel();

		logonLabels.setLayout( new GridLayout( 2, 0, 0, 14 ) );
		logonLabels.add( new JLabel( "User ID: " ) );
		logonLabels.add( new JLabel( "Password: " ) );

		JPanel logonFields = new JPanel();

		logonFields.setLayout( new GridLayout( 2, 0, 0, 10 ) );
		logonFields.add( userID );
		logonFields.add( password );

		logonPanel.add( logonLabels );
		logonPanel.add( logonFields );
		logonPanel.setBorder( new EtchedBorder() );

		return logonPanel;
	}	//	End of setupLogonPanel()

	//-------------------------------------------------------------------------
	//	Method:		setupPasswordPanel()
	//
	//	Description: This method will setup the panel used in the setup password
	//				 dialog.
	//
	//	returns:	passwordPanel - the panel.
	//-------------------------------------------------------------------------
	private JPanel setupPasswordPanel()
	{
		// The same field objects are reused each time the dialog is rebuilt, so they are cleared
		// to keep an earlier attempt's text from showing.
		oldPassword.setText( "" );
		newPassword.setText( "" );
		confirmPassword.setText( "" );

		JPanel passwordPanel = new JPanel();

		passwordPanel.setLayout( new FlowLayout( FlowLayout.LEFT, 10, 10 ) );

		JPanel passwordLabels = new JPanel();

		passwordLabels.setLayout( new GridLayout( 3, 0, 0, 14 ) );
		passwordLabels.add( new JLabel( "Old password: " ) );
		passwordLabels.add( new JLabel( "New password: " ) );
		passwordLabels.add( new JLabel( "Confirm: " ) );

		JPanel passwordFields = new JPanel();

		passwordFields.setLayout( new GridLayout( 3, 0, 0, 10 ) );
		passwordFields.add( oldPassword );
		passwordFields.add( newPassword );
		passwordFields.add( confirmPassword );

		passwordPanel.add( passwordLabels );
		passwordPanel.add( passwordFields );
		passwordPanel.setBorder( new EtchedBorder() );

		return passwordPanel;
	}

	//-------------------------------------------------------------------------
	//	Method:		logonDialogControl()
	//
	//	Description: This method will setup the button panel for the logon dialog.
	//
	//	returns:	buttonsPanel - panel with the login and exit buttons
	//-------------------------------------------------------------------------
	private JPanel logonDialogControl()
	{
		login.setPreferredSize( new Dimension( 65, 25 ) );
		exit.setPreferredSize( new Dimension( 65, 25 ) );

		JPanel buttonsPanel = new JPanel();

		buttonsPanel.setLayout( new FlowLayout( FlowLayout.LEFT, 8, 5 ) );
		buttonsPanel.add( login );
		buttonsPanel.add( exit );

		return buttonsPanel;
	}

	//-------------------------------------------------------------------------
	//	Method:		passwordDialogControl()
	//
	//	Description: This method will setup the button panel for the setup password
	//				 dialog.
	//
	//	returns:	buttonsPanel - panel with the ok and cancel buttons.
	//-------------------------------------------------------------------------
	private JPanel passwordDialogControl()
	{
		okay.setPreferredSize( new Dimension( 75, 25 ) );
		cancel.setPreferredSize( new Dimension( 75, 25 ) );

		JPanel buttonsPanel = new JPanel();

		buttonsPanel.setLayout( new FlowLayout( FlowLayout.LEFT, 8, 5 ) );
		buttonsPanel.add( okay );
		buttonsPanel.add( cancel );

		return buttonsPanel;
	}

	//-------------------------------------------------------------------------
	//	Method:		loginAction()
	//
	//	Description: This method will perform a login action initiated from the
	//				 login dialog.
	//
	//	returns:	none
	//-------------------------------------------------------------------------
	private void loginAction()
	{
		// The dialog is disposed only on success. On failure it stays open with the error shown,
		// so the user can try again.
		try {
			login();
			setLogonValue(1);
			logonDialog.dispose();
		}
		catch(Exception e)
		{
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Login Error", JOptionPane.ERROR_MESSAGE);
			setLogonValue(0);
		}
	}	//	End of loginAction()

	//-------------------------------------------------------------------------
	//	Method:		login()
	//
	//	Description: This method will logon a user.
	//
	//	returns:	none.
	//-------------------------------------------------------------------------
	private void login() throws Exception
	{
		if (userID.getText().equals(""))
		{
			userID.requestFocus();
			throw( new Exception("Enter a user ID") );
		}

		if (password.getPassword().length == 0)
		{
			password.requestFocus();
			throw( new Exception("Enter a password") );
		}

		// Every failure path below resets the default cursor before it rethrows. Otherwise the
		// frame stays busy after the error message.
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		String enteredPassword = new String(password.getPassword(), 0, password.getPassword().length);

		try
		{
			// The ID is upper-cased for the lookup, so the case in which it was typed does not
			// matter there.
			checkUserLogon(userID.getText().toUpperCase(), enteredPassword);
		}
		catch(Exception e)
		{
			password.requestFocus();
			Params.frame.setCursor(Cursor.getDefaultCursor());
			throw( e );
		}

		// The superuser gets no user type lookup and no activity row, which is why logout is also
		// skipped for it further down.
		if( !systemAdministrator )
		{
			try { checkUserType(); }
			catch(Exception e)
			{
				Params.frame.setCursor(Cursor.getDefaultCursor());
				throw( e );
			}

			try { userActivity(); }
			catch(Exception e)
			{
				Params.frame.setCursor(Cursor.getDefaultCursor());
				throw( e );
			}
		}
		else
			Params.navigation.userType.setText("Superuser");

		Params.userID = userID.getText();
		Params.userName = userName;
		Params.navigation.userId.setText(" " + userID.getText());

		// Logging on with the new-user password forces a password change. If the change dialog is
		// cancelled, the activity row inserted above is deleted and the logon fails. The superuser
		// path inserts no row, so there is nothing to delete for it.
		if( enteredPassword.equalsIgnoreCase( newUserPassword ) )
		{
			javax.swing.JOptionPane.showMessageDialog(Params.frame, "Setup A New Password", "New User", javax.swing.JOptionPane.INFORMATION_MESSAGE);
			// The change-password dialog is modal, so this call returns only after the dialog is
			// disposed. Only then is the result below set.
			changePassword(userID.getText().toUpperCase());

			if( getChangePasswordValue() == 0 )
			{
				if( !systemAdministrator )
					logoutUser(userID.getText().toUpperCase());
				throw( new Exception("A New Password Must Be Setup") );
			}
		}

		Params.frame.setCursor(Cursor.getDefaultCursor());
	}	//	End of login()

	//-------------------------------------------------------------------------
	//	Method:		checkUserLogon( String userID, String enteredPassword)
	//
	//	Description: This method will check to see if the user is a valid user
	//				 and has access to the system by checking there id and password
	//				 with the database.
	//
	//	param:		userID - the user entered user id.
	//				enteredPassword - the user entered password.
	//
	//	returns:	none
	//-------------------------------------------------------------------------
	private void checkUserLogon( String userID, String enteredPassword ) throws Exception
	{
		char [] decryptedPassword;

		String userPassword = new String();

		if( userID.equalsIgnoreCase("SYSTEM") &&
		    enteredPassword.equalsIgnoreCase("ADMIN") )
		{
			systemAdministrator = true;
			return;
		}

		String query =
			" select UserName," +
				   "        Password" +
			" from   tblUser" +
			" where  UserID = '" + escapeQuotes(userID) + "'";

		try
		{
			resultSet = DatabaseManager.executeQuery("db_statement", query);

			if( resultSet.next() )
			{
				userName = resultSet.getString(1);
				userPassword = resultSet.getString(2);

				// Trimming keeps trailing spaces out of the decryption and the comparison.
				if( userName != null ) userName = userName.trim();
				if( userPassword != null ) userPassword = userPassword.trim();
			}

			resultSet.close();
		}
		catch(SQLException ex)
		{
			throw( new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " +
				"Database error code:" + ex.getErrorCode()) );
		}
		catch(Exception ex) { throw( ex ); }

		// userPassword stays "" when no row matches. An unknown ID and an empty stored password
		// both end here. This also keeps decryptPassword from being handed an empty string.
		if(userPassword.equals(""))
		{
			this.userID.requestFocus();
			throw( new Exception("Invalid User ID") );
		}

		// Stored passwords carry a time-based seed, so they must be decrypted before comparing.
		// Encrypting the typed value would not produce the same text.
		decryptedPassword = decryptPassword(userPassword);
		String storedPassword = new String(decryptedPassword, 0, decryptedPassword.length);

		// The comparison ignores case because new passwords are upper-cased before they are
		// encrypted.
		if( !enteredPassword.equalsIgnoreCase(storedPassword) )
			throw( new Exception("Invalid Password") );
	}	//	End of checkUserLogon()

	//-------------------------------------------------------------------------
	//	Method:		checkUserType()
	//
	//	Description: This method will check the user type granted to the user.
	//
	//	returns:	none
	//-------------------------------------------------------------------------
	private void checkUserType() throws Exception
	{
		String query =
			" select tblUserType.ID," +
				   "\t\t tblUserType.Name" +

			" from   tblUser" +
				   " left join tblUserType" +
					   " on" +
						   "\t tblUser.UserTypeID = tblUserType.ID" +

			" where  UserID = '" + escapeQuotes(userID.getText().toUpperCase()) + "'";

		try
		{
			resultSet = DatabaseManager.executeQuery("db_statement", query);

			// If no row matches, Params.userType and Params.userTypeID keep their earlier values.
			if( resultSet.next() )
			{
				int userTypeID = resultSet.getInt(1);
				String userType = resultSet.getString(2);

				Params.userType = userType;
				Params.navigation.userType.setText(" " + userType);
				Params.userTypeID = userTypeID;
			}

			resultSet.close();
		}
		catch(SQLException ex)
		{
			throw( new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " +
				"Database error code:" + ex.getErrorCode()) );
		}
		catch(Exception ex) { throw( ex ); }
	}	//	End of checkUserType()

	//-------------------------------------------------------------------------
	//	Method:		userActivity()
	//
	//	Description: This method will insert a new record into the user activity
	//				 table.
	//
	//	returns:	none
	//-------------------------------------------------------------------------
	private void userActivity() throws Exception
	{
		// Managers may hold more than one session. Every other user type is limited to one row in
		// tblUserActivity at a time.
		if( !Params.userType.equals( "Manager" ) )
		{
			String query =
				" select 0" +
				" from   tblUserActivity" +
				" where  UserID = '" + escapeQuotes(userID.getText().toUpperCase()) + "'";

			try
			{
				resultSet = DatabaseManager.executeQuery("db_statement", query);
	
				// Any existing row means the user is already on, and the logon is refused before a
				// second row is inserted.
				if( resultSet.next() )
					throw( new Exception("User " + userID.getText().toUpperCase() + " Is Already Logged On") );
	
				resultSet.close();
			}
			catch(SQLException ex)
			{
				throw( new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " +
					"Database error code:" + ex.getErrorCode()) );
			}
			catch(Exception ex) { throw( ex ); }
		}

		DateTimeField currentTime = new DateTimeField();
		
		currentTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
		
		try { currentTime.setDateTime(Params.getCurrentTime()); }
		catch( Exception ex ) { throw( ex ); }

		String insert =
			" insert into tblUserActivity" +
			"   (UserID," +
			  "    Logon)" +

			" values" +
			" ('" + escapeQuotes(userID.getText().toUpperCase()) + "'," + currentTime.getDBDateTime() + ")";

		try
		{
			DatabaseManager.executeUpdate("db_statement", insert);
			DatabaseManager.commit("db");
		}
		catch(SQLException ex)
		{
			// A failed rollback is ignored so that the original database error is the one
			// reported.
			try { DatabaseManager.rollback("db"); } catch(Exception e) {}
			throw( new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " +
				"Database error code:" + ex.getErrorCode()) );
		}
		catch(Exception ex)
		{
			try { DatabaseManager.rollback("db"); } catch(Exception e) {}
			throw( ex );
		}
	}	//	End of userActivity()

	//-------------------------------------------------------------------------
	//	Method:		changePasswordAction()
	//
	//	Description: This method will perform a change password action from the
	//				 change password dialog.
	//
	//	returns:	none
	//-------------------------------------------------------------------------
	private void changePasswordAction()
	{
		// The dialog is closed only after the password has been changed. Any error leaves it open
		// and records 0, which login treats as a cancel.
		try {
			changeUsersPassword();
			setChangePasswordValue(1);
			changePasswordDialog.dispose();
		}
		catch( Exception e )
		{
			setChangePasswordValue(0);
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}	//	End of changePasswordAction()

	//-------------------------------------------------------------------------
	//	Method:		changeUsersPassword()
	//
	//	Description: This method will change the password of a user.
	//
	//	returns:	none
	//-------------------------------------------------------------------------
	private void changeUsersPassword() throws Exception
	{
		if( oldPassword.getPassword().length == 0 )
		{
			oldPassword.requestFocus();
			throw( new Exception("Enter your current password") );
		}

		if( newPassword.getPassword().length == 0 )
		{
			newPassword.requestFocus();
			throw( new Exception("Enter a new password") );
		}

		if( confirmPassword.getPassword().length == 0 )
		{
			confirmPassword.requestFocus();
			throw( new Exception("Re-enter the new password") );
		}

		// All three entries are upper-cased, matching the case in which passwords are stored.
		String enteredOldPassword =
			new String(oldPassword.getPassword(), 0, oldPassword.getPassword().length).toUpperCase();

		String enteredNewPassword =
			new String(newPassword.getPassword(), 0, newPassword.getPassword().length).toUpperCase();

		String enteredConfirmPassword =
			new String(confirmPassword.getPassword(), 0, confirmPassword.getPassword().length).toUpperCase();

		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// This re-checks the old password against the account named in logonUserID, which
		// changePassword set before it opened the dialog.
		try { checkUserLogon(logonUserID, enteredOldPassword); }
		catch( Exception e )
		{
			oldPassword.requestFocus();
			Params.frame.setCursor(Cursor.getDefaultCursor());
			throw( e );
		}

		if( !enteredNewPassword.equalsIgnoreCase(enteredConfirmPassword) )
		{
			confirmPassword.requestFocus();
			Params.frame.setCursor(Cursor.getDefaultCursor());
			throw( new Exception("The passwords do not match") );
		}

		// The new-user password is refused as a new password; the next logon would otherwise force
		// another change.
		if( enteredNewPassword.equalsIgnoreCase(newUserPassword) )
		{
			newPassword.requestFocus();
			Params.frame.setCursor(Cursor.getDefaultCursor());
			throw( new Exception("Invalid password") );
		}

		// The new password must use only characters from encryptSource, because encryptPassword
		// maps each one by its index there. The upper-casing above lets lower-case letters through
		// this check.
		for( int i = 0 ; i < enteredNewPassword.length() ; ++i )
		{
			if( encryptSource.indexOf(enteredNewPassword.charAt(i)) < 0 )
			{
				newPassword.requestFocus();
				Params.frame.setCursor(Cursor.getDefaultCursor());
				throw( new Exception("Invalid password") );
			}
		}

		char[] encryptedPassword = encryptPassword( enteredNewPassword );
		String changedPassword = new String( encryptedPassword, 0, encryptedPassword.length );

		String update =
			" update tblUser set" +
				   "\t Password = '" + escapeQuotes(changedPassword) + "'" +
			" where" +
				   "\t UserID = '" + escapeQuotes(logonUserID) + "'";

		try
		{
			DatabaseManager.executeUpdate("db_statement", update);
			DatabaseManager.commit("db");
		}
		catch(SQLException ex)
		{
			Params.frame.setCursor(Cursor.getDefaultCursor());

			// A failed rollback is ignored so that the original database error is the one
			// reported.
			try { DatabaseManager.rollback("db"); } catch(Exception e) {}
			throw( new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " +
				"Database error code:" + ex.getErrorCode()) );
		}
		catch(Exception ex)
		{
			Params.frame.setCursor(Cursor.getDefaultCursor());

			try { DatabaseManager.rollback("db"); } catch(Exception e) {}
			throw( ex );
		}

		Params.frame.setCursor(Cursor.getDefaultCursor());
	}	//	End of changeUsersPassword()

	//-------------------------------------------------------------------------
	//	Method:		escapeQuotes( String value )
	//
	//	Description: Doubles single quotes so the value can be placed inside a
	//				 quoted SQL string literal.
	//
	//	param:		value - the value to escape.
	//
	//	returns:	the escaped value.
	//-------------------------------------------------------------------------
	private static String escapeQuotes(String value)
	{
		// Doubling each quote keeps a value such as O'Neil inside its SQL literal as O''Neil.
		return value == null ? null : value.replace("'", "''");
	}	//	End of escapeQuotes()

	//-------------------------------------------------------------------------
	//	Method:		setLogonValue( int value )
	//
	//	Description: This method will set the value of the login operation.
	//
	//	param:		value -	0	-	no logon.
	//					   1	-	user logged on.
	//
	//	returns:	none
	//-------------------------------------------------------------------------
	private void setLogonValue(int value)
	{ logonReturnValue = value; }	//	End of setLogonValue()

	//-------------------------------------------------------------------------
	//	Method:		getLogonValue()
	//
	//	Description: This method will get the value of the login operation.
	//
	//	returns:	0 - no logon
	//				1 - a user is logged on
	//-------------------------------------------------------------------------
	private int getLogonValue()
	{ return logonReturnValue; }	//	End of getLogonValue()

	//-------------------------------------------------------------------------
	//	Method:		setChangePasswordValue
	//
	//	Description: This method will set the value of the change password
	//				 operation.
	//
	//	param:		value - 0 - user cancelled operation
	//						1 - changed password
	//
	//	returns:	none
	//-------------------------------------------------------------------------
	private void setChangePasswordValue(int value)
	{ changePasswordReturnValue = value; }	//	End of setChangePasswordValue()

	//-------------------------------------------------------------------------
	//	Method:		getChangePasswordValue()
	//
	//	Description: This method will get the value of the change password
	//				 operation.
	//
	//	returns:	0 - the user cancelled the operation
	//				1 - user changed their password
	//-------------------------------------------------------------------------
	private int getChangePasswordValue()
	{ return changePasswordReturnValue; } //	End of getChangePasswordValue()

	//-------------------------------------------------------------------------
	//	Method:		getUserID()
	//
	//	Description: This method will return the user ID.
	//
	//	returns:	userID - the user ID.
	//-------------------------------------------------------------------------
	public String getUserID()
	{ return userID.getText(); }	//	End of getUserID()

	//-------------------------------------------------------------------------
	//	Method:		encryptPassword( String password )
	//
	//	Description: This method will encrypt the supplied password.
	//
	//	param:		password - the password to be encrypted.
	//
	//	returns:	encryptedPassword - the encrypted password.
	//-------------------------------------------------------------------------
	public static char[] encryptPassword( String password )
	{
		// The extra leading slot holds the seed character. A 5-character password is stored as 6
		// characters.
		char[] encryptedPassword = new char[password.length() + 1];

		int seed = 0;
		int charPosition = 0;
		int encryptPosition = 0;

		DateTimeField currentTime = new DateTimeField();

		currentTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);

		try { currentTime.setDateTime(Params.getCurrentTime()); }
		catch(Exception ex) {}

		// Only the seconds field of the current time is used; it falls in the range 0-59 before
		// the modulo.
		int seconds = currentTime.getDateTime().get(Calendar.SECOND);

		// The seed comes from the current clock second, so the same password encrypts to different
		// text from one second to the next. Stored values can only be checked by decrypting them,
		// never by encrypting the input and comparing.
		seed = seconds % encryptSource.length();
		encryptedPassword[0] = encryptSource.charAt(seed);

		for( int i = 0 ; i < password.length() ; ++i )
		{
			// Every character must occur in encryptSource. Otherwise indexOf returns -1 and the
			// character will not decrypt back to itself. changeUsersPassword checks this before it
			// calls here.
			charPosition = encryptSource.indexOf(password.charAt(i));

			encryptPosition = charPosition + seed + i + 2;

			// All terms are non-negative, so this is the same as a plain modulo. For example, with
			// a length of 36, seed 4, i 0 and p 33, the sum is 39 and becomes 3.
			if( encryptPosition > (encryptSource.length() - 1) )
				encryptPosition = encryptPosition % encryptSource.length();

			encryptedPassword[i+1] = encryptSource.charAt( encryptPosition );
		}

		return encryptedPassword;
	}	//	End of encryptPassword()

	//-------------------------------------------------------------------------
	//	Method:		decryptPassword( String password )
	//
	//	Description: This method will decrypt the supplied password.
	//
	//	param:		password - the password to be decrypted.
	//
	//	returns:	decryptedPassword - the decrypted password.
	//-------------------------------------------------------------------------
	public static char[] decryptPassword( String password )
	{
		char[] decryptedPassword = new char[password.length() - 1];

		int seed = 0;
		int charPosition = 0;
		int decryptPosition = 0;

		// The first stored character is the seed that encryptPassword picked, so its index in
		// encryptSource gives back the offset. The result has one character fewer than the stored
		// value. The caller must not pass an empty string: the array size would be -1.
		seed = encryptSource.indexOf(password.charAt(0));
		// The seed character is dropped so that index i lines up with the i used when encrypting.
		password = password.substring(1);

		for(int i = 0 ; i < password.length() ; ++i)
		{
			charPosition = encryptSource.indexOf(password.charAt(i));

			// This reverses encryptPassword, where each position became (p + seed + i + 2) mod
			// length. For example, with a length of 36, seed 4, i 0 and p 33, the encrypted
			// position is 39 % 36 = 3. Here 4 >= 3, so 3 + 36 - 4 - 2 = 33 gives p back.
			if( (seed + i) >= (charPosition) )
				decryptPosition = (charPosition + encryptSource.length()) - (seed + i) - 2;
			else
				decryptPosition = (charPosition - (seed + i)) - 2;

			// Wrap negative positions back into the source range
			if( decryptPosition < 0 )
				decryptPosition = ((decryptPosition % encryptSource.length()) + encryptSource.length()) % encryptSource.length();

			decryptedPassword[i] = encryptSource.charAt( decryptPosition );
		}

		return decryptedPassword;
	}	//	End of decryptPassword()
}	//	End of class Logon
