/*
 * Sink: a small working stand-in for the process library's Sink block (outside code that can't be
 * had). Only the members the graph model calls, built on the engine's ActiveObject and Port.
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
 * The end of a flowchart: each entity arriving at in is passed to onEnter and then let go.
 */
public class Sink<T extends Entity> extends Block {

  /**
   * Called for each entity that arrives. Models override it.
   */
  public void onEnter(T entity)
  {
  }

  public Port<T,T> in = new Port<T,T>(this);

  @Override
  public String getNameOf(Port<?, ?> _p) {
    if (_p == in) return "in";
    return null;
  }

  @Override
  public boolean executeOnReceiveActionOf(Port<?, ?> _p, Object _msg) {
    if (_p == in) {
      onEnter((T) _msg);
    }
    return true;
  }

  // The icon's left edge meets the in port, (50, 50).
  @Override
  Object[] iconShapes()
  {
    return new Object[] {
      new ShapeRectangle(true, 50, 40, 0, UtilitiesColor.black, UtilitiesColor.lightCoral, 30, 20, 1, 0)
    };
  }

  public Sink(final Engine _engine, final ActiveObject _owner, final ActiveObjectCollection<? extends Sink<T>> _ownerCollection)
  {
    super(_engine, _owner, _ownerCollection);
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    in.onDestroy();
  }

  private static final long serialVersionUID = 1L;

  private void readObject(ObjectInputStream _stream) throws IOException, ClassNotFoundException
  {
    _stream.defaultReadObject();
    in.restoreOwner(this);
    finishReadObject_xjal(_stream, Sink.class);
  }
}
