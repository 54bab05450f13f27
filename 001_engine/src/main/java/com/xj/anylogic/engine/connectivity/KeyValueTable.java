package com.xj.anylogic.engine.connectivity;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * This class gives read-only, {@link Map}-like access to a key-value table of the database, which is loaded at once.
 * 
 * The 'Key Column' should reference a unique field
 *
 * @param <K> type of Keys
 * @param <V> type of Value
 */
public final class KeyValueTable<K, V> extends DatabaseObject
{
  /**
   * The loaded map is transient; after deserialization the table reloads on first access.
   */
  private static final long serialVersionUID = 2334475410314343522L;
  private final String table;
  private final String keyColumn;
  private final String valueColumn;
  private transient Map<K, V> map = null;
  
  public KeyValueTable(String name, Database database, String table, String keyColumn, String valueColumn)
  {
    super(name, database, false);
    checkEngine();
    
    if ((table == null) || (keyColumn == null) || (valueColumn == null) || 
        (table.length() == 0) || (keyColumn.length() == 0) || (valueColumn.length() == 0))
    {
      throw new IllegalArgumentException("KeyValueTable (\"" + name + "\"): Null or empty values are prohibited");
    }
    
    this.table = table;
    this.keyColumn = keyColumn;
    this.valueColumn = valueColumn;
  }
  
  public final void execute()
  {
    checkNotDestroyed();
    
    // Rows are collected into a local map and published only at the end, so readers never see a
    // half-filled table.
    Map<K, V> loadedMap = new HashMap<K, V>();
    final Connection connection = database.ensureConnection();
    try
    {
      java.sql.Statement stmt = connection.createStatement();
      java.sql.ResultSet resultSet = stmt.executeQuery("SELECT [" + keyColumn + "], [" + valueColumn + "] FROM " + table);
      while (resultSet.next())
      {
        Object key = resultSet.getObject(1);
        Object value = resultSet.getObject(2);
        Object oldValue = loadedMap.put((K) key, (V) value);
        
        // A duplicate key whose earlier value was null is not reported; the last row read always
        // wins.
        if (oldValue != null)// can happen if duplicate key 
        {
          System.err.println("WARNING: Loading KeyValueTable (.execute() method): duplicate mapping for key="+key+": value1="+oldValue+", value2="+value);
        }
      }//while
      
      resultSet.close();
      stmt.close();
    } catch(SQLException e)
    {
      throw new RuntimeException("Couldnot load Key-Value Table from "+table, e);
    }
    
    // Publishing under the object lock pairs with the synchronized accessors.
    synchronized(this)
    {
      map = loadedMap;
    }
  }// execute()
  
  /**
   * Callers already hold the lock, so the table loads at most once until onDestroy clears it.
   */
  private void ensureLoaded()
  {
    if (map == null)
    {
      synchronized(this)
      {
        if (map == null)
        {
          execute();  // Table has not been loaded yet
        }
      }
    }
  }
  
  public final synchronized V get(K key)
  {
    ensureLoaded();
    return map.get(key);
  }

  public final synchronized Set<K> keySet()
  {
    ensureLoaded();
    // Views are read-only, but they track the map, so a later execute replaces what new calls
    // return.
    return Collections.unmodifiableSet(map.keySet());
  }

  public final synchronized boolean containsKey(Object key)
  {
    ensureLoaded();
    return map.containsKey(key);
  }

  public final synchronized boolean containsValue(Object value)
  {
    ensureLoaded();
    return map.containsValue(value);
  }

  public final synchronized boolean isEmpty()
  {
    ensureLoaded();
    return map.isEmpty();
  }

  public final synchronized int size()
  {
    ensureLoaded();
    return map.size();
  }

  public final synchronized Collection<V> values()
  {
    ensureLoaded();
    return Collections.unmodifiableCollection(map.values());
  }

  @Override
  protected final String getDescription()
  {
    return "KeyValueTable";
  }
  
  @Override
  protected final void onDestroy()
  {
    // map stays null until the first access or execute.
    if (map != null) // the table may never have been loaded
    {
      map.clear();
    }
    map = null;
    super.onDestroy();
  }

}// KeyValueTable
