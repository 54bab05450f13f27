package com.xj.anylogic.engine;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * This class implements a priority queue using a red-black tree.
 * It is used by the simulation engine to schedule events.
 */ 
class EventQueue implements Serializable {
    private static final long serialVersionUID = 3976793930562184006L;

    // root of the tree
    private transient EventNode root;

    // reference to the earliest entry in the tree.
    private transient EventNode earliest;

    /* number of events in this queue */ 
    private transient long count = 0L;

    private static boolean assertionsDisabled = !EventQueue.class.desiredAssertionStatus();

    final void insert(EventNode event) {
        count++;
        // Once earliest is null it stays null here and is recomputed lazily by first(), because a
        // cached value is only maintained while it is known to be valid.
        if (earliest != null && event.time < earliest.time)
            earliest = event;
        EventNode node;
        if ((node = root) == null) {
            root = event;
            event.parent = event.left = event.right = event.previous = event.next = null;
            // The root of a red-black tree is always black.
            event.black = true; // event is black
            return;
        }
        do {
            if (event.time < node.time) {
                if (node.left != null)
                    node = node.left;
                else {
                    node.left = event;
                    event.parent = node;
                    event.left = event.right = event.previous = event.next = null;
                    event.black = true;
                    fixAfterInsert(event);
                    return;
                }
            } else if (event.time > node.time) {
                if (node.right != null)
                    node = node.right;
                else {
                    node.right = event;
                    event.parent = node;
                    event.left = event.right = event.previous = event.next = null;
                    event.black = true;
                    fixAfterInsert(event);
                    return;
                }
            } else {
                // Equal times share one tree node: the newcomer is pushed onto the front of the
                // node's previous-chain and keeps no tree links, so only the chain head carries
                // parent, left and right.
                event.parent = event.left = event.right = null;
                event.previous = node.previous;
                event.next = node;
                event.black = true;
                node.previous = event;
                if (event.previous != null)
                    event.previous.next = event;
                return;
            }
        } while(true);
    }

    final void remove(EventNode event) {
        count--;
        if (event == earliest) // invalidate earliest
            earliest = null;
        // A node with a non-null next is a chain member, not the tree node, so unlinking it from
        // the chain is enough and the tree shape is untouched.
        if (event.next != null) { // event is in a list
            event.next.previous = event.previous;
            if (event.previous != null) // event is in the middle of a list
                event.previous.next = event.next;
            return;
        }
        // The tree node of a time has followers in its chain: the most recent follower takes over
        // its tree position, children and colour, so no rebalancing is needed.
        if (event.previous != null) { // event is the end of a list
            if (event.parent != null) {
                if (event.parent.left == event)
                    event.parent.left = event.previous;
                else
                    event.parent.right = event.previous;
                event.previous.parent = event.parent;
            } else
                root = event.previous;
            event.previous.next = null;
            if (event.left != null) {
                event.left.parent = event.previous;
                event.previous.left = event.left;
            }
            if (event.right != null) {
                event.right.parent = event.previous;
                event.previous.right = event.right;
            }
            event.previous.black = event.black; // preserve colouring
            return;
        }
        EventNode replacement;
        // The two-child case swaps the event's tree position and colour with its in-order
        // successor instead of copying data, because nodes are identities held by callers;
        // afterwards the event has at most one child and falls through to the cases below.
        if (event.left != null && event.right != null) {
            // event has two children. Swap it with its successor, which will
            // have either no or one child.
            replacement = successor(event);
            EventNode ltmp = event.parent;
            event.parent = replacement.parent;
            replacement.parent = ltmp;
            if (event.parent.left == replacement)
                event.parent.left = event;
            else 
                event.parent.right = event;
            if (replacement.parent != null) {
                if (replacement.parent.left == event)
                    replacement.parent.left = replacement;
                else
                    replacement.parent.right = replacement;
            }
            replacement.left = event.left;
            replacement.left.parent = replacement;
            event.left = null;
            ltmp = event.right;
            event.right = replacement.right;
            replacement.right = ltmp;
            if (event.right != null)
                event.right.parent = event;
            replacement.right.parent = replacement;
            boolean ctmp = event.black;
            event.black = replacement.black;
            replacement.black = ctmp;
            if (root == event)
                root = replacement;
        }
        // event has no more than one child
        replacement = (event.left != null ? event.left : event.right);
        if (replacement != null) {
            // event has one child
            replacement.parent = event.parent;
            if (event.parent == null)
                root = replacement;
            else if (event == event.parent.left)
                event.parent.left = replacement;
            else
                event.parent.right = replacement;
            if (event.black) { // event is black
                fixAfterDelete(replacement);
            }
        } else {
            // event has no children
            if (event.parent == null)
                root = null;
            else {
                // fixAfterDelete runs while the leaf is still attached, so the leaf acts as the
                // doubly-black placeholder; it is unlinked from its parent only afterwards, at
                // whatever position the rotations left it.
                if (event.black)
                    fixAfterDelete(event);
                if (event.parent != null) {
                    if (event == event.parent.left)
                        event.parent.left = null;
                    else if (event == event.parent.right)
                        event.parent.right = null;
                }
            }
        }
    }

    /**
     * Time of the queued event with the lowest time.
     * @return time of the earliest queued event, or Double.NEGATIVE_INFINITY if the event queue is
     * empty.
     */
    final double earliestTime() {
        // The cache is refilled from the leftmost tree node; an empty queue reports negative
        // infinity rather than failing.
        if (earliest == null) {
            if (isEmpty())
                return Double.NEGATIVE_INFINITY;
            earliest = first();
        }
        return earliest.time;
    }

    /**
     * Returns and removes the event with lowest time.
     * @return the earliest queued event, or null if the event queue is empty.
     */
    final EventNode pollEarliest() {
        if (earliest == null) {
            if (isEmpty())
                return null;
            earliest = first();
        }
        EventNode event = earliest;
        // Within a shared time the oldest entry sits at the far end of the previous-chain; events
        // inserted later are linked in closer to the tree node, so polling from previous gives the
        // most recently inserted equal-time event first.
        if (event.previous != null)
            event = event.previous;
        remove(event);
        return event;
    }

    /**
     * Emptiness is judged by the tree root, not by count.
     */
    final boolean isEmpty() {
        if (root == null)
            return true;
        else
            return false;
    }

    /**
     * Nodes are dropped without resetting their links, so cleared nodes must be reset by insert
     * before reuse, which insert does for every field.
     */
    final void clear() {
        root = null;
        earliest = null;
        count = 0L;
    }

    final long size() {
        return count;
    }

    /**
     * Returns a string representation of this event queue.
     * WARNING: this is a very slow operation and should not be used
     * except for debugging.
     */
    @Override
    public String toString() {
        if (isEmpty()) {
            return "No events";
        }
        String s = "Earliest node = " + earliest + "\n";
        EventNode n = first();
        do {
            if (n == root)
                s += "[root] ";
            else
                s += "       ";
            s += n;
            EventNode n2 = n.previous;
            while (n2 != null) {
                s = s + " | " + n2;
                n2 = n2.previous;
            }
            n = successor(n);
            if (n != null)
                s += "\n";

        } while (n != null);
        return s;
    }

    /** Total number of events in this event queue. Note: this is a slow method. */
    final long countEntries() {
        EventNode node;
        long total = 0;
        for(node = first(); node != null; node = successor(node)) {
            total++;
            EventNode n2 = node.previous;
            while (n2 != null) {
                total++;
                n2 = n2.previous;
            }
        }
        return total;
    }

    /** Whether this queue contains the given node. Note: this is a slow method. */
    private boolean contains(EventNode event) {
        for(EventNode node = first(); node != null; node = successor(node)) {
            if (node == event)
                return true;
            EventNode n2 = node.previous;
            while (n2 != null) {
                if (n2 == event)
                    return true;
                n2 = n2.previous;
            }
        }
        return false;
    }

    // Red-black related methods

    private int blackHeight(EventNode node) {
        if (node == null)
            return 0;
        if (node == root) {
            if (!assertionsDisabled && !node.black)
                throw new AssertionError();
        }
        if (!node.black) { // red node
            if (node.left != null) {
                if (!assertionsDisabled && !node.left.black)
                    throw new AssertionError();
            }
            if (node.right != null) {
                if (!assertionsDisabled && !node.right.black)
                    throw new AssertionError();
            }
        }
        int blackleft = blackHeight(node.left);
        int blackright = blackHeight(node.right);
        if (!assertionsDisabled && blackleft != blackright)
            throw new AssertionError();
        return node.black ? blackleft + 1 : blackleft;
    }

    private EventNode first() {
        EventNode n = root;
        if (n != null) {
            while (n.left != null)
                n = n.left;
        }
        return n;
    }

    /**
     * Null children count as black, as the red-black rules require.
     */
    private static boolean isBlack(EventNode node) {
        return node != null ? node.black : true;
    }

    /** Returns the parent of node, or null if it doesn't have one. */
    private static EventNode parent(EventNode node) {
        if (node == null) 
            return null;
        else
            return node.parent;
    }

    /** Sets the color of this node to the given argument. */
    private static void setBlack(EventNode node, boolean black) {
        if (node != null)
            node.black = black;
    }

    /** Returns the left-hand child of node, or null if it doesn't have one */
    private static EventNode left(EventNode node) {
        if (node == null)
            return null;
        else
            return node.left;
    }

    /** Returns the right-hand child of node, or null if it doesn't have one */
    private static EventNode right(EventNode node) {
        if (node == null)
            return null;
        else
            return node.right;
    }

    /** Returns the successor of entry in the Tree */
    private static EventNode successor(EventNode node) {
        // The in-order successor only visits tree nodes; equal-time chain members are never
        // returned.
        if (node == null)
            return null;
        else if (node.right != null) {
            EventNode right = node.right;
            while (right.left != null)
                right = right.left;
            return right;
        } else {
            EventNode parent = node.parent;
            EventNode ch = node;
            while (parent != null && ch == parent.right) {
                ch = parent;
                parent = parent.parent;
            }
            return parent;
        }
    }


    /** Perform rebalancing after an insert */
    private void fixAfterInsert(EventNode x) {
        EventNode y;
        x.black = false;

        // Loops while a red node has a red parent; a red parent is never the root, so a
        // grandparent exists.
        while (x != null && x != root && !x.parent.black) {
            if (parent(x) == left(parent(parent(x)))) {
                y = right(parent(parent(x)));
                if (!isBlack(y)) {
                    setBlack(parent(x), true);
                    setBlack(y, true);
                    setBlack(parent(parent(x)), false);
                    x = parent(parent(x));
                } else {
                    if (x == right(parent(x))) {
                        x = parent(x);
                        rotateLeft(x);
                    }
                    setBlack(parent(x), true);
                    setBlack(parent(parent(x)), false);
                    // Guards the rotation in case the recoloured grandparent is missing.
                    if (parent(parent(x)) != null) // necessary in our setup
                        rotateRight(parent(parent(x)));
                }
            } else {
                y = left(parent(parent(x)));
                if (!isBlack(y)) {
                    setBlack(parent(x), true);
                    setBlack(y, true);
                    setBlack(parent(parent(x)), false);
                    x = parent(parent(x));
                } else {
                    if (x == left(parent(x))) {
                        x = parent(x);
                        rotateRight(x);
                    }
                    setBlack(parent(x), true);
                    setBlack(parent(parent(x)), false);
                    if (parent(parent(x)) != null) // necessary in our setup
                        rotateLeft(parent(parent(x)));
                }
            }
        }
        // Recolouring can leave the root red; forcing it black keeps every black height equal.
        root.black = true;
    }

    /** Perform rebalancing after a deletion */
    private void fixAfterDelete(EventNode x) {
        EventNode w;
        // Standard red-black delete fix-up: x carries an extra black that is pushed up or absorbed
        // by rotations; w is x's sibling.
        while (x != root && isBlack(x)) {
            if (x == left(parent(x))) {
                w = right(parent(x));
                if (!isBlack(w)) {
                    setBlack(w, true);
                    setBlack(parent(x), false);
                    rotateLeft(parent(x));
                    w = right(parent(x));
                }
                if (isBlack(left(w)) && isBlack(right(w))) {
                    setBlack(w, false);
                    x = parent(x);
                } else {
                    if (isBlack(right(w))) {
                        setBlack(left(w), true);
                        setBlack(w, false);
                        rotateRight(w);
                        w = right(parent(x));
                    }
                    setBlack(w, isBlack(parent(x)));
                    setBlack(parent(x), true);
                    setBlack(right(w), true);
                    rotateLeft(parent(x));
                    x = root;
                }
            } else {
                w = left(parent(x));
                if (!isBlack(w)) {
                    setBlack(w, true);
                    setBlack(parent(x), false);
                    rotateRight(parent(x));
                    w = left(parent(x));
                }
                if (isBlack(right(w)) && isBlack(left(w))) {
                    setBlack(w, false);
                    x = parent(x);
                } else {
                    if (isBlack(left(w))) {
                        setBlack(right(w), true);
                        setBlack(w, false);
                        rotateLeft(w);
                        w = left(parent(x));
                    }
                    setBlack(w, isBlack(parent(x)));
                    setBlack(parent(x), true);
                    setBlack(left(w), true);
                    rotateRight(parent(x));
                    x = root;
                }
            }
        }
        setBlack(x, true);
    }

    /** Rotates the subtree rooted at p to the left. */
    private void rotateLeft(EventNode p) {
        EventNode r = p.right;
        p.right = r.left;
        if (r.left != null)
            r.left.parent = p;
        r.parent = p.parent;
        if (p.parent == null)
            root = r;
        else if (p.parent.left == p)
            p.parent.left = r;
        else
            p.parent.right = r;
        r.left = p;
        p.parent = r;
    }

    /** Rotates the subtree rooted at p to the right. */
    private void rotateRight(EventNode p) {
        EventNode l = p.left;
        p.left = l.right;
        if (l.right != null)
            l.right.parent = p;
        l.parent = p.parent;
        if (p.parent == null)
            root = l;
        else if (p.parent.right == p)
            p.parent.right = l;
        else
            p.parent.left = l;
        l.right = p;
        p.parent = l;
    }

    /**
     * Nodes are written in time order, each tree node followed by its chain, and a null ends the
     * list; the tree itself is transient and is rebuilt by readObject.
     */
    private void writeObject(ObjectOutputStream s) throws IOException {
        // Write out any hidden stuff
        s.defaultWriteObject();
        EventNode node;
        // Write out every node, including the ones sharing a time
        for(node = first(); node != null; node = successor(node)) {
            EventNode n2 = node;
            do {
                s.writeObject(n2);
                n2 = n2.previous;
            } while (n2 != null);
        }
        // Mark the end of the stream
        s.writeObject(null);
    }

    /**
     * Re-inserting rebuilds the tree and count from scratch; because of the previous-chain order,
     * the order of equal-time events after reading can differ from the order before writing.
     */
    private void readObject(final ObjectInputStream s) throws IOException, ClassNotFoundException {
        // Read in any hidden stuff
        s.defaultReadObject();
        EventNode node;
        // Read the nodes and insert them again
        while ((node = (EventNode) s.readObject()) != null) {
            insert(node);
        }
    }
}
