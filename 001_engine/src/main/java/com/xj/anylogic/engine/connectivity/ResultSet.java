/*
 * Wraps a JDBC result set so that every cursor move, column read, row update and metadata query is
 * forwarded to the wrapped driver object. Each checked SQLException is turned into an unchecked
 * RuntimeException by translateException, so callers need no try/catch. The wrapper keeps the
 * Statement wrapper it was made from and, when closed, reports itself to an optional
 * StatementListener. Its public int constants repeat the standard JDBC values, so they can be
 * passed straight to the driver or compared with what it returns.
 */
package com.xj.anylogic.engine.connectivity;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * The class is final and its constructor is package-private, so instances only come from code in
 * this package that already holds both a Statement wrapper and a driver result set.
 */
public final class ResultSet {
    /**
     * The driver object that every public method forwards to. It is never replaced, so the
     * wrapper's state is exactly the driver's cursor position, pending updates and open/closed
     * status.
     */
    private final java.sql.ResultSet delegate;
    /**
     * May be null, and close tests for that before calling it. When present, it is told about this
     * wrapper, not the driver object, so it can match the instance it was handed.
     */
    private final StatementListener closeListener;
    /**
     * Not final only because getStatement may fill it in lazily. The constructor asserts it is
     * non-null, so in practice it holds the wrapper passed in.
     */
    private Statement statement;
    /**
     * These values match the java.sql.ResultSet constants of the same names. A call such as
     * setFetchDirection(FETCH_REVERSE) therefore hands 1001 to the driver unchanged, and a value
     * from getType or getConcurrency can be compared with TYPE_* or CONCUR_* here.
     */
    public static final int HOLD_CURSORS_OVER_COMMIT = 1;
    public static final int CLOSE_CURSORS_AT_COMMIT = 2;
    public static final int CONCUR_READ_ONLY = 1007;
    public static final int CONCUR_UPDATABLE = 1008;
    public static final int FETCH_FORWARD = 1000;
    public static final int FETCH_REVERSE = 1001;
    public static final int FETCH_UNKNOWN = 1002;
    public static final int TYPE_FORWARD_ONLY = 1003;
    public static final int TYPE_SCROLL_INSENSITIVE = 1004;
    public static final int TYPE_SCROLL_SENSITIVE = 1005;
    
    /**
     * The assert runs only when the JVM enables assertions, so a null statement is otherwise
     * accepted. Delegate and listener are not checked at all, and a null delegate fails at the
     * first forwarded call.
     */
    ResultSet(Statement statement, java.sql.ResultSet delegate, StatementListener closeListener) {
        assert (statement != null);

        this.statement = statement;
        this.delegate = delegate;
        this.closeListener = closeListener;
    }

    /**
     * Returns the stored field directly, without the lazy fallback that getStatement has, so it
     * never calls the driver and can return null if the field was never set.
     */
    final Statement getCachedStatement() {
        return statement;
    }

    /**
     * Gives package code the raw driver object. Calls on it throw checked SQLExceptions and skip
     * the close notification.
     */
    final java.sql.ResultSet getDelegate() {
        return delegate;
    }

    //--JDBC API
    
    public final boolean absolute(int row) {
        // JDBC numbers rows from 1, and negative values count back from the end. For example,
        // absolute(-1) moves to the last row, and absolute(0) moves before the first row. It
        // returns false when the target lies outside the result.
        try {
            return delegate.absolute(row);
        } catch (SQLException e) {
            throw translateException(e);
        }
    }

    /**
     * Moves the cursor past the last row, so a following previous() lands on the last row. This
     * needs a scrollable result set; a forward-only one makes the driver throw, which arrives here
     * as a RuntimeException.
     */
    public final void afterLast() {
        try {
            delegate.afterLast();
        } catch (SQLException e) {
            throw translateException(e);
        }
    }

    /**
     * Resets the cursor to its starting position, so the next call to next() reads row 1 again.
     * Like afterLast, it needs a scrollable type.
     */
    public final void beforeFirst() {
        try {
            delegate.beforeFirst();
        } catch (SQLException e) {
            throw translateException(e);
        }
    }

    /**
     * Drops any updateXxx values set on the current row since the last updateRow. It must be
     * called before updateRow to have an effect.
     */
    public final void cancelRowUpdates() {
        try {
            delegate.cancelRowUpdates();
        } catch (SQLException e) {
            throw translateException(e);
        }
    }

    /**
     * Empties the warning chain that getWarnings returns. Until this is called, the driver keeps
     * adding warnings to the same chain.
     */
    public final void clearWarnings() {
        try {
            delegate.clearWarnings();
        } catch (SQLException e) {
            throw translateException(e);
        }
    }

    /**
     * The driver object is closed first. The finally block then runs whether or not that close
     * threw, so the listener is still told and can release its bookkeeping even when closing
     * fails.
     */
    public final void close() {
        try {
            delegate.close();
        } catch (SQLException e) {
            throw translateException(e);
        } finally {
            // Each call to close reaches the listener, including repeated calls on an already
            // closed wrapper, so the listener should tolerate duplicate notifications.
            if (closeListener != null) {
                closeListener.onResultSetClosed(this);
            }
        }
    }

    /**
     * Deletes the current row in the database as well as from the result set. It needs an
     * updatable result set, and cannot be used while the cursor is on the insert row.
     */
    public final void deleteRow() {
        try {
            delegate.deleteRow();
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    /**
     * Returns the 1-based index for a label. Resolving a label once and then reading by index
     * skips the lookup that each label-based getter repeats.
     */
    public final int findColumn(String columnLabel) {
        try {
            return delegate.findColumn(columnLabel);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    /**
     * Returns false, rather than throwing, when the result has no rows.
     */
    public final boolean first() {
        try {
            return delegate.first();
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    /**
     * Column indexes here and in every other int-column method start at 1, so getArray(0) is
     * rejected by the driver.
     */
    public final Array getArray(int i) {
        try {
            return delegate.getArray(i);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final Array getArray(String colName) {
        try {
            return delegate.getArray(colName);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    /**
     * The stream must be read fully before the next getter call or cursor move, because the driver
     * is free to close it at that point.
     */
    public final InputStream getAsciiStream(int columnIndex) {
        try {
            return delegate.getAsciiStream(columnIndex);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final InputStream getAsciiStream(String columnLabel) {
        try {
            return delegate.getAsciiStream(columnLabel);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    /**
     * The scale is the number of digits kept after the decimal point; the value is passed through
     * to the driver's deprecated form unchanged.
     */
    @Deprecated
    public final BigDecimal getBigDecimal(int columnIndex, int scale) {
        try {
            return delegate.getBigDecimal(columnIndex, scale);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    /**
     * Returns null for SQL NULL, unlike the primitive getters, which return zero.
     */
    public final BigDecimal getBigDecimal(int columnIndex) {
        try {
            return delegate.getBigDecimal(columnIndex);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    @Deprecated
    public final BigDecimal getBigDecimal(String columnLabel, int scale) {
        try {
            return delegate.getBigDecimal(columnLabel, scale);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final BigDecimal getBigDecimal(String columnLabel) {
        try {
            return delegate.getBigDecimal(columnLabel);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final InputStream getBinaryStream(int columnIndex) {
        try {
            return delegate.getBinaryStream(columnIndex);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final InputStream getBinaryStream(String columnLabel) {
        try {
            return delegate.getBinaryStream(columnLabel);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    /**
     * The Blob is a handle owned by the driver. Its content stays readable only while the driver
     * allows, which is typically not after the transaction or connection ends.
     */
    public final Blob getBlob(int columnIndex) {
        try {
            return delegate.getBlob(columnIndex);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final Blob getBlob(String columnLabel) {
        try {
            return delegate.getBlob(columnLabel);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    /**
     * SQL NULL comes back as false. Calling wasNull right after this read is the only way to tell
     * it from a stored false.
     */
    public final boolean getBoolean(int columnIndex) {
        try {
            return delegate.getBoolean(columnIndex);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final boolean getBoolean(String columnLabel) {
        try {
            return delegate.getBoolean(columnLabel);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    /**
     * A column value outside the byte range is converted or rejected by the driver, not by this
     * wrapper.
     */
    public final byte getByte(int columnIndex) {
        try {
            return delegate.getByte(columnIndex);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final byte getByte(String columnLabel) {
        try {
            return delegate.getByte(columnLabel);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    /**
     * Returns null for SQL NULL, so callers should not assume an empty array.
     */
    public final byte[] getBytes(int columnIndex) {
        try {
            return delegate.getBytes(columnIndex);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final byte[] getBytes(String columnLabel) {
        try {
            return delegate.getBytes(columnLabel);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    /**
     * Like the byte streams, this reader is only valid until the next column read or cursor move.
     */
    public final Reader getCharacterStream(int columnIndex) {
        try {
            return delegate.getCharacterStream(columnIndex);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final Reader getCharacterStream(String columnLabel) {
        try {
            return delegate.getCharacterStream(columnLabel);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    /**
     * Same 1-based index rule as the other int overloads; the parameter name differs but the
     * meaning is the same.
     */
    public final Clob getClob(int i) {
        try {
            return delegate.getClob(i);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final Clob getClob(String columnLabel) {
        try {
            return delegate.getClob(columnLabel);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    /**
     * The result equals CONCUR_READ_ONLY or CONCUR_UPDATABLE declared above, and decides whether
     * the update, insert and delete methods below work.
     */
    public final int getConcurrency() {
        try {
            return delegate.getConcurrency();
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    /**
     * The driver throws if it does not support positioned updates by name, and that exception
     * surfaces here as a RuntimeException.
     */
    public final String getCursorName() {
        try {
            return delegate.getCursorName();
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    /**
     * The calendar supplies the time zone used to build the Date when the database value carries
     * none. Without it, the driver uses the JVM default zone.
     */
    public final Date getDate(int columnIndex, Calendar cal) {
        try {
            return delegate.getDate(columnIndex, cal);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final Date getDate(int columnIndex) {
        try {
            return delegate.getDate(columnIndex);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final Date getDate(String columnLabel, Calendar cal) {
        try {
            return delegate.getDate(columnLabel, cal);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final Date getDate(String columnLabel) {
        try {
            return delegate.getDate(columnLabel);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    /**
     * SQL NULL reads as 0.0, the same as a stored zero. Check wasNull to tell them apart.
     */
    public final double getDouble(int columnIndex) {
        try {
            return delegate.getDouble(columnIndex);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final double getDouble(String columnLabel) {
        try {
            return delegate.getDouble(columnLabel);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    /**
     * Returns one of FETCH_FORWARD, FETCH_REVERSE or FETCH_UNKNOWN as above.
     */
    public final int getFetchDirection() {
        try {
            return delegate.getFetchDirection();
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    /**
     * A fetch size of zero means the driver chooses how many rows to fetch per round trip.
     */
    public final int getFetchSize() {
        try {
            return delegate.getFetchSize();
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final float getFloat(int columnIndex) {
        try {
            return delegate.getFloat(columnIndex);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final float getFloat(String columnLabel) {
        try {
            return delegate.getFloat(columnLabel);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    /**
     * SQL NULL reads as 0, and values too large for an int are converted or rejected by the
     * driver.
     */
    public final int getInt(int columnIndex) {
        try {
            return delegate.getInt(columnIndex);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final int getInt(String columnLabel) {
        try {
            return delegate.getInt(columnLabel);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final long getLong(int columnIndex) {
        try {
            return delegate.getLong(columnIndex);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final long getLong(String columnLabel) {
        try {
            return delegate.getLong(columnLabel);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    /**
     * The metadata numbers columns from 1, matching the index overloads here, and getColumnCount
     * gives the highest valid index.
     */
    public final ResultSetMetaData getMetaData() {
        try {
            return delegate.getMetaData();
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    /**
     * The map tells the driver which Java class to build for a user-defined SQL type; types not in
     * the map use the driver's default mapping.
     */
    public final Object getObject(int i, Map<String, Class<?>> map) {
        try {
            return delegate.getObject(i, map);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    /**
     * Unlike the primitive getters, this returns null for SQL NULL, so no wasNull check is needed.
     */
    public final Object getObject(int columnIndex) {
        try {
            return delegate.getObject(columnIndex);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final Object getObject(String colName, Map<String, Class<?>> map) {
        try {
            return delegate.getObject(colName, map);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final Object getObject(String columnLabel) {
        try {
            return delegate.getObject(columnLabel);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    /**
     * Returns the driver's Ref for a SQL REF column; drivers without REF support throw, and that
     * exception arrives translated.
     */
    public final Ref getRef(int i) {
        try {
            return delegate.getRef(i);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final Ref getRef(String colName) {
        try {
            return delegate.getRef(colName);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    /**
     * Returns 0 when the cursor is not on a row, for example before the first row, after the last
     * row, or on the insert row.
     */
    public final int getRow() {
        try {
            return delegate.getRow();
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final short getShort(int columnIndex) {
        try {
            return delegate.getShort(columnIndex);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final short getShort(String columnLabel) {
        try {
            return delegate.getShort(columnLabel);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    /**
     * Returns the wrapper stored at construction, so repeated calls return the same instance
     * rather than a new wrapper around the driver's statement.
     */
    public final Statement getStatement() {
        if (statement == null) {
            // the constructor always receives a statement, so this branch is not expected
            assert false;
            // This line is reached only when assertions are disabled. It wraps the driver's own
            // statement, passing null as the second argument, and caches the result, so the driver
            // is asked at most once.
            try {
                statement = new Statement(delegate.getStatement(), null);
            } catch (SQLException ex) {
                throw translateException(ex);
            }
        }
        return statement;
    }

    /**
     * Returns null for SQL NULL. For other column types, the driver chooses the text form.
     */
    public final String getString(int columnIndex) {
        try {
            return delegate.getString(columnIndex);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final String getString(String columnLabel) {
        try {
            return delegate.getString(columnLabel);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    /**
     * The calendar's time zone is used when the stored time has none, as in the Date overloads.
     */
    public final Time getTime(int columnIndex, Calendar cal) {
        try {
            return delegate.getTime(columnIndex, cal);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final Time getTime(int columnIndex) {
        try {
            return delegate.getTime(columnIndex);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final Time getTime(String columnLabel, Calendar cal) {
        try {
            return delegate.getTime(columnLabel, cal);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final Time getTime(String columnLabel) {
        try {
            return delegate.getTime(columnLabel);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    /**
     * Same calendar rule as getDate and getTime; without a calendar, the JVM default zone applies.
     */
    public final Timestamp getTimestamp(int columnIndex, Calendar cal) {
        try {
            return delegate.getTimestamp(columnIndex, cal);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final Timestamp getTimestamp(int columnIndex) {
        try {
            return delegate.getTimestamp(columnIndex);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final Timestamp getTimestamp(String columnLabel, Calendar cal) {
        try {
            return delegate.getTimestamp(columnLabel, cal);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final Timestamp getTimestamp(String columnLabel) {
        try {
            return delegate.getTimestamp(columnLabel);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    /**
     * Compare the result with the TYPE_* constants above. Only the two scroll types allow
     * absolute, relative, previous, first, last, beforeFirst and afterLast.
     */
    public final int getType() {
        try {
            return delegate.getType();
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    /**
     * The annotation hides the deprecation warning raised by the forwarded call. The method
     * remains usable and follows the same stream rule as getAsciiStream.
     */
    @SuppressWarnings("deprecation")
    public final InputStream getUnicodeStream(int columnIndex) {
        try {
            return delegate.getUnicodeStream(columnIndex);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    @SuppressWarnings("deprecation")
    public final InputStream getUnicodeStream(String columnLabel) {
        try {
            return delegate.getUnicodeStream(columnLabel);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    /**
     * The driver throws if the stored text is not a valid URL, and that exception is translated
     * here.
     */
    public final URL getURL(int columnIndex) {
        try {
            return delegate.getURL(columnIndex);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final URL getURL(String columnLabel) {
        try {
            return delegate.getURL(columnLabel);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    /**
     * Returns the first warning of a chain, or null if there is none. Later warnings are reached
     * through getNextWarning on each one.
     */
    public final SQLWarning getWarnings() {
        try {
            return delegate.getWarnings();
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    /**
     * Valid only after moveToInsertRow and the updateXxx calls for the new row's columns. It
     * writes that row to the database, and the driver rejects missing non-null columns.
     */
    public final void insertRow() {
        try {
            delegate.insertRow();
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    /**
     * Returns false for an empty result even after next() has returned false, because an empty
     * result has no position after a last row.
     */
    public final boolean isAfterLast() {
        try {
            return delegate.isAfterLast();
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    /**
     * Returns false for an empty result, for the same reason as isAfterLast.
     */
    public final boolean isBeforeFirst() {
        try {
            return delegate.isBeforeFirst();
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    /**
     * Checks the position without moving the cursor; the driver may need a scrollable type.
     */
    public final boolean isFirst() {
        try {
            return delegate.isFirst();
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    /**
     * Some drivers must fetch ahead to answer this, which can cost more than the other position
     * checks.
     */
    public final boolean isLast() {
        try {
            return delegate.isLast();
        } catch (SQLException ex) {
            throw translateException(ex);

        }
    }

    /**
     * Returns false when the result has no rows. It needs a scrollable type.
     */
    public final boolean last() {
        try {
            return delegate.last();
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    /**
     * Returns the cursor to the row it was on before moveToInsertRow; it has no effect elsewhere.
     */
    public final void moveToCurrentRow() {
        try {
            delegate.moveToCurrentRow();
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    /**
     * Moves to a staging row that only updateXxx, getXxx and insertRow use. Leave it with
     * moveToCurrentRow or a cursor move.
     */
    public final void moveToInsertRow() {
        try {
            delegate.moveToInsertRow();
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    /**
     * The cursor starts before the first row, so the first call moves to row 1. A false result
     * means no row is current, and column reads then fail.
     */
    public final boolean next() {
        try {
            return delegate.next();
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    /**
     * The mirror of next() for scrollable types; it returns false once the cursor passes before
     * the first row.
     */
    public final boolean previous() {
        try {
            return delegate.previous();
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    /**
     * Reloads the current row from the database and discards pending updateXxx values, so call
     * updateRow first to keep them.
     */
    public final void refreshRow() {
        try {
            delegate.refreshRow();
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    /**
     * Moves by an offset from the current row: negative moves back, and 0 stays in place. For
     * example, relative(2) on row 3 lands on row 5 if it exists.
     */
    public final boolean relative(int rows) {
        try {
            return delegate.relative(rows);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    /**
     * Whether the driver can detect deletes depends on the driver and the result set type, so
     * false does not prove that the row still exists.
     */
    public final boolean rowDeleted() {
        try {
            return delegate.rowDeleted();
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    /**
     * Driver-dependent in the same way as rowDeleted.
     */
    public final boolean rowInserted() {
        try {
            return delegate.rowInserted();
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    /**
     * Driver-dependent in the same way as rowDeleted.
     */
    public final boolean rowUpdated() {
        try {
            return delegate.rowUpdated();
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    /**
     * A hint to the driver; a value other than the three FETCH_* constants is rejected by the
     * driver.
     */
    public final void setFetchDirection(int direction) {
        try {
            delegate.setFetchDirection(direction);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    /**
     * A hint only. The driver rejects negative values, and 0 leaves the choice to the driver.
     */
    public final void setFetchSize(int rows) {
        try {
            delegate.setFetchSize(rows);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final void updateArray(int columnIndex, Array x) {
        try {
            delegate.updateArray(columnIndex, x);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final void updateArray(String columnLabel, Array x) {
        try {
            delegate.updateArray(columnLabel, x);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    /**
     * The length is the number of bytes the driver reads from the stream. The stream must stay
     * open until updateRow or insertRow runs.
     */
    public final void updateAsciiStream(int columnIndex, InputStream x, int length) {
        try {
            delegate.updateAsciiStream(columnIndex, x, length);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final void updateAsciiStream(String columnLabel, InputStream x, int length) {
        try {
            delegate.updateAsciiStream(columnLabel, x, length);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final void updateBigDecimal(int columnIndex, BigDecimal x) {
        try {
            delegate.updateBigDecimal(columnIndex, x);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final void updateBigDecimal(String columnLabel, BigDecimal x) {
        try {
            delegate.updateBigDecimal(columnLabel, x);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final void updateBinaryStream(int columnIndex, InputStream x, int length) {
        try {
            delegate.updateBinaryStream(columnIndex, x, length);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final void updateBinaryStream(String columnLabel, InputStream x, int length) {
        try {
            delegate.updateBinaryStream(columnLabel, x, length);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final void updateBlob(int columnIndex, Blob x) {
        try {
            delegate.updateBlob(columnIndex, x);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final void updateBlob(String columnLabel, Blob x) {
        try {
            delegate.updateBlob(columnLabel, x);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    /**
     * Each updateXxx method changes only the driver's copy of the current or insert row. Nothing
     * reaches the database until updateRow or insertRow runs.
     */
    public final void updateBoolean(int columnIndex, boolean x) {
        try {
            delegate.updateBoolean(columnIndex, x);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final void updateBoolean(String columnLabel, boolean x) {
        try {
            delegate.updateBoolean(columnLabel, x);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final void updateByte(int columnIndex, byte x) {
        try {
            delegate.updateByte(columnIndex, x);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final void updateByte(String columnLabel, byte x) {
        try {
            delegate.updateByte(columnLabel, x);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final void updateBytes(int columnIndex, byte[] x) {
        try {
            delegate.updateBytes(columnIndex, x);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final void updateBytes(String columnLabel, byte[] x) {
        try {
            delegate.updateBytes(columnLabel, x);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final void updateCharacterStream(int columnIndex, Reader x, int length) {
        try {
            delegate.updateCharacterStream(columnIndex, x, length);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final void updateCharacterStream(String columnLabel, Reader reader, int length) {
        try {
            delegate.updateCharacterStream(columnLabel, reader, length);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final void updateClob(int columnIndex, Clob x) {
        try {
            delegate.updateClob(columnIndex, x);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final void updateClob(String columnLabel, Clob x) {
        try {
            delegate.updateClob(columnLabel, x);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final void updateDate(int columnIndex, Date x) {
        try {
            delegate.updateDate(columnIndex, x);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final void updateDate(String columnLabel, Date x) {
        try {
            delegate.updateDate(columnLabel, x);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final void updateDouble(int columnIndex, double x) {
        try {
            delegate.updateDouble(columnIndex, x);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final void updateDouble(String columnLabel, double x) {
        try {
            delegate.updateDouble(columnLabel, x);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final void updateFloat(int columnIndex, float x) {
        try {
            delegate.updateFloat(columnIndex, x);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final void updateFloat(String columnLabel, float x) {
        try {
            delegate.updateFloat(columnLabel, x);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final void updateInt(int columnIndex, int x) {
        try {
            delegate.updateInt(columnIndex, x);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final void updateInt(String columnLabel, int x) {
        try {
            delegate.updateInt(columnLabel, x);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final void updateLong(int columnIndex, long x) {
        try {
            delegate.updateLong(columnIndex, x);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final void updateLong(String columnLabel, long x) {
        try {
            delegate.updateLong(columnLabel, x);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    /**
     * Sets the column to SQL NULL in the pending row, with the same commit rule as the other
     * update methods.
     */
    public final void updateNull(int columnIndex) {
        try {
            delegate.updateNull(columnIndex);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final void updateNull(String columnLabel) {
        try {
            delegate.updateNull(columnLabel);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    /**
     * For numeric decimal values, scaleOrLength is the number of digits after the point; for
     * stream or reader values, it is their length. The driver ignores it for other types.
     */
    public final void updateObject(int columnIndex, Object x, int scaleOrLength) {
        try {
            delegate.updateObject(columnIndex, x, scaleOrLength);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final void updateObject(int columnIndex, Object x) {
        try {
            delegate.updateObject(columnIndex, x);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final void updateObject(String columnLabel, Object x, int scaleOrLength) {
        try {
            delegate.updateObject(columnLabel, x, scaleOrLength);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final void updateObject(String columnLabel, Object x) {
        try {
            delegate.updateObject(columnLabel, x);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final void updateRef(int columnIndex, Ref x) {
        try {
            delegate.updateRef(columnIndex, x);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final void updateRef(String columnLabel, Ref x) {
        try {
            delegate.updateRef(columnLabel, x);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    /**
     * Writes every pending updateXxx value for the current row in one step; it cannot be used on
     * the insert row.
     */
    public final void updateRow() {
        try {
            delegate.updateRow();
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final void updateShort(int columnIndex, short x) {
        try {
            delegate.updateShort(columnIndex, x);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final void updateShort(String columnLabel, short x) {
        try {
            delegate.updateShort(columnLabel, x);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final void updateString(int columnIndex, String x) {
        try {
            delegate.updateString(columnIndex, x);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final void updateString(String columnLabel, String x) {
        try {
            delegate.updateString(columnLabel, x);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final void updateTime(int columnIndex, Time x) {
        try {
            delegate.updateTime(columnIndex, x);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final void updateTime(String columnLabel, Time x) {
        try {
            delegate.updateTime(columnLabel, x);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final void updateTimestamp(int columnIndex, Timestamp x) {
        try {
            delegate.updateTimestamp(columnIndex, x);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    public final void updateTimestamp(String columnLabel, Timestamp x) {
        try {
            delegate.updateTimestamp(columnLabel, x);
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    /**
     * Reports only on the most recent getter call, so it must be called right after that read and
     * before any other column is read.
     */
    public final boolean wasNull() {
        try {
            return delegate.wasNull();
        } catch (SQLException ex) {
            throw translateException(ex);
        }
    }

    /**
     * Forwarding to the driver throws no SQLException, so this method needs no translation.
     */
    @Override
    public final String toString() {
        return delegate.toString();
    }
    
    //--Exception translation
    
    static RuntimeException translateException(SQLException ex) {
        // The message starts with the exception's simple class name, for example
        // "SQLSyntaxErrorException: bad column". A null driver message becomes the text "null".
        // The original exception stays as the cause, so its SQL state and error code can still be
        // read.
        RuntimeException rethrower = new RuntimeException(ex.getClass().getSimpleName() + ": " + ex.getMessage(), ex);
        // Copying the driver's stack trace makes the top frames point to the driver call that
        // failed, rather than to this helper.
        rethrower.setStackTrace(ex.getStackTrace());
        // The exception is returned, not thrown, so callers write "throw translateException(e)".
        // The compiler then sees that the catch branch ends, and methods with a return value
        // compile without a dummy return.
        return rethrower;
    }
}
