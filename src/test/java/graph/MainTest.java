/*
 * Starts the graph model the way the program does and advances it one event at a time with
 * engine.step, watching which segments and non-terminal nodes are out of service and the
 * connectivity ratio. The tests check connectivity for single failures, that recorded failures are
 * all repaired and that two fresh runs agree, how repair requests queue behind the slider's unit
 * count, and that a serialized snapshot restores the same state and keeps running in step with the
 * original.
 */
package graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.Experiment;
import com.xj.anylogic.engine.internal.support.EngineObjectInputStream;
import com.xj.anylogic.engine.internal.support.SnapshotUtils;
import com.xj.anylogic.engine.internal.support.Version;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Builds Main as the program does (Simulation.createRoot, engine.start) and drives it with
 * engine.step().
 */
public class MainTest {

  @BeforeClass
  public static void headless() {
    // Set before any test builds the model, since AWT reads this property when its toolkit first
    // starts.
    System.setProperty("java.awt.headless", "true");
  }

  static Main start() {
    Simulation sim = new Simulation();
    Engine engine = sim.getEngine();
    // Root creation, parameter setup and start run in this order; start must report success before
    // any stepping.
    Main root = sim.createRoot(engine);
    sim.setupRootParameters(root, false);
    assertTrue(engine.start(root));
    return root;
  }

  /** Failure state of every element that can fail: the segments, then the non-terminal nodes. */
  static boolean[] failed(Main root) {
    // Index layout: segments first, then nodes; Run.downSince has 59 slots, so a model with more
    // elements would overflow it.
    boolean[] f = new boolean[root.segments.size() + root.nonTerminalNodes.size()];
    for (int i = 0; i < root.segments.size(); i++)
      f[i] = !root.segments.get(i).isNormalOperation;
    for (int i = 0; i < root.nonTerminalNodes.size(); i++)
      f[root.segments.size() + i] = !root.nonTerminalNodes.get(i).isNormalOperation;
    return f;
  }

  static int count(boolean[] f) {
    int n = 0;
    for (boolean b : f) if (b) n++;
    return n;
  }

  /** What a stepped run saw: failures and returns to service per element, and the KPI range. */
  static class Run {
    List<Double> failureTimes = new ArrayList<Double>();
    int repairs;
    /**
     * NaN marks an element as up; a time marks when it was first seen down.
     */
    double[] downSince = new double[59];
    double shortestDown = Double.POSITIVE_INFINITY, minKPI = 1, maxKPI = 1;
    { Arrays.fill(downSince, Double.NaN); }
  }

  static Run step(Main root, double until, Run r) {
    Engine engine = root.getEngine();
    while (engine.time() < until) {
      assertTrue(engine.step());
      boolean[] f = failed(root);
      for (int i = 0; i < f.length; i++) {
        // States are sampled only after each step, so an element that fails and returns within one
        // step is never recorded.
        if (f[i] && Double.isNaN(r.downSince[i])) {
          r.downSince[i] = engine.time();
          r.failureTimes.add(engine.time());
        } else if (!f[i] && !Double.isNaN(r.downSince[i])) {
          r.shortestDown = Math.min(r.shortestDown, engine.time() - r.downSince[i]);
          r.downSince[i] = Double.NaN;
          r.repairs++;
        }
      }
      double kpi = root.currentConnectivity / root.normalConnectivity;
      r.minKPI = Math.min(r.minKPI, kpi);
      r.maxKPI = Math.max(r.maxKPI, kpi);
    }
    return r;
  }

  @Test
  public void connectivityFallsWhenACoreOrAnAccessNodeFails() {
    Main root = start();
    assertEquals(118.0, root.normalConnectivity, 1e-9);
    assertEquals(1.0, root.currentConnectivity / root.normalConnectivity, 0);
    // Flags are set by hand and calculateKPIValue is called after each change; N25 is restored
    // before N1 fails, so each check sees a single failure.
    root.N25.isNormalOperation = false;
    root.calculateKPIValue();
    assertEquals(92.5, root.currentConnectivity, 1e-9);
    root.N25.isNormalOperation = true;
    root.N1.isNormalOperation = false;
    root.calculateKPIValue();
    assertEquals(111.0, root.currentConnectivity, 1e-9);
  }

  @Test
  public void failedElementsReturnAfterTheirRepairAndRunsRepeat() {
    Main root = start();
    Run r = step(root, 1000, new Run());
    double cost = root.totalRecoveryCost, mean = root.stKPI.mean();
    assertTrue(r.failureTimes.size() > 10);
    // Each recorded failure accounts for 10000 of the total cost, so a failure missed between
    // steps would break this equality.
    assertEquals(10000.0 * r.failureTimes.size(), cost, 0);
    assertTrue(r.minKPI < 1 && r.minKPI >= 0.5025 && r.maxKPI <= 1);
    // With no more failures, every element still failed comes back once its repair is done.
    root.destructiveFactors.clear();
    step(root, 1300, r);
    assertEquals(r.failureTimes.size(), r.repairs);
    assertTrue(r.shortestDown >= 10.5);

    // A second model started from scratch must reproduce the same failure times, cost and KPI mean
    // exactly.
    Main again = start();
    Run r2 = step(again, 1000, new Run());
    assertEquals(r.failureTimes, r2.failureTimes);
    assertEquals(cost, again.totalRecoveryCost, 0);
    assertEquals(mean, again.stKPI.mean(), 0);
  }

  @Test
  public void withOneRepairUnitRequestsQueueUntilTheSliderAddsUnits() {
    Main root = start();
    Engine engine = root.getEngine();
    // Sets the slider control to 1.0, which leaves one repair unit.
    root.executeShapeControlAction(Main._slider, 0, 1.0);
    int failed = 0;
    // The 2000 time cap stops the loop if fewer than three elements are ever down together.
    while (failed < 3 && engine.time() < 2000) {
      assertTrue(engine.step());
      assertTrue(root.repairUnits.busy() <= 1);
      failed = count(failed(root));
    }
    assertTrue(failed >= 3);
    assertEquals(1, root.repairUnits.busy());
    assertEquals(0, root.repairUnits.idle());
    // Raising the slider to 4 takes queued requests at once: with 3 failed, 3 units become busy.
    root.executeShapeControlAction(Main._slider, 0, 4.0);
    assertEquals(Math.min(4, failed), root.repairUnits.busy());
  }

  /** Time, element states and totals of a model, for comparing two runs. */
  static String state(Main m) {
    // Doubles are joined through their string form, so two states match only when each value is
    // exactly equal.
    return m.getEngine().time() + " " + Arrays.toString(failed(m)) + " " + m.totalRecoveryCost + " "
        + m.totalRecoveryTime + " " + m.currentConnectivity + " " + m.stKPI.count() + " " + m.stKPI.mean()
        + " " + m.repairUnits.busy();
  }

  /**
   * A snapshot in the layout Presentation.writeModelFile writes and SnapshotLoader reads (header with
   * signature and version, then the gzip'd experiment name, engine, experiment and presentable), read
   * back with EngineObjectInputStream; the presentation's own entry points stay behind their gates.
   */
  @Test
  public void aSnapshotReadBackHasTheSameStateAndRunsOnAlike() throws Exception {
    Main root = start();
    Engine engine = root.getEngine();
    root.executeShapeControlAction(Main._slider, 0, 1.0); // one repair unit: requests queue
    while (count(failed(root)) < 3) assertTrue(engine.step());

    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream dout = new DataOutputStream(bytes);
    // Header written raw, ahead of the gzip stream: the signature text with the version and a
    // newline, then major and minor as ints.
    dout.writeUTF(String.valueOf(SnapshotUtils.decodedText) + Version.CURRENT + "\n");
    dout.writeInt(Version.CURRENT.getMajor());
    dout.writeInt(Version.CURRENT.getMinor());
    dout.flush();
    // Written inside gzip in this order: experiment class name, engine, experiment, root; the
    // reads below follow the same order.
    ObjectOutputStream oos = new ObjectOutputStream(new GZIPOutputStream(new BufferedOutputStream(bytes)));
    oos.writeUTF(engine.getExperiment().getClass().getName());
    oos.writeObject(engine);
    oos.writeObject(engine.getExperiment());
    oos.writeObject(root);
    // Closing finishes the gzip stream; without its trailer the read would fail.
    oos.close();

    DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    assertTrue(in.readUTF().startsWith(SnapshotUtils.decodedText));
    Version version = new Version(in.readInt(), in.readInt());
    assertEquals(Version.CURRENT, version);
    ObjectInputStream ois = new EngineObjectInputStream(new GZIPInputStream(new BufferedInputStream(in)), version);
    assertEquals(Simulation.class.getName(), ois.readUTF());
    Engine loaded = (Engine) ois.readObject();
    loaded.setExperiment((Experiment<?>) ois.readObject());
    Main copy = (Main) ois.readObject();
    ois.close();

    // Engine and root share one object stream, so a reference from the root to the engine resolves
    // to the engine object already read.
    assertTrue(copy != root && copy.getEngine() == loaded && loaded.getRoot() == copy);
    assertEquals(state(root), state(copy));
    assertEquals(1, copy.repairUnits.busy());
    // The restored model runs on by itself; the original, run after it, ends up alike.
    double at = engine.time(), cost = copy.totalRecoveryCost;
    while (loaded.time() < at + 300) assertTrue(loaded.step());
    while (engine.time() < at + 300) assertTrue(engine.step());
    // The copy is stepped 300 units first and only then the original, and both must end in equal
    // states.
    assertEquals(state(root), state(copy));
    assertTrue(copy.stKPI.count() >= at + 300 && copy.totalRecoveryCost > cost);
  }
}
