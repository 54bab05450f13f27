package com.xj.anylogic.engine;

/**
 * The EventTimeout class implements an event that occurs after a given timeout elapses.
 */

public class EventTimeout extends Event
{
   private static final long serialVersionUID = 9153502068480898776L;

   /**
    * Read once per class, so execute() checks its savedTimeout rule only when assertions are
    * enabled.
    */
   private static boolean assertionsDisabled = !EventTimeout.class.desiredAssertionStatus();
   /**
    * Remaining time saved by suspend(); infinity means nothing is saved.
    */
   private double savedTimeout = Double.POSITIVE_INFINITY;

   // ---- EventOriginator implementation ---------------------------------------

   /**
    * Returns the name of this event.
    */
   public String getName()
   {
      return getActiveObject().getNameOf(this);
   }

   /**
    * Cancels the scheduled occurrence, if any, and discards a suspended timeout.
    */
   public void reset()
   {
      unschedule();
      savedTimeout = Double.POSITIVE_INFINITY;
   }

   /**
    * Restarts the event with a timeout evaluated as specified in the model.
    * The event becomes active whatever its previous status was.
    */
   public void restart()
   {
      reset();
      schedule(getActiveObject().evaluateTimeoutOf(this));
   }

   // ----------------------------------------------------------------------

   /**
    * Restarts the event with a given timeout. The event becomes active whatever
    * its previous status was.
    * @param timeout time until the event occurrence.
    */
   public void restart(double timeout)
   {
      reset();
      schedule(timeout);
   }

   /**
    * Suspends the timeout of the event.
    * The remaining time is saved and the event is cancelled and becomes inactive.
    */
   public void suspend()
   {
      // Read before reset(), because unscheduling makes getRest() infinite. If the event was not
      // scheduled, infinity is saved and resume() will do nothing.
      double rest = getRest();
      reset();
      savedTimeout = rest;
   }

   /**
    * Resumes the timeout of the event. Restarts the event with the remaining time saved
    * by suspend(). If no finite time is saved, the invocation of this method has no effect.
    */
   public void resume()
   {
      if(savedTimeout < Double.POSITIVE_INFINITY)
         restart(savedTimeout);
   }

   // ---- EventTimeout ---------------------------------------

   /**
    * Constructs an instance of this class
    */
   public EventTimeout(ActiveObject activeObject)
   {
      super(activeObject);
   }

   /**
    * Starts this event. In modes 1 and 2 the event is scheduled at its first occurrence time;
    * in mode 1 a first occurrence time in the past is moved forward by whole timeouts,
    * in mode 2 it is skipped.
    */
   public void start()
   {
      int type = getActiveObject().getModeOf(this);
      if(type == 1 || type == 2)
      {
         double time = getActiveObject().getFirstOccurrenceTime(this);
         double now = getActiveObject().time();
         if(time < now)
         {
            if(type == 2)
               return; // nothing more to do
            // move the first occurrence to the earliest one not before now
            double timeout = getActiveObject().evaluateTimeoutOf(this);
            // Steps forward by whole timeouts. For example, with first time 2, now 10 and timeout
            // 3: (int)(8/3) = 2 steps gives 8, and 8 < 10 adds one more step, giving 11.
            time += ((int)((now - time) / timeout)) * timeout;
            if(time < now)
               time += timeout;
         }
         schedule(time - now);
      }
   }

   /**
    * Executes the event. Called by the engine at the respective simulation moment.
    * Executes the event's action. In mode 1 the event is rescheduled with the timeout
    * parameter, unless the event was suspended during the execution of the action.
    */
   void execute()
   {
      super.execute();
      if(!assertionsDisabled && (savedTimeout != Double.POSITIVE_INFINITY))
         throw new AssertionError("Timeout check in the execute() of EventTimeout");

      // During the action savedTimeout acts as a flag set to 0. suspend(), reset() or restart()
      // called inside the action set it to infinity, which stops the periodic reschedule below.
      double stored = savedTimeout;
      savedTimeout = 0;
      getActiveObject().executeActionOf(this);

      if(getActiveObject().getModeOf(this) == 1 && savedTimeout == 0)
         schedule(getActiveObject().evaluateTimeoutOf(this));

      // Puts back the value from before execution, so a value saved by suspend() during the action
      // is not kept.
      savedTimeout = stored;
   }
}
