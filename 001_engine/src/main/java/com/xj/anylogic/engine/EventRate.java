package com.xj.anylogic.engine;

/**
 * The EventRate class implements an event whose occurrence process is
 * Poisson. The rate is given in occurrences per time unit. The rate of
 * an event is evaluated immediately when the event is started.
 * After the rate has changed, the execution of the event is rescheduled corresponding
 * to the next occurrence epoch of the new intensity. If the intensity becomes zero,
 * the event "freezes" waiting for the rate to become greater than zero.
 * For example, the event generating entities arriving at a bank, where the number
 * of employees depends on the current time of day, can have its rate set to the
 * expression like
 * <pre>
 * employees_on_duty().value * arrival_rate_per_day / 24.0
 * </pre>
 */

public class EventRate extends Event
{
   private static final long serialVersionUID = -2986351354475002611L;
   /**
    * Negative means not started. reset() sets it back to -1, so onChange() is ignored until
    * start() or restart().
    */
   private double rate = -1.0;

   // ---- EventOriginator implementation ---------------------------------------

   /**
    * Returns the name of this event.
    */
   public String getName()
   {
      return getActiveObject().getNameOf(this);
   }

   /**
    * Cancels the scheduled occurrence, if any, and marks the event as not started.
    */
   public void reset()
   {
      unschedule();
      rate = -1.0;
   }

   /**
    * Cancels the scheduled occurrence, if any, re-evaluates the rate and,
    * if it is positive, schedules the next occurrence.
    */
   public void restart()
   {
      unschedule();
      // Negative rates from the model are clamped to 0, which freezes the event.
      rate = Math.max(0.0, getActiveObject().evaluateRateOf(this));
      if(rate > 0.0)
         schedule(getActiveObject().exponential(rate));
   }

   // ---- EventRate ---------------------------------------

   /**
    * Constructs an instance of this class
    */
   public EventRate(ActiveObject activeObject)
   {
      super(activeObject);
   }

   /**
    * Starts this event. Evaluates the occurrence rate.
    * If the rate is non-zero, then the event is scheduled for the execution
    * at the time when it will occur next time in accordance with the rate.
    */
   public void start()
   {
      rate = Math.max(0.0, getActiveObject().evaluateRateOf(this));
      if(rate > 0.0)
         schedule(getActiveObject().exponential(rate));
   }

   /**
    * Called by the engine when the rate of the event may have changed. Has no effect
    * before the event is started or while its own action is executed. If the rate
    * becomes zero, the occurrence of the event "freezes"; otherwise the next occurrence
    * is rescheduled according to the new rate.
    */
   public void onChange()
   {
      if(rate < 0.0)
         return; // not started
      // Changes caused by this event's own action are skipped, because execute() re-evaluates the
      // rate itself after the action.
      if(getActiveObject().getEngine().getCurrentOriginator() == this)
         return; // the rate does not change as a result of executing this
      double newrate = Math.max(0.0, getActiveObject().evaluateRateOf(this));
      // Exact double comparison: any difference in the rate, however small, draws a new occurrence
      // time.
      if(newrate == rate)
         return; // no real change
      else if(newrate == 0.0) // now 0
      {
         unschedule();
         rate = 0.0;
      } else
      {
         // A Poisson process is memoryless, so a fresh exponential delay at the new rate gives the
         // correct distribution of the next occurrence.
         unschedule();
         rate = newrate;
         schedule(getActiveObject().exponential(rate));
      }
   }

   /**
    * Executes the event. Called by the engine at the respective simulation moment.
    * Executes the event's action and, if the occurrence rate is non-zero, re-evaluates it
    * and schedules the next occurrence of the event.
    */
   void execute()
   {
      super.execute();
      getActiveObject().executeActionOf(this);
      // The rate is no longer positive if the action called reset(); nothing is rescheduled then.
      if(rate > 0.0)
      {
         // Evaluated after the action, since the action may change what the rate depends on.
         rate = Math.max(0.0, getActiveObject().evaluateRateOf(this));
         if(rate > 0.0)
            schedule(getActiveObject().exponential(rate));
      }
   }
}
