/*
 * Describes one destructive factor as a failure probability, a repair time and a damage cost, and
 * the node and segment failure tests read all three when the factor triggers a failure. The two
 * setters write their field and then fire that field's change hook and the general onChange,
 * skipping both when the value is unchanged. create() builds empty presentation and icon groups
 * before initial conditions and the onCreate hook run, so getPersistentShape can return those
 * groups only after create().
 */
package graph;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.ActiveObjectCollection;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.ShapeGroup;

import java.awt.Graphics2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FailureFactor extends ActiveObject {

  /**
   * The failure tests compare a uniform random draw against this value, so it acts as a per-call
   * probability: at 0.3 a draw of 0.2 triggers a failure and a draw of 0.5 does not. This class
   * returns 0.0.
   */
  public double hourlyFailureRate()
  {
    return 0.0;
  }




  public double timeToRepair;
  public double _timeToRepair_DefaultValue_xjal()
  {
    return 0.0;
  }
  public void set_timeToRepair(double timeToRepair) {
    // An equal value returns before either hook fires; NaN never compares equal, so assigning NaN
    // always fires them.
    if(timeToRepair == this.timeToRepair) return;
    this.timeToRepair = timeToRepair;
    onChange_timeToRepair();
    onChange();
  }
  /** Override to customize the reaction to the variable change */
  void onChange_timeToRepair()
  {
  }





  public double damage;
  public double _damage_DefaultValue_xjal()
  {
    return 0.0;
  }
  public void set_damage(double damage) {
    if(damage == this.damage) return;
    this.damage = damage;
    onChange_damage();
    onChange();
  }
  /** Override to customize the reaction to the variable change */
  void onChange_damage()
  {
  }






  static final int _presentation = 0;
  static final int _icon = -1;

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

  public void drawModelElements(Panel _panel, Graphics2D _g, boolean _publicOnly) {
    // These coordinates must match the hit tests in onClickModelAt; hourlyFailureRate at (20,20)
    // is drawn but has no click inspector.
    if (!_publicOnly) drawParameter(_panel, _g, 20, 20, 10, 0, "hourlyFailureRate", null, true);
    if (!_publicOnly) drawParameter(_panel, _g, 20, 40, 10, 0, "timeToRepair", timeToRepair, false);
    if (!_publicOnly) drawParameter(_panel, _g, 20, 60, 10, 0, "damage", damage, false);
  }

  public boolean onClickModelAt(Panel panel, final double x, final double y, int clickCount, boolean _publicOnly)
  {
    if (!_publicOnly && modelElementContains(x, y, 20, 40)) { panel.addInspect(20, 40, this, "timeToRepair"); return true; }
    if (!_publicOnly && modelElementContains(x, y, 20, 60)) { panel.addInspect(20, 60, this, "damage"); return true; }
    return false;
  }





  ShapeGroup presentation;
  ShapeGroup icon;



  public FailureFactor(final Engine _engine, final ActiveObject _owner, final ActiveObjectCollection<? extends FailureFactor> _ownerCollection)
  {
    super(_engine, _owner, _ownerCollection);
  }

  public void create()
  {
    presentation = new ShapeGroup(this, true, 0, 0, 0, new Object[] {
    });

    icon = new ShapeGroup(this, true, 0, 0, 0, new Object[] {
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


  private static final long serialVersionUID = 1213853232709L;

  private void writeObject(ObjectOutputStream _stream) throws IOException
  {
    // Engine data is written after the default fields, so readObject must read them back in the
    // same order.
    _stream.defaultWriteObject();
    writeCustomData(_stream);
  }

  private void readObject(ObjectInputStream _stream) throws IOException, ClassNotFoundException
  {
    _stream.defaultReadObject();
    finishReadObject_xjal(_stream, FailureFactor.class);
  }
}
