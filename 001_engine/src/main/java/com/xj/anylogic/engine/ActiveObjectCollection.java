/*
 * Abstract base for collections of active objects, where subclasses supply the storage and
 * iteration. On top of that it offers picking a first or random element and aggregate queries
 * (sum, average, min, max, count) that pass this collection and string expressions to Utilities.
 * restoreOwner passes one owner down to every element.
 */
package com.xj.anylogic.engine;

import com.xj.anylogic.engine.internal.support.OwnerRestorable;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;

public abstract class ActiveObjectCollection<E extends ActiveObject> implements OwnerRestorable, Serializable, Iterable<E> {
   private static final long serialVersionUID = 7760065713819349936L;

   public abstract void _add(E object);

   public abstract boolean _remove(E object);

   public abstract int size();

   public abstract boolean isEmpty();

   public abstract boolean contains(Object o);

   public abstract Iterator<E> iterator();

   abstract E get(int index);

   /**
    * Walks the iterator rather than indexing, so any subclass works; an empty collection throws
    * instead of returning null.
    */
   E first() {
      Iterator i = this.iterator();
      if(!i.hasNext()) {
         throw new RuntimeException("No first element in the collection");
      } else {
         return (E)i.next();
      }
   }

   /**
    * Throws by default; list-backed subclasses override it with a real index lookup.
    */
   int indexOf2(Object obj) {
      throw new RuntimeException("indexOf() is only supported for List-based replicated objects");
   }

   /**
    * Without index access, the first element's generator draws i from 0 to n-1, then the iterator
    * advances i more times. For n = 4 and i = 2, the third element is returned. The cost grows
    * with the index, and an empty collection gives null.
    */
   public E random() {
      int n;
      int i;
      ActiveObject aoi;
      Iterator it;
      if((n = this.size()) == 0) {
         return null;
      } else {
         it = this.iterator();
         aoi = (ActiveObject)it.next();

         for(i = aoi.uniform_discr(0, n - 1); i > 0; --i) {
            aoi = (ActiveObject)it.next();
         }

         return (E)aoi;
      }
   }

   public double sum(String expr, String condition) {
      return Utilities.sum(this, expr, condition);
   }

   public double sum(String expr) {
      return Utilities.sum(this, expr);
   }

   public double average(String expr, String condition) {
      return Utilities.average(this, expr, condition);
   }

   public double average(String expr) {
      return Utilities.average(this, expr);
   }

   public double min(Collection<? extends ActiveObject> param, String expr, String condition) {
      return Utilities.minimum(this, expr, condition);
   }

   public double min(String expr) {
      return Utilities.minimum(this, expr);
   }

   public double max(String expr, String condition) {
      return Utilities.maximum(this, expr, condition);
   }

   public double max(String expr) {
      return Utilities.maximum(this, expr);
   }

   public int count(String condition) {
      return Utilities.count(this, condition);
   }

   /**
    * Each element receives the same owner object, so the whole collection is reattached in one
    * pass.
    */
   public final void restoreOwner(Object owner) {
      Iterator it = this.iterator();

      while(it.hasNext()) {
         ActiveObject ao = (ActiveObject)it.next();
         ao.restoreOwner(owner);
      }

   }
}
