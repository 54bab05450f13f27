/*
 * Abstract event whose start, restart and reset are left to subclasses. restoreOwner reattaches it
 * only when the owner is an ActiveObject and ignores any other owner.
 */
package com.xj.anylogic.engine;

import com.xj.anylogic.engine.internal.support.OwnerRestorable;

public abstract class Event extends EventOriginator implements OwnerRestorable {
   private static final long serialVersionUID = -1520506063614898539L;

   public abstract void reset();

   public abstract void restart();

   protected Event(ActiveObject aiOwner) {
      super(aiOwner);
   }

   public abstract void start();

   public void restoreOwner(Object owner) {
      if(owner instanceof ActiveObject) {
         ActiveObject object = (ActiveObject)owner;
         setActiveObject(object);
      }

   }
}
