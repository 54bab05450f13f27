/*
 * Models a network node that can fail and that floods Route messages through its port. failureTest
 * draws against each destructive factor held by the owning Main; on a failure it clears
 * isNormalOperation, adds to Main's recovery totals and passes a RepairRequest to Main's enter.
 * While isNormalOperation is false the node drops incoming routes and shows the red oval2 marker,
 * which re-reads the flag on every draw.
 */
package graph;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.ActiveObjectCollection;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.Port;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.ShapeGroup;
import com.xj.anylogic.engine.presentation.ShapeOval;
import com.xj.anylogic.engine.presentation.UtilitiesColor;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class NonTerminalNode extends ActiveObject implements INamedObject {





  public boolean isNormalOperation = true;








  /**
   * Requires the owner to be Main, since get_Main() returns null otherwise. Factors are tried in
   * list order with a fresh draw each, and the break charges at most one factor per call: with
   * rates 0.1 and 0.5 and draws 0.3 then 0.2, the second factor fails the node. A node that has
   * already failed is left untouched.
   */
  void failureTest() {if (isNormalOperation) {

						  for (FailureFactor ff : get_Main().destructiveFactors) {
							  if (uniform() < ff.hourlyFailureRate() ) {
								  // take a failed node into repair
								  isNormalOperation = false;
								  get_Main().totalRecoveryTime += ff.timeToRepair;
								  get_Main().totalRecoveryCost += ff.damage;


								  RepairRequest r = new RepairRequest();
								  r.nonTerminalNode = this;
								  get_Main().enter.take(r);
								  break;

							  }



	}

}


}




  private void _oval2_SetDynamicParams(ShapeOval shape) {
    boolean _visible = !isNormalOperation;
    shape.setVisible(_visible);
  }

  /**
   * oval sits in the icon group; oval2 sits in the presentation group and is hidden while the node
   * works.
   */
  ShapeOval oval = new ShapeOval(true, 30, 30, 00.000000, UtilitiesColor.black, UtilitiesColor.gold, 10, 10, 1, 0);
  ShapeOval oval2 = new ShapeOval(true, 30, 30, 00.000000, UtilitiesColor.red, null, 14, 14, 2, 0)  {
    private static final long serialVersionUID = 1211369876961L;
    public void draw(final Panel panel, final Graphics2D graphics, final AffineTransform xform, final boolean publicOnly) {
      _oval2_SetDynamicParams(this);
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
    case _oval:
      return oval;
    case _oval2:
      return oval2;
    }
    return null;
  }

  static final int _oval = 1;
  static final int _oval2 = 2;
  static final int _presentation = 0;
  static final int _icon = -1;

  public void drawModelElements(Panel _panel, Graphics2D _g, boolean _publicOnly) {
    drawPort(_panel, _g, 30, 30, 10, 0, null, port);
  if (!_publicOnly) drawPlainVariable(_panel, _g, 105, 40, 10, 0, "isNormalOperation", isNormalOperation, false);
  if (!_publicOnly) drawFunction(_panel, _g, 105, 20, 10, 0, "failureTest");

  }

  public boolean onClickModelAt(Panel panel, final double x, final double y, int clickCount, boolean _publicOnly)
  {
  if (!_publicOnly && modelElementContains(x, y, 105, 40)) { panel.addInspect(105, 40, this, "isNormalOperation"); return true; }
  // The port stays inspectable even when only public elements are shown.
  if (modelElementContains(x, y, 30, 30)) { panel.addInspect(30, 30, this, "port"); return true; }
  return false;
  }

  public Port<Route,Route> port = new Port<Route,Route>(this);



  public String getNameOf(Port<?, ?> _p) {
    if (_p == port) return "port";
    return null;
  }

  public boolean executeOnReceiveActionOf(Port<?, ?> _p, Object _msg) {
    if (_p == port) {
      Route msg = (Route) _msg;

      // The visited check stops a route from looping back through this node, and a failed node
      // drops the route entirely.
      if (isNormalOperation && !msg.visitedNodes.contains(this)) {
        msg.visitedNodes.add(this);
        // Each link gets its own copy, so appending on one branch leaves the visited lists of
        // other branches unchanged. Example: route [A] reaching B becomes [A, B], and the copy
        // sent back to A is dropped there because A is already listed.
        for (Port<Route,Route> pc : port.getFlatLinks())
          pc.receive(msg.getCopy());
      }

      return true;
    }
    return true;
  }



  ShapeGroup presentation;
  ShapeGroup icon;



  public NonTerminalNode(final Engine _engine, final ActiveObject _owner, final ActiveObjectCollection<? extends NonTerminalNode> _ownerCollection)
  {
    super(_engine, _owner, _ownerCollection);
  }

  public void create()
  {
  // Reset here; nothing else in this class sets the flag back to true.
  isNormalOperation = true;

    presentation = new ShapeGroup(this, true, 0, 0, 0, new Object[] {
     oval2
    });

    icon = new ShapeGroup(this, true, 0, 0, 0, new Object[] {
      oval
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


  private static final long serialVersionUID = 1212242258199L;

  private void writeObject(ObjectOutputStream _stream) throws IOException
  {
    _stream.defaultWriteObject();
    writeCustomData(_stream);
  }

  private void readObject(ObjectInputStream _stream) throws IOException, ClassNotFoundException
  {
    _stream.defaultReadObject();
    // The port must be bound to this node again before the engine finishes restoring it.
    port.restoreOwner(this);
    finishReadObject_xjal(_stream, NonTerminalNode.class);
  }
}
