/*
 * Runs the Database connectivity classes against real files in a temporary folder: an H2 database,
 * an Access file through UCanAccess, and an Excel workbook written with Apache POI. Each test
 * builds its model object with root, whose engine gets the execution mode that allows database
 * use. It then opens a Database, reads and changes data through it, and finishes with destroy. An
 * engine left in its default mode is expected to refuse these objects.
 */
package com.xj.anylogic.engine.connectivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.Engine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DatabaseTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A model object on an engine set up as the model's setupEngine does it. */
	static ActiveObject root() {
		// setVMethods(12454) is the same call TestExperiment.setupEngine makes; the refusal checks
		// use engines built without it.
		Engine engine = new Engine();
		engine.setVMethods(12454);
		return new ActiveObject(engine, null, null) {
		};
	}

	/** An H2 database file in the test folder, created with the given user and password. */
	String h2File(String name, String user, String password) throws SQLException {
		// MSSQLServer mode lets H2 read square-bracket identifiers such as [name], and
		// DATABASE_TO_UPPER=FALSE keeps lower-case names as written.
		String url = "jdbc:h2:file:" + new File(tmp.getRoot(), name) + ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE";
		// Connecting once creates the file with these credentials, so later connections must pass
		// the same user and password.
		DriverManager.getConnection(url, user, password).close();
		return url;
	}

	@Test
	public void readsModifiesAndClosesWhatItHandedOut() throws Exception {
		// the credentials must reach the driver
		Database db = new Database(root(), "db", "org.h2.Driver", h2File("model", "sa", "pw"), "sa", "pw".toCharArray());
		assertTrue(db.connect());
		db.modify("CREATE TABLE cities (id INT PRIMARY KEY, name VARCHAR(20), population INT)");
		db.modify("INSERT INTO cities VALUES (1, 'Alpha', 100), (2, 'Beta', 250)");

		assertEquals("250", db.getValue("SELECT population FROM cities WHERE id = 2"));
		// A query that finds no row gives null rather than an error.
		assertNull(db.getValue("SELECT name FROM cities WHERE id = 3"));
		assertEquals("Alpha", db.getRow("SELECT * FROM cities ORDER BY id").get("name"));
		// With "double", getMatrix returns a double[][] with one row per result row, in query
		// order.
		assertArrayEquals(new double[][] {{1, 100}, {2, 250}}, (double[][]) db.getMatrix("SELECT id, population FROM cities ORDER BY id", "double"));
		assertEquals(Integer.valueOf(Types.INTEGER), db.getFieldType("cities", "population"));

		ResultSet rs = db.getTableResultSet("cities", "name", "id", "2");
		assertTrue(rs.next());
		assertEquals("Beta", rs.getString(1));
		try {
			// Reading an unknown column is reported as a RuntimeException that wraps the driver's
			// SQLException.
			rs.getString("missing");
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof SQLException);
		}
		rs.close();
		// This result set, and the statement below, are not closed before disconnect.
		ResultSet open = db.getQueryResultSet("SELECT * FROM cities", "[name]", "[population]", "100");
		assertTrue(open.next());
		assertEquals("Alpha", open.getString("name"));

		Statement statement = db.getStatement();
		assertEquals(1, statement.executeUpdate("UPDATE cities SET population = 300 WHERE id = 2"));

		// disconnect closes the result set and the statement still open; the next call reconnects
		db.disconnect();
		for (Runnable use : new Runnable[] {() -> open.next(), () -> statement.executeUpdate("DELETE FROM cities")}) {
			try {
				use.run();
				fail();
			} catch (RuntimeException e) {
			}
		}
		// The update made before disconnect is still there, so it was committed, and getValue
		// reconnects by itself.
		assertEquals("300", db.getValue("SELECT population FROM cities WHERE id = 2"));
		db.destroy();
	}

	/**
	 * Row type for the query mapping: its public fields are filled from the mapped columns.
	 */
	public static class Order {
		public int id;
		public String item;
		public int qty;
		public Date placed;
	}

	@Test
	public void insertsUpdatesQueriesIntoObjectsAndLooksUpKeys() throws Exception {
		String url = h2File("orders", "sa", "");
		// The file was created with an empty password, and null is passed here.
		Database db = new Database(root(), "db", "org.h2.Driver", url, "sa", null);
		db.modify("CREATE TABLE orders (id INT PRIMARY KEY, item VARCHAR(20), qty INT, placed TIMESTAMP)");
		Date day = new GregorianCalendar(2020, 0, 15).getTime();

		// Each execute calls evaluateValues for one row. next is 1 and then 2, so the rows (1,
		// "item's 1", 10) and (2, "item's 2", 20) are inserted. The apostrophe must survive the
		// round trip, and each execute reports 1 row.
		Insert insert = new Insert("insert", db, "orders", new String[] {"id", "item", "qty", "placed"}) {
			int next = 1;

			@Override
			public void evaluateValues(Object[] values) {
				values[0] = next;
				values[1] = "item's " + next;
				values[2] = 10 * next++;
				values[3] = day;
			}
		};
		assertEquals(1, insert.execute());
		assertEquals(1, insert.execute());
		insert.finish();

		// Keyed on id: the row with key 2 gets qty 99 and item "bolt".
		Update update = new Update("update", db, "orders", "id", new String[][] {{"qty", "item"}}) {
			@Override
			public void evaluateValues(Object[] key, Object[][] params) {
				key[0] = 2;
				params[0][0] = 99;
				params[0][1] = "bolt";
			}
		};
		assertEquals(1, update.execute());
		update.finish();

		List<Order> orders = new ArrayList<Order>();
		// The table part carries its own ORDER BY. The column names in the pairs differ in case
		// from the table's columns, yet they still fill the Order fields.
		Query query = new Query("query", db, true, "orders ORDER BY id",
				new String[][] {{"id", "ID"}, {"item", "item"}, {"qty", "Qty"}, {"placed", "placed"}}) {
			@Override
			public Object createNewRowElementInstance() {
				return new Order();
			}

			@Override
			public void registerNewRowElement(Object object, boolean fillIndexes) {
				// Only the collected list receives the new rows; fillIndexes is not used here.
				orders.add((Order) object);
			}
		};
		assertEquals(2, query.executeAndMap());
		assertEquals("item's 1", orders.get(0).item);
		assertEquals(day, orders.get(0).placed);
		assertEquals(2, orders.get(1).id);
		assertEquals(99, orders.get(1).qty);

		// Maps the id column to item and reads the rows as they stand after the update.
		KeyValueTable<Integer, String> items = new KeyValueTable<Integer, String>("items", db, "orders", "id", "item");
		assertEquals("bolt", items.get(2));
		assertEquals(2, items.size());

		db.destroy();

		// database objects are refused when the engine's execution mode doesn't allow them
		Database closed = new Database(new ActiveObject(new Engine(), null, null) {
		}, "closed", "org.h2.Driver", url, "sa", null);
		try {
			new KeyValueTable<Integer, String>("items", closed, "orders", "id", "item");
			fail();
		} catch (RuntimeException e) {
		}
	}

	@Test
	public void opensAnAccessFileByName() throws Exception {
		File file = new File(tmp.getRoot(), "stock.accdb");
		// V2010 makes UCanAccess create a new .accdb file; the column name containing a space
		// needs brackets.
		try (Connection c = DriverManager.getConnection("jdbc:ucanaccess://" + file + ";newdatabaseversion=V2010")) {
			c.createStatement().execute("CREATE TABLE stock ([part name] VARCHAR(20), amount INTEGER)");
			c.createStatement().execute("INSERT INTO stock VALUES ('bolt', 40)");
			c.createStatement().execute("INSERT INTO stock VALUES ('nut', 15)");
		}
		// Opened from the file path alone, with no driver or URL given.
		Database db = new Database(root(), "access", file.getPath());
		assertEquals("15", db.getValue("SELECT amount FROM stock WHERE [part name] = 'nut'"));
		ResultSet rs = db.getQueryResultSet("SELECT * FROM stock", "[part name]", "[amount]", "40");
		assertTrue(rs.next());
		assertEquals("bolt", rs.getString(1));
		db.modify("UPDATE stock SET amount = 16 WHERE [part name] = 'nut'");
		db.destroy();

		// the change is in the file
		Database again = new Database(root(), "access", file.getPath());
		assertEquals("16", again.getValue("SELECT amount FROM stock WHERE [part name] = 'nut'"));
		again.destroy();
	}

	@Test
	public void opensAnExcelWorkbookByName() throws Exception {
		File file = new File(tmp.getRoot(), "results.xlsx");
		// A header row NAME, TIME_AVG and two data rows; the workbook is written and both streams
		// are closed before the Database opens the file.
		try (XSSFWorkbook workbook = new XSSFWorkbook(); OutputStream out = new FileOutputStream(file)) {
			Sheet sheet = workbook.createSheet("Sheet1");
			Row header = sheet.createRow(0);
			header.createCell(0).setCellValue("NAME");
			header.createCell(1).setCellValue("TIME_AVG");
			String[] names = {"a", "b"};
			double[] times = {19.516, 7.25};
			for (int r = 0; r < 2; r++) {
				Row row = sheet.createRow(r + 1);
				row.createCell(0).setCellValue(names[r]);
				row.createCell(1).setCellValue(times[r]);
			}
			workbook.write(out);
		}
		Database db = new Database(root(), "excel", file.getPath(), null, null);
		// The sheet is addressed as the table [Sheet1$]. The key value is an SQL string literal,
		// so it is passed quoted.
		ResultSet rs = db.getTableResultSet("[Sheet1$]", null, "NAME", "'b'");
		assertTrue(rs.next());
		assertEquals(7.25, rs.getDouble("TIME_AVG"), 0);
		rs.close();
		// Rows come back in sheet order.
		assertArrayEquals(new double[][] {{19.516}, {7.25}}, (double[][]) db.getMatrix("SELECT [TIME_AVG] FROM [Sheet1$]", "double"));
		db.destroy();
	}
}
