/*
 * Holds the application's shared settings as public static fields, the routines that load them
 * from a key=value definition file and from database parameter tables, and a few formatting
 * helpers. OpenDefinitionFile fills the connection fields and picks dateDBFormat and
 * dateTimeDBFormat from the database type. readParameterDetails then reshapes amountFormat and the
 * date settings and sets securityEnabled, which setUserFilepaths reads when it builds the
 * directory fields. setupMenuItemAccelerators and setupMenuItemAccess need userID and userTypeID
 * to be set first, and getCurrentTime, getCurrentDate and log need database to be set. Most fields
 * are non-final statics, so a value changed by one caller is seen by every other, and the static
 * synchronized methods all share the one lock on the Params class.
 */
package com.welrira.p2p;

import com.moyosoft.connector.ms.outlook.Outlook;
import com.welrira.p2p.dataxfer.DataTable;
import com.welrira.textfields.AmountFieldFormat;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.StringBreaker;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Parameters used throughout the application.
 **/

public class Params
{
    /* Application details */
    public static final String companyName            = "Planned2Perfection";
    public static final String productName            = "Planned2Perfection";
    /**
     * Non-final, unlike the other title fields, so it can be given a different value at run time,
     * while those keep the product name for good.
     */
    public static String       licensedApplicationTitle  = productName;
    public static final String applicationTitle       = productName;
    public static final String reportApplicationTitle = productName;
    public static final String internalDBName         = "Database";
    public static final String internalDBEnvironment  = "P2P";
    public static final String applicationShortcut    = "Planned2Perfection.lnk";
    public static final String applicationShortcutLog = "Planned2PerfectionLog.txt";
    public static String applicationShortcutGroupName = "Planned2Perfection";
    public static final String codeVersion            = "3.00.000";
    /**
     * An integer schema number, kept apart from the dotted codeVersion string, so the two can
     * advance independently.
     */
    public static final int    databaseVersion        = 21;
    public static final int    releaseNumber          = 2;
    public static final String versionHistoryURL      = "VersionHistory.html";
    public static final String bugListURL             = "BugList.html";
    /**
     * Read by OpenDefinitionFile; as a relative name, FileReader resolves it against the working
     * directory of the process, not against the jar's location.
     */
    public static String       definitionFile         = "default.def";
    public static String       libDirectory           = "lib";
    /**
     * These two defaults hold only until OpenDefinitionFile meets a "Help=" or "Reports=" entry,
     * which replaces them with the trimmed value from the file.
     */
    public static String       helpDirectory          = "Help";
    public static String       reportDirectory        = "Reports";
    public static String       attachmentDirectory    = "Email Attachments";
    /**
     * The directory fields that start empty here are filled by setUserFilepaths from
     * tblParameters, and are prefixed with oneDriveRoot when one is found for the user.
     */
    public static String       biographyDirectory     = "";
    public static String       riderDirectory         = "";
    public static String       repertoireDirectory    = "";
    public static String       functionRoomPhotoDirectory = "";
    public static String       relatedFilesDirectory  = "";
    public static String       emailAttachmentSourceDirectory = "";
    public static String       proposalTemplateFolder = "";
    public static String       iconFile               = "p2p.ico";
    public static String       jarFile                = "p2p.jar";
    /**
     * Slash-separated package-style paths rather than File.separator ones, so they name entries
     * inside the package tree, not paths on the local disk.
     */
    public static String       licenseFile            = "com/welrira/p2p/files/license.txt";
    public static String       databaseSchemaFile     = "com/welrira/p2p/files/database.xml";
    public static boolean      logFile                 = false;
    public static String       logFilename            = "";


    public static final int   editTableCellClickCount           = 1;
    public static String      applicationFontFace               = "Dialog";
    public static float       applicationFontSize               = 12.0f;
    public static float       applicationFontSizeSmall          = 11.0f;
    public static int         applicationFontStyle              = Font.PLAIN;
    /**
     * Stays null until some caller assigns a connected instance, so any use must check for null
     * first.
     */
    public static Outlook     outlookApplication                = null;          // MS Outlook application from MoyoSoft

    /* Word documents */
    public static String wordFileHeaderFilename = null;
    /**
     * Both start null. setUserFilepaths may leave them null, set them to an empty string, or set
     * them to a full path, so code reading them must treat null and "" alike as no file.
     */
    public static String wordFileFooterFilename = null;

    /* Reports */
    public static Color  reportTitleColor         = Color.white;

    public static Color  reportDataColor          = Color.white;
    public static String defaultFontFace                 = "Tahoma";
    public static int    defaultReportHeadingFontSize    = 10;
    public static int    defaultReportDetailFontSize     = 8;
    public static int    defaultReportHeadingFontSizeSmall  = 8;
    public static int    defaultReportDetailFontSizeSmall   = 6;
    public static int    defaultLabelDetailFontSize      = 12;

    public static String letterFontFace = "Tahoma";
    public static int    letterFontSize = 10;
    /**
     * Built once when the class loads, from the face and size above; changing letterFontFace or
     * letterFontSize later does not rebuild letterFont, which must be reassigned by hand.
     */
    public static Font   letterFont     = new Font(letterFontFace, Font.PLAIN, letterFontSize);

    public static String emailFontFace = "Tahoma";
    public static int    emailFontSize = 12;
    /**
     * Same rule as letterFont: emailFont is fixed at class load, and editing emailFontFace or
     * emailFontSize afterwards has no effect on it.
     */
    public static Font   emailFont     = new Font(emailFontFace, Font.PLAIN, emailFontSize);


    /* Fonts */
    public static String[] fontFaces = { "Arial", "Arial Narrow", "Arial Black", "Comic Sans MS", "Courier New",
                                         "Garamond", "Georgia", "Helvetica", "Impact", "Lucida Console", "Lucida Sans Unicode", "Platino Linotype", "Tahoma",
                                         "Times New Roman", "Trebuchet MS", "Verdana" };
    /**
     * Sizes are held as strings, so they must be parsed before use as a point size.
     */
    public static String[] fontSizes = { "8", "9", "10", "11", "12", "14","16","18" };

    /* Operating systems */
    public static final byte OS_UNKNOWN    = -1;
    /**
     * Byte codes for opSystem; OS_UNKNOWN is -1, so a valid detected system is always zero or
     * above.
     */
    public static final byte OS_MRJ_2_0    = 0;
    public static final byte OS_MRJ_2_1    = 1;
    public static final byte OS_WINDOWS_NT = 2;
    public static final byte OS_WINDOWS_9x = 3;
    public static final byte OS_WINDOWS_ME = 4;
    public static final byte OS_WINDOWS_XP = 5;
    public static byte       opSystem      = OS_UNKNOWN;
    /**
     * Creating a JFrame during class initialisation means that the first touch of any Params field
     * also starts Swing, and in a headless JVM it throws HeadlessException, so the class cannot
     * load there.
     */
    public static JFrame     frame         = new JFrame();

    /* XML files */
    public static final String xmlFileHeader = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    /* Files */
    public static final boolean    zipFtpImageFiles     = true;
    /**
     * Non-final, unlike zipFtpImageFiles above, so encryption can be turned on at run time while
     * zipping stays fixed.
     */
    public static boolean          encryptFiles         = false;

    /* Colours */
    public static final Color labelColour = new JLabel().getForeground();
    /**
     * Both colours are captured from fresh Swing components when the class loads, so they reflect
     * whatever look and feel is installed at that moment; switching look and feel later does not
     * update them.
     */
    public static final Color panelColour = new JPanel().getBackground();
    public static final Color noEditColour = Color.lightGray;


    /* Formatting */
    public static byte             dateInputFormat  = 0;
    /**
     * Byte codes that readParameterDetails overwrites from tblSystemParameters; the values given
     * here apply only until that call succeeds.
     */
    public static byte             dateFormat  = 3;
    public static byte             dateTimeFormat = 3;
    public static char             dateDelimiter    = '-';
    public static char             timeDelimiter    = ':';
    /**
     * Empty until readParameterDetails copies the CurrencyCode column, which may also set it to
     * null when the column is NULL.
     */
    public static String           currencyCode  = "";
    public static int              amountDecimalPlaces = 2;
    /**
     * The one amount format that readParameterDetails changes in place (separators, pattern, sign
     * display, currency symbol); GBPAmountFormat and rateFormat are never touched by it and keep
     * these construction values.
     */
    public static AmountFieldFormat amountFormat  = new AmountFieldFormat( "###,##0.00", '.', ',', '-', true, "", false, false );
    public static AmountFieldFormat GBPAmountFormat  = new AmountFieldFormat( "###,##0.00", '.', ',', '-', true, "" + '\u00a3', true, false );
    public static AmountFieldFormat rateFormat  = new AmountFieldFormat( "###,##0.00", '.', ',', '-', true, "", false, false);

    public static  String[]         amountCurrencySymbols = { "", ""+'\u00a3', "$" };

    /* Look and Feel  */
    public static byte             applicationLF = 0;
    /**
     * Compared against applicationLF, whose default of 0 equals METAL_LF.
     */
    public static final byte       METAL_LF      = 0;
    public static final byte       WINDOWS_LF    = 1;

    /* Security */
    public static final String systemAdminUserID   = "SYSTEM";
    public static final String systemAdminPassword = "ADMIN";
    /**
     * Starts false; readParameterDetails sets it from tblSecurityParameters, and setUserFilepaths
     * looks up oneDriveRoot only while it is true.
     */
    public static boolean      securityEnabled     = false;
    /**
     * An empty userID stands for no user logged on: both menu setup methods return early with
     * empty vectors when they see it.
     */
    public static String       userID              = "";
    public static String       userName            = "";
    public static String       userType            = "";
    /**
     * Used as a bare number in the tblMenuAccess query, so it must be set before
     * setupMenuItemAccess runs, or rows for type 0 are loaded.
     */
    public static int          userTypeID          = 0;

    /* OneDrive root directory */
    public static String oneDriveRoot = "";

    /* Environment  */
    public static  String  environment        = new String();

    /* Temp Files */
    public static Vector<File> tempFiles = new Vector<File>();

    /* Data types for database fields */
    public static final String DataType_INTEGER   = "0";
    /**
     * Type codes are kept as digit strings "0" to "5", so compare them with equals, not with ==.
     */
    public static final String DataType_LONG      = "1";
    public static final String DataType_STRING    = "2";
    public static final String DataType_DOUBLE    = "3";
    public static final String DataType_DATE      = "4";
    public static final String DataType_DATETIME  = "5";

    /* Database types supported by P2P */
    public static final  String[] supportedDatabases =
    {
        "DERBY",                // Embedded Apache Derby database
        "MSACCESS",             // Microsoft Access
        "SQLSERVER",            // Microsoft SQLServer
        "MYSQL",                // MySQL database
        "POSTGRESQL"          // PostgreSQL database
    };

    /* Database names to match the above supported databases */
    public static final  String[] supportedDatabaseNames =
    {
        "Internal",             // Embedded Apache Derby database
        "Microsoft Access",     // Microsoft Access
        "Microsoft SQL Server", // Microsoft SQLServer
        "MySQL",                // MySQL database
        "PostgreSQL"            // PostgreSQL database
    };

    /* Database */
    public static  String db_server          = null;
    /**
     * db_server, db_port and db_name stay null until the definition file supplies them, while the
     * credential and ODBC fields default to empty strings instead.
     */
    public static  String db_port            = null;
    public static  String db_name            = null;
    public static  String driver             = null;
    public static  String database           = null;
    public static  String db_url             = null;
    public static  String db_username        = "";
    public static  String db_password        = "";
    public static  String db_odbcdsn        = "";
    /**
     * Both codes are set together by OpenDefinitionFile from the database type and stay 0 until it
     * runs.
     */
    public static  byte   dateDBFormat      = 0;
    public static  byte   dateTimeDBFormat = 0;

    /* Table record set size */
    public static final int tableRecordSetSize = 50;

    /* Menu item accelerators */
    public static Vector<MenuItemAccelerator> menuItemAccelerators = null;

    /* Menu item access */
    public static Vector<MenuItemAccess> menuItemAccess = null;

    /* Navigation */
    public static Navigation navigation = null;

    /* User logon details */
    public static Logon userLogon = null;

    // Email importance
    public static final String[] emailImportanceTypes   = { "Normal", "High", "Low" };
    /**
     * Indexes into emailImportanceTypes: emailImportanceTypes[emailImportanceType_HIGH] is "High";
     * the constants and the array order must change together.
     */
    public static final int      emailImportanceType_NORMAL = 0;
    public static final int      emailImportanceType_HIGH   = 1;
    public static final int      emailImportanceType_LOW    = 2;

    // Contact history
    public static final String[] contactHistoryTypes   = { "", "Email", "Letter", "Telephone", "Fax", "Other" };
    /**
     * Numbering starts at 1 because index 0 of contactHistoryTypes is the blank choice;
     * contactHistoryTypes[contactHistoryType_PHONE] is "Telephone".
     */
    public static final byte     contactHistoryType_EMAIL    = 1;
    public static final byte     contactHistoryType_LETTER   = 2;
    public static final byte     contactHistoryType_PHONE    = 3;
    public static final byte     contactHistoryType_FAX      = 4;
    public static final byte     contactHistoryType_OTHER    = 5;

    /**
     * The long and short direction arrays are parallel: index 1 is the sent form and index 2 the
     * received form in both, with index 0 blank.
     */
    public static final String[] contactDirections      = {"", "Sent/Made by", "Received by"};
    public static final String[] contactDirectionsShort = {"", "Sent",         "Recd"};
    public static final byte     contactDirection_SENT_MADE  = 1;
    public static final byte     contactDirection_RECEIVED   = 2;

    /**
     * Opens the definition file which will have the format:-
     * Database=        //   Database type
     * DBName=          //   Database name
     * Environment=     //   Environment
     **/
    public static void OpenDefinitionFile() throws Exception
    {
        // Only fr is closed at the end; br wraps it and is used solely for readLine.
        FileReader   fr = null;
        BufferedReader br = null;
        String       definitionFileLine = null;

        try
        {
            // A missing file surfaces as a plain Exception whose message names definitionFile and
            // carries the original message.
            fr = new FileReader( definitionFile );
            br = new BufferedReader( fr );
        }
        catch( FileNotFoundException e )
        {
            throw new Exception( "Error opening definition file " + definitionFile + "\n" + e.getMessage() );
        }

        // The body checks for null itself, so the final readLine that returns null does nothing
        // and the loop then stops.
        do
        {
            try
            {
                definitionFileLine = br.readLine();

                if( definitionFileLine != null )
                {
                    // indexOf finds the first '=', so a value may itself contain '=':
                    // "DBPassword=a=b" gives key "DBPassword" and value "a=b".
                    int pos = definitionFileLine.indexOf( '=' );

                    // pos > 0 skips lines with no '=' and lines that start with '=', so blank
                    // lines and other free text are ignored.
                    if( pos > 0 )
                    {
                        // Keys and values are trimmed and keys compared ignoring case, so " dbname
                        // = Main " sets db_name to "Main"; unknown keys are ignored, and when a
                        // key repeats the last line wins.
                        String definitionType = definitionFileLine.substring( 0, pos ).trim();
                        String definitionValue = definitionFileLine.substring( pos+1 ).trim();

                        if( definitionType.equalsIgnoreCase( "Database" ) ) database = definitionValue;
                        if( definitionType.equalsIgnoreCase( "DBServer" ) ) db_server = definitionValue;
                        if( definitionType.equalsIgnoreCase( "DBPort" ) ) db_port = definitionValue;
                        if( definitionType.equalsIgnoreCase( "DBName" ) ) db_name = definitionValue;
                        if( definitionType.equalsIgnoreCase( "ODBC_DSN" ) ) db_odbcdsn = definitionValue;
                        if( definitionType.equalsIgnoreCase( "DBUsername" ) ) db_username = definitionValue;
                        if( definitionType.equalsIgnoreCase( "DBPassword" ) ) db_password = definitionValue;
                        if( definitionType.equalsIgnoreCase( "Environment" ) ) environment = definitionValue;
                        if( definitionType.equalsIgnoreCase( "Help" ) ) helpDirectory = definitionValue;
                        if( definitionType.equalsIgnoreCase( "Reports" ) ) reportDirectory = definitionValue;
                    }
                }
            }

            catch( IOException e )
            {
                // A read failure is rethrown as a plain Exception naming definitionFile, and the
                // loop ends there.
                throw new Exception( "Error reading from definition file " + definitionFile + "\n" + e.getMessage() );
            }
        }
        while( definitionFileLine != null );

        try
        {
            // Closing fr also releases the file handle used by br.
            fr.close();
        }
        catch( Exception e )
        {
            throw new Exception( "Error closing definition file " + definitionFile + "\n" + e.getMessage() );
        }

        /* Calculate database date/ time format based on the database type */
        if( database.equalsIgnoreCase( "DERBY" ) )
        {
            // Each supported type gets its own code, the same for date and date-time: DERBY 5,
            // SQLSERVER 3, MSACCESS 1, MYSQL 4, POSTGRESQL 6. The comparison needs a Database
            // entry in the file; without one database stays null and the first equalsIgnoreCase
            // throws NullPointerException.
            dateDBFormat     = 5;
            dateTimeDBFormat = 5;
        }
        else if( database.equalsIgnoreCase( "SQLSERVER" ) )
        {
            dateDBFormat     = 3;
            dateTimeDBFormat = 3;
        }
        else if( database.equalsIgnoreCase( "MSACCESS" ) )
        {
            dateDBFormat     = 1;
            dateTimeDBFormat = 1;
        }
        else if( database.equalsIgnoreCase( "MYSQL" ) )
        {
            dateDBFormat     = 4;
            dateTimeDBFormat = 4;
        }
        else if( database.equalsIgnoreCase( "POSTGRESQL" ) )
        {
            dateDBFormat     = 6;
            dateTimeDBFormat = 6;
        }
        else
        {
            // Any other value, for example a misspelt database type, falls back to code 0 without
            // an error.
            dateDBFormat     = 0;
            dateTimeDBFormat = 0;
        }
    }

    /**
     * Reads row ID 1 of tblSystemParameters to reshape amountFormat and the date and time
     * settings, then reads row ID 1 of tblSecurityParameters to set securityEnabled. Each part is
     * wrapped in its own try, so a failure in the first still lets the second run. Any error in
     * the first part is discarded, leaving fields at their previous values, except those already
     * assigned before the failure. Both queries go through the "db_statement" handle of
     * DatabaseManager, so the connection must be open before this runs.
     */
    public static void readParameterDetails()
    {
        /* Get database details */
        String query =
            " select GroupDelimiter,\t" +
            " DecimalDelimiter,\t" +
            " ShowGroupDelimiter,\t" +
            " ShowNegativeInRed,\t" +
            " CurrencySymbol,\t" +
            " CurrencyCode,\t" +
            " DecimalPlaces,\t" +
            " DateInputFormat,\t" +
            " DateDelimiter,\t" +
            " TimeDelimiter,\t" +
            " DateFormat,\t" +
            " DateTimeFormat " +
            "from   tblSystemParameters " +
            "where  ID = 1";

        try
        {
            // Columns are read by position below, 1 to 12 in the order of the select list, so any
            // change to that list must renumber every getter.
            ResultSet resultSet = DatabaseManager.executeQuery( "db_statement", query );

            /* Update the returned parameter details if any exist */
            if( resultSet.next() )
            {
                // Both flags stay false unless their column holds exactly "T".
                boolean showGroupDelimiter = false;
                boolean showNegativeInRed  = false;

                String amountGroupDelim = resultSet.getString( 1 );
                String amountDecimalDelim = resultSet.getString( 2 );
                String showGroupDelim = resultSet.getString( 3 );
                String showNegInRed = resultSet.getString( 4 );
                String amountCurrencySymbol = resultSet.getString( 5 );
                // currencyCode and amountDecimalPlaces are assigned straight away, so if a later
                // step throws, these two are updated while the date settings keep their old
                // values.
                currencyCode = resultSet.getString( 6 );
                amountDecimalPlaces = resultSet.getInt( 7 );
                // getByte returns 0 for a SQL NULL under JDBC, so an empty format column becomes
                // code 0 rather than an error.
                byte dateInputFmt = resultSet.getByte( 8 );
                String dateDelim = resultSet.getString( 9 );
                String timeDelim = resultSet.getString( 10 );
                byte dateFmt = resultSet.getByte( 11 );
                byte dateTimeFmt = resultSet.getByte( 12 );

                // The match is exact and case-sensitive: "t", "Y" or "True" all leave the flag
                // false.
                if( showGroupDelim != null && showGroupDelim.equals( "T" ) )
                {
                    showGroupDelimiter = true;
                }

                if( showNegInRed != null && showNegInRed.equals( "T" ) )
                {
                    showNegativeInRed = true;
                }

                // Only the first character of each stored delimiter is used, so ", " yields ','.
                // An empty or null string throws here, the exception is swallowed below, and
                // nothing after this step is applied.
                amountFormat.setGroupingSeparator( amountGroupDelim.charAt( 0 ) );
                amountFormat.setDecimalSeparator( amountDecimalDelim.charAt( 0 ) );

                String formatPattern = "";

                // The integer part keeps a single mandatory digit, so zero prints as "0" rather
                // than an empty string.
                if( showGroupDelimiter )
                {
                    formatPattern = "###,##0";
                }
                else
                {
                    formatPattern = "#####0";
                }

                // Worked pattern: with grouping on and 2 decimal places the result is
                // "###,##0.00"; with grouping off and 0 places it is "#####0", with no decimal
                // point at all. Zero or a negative count adds no decimal part.
                if( amountDecimalPlaces > 0 )
                {
                    formatPattern = formatPattern + ".";

                    for( int i = 0; i < amountDecimalPlaces; i++ )
                    {
                        formatPattern = formatPattern + "0";
                    }
                }

                // Replaces the pattern given when amountFormat was constructed.
                amountFormat.setFormatPattern( formatPattern );

                // The two settings are kept opposite: a red negative hides the minus sign, and a
                // black negative shows it.
                if( showNegativeInRed )
                {
                    amountFormat.setShowNegativeInRed( true );
                    amountFormat.setShowMinusSign( false );
                }
                else
                {
                    amountFormat.setShowNegativeInRed( false );
                    amountFormat.setShowMinusSign( true );
                }

                // An empty or null symbol only switches display off; the symbol previously set on
                // amountFormat is kept, not cleared.
                if( amountCurrencySymbol != null && !amountCurrencySymbol.equals( "" ) )
                {
                    amountFormat.setCurrencySymbol( amountCurrencySymbol );
                    amountFormat.setShowCurrencySymbol( true );
                }
                else
                {
                    amountFormat.setShowCurrencySymbol( false );
                }

                // The date settings are applied last, so they change only when every earlier step
                // of the row succeeded.
                dateInputFormat = dateInputFmt;
                dateDelimiter = dateDelim.charAt( 0 );
                timeDelimiter = timeDelim.charAt( 0 );
                dateFormat = dateFmt;
                dateTimeFormat = dateTimeFmt;
            }

            resultSet.close();
        }
        catch( SQLException e )
        {
        }
        catch( Exception e )
        {
        }

        /* Get security details */
        query =
            " select EnableSecurity " +
            "from   tblSecurityParameters " +
            "where  ID = 1";

        try
        {
            ResultSet resultSet = DatabaseManager.executeQuery( "db_statement", query );

            /* Update the returned parameter details if any exist */
            if( resultSet.next() )
            {
                // Read as a string and compared with "T" below, in the same way as the flags in
                // tblSystemParameters.
                String enableSecurity = resultSet.getString( 1 );

                // A null flag and any value other than "T" both disable security; security is left
                // unchanged only when the row is missing, and turned on when the query fails.
                if( enableSecurity != null )
                {
                    if( enableSecurity.equals( "T" ) )
                    {
                        securityEnabled = true;
                    }
                    else
                    {
                        securityEnabled = false;
                    }
                }
                else
                {
                    securityEnabled = false;
                }
            }

            resultSet.close();
        }
        catch( SQLException e )
        {
            securityEnabled = true;
        }
        catch( Exception e )
        {
            securityEnabled = true;
        }
    }

    /**
     * Writes the flag into row ID 1 of tblSecurityParameters, updating the row if it exists and
     * inserting it otherwise, then commits. Both the existence check and the write go through
     * "synchronizeddb_statement" and the "synchronizeddb" transaction, and the class-wide lock
     * keeps this from interleaving with getCurrentTime or getCurrentDate on that handle. Only the
     * stored row changes: Params.securityEnabled is left as it was, so readParameterDetails must
     * run again for the in-memory flag to follow. SQL errors are rethrown with their SQLState and
     * vendor code appended.
     */
    public static synchronized void setSecurityEnabled( boolean enabled ) throws Exception
    {
        // The quotes are part of the value, so the flag drops straight into the SQL text as 'T' or
        // 'F'.
        String enableSecurity = "'F'";

        if( enabled ) enableSecurity = "'T'";
        String saveStatement = "";
        boolean update = false;

        /* Check whether the update should be an update or an insert statement */
        String query = " select 0 from   tblSecurityParameters where  ID = 1";

        try
        {
            // Selecting a constant only tests whether row ID 1 exists; the result decides between
            // update and insert below.
            ResultSet resultSet = DatabaseManager.executeQuery( "synchronizeddb_statement", query );

            /* A record already exists */
            if ( resultSet.next() )
            {
                update = true;
            }

            resultSet.close();
        }
        catch( SQLException ex )
        {
            // Rewrapped so the message carries the SQLState and vendor error code alongside the
            // driver text.
            throw new Exception( ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode() );
        }
        catch( Exception ex )
        {
            throw ex;
        }

        // The insert always uses ID 1, the same key that readParameterDetails reads back.
        if( update )
        {
            saveStatement = " update tblSecurityParameters set" +
            "\t EnableSecurity = " + enableSecurity +
            " where" +
            "\t ID = 1";
        }
        else
        {
            saveStatement = " insert into tblSecurityParameters" +
            "\t(ID," +
            "\t EnableSecurity)" +
            " values" +
            " (1," +
            "" + enableSecurity + ")";
        }

        try
        {
            DatabaseManager.executeUpdate( "synchronizeddb_statement", saveStatement );
            // Commit follows a successful write; without it the change would stay in the open
            // "synchronizeddb" transaction.
            DatabaseManager.commit( "synchronizeddb" );
        }
        catch( SQLException ex )
        {
            // Rollback errors are ignored so that the original SQL failure is the one reported to
            // the caller.
            try { DatabaseManager.rollback( "synchronizeddb" ); } catch( Exception e ){}
            throw new Exception( ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode() );
        }
        catch( Exception ex )
        {
            try { DatabaseManager.rollback( "synchronizeddb" ); } catch( Exception e ){}
            throw ex;
        }
    }

    /**
     * Escapes single quotes in a value embedded in a SQL string literal.
     **/
    private static String escapeSQL( String value )
    {
        // Doubles each single quote so the value stays inside one SQL string literal: O'Neil
        // becomes O''Neil. Null comes back as null.
        return value == null ? null : value.replace( "'", "''" );
    }

    /**
     * Setup the menu item accelerator details.
     **/
    public static void setupMenuItemAccelerators()
    {
        // The vector is replaced before the early return, so after any call it is non-null and
        // holds only this call's rows; earlier entries are dropped.
        menuItemAccelerators = new Vector<MenuItemAccelerator>();

        // With no user logged on there is nothing to look up, and callers get an empty list.
        if( userID.equals( "" ) ) return;

        /* Get the details of the required menu item accelerators */
        String query =
            " select AcceleratorKey,\t" +
            " MenuItemPath,\t" +
            " MenuName,\t" +
            " MenuItemName " +
            "from\t tblMenuShortcuts " +
            "where\t UserID = '" +  escapeSQL( userID ) + "'";

        try
        {
            // Any error ends the loop silently, keeping whatever rows were already added.
            ResultSet resultSet = DatabaseManager.executeQuery( "db_statement", query );

            while( resultSet.next() )
            {
                // getInt returns 0 for a NULL key column under JDBC, so such a row is stored with
                // key 0.
                int    acceleratorKey = resultSet.getInt( 1 );
                String menuItemPath   = resultSet.getString( 2 );
                String menuName       = resultSet.getString( 3 );
                String menuItemName   = resultSet.getString( 4 );

                // Text columns are trimmed when present and kept as null when missing, so
                // MenuItemAccelerator may receive null names.
                if( menuItemPath != null ) menuItemPath = menuItemPath.trim();
                if( menuName != null ) menuName = menuName.trim();
                if( menuItemName != null ) menuItemName = menuItemName.trim();

                menuItemAccelerators.addElement( new MenuItemAccelerator( menuItemPath, menuName, menuItemName, acceleratorKey ) );
            }

            resultSet.close();
        }
        catch( SQLException e )
        {
        }
        catch( Exception e )
        {
        }
    }

    /**
     * Setup the menu item access details.
     **/
    public static void setupMenuItemAccess()
    {
        // Same lifecycle as menuItemAccelerators: a new empty vector on every call, filled only
        // when a user is logged on.
        menuItemAccess = new Vector<MenuItemAccess>();

        // The early return tests userID, although the query below filters on userTypeID.
        if( userID.equals( "" ) ) return;

        /* Get the details of the required menu items */
        String query =
            " select MenuItemPath,\t" +
            " MenuName,\t" +
            " MenuItemName " +
            "from\t tblMenuAccess " +
            "where\t UserType = " +  userTypeID;

        try
        {
            // Errors are swallowed as in setupMenuItemAccelerators, so a failed query leaves the
            // list empty or partly filled.
            ResultSet resultSet = DatabaseManager.executeQuery( "db_statement", query );

            while( resultSet.next() )
            {
                String menuItemPath   = resultSet.getString( 1 );
                String menuName       = resultSet.getString( 2 );
                String menuItemName   = resultSet.getString( 3 );

                if( menuItemPath != null ) menuItemPath = menuItemPath.trim();
                if( menuName != null ) menuName = menuName.trim();
                if( menuItemName != null ) menuItemName = menuItemName.trim();

                // Rows are kept in the order the database returns them; no sorting is applied and
                // duplicates are not removed.
                menuItemAccess.addElement( new MenuItemAccess( menuItemPath, menuName, menuItemName ) );
            }

            resultSet.close();
        }
        catch( SQLException e )
        {
        }
        catch( Exception e )
        {
        }
    }

    /**
     * Sets up the correct filepaths from the top level directory defined in OneDrive root
     */
    public static void setUserFilepaths() throws Exception
    {
        // These locals shadow the static fields of the same names, so every final assignment below
        // must go through Params. to reach the statics; an unqualified name would change only the
        // local.
        String oneDriveRoot = "";
        String proposalTemplateFolder  = "";
        String biographyDirectory = "";
        String riderDirectory = "";
        String repertoireDirectory = "";
        String functionRoomPhotoDirectory = "";
        String relatedFilesDirectory = "";
        String wordFileHeaderFileName = "";
        String wordFileFooterFileName = "";
        String emailAttachmentSourceDirectory = "";

        /* Get the details from the parameters */
        String query =
            " select ProposalTemplateFolder," +
            "        BiographyDirectory," +
            "        RiderDirectory," +
            "        RepertoireDirectory," +
            "        FunctionRoomPhotoDirectory," +
            "        RelatedFilesDirectory," +
            "        WordFileHeaderFilename," +
            "        WordFileFooterFilename," +
            "        EmailAttachmentSourceDirectory " +
            "from\t tblParameters " +
            "where\t ID = 1";

        // Unlike readParameterDetails, database errors here propagate to the caller, and none of
        // the static path fields is changed when that happens.
        try
        {
            ResultSet resultSet = DatabaseManager.executeQuery( "db_statement", query );

            // With no row, every local stays "", so the static fields end up empty or prefixed
            // with the root alone.
            if ( resultSet.next() )
            {
                proposalTemplateFolder  = resultSet.getString( 1 );
                biographyDirectory = resultSet.getString( 2 );
                riderDirectory = resultSet.getString( 3 );
                repertoireDirectory = resultSet.getString( 4 );
                functionRoomPhotoDirectory = resultSet.getString( 5 );
                relatedFilesDirectory = resultSet.getString( 6 );
                wordFileHeaderFileName = resultSet.getString( 7 );
                wordFileFooterFileName = resultSet.getString( 8 );
                emailAttachmentSourceDirectory = resultSet.getString( 9 );

                // Each column is normalised the same way: NULL becomes "" and other values are
                // trimmed, so later code never sees null from these locals.
                if( proposalTemplateFolder != null )
                {
                    proposalTemplateFolder = proposalTemplateFolder.trim();
                }
                else
                {
                    proposalTemplateFolder = "";
                }

                if( biographyDirectory != null )
                {
                    biographyDirectory = biographyDirectory.trim();
                }
                else
                {
                    biographyDirectory = "";
                }

                if( riderDirectory != null )
                {
                    riderDirectory = riderDirectory.trim();
                }
                else
                {
                    riderDirectory = "";
                }

                if( repertoireDirectory != null )
                {
                    repertoireDirectory = repertoireDirectory.trim();
                }
                else
                {
                    repertoireDirectory = "";
                }

                if( functionRoomPhotoDirectory != null )
                {
                    functionRoomPhotoDirectory = functionRoomPhotoDirectory.trim();
                }
                else
                {
                    functionRoomPhotoDirectory = "";
                }

                if( relatedFilesDirectory != null )
                {
                    relatedFilesDirectory = relatedFilesDirectory.trim();
                }
                else
                {
                    relatedFilesDirectory = "";
                }

                if( wordFileHeaderFileName != null )
                {
                    wordFileHeaderFileName = wordFileHeaderFileName.trim();
                }
                else
                {
                    wordFileHeaderFileName = "";
                }

                if( wordFileFooterFileName != null )
                {
                    wordFileFooterFileName = wordFileFooterFileName.trim();
                }
                else
                {
                    wordFileFooterFileName = "";
                }

                if( emailAttachmentSourceDirectory != null )
                {
                    emailAttachmentSourceDirectory = emailAttachmentSourceDirectory.trim();
                }
                else
                {
                    emailAttachmentSourceDirectory = "";
                }
            }

            resultSet.close();
        }
        catch( SQLException ex )
        {
            throw new Exception( ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode() );
        }
        catch( Exception ex )
        {
            throw ex;
        }

        // The per-user root is looked up only when security is on; with it off the local
        // oneDriveRoot stays "" and the stored paths are used as they are.
        if( securityEnabled )
        {
            /* Get the oneDriveRoot */
            query = " select OneDriveRoot from   tblUser where  UserID = '" + escapeSQL( userID ) + "'";

            try
            {
                ResultSet resultSet = DatabaseManager.executeQuery( "db_statement", query );

                // A user with no tblUser row keeps the empty root, as if none were set.
                if ( resultSet.next() )
                {
                    oneDriveRoot = resultSet.getString( 1 );

                    if( oneDriveRoot != null )
                    {
                        oneDriveRoot = oneDriveRoot.trim();
                    }
                    else
                    {
                        oneDriveRoot = "";
                    }
                }

                resultSet.close();
            }
            catch( SQLException ex )
            {
                throw new Exception( ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode() );
            }
            catch( Exception ex )
            {
                throw ex;
            }
        }

        /* If oneDrive is defined then prefix it to any relative filepaths */
        if( oneDriveRoot != null && !oneDriveRoot.equals( "" ) )
        {
            // Each path becomes root, File.separator, relative value: root "R" and biography
            // "Bios" give "R" + separator + "Bios". An empty relative value still gets the root
            // and a trailing separator, so these directory fields are never empty on this branch.
            Params.oneDriveRoot = oneDriveRoot.trim();

            Params.proposalTemplateFolder = Params.oneDriveRoot + File.separator + proposalTemplateFolder;
            Params.biographyDirectory = Params.oneDriveRoot + File.separator + biographyDirectory;
            Params.riderDirectory = Params.oneDriveRoot + File.separator + riderDirectory;
            Params.repertoireDirectory = Params.oneDriveRoot + File.separator + repertoireDirectory;
            Params.functionRoomPhotoDirectory = Params.oneDriveRoot + File.separator + functionRoomPhotoDirectory;
            Params.relatedFilesDirectory = Params.oneDriveRoot + File.separator + relatedFilesDirectory;

            // Header and footer are prefixed only when set; a blank one leaves the static field at
            // whatever value it held before, null on first use, rather than pointing it at the
            // root.
            if( wordFileHeaderFileName != null && !wordFileHeaderFileName.equals( "" ) )
            {
                Params.wordFileHeaderFilename = Params.oneDriveRoot + File.separator + wordFileHeaderFileName;
            }

            if( wordFileFooterFileName != null && !wordFileFooterFileName.equals( "" ) )
            {
                Params.wordFileFooterFilename = Params.oneDriveRoot + File.separator + wordFileFooterFileName;
            }

            Params.emailAttachmentSourceDirectory = Params.oneDriveRoot + File.separator + emailAttachmentSourceDirectory;
        }
        else
        {
            // No root: the stored values are copied unchanged, so header and footer may become ""
            // here. Params.oneDriveRoot itself is not reset on this branch and keeps any earlier
            // value.
            Params.proposalTemplateFolder = proposalTemplateFolder;
            Params.biographyDirectory = biographyDirectory;
            Params.riderDirectory = riderDirectory;
            Params.repertoireDirectory = repertoireDirectory;
            Params.functionRoomPhotoDirectory = functionRoomPhotoDirectory;
            Params.relatedFilesDirectory = relatedFilesDirectory;
            Params.wordFileHeaderFilename = wordFileHeaderFileName;
            Params.wordFileFooterFilename = wordFileFooterFileName;
            Params.emailAttachmentSourceDirectory = emailAttachmentSourceDirectory;
        }
    }

    /**
     * Formats time in the following format
     * [Hh ][MMm ]SSs
     * @param timeInSeconds  The time to format in seconds
     **/
    public static String formatTime( long timeInSeconds )
    {
        String formattedTime = "";
        int hours = 0;
        int minutes = 0;
        int seconds = 0;
        String hr = "";
        String min = "";
        String sec = "";

        /* Calculate the hours, mins, and secs */
        if( timeInSeconds >= 3600 )
        {
            // Integer division on the long already drops the remainder, so Math.floor changes
            // nothing. Worked example: 3725 gives hours 1 and leaves 125, then minutes 2 and
            // seconds 5, which format as "1h 02m 05s".
            hours = (int)Math.floor(timeInSeconds / 3600);
            timeInSeconds = timeInSeconds - ( hours * 3600 );
        }

        if( timeInSeconds >= 60 )
        {
            minutes = (int)Math.floor(timeInSeconds / 60);
            timeInSeconds = timeInSeconds - ( minutes * 60 );
        }

        // Fewer than 60 seconds are left once whole hours and minutes have been taken out above.
        seconds = (int)timeInSeconds;

        // Format as hrs;
        if( hours != 0 )
        {
            // Minutes and seconds are zero-padded to two digits whenever a larger unit precedes
            // them; hours are not padded.
            if( minutes < 10 ) min = "0" + minutes; else min = "" + minutes;
            if( seconds < 10 ) sec = "0" + seconds; else sec = "" + seconds;
            formattedTime = "" + hours + "h " + min + "m " + sec + "s";
        }
        else
        {
            // Without hours the leading unit is minutes: 65 gives "01m 05s", and 7 gives "07s".
            // Zero gives "00s".
            if( minutes != 0 )
            {
                if( minutes < 10 ) min = "0" + minutes; else min = "" + minutes;
                if( seconds < 10 ) sec = "0" + seconds; else sec = "" + seconds;
                formattedTime = "" + min + "m " + sec + "s";
            }
            else
            {
                if( seconds < 10 ) sec = "0" + seconds; else sec = "" + seconds;
                formattedTime = "" + sec + "s";
            }
        }

        return formattedTime;
    }

    /**
     * Formats a name in the following format
     * [salutation] forenames surname
     * @param salutation    Salutation
     * @param forenames     Forenames
     * @param surname          Surname
     **/
    public static String formatName( String salutation, String forenames, String surname )
    {
        // Null and empty parts are skipped, and the others are joined by single spaces in
        // salutation, forenames, surname order: (null, "A B", "C") gives "A B C"; all three
        // missing gives "".
        String name = "";

        if( salutation != null && !salutation.equals( "" ) )
        {
            if( !name.equals( "" ) ) name += " ";
            name += salutation;
        }

        if( forenames != null && !forenames.equals( "" ) )
        {
            if( !name.equals( "" ) ) name += " ";
            name += forenames;
        }

        if( surname != null && !surname.equals( "" ) )
        {
            if( !name.equals( "" ) ) name += " ";
            name += surname;
        }

        return name;
    }

    /**
     * Formats an address in the following format
     * line1, line2, line3, town, county. postcode. country
     * @param line1       Address line 1
     * @param line2       Address line 2
     * @param line3       Address line 3
     * @param town        Town / city
     * @param county      County / region / state
     * @param postcode    Postcode / ZIP code
     * @param country     Country
     **/
    public static String formatAddress( String line1,
                                        String line2,
                                        String line3,
                                        String town,
                                        String county,
                                        String postcode,
                                        String country )
    {
        // Lines, town and county are joined by ", ", while the postcode and country are each
        // preceded by ". ". For example line1 "1 High St", town "Town", postcode "AB1" and country
        // "UK" give "1 High St, Town. AB1. UK". Empty parts add no separator, and a separator is
        // added only after something is already present, so the result never starts with one.
        String address = "";

        if( line1 != null && !line1.equals( "" ) )
        {
            if( !address.equals( "" ) ) address += ", ";
            address += line1;
        }

        if( line2 != null && !line2.equals( "" ) )
        {
            if( !address.equals( "" ) ) address += ", ";
            address += line2;
        }

        if( line3 != null && !line3.equals( "" ) )
        {
            if( !address.equals( "" ) ) address += ", ";
            address += line3;
        }

        if( town != null && !town.equals( "" ) )
        {
            if( !address.equals( "" ) ) address += ", ";
            address += town;
        }

        if( county != null && !county.equals( "" ) )
        {
            if( !address.equals( "" ) ) address += ", ";
            address += county;
        }

        if( postcode != null && !postcode.equals( "" ) )
        {
            if( !address.equals( "" ) ) address += ". ";
            address += postcode;
        }

        if( country != null && !country.equals( "" ) )
        {
            if( !address.equals( "" ) ) address += ". ";
            address += country;
        }

        return address;
    }

    /**
     * Rounds an amout to the required decimal places.
     * Negative amounts are handled by converting them to positive,
     * rounding to the nearest integer and then back to negative
     * @param amount          Amount
     * @param decimalPlaces   Required decimal places
     **/
    public static double round( double amount, int decimalPlaces )
    {
        // The sign is taken off first and put back after rounding, so halves round away from zero:
        // -2.5 to 0 places becomes -3, whereas Math.round(-2.5) alone gives -2.
        double multiplier = 1;

        if( amount < 0 )
        {
            amount *= -1;
            multiplier = -1;
        }

        // The amount is scaled by repeated multiplication by ten; a zero or negative decimalPlaces
        // skips scaling, so the result is rounded to a whole number.
        if( decimalPlaces > 0 )
        {
            for( int i = 0; i < decimalPlaces; i++ )
            {
                amount *= 10;
            }
        }

        // Worked example: 0.125 to 2 places scales to 12.5, Math.round gives 13, and the two
        // divisions below return 0.13; for -0.125 the multiplier turns it into -0.13.
        amount = Math.round( amount ) * multiplier;

        if( decimalPlaces > 0 )
        {
            for( int i = 0; i < decimalPlaces; i++ )
            {
                amount /= 10;
            }
        }

        return amount;
    }

    /**
     * Gets the current dateTime, from the database server for Microsoft SQL Server
     **/
    public static synchronized Calendar getCurrentTime() throws Exception
    {
        // Only SQL Server is asked for its clock; every other database type uses the local clock.
        // A SQL Server query with no row returns the field as freshly constructed. The database
        // field must be set, which OpenDefinitionFile does, or the comparison below throws. The
        // class-wide lock serialises use of "synchronizeddb_statement" with getCurrentDate and
        // setSecurityEnabled.
        LightDateTimeField currentTime  = new LightDateTimeField();

        /* Only Microsoft SQL Server is queried for the current dateTime */
        if( database.equalsIgnoreCase( "SQLSERVER" ) )
        {
            String query = " select GETDATE()";

            try
            {
                ResultSet resultSet = DatabaseManager.executeQuery( "synchronizeddb_statement", query );

                if( resultSet.next() )
                {
                    /* Returns the dateTime as a timestamp */
                    currentTime.setDateTime( resultSet.getTimestamp( 1 ) );
                }

                resultSet.close();
            }
            catch( SQLException ex )
            {
                // Both failure paths prefix the message so callers can tell a clock lookup failed
                // rather than a data query.
                throw new Exception( "Error getting system time: " + ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode() );
            }
            catch( Exception e )
            {
                throw new Exception( "Error getting system time: " + e.getMessage() );
            }
        }
        else
        {
            currentTime.setDateTime( Calendar.getInstance() );
        }

        return currentTime.getDateTime();
    }

    /**
     * Gets the current date, from the database server for Microsoft SQL Server
     **/
    public static synchronized Calendar getCurrentDate() throws Exception
    {
        // Mirrors getCurrentTime but reads the column with getDate, so only the date part of the
        // server's clock is kept. Without a row the field stays as newly constructed, and other
        // database types use the local Calendar.
        LightDateField currentDate  = new LightDateField();

        /* Only Microsoft SQL Server is queried for the current date */
        if( database.equalsIgnoreCase( "SQLSERVER" ) )
        {
            String query = " select GETDATE()";

            try
            {
                ResultSet resultSet = DatabaseManager.executeQuery( "synchronizeddb_statement", query );

                if( resultSet.next() )
                {
                    currentDate.setDate( resultSet.getDate( 1 ) );
                }

                resultSet.close();
            }
            catch( SQLException ex )
            {
                // Failures are reported with a date-specific prefix, separate from the one used by
                // getCurrentTime.
                throw new Exception( "Error getting system date: " + ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode() );
            }
            catch( Exception e )
            {
                throw new Exception( "Error getting system date: " + e.getMessage() );
            }
        }
        else
        {
            currentDate.setDate( Calendar.getInstance() );
        }

        return currentDate.getDate();
    }

    /**
     * Takes a String and formats it to fit the line length of a pdf letter or report
     * - the text is split into separate lines at each newline; consecutive newlines give blank lines
     */
    public static Vector<TextLayout> getSplitLines( String stringValue, Font font, float lineLength )
    {
        // Create vector to hold split strings
        Vector<TextLayout> stringValueLines = new Vector<TextLayout>();
        // The tokenizer below returns each "\n" as a token of its own, so previousToken is needed
        // to tell a single line break from consecutive ones. A null stringValue makes the
        // StringTokenizer constructor throw NullPointerException.
        String previousToken = "";

        // Create a string tokanizer to split string into lines
        StringTokenizer stringValueTokenizer = new StringTokenizer( stringValue, "\n", true );

        // For each line of text
        while( stringValueTokenizer.hasMoreTokens() )
        {
            String stringValueLine = stringValueTokenizer.nextToken();

            // Trace for "A\n\nB": "A" is broken into lines; the first "\n" is skipped; the second,
            // following a "\n", becomes one blank line; then "B". So "A\nB" yields no blank line,
            // and a leading single "\n" is skipped because previousToken starts as "".
            if( stringValueLine.equals( "\n" ) )
            {
                if( !previousToken.equals( "\n" ) )
                {
                    previousToken = stringValueLine;
                    continue;
                }
                else
                {
                    previousToken = stringValueLine;
                    // The delimiter is replaced with a single space, so the blank line passes
                    // through StringBreaker like any other text.
                    stringValueLine = " ";
                }
            }
            else
            {
                previousToken = stringValueLine;
            }

            // Split line into lines of cumulative length = page width
            Vector<TextLayout> splitLines = StringBreaker.breakString( stringValueLine, font, lineLength );

            // For each returned line
            for( int i = 0; i < splitLines.size(); i++ )
            {
                // Add it to the vector of split lines
                stringValueLines.addElement( splitLines.elementAt( i ) );
            }
        }

        return stringValueLines;
    }

    /**
     * Prints the message to System.out behind a timestamp taken from getCurrentTime, so on SQL
     * Server each call runs a database query and takes the class lock. The timestamp uses the
     * shared delimiters and dateTimeDBFormat. Any failure, including an unset database, drops the
     * message without output.
     */
    public static void log( String message )
    {
        try
        {
            LightDateTimeField time = new LightDateTimeField();
            time.setDisplayFormat( (byte) 9, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat );
            time.setDateTime( getCurrentTime() );
            System.out.println( "[" + time.getText() + "]: " + message );
        }
        catch( Exception e ){}
    }

    /**
     * Builds a new list on every call, so callers may change it without affecting later calls.
     * Each entry pairs a table name with a display label and an array of column names; some tables
     * list one column and others list up to three.
     */
    public static Vector<DataTable> getDataTables()
    {
        Vector<DataTable> tables = new Vector<DataTable>();

        // The order of entries is the order callers iterate the list in, so inserting a table
        // changes where it appears to them.
        tables.addElement( new DataTable( "tblDatabaseVersion",             "Database version",                  new String[] {"ID"} ) );
        tables.addElement( new DataTable( "tblSystemParameters",            "System parameters",                 new String[] {"ID"} ) );
        tables.addElement( new DataTable( "tblSecurityParameters",          "Security parameters",               new String[] {"ID"} ) );
        // One of the entries whose column array holds two names rather than a single ID.
        tables.addElement( new DataTable( "tblNextID",                      "System IDs",                        new String[] {"TableName", "FieldName"} ) );
        tables.addElement( new DataTable( "tblAddressLabel",                "Address labels",                    new String[] {"ID"} ) );
        tables.addElement( new DataTable( "tblUserType",                    "User types",                        new String[] {"ID"} ) );
        tables.addElement( new DataTable( "tblUser",                        "Users",                             new String[] {"UserID"} ) );
        tables.addElement( new DataTable( "tblUserActivity",                "User activity",                     new String[] {"UserID", "Logon"} ) );
        tables.addElement( new DataTable( "tblUserVOIP",                    "User VOIP parameters",              new String[] {"UserID"} ) );
        tables.addElement( new DataTable( "tblMenuShortcuts",               "Menu shortcuts",                    new String[] {"UserID", "AcceleratorKey"} ) );
        tables.addElement( new DataTable( "tblMenuAccess",                  "Menu access",                       new String[] {"UserType", "MenuName", "MenuItemName"} ) );
        tables.addElement( new DataTable( "tblParameters",                  "Parameters",                        new String[] {"ID"} ) );
        tables.addElement( new DataTable( "tblEventManager",                "Event managers",                    new String[] {"ID"} ) );
        tables.addElement( new DataTable( "tblEventStatus",                 "Event status",                      new String[] {"ID"} ) );
        tables.addElement( new DataTable( "tblStyle",                       "Styles",                            new String[] {"ID"} ) );
        tables.addElement( new DataTable( "tblDressCode",                   "Dress codes",                       new String[] {"ID"} ) );
        tables.addElement( new DataTable( "tblOccasion",                    "Occasions",                         new String[] {"ID"} ) );
        tables.addElement( new DataTable( "tblBudget",                      "Budgets",                           new String[] {"ID"} ) );
        tables.addElement( new DataTable( "tblCommissionEntity",            "Commission entities",               new String[] {"ID"} ) );
        tables.addElement( new DataTable( "tblVenueType",                   "Venue types",                       new String[] {"ID"} ) );
        tables.addElement( new DataTable( "tblRoomUsage",                   "Room usages",                       new String[] {"ID"} ) );
        tables.addElement( new DataTable( "tblOutdoorSpace",                "Outdoor spaces",                    new String[] {"ID"} ) );
        tables.addElement( new DataTable( "tblContactCategory",             "Contact categories",                new String[] {"ID"} ) );
        tables.addElement( new DataTable( "tblSupplierQuoteStatus",         "Supplier quote status",             new String[] {"ID"} ) );
        tables.addElement( new DataTable( "tblMailingList",                 "Mailing lists",                     new String[] {"ID"} ) );
        tables.addElement( new DataTable( "tblClientType",                  "Client types",                      new String[] {"ID"} ) );
        tables.addElement( new DataTable( "tblStandardLetter",              "Standard letters",                  new String[] {"ID"} ) );
        tables.addElement( new DataTable( "tblAddress",                     "Addresses",                         new String[] {"ID"} ) );
        tables.addElement( new DataTable( "tblFunctionRoom",                "Function rooms",                    new String[] {"ID"} ) );
        tables.addElement( new DataTable( "tblFunctionRoomPhoto",           "Function room photos",              new String[] {"FunctionRoomID", "ID"} ) );
        tables.addElement( new DataTable( "tblVenue",                       "Venues",                            new String[] {"ID"} ) );
        tables.addElement( new DataTable( "tblVenueContact",                "Venue contacts",                    new String[] {"VenueID", "ContactID"} ) );
        tables.addElement( new DataTable( "tblVenueFunctionRoom",           "Venue function rooms",              new String[] {"VenueID", "FunctionRoomID"} ) );
        tables.addElement( new DataTable( "tblVenueOutdoorSpace",           "Venue outdoor spaces",              new String[] {"VenueID", "OutdoorSpaceID"} ) );
        tables.addElement( new DataTable( "tblContact",                     "Clients and contacts",              new String[] {"ID"} ) );
        tables.addElement( new DataTable( "tblContactCategories",           "Contact categories",                new String[] {"ContactID", "ContactCategoryID"} ) );
        tables.addElement( new DataTable( "tblContactMailingList",          "Contact mailing lists",             new String[] {"ContactID", "MailingListID"} ) );
        tables.addElement( new DataTable( "tblSupplierItem",                "Supplier items",                    new String[] {"SupplierID", "ID"} ) );
        tables.addElement( new DataTable( "tblSupplierMarkUp",              "Supplier mark up",                  new String[] {"SupplierID", "ID"} ) );
        tables.addElement( new DataTable( "tblContactHistory",              "Contact history",                   new String[] {"ContactID", "ID"} ) );
        tables.addElement( new DataTable( "tblLetter",                      "Letters",                           new String[] {"ID"} ) );
        tables.addElement( new DataTable( "tblEmail",                       "Emails",                            new String[] {"ID"} ) );
        tables.addElement( new DataTable( "tblEmailAttachment",             "Email attachments",                 new String[] {"EmailID", "AttachmentID"} ) );
        tables.addElement( new DataTable( "tblEvent",                       "Events",                            new String[] {"ID"} ) );
        tables.addElement( new DataTable( "tblEventClient",                 "Event clients",                     new String[] {"EventID", "ClientID"} ) );
        tables.addElement( new DataTable( "tblEventSupplier",               "Event suppliers",                   new String[] {"EventID", "ID"} ) );
        // The only entry here naming three columns in the array besides tblMenuAccess and
        // tblEventVenueFunctionRoom.
        tables.addElement( new DataTable( "tblEventSupplierItem",           "Event supplier items",              new String[] {"EventID", "EventSupplierID", "ID"} ) );
        tables.addElement( new DataTable( "tblEventVenueFunctionRoom",      "Event function rooms",              new String[] {"EventID", "VenueID", "FunctionRoomID"} ) );
        tables.addElement( new DataTable( "tblEventContract",               "Event contracts",                   new String[] {"EventID", "ID"} ) );

        // Returns the full list with no filtering, so every entry added above is always present.
        return tables;
    }
}
