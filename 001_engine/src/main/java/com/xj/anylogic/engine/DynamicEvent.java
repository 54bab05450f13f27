/*
 * Event that goes back onto its active object's schedule after every execution. Calling reset
 * cancels it and schedules it again. The stored time is the delay from now, and it is set before
 * the constructor registers the event.
 */
package com.xj.anylogic.engine;

public class DynamicEvent extends EventOriginator {

	private static final long serialVersionUID = 9009157400532931438L;

	/**
	 * Time from now after which the event occurs, each time it is scheduled.
	 */
	private double time;

	@Override
   public String getName() {
      return this.getClass().getSimpleName();
   }

   public void reset() {
      this.cancel();
      this.getActiveObject().rescheduleEvent(this);
   }

   public DynamicEvent(ActiveObject aiOwner, double time) {
      super(aiOwner);
      this.setTime(time);
      this.getActiveObject().registerEvent(this);
   }

   public double getTime() {
      return time;
   }

   void setTime(double time) {
      this.time = time;
   }

   public void execute() {
      super.execute();
      this.getActiveObject().rescheduleEvent(this);
   }

}
