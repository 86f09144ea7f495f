/*
 * Stand-in for the default driver jdbc.sql.oadriver, which is outside code that can't be had.
 * It takes the URLs that jdbcisql's init() builds from the prefix "jdbc:OpenAccess:" and the
 * data source name, and hands each connection on to an in-memory H2 database named after the
 * data source, kept as long as the program runs.
 */
package jdbc.sql;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class oadriver implements Driver {

	static final String URL_PREFIX = "jdbc:OpenAccess:";

	// init() loads this class, and loading it registers the driver
	static {
		try {
			DriverManager.registerDriver(new oadriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(URL_PREFIX);
	}

	/**
	 * CONNECT hands on user and password, CUSTOMCONNECT its UID and PWD attributes; both reach
	 * H2 as its user and password.
	 */
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		Properties h2info = new Properties();
		for (String name : info.stringPropertyNames()) {
			if (name.equalsIgnoreCase("user") || name.equalsIgnoreCase("UID")) {
				h2info.setProperty("user", info.getProperty(name));
			} else if (name.equalsIgnoreCase("password") || name.equalsIgnoreCase("PWD")) {
				h2info.setProperty("password", info.getProperty(name));
			}
		}
		String source = url.substring(URL_PREFIX.length());
		return DriverManager.getConnection("jdbc:h2:mem:" + source + ";DB_CLOSE_DELAY=-1", h2info);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
