package com.xj.anylogic.engine;

/**
 * The EventCondition class implements an event that occurs when a given condition
 * becomes true. The condition is evaluated immediately when the event is started.
 * While the event is monitoring its condition, the condition is re-evaluated on every
 * change reported by the engine, and the event is scheduled or unscheduled accordingly.
 */

public class EventCondition extends Event {

   /**
    * True while the condition is being watched; onChange() does nothing while it is false.
    */
   private static final long serialVersionUID = 3737896961293832573L;

   private boolean monitoring = false;

   // ---- EventOriginator implementation ---------------------------------------

   /**
    * Returns the name of this event.
    */
   public String getName() {
      return getActiveObject().getNameOf(this);
   }

   /**
    * Cancels the scheduled occurrence, if any, and stops monitoring the condition.
    */
   public void reset() {
      unschedule();
      monitoring = false;
      getActiveObject().getEngine().unsubmitPredicate(this);
   }

   /**
    * Cancels the scheduled occurrence, if any, and resumes monitoring the condition.
    */
   public void restart() {
      unschedule();
      monitoring = true;
      getActiveObject().getEngine().submitPredicate(this);
   }

   // ----------------------------------------------------------------------

   /**
    * Returns <code>true</code> if the event is monitoring its condition,
    * <code>false</code> otherwise.
    */
   public boolean isMonitoring() {
      return monitoring;
   }

   // ---- EventCondition ---------------------------------------------------------

   /**
    * Constructs an instance of this class
    */
   public EventCondition(ActiveObject activeObject) {
      super(activeObject);
   }

   /**
    * Starts this event. Cancels any scheduled occurrence, starts monitoring the condition
    * and evaluates it. If the condition is satisfied, then the event is scheduled for the
    * execution at the current simulation time.
    */
   public void start() {
      // Clearing any pending occurrence first keeps the schedule(0) below from meeting the
      // "schedule twice" error.
      unschedule();
      getActiveObject().getEngine().submitPredicate(this);
      monitoring = true;
      if(getActiveObject().testConditionOf(this))
         schedule(0);
   }

   /**
    * Called by the engine when a change takes place. The condition is reevaluated immediately:
    * the event is scheduled if it became true and unscheduled if it became false.
    */
   public void onChange() {
      if(!monitoring) return;
      if(getActiveObject().testConditionOf(this)) {
         // The isActive() check avoids a second schedule when several changes report a true
         // condition before the event fires.
         if(!isActive()) schedule(0);
      } else {
         unschedule();
      }
   }

   /**
    * Executes the event. Called by the engine at the respective simulation moment.
    * If the condition still holds, executes the event's action and stops monitoring
    * unless the action restarted the event; otherwise notifies the owner that nothing changed.
    */
   void execute() {
      super.execute();
      ActiveObject a = getActiveObject();
      // The condition is tested again at execution time, and if it no longer holds the action is
      // skipped.
      if(a.testConditionOf(this))
      {
         // Cleared before the action so that a start() or restart() inside the action sets it back
         // to true. Only if it stays false is the predicate withdrawn.
         monitoring = false;
         a.executeActionOf(this);
         if(!monitoring)
            a.getEngine().unsubmitPredicate(this);
      }
      else
         getActiveObject().nothingChanged();
   }

   /**
    * Cancels the scheduled occurrence and stops monitoring the condition
    * when the event is destroyed.
    */
   public void onDestroy() {
      super.onDestroy();
      // super.onDestroy() cancels the pending occurrence. This line withdraws the predicate
      // submitted by start() or restart().
      getActiveObject().getEngine().unsubmitPredicate(this);
   }
}
