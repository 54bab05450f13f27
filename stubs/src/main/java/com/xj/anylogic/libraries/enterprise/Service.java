/*
 * Service: a small working stand-in for the process library's Service block (outside code that
 * can't be had). Only the members the graph model calls, built on the engine's ActiveObject, Port
 * and EventTimeout.
 */
package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.ActiveObjectCollection;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.EventTimeout;
import com.xj.anylogic.engine.Port;
import com.xj.anylogic.engine.presentation.ShapeLine;
import com.xj.anylogic.engine.presentation.ShapeRectangle;
import com.xj.anylogic.engine.presentation.UtilitiesColor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 * A queue followed by a delay. Entities arriving at in wait in arrival order. The first one seizes
 * a unit of the ResourcePool connected to access, is held for delayTime(entity), releases the
 * unit and leaves through out. No entity is ever dropped: the queue has no bound, and the
 * parameters below are only stored (the model keeps maximumCapacity true, an unbounded queue).
 */
public class Service<T extends Entity> extends Block {

  public int queueCapacity;
  public int _queueCapacity_DefaultValue_xjal()
  {
    return 100;
  }

  public boolean maximumCapacity;
  public boolean _maximumCapacity_DefaultValue_xjal()
  {
    return true;
  }

  public boolean enableTimeout;
  public boolean _enableTimeout_DefaultValue_xjal()
  {
    return false;
  }

  public boolean enablePreemption;
  public boolean _enablePreemption_DefaultValue_xjal()
  {
    return false;
  }

  public Object animationGuideQueue;
  public Object _animationGuideQueue_DefaultValue_xjal()
  {
    return null;
  }

  public int animationTypeQueue;
  public int _animationTypeQueue_DefaultValue_xjal()
  {
    return 0;
  }

  public boolean animationForwardQueue;
  public boolean _animationForwardQueue_DefaultValue_xjal()
  {
    return true;
  }

  public Object animationGuideDelay;
  public Object _animationGuideDelay_DefaultValue_xjal()
  {
    return null;
  }

  public int animationTypeDelay;
  public int _animationTypeDelay_DefaultValue_xjal()
  {
    return 0;
  }

  public boolean animationForwardDelay;
  public boolean _animationForwardDelay_DefaultValue_xjal()
  {
    return true;
  }

  public boolean enableStats;
  public boolean _enableStats_DefaultValue_xjal()
  {
    return false;
  }

  /**
   * The time an entity is held, with a unit seized. Models override it.
   */
  public double delayTime(T entity)
  {
    return 0;
  }

  public Port<T,T> in = new Port<T,T>(this);
  public Port<T,T> out = new Port<T,T>(this);
  public Port<Object,Object> access = new Port<Object,Object>(this);

  /**
   * Entities waiting for a unit, first in first out.
   */
  LinkedList<T> queue = new LinkedList<T>();

  /**
   * Entities being held, by the event that ends their delay.
   */
  LinkedHashMap<EventTimeout, T> delay = new LinkedHashMap<EventTimeout, T>();

  @Override
  public String getNameOf(Port<?, ?> _p) {
    if (_p == in) return "in";
    if (_p == out) return "out";
    if (_p == access) return "access";
    return null;
  }

  @Override
  public boolean executeOnReceiveActionOf(Port<?, ?> _p, Object _msg) {
    if (_p == in) {
      queue.addLast((T) _msg);
      tryStart();
    }
    return true;
  }

  /**
   * The pool connected to access.
   */
  ResourcePool<?> pool()
  {
    return (ResourcePool<?>) access.getFlatLinks().get(0).getActiveObject();
  }

  /**
   * Starts the delay of waiting entities, in order, while the pool has idle units.
   */
  void tryStart()
  {
    ResourcePool<?> pool = pool();
    while (!queue.isEmpty() && pool.idle() > 0) {
      pool.seize();
      T entity = queue.removeFirst();
      EventTimeout ev = new EventTimeout(this);
      delay.put(ev, entity);
      ev.restart(delayTime(entity));
    }
  }

  /**
   * End of a delay: the unit is released and the entity leaves through out.
   */
  @Override
  public void executeActionOf(EventTimeout ev)
  {
    T entity = delay.remove(ev);
    pool().release();
    out.send(entity);
    tryStart();
  }

  // The icon's left and right edges meet the in (50, 50) and out (100, 50) ports; the line ends
  // at the access port, (80, 70).
  @Override
  Object[] iconShapes()
  {
    return new Object[] {
      new ShapeRectangle(true, 50, 40, 0, UtilitiesColor.black, UtilitiesColor.lightSkyBlue, 50, 20, 1, 0),
      new ShapeLine(true, 80, 60, UtilitiesColor.black, 0, 10, 1, 0)
    };
  }

  public Service(final Engine _engine, final ActiveObject _owner, final ActiveObjectCollection<? extends Service<T>> _ownerCollection)
  {
    super(_engine, _owner, _ownerCollection);
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    for (EventTimeout ev : delay.keySet())
      ev.onDestroy();
    in.onDestroy();
    out.onDestroy();
    access.onDestroy();
  }

  private static final long serialVersionUID = 1L;

  private void readObject(ObjectInputStream _stream) throws IOException, ClassNotFoundException
  {
    _stream.defaultReadObject();
    in.restoreOwner(this);
    out.restoreOwner(this);
    access.restoreOwner(this);
    for (EventTimeout ev : delay.keySet())
      ev.restoreOwner(this);
    finishReadObject_xjal(_stream, Service.class);
  }
}
