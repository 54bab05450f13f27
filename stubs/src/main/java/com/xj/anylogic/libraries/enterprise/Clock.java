/*
 * Clock: a small working stand-in for the process library's Clock (outside code that can't be
 * had). Only the members the graph model calls, built on the engine's ActiveObject; its icon shows
 * the model's date and time of day.
 */
package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.ActiveObjectCollection;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.ShapeOval;
import com.xj.anylogic.engine.presentation.ShapeText;
import com.xj.anylogic.engine.presentation.UtilitiesColor;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.text.DateFormat;

/**
 * A dial that shows the model's date and time of day, read from the engine on every draw.
 */
public class Clock extends Block {

  static final Font _text_Font = new Font("Arial", Font.PLAIN, 10);

  @Override
  Object[] iconShapes()
  {
    return new Object[] {
      new ShapeOval(true, 0, 0, 0, UtilitiesColor.black, UtilitiesColor.white, 40, 40, 1, 0),
      new ShapeText(true, 0, -6, 0, UtilitiesColor.black, "", _text_Font, 1) {
        private static final long serialVersionUID = 1L;
        public void draw(final Panel panel, final Graphics2D graphics, final AffineTransform xform, final boolean publicOnly) {
          setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(getEngine().date()));
          super.draw(panel, graphics, xform, publicOnly);
        }
      },
      new ShapeText(true, 0, 8, 0, UtilitiesColor.black, "", _text_Font, 1) {
        private static final long serialVersionUID = 1L;
        public void draw(final Panel panel, final Graphics2D graphics, final AffineTransform xform, final boolean publicOnly) {
          setText(DateFormat.getTimeInstance(DateFormat.MEDIUM).format(getEngine().date()));
          super.draw(panel, graphics, xform, publicOnly);
        }
      }
    };
  }

  public Clock(final Engine _engine, final ActiveObject _owner, final ActiveObjectCollection<? extends Clock> _ownerCollection)
  {
    super(_engine, _owner, _ownerCollection);
  }

  private static final long serialVersionUID = 1L;

  private void readObject(ObjectInputStream _stream) throws IOException, ClassNotFoundException
  {
    _stream.defaultReadObject();
    finishReadObject_xjal(_stream, Clock.class);
  }
}
