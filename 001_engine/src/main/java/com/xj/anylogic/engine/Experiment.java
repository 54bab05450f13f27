package com.xj.anylogic.engine;

import com.xj.anylogic.engine.internal.presentation.PresentationDefaults;
import com.xj.anylogic.engine.internal.support.PackedString;

import java.util.Random;

import javax.swing.JApplet;
import javax.swing.UIManager;

/**
 * Base of all experiments on a root of type ROOT. Subclasses supply run control, state and root
 * creation.
 */
public abstract class Experiment<ROOT extends ActiveObject> extends Utilities
{
   private static final long serialVersionUID = -2331371218900966711L;

   /**
    * Experiment state: created, not running.
    */
   public static final int IDLE = 0;

   /**
    * Experiment state: the model is paused.
    */
   public static final int PAUSED = 1;

   /**
    * Experiment state: the model is running.
    */
   public static final int RUNNING = 2;

   /**
    * Experiment state: finished.
    */
   public static final int FINISHED = 4;

   /**
    * Experiment state: an error occurred.
    */
   public static final int ERROR = 5;

   /**
    * Experiment state: waiting for some actions to be completed.
    */
   public static final int PLEASE_WAIT = 6;

   /**
    * Command id: open results.
    */
   public static final int OPEN_RESULTS = 0;

   /**
    * Command id: save results.
    */
   public static final int SAVE_RESULTS = 1;

   /**
    * Command id: open snapshot.
    */
   public static final int OPEN_SNAPSHOT = 2;

   /**
    * Command id: save snapshot.
    */
   public static final int SAVE_SNAPSHOT = 3;

   /**
    * Command id: run.
    */
   public static final int RUN = 4;

   /**
    * Command id: step.
    */
   public static final int STEP = 5;

   /**
    * Command id: pause.
    */
   public static final int PAUSE = 6;

   /**
    * Command id: stop.
    */
   public static final int STOP = 7;
   private String name;

   /**
    * The look and feel is installed once when the class loads and again on every construction.
    */
   static
   {
      initLookAndFeel();
   }

   Experiment()
   {
      initLookAndFeel();
   }

   public void setName(String name)
   {
      this.name = name;
   }

   public String getName()
   {
      return name;
   }

   public abstract void run();

   public abstract void step();

   public abstract void pause();

   public abstract void stop();

   public abstract ROOT createRoot(Engine engine);

   public void initDefaultRandomNumberGenerator(Engine engine)
   {
      // new Random() is seeded differently on each call, so runs differ unless this method is
      // overridden.
      engine.setDefaultRandomGenerator(new Random());
   }

   public abstract int getState();

   public abstract double getProgress();

   public abstract double getRunTimeSeconds();

   public int getWindowWidth()
   {
      return 800;
   }

   public int getWindowHeight()
   {
      return 600;
   }

   public boolean isCommandEnabled(int commandId)
   {
      int state = getState();

      switch(commandId)
      {
         case OPEN_RESULTS:
         case SAVE_RESULTS:
            return state == IDLE;

         case OPEN_SNAPSHOT:
         case SAVE_SNAPSHOT:
            return state == IDLE || state == PAUSED;

         case RUN:
         case STEP:
            return state == IDLE || state == PAUSED;

         case PAUSE:
            return state == RUNNING;

         case STOP:
            // STOP is also allowed in the FINISHED and ERROR states.
            return state != IDLE && state != PLEASE_WAIT;
      }
      // Reached only for an id outside the command constants 0 to 7.
      throw new RuntimeException("Illegal command id: " + commandId);
   }

   // --------------------------------------------------------------------
   // --  Data members and methods supporting starting the experiment
   //     from a snapshot file.
   // --------------------------------------------------------------------

   private boolean disposed = false;
   /**
    * When non-null, createOrLoadRoot() loads the root from this file instead of building a new
    * one.
    */
   private String snapshotFileName = null;
   private String[] commandLineArguments = null;

   protected final ROOT createOrLoadRoot(Engine e)
   {
      // The snapshot path skips random generator setup and prepareRun(). The cast to ROOT is
      // unchecked.
      if(snapshotFileName != null)
         return (ROOT)e.loadRootObjectFromSnapshot(snapshotFileName);

      initDefaultRandomNumberGenerator(e);
      prepareRun();
      return createRoot(e);
   }

   /**
    * Called before the root of a run is built; checks the runtime as {@link #verifyRuntime()} does.
    * Called more than once per run by some experiments.
    */
   void prepareRun()
   {
      verifyRuntime();
   }

   /**
    * Calls onDestroy() only if it has not already run.
    */
   protected void finalize() throws Throwable
   {
      if(!disposed)
         onDestroy();
      super.finalize();
   }

   // --------------------------------------------------------------------
   // --  XJAL-related functions
   // --------------------------------------------------------------------

   public void onEngineFinished()
   {
   };

   public void setup(JApplet applet)
   {
   };

   public void onBeforeSimulationRun(ROOT theRootObject)
   {
   };

   public void setupEngine(Engine engine)
   {
   };

   public void onDestroy()
   {
      // Overriding methods keep the finalize() guard only if they call this one.
      disposed = true;
   };

   public void reset()
   {
   };

   public void setCommandLineArguments_xjal(String[] args)
   {
      commandLineArguments = args;
   };

   // ---------------------------------------------------------------------------------------------
   // ---- Installs the platform native Look and Feel
   // ---------------------------------------------------------------------------------------------

   private static void initLookAndFeel()
   {
      try
      {
         String platformLookFeel = UIManager.getLookAndFeel().getClass().getName();
         String crossPlatformLookFeel = UIManager.getSystemLookAndFeelClassName();
         platformLookFeel.equals(crossPlatformLookFeel);
         // Installs the look and feel class that UIManager reports as the system one.
         UIManager.setLookAndFeel(crossPlatformLookFeel);
      } catch(Throwable t) // Look and feel stuff is not very stable, play safe
      {
         System.out.println("Warning: Failed to set the system native look & feel");
      }
      // Runs even when installing the look and feel failed.
      PresentationDefaults.initialize();
   }

   // ---------------------------------------------------------------------------------------------

   public final String[] getCommandLineArguments()
   {
      // Replaces null with an empty array on first use, so callers never receive null.
      if(commandLineArguments == null)
         commandLineArguments = new String[0];
      return commandLineArguments;
   }

   public final void setLoadRootFromSnapshot(String fileName)
   {
      // Throws unless at least one bit of 0xc is set in the holder flags. The snapshot file name
      // then stays unchanged.
      if((getEngine().getVMethodsHolder().flags & 0xc) == 0)
      {
         RuntimeException e = new RuntimeException(new PackedString(new long[] {
               -3951908012912688816L, -1587237982995478152L, 8579864178770529344L,
               -7536166017300121279L, -5416526124117207284L, -949675632728704113L,
               7662963293011176511L, -5513189820274436622L, 702625986566536341L
               }).toString());
         StackTraceElement[] arr = e.getStackTrace();
         e.setStackTrace(arr.length > 0 ? new StackTraceElement[] { arr[arr.length - 1] } : arr); // Keep only the last frame
         throw e;
      }
      snapshotFileName = fileName;
   }

   public final boolean isLoadRootFromSnapshot()
   {
      return snapshotFileName != null;
   }

   public final String getSnapshotFileName()
   {
      return snapshotFileName;
   }
}
