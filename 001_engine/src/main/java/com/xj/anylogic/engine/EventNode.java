package com.xj.anylogic.engine;

import java.io.Serializable;

/**
 * A node of the event calendar: holds the scheduled time and the event
 * originator, with links used by the calendar tree and by the list of
 * events that share the same time stamp.
 */
final class EventNode implements Serializable {

	private static final long serialVersionUID = 5088971888460551712L;

	double time;

	EventOriginator originator;

	// Nodes in the calendar
	transient EventNode left, right, parent;

	// Nodes in a list of events with same time stamps
	transient EventNode previous, next;

	// Colour of the node in the calendar's red-black tree: true means black
	transient boolean black;

	EventNode(EventOriginator originator, double time) {
		this.originator = originator;
		this.time = time;
	}

	@Override
	public final String toString() {
		return time + ":  " + (originator==null ? "[null]" : originator.getFullName());
	}

}
