/*
 * Runs an interactive SQL shell over JDBC. main parses the options, loads a driver class and
 * prints a license text found through an INI file, then loops over lines read from stdin or a
 * command file. Each line is matched by prefix against a fixed table of shell commands; any other
 * line is gathered over continuation lines until a trailing ';' and run on one shared Statement,
 * and every result set and update count it produces is printed. The object's fields hold all
 * session state: the connection, statement and current ResultSet, the input, result and error
 * streams, and the REPEAT replay buffer. The command methods read and change these fields in
 * place. OaGetCmd serves lines either from the replay buffer or from the input stream, so a REPEAT
 * block reruns through the same parse and execute path as typed input.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;

  /************************************************************************
  *									 *
  * JDBCISQL.java - A simple interactive tool for executing commands 	 *
  *                 interactively. By default this version uses the	 *
  *                 OpenAccess Driver.					 *
  * 									 *
  ************************************************************************/

public class jdbcisql {

	/* Let us have some global variables */
    public  String   driverclassname = null;
    /**
     * Full JDBC URL handed to DriverManager; it comes from -u, or is rebuilt from dbprefix plus
     * the data source name on each connect when dbprefix is set.
     */
    public  String   dburl = null;
    /**
     * Set only for the built-in default driver; it is null once -d names a driver, and dburl is
     * then used unchanged.
     */
    public  String   dbprefix = null;
    public  Connection con = null;
    public  Statement stmt = null;
    public  BufferedReader instream = null;
    /**
     * Set by -b: value printing stops and giMaxRows becomes 0, so rows are only counted.
     */
    public  boolean gBenchmarkMode = false;
    public  final boolean TRUE = true;
    public  final boolean FALSE = false;
    /**
     * Benchmark progress interval; with -b 1000 a progress line is printed at rows 1000, 2000 and
     * so on, and 0 means no progress lines.
     */
    public  int gBenchmarkBlock = 0;
    public  boolean giEchoCommand = false;
    public  boolean gQuietMode = false;
    /**
     * Passes of the REPEAT block still to start; OaGetCmd decrements it as each pass begins.
     */
    public  int giRepeatCount = 0;
    public  long giRepeatTotalTime = 0;
    /**
     * True while the final pass of a REPEAT block runs; OaEndTime clears it after printing the
     * loop total.
     */
    public  boolean giLastIteration = false;

    // Test mode, set with the -t option
    public  boolean giTestMode = false;
    public  String  gszIniFile = null;

    public  String gszVersion = "5.00";

    // Information on where to write the various
    // Interactive SQL messages
    public  PrintWriter     outstream = null;
    public  PrintWriter     errstream = null;
    
    /**
     * Each flag is true while its stream is the process's standard stream and false once it points
     * at a file opened here; only streams whose flag is false are ever closed.
     */
    public  boolean	 	    stdout_flag = true;
    public  boolean	 	    stdin_flag = true;
    public  boolean	 	    stderr_flag = true;

    // Repeat count buffer
    public  String      gwszRepeatCmdBufferList[] = null;
    /**
     * Number of stored REPEAT commands and the index of the next one OaGetCmd will replay; a
     * nonzero index means a replay is in progress.
     */
    public  int		    	giRepeatCmdCount = 0;
    public  int		    	giRepeatCmdIndex = 0;

    // Return constants
    public  final int		CMD_ERROR = -1;
    public  final int		COMMENT_CMD = -2;

    // Supported commands
    public  final int		CONNECT_CMD = 0 ;
    public  final int		CUSTOMCONNECT_CMD = 1 ;
    public  final int		DISCONNECT_CMD = 2 ;
    public  final int    	EXIT_CMD = 3 ;
    public  final int    	QUIT_CMD = 4 ;
    public  final int    	CMDFILE_CMD = 5 ;
    public  final int		ECHO_CMD = 6 ;
    public  final int		ERRFILE_CMD = 7 ;
    public  final int		RESFILE_CMD = 8 ;
    public  final int		REPEAT_CMD = 9 ;
    public  final int		END_CMD = 10 ;
    public  final int		HELP_CMD = 11 ;
    public  final int		AUTOCOMMIT_CMD = 12 ;
    public  final int		COMMIT_CMD = 13 ;
    public  final int		ROLLBACK_CMD = 14 ;
    /* NOTE: If you increase the above command constants, make sure that you add the */
    /* corresponding command string to the cmd_strings array defined in isql_parse_cmd */
    public  final int		SQL_CMD = 100 ;

    /**
     * Upper bound, in characters, on a statement gathered over continuation lines.
     */
    public  final int		MAX_CMD_LEN = 131072;
    /**
     * Initial size of the REPEAT buffer and the step by which it grows.
     */
    public  final int    	MAX_CMD_BATCH = 32;
    
    // Default maximum number of rows; 0 means unlimited
    public  int giMaxRows = 100;
    /**
     * 1 lets the execute loop follow getMoreResults; -o sets 0, which stops after the first result
     * and makes OaExecuteCmd build a fresh Statement for each command.
     */
    public  int giMoreResult = 1;

    /**
     * Millisecond stamps for the elapsed-time line; OaStartTime sets glBegin before each command.
     */
    public  long glBegin = 0;
    public  long glEnd = 0;

    /**
     * Names from the last CONNECT; they are kept across the implicit disconnect of a new connect
     * and cleared only by DISCONNECT.
     */
    public  String gwszDataSource = null;
    public  String gwszUID = null;
    public  String gwszPWD = null;

    /**
     * Current result set, shared by OaExecuteCmd, the execute loop and OaDisplayRS; OaDisplayRS
     * closes it and sets it back to null.
     */
    public  ResultSet rs = null;

    // Definition to print the disclaimer
    public  final String LICENCE_FILE = "oaisql.lic";
    public  final String OPENRDA_ENV_INIFILE = "OPENRDA_INI";
    public  final String MY_PATH_AND_FILE_SEP = "/";

    /**
     * Exit code 33 marks a failed option parse, driver load or disclaimer; 0 marks a normal end,
     * which includes reaching the end of input.
     */
    public static void main (String args[]) {

    	jdbcisql app;
    	
    	app = new jdbcisql();

        if (app.OaParseCmdLine (args) == false) {
            System.exit (33) ;
        }

        // init must follow option parsing, because -d, -u, -c, -n and -t decide which driver and
        // streams it sets up, and it must precede the disclaimer, which writes through those
        // streams.
        app.init();
        app.print_disclaimer() ;
        app.isql_process_cmd() ;

        try {

	    // The statement is closed before its connection.
	    if (app.stmt != null) {
		app.stmt.close () ;
		app.stmt = null ;
	    }								
	    
	    if (app.con != null) {
		app.con.close () ;
		app.con = null ;
	    }								
	    
	    // The banner is written before the result file is closed, and -q hides it.
	    app.isql_trace_info("*****************************************************");
	    app.isql_trace_info("* Interactive SQL session has finished successfully *");
	    app.isql_trace_info("*****************************************************");
	
	    // Standard streams are left open; only files opened by -c, -n, CMDFILE, ERRFILE or RESFILE
	    // are closed.
	    if (app.stdin_flag == false && app.instream != null) {
			app.instream.close() ;
		}
	    
	    if (app.stderr_flag == false && app.errstream != null) {
			app.errstream.close() ;
		}
	    
	    if (app.stdout_flag == false && app.outstream != null) {
			app.outstream.close() ;
		}

        } catch (Exception e) {
            e.printStackTrace () ;
        }

        System.exit (0) ;

    }

    /**
     * Fills any stream that is still null, then picks the driver: without -d the built-in default
     * class and URL prefix are used, and with -d a -u URL is required.
     */
    public void init () {
	
		this.init_std_streams();
	
		if (driverclassname == null) {
		    driverclassname = "jdbc.sql.oadriver";
		    dbprefix = "jdbc:OpenAccess:";
		} else {
		    dbprefix = null;
			if (dburl == null) {
		    	isql_trace_outputln("Please provide URL for driver" + driverclassname);
		    	System.exit (33) ;
			}
		}
	
		try { 
		    // Loading the class runs its static initializer, which is where a JDBC driver
		    // registers itself with DriverManager; any failure exits with 33.
		    Class.forName(driverclassname).newInstance();
		} catch (Exception e) {
		    e.printStackTrace ();
		    isql_trace_outputln ("Please modify you classpath to include the class: "+driverclassname);
		    isql_trace_outputln ("To be sure that you have this class in your classpath, issue:");
    		isql_trace_outputln ("javap "+driverclassname);
		    System.exit (33) ;
		}
	
    }

    /**
     * Returns null both at end of input and after an I/O error, and callers treat null as end of
     * input.
     */
    public String readLine() {
		String retval=null;
		try {
	    	retval=instream.readLine();
		} catch(IOException ioe) {
	    	ioe.printStackTrace();
		} 
		return retval;
    }

    /*****************************************************************
     * isql_process_cmd						     *
     !> syntax
     !!      void isql_process_cmd (void)
     !
     !> purpuse
     !!  parse the input, process the commands, and send the SQLs
     !!	 to the server
     !
     !> return value
     *****************************************************************/

    public void isql_process_cmd () {

	// Loops until EXIT or QUIT sets rc to 1 or input runs out; each line is either a shell command
	// handled on that one line or the start of SQL that may span several lines.
	int    rc = 0 ;
	int    cmd_code = 0 ;
	String szCmdString = null;
	String szContLine = null;

	while (rc == 0) {

	    // Null from OaGetCmd means input ended, which ends the session just as EXIT does.
	    if ((szCmdString = OaGetCmd (true, "ISQL> ")) == null) {
		break;
	    }
							
	    // Check for a null command and continue
	    String szTrimmed = isql_skip_spaces (szCmdString) ;
	    // Blank lines are skipped without timing; with -e they still echo as empty lines.
	    if (szTrimmed == null || szTrimmed.length() == 0) {
		//echo "" if CMDECHO was set
		if (giEchoCommand) {
		    isql_trace_outputln ("") ;
		}
		continue;
	    }

	    // Parsing uses the untrimmed line, so a command word preceded by spaces is sent to the
	    // database as SQL.
	    cmd_code = isql_parse_cmd(szCmdString) ;
	    
	    if (cmd_code != SQL_CMD) {

		if (giEchoCommand) {
		    isql_trace_outputln (szCmdString) ;
		} 

		// Shell commands are timed too, and their elapsed-time line follows the benchmark and
		// quiet rules in OaEndTime.
		OaStartTime ();

		// Note that this is not applicable for standard SQLs
		// As the SQL command can span multiple lines
		switch  (cmd_code) {

		  case CONNECT_CMD:
		      isql_connect (szCmdString) ;
		      break;

		  case CUSTOMCONNECT_CMD:
		      isql_customconnect (szCmdString) ;
		      break;

		  case DISCONNECT_CMD:
		      isql_disconnect (FALSE) ;
		      break;

		  case QUIT_CMD:
		  case EXIT_CMD:
		      rc = 1 ;
		      break;

		  case CMDFILE_CMD:
		      isql_cmd_file (szCmdString) ;
		      break;

		  case ERRFILE_CMD:
		      isql_err_file (szCmdString) ;
		      break;

		  case RESFILE_CMD:
		      isql_res_file (szCmdString) ;
		      break;

		  case ECHO_CMD:
		      isql_echo (szCmdString) ;
		      break;

		  case REPEAT_CMD:
		      isql_repeat_cmd (szCmdString) ;
		      break;

		  case HELP_CMD:
		      isql_help () ;
		      break;

		  case AUTOCOMMIT_CMD:
		      isql_auto_commit (szCmdString) ;
		      break;

		  case COMMIT_CMD:
		      isql_commit (szCmdString) ;
		      break;

		  case ROLLBACK_CMD:
		      isql_rollback (szCmdString) ;
		      break;

		  // END only has meaning inside a REPEAT block, so here it lands in this branch along with
		  // any other code that has no case.
		  default:
		      isql_trace_error ("Command not implemented");
		      break;
		}

		OaEndTime (FALSE) ;

	    } else {

		boolean gotCompleteCmd = false;

		// the complete command is collected into szCmdString
		if (szCmdString.substring(0,1).equals("#")) {
		    gotCompleteCmd = true;
		}

		if (giEchoCommand) {
		    isql_trace_outputln(szCmdString) ;
		}

		// Reads Cont> lines until the text ends with ';'. Example: 'select a' followed by 'from t;
		// ' is joined as 'select a from t;  ', cut after the ';' and sent as 'select a from t'.
		while (gotCompleteCmd == false) {

                // Only whitespace after the last ';' is cut, so a ';' followed by other text, as
                // in 'a; b', leaves the statement open.
                int i_last_semicolon = szCmdString.lastIndexOf(';');
                if (i_last_semicolon != -1 && isql_skip_spaces(szCmdString.substring(i_last_semicolon+1)).length() == 0) {
                    /* remove trailing blanks */
                    szCmdString = szCmdString.substring(0,i_last_semicolon+1);
                }

                /* In Interactive mode, end of command is identified by
                 * ; at the end */

                if (szCmdString.endsWith(";") == true) {
					// Only the final ';' is removed, so inner semicolons reach the driver
					// unchanged.
					int i_last_semicolon2 = szCmdString.lastIndexOf(';');

					if (i_last_semicolon2 != -1) {
					    /* remove last semicolumn */
					    szCmdString = szCmdString.substring(0, i_last_semicolon2);
					}

                    gotCompleteCmd = true;
                    break;
				}
				
                /* If not so, add a space and continue ... */
                szCmdString += " ";

                /* Stop collecting once the command reaches MAX_CMD_LEN */
                if (szCmdString.length() >= MAX_CMD_LEN) {
		    // At MAX_CMD_LEN characters collection stops, and the text gathered so far is executed
		    // below.
		    break;
                }

                szContLine = OaGetCmd(true,"Cont> ");
				if (szContLine == null)
				{
					// End of input in mid-statement also executes what was gathered; the next
					// OaGetCmd then ends the session.
					break;
				}
                // Concatenate the remaing part of the command
                szCmdString = szCmdString + szContLine;

                // With -e each continuation line is echoed on its own line, after the first line.
                if (giEchoCommand) {
		    isql_trace_outputln (szContLine) ;
		}
	    }

	    // Comment text gathered above is dropped here, with no timing and no execution.
	    if (szCmdString.startsWith("#") == false) {

        	int io_flag = 1;		// Implies SQL execution success.
		
		OaStartTime ();
		
		// Without a connection the statement is dropped and the loop returns to the prompt without
		// an elapsed-time line.
		if (con == null) {
		    isql_trace_error ("You are not connected to any database");
		    isql_trace_error ("Cannot execute the SQL statement");
		    continue;
		}

		// Returns 1 with rs set for a query or after printing the update count, and 0 after
		// printing an SQL error.
		io_flag = OaExecuteCmd(szCmdString);

		// Walks every result the statement produced: it shows the current result set, then asks
		// for the next result set or update count until none remain or a step fails.
		while (io_flag == 1) {

		    if (rs != null) {
			io_flag = OaDisplayRS();
		    }

		    if (io_flag != 1) {
			break;
		    }

		    // With -o only the first result is shown.
		    if (giMoreResult != 1) {
			break;
		    }

		    try {

			// true means the next result is a result set, and under JDBC this call also closes the
			// current one; a null set despite true ends the walk as a failure.
			if (stmt.getMoreResults() == true) {
			    rs = stmt.getResultSet();
		    
			    if (rs == null) {
				io_flag = 0;
			    }
			    
			    continue ;
			}
			
			int updateCount;
			// An update count of -1 after getMoreResults returned false means the statement has no
			// results left, which reaches the break below.
			if ((updateCount = stmt.getUpdateCount ()) != -1) {

			    // Outside benchmark mode this always prints; in benchmark mode it prints only when
			    // no REPEAT replay is running, because && binds before ||.
			    if ((giRepeatCount == 0) && (giLastIteration == false ) || (gBenchmarkMode != true)) {
				isql_trace_outputln ("Rows affected = " + updateCount);
			    }

			    continue;
			}
		    } catch (SQLException sql_ex) {
			isql_print_sql_exception (sql_ex) ;
			io_flag = 0;
			continue;
		    }

		    // no more results
		    break;
		}

		// Same rule: in benchmark mode the success line prints only outside a REPEAT replay.
		if (io_flag == 1) {
		    if (gBenchmarkMode != true || (giRepeatCount == 0 && giLastIteration == false)) {
			isql_trace_info("SQL: Operation successful.");
		    }
		} 

		// true marks an SQL command, so its time is added to the running REPEAT total.
		OaEndTime (true) ;
	    }
	}
    }
    }

    /**
     * Walks the arguments in order. Each must begin with '-' or '/', and only its second character
     * picks the option, so '-echo' acts as -e. Returns false after printing usage, which makes
     * main exit with 33.
     */
    boolean OaParseCmdLine (String[] args) {

	int    options_len = args.length;
	
	for (int opt = 0; opt < options_len; opt++){
		String current = args[opt];
		
		if (!current.substring(0,1).equals("-") && !current.substring(0,1).equals("/")) {
			
			this.PrintUsage();
			return false;
		}
		
		switch(current.substring(1,2).toLowerCase().charAt(0)){
		 case 'h':
		 
		 	this.PrintUsage();
		 	return false;

		 case 'e':
		 
		 	this.giEchoCommand = true;
		 	break;

		 case 'q':
		 
		 	this.gQuietMode = true;
		 	break;

		 case 'c':

		 	// The file name is optional: a following argument starting with '-' or '/' is taken as
		 	// the next option, and input stays on stdin.
		 	if (opt + 1 < options_len) {
		 		
		 		String nextval = args[opt + 1];
				
		 		if (nextval.substring(0,1).equals("-") || nextval.substring(0,1).equals("/")) {
		 			break;
		 		}
		 		opt++;
				try {
				
					// FileReader decodes with the platform default charset; -n reads the same kind
					// of file as UTF-8.
					this.instream = new BufferedReader( new FileReader(nextval) );
				    this.stdin_flag = false;
				} catch (Exception e){
					
					System.out.println("SQL: Could not open the "+nextval+" command file ");
					System.exit (33) ;
				}
		 	}
		 	break;
		 case 'd':
		 
		 	// -d and -u take the next argument whatever it looks like; as the last argument they
		 	// are ignored.
		 	if (opt + 1 < options_len){
		 		
		 		opt++;
		 		this.driverclassname = args[opt];
		 	}
		 	break;
		 case 'u':
		 
		 	if (opt + 1 < options_len){
		 		
		 		opt++;
		 		this.dburl = args[opt];
		 	}
		 	break;

		 case 'b':

		 	// Benchmark mode also lifts the row limit, and a later -m can set it again.
		 	this.gBenchmarkMode = true;
		    this.giMaxRows = 0;

			// The block count is optional and is read the same way as the -c file name.
			if (opt + 1 < options_len) {
		 		
		 		String nextval = args[opt+1];
		 		if (nextval.substring(0,1).equals("-") || nextval.substring(0,1).equals("/")) {
	    			break;
		 		}
	    
	    		opt++;
				this.gBenchmarkBlock = Integer.parseInt(nextval);
			}
			break;
		 case 't':

		 	// Test mode sends errors to stdout along with the results, cuts fractional seconds
		 	// from timestamps and drops the MAXROWS hint from row counts.
		 	this.errstream = new PrintWriter(new BufferedWriter(new OutputStreamWriter(System.out)), true);
	    	this.giTestMode = true;
	    	break;

		 case 'm':

		 	if (opt + 1 < options_len){
		 		
		 		opt++;
		 		// -m 0 means no row limit; the value is passed to Statement.setMaxRows on each
		 		// connect.
		 		this.giMaxRows = Integer.parseInt(args[opt]);
		    }
		    break;

		 case 'o':

		 	// 1 = Yes to more results, 0 = No to more results
	    	this.giMoreResult = 0;
	    	break;

		 case 'n':

			if (opt + 1 < options_len){
		 		
		 		String nextval = args[opt + 1];
		 		if (nextval.substring(0,1).equals("-") || nextval.substring(0,1).equals("/")) {
		 			break;
		 		}
		 		opt++;
				try {
					// Same as -c, but the file is decoded as UTF-8.
					this.instream =  new BufferedReader (
		      					new InputStreamReader (
					  			new FileInputStream(nextval),"UTF-8"));
					this.stdin_flag = false;
		 		} catch (Exception e){
					System.out.println("SQL: Could not open the "+nextval+" command file ");
					System.exit (33) ;
		 		}
		    }
		    break;

		 default:

		 	this.PrintUsage();
		 	return false;
		}
	} //loop ends
	
	return true;
    }


    void PrintUsage () {

	// Note that we need to initialize the PrintWriter
	// if this routine is called
	init_std_streams();

	isql_trace_outputln ("Usage: java jdbcisql [-b [count]] [-e] [-c <file_name>] [-n <utf-8_file_name>] [-q] [-d <driver name> -u <URL>] [-m count] [-o] [-h]") ;
	isql_trace_outputln ("") ;
	isql_trace_outputln ("Where:") ;
	isql_trace_outputln ("\t b = Benchmark mode") ;
	isql_trace_outputln ("\t e = Echo command") ;
	isql_trace_outputln ("\t c = Command file") ;
	isql_trace_outputln ("\t n = UTF-8 command file") ;
	isql_trace_outputln ("\t q = Quiet mode") ;
	isql_trace_outputln ("\t d = Driver class name") ;
	isql_trace_outputln ("\t u = URL of the driver") ;
	isql_trace_outputln ("\t m = Maximum rows. Default is 100. 0 means unlimited.") ;
	isql_trace_outputln ("\t o = One result only. Disable more result.") ;
	isql_trace_outputln ("\t h = Usage") ;
    }

    /*****************************************************************
     * isql_trace_output (String szString)			      *
     * Print the given string to the output stream defined by
	 * the output Stream pointer outstream                                 *
     *****************************************************************/

	void isql_trace_output(String szString) {

    	// PrintWriter autoflush acts only on println, so a plain print is flushed here so that
    	// partial lines such as column headers appear at once.
    	outstream.print(szString);
    	outstream.flush();

	}

    /*****************************************************************
     * isql_trace_outputln (String szString)			      *
     * Print the given string to the output stream "outstream"       *
	 * and then print a new line using println               *
     *****************************************************************/
    void isql_trace_outputln (String szString) {
		// Goes to the result stream even in quiet mode; only isql_trace_info honours -q.
		outstream.println(szString);
	}

   /***************************************************************************** 
    *void isql_trace_info (String szString)			      
    * write informational messages to the OUTPUT stream unless
    * quiet mode is set
    ****************************************************************************/ 
   void isql_trace_info (String szString) {
		// Timings, success messages and the disclaimer are dropped by -q; results and errors are
		// not.
		if (!gQuietMode)
		outstream.println(szString);
	}
    /*****************************************************************
     * isql_trace_error (String szString)			      
     * write error messages to the ERRSTREAM stream     
     *****************************************************************/

    void isql_trace_error (String szString) {
		// errstream also defaults to stdout unless -t or ERRFILE changes it.
		errstream.println(szString);
	}
    
    /***************************************************************************
     * isql_print_value (String szString)			      *
     * function to print a value in the nice format             *
     ***************************************************************************/
    void isql_print_value (String szString) {

        // Called right after a ResultSet getter, so wasNull refers to the column just read. The
        // numeric overloads pass text such as '0', which is swapped for NULL here when the column
        // was SQL NULL.
        if (gBenchmarkMode != true) {
	    try {
                if (rs.wasNull ()) {
			szString = "NULL";
            		isql_trace_output (szString) ;		
		} else {
			isql_trace_output (szString) ;	
		}	
	    } catch (SQLException sql_ex) {
		isql_print_sql_exception (sql_ex) ;
	    }
        }
    }

    /**
     * Each overload turns its value into text and ends in the String version, which does the NULL
     * check and prints nothing in benchmark mode.
     */
    void isql_print_value (short sn) {
        if (gBenchmarkMode != true) {
            isql_print_value(""+sn);
	}
    }
    void isql_print_value (int i) {
        if (gBenchmarkMode != true) {
            isql_print_value(""+i);
	}
    }
    void isql_print_value (long l ) {
	if (gBenchmarkMode != true) {
	    isql_print_value(""+l);
	}
    }

    void isql_print_value (float f) {
	if (gBenchmarkMode != true) {
	    // NumberFormat.getInstance follows the default locale, so the decimal separator may be ','
	    // and at most three fraction digits are kept: 3.14159f prints as 3.142 in an English
	    // locale.
	    DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
	    String szFloat = Float.toString(f);
	    int i_exp = szFloat.indexOf('E');
	    // Float.toString switches to exponent form for magnitudes of 10^7 and above or below
	    // 10^-3, and such text is printed unchanged.
	    if (i_exp == -1) {
		i_exp = szFloat.indexOf('e');
	    }
	    df.setMinimumIntegerDigits(0) ;
	    // A float in plain form is below 10^7, so its integer part has at most 7 digits, matching
	    // this limit.
	    df.setMaximumIntegerDigits(7) ;
	    df.setMinimumFractionDigits(0);
	    df.setGroupingUsed(false);
	    if (i_exp != -1) {
		isql_print_value(szFloat);	    
	    } else {
		String formatted = df.format(f);
		isql_print_value(formatted);	    
	    }
        }
    }

    /**
     * Same scheme for doubles; Double.toString also uses plain form only below 10^7, so the
     * 15-digit integer limit goes beyond what plain-form values need.
     */
    void isql_print_value (double d) {
        if (gBenchmarkMode != true) {
            DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
            String szDouble = Double.toString(d);
            int i_exp = szDouble.indexOf('E');
            if (i_exp == -1) {
                i_exp = szDouble.indexOf('e');
            }
	    df.setMinimumIntegerDigits(0) ;
            df.setMaximumIntegerDigits(15) ;
            df.setMinimumFractionDigits(0);
	    df.setGroupingUsed(false);
            if (i_exp != -1) {
                isql_print_value(szDouble);
	    } else {
                String formatted = df.format(d);
                isql_print_value(formatted);
	    }
        }
    }

    /**
     * rs.getDate returns java.sql.Date, a subclass of java.util.Date, so DATE columns land here
     * and print in its toString form; a null date becomes the text 'null' and then NULL.
     */
    void isql_print_value (Date d) {
	if (gBenchmarkMode != true) {
	    isql_print_value(""+d);
	}
    }

    void isql_print_value (Time t) {
	if (gBenchmarkMode != true) {
	    isql_print_value(""+t);
	}
    }

    /**
     * In test mode everything from the first '.' is cut, which drops the fractional seconds.
     */
    void isql_print_value (Timestamp ts) {
	if (gBenchmarkMode != true) {
	    if (giTestMode) {
		String szTs = ""+ts;
		int i_dot = szTs.indexOf('.');
		if (i_dot != -1) {
		    szTs = szTs.substring(0, i_dot);
		}
		isql_print_value(szTs);
	    } else {
		isql_print_value(""+ts);
	    }
	}
    }

    void isql_print_value (boolean b) {
	if (gBenchmarkMode != true) {
	    isql_print_value(""+b);
	}
    }

    /**
     * Returns the next line, taken from the REPEAT buffer when a replay is pending and useRepeat
     * is true, and otherwise from instream; null means input ended. Trace for REPEAT 2 with three
     * stored commands: pass one drops giRepeatCount to 1 and serves entries 0 to 2. The fourth
     * call resets the index, drops the count to 0, prints 'Repeat Counter = 1' and starts pass
     * two, whose last entry sets giLastIteration. The call after that clears the buffer and reads
     * input again.
     */
    String OaGetCmd (boolean useRepeat, String prompt) {

        int flag = 0;
        String szCmdStr = null;

        // isql_repeat_cmd passes false so that the lines of a block always come from the input
        // stream.
        if (useRepeat == true) {

            if (giRepeatCount != 0 || giRepeatCmdIndex != 0 ) {

                if (giRepeatCmdIndex < giRepeatCmdCount) {

                    // Index 0 marks the first pass, which takes its decrement here; later passes
                    // decrement in the branch below.
                    if (giRepeatCmdIndex == 0) {
                        giRepeatCount --;
                    }

                    szCmdStr = gwszRepeatCmdBufferList[giRepeatCmdIndex++] ;

                    // Set when the last stored command of the last pass is handed out.
                    if((giRepeatCount == 0) && (giRepeatCmdIndex >= giRepeatCmdCount)) {
                        giLastIteration = true;
                    }

                } else {

                    //repeat again
                    giRepeatCmdIndex = 0;

                    if (giRepeatCount != 0) {
                        giRepeatCount --;

                        szCmdStr = gwszRepeatCmdBufferList[giRepeatCmdIndex++] ;

                        isql_trace_info("Repeat Counter = " + (giRepeatCount+1)) ;

                        if ((giRepeatCount == 0) && (giRepeatCmdIndex >=giRepeatCmdCount)) {
                            giLastIteration = true;
                        }

                    } else {

                        // Clean the buffers
                        int i ;
                        // Replay is finished: the buffer is released, and this call falls through
                        // to read real input.
                        for ( i = 0; i < giRepeatCmdCount; i++) {
                            gwszRepeatCmdBufferList[i]=null;
                        }
                        gwszRepeatCmdBufferList = null ;
                        giLastIteration = false;

                        flag = 1;
                    }
                }

            } else {
                flag = 1;
            }

        } else {
            flag = 1;
        }

        if (flag == 1) {

            // The prompt goes to System.out only while reading stdin, and never into a result
            // file.
            if (stdin_flag == true) {
                System.out.print (prompt) ;
                System.out.flush() ;
            }

            szCmdStr = readLine();
            
        }

	return szCmdStr ;
    }

    /*****************************************************************
     * isql_skip_spaces (String szString)			      *
     * Given a string, returns it without the leading and trailing  *
     * white spaces							      *
     *****************************************************************/

    String isql_skip_spaces (String szString) {

	// trim also strips control characters below space; the argument must be non-null.
	szString = szString.trim();
	return szString;
    }

    /**
     * Returns the index of the first table entry that prefixes the line, which equals the matching
     * *_CMD constant, or SQL_CMD. The match is case-sensitive against the all-upper or all-lower
     * form only, so 'EXIT', 'exit' and 'exitnow' end the session while 'Exit' goes to the database
     * as SQL.
     */
    int isql_parse_cmd (String szCmdString) {

	int i = 0;

	// Now go and parse the data to see whether it has a valid command

	String[] cmd_strings = { "Connect", "CustomConnect", "Disconnect", "Exit", "Quit", "Cmdfile" , "Echo", "Errfile", "Resfile", "Repeat", "End", "Help", "Autocommit", "Commit", "Rollback", null };

	// When prefixes overlap, the first entry that matches wins.
	for (i=0; cmd_strings[i] != null; i++) {

	  // Commands are recognized in all upper case or all lower case only

	  if (szCmdString.startsWith(cmd_strings[i].toUpperCase()) || szCmdString.startsWith(cmd_strings[i].toLowerCase())) {

	    return (i);
	  } 

	}

	return SQL_CMD;
    }

    /**
     * Needs an INI file whose [Common] section has a Config entry naming a directory that holds
     * LICENCE_FILE; a missing entry or an unreadable file ends the program with 33 before any
     * prompt.
     */
    void print_disclaimer () {

    	String textInfo;
    	String szConfigPath = null;
    	String szConfigFile = null;
    	String         szIniFile=null;

    	szIniFile = OaGetIniFile();

    	szConfigPath = getPrivateProfileString("Common", "Config", "", szIniFile);
		
    	if (szConfigPath == null) {
    		szConfigPath = "";	
    	} 
	
    	if (szConfigPath.length() == 0) 
       	{
        	isql_trace_error("print_disclaimer(): RDA_CONFIG is not set in the INI File:"+szIniFile+". Unable to print the disclaimer."); 
        	System.exit (33) ;
        }
			
        // The path is joined with '/' on every platform.
        szConfigFile = szConfigPath.concat(MY_PATH_AND_FILE_SEP).concat(LICENCE_FILE);
			
	
        textInfo = OaReadLicenseFile (szConfigFile);								
	
        if (textInfo == null) 
       	{
        	isql_trace_error("print_disclaimer(): Error printing the disclaimer message from license file:<"+szConfigFile+">."); 
        	System.exit (33) ;
		}
		
        // Printed through isql_trace_info, so -q hides the text, but the file is still required.
        isql_trace_info(textInfo);
    }

    void OaStartTime () {
	glBegin = System.currentTimeMillis() ;
    }

    /**
     * Prints the time since the last OaStartTime. When bSQL is set during a REPEAT replay it also
     * adds to giRepeatTotalTime, and after the final pass it prints and resets that total.
     */
    void OaEndTime (boolean bSQL) {
	glEnd = System.currentTimeMillis() ;

	// glBegin is 0 only before the first timed command.
	if (glBegin != 0) {

	    long lDiff = glEnd - glBegin;

	    // In benchmark mode the line prints only outside a REPEAT replay; -q always hides it.
	    if (gBenchmarkMode != true || (giRepeatCount == 0 && giLastIteration == false)) {
		isql_trace_info ("Elapsed time " + lDiff + " ms.");
	    }

	    // A nonzero count or index means a replay is running, so this statement's time counts
	    // toward the loop total.
	    if (bSQL == true && (giRepeatCount != 0 || giRepeatCmdIndex != 0)) {

		giRepeatTotalTime = giRepeatTotalTime + lDiff ;

		if ((giRepeatCount == 0) && (giLastIteration == true)) {
		    isql_trace_info ("Total Repeat Loop's Elapsed time " + giRepeatTotalTime + " ms.");
		    giRepeatTotalTime = 0 ;
		    giLastIteration = false ;
		}

	    }
	}
    }

    /**
     * Accepts 'CONNECT ds' or 'CONNECT user*password@ds' and returns 1 on success or 0 after
     * printing an error. Example: 'CONNECT u1*pw@ds1' sets gwszUID 'u1', gwszPWD 'pw' and
     * gwszDataSource 'ds1'.
     */
    int isql_connect (String szCmdString) {

	int rc = 1;

	String szDataSource = null;
	String szPassword = null;
	int    posn=0;

	// If it is a simple connect then the data will be not preceded with
	// username

	// The format is either --
	//     CONNECT datasource
	// OR
	//     CONNECT username*password@datasource

	szDataSource = szCmdString.substring("Connect".length());

        // This shell command takes no ';', so 'CONNECT ds;' is a syntax error.
        if (szDataSource.indexOf(';') != -1) {
	    isql_trace_error ("Syntax error");
    	    return 0;
	}	
		
	// Now parse the input data to see whether it is a datasource or contains uid
	// and password

	szDataSource = isql_skip_spaces(szDataSource);
	// '*' separates the user from the rest, and '@' then ends the password; a '*' without an '@'
	// is a syntax error.
	posn = szDataSource.indexOf('*');
	if (posn != -1) {
	    gwszUID = isql_skip_spaces(szDataSource.substring(0, posn));

	    szPassword = szDataSource.substring(posn+1);
	    szPassword = isql_skip_spaces(szPassword);

	    posn = szPassword.indexOf('@');
	    if (posn == -1) {
		isql_trace_error ("Syntax error");
		return 0;
	    }

	    gwszPWD = szPassword.substring(0, posn);
	    gwszPWD = isql_skip_spaces(gwszPWD);

	    gwszDataSource = szPassword.substring(posn+1);
	    gwszDataSource = isql_skip_spaces(gwszDataSource);

	} else {

	    // It means there is only datasource. 
	    gwszDataSource = szDataSource;
	}

	// Disconnect any existing connection
	if (con != null) {
	    // true keeps the names parsed above, which false would wipe.
	    isql_disconnect (true);
	}
	
	isql_trace_outputln ("SQL: connecting to database: " + gwszDataSource+"...");

	// With a custom driver dburl stays the -u value, so the data source name only appears in
	// messages.
	if (dbprefix != null) {
	    
	    dburl = dbprefix + gwszDataSource;
	}

	try {
	
		// A connect that gives only a data source leaves gwszUID as an earlier CONNECT set it, so
		// those credentials are reused until DISCONNECT clears them.
		if (gwszUID == null || gwszUID.equals("")) {
		    con = DriverManager.getConnection(dburl);
		} else {
		    con = DriverManager.getConnection(dburl, gwszUID, gwszPWD);
		}
	    stmt = con.createStatement();
	    // Every new statement gets the row limit, and 0 means none.
	    stmt.setMaxRows(giMaxRows);

	} catch (SQLException sql_ex) {
		
	    isql_print_sql_exception (sql_ex) ;
		rc = 0;
	}	    

	return rc;
    }

    /**
     * savesource false, as used by DISCONNECT, also forgets the data source and credentials; true,
     * as used before a new connect, keeps them.
     */
    int isql_disconnect (boolean savesource) {

	int rc = 1;

	// The message prints even when no connection is open.
	isql_trace_outputln("SQL: disconnecting from database: "+gwszDataSource+"...");

	// If the user has volunteered to disconnect
	// then disconnect only if there is a connection
	// otherwise there is no sense

	if (con != null) {

	    try {
	
		if (stmt != null) {
		    stmt.close(); 
		    stmt = null;
		}

		con.close();
		con = null;
	    
	    } catch (SQLException sql_ex){

		isql_print_sql_exception (sql_ex) ;
		rc = 0;
	    }

 	}

	if (savesource == false) {

	    gwszDataSource = null;
	    gwszUID = null;
	    gwszPWD = null;

	}
	return rc;
    }

    /**
     * Switches input to the named file. The old input file, if any, is closed only after the new
     * one opens, and System.in is never closed here. When the file ends, OaGetCmd returns null and
     * the session ends rather than going back to the old input.
     */
    int isql_cmd_file (String szCmdString) {

	int rc = 1;
	String szFileName = null;

	// Skips seven characters, the length of the command word in any case.
	szFileName = szCmdString.substring("CMDFILE".length());
	szFileName = isql_skip_spaces(szFileName);

	try {
	    // Replace the input stream pointer
	    // with the passed file, once it is open
	    // FileReader uses the platform default charset, unlike -n.
	    BufferedReader newstream = new BufferedReader( new FileReader(szFileName) );
		
	    if (stdin_flag == false && instream != null) {
		
		instream.close();
	    }
		
	    instream = newstream;

	    stdin_flag = false;
	} catch (Exception e){

	    isql_trace_error ("SQL: Could not open the command file"+szFileName);
	    rc = 0;
	}
 
	return rc;
    }

    /**
     * Prints the rest of the line after the command word, trimmed, and always returns 1.
     */
    int isql_echo (String szCmdString) {

	isql_trace_outputln (isql_skip_spaces(szCmdString.substring("ECHO".length())));

	return 1;
    }

    /**
     * An empty name sends errors back to stdout, where they also go by default. An earlier error
     * file is closed once the new one is open, so it stays in use if the new one fails.
     */
    int isql_err_file (String szCmdString) {

	int rc = 1;
	String szFileName = null;

	szFileName = szCmdString.substring("ERRFILE".length());
	szFileName = isql_skip_spaces(szFileName);

 	try {
	    
	    PrintWriter newstream = (szFileName.length() == 0) ? null : new PrintWriter(new BufferedWriter(new FileWriter(szFileName)), true);

	    if (stderr_flag == false && errstream != null) {
		errstream.close();
	    }
	    
	    // An empty name while errors already go to stdout changes nothing.
	    if (szFileName.length() == 0) {
		
		// If an error stream is not already defined to be stdout, redirect
		// all the error information to stdout

		if (stderr_flag == false) {
		    // Replace the output stream pointer with stdout
		    errstream = new PrintWriter(new BufferedWriter(new OutputStreamWriter(System.out)), true);	
		    // Marks the stream as standard so that later switches do not close it.
		    stderr_flag = true;
		}

	    } else {

		errstream = newstream;

		stderr_flag = false;
	    }

	} catch (Exception e){

	    isql_trace_error ("SQL: Could not open the error file" + szFileName);
	    rc=0;	
	}

	return rc;
    }

    /**
     * An empty name sends results back to stdout; an earlier result file is closed
     * once the new one is open, so it stays in use if the new one fails.
     */
    int isql_res_file (String szCmdString) {

	int rc = 1;
	String szFileName = null;

	szFileName = szCmdString.substring("RESFILE".length());
	szFileName = isql_skip_spaces(szFileName);

 	try {

	    PrintWriter newstream = (szFileName.length() == 0) ? null : new PrintWriter(new BufferedWriter(new FileWriter(szFileName)), true);

	    if ( stdout_flag == false && outstream != null ) 
		outstream.close();


	    if (szFileName.length() == 0) {

		// An empty name while results already go to stdout changes nothing.
		if (stdout_flag == false) {

		    // Replace the output stream pointer with stdout
		    outstream = new PrintWriter(new BufferedWriter(new OutputStreamWriter(System.out)), true);

		    stdout_flag = true;
		}

	    } else {

		outstream = newstream;

		stdout_flag = false;
	    }

	} catch (Exception e){

	    isql_trace_error ("SQL: Could not open the result file" + szFileName);
	    rc=0;		
	}

	return rc;
    }

    /**
     * Lists the shell commands and always returns 1.
     */
    int isql_help () {

        isql_trace_outputln ("List of commands supported by Interactive SQL");
        isql_trace_outputln ("") ;
	isql_trace_outputln ("> CMDFILE file_name") ;
        isql_trace_outputln ("> CONNECT user*password@database") ;
        isql_trace_outputln ("> DISCONNECT") ;
        isql_trace_outputln ("> ECHO information;") ;
        isql_trace_outputln ("> ERRFILE file_name") ;
        isql_trace_outputln ("> # comment") ;
        isql_trace_outputln ("> sql_stmt;") ;
        isql_trace_outputln ("> EXIT") ;
		isql_trace_outputln ("> HELP") ;
		isql_trace_outputln ("> RESFILE {file_name}") ;
		isql_trace_outputln ("> CustomConnect \"attr=value;...\"") ;
        isql_trace_outputln ("> REPEAT count ") ;
        isql_trace_outputln("\tcommand;"); 
        isql_trace_outputln("\tEND"); 
		isql_trace_outputln ("> AUTOCOMMIT {ON|OFF}") ;
		isql_trace_outputln ("> COMMIT") ;
		isql_trace_outputln ("> ROLLBACK") ;
        
	return 1;
    }

    /**
     * Handles 'REPEAT n': it reads the following commands up to END into gwszRepeatCmdBufferList
     * and sets up OaGetCmd to replay them n times. Example: 'REPEAT 3', 'select 1;', 'END' stores
     * one entry and sets giRepeatCount to 3 and giRepeatCmdCount to 1. Returns 0 and clears the
     * replay state on a bad count, a nested REPEAT, end of input or an over-long command.
     */
    int isql_repeat_cmd (String szCmdString) {

        /* Collects all the commands of the repeated block up to END */

        int rc = 1 ;

		int position = "REPEAT".length() ;

        int cmd_cnt = 0;

        String szCountStr = null;
        int gotCompleteCmd = 0;
		String szBuffer = "";

		szCountStr = szCmdString.substring(position);
		szCountStr = isql_skip_spaces(szCountStr);

		// A missing count is reported here and again by the common error message at the end.
		if (szCountStr.length() == 0) {
	        isql_trace_error("SQL: Missing repeat count")  ;
	        rc = 0;
		} else {
		    try {
			// Text that is not a number counts as 0 and is reported as an invalid count below.
			giRepeatCount = Integer.parseInt(szCountStr);
		    } catch (NumberFormatException e) {
			giRepeatCount = 0;
		    }

		    if ( giRepeatCount > 0 ) {

				while (true) {
				
					gotCompleteCmd = 0 ;
					szBuffer = "";

					// Reads with useRepeat false and prompts 'CMD #1>', 'CMD #2>' and so on.
					String szCmdStr = OaGetCmd (false, ("CMD #"+(cmd_cnt+1)+">"));
		
					if (szCmdStr == null) {
		    			rc = 0;
		    			break;
					}

					// Remove the leading spaces
					szCmdStr = isql_skip_spaces(szCmdStr);

					// Blank lines inside the block are skipped and not counted.
					if (szCmdStr.length() == 0) { 
						continue ; 
					}

					int cmd_rc = isql_parse_cmd(szCmdStr);
	
					// END is recognised only at the start of a new command, never inside
					// continuation lines.
					if (cmd_rc == END_CMD) {
	    				break;
					}
	
					// REPEAT blocks do not nest; a nested REPEAT aborts the whole block.
					if (cmd_rc == REPEAT_CMD) {

	    				rc = 0;
	    				break;
					}
	    			
	    			cmd_cnt ++;

					// szBuffer was reset to empty at the top, so each entry holds exactly one
					// command.
					szBuffer = szBuffer.concat(szCmdStr);

					// the complete command is collected into szBuffer
					if (szBuffer.substring(0,1).equals("#") == true) {

		    			gotCompleteCmd = 1;
					}

					// Unlike the main loop, this keeps the ';' in the stored entry, and a
					// continuation line with spaces after its ';' does not end the command; the
					// main loop strips the ';' when the entry is replayed.
					while (gotCompleteCmd == 0) {

						// In Interactive mode, end of command is identified by ; at the end
	    			    	if (szBuffer.endsWith(";")) {
	    
	        		    		gotCompleteCmd = 1;
	        		    		break;
	        				}

	        				// Add a space and continue ...
	        				szBuffer += " ";

	        				// An entry that reaches MAX_CMD_LEN aborts the whole block instead of
	        				// storing partial text.
	        				if (szBuffer.length() >= MAX_CMD_LEN) {
	    
		    					rc = 0;
	            				break;
	        				}

	        				//Read second or more time
	        				szCmdString = OaGetCmd(false, "Cont> ");
		
	        				// End of input inside the block also aborts it.
	        				if (szCmdString == null) {

		    					rc = 0;
		    					break;
	        				}

	        				szBuffer += szCmdString;
					    }
	    				if (rc != 1) {
    			    		break;
    					}

    					// Grows the array by MAX_CMD_BATCH when the next entry would not fit: the
    					// 33rd command finds length 32 < 33 and gets a 64-slot array with the old
    					// 32 entries copied into it.
    					if (gwszRepeatCmdBufferList == null || gwszRepeatCmdBufferList.length < cmd_cnt) {

    						if (gwszRepeatCmdBufferList == null) {

    							gwszRepeatCmdBufferList = new String[MAX_CMD_BATCH];
    						} else {

    							String       old_list[] = new String[gwszRepeatCmdBufferList.length];
	                            int          list_sz = gwszRepeatCmdBufferList.length;
								
	                            for (int cpList_index = 0; cpList_index < list_sz; cpList_index++)
	                            {
	                            	old_list[cpList_index]=gwszRepeatCmdBufferList[cpList_index];
	                            }

	                            int new_list_sz = old_list.length + MAX_CMD_BATCH;

	                            gwszRepeatCmdBufferList = new String[new_list_sz];

	 							for (int cpBackList_index = 0; cpBackList_index < list_sz; cpBackList_index++)
	                            {
									gwszRepeatCmdBufferList[cpBackList_index]=old_list[cpBackList_index];
	                            }
    						}
						}
					
						// cmd_cnt was incremented before storing, so entry n goes into slot n-1.
						gwszRepeatCmdBufferList[cmd_cnt - 1]=szBuffer;
				}

			} else {

				isql_trace_error ("SQL: Invalid repeat count "+szCountStr);
				rc = 0;
			}
	    }

	    // Clearing the counters keeps OaGetCmd from replaying a partly collected or an empty block.
	    if (rc == 0 || cmd_cnt == 0) {

			giRepeatCount = 0;
			giRepeatCmdCount = 0 ;
			giRepeatCmdIndex = 0 ;
			isql_trace_error("Error in REPEAT command");
		} else {
			// A nonzero giRepeatCount with index 0 makes the main loop's next OaGetCmd start the
			// first pass.
			giRepeatCmdCount = cmd_cnt;
			giRepeatCmdIndex = 0;
    	}
		
    	return rc;
    }

    /**
     * Runs one statement on the shared Statement: a result set is left in rs for the caller, and
     * an update count is printed here. Returns 1 on success and 0 after printing an SQL error.
     */
    int OaExecuteCmd (String szCmdString){
		int rc = 1;
        boolean flag = false;

		try {
    	    
    		// Any result set still open from the previous statement is closed first.
    		if (rs != null) {
    			rs.close(); 
    			rs = null;
    		}

    		 // With -o a fresh Statement is made for each command, and it takes the current row
    		 // limit.
    		 if (giMoreResult == 0) {
    			if (stmt != null) {
    		    	stmt.close(); 
    		    	stmt = null;
    			}
    			stmt = con.createStatement();
    			stmt.setMaxRows(giMaxRows);
    		}
		
    		// execute returns true when the first result is a result set, and false for an update
    		// count or no result.
    		flag = stmt.execute(szCmdString);
		} catch (SQLException sql_ex) {
	    	isql_print_sql_exception (sql_ex) ;
	    	rc = 0;
		}	
		
		if (rc == 1) {
		  	try {
		  	  if (!flag) {
	                int updateCount = stmt.getUpdateCount ();
		        
		        	// If the command was a non-select then row effected
		                 if ((gBenchmarkMode == true && (giRepeatCount == 0 && giLastIteration == false)) || gBenchmarkMode != true) {
		        		isql_trace_outputln ("Rows affected = " + updateCount);
		        	}
		        
				 	rc = 1;
	            }
	            else
	            {
			 	  	rs = stmt.getResultSet();
	            }
			} catch (SQLException sql_ex) {
		    	isql_print_sql_exception (sql_ex) ;
		    	rc = 0;
			}
		}

	return rc;
    }


    /*****************************************************************
     * OaDisplayRS ()						      *
     !> syntax
     !!      int OaDisplayRS ()
     !
     !> purpuse
     !!  The main routine to got through the result set printing      *
     !!  the values in trhe nice format                                *
     !
     !> return value
     !!  1 - if the fetch call succeeded
     !!	0 - if the fetch call failed
     !
     *****************************************************************/

    int OaDisplayRS () {

	// Prints the column names, then every row of rs with values separated by tabs, then the row
	// count. Returns 0 if rs is null or a JDBC call fails; on success it returns 1 with rs closed
	// and set to null.
	int rc = 1;

	int num_cols_in_rs = 0;

	long lrow_cnt = 0;

	ResultSetMetaData rsmd;

    byte[] bv;

	if (rs == null) {
	    return 0;
	}

	try {
	    rsmd = rs.getMetaData () ;

	    num_cols_in_rs = rsmd.getColumnCount () ;
	    // Zero columns only prints a note; the header and rows then come out empty.
	    if (num_cols_in_rs == 0) {
		isql_trace_output ("colcount is zero!!!\n");
	    }

	    // Indexed from 1 like JDBC columns, so slot 0 is left at 0.
	    int aColDataTypeArray[] = new int[num_cols_in_rs + 1];

	    // Column types are recorded only in this branch. During a benchmark REPEAT replay every
	    // entry stays 0, which is Types.NULL, so each value goes to a printer that does nothing
	    // and rows are counted without their values being fetched.
	    if (gBenchmarkMode != true || (giRepeatCount == 0 && giLastIteration == false)) {

		for (int i = 1; i < (num_cols_in_rs+1); i++) {
		    isql_trace_output (rsmd.getColumnName(i)+"\t");

		    aColDataTypeArray[i] = rsmd.getColumnType (i) ;
		}

		isql_trace_outputln ("") ;
	    }

	    // All columns should be retrieved in the order
	    // in which they appear in the select statement

	    while (rs.next ()) {

		lrow_cnt = lrow_cnt + 1;

		for (int i = 1; i < num_cols_in_rs + 1; i++ ) {

		    switch (aColDataTypeArray[i]) {
 			
		      case Types.BIT: 
		      case Types.TINYINT:
		      case Types.SMALLINT:

			  // BIT is read with getShort like the small integer types, so it prints as a number.
			  isql_print_value (rs.getShort(i));

                       break;

		      case Types.INTEGER:  
	
			  isql_print_value (rs.getInt(i));

                       break;

	              case Types.BIGINT : 
			  isql_print_value (rs.getLong(i));

                       break;

		    // REAL maps to a Java float, while FLOAT and DOUBLE both map to a double.
		    case Types.REAL:
			isql_print_value (rs.getFloat(i));

                       break;

		    case Types.FLOAT: 
		    case Types.DOUBLE: 
			isql_print_value (rs.getDouble(i));

                       break;

		    // NUMERIC and DECIMAL are fetched as text so their digits come out as the driver formats them.
		    case Types.DECIMAL: 
		    case Types.NUMERIC: 

			isql_print_value (rs.getString(i));

			break;

                    case Types.BOOLEAN:
			isql_print_value (rs.getBoolean(i)) ;

                       break;

                    case Types.DATE:
			isql_print_value (rs.getDate(i)) ;

                       break;

                    case Types.TIME:
			isql_print_value (rs.getTime(i)) ;

                       break;

                    case Types.TIMESTAMP:
			isql_print_value (rs.getTimestamp(i)) ;

                       break;

                    case Types.CHAR: 
                    case Types.VARCHAR: 
 
					   isql_print_value (rs.getString(i)) ;

                       break;

                    case Types.BINARY: 
                    case Types.VARBINARY: 
                    case Types.LONGVARBINARY: 
			// Each byte prints as a signed decimal followed by '|': bytes 0x01 and 0xFF give
			// '1|-1|'.
			bv = rs.getBytes(i);

			if (rs.wasNull()) 
			    isql_trace_output("NULL");
			else
			{
			    for (int ii=0;ii<bv.length;ii++) 
				isql_print_value(""+bv[ii]+"|");
			}
			
			break;

                    case Types.LONGVARCHAR: 

			isql_print_value (rs.getString(i)) ;

                       break;

		      case Types.OTHER:  
	     			// These placeholders print the type code in parentheses in place of the value.
	     			isql_print_value ("(" + aColDataTypeArray[i] + ")"+"OTHER");
	     		       break;
	     		 case Types.NULL:
	     			isql_print_value ("NULL");
				   break;
	     		 default:  

	     			isql_print_value ("(" + aColDataTypeArray[i] + ")" + "UNKNOWN-TYPE");
				   break;
    		    }

		    // Every value, including the last one in a row, is followed by a tab.
		    if (gBenchmarkMode != true) {

			isql_trace_output("\t");
		    }
		}
		
		if (gBenchmarkMode != true) {

		    isql_trace_outputln ("");
		}

		// In benchmark mode a progress line prints every gBenchmarkBlock rows; lrow_cnt still
		// counts rows when no values are printed.
		if ((gBenchmarkMode == true) && (gBenchmarkBlock != 0) && (lrow_cnt % gBenchmarkBlock) == 0) {

		    isql_trace_outputln("Rows selected = " + lrow_cnt + ". Reading more...");
		}

	    }

	    // The closing count follows the same benchmark rule as the other output.
	    if ((giRepeatCount == 0) && (giLastIteration == false ) || (gBenchmarkMode != true)) {

		isql_trace_outputln ("");
		// If the row count reached the maxrow limit, the result may have been truncated

		if (giTestMode == false && giMaxRows != 0 && lrow_cnt == giMaxRows) {

		    // Example: with the default -m 100, a query that returns exactly 100 rows gets this
		    // hint, since a full limit cannot be told apart from a cut one.
		    isql_trace_outputln ("Rows selected = " + lrow_cnt + "(Results truncated to MAXROWS = " + giMaxRows + ", Please use -m 0 command line option for unlimited result rows)");
		} else {

		    isql_trace_outputln ("Rows selected = " + lrow_cnt);
		}
	    }

	    // Closed here so that OaExecuteCmd and getMoreResults start from an empty rs.
	    rs.close();
	    rs = null;

	} catch  (SQLException sql_ex) {

	    isql_print_sql_exception (sql_ex) ;

	    rc = 0;
	}

	return rc ;
    }

    // isql_print_sql_exception
    void isql_print_sql_exception (SQLException sqle) {
	
	// Prints the state, vendor code and message for each exception in the getNextException chain,
	// with a blank line between entries.
	isql_trace_error ("The following error information describes the failure") ;

	while (sqle != null) {

	    isql_trace_error ("SQL State     = " + sqle.getSQLState()) ;
    	    isql_trace_error ("Native error  = " + sqle.getErrorCode() + "(" + sqle.							getErrorCode() + ")") ;
    	    isql_trace_error ("Error Message = " + sqle.getMessage()) ;

	    sqle = sqle.getNextException();
	    
	    if (sqle != null) {
		 isql_trace_error ("") ;
	    }
	}
    } 

    /**
     * Only the message is printed, with no stack trace.
     */
    void isql_print_exception (Exception e) {
    
    	isql_trace_error ("Message: "+e.getMessage()) ;
    }

    /**
     * Creates only the streams that are still null, so those set by -c, -n and -t survive; error
     * output defaults to stdout, not System.err.
     */
    void init_std_streams() {

	if (instream == null) {
	    instream = new BufferedReader( new InputStreamReader(System.in) );
	}

	if (outstream == null) {
	    outstream = new PrintWriter(new BufferedWriter(new OutputStreamWriter(System.out)), true);
	}

	if (errstream == null) {
	    errstream = new PrintWriter(new BufferedWriter(new OutputStreamWriter(System.out)), true);
	}

    }

    /**
     * Reads one line and classifies it: CMD_ERROR at end of input, COMMENT_CMD for a blank line,
     * and otherwise the isql_parse_cmd code.
     */
    int GetFirstCommandLine (boolean useRepeat, String szContPrompt) {

	int cmd_rc = 0;

	String szMyCmdLine = OaGetCmd (useRepeat, szContPrompt);

	if (szMyCmdLine == null) {
	  cmd_rc = CMD_ERROR;
	} else {
	  szMyCmdLine = isql_skip_spaces (szMyCmdLine);
	  if (szMyCmdLine.length() == 0) {

	    if (giEchoCommand == true) {
	      isql_trace_outputln ("") ;
	    }
	    cmd_rc = COMMENT_CMD;

	  } else {

	    cmd_rc = isql_parse_cmd (szMyCmdLine);
	  }
	}

	return cmd_rc;
    }

    /**
     * Handles 'CustomConnect "attr=value;..."': the quoted list is split on ';' and each pair
     * becomes a connection property, except Database or DSN, which is appended to the URL prefix
     * when the default driver is in use. Example: '"DSN=ds1;Timeout=5"' with the default driver
     * gives dburl as the prefix plus 'ds1' and the properties {Timeout=5}.
     */
    int isql_customconnect(String szCmdString) {

    	int rc = 1;
    
    	String szConnectString = null;

		String szToken;
    	String szAttr;
    	String szValue;

		Properties props = new Properties();

    	// Skip CustomConnect command

    	szConnectString = szCmdString.substring("CustomConnect".length());
    
		szConnectString = isql_skip_spaces(szConnectString);

		// Only the text between the first two double quotes is kept; without both quotes the
		// result is null.
		szConnectString = isql_skip_quotes(szConnectString);

		if (szConnectString == null) {

	    	isql_trace_error("SQL: Syntax error in Customconnect command") ;
	    	return 0;
		} 

		// Disconnect any existing connection
		if (con != null) {
	    	// The open connection is closed with the names from the last CONNECT kept, and this
	    	// command does not change them.
	    	isql_disconnect(true);
		}

		isql_trace_outputln("SQL: connecting to database: " + szConnectString + "...");

		// With the default driver the URL restarts from the bare prefix, and a Database or DSN
		// pair below completes it; with -d, dburl stays the -u value.
		if (dbprefix != null) {

	    	dburl = dbprefix;
		}
		
		try{

	    	StringTokenizer st = new StringTokenizer(szConnectString,";");

			int eq_posn;
			while(st.hasMoreTokens()){
				
				szToken = st.nextToken();
				
				eq_posn = szToken.indexOf('=');

	    		// Pairs without '=' are skipped; attribute names compare without regard to case,
	    		// and a later duplicate replaces an earlier one.
	    		if (eq_posn == -1) continue;

	    		// Loop throug the attribute value pairs
	    		szAttr = szToken.substring(0, eq_posn);
	    		szAttr = isql_skip_spaces (szAttr);
	    		
				szValue = szToken.substring(eq_posn+1);
	    		szValue = isql_skip_spaces (szValue);

	    		if (szAttr.compareToIgnoreCase("Database") == 0 || szAttr.compareToIgnoreCase("DSN") == 0) { 

				    if (dbprefix != null) {
						dburl = dbprefix + szValue; 
				    } else {
						props.put(szAttr,szValue);
				    }

	    		} else {

            		props.put(szAttr,szValue);
	    		}

	    	 									
	 		}

		}catch(Exception e){

	    	isql_print_exception (e);
	    	rc = 0;
	    	return rc;
		}
		
		try{

		    // With no properties, the URL-only form of getConnection is used.
		    if (props.size() == 0) {
		        con = DriverManager.getConnection(dburl);
		    } else {
		        con = DriverManager.getConnection(dburl, props);
		    }
			stmt = con.createStatement();
	    	stmt.setMaxRows(giMaxRows);
		
		} catch (SQLException sql_ex){

	    	isql_print_sql_exception (sql_ex) ;
	    	rc = 0;	
		}	    

    	return rc;
    }

    /**
     * Example: '  "a=1;b=2" x' gives 'a=1;b=2'; text with no quote or only one quote gives null.
     */
    String isql_skip_quotes (String szString) {

    	String szResult = null;
		int j;
	
    	int i = szString.indexOf("\"");
		
		if (i!=-1) {

			String ss = szString.substring(i+1);
	    	j = ss.indexOf("\"");
			
			if (j != -1) {
				szResult = ss.substring(0, j);
			}
		}

       	return szResult;
    }
	
/*---------------------------------------------------------------
 *
 * getPrivateProfileString
 * description: reads the value of an entry in a section of an INI file.
 * parameter: section, entry, default value and INI file name.
 * return: the value found, or the default value.
 *
 *--------------------------------------------------------------*/
	public String getPrivateProfileString(	String section,
											String entry,
											String pszdef,
											String pszFile)
	{

		// Scans the file line by line for a '[section]' header, matched without regard to case,
		// then for a line whose text before '=' equals the entry, also ignoring case, and returns
		// what follows the '='. Spaces before '=' count as part of the key, so 'Config =x' does
		// not match 'Config'. An unreadable file prints a message and yields the default.
		String  szTmp;
		String  pszvalue;
		
		pszvalue =  "";    /* initialize return value with blank */
	
        String sSection = section;
        String sEntry = entry;
        String sFile = pszFile;
        String sDef = pszdef;
		
		try {
			RandomAccessFile rfile = new RandomAccessFile (sFile, "r");

			search:
			for (szTmp = rfile.readLine(); szTmp != null; szTmp = rfile.readLine())
			{
				szTmp = szTmp.trim();
				if (szTmp.startsWith("[") && szTmp.endsWith("]") && szTmp.substring(1,szTmp.length()-1).equalsIgnoreCase(sSection))
				{
					while ((szTmp = rfile.readLine()) != null)
					{
						/* section header lines are skipped */
						if (!szTmp.trim().startsWith("["))
						{
							szTmp = szTmp.trim(); /* remove the wite-space */
		
							int indexOfColonChar = szTmp.indexOf('=');
							if (indexOfColonChar != -1 && szTmp.substring(0,indexOfColonChar).equalsIgnoreCase(sEntry))
							{
								pszvalue = szTmp.substring(indexOfColonChar+1);
								// The labelled break leaves both loops at the first match.
								break search;
							}
						}
						pszvalue = "";
					}
				}
			}

  		   rfile.close();

		} catch (Exception e) {
		    isql_print_exception(e);
		    pszvalue = "";
		}

	
		if (pszvalue == "") {
			return sDef;	
		}else{
			return pszvalue;
		}
	}

    /*********************************************************************************************
     * OaGetIniFile()							     							                 *
     * Determine the location of the OpenRDA INI file										     *
     * return: the INI file name															     *
     *                                                                                           *
     *********************************************************************************************/
    String OaGetIniFile() {

		// Tries, in order: gszIniFile, then the system property and then the environment variable
		// named by OPENRDA_ENV_INIFILE, then openrda.ini in the working directory, then one under
		// ../bin/iwinnt, then openrda.ini in the directory named by the windir variable. The two
		// relative files count only if they open for reading, the windir path is taken without a
		// check, and plain 'openrda.ini' is the last resort.
		String szEnvVarVal = null;
		String szIniFile="";
        int    bFileNameRead = 0;
		FileReader reader;

		if (bFileNameRead == 0 && gszIniFile != null) {
			szIniFile = gszIniFile;	
			bFileNameRead = 1;
		}

		if (bFileNameRead == 0) {
	
	    	szEnvVarVal = System.getProperty(OPENRDA_ENV_INIFILE,"");
	    
	    	if (!szEnvVarVal.equals("")) {
				bFileNameRead = 1;
				szIniFile = szEnvVarVal;
			}else {

				// getOsEnv runs an external command to read the variable, so this step starts a
				// child process.
				szEnvVarVal = getOsEnv(OPENRDA_ENV_INIFILE);
		
				if (szEnvVarVal != null && !szEnvVarVal.equals("")) {
					bFileNameRead = 1;
					szIniFile = szEnvVarVal ;
				}	
			}
		}

		if (bFileNameRead == 0) {
			szIniFile = ("."+MY_PATH_AND_FILE_SEP+"openrda.ini");
	
			try{
				reader = new FileReader (szIniFile);
				bFileNameRead = 1;
				reader.close ();
			}catch (Exception e) {
			}
		}
	
	    if (bFileNameRead == 0) {
	    
			szIniFile = (".."+MY_PATH_AND_FILE_SEP+"bin"+MY_PATH_AND_FILE_SEP+"iwinnt"+MY_PATH_AND_FILE_SEP+"openrda.ini");
			
			try{
				reader = new FileReader (szIniFile);
				bFileNameRead = 1;
				reader.close ();
	    	}catch (Exception ee) {}
		}

		if (bFileNameRead == 0) {

	    	szEnvVarVal = getOsEnv("windir");
		
			if (szEnvVarVal != null && !szEnvVarVal.equals("")) {
	    		szIniFile = (szEnvVarVal+MY_PATH_AND_FILE_SEP+"openrda.ini");
	    		bFileNameRead = 1;
			}
		}	

		if (bFileNameRead == 0) {
	    	szIniFile = "openrda.ini";
		}

		return szIniFile;
    }

    /*********************************************************************************************
     * OaReadLicenseFile										                                 *
     * Read the License File and store its contents in string.                                   *
     * return: String is succeed 																 *
     *                                                                                           *
     *********************************************************************************************/

    String OaReadLicenseFile (String szConfigFile) 
    {
		// Reads the file one byte at a time, turning each byte into the char with the same value
		// and each '\n' into "\r\n"; when the file cannot be read it prints the message and
		// returns null.
		FileInputStream fisLicense;
		int iRet;
		String textInfo = "";

		try{
	       
		if (szConfigFile == null) 
		{
		    return null;	
		}
	
		fisLicense = new FileInputStream (szConfigFile);
		
		if (fisLicense == null) 
		{
		    return null;	
		}
		
		while((iRet = fisLicense.read()) != -1)
		{
		    char acChar = (char)iRet;
		    if (acChar == '\n')
		    {
		        textInfo = textInfo.concat("\r\n");
		    }
			else
			{
		        textInfo = textInfo.concat(""+acChar);
			}
		}

		} catch(Exception e)
		{
	    	isql_print_exception (e);
	    	return null;
		}
	
        return textInfo;
    }

    /**
     * Runs the platform's list-environment command and returns the value after the first '=' on
     * the first line whose name matches szEnvVar, ignoring case; it returns null when there is no
     * command, no match or any failure.
     */
    String getOsEnv (String szEnvVar)
    {
		Runtime rt = Runtime.getRuntime();
		InputStream is;
		InputStreamReader isr;
		BufferedReader br;
		String buff;
		String buffValue = null;
		String szEnvVal = null;
	
		String OS_ENV_COMMAND = GetOsEnvCommand();

		if (OS_ENV_COMMAND == null)
		{
			return null;
		}

		try {
			    is = rt.exec(OS_ENV_COMMAND).getInputStream();
			    isr = new InputStreamReader(is);
			    br = new BufferedReader(isr);
			    while( (buff = br.readLine()) != null)
			    {
		        	int keyAndValDelimiter = buff.indexOf('=');
		        	String keyName = buff.substring(0,keyAndValDelimiter);
		        	String keyValue = buff.substring(keyAndValDelimiter+1);
		        	if (keyName.compareToIgnoreCase(szEnvVar) == 0) 
		        	{
		          		buffValue = keyValue;
		          		break;
		        	}
	      		}//end while
			    br.close();

			    szEnvVal = buffValue;
      		} catch (Exception e)
		{
			    szEnvVal = null;
		}
		
		return szEnvVal;
	    }
		
	    /*
		 * determine command line in depending on OS name
		 * example: os.name = "Windows NT"
		 *             then GetOsEnvCommand() returns "cmd.exe /c set"
		 */
		 
    String GetOsEnvCommand ()
    {
		// The checks run in order, so any name containing 'nt' takes cmd.exe, and unknown systems
		// fall back to env.
		String szTmp = System.getProperty("os.name").toLowerCase();
		String returnCommand = null;

		try {
			if (szTmp.indexOf("windows 9") > -1) {
				returnCommand = "command.com /c set";
		    } else if (szTmp.indexOf("nt") > -1) {
		    	returnCommand = "cmd.exe /c set";
		    } else if (szTmp.indexOf("windows 2000") > -1) {
		      	returnCommand = "cmd.exe /c set";
		    } else if (szTmp.indexOf("windows xp") > -1) {
		      	returnCommand = "cmd.exe /c set";
		    } else if (szTmp.indexOf("linux") > -1){
		        returnCommand = "env";
		    } else if (szTmp.indexOf("unix") > -1){
		        returnCommand = "/bin/env";
		    } else if (szTmp.indexOf("sunos") > -1){
		        returnCommand = "/bin/env";
		    } else {
		        returnCommand = "env";
		    }
      	}catch(Exception e)
		{
		    returnCommand = null;
	    }

		return returnCommand;
    }

    /**
     * Accepts AUTOCOMMIT ON or OFF in any case. The word is checked before the connection, and a
     * failed setAutoCommit prints the SQL error and returns 0.
     */
    int isql_auto_commit (String szCmdString) {

        int rc = 1;
        String szAutoCommitValue = null;

	    // Skips ten characters, the length of the command word.
	    szAutoCommitValue = szCmdString.substring("AUTOCOMMIT".length());
	    szAutoCommitValue = isql_skip_spaces (szAutoCommitValue) ;

	    if (szAutoCommitValue == null ||
                ((szAutoCommitValue.compareToIgnoreCase("ON") != 0 &&
                  szAutoCommitValue.compareToIgnoreCase("OFF") != 0))) {

            isql_trace_error ("Only ON|OFF option supported with AutoCommit command.");
            rc = 0;
        } else {

            boolean value;

            if (con == null) {

                isql_trace_error ("You are not connected to any database");
                return 0;
            }

            if (szAutoCommitValue.compareToIgnoreCase("ON")==0) {
                value = true;
            } else {
                value = false;
            }

			try {
	
		    	con.setAutoCommit (value);
	
			} catch (SQLException sql_ex) {
	    	isql_print_sql_exception (sql_ex) ;
	    	rc = 0;	
			}

        }

        return rc;
    }

    /**
     * Commits the open connection's transaction; returns 0 when not connected or when the commit
     * fails.
     */
    int isql_commit (String szCmdString) {

        int rc = 1;

	if (con == null) {
	    isql_trace_error ("You are not connected to any database");
	    isql_trace_error ("There is no active transaction");
	    
	    return 0;
	}

	try {
	
	    isql_trace_outputln ("SQL: committing transaction") ;	    
	    con.commit();
			
	} catch (SQLException sql_ex) {

	    isql_print_sql_exception (sql_ex) ;
	    rc = 0;	
	}

        return rc;
    }

    /**
     * Rolls back the open transaction; returns 0 when not connected or when the rollback fails.
     */
    int isql_rollback (String szCmdString) {

        int rc = 1;

	if (con == null) {

	    isql_trace_error ("You are not connected to any database");
	    isql_trace_error ("There is no active transaction");
	    
	    return 0;
	}

	try {

	    isql_trace_outputln ("SQL: rolling back transaction") ;	    
	    con.rollback();

	} catch (SQLException sql_ex) {

	    isql_print_sql_exception (sql_ex) ;
	    rc = 0;	
	}
        
        return rc;
    }

}

/********************************************************************************
 * End of jdbcisql.java								
 ********************************************************************************/
