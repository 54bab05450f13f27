package com.xj.anylogic.engine;

import com.xj.anylogic.engine.internal.support.PackedString;
import com.xj.anylogic.engine.internal.support.PresentationHelper;
import com.xj.anylogic.engine.internal.support.SnapshotUtils;

/**
 * Base class for a Custom experiment. Subclasses implement run(), where they can create
 * engines with createEngine() and create and run models.
 */
public abstract class ExperimentCustom
{

   /**
    * Checks the call stack of the construction and throws an exception if it does not match
    * the expected entry point.
    */
   public ExperimentCustom()
   {
      // Scans the current stack for a frame whose class is this object's runtime class and whose
      // method name equals the first packed string.
      StackTraceElement[] stack = Thread.currentThread().getStackTrace();
      int i;
      for(i = 0; i < stack.length; i++)
      {
         StackTraceElement f = stack[i];
         // getCanonicalName() uses '.' for nested classes, while stack frames use '$'. It returns
         // null for anonymous classes, so such subclasses never match.
         if(f.getClassName().equals(getClass().getCanonicalName()) &&
               new PackedString(new long[] { 4280781800234529832L, -4889891477441384291L }).toString().equals(f.getMethodName()))
         {
            break;
         }
      }
      // Once the frame is found, the outermost frame of the stack must match one of two class and
      // method pairs. Only then does construction succeed, with progress display turned on.
      if(i < stack.length)
      {
         if(i + 1 < stack.length && (new PackedString(new long[] { 2630376011827666459L, 6615018942279074079L, -6809246392406092892L, 916361645074650345L }).toString().equals(stack[stack.length - 1].getClassName()) && new PackedString(new long[] { 1155955779445536596L, 3164541796541974641L }).toString().equals(stack[stack.length - 1].getMethodName()) || new PackedString(new long[] { -4486015618613715641L, 7037290375329387254L, 8697744795235444059L, 1189493847338552849L, 7922025817275774162L }).toString().equals(stack[stack.length - 1].getClassName()) && new PackedString(new long[] { 1475604278132806539L, 1385378928670522333L }).toString().equals(stack[stack.length - 1].getMethodName())))
         {
            PresentationHelper.getInstance().runWithProgress(true);
            return;
         }
         throw SnapshotUtils.keepLastFrame(new RuntimeException(new PackedString(new long[] {
               3909210852056548760L, -2773920282498870270L, -8524252471876510152L,
               -2787261880605359456L, 5210469797859514090L, 5542292009496969443L,
               8007608919797690747L, 959052284007487800L, 1420899349912513196L
               }).toString()));
      }
      // Reached when no matching frame was found. The message differs from the one thrown above.
      throw SnapshotUtils.keepLastFrame(new RuntimeException(new PackedString(new long[] {
            -2481659222976057948L, -5540145385745617313L, 2173419315586109041L,
            7548257994495693770L, -5453947033518335699L, -7687813190791465059L,
            -5187083438590640707L, -1846840078991019685L
            }).toString()));
   }

   /**
    * Creates an AnyLogic engine and lets setupEngine_xjal(Engine) customize it.
    */
   public final Engine createEngine()
   {
      Engine e = new Engine();
		// Customization runs right after construction, before the engine is handed to the caller.
		setupEngine_xjal(e);
      PresentationHelper.getInstance().runWithProgress(true);
      return e;
   }

   /**
    * Override this method to customize the engine created by the createEngine() method.
    */
   public void setupEngine_xjal(Engine engine)
   {
   }

   /**
    * Implements the experiment's behaviour.
    */
   public abstract void run();

   public void setCommandLineArguments_xjal(String[] args)
   {
      commandLineArguments = args;
   };

   private String[] commandLineArguments = null;

/**
  * Command line arguments passed to the experiment, or an empty array if none were set.
  */
   public final String[] getCommandLineArguments()
   {
      // Replaces null with an empty array on first use, so callers never receive null.
      if(commandLineArguments == null)
         commandLineArguments = new String[0];
      return commandLineArguments;
   }
}
