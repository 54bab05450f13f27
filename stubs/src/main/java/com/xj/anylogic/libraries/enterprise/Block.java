/*
 * Block: the part the stand-ins of the process library's blocks (Clock, Enter, ResourcePool,
 * Service, Sink) share; not a class of the library itself. It gives each block its icon, which the
 * owner's view draws and clicks, and an empty presentation.
 */
package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.ActiveObjectCollection;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.presentation.ShapeGroup;

abstract class Block extends ActiveObject {

  /**
   * The shapes of the icon.
   */
  abstract Object[] iconShapes();

  @Override
  public Object getPersistentShape(int _id)
  {
    switch(_id) {
    case _presentation:
      return presentation;
    case _icon:
      return icon;
    }
    return null;
  }

  static final int _presentation = 0;
  static final int _icon = -1;

  ShapeGroup presentation;
  ShapeGroup icon;

  Block(final Engine _engine, final ActiveObject _owner, final ActiveObjectCollection<? extends ActiveObject> _ownerCollection)
  {
    super(_engine, _owner, _ownerCollection);
  }

  @Override
  public void create()
  {
    presentation = new ShapeGroup(this, true, 0, 0, 0, new Object[] {
    });

    icon = new ShapeGroup(this, true, 0, 0, 0, iconShapes());
  }

  private static final long serialVersionUID = 1L;
}
