package com.xj.anylogic.engine.connectivity;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

/**
 * A base class for SQL-based UPDATE statements with parameter-based assigns.
 * <p/>
 * For each array of columns given in the constructor, one statement
 * {@code UPDATE table SET [col1] = ?, ... WHERE [keyColumn] = ?} is built.
 * <p/>
 * The class is abstract: concrete implementation must define evaluateValues method.
 */
public abstract class Update extends DatabaseObject {

	/**
	 * statements and sql are transient. After deserialization, statements are prepared again on
	 * the next execute.
	 */
	private static final long serialVersionUID = -3689492234362554127L;


	/**
	 * Array of full SQL queries to be executed (i.e. with WHERE clauses).
	 */
	private final String[] sqlTexts;
	/**
	 * Array of keys used for filtering (WHERE clause) of each SQL query. Each value is intended to be set at
	 * {@link #evaluateValues(Object[], Object[][])} method.
	 */
	private final Object[] keyValues;
	/**
	 * Array of UPDATE parameters - values assigned to specified columns as parameters of PreparedStatement.
	 */
	private final Object[][] paramValues;

	/**
	 * Prepared statements, one for each SQL query.
	 */
	private transient PreparedStatement[] statements = null;
	/**
	 * String representation of the statement.
	 */
	private transient String sql = null;


	/**
	 * Instantiate {@code Update} - SQL-based UPDATE statement for a single table.
	 * <p/>
	 * All columns specified in each row of the {@code columns} array will be
	 * updated together in rows selected by the {@code keyColumn} value.
	 * 
	 * @param name
	 *            Name of this object.
	 * @param database
	 *            Database object, used for accessing the underlying table.
	 * @param masterTable
	 *            Name of the table to be updated.
	 * @param keyColumn
	 *            Database column to be used as filter.
	 * @param columns
	 *            Array of columns arrays to be updated.
	 */
	public Update(final String name, final Database database, final String masterTable, final String keyColumn,
			final String[][] columns) {
		super(name, database, true);

		final StringBuilder sb;

		// Must follow super(): checkEngine reads database.owner, which the superclass constructor
		// assigns.
		checkEngine();

		if (masterTable == null || masterTable.length() == 0) {
			throw new IllegalArgumentException("Update (\"" + name + "\"): Null or empty values are prohibited");
		}
		if (keyColumn == null || keyColumn.length() == 0) {
			throw new IllegalArgumentException("Update (\"" + name + "\"): Key column name should be specified");
		}
		if (columns == null || columns.length == 0) {
			throw new IllegalArgumentException("Update (\"" + name + "\"): Column to update should be specified");
		} else {
			sb = new StringBuilder();
			sqlTexts = new String[columns.length];
			keyValues = new Object[columns.length];
			// These arrays are filled in place by evaluateValues on every execute and reused
			// between calls. An entry left unset keeps its previous value.
			paramValues = new Object[columns.length][];

			for (int i = 0; i < columns.length; i++) {
				final String[] columnsToUpdate = columns[i];
				if (columnsToUpdate == null || columnsToUpdate.length == 0) {
					throw new IllegalArgumentException("Update (\"" + name + "\"): Column to update should be correctly specified");
				}

				paramValues[i] = new Object[columnsToUpdate.length];

				// build UPDATE sql for the specified table and parameters
				sb.replace(0, sb.length(), "UPDATE ");
				sb.append(masterTable);
				sb.append(" SET ");
				for (int p = 0; p < columnsToUpdate.length; p++) {
					sb.append('[').append(columnsToUpdate[p]).append("] = ?");
					if (p + 1 < columnsToUpdate.length) {
						sb.append(", ");
					}
				}
				sb.append(" WHERE [").append(keyColumn).append("] = ?");
				
				sqlTexts[i] = sb.toString(); // complete SQL query
			}
		}
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final String getDescription() {
		return "Update";
	}


	/**
	 * Generate values for the statement.
	 * 
	 * @param key
	 *            Must be filled in with key values, one per each column array
	 *            given in the constructor.
	 * @param params
	 *            Values of the columns to be updated, one array per each
	 *            column array given in the constructor.
	 */
	public abstract void evaluateValues(final Object[] key, final Object[][] params);


	/**
	 * Execute SQL request. Will throw RuntimeException if encounters an error.
	 * 
	 * @return Number of updated rows (cumulative - sum of number of rows in all
	 *         update statements).
	 */
	public int execute() {
		int result = 0;
		checkNotDestroyed();
		// Statements are prepared on the first execute and reused. finish() clears them, so the
		// next execute prepares them again.
		if (statements == null) {
			statements = new PreparedStatement[sqlTexts.length];
			for (int i = 0; i < sqlTexts.length; i++) {
				try {
					statements[i] = database.ensureConnection().prepareStatement(sqlTexts[i]);
				} catch (final SQLException e) {
					try {
						finish();
					} catch (final RuntimeException closeFailure) {
						e.addSuppressed(closeFailure);
					}
					throw new RuntimeException("Couldnot prepare statement for query " + sqlTexts[i], e);
				}
			}
		}
		// Called on every execute, before any parameter is bound.
		evaluateValues(keyValues, paramValues);
		try {
			int parameterId;
			for (int i = 0; i < statements.length; i++) {
				final PreparedStatement statement = statements[i];
				final Object[] paramsValues = paramValues[i];

				// JDBC parameters are 1-based. Column values take 1..k in order and the key takes
				// k+1, matching the placeholder order in the SQL.
				parameterId = 1;
				for (int p = 0; p < paramsValues.length; p++) {
					final Object parameter = paramsValues[p];
					// A java.util.Date that is not already a Timestamp is bound as a Timestamp
					// with the same milliseconds. This includes java.sql.Date.
					statement.setObject(parameterId++, parameter instanceof Date && !(parameter instanceof Timestamp)? new Timestamp(((Date)parameter).getTime()) : parameter);
				}
				statement.setObject(parameterId, keyValues[i]);

				// Each statement runs on its own and the counts are added up. No transaction is
				// opened here, so earlier updates have already executed if a later one fails.
				result += statement.executeUpdate();
			}
		} catch (final SQLException e) {
			throw new RuntimeException("Couldnot execute insert statement", e);
		}

		return result;
	}


	/**
	 * Closes the prepared statements.
	 */
	public void finish() {
		if (statements != null) {
			try {
				for (final PreparedStatement statement : statements) {
					if (statement != null) {
						statement.close();
					}
				}
			} catch (final SQLException e) {
				throw new RuntimeException("Couldnot close statement", e);
			} finally {
				// Cleared even when a close fails, so a later execute prepares fresh statements.
				statements = null;
			}
		}
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void prepareForDisconnect() {
		// Open statements are closed before the superclass hook runs.
		finish();
		super.prepareForDisconnect();
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void onDestroy() {
		finish();
		super.onDestroy();
	}


	/**
	 * Obtain textual SQL representation of this object.
	 * 
	 * @return the textual SQL representation of this object
	 */
	@Override
	public String toString() {
		if (sql == null) {
			// The capacity is only a size hint. The constructor guarantees at least one SQL text,
			// so index 0 exists.
			final StringBuilder sb = new StringBuilder(sqlTexts.length * sqlTexts[0].length());
			for (int i = 0; i < sqlTexts.length; i++) {
				sb.append(sqlTexts[i]);
				if (i + 1 < sqlTexts.length) {
					sb.append("\n");
				}
			}
			sql = sb.toString();
		}
		return sql;
	}
}
