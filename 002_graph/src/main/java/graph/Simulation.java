/*
 * Sets up the experiment window, which creates the Main root, runs it and shows a start page with
 * a title, a subtitle and a run button. The engine gets fixed tolerances, a one-day time unit and
 * seed 1, so the random sequence used by draws such as those in the failure tests repeats from run
 * to run. setup builds the shape groups and the presentation; the button then calls run() and
 * switches the view to the engine root. The nested Applet wraps the same experiment for a browser
 * host.
 */
package graph;

import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.ExperimentSimulation;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.Presentation;
import com.xj.anylogic.engine.presentation.ShapeButton;
import com.xj.anylogic.engine.presentation.ShapeGroup;
import com.xj.anylogic.engine.presentation.ShapeText;
import com.xj.anylogic.engine.presentation.StatusBar;
import com.xj.anylogic.engine.presentation.ToolBar;
import com.xj.anylogic.engine.presentation.UtilitiesColor;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JApplet;

public class Simulation extends ExperimentSimulation<Main> {

  private static final long serialVersionUID = 1211349342125L;




  /**
   * Style ints follow java.awt.Font: 0 plain, 1 bold, 2 italic.
   */
  static final Font _button_Font = new Font("Tahoma", 0, 11);
  static final Font _text_Font = new Font("Times New Roman", 1, 28);
  static final Font _text1_Font = new Font("Times New Roman", 2, 16);

  /**
   * The button id starts the run and then points the presentation at the engine root; ids without
   * a case go to the parent handler.
   */
  public void executeShapeControlAction(final int _shape, final int index)
  {
    switch(_shape) {
    case _button:
      run();
        getEngine().getPresentation().setPresentable(getEngine().getRoot());
      break;
    default:
      super.executeShapeControlAction(_shape, index);
    }
  }


  private void _button_SetDynamicParams(ShapeButton shape) {
      boolean _enabled;
      // Enabled only while getState() returns 0, and the check runs again on every repaint through
      // draw.
      _enabled = getState() == 0;
      shape.setEnabled(_enabled);
  }

  ShapeButton button = new ShapeButton(this, true, 40, 120, 220, 30, UtilitiesColor.controlDefault, UtilitiesColor.controlDefault, _button_Font, "Run the model and switch to Main view")  {
    private static final long serialVersionUID = 0L;
    public void draw(final Panel panel, final Graphics2D graphics, final AffineTransform xform, final boolean publicOnly) {
      _button_SetDynamicParams(this);
      super.draw(panel, graphics, xform, publicOnly);
    }
    public void action()
    {
    executeShapeControlAction(_button, 0);
    }
  };
  ShapeText text = new ShapeText(true, 40, 30, 00.000000, UtilitiesColor.black, "Модель расчета KPI для сети абонентов", _text_Font, 0);
  ShapeText text1 = new ShapeText(true, 40, 63, 00.000000, UtilitiesColor.black, "Experiment setup page", _text1_Font, 0);

  /**
   * Ids 1 to 3 join 0 and -1 below in getPersistentShape, and any other id returns null.
   */
  static final int _button = 1;
  static final int _text = 2;
  static final int _text1 = 3;

  public Object getPersistentShape(int _id)
  {
    switch(_id) {
    case _presentation:
      return presentation;
    case _icon:
      return icon;
    case _button:
      return button;
    case _text:
      return text;
    case _text1:
      return text1;
    }
    return null;
  }

  public int getWindowWidth()
  {
    return 1000;
  }

  public int getWindowHeight()
  {
    return 700;
  }

  public static class Applet extends JApplet {
    private static final long serialVersionUID = 1211349342125L;
    Simulation ex;
    /**
     * init builds a new experiment and sets it up for this applet, and destroy stops it.
     */
    public void init()
    {
      ex = new Simulation();
      ex.setup(this);
    }
    public void destroy()
    {
      ex.stop();
    }
  }






  private void writeObject(ObjectOutputStream out) throws IOException
  {
    out.defaultWriteObject();
    writeCustomData(out);
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
  {
    in.defaultReadObject();
    finishReadObject_xjal(in, Simulation.class);
  }

  /**
   * A fixed seed of 1 gives the same random sequence on every run.
   */
  public void initDefaultRandomNumberGenerator(Engine engine) {engine.getDefaultRandomGenerator().setSeed(1L);}

  public Main createRoot(Engine engine) {return new Main(engine, null, null);}


  /**
   * Left empty, so the experiment sets no root parameters.
   */
  public void setupRootParameters(final Main root, final boolean callOnChangeActions) {
  }


  /**
   * Start time is 0 and real-time mode is off, so model time is not paced to the wall clock.
   */
  public void setupEngine(Engine engine) {
    engine.setATOL(0.00001);
    engine.setRTOL(0.00001);
    engine.setTTOL(0.00001);
    engine.setHTOL(0.001);
    engine.setVMethods(12454);
    engine.setStartTime(0);
    // one day in milliseconds
    engine.setTimeUnit(86400000);
    engine.setRealTimeMode(false);
  }


  static final int _presentation = 0;
  static final int _icon = -1;

  ShapeGroup presentation;
  ShapeGroup icon;


  /**
   * Builds both shape groups before starting the Presentation, whose mode argument is 0 without an
   * applet and 1 with one.
   */
  public void setup(JApplet applet) {
    setName("Graph : Simulation");

    presentation = new ShapeGroup(this, true, 0.0, 0.0, 0.0, new Object[] {
      button,  text,  text1
    });

    icon = new ShapeGroup(this, true, 0.0, 0.0, 0.0, new Object[] {
    });

    Presentation _p = new Presentation(this, applet == null ? 0 : 1, applet);
    _p.start();
    Panel _panel = _p.getPanel();
    ToolBar _tb = _p.getToolBar();
    StatusBar _sb = _p.getStatusBar();
    // The remaining calls show or hide status bar and toolbar sections by index.
    _panel.setFrameManagementBalance(2.0);
    _sb.setSectionVisible(5, false);
    _sb.setSectionVisible(6, false);
    _sb.setSectionVisible(3, false);
    _sb.setSectionVisible(7, false);
    _sb.setSectionVisible(8, true);
    _sb.setSectionVisible(9, true);
    _sb.setSectionVisible(4, true);
    _sb.setSectionVisible(0, true);
    _sb.setSectionVisible(2, false);
    _sb.setSectionVisible(1, true);
    _tb.setSectionVisible(4, false);
    _tb.setSectionVisible(2, true);
    _tb.setSectionVisible(1, false);
    _tb.setSectionVisible(6, true);
    _tb.setSectionVisible(3, true);
    _tb.setSectionVisible(5, false);
  }
}
