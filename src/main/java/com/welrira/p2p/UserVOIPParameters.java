/*
 * Edits the VOIP connection settings of one user (IP address, account, login and password) as a
 * panel of four text fields backed by one row of the tblUserVOIP table. The key is the userID
 * field: find(String) and save(String) set it and then run their no-argument forms, which
 * modified() also reads. find() clears the fields and fills them from the row, save() decides
 * between update and insert and commits, and modified() compares the stored row with the trimmed
 * field text. Database errors are shown in a message box by find() and modified(), but save()
 * throws them to its caller.
 */
package com.welrira.p2p;

import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JOptionPane;

/*******************************************************************************************************************
 * Class UserVOIPParameters
 *******************************************************************************************************************/
class UserVOIPParameters
extends javax.swing.JPanel
implements ApplicationScreenInterface
{
	private Object parent;
	private EscapeDialog parentFrame;
	/**
	 * Key of the row in tblUserVOIP; it holds the value from the last find(String) or save(String)
	 * call, so no-argument calls work on that user.
	 */
	private String userID;
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Textfields
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private TextField ipAddress = new TextField(20);
	private TextField account = new TextField(20);
	private TextField login = new TextField(20);
	private TextField password = new TextField(20);
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Class constructor
	 * 
	 */
	UserVOIPParameters(Object parent, EscapeDialog parentFrame)
	{
    this.parent = parent;
    this.parentFrame = parentFrame;
		///////////////////////////////////////////////////////////////////////////////////////////
		// Create IPAddress panel
		///////////////////////////////////////////////////////////////////////////////////////////
    javax.swing.JPanel ipAddressPanel = new javax.swing.JPanel();
		ipAddressPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));
		ipAddressPanel.add(ipAddress);
		///////////////////////////////////////////////////////////////////////////////////////////
		// Create account panel
		///////////////////////////////////////////////////////////////////////////////////////////
    javax.swing.JPanel accountPanel = new javax.swing.JPanel();
		accountPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));
		accountPanel.add(account);
		///////////////////////////////////////////////////////////////////////////////////////////
		// Create login panel
		///////////////////////////////////////////////////////////////////////////////////////////
    javax.swing.JPanel loginPanel = new javax.swing.JPanel();
		loginPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));
		loginPanel.add(login);
		///////////////////////////////////////////////////////////////////////////////////////////
		// Create password panel
		///////////////////////////////////////////////////////////////////////////////////////////
    javax.swing.JPanel passwordPanel = new javax.swing.JPanel();
		passwordPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));
		passwordPanel.add(password);
		///////////////////////////////////////////////////////////////////////////////////////////
		// Create panel of labels
		///////////////////////////////////////////////////////////////////////////////////////////
    javax.swing.JPanel labelsPanel = new javax.swing.JPanel();
		// Four rows with columns left at zero give one column; the labels get a 7-pixel row gap
		// against the fields' 3.
		labelsPanel.setLayout(new java.awt.GridLayout(4, 0, 0, 7));
		labelsPanel.add(new javax.swing.JLabel("IP address: "));
		labelsPanel.add(new javax.swing.JLabel("Account: "));
		labelsPanel.add(new javax.swing.JLabel("Login: "));
		labelsPanel.add(new javax.swing.JLabel("Password: "));
		///////////////////////////////////////////////////////////////////////////////////////////
		// Create panel of content
		///////////////////////////////////////////////////////////////////////////////////////////
    javax.swing.JPanel fieldsPanel = new javax.swing.JPanel();
		fieldsPanel.setLayout(new java.awt.GridLayout(4, 0, 0, 3));
		fieldsPanel.add(ipAddressPanel);
		fieldsPanel.add(accountPanel);
		fieldsPanel.add(loginPanel);
		fieldsPanel.add(passwordPanel);
		///////////////////////////////////////////////////////////////////////////////////////////
		// Create panel of details
		///////////////////////////////////////////////////////////////////////////////////////////
    javax.swing.JPanel detailPanel = new javax.swing.JPanel();
		detailPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));
		detailPanel.add(labelsPanel);
		detailPanel.add(fieldsPanel);
		// Five pixels of left padding only.
		detailPanel.setBorder(new javax.swing.border.EmptyBorder(0, 5, 0, 0));
		///////////////////////////////////////////////////////////////////////////////////////////
		// Set up main panel
		///////////////////////////////////////////////////////////////////////////////////////////
		setLayout(new java.awt.BorderLayout(0, 10));
		// NORTH keeps the detail block at its preferred height at the top of the panel.
		add(detailPanel, java.awt.BorderLayout.NORTH);
	}			
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Method init
	 * 
	 * 
	 */
	public void init()
	{
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Method clearFilter
	 * 
	 * 
	 */
	public void clearFilter()
	{
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Method clear
	 * 
	 * 
	 */
	public void clear()
	{
		// Emptied first by find(), so a user with no stored row shows four blank fields.
		ipAddress.setText("");
		account.setText("");
		login.setText("");
		password.setText("");
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Method find
	 * 
	 * @param   userID
	 * 
	 */
	public void find(String userID)
	{
		this.userID = userID;
		find();
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Method find
	 * 
	 * 
	 */
	public void find()
	{
		// Clearing before the query means a failed or empty lookup never leaves the previous
		// user's values on screen.
		clear();
		String query = " select IPAddress,"+
									 "        Account,"+
									 "        Login,"+
									 "        Password "+
									 "from\t tblUserVOIP "+
									 "where\t UserID = '"+StringManager.SQLStringFormat(userID)+"'";
		try
		{
      ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
      // Only the first matching row is read.
      if (resultSet.next() == true)
			{
				ipAddress.setText(resultSet.getString(1));
				account.setText(resultSet.getString(2));
				login.setText(resultSet.getString(3));
				password.setText(resultSet.getString(4));
				if (!ipAddress.getText().equals(""))
					ipAddress.setText(ipAddress.getText().trim());
				if (!account.getText().equals(""))
					account.setText(account.getText().trim());
				if (!login.getText().equals(""))
					login.setText(login.getText().trim());
				if (!password.getText().equals(""))
					password.setText(password.getText().trim());
			}
			resultSet.close();
    }
		catch(SQLException ex)
		{
			// Errors are only reported, not thrown, so a caller of find() sees the same outcome
			// for a failed query as for a user with no row.
			JOptionPane.showMessageDialog(Params.frame, 
																		ex.getMessage()+" ["+ex.getSQLState()+"] "+
																		"Database error code:"+ex.getErrorCode(), 
																		"Error",
																		JOptionPane.ERROR_MESSAGE);
		}
		catch(Exception ex)
		{
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), 
																		"Error",
																		JOptionPane.ERROR_MESSAGE);
		}
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Method add
	 * 
	 * 
	 */
	public void add()
	{
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Method delete
	 * 
	 * @throws   Exception 
	 * 
	 */
	public void delete()
	throws Exception
	{
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Method save
	 * 
   * @param   userID
	 * 
	 * @throws   Exception
	 * 
	 */
	public void save(String userID)
	throws Exception
	{
		this.userID = userID;
		save();
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Method save
	 * 
	 * @throws   Exception
	 * 
	 */
	public void save()
	throws Exception
	{
    // Each local shadows the text field of the same name; the fields are reached through this.
    String ipAddress = null; 
    String account = null; 
    String login = null; 
    String password = null; 

    // A filled field becomes a quoted, escaped SQL literal; a blank one stays null, and Java
    // string concatenation turns that null into the word null, so the column is written as SQL
    // NULL.
    if (this.ipAddress.getText().equals("") == false)
			ipAddress = "'"+StringManager.SQLStringFormat(this.ipAddress.getText())+"'";
    if (this.account.getText().equals("") == false)
			account = "'"+StringManager.SQLStringFormat(this.account.getText())+"'";
    if (this.login.getText().equals("") == false)
			login = "'"+StringManager.SQLStringFormat(this.login.getText())+"'";
    if (this.password.getText().equals("") == false)
			password = "'"+StringManager.SQLStringFormat(this.password.getText())+"'";
		// The row's existence decides the statement: found means update, absent means insert.
		boolean update = false;
  	String query = " select 0 "+
					  					 "from\t tblUserVOIP "+
					  					 "where\t UserID = '"+StringManager.SQLStringFormat(userID)+"'";
	  try
  	{
    	ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
    	if (resultSet.next() == true)
      	update = true;
			resultSet.close();
    }
  	catch(SQLException ex)
  	{
    	// SQL errors are rethrown as a plain Exception whose message carries the text, SQL state
    	// and vendor code, which is what a caller's message box would show.
    	throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] "+
													"Database error code:"+ex.getErrorCode());
  	}
    catch(Exception ex)
    {
    	throw ex;
    }
    String saveStatement = "";
    // Example: for a user with a stored row and only Login filled, this builds an update setting
    // IPAddress, Account and Password to null and Login to the quoted text.
    if (update == true)
      saveStatement = " update tblUserVOIP set "+
											"   IPAddress = "+ipAddress+","+
      								"        Account = "+account+","+
      								"        Login = "+login+","+
      								"        Password = "+password+" "+
  					  		"where  UserID = '"+StringManager.SQLStringFormat(userID)+"'";
    else
			saveStatement = " insert into tblUserVOIP\t"+
											"(UserID,"+
											"    IPAddress,"+
											"    Account,"+
											"    Login,"+
											"    Password) "+
											"values ('"+
											StringManager.SQLStringFormat(userID)+"',"+
											ipAddress+","+
											account+","+
											login+","+
											password+")";
		try
		{
      // The statement runs on "db_statement" and the transaction is committed on "db"; the commit
      // makes the change permanent.
      DatabaseManager.executeUpdate("db_statement", saveStatement);
      DatabaseManager.commit("db");
		}
		catch(SQLException ex)
		{
      // A failing rollback is ignored so that the original save error is the one that reaches the
      // caller.
      try{DatabaseManager.rollback("db");}catch(Exception ex1){}
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] "+
												  "Database error code:"+ex.getErrorCode());
		}
		catch(Exception ex)
		{
      try{DatabaseManager.rollback("db");}catch(Exception ex1){}
			throw ex;
		}
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Method modified
	 * 
	 * @return modified
	 * 
	 */
	public boolean modified()
	{
		// Stays false, and is returned as such, when the query fails.
		boolean modified = false;
		String ipAddress;
		String account;
		String login;
		String password;
		// All four start empty, so a user without a stored row compares as if every column were
		// blank.
		ipAddress = account = login = password = "";

		String query = " select IPAddress,"+
									 "        Account,"+
									 "        Login,"+
									 "        Password "+
									 "from\t tblUserVOIP "+
									 "where\t UserID = '"+StringManager.SQLStringFormat(userID)+"'";
		try
		{
      ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
      if (resultSet.next() == true)
			{
				ipAddress = resultSet.getString(1);
				account = resultSet.getString(2);
				login = resultSet.getString(3);
				password = resultSet.getString(4);
				// Stored nulls become "" and values are trimmed, matching how save() writes a
				// blank field as NULL.
				if (ipAddress != null)
					ipAddress = ipAddress.trim();
				else
					ipAddress = "";
				if (account != null)
					account = account.trim();
				else
					account = "";
				if (login != null)
					login = login.trim();
				else
					login = "";
				if (password != null)
					password = password.trim();
				else
					password = "";
			}
			resultSet.close();
    }
		catch(SQLException ex)
		{
			JOptionPane.showMessageDialog(Params.frame, 
																		ex.getMessage()+" ["+ex.getSQLState()+"] "+
																		"Database error code:"+ex.getErrorCode(), 
																		"Error",
																		JOptionPane.ERROR_MESSAGE);
			// A failed read reports no change, so the caller is not prompted to save.
			return modified;
		}
		catch(Exception ex)
		{
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), 
																		"Error",
																		JOptionPane.ERROR_MESSAGE);
			return modified;
		}
		// The field text is trimmed before comparing; for example a stored NULL against a field of
		// "  " compares "" with "" and counts as unchanged, while "bob" against "bob2" sets the
		// flag.
		if (ipAddress.equals(this.ipAddress.getText().trim()) == false)
			modified = true;
		if (account.equals(this.account.getText().trim()) == false)
			modified = true;
		if (login.equals(this.login.getText().trim()) == false)
			modified = true;
		if (password.equals(this.password.getText().trim()) == false)
			modified = true;
		return modified;
	}
}
