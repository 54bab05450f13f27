package com.xj.anylogic.engine.connectivity;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A SELECT query on a {@link Database}, optionally mapping result rows to object fields.
 *
 */
public class Query extends DatabaseObject
{
  /**
   * openResultSets and description are transient; readObject recreates the list.
   */
  private static final long serialVersionUID = 2567065370794191010L;
  /**
   * SELECT statement for this <code>Query</code> object
   */
  private final String sql;
  /**
   * Each pair is {field name, column label}, as used by executeAndMap and toString.
   */
  private final String[][] columnMappings;
  /**
   * Result sets returned from the execute method which are not closed yet
   */
  private transient List<ResultSet> openResultSets = new ArrayList<ResultSet>();
  /**
   * Cached string representation of this object
   */
  private transient String description = null;

  
  /**
   * The constructor
   * @param name A custom name (for debugging purposes)
   * @param database The Database object to associate with
   * @param isTableName True if user passes a table name ("tablename") only, which is then queried with "SELECT * FROM tablename";
   *                    otherwise he should pass a full statement
   * @param query a table name or a full SELECT statement
   */
  public Query(final String name, final Database database, final boolean isTableName, final String query)
  {
    this(name, database, isTableName, query, null);
  }

  /**
   * The constructor
   * @param name A custom name (for debugging purposes)
   * @param database The Database object to associate with
   * @param isTableName True if user passes a table name ("tablename") only, which is then queried with "SELECT * FROM tablename";
   *                    otherwise he should pass a full statement
   * @param query a table name or a full SELECT statement
   * @param mappings User mappings, pairs of field name and column name
   */
  public Query(final String name, final Database database, final boolean isTableName, final String query, final String[][] mappings)
  {
    super(name, database, true);
    checkEngine();
    
    if ((query == null) || (query.length() == 0))
    {
      throw new IllegalArgumentException("Query (\"" + name + "\"): Null or empty values are prohibited");
    }
    
    // With isTableName the argument is appended to "SELECT * FROM " as it stands.
    this.sql = isTableName ? "SELECT * FROM " + query : query;
    this.columnMappings = mappings;
  }
  
  /**
   * This method throws {@link UnsupportedOperationException}. When overriding, you should return a new instance of a class
   * having the fields named in the mappings
   * @return new object instance to fill up from database
   */
  public Object createNewRowElementInstance()
  {
    throw new UnsupportedOperationException();
  }
  
  /**
   * This method throws {@link UnsupportedOperationException}. When using {@link #executeAndMap(boolean)}, you should override it
   * to register every new row element, which represents a row from your query
   * @param object an object returned from {@link #createNewRowElementInstance()} method
   * @param fillIndexes value passed to the {@link #executeAndMap(boolean)} method
   */
  public void registerNewRowElement(Object object, boolean fillIndexes)
  {
    throw new UnsupportedOperationException();
  }
  
  /**
   * The <code>execute()</code> method executes the query
   * @return the result set of the query
   */
  public final ResultSet execute()
  {
    checkNotDestroyed();

    final Connection connection = database.ensureConnection();
    try
    {
      final java.sql.Statement stmt = connection.createStatement();
      
      final Statement statement = new Statement(stmt, null);
      // Passing this lets the result set call back onResultSetClosed when it is closed.
      final ResultSet rs = new ResultSet(statement, stmt.executeQuery(sql), this);
      // Tracked so prepareForDisconnect and onDestroy can close every result set still open.
      openResultSets.add(rs);
      return rs;
    }
    catch (SQLException e)
    {
      throw new RuntimeException("An error occured during query execution in the database", e);
    }
  }// execute()

  /**
   * This method is called by the appropriate {@link ResultSet} when its {@link ResultSet#close()} method is being called
   * @param rs the result set being closed
   */
  @Override
  final protected void onResultSetClosed(ResultSet rs)
  {
    try
    {
      final Statement statement = rs.getStatement();
      statement.close();
    }
    finally
    {
      // Unregistered in finally, so a failing statement close still removes the result set from
      // the open list.
      removeLastMatch(openResultSets, rs);
    }
  }
  
  /**
   * Same as {@link #executeAndMap(boolean)} called with <code>true</code>.
   * @see #createNewRowElementInstance()
   * @see #registerNewRowElement(Object, boolean)
   * @return Element count
   */
  public final int executeAndMap()
  {
    return executeAndMap(true);
  }

  /**
   * @param ignoreExceptions value passed on to {@link #registerNewRowElement(Object, boolean)} for every row
   * @return Element count
   * @see #executeAndMap()
   */
  public final int executeAndMap(final boolean ignoreExceptions)
  {
    // Checked before execute, so no query runs when mappings are absent.
    if (columnMappings == null) throw new UnsupportedOperationException("This Query object is not configured to perform Mapping");
    
    checkNotDestroyed();
    
    final ResultSet rs = execute();
    try
    {
      // Preparations before we start:
      final SortedMap<Integer, String> map = new TreeMap<Integer, String>();
      for(String[] pair : columnMappings)
      {
        final String className = pair[0]; 
        final String colName = pair[1];

        int i = 1;
        for(; i<=rs.getMetaData().getColumnCount(); i++)
        {
          // Column labels match case-insensitively, so "Name" matches a field mapped to "NAME".
          if (colName.equalsIgnoreCase(rs.getMetaData().getColumnLabel(i)))
          {
            // Two fields mapped to one column: the later mapping replaces the earlier and a
            // warning is printed.
            final String oldValue = map.put(i, className);
            if (oldValue != null) System.err.println("Query.executeAndMap(): duplicate mapping to column "+colName+" (2 fields: "+oldValue+" and "+className+")");
            break; // only the first matching column is used
          }
        }//for rs columns
      }//for mappings
      // create array with column order for putting data
      final int[] columnIndexes = new int[map.size()];
      final String[] fieldsOrder = new String[columnIndexes.length];
      int i = 0;
      for(Map.Entry<Integer, String> entry : map.entrySet())
      {
        columnIndexes[i] = entry.getKey();
        fieldsOrder[i++] = entry.getValue();
      }
      final Map<String, Field> fieldsCache = new HashMap<String, Field>();
      
      int elementCount = 0;
      
      // Execute the query and map to specified fields:
      while(rs.next())
      {
        // The override must return an instance whose class has public fields with the mapped
        // names.
        final Object newElement = createNewRowElementInstance();
        for(int instanceIndex=0; instanceIndex<columnIndexes.length; instanceIndex++)
        {
          final int columnIndex = columnIndexes[instanceIndex];
          final String fieldName = fieldsOrder[instanceIndex];
          Field f = fieldsCache.get(fieldName);
          if (f == null)
          {
            // Get it from class of the new element instance
            f = newElement.getClass().getField(fieldName);
            fieldsCache.put(fieldName, f);
          }
          final Class<?> fieldType = f.getType();
          if (fieldType.isPrimitive())
          {
            // Primitive getters give 0 or false for SQL NULL, so a NULL column cannot be told
            // apart from zero.
            if (double.class.equals(fieldType))
              f.setDouble(newElement, rs.getDouble(columnIndex));
            else if (int.class.equals(fieldType))
              f.setInt(newElement, rs.getInt(columnIndex));
            else if (boolean.class.equals(fieldType))
              f.setBoolean(newElement, rs.getBoolean(columnIndex));
            else if (long.class.equals(fieldType))
              f.setLong(newElement, rs.getLong(columnIndex));
            else if (float.class.equals(fieldType))
              f.setFloat(newElement, rs.getFloat(columnIndex));
            else if (char.class.equals(fieldType))
            {
              final String str = rs.getString(columnIndex);
              // For a NULL or empty string the char field keeps its existing value.
              if (str != null && str.length()>0) 
                f.setChar(newElement, str.charAt(0));
            }
            else if (short.class.equals(fieldType))
              f.setShort(newElement, rs.getShort(columnIndex));
            else if (byte.class.equals(fieldType))
              f.setByte(newElement, rs.getByte(columnIndex));
            else
              throw new RuntimeException("Cannot assign a value to void type field "+fieldName);
          }
          else if (String.class.equals(fieldType))
          {
            f.set(newElement, rs.getString(columnIndex));
          }
          else if (Date.class.equals(fieldType))
          {
            final Date date = rs.getDate(columnIndex);
            // Copied into a plain java.util.Date with the same milliseconds; NULL stays null.
            f.set(newElement, date != null ? new Date(date.getTime()) : null);
          }
          // otherwise just put there anything found in db
          else
          {
            f.set(newElement, rs.getObject(columnIndex));
          }
        }//for instance
        
        registerNewRowElement(newElement, ignoreExceptions);
        elementCount++;
      }//while
      return elementCount;
    }
    catch (Exception e)
    {
      throw new RuntimeException("An error occured during mapping process from database table", e);
    }
    finally
    {
      // The result set is closed on every exit path; an exception thrown here replaces any from
      // the try block.
      try
      {
        rs.close();
      }
      catch(RuntimeException e)
      {
        // Wrap SQL exception in Runtime exception
        final Throwable cause = e.getCause();
        throw new RuntimeException("An error occured during mapping process from database table", cause != null ? cause : e);
      }
    }
  }// executeAndMap()
  
  @Override
  protected final void prepareForDisconnect()
  {
    closeAllResultSets();
    super.prepareForDisconnect();
  }

  private void closeAllResultSets()
  {
    final int size = openResultSets.size();
    // Iterated backwards because each close removes its entry from this list through
    // onResultSetClosed.
    for(int i = size-1; i>=0; i--)
    {
      final ResultSet rs = openResultSets.get(i);
      rs.close();
    }
    
    // Every close should have unregistered itself; clearing keeps the list empty if not.
    if (!openResultSets.isEmpty())
    {
      assert false; // we expect that every time we should have 0 result sets left
      openResultSets.clear();
    }
  }

  @Override
  protected final void onDestroy()
  {
    closeAllResultSets();
    super.onDestroy();
  }

  @Override
  protected final String getDescription()
  {
    return "Query";
  }
  
  @Override
  public String toString()
  {
    // Computed once and cached; sql and columnMappings are final, so the text does not change.
    if (description == null)
    {
      if (columnMappings != null)
      {
        final StringBuilder sb = new StringBuilder(sql);
        sb.append("\nMappings:\n");
        for(String[] map : columnMappings)
        {
          sb.append("\t").append(map[0]).append(" <- ").append(map[1]).append("\n");
        }
        description = sb.toString();
      }
      else
        description = sql;
    }
    
    return description;
  }
  
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
  {
    in.defaultReadObject();
    // The list is transient, so it must be recreated or execute would fail.
    openResultSets = new ArrayList<ResultSet>();
  }
}// Query
