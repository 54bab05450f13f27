/*
 * Enter: a small working stand-in for the process library's Enter block (outside code that can't
 * be had). Only the members the graph model calls, built on the engine's ActiveObject and Port.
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
 * Puts entities created by the model into a flowchart: each entity given to take() leaves at once
 * through the out port.
 */
public class Enter<T extends Entity> extends Block {

  public Port<T,T> out = new Port<T,T>(this);

  /**
   * Sends the entity on through out, within the call.
   */
  public void take(T entity)
  {
    out.send(entity);
  }

  @Override
  public String getNameOf(Port<?, ?> _p) {
    if (_p == out) return "out";
    return null;
  }

  // The icon's right edge ends at the out port, (100, 50).
  @Override
  Object[] iconShapes()
  {
    return new Object[] {
      new ShapeRectangle(true, 60, 40, 0, UtilitiesColor.black, UtilitiesColor.paleGreen, 40, 20, 1, 0)
    };
  }

  public Enter(final Engine _engine, final ActiveObject _owner, final ActiveObjectCollection<? extends Enter<T>> _ownerCollection)
  {
    super(_engine, _owner, _ownerCollection);
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    out.onDestroy();
  }

  private static final long serialVersionUID = 1L;

  private void readObject(ObjectInputStream _stream) throws IOException, ClassNotFoundException
  {
    _stream.defaultReadObject();
    out.restoreOwner(this);
    finishReadObject_xjal(_stream, Enter.class);
  }
}
