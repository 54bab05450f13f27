/*
 * Models a link between nodes that can fail and that relays Route messages while it works. Its
 * failureTest mirrors the node version but records itself in the RepairRequest's segment field.
 * Unlike a node, a segment neither copies routes nor adds itself to visitedNodes, so loop
 * detection rests on the nodes. While failed it drops every route, and its icon shows the red
 * rectangle1.
 */
package graph;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.ActiveObjectCollection;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.Port;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.ShapeGroup;
import com.xj.anylogic.engine.presentation.ShapeRectangle;
import com.xj.anylogic.engine.presentation.UtilitiesColor;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Segment extends ActiveObject {





  public boolean isNormalOperation = true;








  /**
   * Needs Main as owner. Tries factors in order with one uniform draw each and stops at the first
   * draw below a factor's rate, charging that factor's repair time and damage once. Does nothing
   * while the segment has already failed.
   */
  void failureTest() {if (isNormalOperation) {

					  for (FailureFactor ff : get_Main().destructiveFactors) {
						  if (uniform() < ff.hourlyFailureRate() ) {
							  // take a failed segment into repair
							  isNormalOperation = false;
							  get_Main().totalRecoveryTime += ff.timeToRepair;
							  get_Main().totalRecoveryCost += ff.damage;


							  RepairRequest r = new RepairRequest();
							  r.segment = this;
							  get_Main().enter.take(r);
							  break;

						  }



}

}


}




  /**
   * Called from rectangle1's draw, so the marker follows isNormalOperation on every repaint rather
   * than being set once.
   */
  private void _rectangle1_SetDynamicParams(ShapeRectangle shape) {
    boolean _visible = !isNormalOperation;
    shape.setVisible(_visible);
  }

  ShapeRectangle rectangle = new ShapeRectangle(true, 25, 25, 00.000000, UtilitiesColor.blue, UtilitiesColor.royalBlue, 10, 10, 1, 0);
  ShapeRectangle rectangle1 = new ShapeRectangle(true, 22, 22, 00.000000, UtilitiesColor.red, null, 16, 15, 2, 0)  {
    private static final long serialVersionUID = 1211369826935L;
    public void draw(final Panel panel, final Graphics2D graphics, final AffineTransform xform, final boolean publicOnly) {
      _rectangle1_SetDynamicParams(this);
      super.draw(panel, graphics, xform, publicOnly);
    }
  };


  public Object getPersistentShape(int _id)
  {
    switch(_id) {
    case _presentation:
      return presentation;
    case _icon:
      return icon;
    case _rectangle:
      return rectangle;
    case _rectangle1:
      return rectangle1;
    }
    return null;
  }

  static final int _rectangle = 1;
  static final int _rectangle1 = 2;
  static final int _presentation = 0;
  /**
   * Id -1 selects icon, 0 presentation, and 1 and 2 the two rectangles; any other id makes
   * getPersistentShape return null.
   */
  static final int _icon = -1;

  public void drawModelElements(Panel _panel, Graphics2D _g, boolean _publicOnly) {
    drawPort(_panel, _g, 30, 30, 10, 0, null, port);
  if (!_publicOnly) drawPlainVariable(_panel, _g, 80, 40, 10, 0, "isNormalOperation", isNormalOperation, false);
  if (!_publicOnly) drawFunction(_panel, _g, 80, 20, 10, 0, "failureTest");

  }

  public boolean onClickModelAt(Panel panel, final double x, final double y, int clickCount, boolean _publicOnly)
  {
  // Only the port inspector responds when public-only display is on.
  if (!_publicOnly && modelElementContains(x, y, 80, 40)) { panel.addInspect(80, 40, this, "isNormalOperation"); return true; }
  if (modelElementContains(x, y, 30, 30)) { panel.addInspect(30, 30, this, "port"); return true; }
  return false;
  }

  public Port<Route,Route> port = new Port<Route,Route>(this);



  public String getNameOf(Port<?, ?> _p) {
    if (_p == port) return "port";
    return null;
  }

  /**
   * A message on any other port is also reported as handled by returning true.
   */
  public boolean executeOnReceiveActionOf(Port<?, ?> _p, Object _msg) {
    if (_p == port) {
      Route msg = (Route) _msg;
      if (isNormalOperation) {
        // Forwards the same Route object through port.send; a failed segment drops it.
        port.send(msg);
      }
      return true;
    }
    return true;
  }



  ShapeGroup presentation;
  ShapeGroup icon;



  public Segment(final Engine _engine, final ActiveObject _owner, final ActiveObjectCollection<? extends Segment> _ownerCollection)
  {
    super(_engine, _owner, _ownerCollection);
  }

  public void create()
  {
  isNormalOperation = true;

    // The presentation group is empty; both rectangles live in the icon group.
    presentation = new ShapeGroup(this, true, 0, 0, 0, new Object[] {
    });

    icon = new ShapeGroup(this, true, 0, 0, 0, new Object[] {
     rectangle, rectangle1
    });

    assignInitialConditions();
    onCreate();
  }

  public void start()
  {
    onStartup();
  }


  public Main get_Main()
  {
    ActiveObject owner = getOwner();
    if (owner instanceof Main) return (Main) owner;
    return null;
  }


  private static final long serialVersionUID = 1214069395450L;

  private void writeObject(ObjectOutputStream _stream) throws IOException
  {
    _stream.defaultWriteObject();
    writeCustomData(_stream);
  }

  private void readObject(ObjectInputStream _stream) throws IOException, ClassNotFoundException
  {
    _stream.defaultReadObject();
    // Binds the port to this segment again before the rest of the engine state is restored.
    port.restoreOwner(this);
    finishReadObject_xjal(_stream, Segment.class);
  }
}
