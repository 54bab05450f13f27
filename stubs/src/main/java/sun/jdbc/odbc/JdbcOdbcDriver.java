/*
 * Stand-in for the JDBC-ODBC bridge driver, which Java 8 and later no longer ship. It takes the
 * "jdbc:odbc:DRIVER={...};DBQ=<file>;..." URLs that connectivity.Database builds for database files
 * and hands each on to a served package: Access files (.mdb, .accdb) to UCanAccess; Excel workbooks
 * are read with Apache POI into a private in-memory H2 database in SQL Server mode, one table per
 * sheet named "<sheet>$" with the first row giving the column names, so the same bracketed SQL runs
 * (the ODBC Excel driver reads a header row by default; the URL's HDR is not one of its keywords).
 * Changes to an Excel workbook's tables stay in memory and are not written back to the file.
 * Other ODBC data sources are refused.
 */
package sun.jdbc.odbc;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class JdbcOdbcDriver implements Driver {

	private static final String PREFIX = "jdbc:odbc:";

	static {
		try {
			DriverManager.registerDriver(new JdbcOdbcDriver());
		} catch (final SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public Connection connect(final String url, final Properties info) throws SQLException {
		if (!acceptsURL(url)) return null;
		// Keys are matched case-sensitively here, unlike ODBC, whose connection-string keywords
		// ignore case. A lower-case "dbq=" gives an empty file name.
		final String driver = attribute(url, "DRIVER={", "}");
		final String file = attribute(url, "DBQ=", ";");
		if (driver.startsWith("Microsoft Access Driver")) {
			return DriverManager.getConnection("jdbc:ucanaccess://" + file, info);
		}
		if (driver.startsWith("Microsoft Excel Driver")) {
			return openWorkbook(new File(file));
		}
		throw new SQLException("No ODBC data source for DRIVER={" + driver + "}");
	}

	/** The URL's text between the key and the next end mark (or the URL's end); "" without the key. */
	private static String attribute(final String url, final String key, final String end) {
		final int start = url.indexOf(key);
		if (start < 0) return "";
		final int stop = url.indexOf(end, start + key.length());
		return url.substring(start + key.length(), stop < 0 ? url.length() : stop);
	}

	/** Loads every sheet of the workbook into a new private in-memory database and returns its connection. */
	private static Connection openWorkbook(final File file) throws SQLException {
		final Connection connection = DriverManager.getConnection("jdbc:h2:mem:;MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE");
		try (Workbook workbook = WorkbookFactory.create(file, null, true)) {
			final DataFormatter formatter = new DataFormatter();
			formatter.setUseCachedValuesForFormulaCells(true);
			for (final Sheet sheet : workbook) {
				loadSheet(connection, sheet, formatter);
			}
		} catch (final Exception e) {
			connection.close();
			throw e instanceof SQLException ? (SQLException) e : new SQLException("Couldn't read workbook " + file + ": " + e.getMessage(), e);
		}
		return connection;
	}

	/** Creates table "<sheet>$": the first used row names the columns, the others are its rows. */
	private static void loadSheet(final Connection connection, final Sheet sheet, final DataFormatter formatter) throws SQLException {
		final List<Row> rows = new ArrayList<Row>();
		int firstColumn = Integer.MAX_VALUE, lastColumn = -1;
		for (final Row row : sheet) {
			if (isBlank(row)) continue;
			rows.add(row);
			firstColumn = Math.min(firstColumn, row.getFirstCellNum());
			lastColumn = Math.max(lastColumn, row.getLastCellNum() - 1);
		}
		final int columns = lastColumn - firstColumn + 1;
		final String[] names = new String[Math.max(columns, 1)];
		final int[] types = new int[names.length];
		for (int c = 0; c < names.length; c++) {
			final Cell cell = rows.isEmpty() ? null : rows.get(0).getCell(firstColumn + c);
			final String name = cell == null ? "" : formatter.formatCellValue(cell).trim();
			names[c] = name.isEmpty() ? "F" + (c + 1) : name;
			types[c] = Types.NULL;
			for (int r = 1; r < rows.size(); r++) {
				final int type = typeOf(rows.get(r).getCell(firstColumn + c));
				// Every data row decides the column type, and a column of mixed types becomes
				// text. The ODBC Excel driver instead guesses the type from the first rows and
				// reads cells of any other type as null.
				if (type != Types.NULL) types[c] = types[c] == Types.NULL || types[c] == type ? type : Types.VARCHAR;
			}
		}

		final StringBuilder create = new StringBuilder("CREATE TABLE ").append(quote(sheet.getSheetName() + "$")).append(" (");
		final StringBuilder insert = new StringBuilder("INSERT INTO ").append(quote(sheet.getSheetName() + "$")).append(" VALUES (");
		for (int c = 0; c < names.length; c++) {
			create.append(c > 0 ? ", " : "").append(quote(names[c])).append(' ').append(
					types[c] == Types.DOUBLE ? "DOUBLE" : types[c] == Types.BOOLEAN ? "BOOLEAN" : types[c] == Types.TIMESTAMP ? "TIMESTAMP" : "VARCHAR");
			insert.append(c > 0 ? ", ?" : "?");
		}
		try (java.sql.Statement statement = connection.createStatement()) {
			statement.execute(create.append(')').toString());
		}
		try (PreparedStatement statement = connection.prepareStatement(insert.append(')').toString())) {
			for (int r = 1; r < rows.size(); r++) {
				for (int c = 0; c < names.length; c++) {
					statement.setObject(c + 1, valueOf(rows.get(r).getCell(firstColumn + c), types[c], formatter));
				}
				statement.executeUpdate();
			}
		}
	}

	private static boolean isBlank(final Row row) {
		for (final Cell cell : row) {
			if (typeOf(cell) != Types.NULL) return false;
		}
		return true;
	}

	/** The SQL type a cell's value has: DOUBLE, TIMESTAMP (date-formatted number), BOOLEAN, VARCHAR, or NULL when blank. */
	private static int typeOf(final Cell cell) {
		if (cell == null) return Types.NULL;
		final CellType type = cell.getCellType() == CellType.FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType();
		switch (type) {
		case NUMERIC:
			return DateUtil.isCellDateFormatted(cell) ? Types.TIMESTAMP : Types.DOUBLE;
		case BOOLEAN:
			return Types.BOOLEAN;
		case STRING:
			return cell.getStringCellValue().isEmpty() ? Types.NULL : Types.VARCHAR;
		case ERROR:
			return Types.VARCHAR;
		default:
			return Types.NULL;
		}
	}

	/** The cell's value for a column of the given type; a column of mixed types takes the text shown in the cell. */
	private static Object valueOf(final Cell cell, final int columnType, final DataFormatter formatter) {
		if (typeOf(cell) == Types.NULL) return null;
		switch (columnType) {
		case Types.DOUBLE:
			return cell.getNumericCellValue();
		case Types.TIMESTAMP:
			return new Timestamp(cell.getDateCellValue().getTime());
		case Types.BOOLEAN:
			return cell.getBooleanCellValue();
		default:
			return formatter.formatCellValue(cell);
		}
	}

	private static String quote(final String identifier) {
		return '"' + identifier.replace("\"", "\"\"") + '"';
	}

	@Override
	public boolean acceptsURL(final String url) {
		return url != null && url.startsWith(PREFIX);
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(final String url, final Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 2;
	}

	@Override
	public int getMinorVersion() {
		return 1;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
