package com.xj.anylogic.engine;

import java.io.Serializable;

/**
 * Abstract class playing the role of a superclass for events.
 * Subclasses implement concrete event types. Objects of this class contain an instance of EventNode
 * while they are scheduled.
 */

public abstract class EventOriginator implements Serializable
{
   private static final long serialVersionUID = 1202986965789539700L;

   /**
    * Not serialized with the event; setActiveObject() is the way to set it again.
    */
   transient ActiveObject activeObject;

   /**
    * Engine node of the pending occurrence; null exactly when the event is not scheduled.
    */
   private EventNode scheduled;

   // ---- Abstract methods ---------------------------------------

   /**
    * An abstract method that returns the name of this event originator.
    */
   public abstract String getName();

   public String getFullName()
   {
      return activeObject.getFullName() + "." + getName();
   }

   public String toString()
   {
      return getFullName() + (isActive() ? "[scheduled in " + Utilities.format(getRest()) + "]" : "[inactive]");
   }

   // ---- Access to some related engine parts ---------------------------------------

   public ActiveObject getActiveObject()
   {
      return activeObject;
   }

   // ---- Local interfaces ---------------------------------------

   public boolean isActive()
   {
      return !(scheduled == null);
   }

   public double getRest()
   {
      // Time left until the occurrence. For example, scheduled at 12.5 with the clock at 10 gives
      // 2.5. Infinity when not scheduled.
      return (scheduled != null ? scheduled.time - activeObject.time() : Double.POSITIVE_INFINITY);
   }

   // ---- A constructor and internal methods ---------------------------------------

   protected EventOriginator(ActiveObject activeObject)
   {
      this.activeObject = activeObject;
   }

   protected final void schedule(double timeout)
   {
      // A pending occurrence must be cancelled with unschedule() before the event is scheduled
      // again.
      if(scheduled != null)
         activeObject.getEngine().error(getFullName() + ": trying to schedule the event twice:");
      // An infinite timeout leaves the event unscheduled, so isActive() stays false.
      if(timeout == Double.POSITIVE_INFINITY) return;
      if(timeout < 0)
         activeObject.getEngine()
               .error(getFullName() + ": negative timeout: " + timeout);
      // The timeout is relative, so the absolute time is the owner's clock plus the timeout.
      double ta = activeObject.time() + timeout;
      scheduled = activeObject.getEngine().scheduleEvent(this, ta);
   }

   protected final void unschedule()
   {
      if(scheduled != null)
      {
         activeObject.getEngine().cancelEvent(scheduled);
         scheduled = null;
      }
   }

   // ---- Engine interface ---------------------------------------

   void execute()
   {
      // Cleared before subclass actions run, so they can schedule the event again without the
      // double-scheduling error.
      scheduled = null;
   }

   public void onDestroy()
   {
      if(scheduled != null)
      {
         activeObject.getEngine().cancelEvent(scheduled);
         scheduled = null;
      }
   }

   // ---- Deser interface ------------------------------------------------------

   final void setActiveObject(ActiveObject owner)
   {
      this.activeObject = owner;
   }

   // ---- Deprecated methods ------------------------------------------------------

   /**
    * Obsolete. Use the unschedule() method instead.
    */
   @Deprecated
   public void cancel()
   {
      unschedule();
   }
}
