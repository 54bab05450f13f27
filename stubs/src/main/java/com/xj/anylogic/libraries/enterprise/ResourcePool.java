/*
 * ResourcePool: a small working stand-in for the process library's ResourcePool block (outside
 * code that can't be had). Only the members the graph model calls, built on the engine's
 * ActiveObject and Port.
 */
package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.ActiveObjectCollection;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.Port;
import com.xj.anylogic.engine.presentation.ShapeRectangle;
import com.xj.anylogic.engine.presentation.UtilitiesColor;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * A pool of capacity units, seized and released by the Service blocks connected to port. Units
 * are counted, not created as objects; the parameters other than capacity are only stored.
 */
public class ResourcePool<U extends ResourceUnit> extends Block {

  public boolean unitsAreObjects;
  public boolean _unitsAreObjects_DefaultValue_xjal()
  {
    return false;
  }

  public boolean capacityDefinedByTable;
  public boolean _capacityDefinedByTable_DefaultValue_xjal()
  {
    return false;
  }

  public int capacity;

  /**
   * Sets the number of units. Services waiting for a unit are woken, so that units added start
   * their work at once. When the capacity drops below busy(), the busy units finish their work
   * and are not replaced.
   */
  public void set_capacity(int capacity) {
    if(capacity == this.capacity) return;
    this.capacity = capacity;
    onChange();
    for (Port<Object,Object> p : port.getFlatLinks())
      if (p.getActiveObject() instanceof Service)
        ((Service<?>) p.getActiveObject()).tryStart();
  }

  public Object capacityTable;
  public Object _capacityTable_DefaultValue_xjal()
  {
    return null;
  }

  public boolean enablePriorities;
  public boolean _enablePriorities_DefaultValue_xjal()
  {
    return false;
  }

  public boolean uniqueShape;
  public boolean _uniqueShape_DefaultValue_xjal()
  {
    return false;
  }

  public boolean enableRotation;
  public boolean _enableRotation_DefaultValue_xjal()
  {
    return false;
  }

  public Object animationGuide;
  public Object _animationGuide_DefaultValue_xjal()
  {
    return null;
  }

  public int animationType;
  public int _animationType_DefaultValue_xjal()
  {
    return 0;
  }

  public boolean enableStats;
  public boolean _enableStats_DefaultValue_xjal()
  {
    return false;
  }

  public Port<Object,Object> port = new Port<Object,Object>(this);

  /**
   * Units seized and not yet released.
   */
  int busyUnits;

  /**
   * Number of units free to be seized.
   */
  public int idle()
  {
    return Math.max(0, capacity - busyUnits);
  }

  /**
   * Number of units at work.
   */
  public int busy()
  {
    return busyUnits;
  }

  void seize()
  {
    busyUnits++;
  }

  void release()
  {
    busyUnits--;
  }

  @Override
  public String getNameOf(Port<?, ?> _p) {
    if (_p == port) return "port";
    return null;
  }

  // The icon's top edge meets the port, (50, 50).
  @Override
  Object[] iconShapes()
  {
    return new Object[] {
      new ShapeRectangle(true, 35, 50, 0, UtilitiesColor.black, UtilitiesColor.khaki, 30, 20, 1, 0)
    };
  }

  public ResourcePool(final Engine _engine, final ActiveObject _owner, final ActiveObjectCollection<? extends ResourcePool<U>> _ownerCollection)
  {
    super(_engine, _owner, _ownerCollection);
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    port.onDestroy();
  }

  private static final long serialVersionUID = 1L;

  private void readObject(ObjectInputStream _stream) throws IOException, ClassNotFoundException
  {
    _stream.defaultReadObject();
    port.restoreOwner(this);
    finishReadObject_xjal(_stream, ResourcePool.class);
  }
}
