/*
 * Holds active objects in an ArrayList subclass that every list operation delegates to. When that
 * inner list is serialized, each Agent's connections are written after the default data. On
 * reading, each element is reattached to this owning collection and its connections are restored
 * in the same order.
 */
package com.xj.anylogic.engine;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public class ActiveObjectArrayList<E extends ActiveObject> extends ActiveObjectList<E> {
   private static final long serialVersionUID = -2133625258338586328L;
   /**
    * The inner class captures this outer instance as its owner, so deserialized elements can be
    * pointed back at the collection that holds them.
    */
   private final ArrayList<E> items = new ActiveObjectArrayList.OwnedArrayList();

   public void _add(E o) {
      this.items.add(o);
   }

   public boolean _remove(E o) {
      return this.items.remove(o);
   }

   public E get(int i) {
      return (E)this.items.get(i);
   }

   public boolean contains(Object o) {
      return this.items.contains(o);
   }

   public boolean isEmpty() {
      return this.items.isEmpty();
   }

   public Iterator<E> iterator() {
      return this.items.iterator();
   }

   public int size() {
      return this.items.size();
   }

   @Override
   final int indexOf2(Object o) {
      return this.items.indexOf(o);
   }

   /**
    * Returns null when empty; otherwise the first element's generator draws an index from 0 to
    * n-1, so a size of 3 gives 0, 1 or 2.
    */
   public E random() {
      int n;
      if((n = this.items.size()) == 0) {
         return null;
      }
      int i = this.items.get(0).uniform_discr(0, n - 1);
      return this.items.get(i);
   }

   public String toString() {
      return this.items == null?"null":this.items.toString();
   }

   private final class OwnedArrayList extends ArrayList<E> {
      private static final long serialVersionUID = 8759566117478683870L;
      private ActiveObjectArrayList owner;

      private OwnedArrayList() {
         this.owner = ActiveObjectArrayList.this;
      }

      /**
       * After the default data, writes one connections object for each Agent in iteration order;
       * non-Agent elements add nothing, and readObject depends on this exact order.
       */
      private void writeObject(ObjectOutputStream s) throws IOException {
         s.defaultWriteObject();
         Iterator it = this.iterator();

         while(it.hasNext()) {
            ActiveObject o = (ActiveObject)it.next();
            if(o instanceof Agent) {
               Agent a = (Agent)o;
               s.writeObject(a.getConnections());
            }
         }

      }

      /**
       * Reads back one connections list for each Agent, in the order they were written, after
       * setting every element's owner list to the outer collection.
       */
      private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
         s.defaultReadObject();
         Iterator it = this.iterator();

         while(it.hasNext()) {
            ActiveObject o = (ActiveObject)it.next();
            o.setOwnerList(this.owner);
            if(o instanceof Agent) {
               Agent a = (Agent)o;
               a.restoreConnections_xjal((LinkedList)s.readObject());
            }
         }

      }
   }
}
