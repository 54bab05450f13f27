/*
 * Runs a model as one uninterrupted pass. runSimulation builds or loads the root, lets the
 * subclass set its parameters, runs the engine fast to the end, then stops the engine and the
 * experiment.
 */
package com.xj.anylogic.engine;

public abstract class ExperimentCompareRuns<ROOT extends ActiveObject> extends ExperimentBase<ROOT>
{
   private static final long serialVersionUID = -6688751739228434697L;

   public final double getProgress()
   {

      // An idle experiment reports 0 and a finished or failed one reports 1, so the engine is
      // asked for progress only while a run is in progress.
      if(getState() == IDLE)
         return 0;
      else if(getState() == FINISHED || getState() == ERROR)
         return 1.0;
      else
         return getEngine().getProgress();

   }

   public abstract void setupRootParameters(ROOT theRootObject, boolean root_from_snapshot);

   final String getThreadName()
   {
      return "AnyLogic Compare Runs experiment";
   }

   final int getFinishedState()
   {
      return Experiment.IDLE;
   }

   final boolean runSimulation(boolean restart)
   {
      Engine e = getEngine();
      ROOT theRoot = createOrLoadRoot(e);
      setupRootParameters(theRoot, isLoadRootFromSnapshot());
      // For a newly created root this is the second call, because createOrLoadRoot already called
      // prepareRun.
      prepareRun();
      onBeforeSimulationRun(theRoot);

      // The engine is started only when its state is 0.
      if(e.getState() == 0)
         e.start(theRoot);
      e.verifyLicense();
      e.runFast();
      e.stop();
      stop();
      return true;
   }

   public boolean isCommandEnabled(int commandId)
   {
      // Step, pause and stop are always disabled, because runSimulation runs the whole model in a
      // single runFast call.
      if(commandId == Experiment.STEP || commandId == Experiment.PAUSE || commandId == Experiment.STOP)
         return false;
      return super.isCommandEnabled(commandId);
   }
}
