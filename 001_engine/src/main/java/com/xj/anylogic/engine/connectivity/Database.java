package com.xj.anylogic.engine.connectivity;

import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.internal.support.OwnedObject;
import com.xj.anylogic.engine.internal.support.PackedString;
import com.xj.anylogic.engine.internal.support.SnapshotUtils;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Class for working with databases. Using the class, you can read and write data
 * (single values, rows, matrices), work with result sets, and access the underlying JDBC connection.<p>
 * To use it, create a connection to a data source with one of the constructors. Usage example:
 * <pre>
 * {@code Database db = new Database(this, "My Database", "file.xlsx", null, null);
 * db.connect();
 * try {
 *     ResultSet rs = db.getTableResultSet("[Sheet1$]", null, null, null);
 *     while (rs.next()) {
 *         System.out.println(rs.getDouble("TIME_AVG"));
 *     }
 *     rs.close();
 * } finally {
 *     db.disconnect();
 * }}
 * </pre>
 * To select specific columns, pass them to getTableResultSet or getQueryResultSet, for example:<br>
 * <tt> db.getQueryResultSet("SELECT * FROM [file.csv]", "[TIME_AVG], [TIME_MIN]", null, null) </tt>.<p>
 * To select specific rows, pass a column and a value, for example:<br>
 * <tt> db.getTableResultSet("file.csv", null, "TIME_AVG", "19.516") </tt><br>
 * or <br>
 * <tt> db.getQueryResultSet("SELECT * FROM [file.csv]", "*", "[TIME_AVG]", "19.516") </tt><br>
 * TIME_AVG in the example is a column name, and 19.516 - value.
 */
public final class Database extends ConnectivityObject implements OwnedObject {
	private static final long serialVersionUID = 7583074421627736420L;
	/** The name of the Sun JDBC-ODBC Bridge JDBC Driver. */
	public static final String DRIVER_SUN_JDBC_ODBC = "sun.jdbc.odbc.JdbcOdbcDriver";
	/** The name of the Microsoft JDBC Driver for SQL Server.*/
	public static final String DRIVER_JDBC_MICROSOFT_SQLSERVER = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
	/** The name of the JTDS JDBC Driver. */
	public static final String DRIVER_JTDS_JDBC = "net.sourceforge.jtds.jdbc.Driver";

	private static final String DRIVER_MS_ACCESS_MDB = "Microsoft Access Driver (*.mdb)";
	private static final String DRIVER_MS_ACCESS_ACCDB = "Microsoft Access Driver (*.mdb, *.accdb)";
	private static final String DRIVER_MS_EXCEL_XLS = "Microsoft Excel Driver (*.xls)";
	private static final String DRIVER_MS_EXCEL_XLSX = "Microsoft Excel Driver (*.xls, *.xlsx, *.xlsm, *.xlsb)";

	/** Contains driver type's name and their extensions
	 *  Order is important */
	private final static String[][] extensionDrivers = {
		{ ".mdb", DRIVER_MS_ACCESS_MDB },
		{ ".accdb", DRIVER_MS_ACCESS_ACCDB },
		{ ".xls", DRIVER_MS_EXCEL_XLS },
		{ ".xlsx", DRIVER_MS_EXCEL_XLSX },
		{ ".xlsm", DRIVER_MS_EXCEL_XLSX },
		{ ".xlsb", DRIVER_MS_EXCEL_XLSX }
	};

	/**
	 * Transient, so it is restored through restoreOwner after deserialization.
	 */
	transient Presentable owner;
	private String name3;
	private String connectionUrl;
	private Properties connectionProperties;

	private transient Connection connection = null; //synchronized by the 'lock' monitor, see 'ensureConnection'
	private transient Object lock = new Object();
	/**
	 * Not transient, so resources are serialized and relinked in readObject.
	 */
	private final List<DatabaseObject> resources = new ArrayList<DatabaseObject>();
	private transient String cachedDescription = null;
	/**
	 * Transient, and recreated empty in readObject.
	 */
	private transient List<Statement> statements = new ArrayList<Statement>();
	private transient List<ResultSet> resultSets = new ArrayList<ResultSet>();

	private Database(final Presentable owner, final String pName, final String driver, final String url, final Properties properties) {
		super(pName);
		if (owner == null) throw new IllegalArgumentException("Presentable 'owner' is null");
		this.owner = owner;
		if (url == null || url.length() == 0) throw new IllegalArgumentException("Database Connection URL is not specified");
		// Construction is refused while the owner's presentation reports mode 1. The exception is
		// passed through SnapshotUtils.keepLastFrame before it is thrown.
		if (owner.getPresentation() != null && owner.getPresentation().getMode() == 1) {
			throw SnapshotUtils.keepLastFrame(new RuntimeException(new PackedString(new long[]{676887879544307930L, 2763354690386654836L,
					7123373682880977722L, -2620132638926906648L, 4296835223558898771L, 4261874834035985469L,
					2300922526161845694L, -2359815895312369866L, -7729260007186577564L}).toString()));
		}
		try {
			Class.forName(driver); //load the associated JDBC Driver
		} catch (final ClassNotFoundException e) {
			throw new RuntimeException("Database (\"" + pName + "\"): Couldnot load database JDBC Driver \"" + driver + "\" (class not found)");
		}
		this.connectionUrl = url;
		this.connectionProperties = properties;
	}

	/** Create a new database instance connecting to an SQL server.
	 *
	 * @param owner 	Presentable object
	 * @param name	the name of the database object
	 * @param driver	the fully qualified name of the JDBC driver: {@link #DRIVER_SUN_JDBC_ODBC}, {@link #DRIVER_JTDS_JDBC} or {@link #DRIVER_JDBC_MICROSOFT_SQLSERVER}
	 * @param host the server host name (or IP address)
	 * @param databaseName	a database name of sql server to connect to
	 * @param user	the username for connecting to the database
	 * @param password the password for connecting to the database
	 */
	public Database(final Presentable owner, final String name, final String driver, final String host, final String databaseName, final String user, final char[] password) {
		// buildUrl and selectProperties run before the private constructor, so a missing host or
		// database name, or an unsupported driver, throws IllegalArgumentException before any
		// driver class is loaded.
		this(owner, name, driver, buildUrl(driver, host, databaseName, user, password), selectProperties(driver, user, password));
	}

	/** Create a new database instance.
	 *  Use this constructor for custom connection URLs, including username and password. */
	public Database(final Presentable owner, final String name, final String driver, final String url, final String user, final char[] password) {
		this(owner, name, driver, url, buildProperties(user, password));
	}

	/** Create a new database instance for a database file that requires no username and password.
	 *
	 * @param owner Presentable object
	 * @param name the name of the database object
	 * @param databaseFile the path to the database file
	 */
	public Database(final Presentable owner, final String name, final String databaseFile) {
		this(owner, name, databaseFile, (String) null, (char[]) null);
	}

	/**
	 * Construct a database connection for a database which is a Microsoft Access or Microsoft Excel file.
	 * The JDBC-ODBC driver is chosen by the file extension (.mdb, .accdb, .xls, .xlsx, .xlsm, .xlsb).
	 *
	 * @param owner Presentable object
	 * @param name the name of the database object
	 * @param databaseFile the path to the database file
	 * @param user login of user to access the DataSource
	 * @param password password of user associated with specified login
	 */
	public Database(final Presentable owner, final String name, final String databaseFile, final String user, final char[] password) {
		// buildFileUrl checks the file and its extension first. A missing file, a directory or an
		// unknown extension throws IllegalArgumentException.
		this(owner, name, "sun.jdbc.odbc.JdbcOdbcDriver", buildFileUrl(databaseFile, name), buildProperties(user, password));
	}

	/** Builds a set of properties for the database object, given the user name and password */
	private static Properties buildProperties(final String user, final char[] password) {
		final Properties result = new Properties();
		if (user != null) result.put("user", user);
		// The password is kept as a String in the properties until onDestroy removes it.
		if (password != null) result.put("password", String.copyValueOf(password));
		return result;
	}

	/** Builds a URL string for a database driver, using the given driver type, host, database, user and password */
	private static String buildUrl(final String driver, final String host, final String databaseName, final String user, final char[] password) {
		if (host == null || host.length() == 0) throw new IllegalArgumentException("Host is not specified for the Database");
		if (databaseName == null || databaseName.length() == 0) throw new IllegalArgumentException("Database Name is not specified for the Database");
		if ("sun.jdbc.odbc.JdbcOdbcDriver".equals(driver)) {
			return "jdbc:odbc:DRIVER={SQL Server};" + (host == null ? "" : "SERVER=" + host + ";") + (databaseName == null ? "" : "Database=" + databaseName);
		} else if ("net.sourceforge.jtds.jdbc.Driver".equals(driver)) {
			// jTDS always gets port 1433 in the URL. User and password reach the driver only
			// through the properties from selectProperties.
			return "jdbc:jtds:sqlserver://" + host + ":1433/" + databaseName;
		} else if (DRIVER_JDBC_MICROSOFT_SQLSERVER.equals(driver)) {
			return "jdbc:sqlserver:" + (host == null ? "" : "//" + host) + (databaseName == null ? "" : ";databaseName=" + databaseName)
					+ (user != null && user.trim().length() > 0 ? ";userName=" + user + (password != null ? ";password=" + String.copyValueOf(password) : "") : "");
		} else {
			throw new IllegalArgumentException("Unsupported driver (" + driver + ") for SQL server connection.\nPlease use \"Other Database\" type in the AnyLogic");
		}
	}

	private static Properties selectProperties(final String driver, final String user, final char[] password) {
		// Empty properties, because buildUrl already puts userName and password into the URL for
		// this driver.
		if (DRIVER_JDBC_MICROSOFT_SQLSERVER.equals(driver)) return new Properties();
		else return buildProperties(user, password);
	}

	/** Checks if the given string ends with the given suffix, case-insensitive */
	private static boolean endsWithIgnoreCase(final String original, final String suffix) {
		// A suffix longer than the string gives a negative index, and the method returns false
		// instead of throwing. Example: "a.mdb" against ".accdb" gives 5 - 6 = -1.
		final int startIndex = original.length() - suffix.length();
		return startIndex >= 0 && original.substring(startIndex, original.length()).equalsIgnoreCase(suffix);
	}

	/** 
	 * Check if file exists, and return the file's absolute path.
	 * @param databaseFileName path to the file
	 * @param name is used to produce error messages only
	 * @return the absolute path to the database file
	 */
	private static String resolveDatabaseFile(final String databaseFileName, final String name) {
		if (databaseFileName == null || databaseFileName.length() == 0) {
			throw new IllegalArgumentException("Database file is not specified for database \"" + name + "\""); //databaseFile is not specified
		}
		final File file = new File(databaseFileName);
		if (!file.exists() || file.isDirectory()) {
			throw new IllegalArgumentException("Database file not found for database \"" + name + "\""); //databaseFile is not found or is directory
		}
		// The absolute path goes into the URL, so the connection does not depend on the working
		// directory at connect time.
		return file.getAbsolutePath();
	}

	/** Builds a simple URL for database files, using their name (i.e. path) to check the extension */
	private static String buildFileUrl(final String databaseFileName, final String name) {
		final String databaseFile = resolveDatabaseFile(databaseFileName, name);
		String driver = null;
		// The first entry whose suffix matches wins. The comparison ignores case, so "DATA.XLSX"
		// matches ".xlsx".
		for (final String[] extDriver : Database.extensionDrivers) {
			if (endsWithIgnoreCase(databaseFile, extDriver[0])) {
				driver = extDriver[1];
				break;
			}
		}
		if (driver == null) {
			throw new IllegalArgumentException("Unknown file extension for databate \"" + name + "\"");
		}
		// Excel drivers get HDR=NO and Access drivers do not. Example: "C:\d\a.xlsx" gives
		// "jdbc:odbc:DRIVER={Microsoft Excel Driver (*.xls, *.xlsx, *.xlsm,
		// *.xlsb)};DBQ=C:\d\a.xlsx;READONLY=false;HDR=NO".
		return "jdbc:odbc:DRIVER={" + driver + "};" + "DBQ=" + databaseFile + ";READONLY=false" + (driver.equals(Database.DRIVER_MS_EXCEL_XLS) || driver.equals(Database.DRIVER_MS_EXCEL_XLSX) ? ";HDR=NO" : "");
	}

	/** Masks a password given in a connection URL */
	private static String hidePassword(final String url) {
		// Only the lowercase ";password=" segment is masked, up to the next ';'. Example:
		// "x;password=abc;y=1" becomes "x;password=*;y=1".
		return url == null ? null : url.replaceAll(";password=[^;]*", ";password=*");
	}

	/** Disconnects, destroys all resources and forgets the password */
	@Override
	protected final void onDestroy() {
		// Disconnect first so result sets, statements and the connection are closed, and resources
		// prepared, before the resources are destroyed.
		disconnect();
		// Iterates from the end because a destroyed resource is expected to leave the list.
		// Removing at the tail keeps the remaining indices valid and hits the fast path in
		// removeResource.
		for (int i = resources.size() - 1; i >= 0; i--) {
			resources.get(i).destroy();
		}
		if (!resources.isEmpty()) {
			assert false: "at least one resource wasn't destroyed while clearing a database resource list";
			resources.clear(); //just for the sake of safety
		}
		// connectionProperties is never null here, since every constructor passes a Properties
		// built by buildProperties or selectProperties.
		connectionProperties.remove("password"); //Avoid storing the password in memory
	}

	/** @return a human-readable description of this database object, with its connection properties (password masked) and connection state */
	@Override
	public final String toString() {
		// The description is built once. The URL and properties it reads are not replaced after
		// construction, and the password is already masked in it.
		if (cachedDescription == null) {
			final StringBuilder sb = new StringBuilder("Database").append(":\n");
			sb.append("\tConnection URL=").append(hidePassword(connectionUrl)).append("\n");
			for (final Map.Entry entry : connectionProperties.entrySet()) {
				final Map.Entry entryAsserted = (Map.Entry) entry;
				final Object key = entryAsserted.getKey();
				sb.append("\t").append(key).append("=").append(key.equals("password") ? "*" : entryAsserted.getValue()).append("\n");
			}
			cachedDescription = sb.toString();
		}
		final String result = cachedDescription;
		// Only the connection state is read per call. It is read under the lock that guards
		// connection.
		synchronized (lock) {
			return result + (connection != null ? "Connected" : "Disconnected");
		}
	}

	/**	 Disconnect a database from the data source that is associated with this Database
	 * @throws RuntimeException when an existing connection couldn't be closed
	 */
	public final void disconnect() {
		checkNotDestroyed();
		// Result sets are closed first: closing one also closes its cached statement and removes
		// it from the list through onResultSetClosed. Iterating from the end matches
		// removeLastMatch.
		for (int i = resultSets.size() - 1; i >= 0; i--) {
			resultSets.get(i).close();
		}
		if (!resultSets.isEmpty()) {
			assert false; //All resultSets should be closed before
			resultSets.clear(); //just in case
		}
		// Statements from getStatement are closed next. Each close removes it from the list
		// through onStatementClosed.
		for (int i = statements.size() - 1; i >= 0; i--) {
			statements.get(i).close();
		}
		if (!statements.isEmpty()) {
			assert false; //All statements should be closed before
			statements.clear(); //just in case
		}
		// Resources are told about the disconnect before the connection goes away, while they can
		// still use it.
		for (int i = resources.size() - 1; i >= 0; i--) {
			resources.get(i).prepareForDisconnect(); //command the resources to be prepared for disconnection of the database
		}
		if (connection != null) { //optimization: don't use synchronization if there is no connection up
			synchronized (lock) {
				// Checked again under the lock, because another thread may have cleared the
				// connection since the unsynchronized check.
				if (connection != null) {
					try {
						if (!connection.isClosed()) {
							connection.close();
						}
					} catch (final SQLException e) {
						throw new RuntimeException("Couldnot close connection", e);
					} finally {
						// Cleared even when close() fails, so the next ensureConnection opens a
						// fresh connection.
						connection = null;
					}
				}
			}
		}
	}

	/**	 Returns the {@linkplain java.sql.Connection} object associated with this {@linkplain Database},
	 * initializing it, if necessary by connecting to the preset data source.
	 *
	 * @return a fully-initialized connection object associated with this object
	 *
	 * <b>Note:</b> this {@linkplain Database} object is still the owner of
	 * the returned connection object, and any contained resources, so invoking
	 * the {@linkplain java.sql.Connection#close()} operation on the returned object
	 * is discouraged. However, all other operations can be
	 * safely called upon that object.
	 *
	 * @throws RuntimeException, if a connection could not be established
	 */
	public final Connection getConnection() {
		return ensureConnection();
	}

	/** Ensures that the connection is established and returns the connection object */
	final Connection ensureConnection() {
		checkNotDestroyed();
		if (connection == null) {
			synchronized (lock) {
				// The second check under the lock ensures that concurrent callers open only one
				// connection.
				if (connection == null) {
					try {
						// The same mode 1 refusal as in the constructor, checked again on every
						// new connection.
						if (owner.getPresentation() != null && owner.getPresentation().getMode() == 1) {
							throw SnapshotUtils.keepLastFrame(new RuntimeException(new PackedString(new long[]{-1024944761924412804L, 3401082748104186126L,
									1276089408360608944L, -3085018906502254949L, -2042589920929012621L,
									-3177975167824865777L, -4322787487737380333L, 9219931496290189588L,
									7456102348775281991L}).toString()));
						}
						// The driver gets a copy of the properties, so it cannot change the stored
						// set.
						connection = DriverManager.getConnection(connectionUrl, (Properties) connectionProperties.clone());
					} catch (final SQLException e) {
						// The message carries the masked URL and the user name, never the
						// password.
						throw new RuntimeException(new PackedString(new long[]{3005933655045515631L,
								-9060330610531052178L, -4350017360510171783L, -290442839946906751L,
								1460472232156745949L, -7465624004117520894L}).toString() //
								+ hidePassword(connectionUrl) + new PackedString(new long[]{-8574079711454111719L, 180982911001295266L,
								-3600167925814569462L}).toString() + connectionProperties.getProperty("user") + "\"", e);
					}
				}
			}
		}
		return connection;
	}

	/** Add the parameter to the list of opened resources */
	final void addResource(final DatabaseObject resource) {
		checkNotDestroyed();
		// Duplicates are ignored, so each resource is listed at most once.
		if (!resources.contains(resource))
			resources.add(resource);
	}

	/** Remove the parameter object from the list of open resources */
	final void removeResource(final DatabaseObject resource) {
		checkNotDestroyed();
		// Fast path: when the resource is the last entry, it is removed by index and identity
		// without any equals() calls. Otherwise remove(Object) drops the first entry that is
		// equal.
		final int indexToCheck = resources.size() - 1;
		//Try checking against the last element by index to avoid redundant equals() methods calls
		if (!(indexToCheck >= 0 && resources.get(indexToCheck) == resource)) {
			resources.remove(resource);
		} else {
			resources.remove(indexToCheck);
		}
	}

	/** Connect a database to the data source that is associated with this Database */
	public final boolean connect() {
		// ensureConnection throws on failure, so this returns true or throws.
		if (ensureConnection() != null) return true;
		return false;
	}

	/** Returns a new wrapper for {@link java.sql.Statement}, bound to this database */
	public final Statement getStatement() {
		try {
			// Registered so that disconnect closes it.
			final Statement s = new Statement(ensureConnection().createStatement(), this);
			statements.add(s);
			return s;
		} catch (final SQLException e) {
			throw new RuntimeException("Couldnot create statement", e);
		}
	}

	/** Return a single value (first column of the first row) from the requested query of the database

		@param query	a query that should be provided as a string

		@return result	a value which is retrieved from the data source, or null if the query returned no rows

	 */
	public final String getValue(final String query) {
		checkNotDestroyed();
		try {
			// This statement is not tracked. It is closed in finally whether the query succeeds or
			// fails.
			final java.sql.Statement stmt = ensureConnection().createStatement();
			try {
				final java.sql.ResultSet rs = stmt.executeQuery(query);
				if (!rs.next()) { //no value found
					rs.close();
					return null;
				}
				// JDBC column indexes start at 1.
				final String result = rs.getString(1); //first column's value
				rs.close();
				return result;
			} finally {
				stmt.close();
			}
		} catch (final SQLException e) {
			throw new RuntimeException("Error occured when retrieving data using getValue()", e);
		}
	}


	/** Retrieve the contents of a single row of the query from this database

		@param query	a query that should be provided as a string

		@return result	a map (associative array) containing contents of the first row, or null if the query returned no rows
	 */
	public final Map<String, String> getRow(final String query) {
		checkNotDestroyed();
		try {
			final java.sql.Statement stmt = ensureConnection().createStatement();
			try {
				final java.sql.ResultSet rs = stmt.executeQuery(query);
				if (!rs.next()) {
					rs.close();
					return null;
				}
				final Map<String, String> result = new HashMap<String, String>();
				// Keys are column labels, so two columns with the same label collapse into one map
				// entry.
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					final String columnName = rs.getMetaData().getColumnLabel(i); //get column names from database
					result.put(columnName, rs.getString(columnName));
				}
				rs.close();
				return result;
			} finally {
				stmt.close();
			}
		} catch (final SQLException e) {
			throw new RuntimeException("Error occured when retrieving data using getRow()", e);
		}
	}

	/**
	 * Retrieve data from the given query response and store as a matrix (two-dimensional array) of the given type

		@param query	a query that should be provided as a string
		@param type	has to be one of 'byte', 'short', 'int', 'long', 'float', 'double', 'boolean', or 'String'. The corresponding matrix will be constructed, and returned as {@linkplain java.lang.Object}.

	  @return result	two-dimensional array of requested type, or null if there is no data

	 * @see #getTableResultSet(String, String, String, String)
	 */
	public final Object getMatrix(final String query, final String type) {
		checkNotDestroyed();
		// The type is checked before any statement is opened. Names are case-sensitive, so
		// "Double" is rejected.
		if (!type.equals("byte") && !type.equals("short") && !type.equals("int") && !type.equals("long") && !type.equals("float") && !type.equals("double")
				&& !type.equals("boolean") && !type.equals("String")) {
			throw new IllegalArgumentException("Unsupported type: " + type);
		}
		try {
			final java.sql.Statement stmt = ensureConnection().createStatement();
			try {
				final java.sql.ResultSet rs = stmt.executeQuery(query);
				final int nColumns = rs.getMetaData().getColumnCount();
				// Zero columns gives null rather than an empty matrix.
				if (nColumns == 0) {
					rs.close();
					return null;
				}
				final List<Object> list2D = new ArrayList<Object>(); //there are objects of type 1D arrays: byte[], String[], double[] etc.
				// Each row is copied into a new array. SQL NULL reads as 0 or false for primitive
				// types and as null for String.
				while (rs.next()) {
					Object list1D = new Object();

					if (type.equals("byte")) {
						list1D = new byte[nColumns];
					}

					if (type.equals("short")) {
						list1D = new short[nColumns];
					}

					if (type.equals("int")) {
						list1D = new int[nColumns];
					}

					if (type.equals("long")) {
						list1D = new long[nColumns];
					}

					if (type.equals("float")) {
						list1D = new float[nColumns];
					}

					if (type.equals("double")) {
						list1D = new double[nColumns];
					}

					if (type.equals("boolean")) {
						list1D = new boolean[nColumns];
					}

					if (type.equals("String")) {
						list1D = new String[nColumns];
					}

					for (int i = 0; i < nColumns; i++) {
						if (type.equals("byte")) {
							((byte[]) list1D)[i] = rs.getByte(i + 1);
						}

						if (type.equals("short")) {
							((short[]) list1D)[i] = rs.getShort(i + 1);
						}

						if (type.equals("int")) {
							((int[]) list1D)[i] = rs.getInt(i + 1);
						}

						if (type.equals("long")) {
							((long[]) list1D)[i] = rs.getLong(i + 1);
						}

						if (type.equals("float")) {
							((float[]) list1D)[i] = rs.getFloat(i + 1);
						}

						if (type.equals("double")) {
							((double[]) list1D)[i] = rs.getDouble(i + 1);
						}

						if (type.equals("boolean")) {
							((boolean[]) list1D)[i] = rs.getBoolean(i + 1);
						}

						if (type.equals("String")) {
							((String[]) list1D)[i] = rs.getString(i + 1);
						}
					}
					list2D.add(list1D);
				}
				final int nRows = list2D.size();
				// A query with no rows also gives null rather than an empty matrix.
				if (nRows == 0) {
					rs.close();
					return null;
				}

				Object result = new Object();

				if (type.equals("byte")) {
					result = new byte[nRows][nColumns];
				}

				if (type.equals("short")) {
					result = new short[nRows][nColumns];
				}

				if (type.equals("int")) {
					result = new int[nRows][nColumns];
				}

				if (type.equals("long")) {
					result = new long[nRows][nColumns];
				}

				if (type.equals("float")) {
					result = new float[nRows][nColumns];
				}

				if (type.equals("double")) {
					result = new double[nRows][nColumns];
				}

				if (type.equals("boolean")) {
					result = new boolean[nRows][nColumns];
				}

				if (type.equals("String")) {
					result = new String[nRows][nColumns];
				}

				// The row arrays replace the inner arrays allocated above. Example: 3 rows of 2
				// int columns give an int[3][2].
				for (int i = 0; i < nRows; i++) {
					final Object anArray = list2D.get(i);
					if (type.equals("byte")) {
						((byte[][]) result)[i] = (byte[]) anArray;
					}

					if (type.equals("short")) {
						((short[][]) result)[i] = (short[]) anArray;
					}

					if (type.equals("int")) {
						((int[][]) result)[i] = (int[]) anArray;
					}

					if (type.equals("long")) {
						((long[][]) result)[i] = (long[]) anArray;
					}

					if (type.equals("float")) {
						((float[][]) result)[i] = (float[]) anArray;
					}

					if (type.equals("double")) {
						((double[][]) result)[i] = (double[]) anArray;
					}

					if (type.equals("boolean")) {
						((boolean[][]) result)[i] = (boolean[]) anArray;
					}

					if (type.equals("String")) {
						((String[][]) result)[i] = (String[]) anArray;
					}
				}
				rs.close();
				return result;
			} finally {
				stmt.close();
			}
		} catch (final SQLException e) {
			throw new RuntimeException("Error occured when retrieving data using getMatrix()", e);
		}
	}


	/** Return new ResultSet of Database using a given table

		@param table	the name of the table in the database to get the result set from
		@param columns	the list of columns to return.  If set to null, all columns will be returned
		@param whereColumn	the column to compare the value during the selection
		@param whereValue	the value for selection
		@return the newly created ResultSet
	 */
	public final ResultSet getTableResultSet(final String table, final String columns, final String whereColumn, final String whereValue) {
		checkNotDestroyed();
		// whereValue is inserted as given, so text values must carry their own quotes. Example:
		// ("t", null, "NAME", "'A'") gives "SELECT * FROM t WHERE [NAME] = 'A'".
		String query = "SELECT " + (columns != null ? columns : "*") + " FROM " + table;
		if (whereColumn != null) {
			query += " WHERE [" + whereColumn + "] = " + whereValue;
		}
		return getResultSet(query);
	}

	/** Return new ResultSet of the model database using a custom query

		@param sql	the SQL query string for selecting data from the database
		@param columns	the list of columns to return.  If set to null, the query is used as is and the selection is ignored
		@param whereColumn	the column to compare the value during the selection
		@param whereValue	the value for selection
		@return the newly created ResultSet
	 */
	public final ResultSet getQueryResultSet(final String sql, final String columns, final String whereColumn, final String whereValue) {
		checkNotDestroyed();
		String myQuery = sql;
		if (columns != null) {
			// The original query becomes a subquery. Unlike getTableResultSet, whereColumn is not
			// bracketed, and with null columns the where arguments are ignored.
			myQuery = "SELECT " + columns + " FROM (" + sql + ")";
			if (whereColumn != null) {
				myQuery += " WHERE " + whereColumn + " = " + whereValue;
			}
		}
		return getResultSet(myQuery);
	}

	/**	Return new ResultSet of the database using the given query

		@param query	the SQL query string for selecting data from the database

	  @return the newly created ResultSet

	 */
	public final ResultSet getResultSet(final String query) {
		checkNotDestroyed();
		try {
			final java.sql.Statement javaStat = ensureConnection().createStatement();
			// Created with a null database, so it is not added to the statements list.
			// onResultSetClosed closes the result set's cached statement instead.
			final Statement stmt = new Statement(javaStat, null);
			final java.sql.ResultSet result = javaStat.executeQuery(query);
			final ResultSet rs = new ResultSet(stmt, result, this);
			// Tracked so that disconnect closes it if the caller does not.
			resultSets.add(rs);
			return rs;
		} catch (final SQLException e) {
			throw new RuntimeException("Error occured when executing SQL query for ResultSet", e);
		}
	}

	/**
	 * Modification of data with SQL statements   (like "INSERT", "DELETE", "UPDATE"). <p>

	  @param sqlQuery the SQL modification query
	  @return true if the query was executed
	  @throws RuntimeException if the query failed

	 */
	public final boolean modify(final String sqlQuery) {
		checkNotDestroyed();
		try {
			final java.sql.Statement stmt = ensureConnection().createStatement();
			try {
				stmt.executeUpdate(sqlQuery);
			} finally {
				stmt.close();
			}
			// Returns only true: any failure throws instead.
			return true;
		} catch (final SQLException e) {
			throw new RuntimeException("Error occured when executing SQL query in modify() method", e);
		}
	}

	/**
	 * Retrieve the java.sql.Types code of a given field in the database

		@param table the name of the database table
		@param field the field in the database
	   @return the type of the field, null if it cannot be determined
	 */
	public final Integer getFieldType(final String table, final String field) {
		checkNotDestroyed();

		try {
			final java.sql.Statement stmt = ensureConnection().createStatement();
			try {
				// Only the field name is bracketed. The table name is used as given.
				final java.sql.ResultSet rs = stmt.executeQuery("SELECT [" + field + "] FROM " + table);
				final int type = rs.getMetaData().getColumnType(1);
				rs.close();
				return new Integer(type);
			} finally {
				stmt.close();
			}
		} catch (final Throwable e) {
			return null;
		}
	}

	@Override
	protected final String getDescription() {
		return "Database";
	}

	/** Called when the object is collected by GC */
	@Override
	protected final void finalize() {
		destroy();
	}

	/** Restores the obligatory "owner" reference */
	@Override
	public final void restoreOwner(final Object newOwner) {
		// A non-Presentable argument leaves owner unchanged. Owner is transient and null after
		// deserialization until this is called.
		if (newOwner instanceof Presentable) {
			owner = (Presentable) newOwner;
		}
	}

	private void readObject(final ObjectInputStream s) throws IOException, ClassNotFoundException {
		s.defaultReadObject();
		// Transient fields are null after deserialization. connection stays null, so the next use
		// reconnects.
		lock = new Object(); //reinitialize
		statements = new ArrayList<Statement>();
		resultSets = new ArrayList<ResultSet>();
		// Resources are serialized with the database, but their link back to it has to be set
		// again.
		for (final DatabaseObject resource : resources) { //relink database object parents
			resource.setDatabase(this);
		}
	}

	@Override
	protected final void onResultSetClosed(final ResultSet rs) {
		try {
			// The result set's statement is closed first. The finally block removes the result set
			// from the list even if that close throws.
			final Statement cachedStatement = rs.getCachedStatement();
			cachedStatement.close();
		} finally {
			removeLastMatch(resultSets, rs);
		}
	}

	@Override
	protected final void onStatementClosed(final Statement s) {
		removeLastMatch(statements, s);
	}

	@Deprecated
	public final void releaseStatement(final Statement statement) {
		// The same as calling statement.close(), which reaches onStatementClosed.
		statement.close();
	}

	@Deprecated
	public final void closeResultSet(final ResultSet resultSet) {
		// The same as calling resultSet.close(), which reaches onResultSetClosed.
		resultSet.close();
	}

    /**
     * Exposes the wrapped JDBC statement. Closing it directly bypasses the tracking in this class.
     */
    public static java.sql.Statement getSQLStatement(Statement statement) {
        return statement.statement;
    }

    /**
     * Exposes the wrapped JDBC result set. Closing it directly bypasses onResultSetClosed.
     */
    public static java.sql.ResultSet getSQLResultSet(ResultSet resultSet) {
        return resultSet.getDelegate();
    }
}
