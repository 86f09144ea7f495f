/*
 * Tests drive jdbcisql inside the test JVM by pointing its output, error and input streams at
 * in-memory text, then running the same steps main runs: OaParseCmdLine, init and
 * isql_process_cmd. start builds a fresh instance and a fresh buffer, and send feeds it input, so
 * a test always calls start before send and may call send again on the same instance. The CONNECT
 * tests reach in-memory H2 databases through oadriver, which keeps each named database alive after
 * DISCONNECT. A few tests launch main in a child JVM to check that startup failures end the
 * program.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each test starts behind the licence check: it does what main does after print_disclaimer
 * (OaParseCmdLine, init, isql_process_cmd), with the streams pointed at its own text. Each
 * test names its own in-memory data source.
 */
public class jdbcisqlTest {

	/**
	 * Gives each test fresh folders and files, removed afterwards; runMain and the file tests rely
	 * on it.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Replaced on every start, so a test that calls start twice works with a brand-new instance.
	 */
	private jdbcisql app;
	/**
	 * Collects everything written to outstream and errstream, in write order.
	 */
	private StringWriter out;

	/** Parses the options and runs init; errors go to the same text as results. */
	private boolean start(String... args) {
		app = new jdbcisql();
		out = new StringWriter();
		app.outstream = new PrintWriter(out, true);
		// Errors share the result writer, so assertions can see how error text and results
		// interleave.
		app.errstream = app.outstream;
		// Input stays empty until send supplies some; send(null) leaves whatever reader is then in
		// place.
		app.instream = new BufferedReader(new StringReader(""));
		// Help and unknown options return false here, and the usage text is already in out by
		// then.
		if (!app.OaParseCmdLine(args)) {
			return false;
		}
		app.init();
		return true;
	}

	/** Types the input, if any, into the command loop and returns all output so far. */
	private String send(String input) {
		if (input != null) {
			app.instream = new BufferedReader(new StringReader(input));
		}
		app.stdin_flag = false;
		app.isql_process_cmd();
		// The buffer is never reset, so a second send on the same instance returns the earlier
		// output too.
		return out.toString();
	}

	private String run(String input, String... args) {
		// The test fails at this point if the options don't parse.
		assertTrue(start(args));
		return send(input);
	}

	private static void assertHas(String text, String... parts) {
		for (String part : parts) {
			assertTrue("missing <" + part + "> in:\n" + text, text.contains(part));
		}
	}

	private static void assertLacks(String text, String... parts) {
		for (String part : parts) {
			assertFalse("unexpected <" + part + "> in:\n" + text, text.contains(part));
		}
	}

	private static int occurrences(String text, String part) {
		// The limit -1 keeps trailing empty pieces, so a match at the very end still counts: "a x
		// b x" split on "x" gives three pieces, which is 2 matches. part is treated as a regex.
		return text.split(part, -1).length - 1;
	}

	/** Runs main in a JVM of its own, in an empty folder with no INI file named; main ends with 33. */
	private String runMain(String... args) throws Exception {
		// Uses the test JVM's own java and class path, so the child finds the same H2 and driver
		// classes.
		List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"), "jdbcisql"));
		cmd.addAll(Arrays.asList(args));
		// Runs in a new empty folder, with stderr merged into the text that is read.
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(tmp.newFolder()).redirectErrorStream(true);
		// Only the child's environment changes; the test JVM keeps its own variables.
		pb.environment().remove("OPENRDA_INI");
		pb.environment().remove("windir");
		Process p = pb.start();
		// Closing the child's stdin gives it end of input at once, so no read in the child can
		// wait forever.
		p.getOutputStream().close();
		// The output is read in full before waitFor, so a full pipe can't block the child.
		String text = new String(p.getInputStream().readAllBytes());
		assertEquals(text, 33, p.waitFor());
		return text;
	}

	// job 2
	@Test
	public void startStopsAtTheMissingLicenceText() throws Exception {
		String text = runMain();
		assertHas(text, "print_disclaimer(): ");
		assertLacks(text, "Please modify you classpath", "ISQL>", "Interactive SQL session");
	}

	// job 1
	@Test
	public void startMistakesEndTheProgram() throws Exception {
		// Each of the three calls also asserts exit code 33.
		assertHas(runMain("-d", "org.h2.Driver"), "Please provide URL for driver");
		assertHas(runMain("-d", "no.such.Driver", "-u", "jdbc:none"),
				"Please modify you classpath to include the class: no.such.Driver");
		assertHas(runMain("-c", "missing.sql"), "SQL: Could not open the missing.sql command file");
	}

	@Test
	public void helpAndUnknownOptionsPrintTheUsage() {
		// "/H" shows that a slash starts an option too; "plain" is a bare word that no option
		// accepts.
		for (String[] args : new String[][] { { "-h" }, { "/H" }, { "-z" }, { "plain" } }) {
			assertFalse(start(args));
			assertHas(out.toString(), "Usage: java jdbcisql", "m = Maximum rows");
		}
	}

	@Test
	public void echoOptionRepeatsEachInputLine() {
		// With -e each line is written before its effect, so "ECHO hi" appears just before "hi",
		// and a statement split over two lines is echoed line by line.
		assertHas(run("ECHO hi\nselect\n 1;\n", "-e"), "ECHO hi\nhi\n", "select\n 1;\n");
	}

	@Test
	public void quietOptionDropsInformationLines() {
		String text = run("CONNECT quiet\nselect 5;\n", "-q");
		assertHas(text, "5\t", "Rows selected = 1");
		assertLacks(text, "Elapsed time", "Operation successful");
	}

	@Test
	public void rowLimitNotesTruncationUnlessTestMode() {
		String sql = "CONNECT limit\nselect TIMESTAMP '2020-01-02 03:04:05.678' as ts from system_range(1, 3);\n";
		// Three rows are limited to 2, and the timestamp keeps its .678 fraction.
		String text = run(sql, "-m", "2");
		assertHas(text, "03:04:05.678", "Rows selected = 2(Results truncated to MAXROWS = 2");
		// Adding -t drops the truncation note and shows the timestamp without its fractional
		// seconds.
		text = run(sql, "-m", "2", "-t");
		assertHas(text, "2020-01-02 03:04:05\t\n", "Rows selected = 2\n");
		assertLacks(text, ".678", "truncated");
	}

	/** Each statement of the wrapped connection yields a second result, which H2 alone never does. */
	private static Connection withSecondResult(Connection con) {
		// Every Connection call is forwarded unchanged except createStatement, whose result is
		// wrapped.
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class },
				(p, m, a) -> {
					Object r = m.invoke(con, a);
					if (!m.getName().equals("createStatement")) {
						return r;
					}
					Statement st = (Statement) r;
					// A one-element array, because the lambda can't assign a captured local; each
					// statement yields its extra result once, and after that getMoreResults goes
					// through to H2.
					boolean[] more = { true };
					return Proxy.newProxyInstance(Statement.class.getClassLoader(), new Class<?>[] { Statement.class },
							(p2, m2, a2) -> {
								if (m2.getName().equals("getMoreResults") && more[0]) {
									more[0] = false;
									// Running a new query on the same statement makes its next
									// result set hold 'second', and execute returns true for a
									// result set.
									return st.execute("select 'second'");
								}
								return m2.invoke(st, a2);
							});
				});
	}

	@Test
	public void oneResultOptionShowsOnlyTheFirst() throws Exception {
		assertTrue(start());
		send("CONNECT results\n");
		// Wrapped after CONNECT, which is what sets app.con.
		app.con = withSecondResult(app.con);
		// The statement is rebuilt from the proxy; the one made during CONNECT would otherwise
		// bypass the wrapper.
		app.stmt = app.con.createStatement();
		assertHas(send("select 'first';\n"), "first\t", "second\t");

		assertTrue(start("-o"));
		send("CONNECT results\n");
		app.con = withSecondResult(app.con);
		String text = send("select 'first';\n");
		assertHas(text, "first\t", "Operation successful");
		assertLacks(text, "second\t");
	}

	// job 3
	@Test
	public void connectKeepsTheSourceAcrossReconnects() {
		// After DISCONNECT, reconnecting to demo finds the table again because oadriver's H2 URL
		// sets DB_CLOSE_DELAY=-1, while other is a separate, empty database.
		String text = run("CONNECT sa*pw@demo\n"
				+ "create table fruit (id int, name varchar(20));\n"
				+ "insert into fruit values (1, 'apple');\n"
				+ "insert into fruit values (2, 'pear');\n"
				+ "DISCONNECT\n"
				+ "CONNECT sa*pw@demo\n"
				+ "select * from fruit order by id;\n"
				+ "CONNECT sa*pw@other\n"
				+ "select * from fruit;\n");
		assertHas(text, "SQL: connecting to database: demo...", "1\tapple\t\n2\tpear\t\n", "Rows selected = 2",
				"SQL: connecting to database: other...", "Table \"FRUIT\" not found");
	}

	@Test
	public void connectMistakes() {
		// "CONNECT bad;" and "CONNECT sa*pw" with no @source are the two syntax errors; the first
		// line creates database bad as sa with pw, so the wrong password is refused with state
		// 28000.
		String text = run("CONNECT sa*pw@bad\nCONNECT bad;\nCONNECT sa*pw\nCONNECT sa*wrong@bad\n");
		assertEquals(2, occurrences(text, "Syntax error"));
		assertHas(text, "The following error information describes the failure\nSQL State     = 28000",
				"Wrong user name or password");
	}

	// job 4
	@Test
	public void customConnectNamesTheSourceByAttributes() {
		// DSN and Database both name the source, so both reach the same table; the last line lacks
		// the quotes and is rejected.
		String text = run("CONNECT sa*pw@custom\ncreate table t (v int);\ninsert into t values (1), (2);\n"
				+ "CUSTOMCONNECT \"DSN=custom;UID=sa;PWD=pw\"\nselect count(*) from t;\n"
				+ "customconnect \"Database=custom;UID=sa;PWD=pw\"\nselect sum(v) from t;\n"
				+ "CUSTOMCONNECT DSN=custom\n");
		// "2" is count(*) over the two rows, and "3" is sum(v), 1+2.
		assertHas(text, "SQL: connecting to database: DSN=custom;UID=sa;PWD=pw...", "\n2\t\n", "\n3\t\n",
				"SQL: Syntax error in Customconnect command");
	}

	// job 5
	@Test
	public void disconnectRefusesLaterSql() {
		// One refusal comes before any CONNECT and one after DISCONNECT, which makes two.
		String text = run("select 1;\nCONNECT gone\nDISCONNECT\nselect 1;\n");
		assertHas(text, "SQL: disconnecting from database: gone...");
		assertEquals(2, occurrences(text, "You are not connected to any database\nCannot execute the SQL statement"));
	}

	// job 6, through -d and -u
	@Test
	public void resultsShowEachType() {
		String text = run("CONNECT x\n;\n"
				+ "create table t (id int, b boolean, p decimal(15,2), n varchar(5), r real, d double, dt date, bin varbinary(2));\n"
				+ "insert into t values (1, true, 12.34, 'a', 1.5, 2.25, DATE '2020-01-02', X'01FF');\n"
				+ "insert into t\n values (2, false, 1234567890123.45,\n null, null, null, null, null);\n"
				+ "select * from t order by id;\n",
				"-d", "org.h2.Driver", "-u", "jdbc:h2:mem:types");
		// VARBINARY X'01FF' prints as signed bytes, each followed by '|': 0x01 is 1 and 0xFF is
		// -1.
		assertHas(text, "Rows affected = 1\nSQL: Operation successful.",
				"ID\tB\tP\tN\tR\tD\tDT\tBIN\t\n",
				"1\ttrue\t12.34\ta\t1.5\t2.25\t2020-01-02\t1|-1|\t\n",
				"2\tfalse\t1234567890123.45\tNULL\tNULL\tNULL\tNULL\tNULL\t\n\nRows selected = 2\n");
	}

	@Test
	public void badSqlPrintsTheErrorBlock() {
		String text = run("CONNECT bad_sql\nselec 1;\n");
		assertHas(text, "The following error information describes the failure\nSQL State     = 42001\n",
				"Native error  = 42001(42001)\nError Message = Syntax error");
		assertLacks(text, "Operation successful");
	}

	// job 7
	@Test
	public void benchmarkReportsProgressInsteadOfValues() {
		// With -b 2, progress is printed every 2 rows instead of values, so 5 rows give lines at 2
		// and 4 and a final 5, and none of the values 100 to 500 appear.
		String text = run("CONNECT bench\nselect x * 100 as v from system_range(1, 5);\n", "-b", "2");
		assertHas(text, "Rows selected = 2. Reading more...\nRows selected = 4. Reading more...\n",
				"Rows selected = 5\n");
		assertLacks(text, "100");
	}

	// job 8
	@Test
	public void repeatRunsTheBlockNTimes() {
		// Each pass sleeps 100 ms through the SLEEP alias, so three passes take at least 300 ms in
		// total; the block also holds a "#" line, an indented ECHO, a blank line and a two-line
		// insert.
		String text = run("CONNECT loop\ncreate table n (v int);\nCREATE ALIAS SLEEP FOR 'java.lang.Thread.sleep';\n"
				+ "REPEAT 3\n# note\ncall sleep(100);\n  ECHO pass;\ninsert into n\n values (1);\n\nEND\n"
				+ "select count(*) from n;\n");
		assertHas(text, "Repeat Counter = 2\n", "Repeat Counter = 1\n", "\n3\t\n");
		// ECHO keeps the trailing ';', so each pass prints "pass;" and three passes print it 3
		// times.
		assertEquals(3, occurrences(text, "pass;"));
		Matcher total = Pattern.compile("Total Repeat Loop's Elapsed time (\\d+) ms").matcher(text);
		assertTrue(text, total.find() && Long.parseLong(total.group(1)) >= 300);
		assertLacks(text, "Repeat Counter = 3", "Command not implemented");
	}

	@Test
	public void repeatMistakesDiscardTheBlock() {
		// The five REPEAT errors come from a missing count, a count of 0, a count of x, an empty
		// block, and a repeat nested inside a block; the END left over after that is reported as
		// not implemented.
		String text = run("REPEAT\nREPEAT 0\nREPEAT x\nREPEAT 2\nEND\nREPEAT 2\nECHO inner;\nrepeat 2\nEND\nECHO after\n", "-q");
		assertHas(text, "SQL: Missing repeat count", "SQL: Invalid repeat count 0", "SQL: Invalid repeat count x",
				"Command not implemented\nafter\n");
		assertEquals(5, occurrences(text, "Error in REPEAT command"));
		assertLacks(text, "inner;\n", "Repeat Counter");
	}

	// job 9
	@Test
	public void commandFilesReplaceTheInput() throws Exception {
		File plain = tmp.newFile("plain.sql");
		// The "#" line is skipped, so only the ECHO runs.
		Files.write(plain.toPath(), "# skipped;\nECHO from file\n".getBytes(StandardCharsets.UTF_8));
		File utf8 = tmp.newFile("utf8.sql");
		Files.write(utf8.toPath(), "ECHO h\u00e9llo\n".getBytes(StandardCharsets.UTF_8));

		// an argument starting with '/' counts as an option, so the files are named relative to here
		Path here = Paths.get("").toAbsolutePath();
		assertHas(run(null, "-c", here.relativize(plain.toPath()).toString()), "from file\n");
		assertHas(run(null, "-n", here.relativize(utf8.toPath()).toString()), "h\u00e9llo\n");
		// A missing command file is reported, with no space before the path, and reading goes on
		// from the current input.
		assertHas(run("CMDFILE " + tmp.getRoot() + "/missing.sql\nECHO still read\n"),
				"SQL: Could not open the command file" + tmp.getRoot() + "/missing.sql", "still read\n");
		// A readable command file replaces the input, so "ECHO never" is never read.
		String text = run("CMDFILE " + plain.getPath() + "\nECHO never\n");
		assertHas(text, "from file\n");
		assertLacks(text, "never", "skipped", "not connected");
	}

	// job 10
	@Test
	public void resultAndErrorFilesTakeTheOutput() throws Exception {
		File res = new File(tmp.getRoot(), "res.txt");
		File err = new File(tmp.getRoot(), "err.txt");
		String text = run("RESFILE " + tmp.getRoot() + "\nCONNECT files\n"
				+ "ERRFILE " + err + "\nselec 1;\nERRFILE " + tmp.getRoot() + "\nselec 2;\n"
				+ "RESFILE " + res + "\nselect 'to file';\nRESFILE " + tmp.getRoot() + "\nselect 'still';\nRESFILE\nERRFILE\n");
		assertHas(text, "SQL: Could not open the result file" + tmp.getRoot());
		assertLacks(text, "to file", "still", "Syntax error", "Could not open the error file");
		// The failed RESFILE on a folder leaves res.txt in use, so both selects land there.
		assertHas(new String(Files.readAllBytes(res.toPath())), "to file\t\n", "still\t\n");
		String errors = new String(Files.readAllBytes(err.toPath()));
		// The failed RESFILE on the folder is reported in err.txt because the error file was open
		// at that point.
		assertHas(errors, "SQL: Could not open the error file" + tmp.getRoot(), "SQL: Could not open the result file");
		// After ERRFILE fails on the folder, err.txt stays in use, so both bad statements write
		// their blocks there.
		assertEquals(2, occurrences(errors, "The following error information describes the failure"));
	}

	// job 11
	@Test
	public void echoPrintsItsText() {
		// Spaces after ECHO and at the end of the line are dropped; the inner space stays.
		assertEquals("spaced out\n", run("ECHO   spaced out  \n", "-q"));
	}

	// job 12
	@Test
	public void helpListsTheCommands() {
		// END outside a REPEAT block is reported as not implemented.
		String text = run("HELP\nEND\n");
		assertHas(text, "List of commands supported by Interactive SQL", "> REPEAT count", "> ROLLBACK",
				"Command not implemented");
	}

	// job 13
	@Test
	public void transactionsCommitAndRollBack() {
		// The rollback drops row 1 and the commit keeps row 2, so the final select shows one row,
		// V = 2.
		String text = run("AUTOCOMMIT maybe\nCOMMIT\nROLLBACK\nAUTOCOMMIT ON\n"
				+ "CONNECT tx\ncreate table t (v int);\nAUTOCOMMIT OFF\n"
				+ "insert into t values (1);\nROLLBACK\ninsert into t values (2);\nCOMMIT\nautocommit on\n"
				+ "select * from t;\n");
		assertHas(text, "Only ON|OFF option supported with AutoCommit command.", "SQL: rolling back transaction",
				"SQL: committing transaction", "V\t\n2\t\n\nRows selected = 1");
		assertEquals(2, occurrences(text, "There is no active transaction"));
		assertEquals(3, occurrences(text, "You are not connected to any database"));
	}

	// job 14
	@Test
	public void exitQuitAndEndOfInputEndTheSession() {
		// EXIT, quit and end of input each stop the loop before any later line runs.
		assertEquals("one\n", run("ECHO one\nEXIT\nECHO two\n", "-q"));
		assertEquals("one\n", run("echo one\nquit\nECHO two\n", "-q"));
		assertEquals("one\n", run("ECHO one\n", "-q"));
	}

	@Test
	public void commandsAreKnownInUpperOrLowerCaseOnly() {
		// Only all-lower or all-upper commands are recognised; the mixed-case and indented lines
		// go to the database as SQL and are refused as not connected, and the "#" line is skipped.
		String text = run("echo lower\nEcho mixed;\n  ECHO spaced;\n# ECHO comment\n", "-q");
		assertHas(text, "lower\n");
		assertEquals(2, occurrences(text, "You are not connected to any database"));
		assertLacks(text, "mixed", "spaced", "comment");
	}
}
