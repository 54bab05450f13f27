package com.xj.anylogic.engine;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

/**
 * This class implements <code>ActiveObjectCollection</code> as a set of objects,
 * guaranteeing that the same object could not be added multiple times.
 *
 * @param <E> Types of the active objects one can store in this collection.
 */
final class ActiveObjectSet<E extends ActiveObject> extends ActiveObjectCollection<E> {

	private static final long serialVersionUID = 2842716364488022989L;

	/**
	 * Here we store our active objects.
	 */

	private final Set<E> objects;

	/**
	 * Creates new empty collection.
	 */

	@SuppressWarnings("unchecked")
	public ActiveObjectSet () {

		objects = new SerializableObjectSet();

	}

	@Override
	public final boolean contains(Object object) {

		return objects.contains(object);

	}

	@Override
	public final boolean isEmpty() {

		return objects.isEmpty();

	}

	@Override
	public final Iterator<E> iterator() {

		return objects.iterator();

	}

	@Override
	public final int size() {

		return objects.size();

	}

	@Override
	final E get(int index) {

		@SuppressWarnings("unchecked")
		Iterator<E> i = iterator();

		// Set iteration order is unspecified, so an index is only stable while the set is
		// unchanged. The cost is linear in the index.
		while (index > 0) {
			i.next();
			index--;
		}

		return i.next();

	}

	@Override
	public final void _add(E newObject) {
		objects.add(newObject);
	}

	@Override
	public final boolean _remove(E oldObject) {

		return objects.remove(oldObject);

	}

	private final class SerializableObjectSet extends HashSet<E> {

		private static final long serialVersionUID = -754603599376944277L;

		/**
		 * A direct outer reference is kept so it is serialized with the set and available in
		 * readObject.
		 */
		private ActiveObjectSet outer = ActiveObjectSet.this;

		private void writeObject(ObjectOutputStream oos) throws IOException {

			oos.defaultWriteObject();

			for (Object o : this) {
				// only agents have their connections saved
				ActiveObject ao = (ActiveObject) o;
				if (ao instanceof Agent) {
					Agent a = (Agent) ao;
					oos.writeObject(a); // written so that readObject can find this agent again
					oos.writeObject(a.getConnections());
				}
			}
			// The null marks the end of the agent and connection pairs that readObject loops over.
			oos.writeObject(null);

		}

		@SuppressWarnings("unchecked")
		private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {

			ois.defaultReadObject();
			for (Object o : this) {
				ActiveObject ao = (ActiveObject) o;
				// Owners are restored before connections, so each element is back in this
				// collection first.
				ao.restoreCollection(outer);
			}
			Agent agent;
			// each agent is followed by its connections; null ends the sequence
			while ((agent = (Agent) ois.readObject()) != null) {
				LinkedList<Object> connections = (LinkedList<Object>) ois.readObject();
				agent.restoreConnections_xjal(connections);
			}
		}

	}

}
