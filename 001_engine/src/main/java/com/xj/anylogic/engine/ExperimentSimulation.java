package com.xj.anylogic.engine;

import com.xj.anylogic.engine.internal.support.EngineObjectInputStream;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Root experiment with a single underlying simulation engine. This is a base class for traditional AnyLogic simulation
 * experiments.
 * The developer needs to override the {@link #setupRootParameters setupRootParameters} method to provide the root
 * object with parameters specified in the experiment. Optionally, it is also possible to modify the properties of the
 * engine by overriding the {@link #setupEngine setupEngine} method. Additional actions before the experiment
 * is run are available by overriding the {@link #onBeforeSimulationRun onBeforeSimulationRun} method.
 * @param <ROOT> Root active object class
 */
public abstract class ExperimentSimulation<ROOT extends ActiveObject> extends Experiment<ROOT> {

  private static final long serialVersionUID = 734693718657533833L;

  /**
   * The engine is transient; readObject takes it back from the stream, so a deserialized
   * experiment never builds its own.
   */
  private transient Engine engine;

  public ExperimentSimulation() {
    // The engine is created and linked before setupEngine runs, so an override sees an engine that
    // already knows this experiment and has a default random generator.
    engine = new Engine();
    engine.setExperiment(this);
    initDefaultRandomNumberGenerator(engine);
    setupEngine(engine);
  }

  @Override
  public Engine getEngine() {
    return engine;
  }

  @Override
  public int getState() {
    // Engine state 3 is not listed, so it falls to the default branch and throws.
    switch (engine.getState()) {
      case Engine.IDLE:
        return IDLE;
      case Engine.PAUSED:
        return PAUSED;
      case Engine.RUNNING:
        return RUNNING;
      case Engine.FINISHED:
        return FINISHED;
      case Engine.ERROR:
        return ERROR;
      case Engine.PLEASE_WAIT:
        return PLEASE_WAIT;
      default:
        throw new RuntimeException("Unknown state of the engine");
    }
  }

  @Override
  public double getProgress() {
    return engine.getProgress();
  }

  @Override
  public double getRunTimeSeconds() {
    return engine.getRunTimeMillis() / 1000.;
  }

  @Override
  public void run() {
    // The enabled check runs before taking the engine lock here, unlike step, pause and stop,
    // which check inside it.
    if (!isCommandEnabled(RUN)) {
      return;
    }
    synchronized (engine) {
      // While idle no root exists yet, so the model is built and started before the engine is run.
      if (engine.getState() == Engine.IDLE) {
        startSimulation();
      }
      engine.verifyLicense();
      engine.run();
    }
  }

  @Override
  public void step() {
    synchronized (engine) {
    	if (!isCommandEnabled(STEP)) {
        return;
    	}
    	// A first step only builds and starts the model; the engine advances from the next step
    	// on.
    	if (engine.getState() == Engine.IDLE) {
    		startSimulation();
    	} else {
    		engine.step();
    	}
    }
  }

  @Override
  public void pause() {
    synchronized (engine) {
      if (!isCommandEnabled(PAUSE)) {
        return;
      }
      engine.pause();
    }
  }

  @Override
  public void stop() {
    synchronized (engine) {
      if (!isCommandEnabled(STOP)) {
        return;
      }
      engine.stop();
    }
    System.gc();
  }

  /**
   * Allows to pass any parameters to the root object before starting the simulation.
   * @param root root object
   * @param restored {@code true} if model is restored from the snapshot
   */
  public abstract void setupRootParameters(ROOT root, boolean restored);

  /**
   * Any Throwable raised while the root is being built or started goes to the engine as an error
   * report, not to the caller.
   */
  private void startSimulation() {
    reset();
    prepareRun();
    try {
      // Built with a freshly seeded generator, so every run repeats the same draws, or loaded from
      // the snapshot file set by setLoadRootFromSnapshot (which setupRootParameters is told of).
      ROOT root = createOrLoadRoot(engine);

      setupRootParameters(root, isLoadRootFromSnapshot());
      onBeforeSimulationRun(root);

      // onBeforeSimulationRun can stop the simulation; if the state has left idle, the root is never
      // started.
      if (engine.getState() != Engine.IDLE) {
        // the simulation can be stopped within onBeforeSimulationRun code
        return;
      }
      engine.start(root);
    } catch (Throwable t) {
      engine.reportError(t, "Error during model creation");
      return;
    }
  }
  /*
   * Restores the transient engine after deserialization
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    engine = EngineObjectInputStream.getEngine(in);
  }
}
