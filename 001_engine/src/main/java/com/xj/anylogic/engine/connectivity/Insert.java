package com.xj.anylogic.engine.connectivity;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

/**
 * This class should be further inherited by developers to use insertion facility in databases.
 * Currently one method is provided in this class for use:
 * <ul>
 * <li> {@link #evaluateValues(Object[])}
 * </ul>
 * Each method is described in further sections.
 *
 */
public abstract class Insert extends DatabaseObject
{
  /**
   * Only statementText and literalValues are serialized by default; values is restored by length
   * in readObject and statement is re-prepared on first execute.
   */
  private static final long serialVersionUID = -8737392276062547650L;
  /**
   * An INSERT statement for this object
   */
  private final String statementText;
  /**
   * Values to send to the database
   */
  private transient Object[] values;
  /**
   * Prepared statement for quick insertion
   */
  private transient PreparedStatement statement = null;
  /**
   * Literal values substituted for the placeholders in {@link #toString()}
   */
  private final String[] literalValues;

  /**
   * The Constructor for the <code>Insert</code>
   * @param name A custom name
   * @param database A reference to the <code>Database</code> which this object is associated with
   * @param table The name of the table
   * @param columns List of columns participating in the Insert
   */
  public Insert(final String name, final Database database, final String table, final String[] columns)
  {
    this(name, database, table, columns, null);
  }

  /**
   * The Constructor for the <code>Insert</code>
   * @param name A custom name
   * @param database A reference to the <code>Database</code> which this object is associated with
   * @param table The name of the table
   * @param columns List of columns participating in the Insert
   * @param literals literal values to use (as in columns array) in {@link #toString()} method
   */
  public Insert(final String name, final Database database, final String table, final String[] columns, final String[] literals)
  {
    super(name, database, true);
    checkEngine();
    
    if ((table == null) || (table.length()==0))
    {
      throw new IllegalArgumentException("Insert (\"" + name + "\"): Null or empty values are prohibited");
    }
    if ((columns == null) || (columns.length == 0))
    {
      throw new IllegalArgumentException("Insert (\"" + name + "\"): Column names should be specified");
    }
    
    final StringBuilder sb = new StringBuilder();
    sb.append("INSERT INTO ").append(table).append(" (");

    // columns
    for (int i = 0; i < columns.length; i++)
    {
      final String column = columns[i];
      // Each column name is wrapped in square brackets, so a name with spaces becomes one
      // identifier, e.g. "my col" gives [my col].
      sb.append('[').append(column).append(']');
      if (i + 1 < columns.length) sb.append(", ");
    }

    sb.append(") VALUES (");

    // One '?' placeholder per column, so toString and setObject both line up with the column
    // order.
    for (int i = 0; i < columns.length; i++)
    {
      sb.append("?");
      if (i + 1 < columns.length) sb.append(", ");
    }

    sb.append(")");

    // INSERT INTO tablename (column1, column2, column3) VALUES (?, ?, ?)

    statementText = sb.toString();
    // The array keeps one slot per column and is reused on every execute; a slot the subclass
    // leaves unset keeps its value from the previous call.
    values = new Object[columns.length];
    this.literalValues = literals;
  }

  /**
   * An abstract method which should be implemented in the sub-class to fill in the values to insert.
   * @param values array to fill, one element per column
   */
  public abstract void evaluateValues(Object[] values);
  
  /**
   * The execute method which is being called by developer for performing insertion execution
   * @return the number of rows affected
   */
  public int execute()
  {
    checkNotDestroyed();
    // The statement is prepared once and reused by later calls until finish() resets it to null.
    if (statement == null)
    {
      try
      {
        final Connection connection = database.ensureConnection();
        statement = connection.prepareStatement(statementText);
      }
      catch (SQLException e)
      {
        throw new RuntimeException("Couldnot prepare statement for query "+statementText, e);
      }
    }
    
    // The subclass fills the shared array in column order before the values are bound.
    evaluateValues(values);
    
    int result = 0;
    try
    {
      for (int i = 0; i < values.length; i++)
      {
        Object param = values[i];

        // plain dates are passed to JDBC as timestamps
        if (param instanceof Date && !(param instanceof Timestamp))
        {
          Date date = (Date) param;
          param = new Timestamp(date.getTime());         
        }
        // JDBC parameter indexes start at 1, so array slot 0 binds to the first '?'.
        statement.setObject(i + 1, param);
      }

      result += statement.executeUpdate();
    }
    catch (SQLException e)
    {
      throw new RuntimeException("Couldnot execute insert statement", e);
    }
    
    return result;
  }
  
  /**
   * The <code>finish()</code> method should be called to deallocate all resources that can keep transaction open
   */
  public void finish()
  {
    if (statement != null)
    {
      try
      {
        statement.close();
      } catch (SQLException e)
      {
        throw new RuntimeException("Couldnot close statement", e);
      }
      finally
      {
        // Cleared even if close fails, so the next execute prepares a fresh statement.
        statement = null;        
      }
    }
  }// finish()

  @Override
  protected final void prepareForDisconnect()
  {
    // Both prepareForDisconnect and onDestroy release the prepared statement before the superclass runs.
    finish();  // We should ensure finish() already called
    super.prepareForDisconnect();
  }

  @Override
  protected final void onDestroy()
  {
    finish();
    super.onDestroy();
  }

  @Override
  protected final String getDescription()
  {
    return "Insert";
  }

  @Override
  public String toString()
  {
    
    // Without literals the text keeps its '?' placeholders.
    if (literalValues == null || literalValues.length == 0) return statementText;
    
    final StringBuilder sb = new StringBuilder(statementText);
    int i = 0;
    for(String value : literalValues)
    {
      // find ?
      for(; i<sb.length(); i++)
      {
        char ch = sb.charAt(i);
        if (ch == '?')
        {
          sb.replace(i, i+1, value);
          i += value.length();
          break;
        }
      }
    }
    
    return sb.toString();
  }
  
  private void writeObject(ObjectOutputStream out) throws IOException
  {
    out.defaultWriteObject();
    // Only the array length is written; the values are not kept across serialization.
    out.writeInt(values.length);
  }
  
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
  {
    in.defaultReadObject();
    final int size = in.readInt();
    // A fresh array of the saved length, one slot per column, with every slot null.
    values = new Object[size];
  }
}
