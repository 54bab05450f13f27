/*
 * List variant whose first() reads index 0 directly instead of iterating, still throwing when
 * empty.
 */
package com.xj.anylogic.engine;

public abstract class ActiveObjectList<E extends ActiveObject> extends ActiveObjectCollection<E> {
   private static final long serialVersionUID = 5388207635624363682L;

   public abstract E get(int index);

   @Override
   final E first() {
      if(this.isEmpty()) {
         throw new RuntimeException("No first element in the collection");
      } else {
         return this.get(0);
      }
   }
}
