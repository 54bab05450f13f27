/*
 * Tracks one statechart's current simple state, its active transitions and a queue of fired
 * events. Transitions register and unregister as states are entered and left. fireEvent queues an
 * event and then offers the queue to the active transitions; registerTransition offers it again,
 * so a transition that becomes active at the same model time can still take a waiting event. An
 * event is kept only while model time stays equal to the time it was fired; once time moves on,
 * the queue is cleared. Message transitions get messages through receiveMessage, and change
 * notifications go to rate and condition transitions through onChange.
 */
package com.xj.anylogic.engine;

import com.xj.anylogic.engine.internal.support.OwnerRestorable;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * A statechart of an active object. It keeps the current active simple state, the currently active transitions and
 * a queue of fired events that have not yet been accepted by any transition. Queued events are kept only during
 * the model time at which they were fired.
 */
public class Statechart implements OwnerRestorable, Serializable {

  private static final long serialVersionUID = -1292165324460661780L;

  private transient ActiveObject owner;

  private short activeState;

  /**
   * The active transitions fill the first activeTransitionCount slots with no gaps. The array size
   * is fixed by the constructor.
   */
  private Transition[] transitions;
  private int activeTransitionCount = 0;

  /**
   * Created on the first fireEvent. lastEventTime starts at negative infinity, so the first fired
   * event always clears the (empty) queue first.
   */
  private LinkedList<Object> messageQueue;
  private double lastEventTime = Double.NEGATIVE_INFINITY;

  public String getName() {
    return owner.getNameOf(this);
  }

  public String getFullName() {
    return owner.getFullName() + "." + getName();
  }

  @Override
  public String toString() {
    String result = getFullName() + "\n";
    result += "Current state: " + getActiveObject().getNameOfState(getActiveSimpleState()) + "\n";
    result += "Active transitions [" + activeTransitionCount + "]:";
    for (int i = 0; i < activeTransitionCount; i++) {
      Transition t = transitions[i];
      result += t + " ";
    }
    // The loop prints at most ten queued messages (j = 0 to 9), then ends with "...".
    if (messageQueue != null) {
      result += "\nMessages queue [" + messageQueue.size() + "]:\n";
      int j = 0;
      for (Object m : messageQueue) {
        result += j + ": " + m + "\n";
        if (j == 9) {
          return result + "...\n";
        }
        j++;
      }
    }
    return result;
  }

  public ActiveObject getActiveObject() {
    return owner;
  }

  /**
   * Every active message transition is offered the message. The loop does not stop at the first
   * one that accepts, and the result is true if at least one did.
   */
  public boolean receiveMessage(Object message) {
    boolean messageAccepted = false;
    Transition t;
    for (int i = 0; i < activeTransitionCount; i++) {
      t = transitions[i];
      if (t instanceof TransitionMessage && ((TransitionMessage) t).acceptMessage(message)) {
        messageAccepted = true;
      }
    }
    return messageAccepted;
  }

  public boolean receiveMessage(int message) {
    boolean messageAccepted = false;
    Transition t;
    for (int i = 0; i < activeTransitionCount; i++) {
      t = transitions[i];
      if (t instanceof TransitionMessage && ((TransitionMessage) t).acceptMessage(message)) {
        messageAccepted = true;
      }
    }
    return messageAccepted;
  }

  /**
   * Checks if the specified state of the statechart is active. Also returns true if the owner reports that the
   * specified state contains the active state.
   * 
   * @param stateId id of the verified state
   */
  public boolean isStateActive(short stateId) {
    if (stateId == activeState) {
      return true;
    } else {
      return owner.stateContainsState(stateId, activeState);
    }
  }

  public short getActiveSimpleState() {
    return activeState;
  }

  /**
   * If events were queued at time 5 and this call comes at time 6, the old events are dropped
   * first. Events fired at the same time pile up in order.
   */
  public void fireEvent(Object message) {
    if (messageQueue == null) {
      messageQueue = new LinkedList<Object>();
    }
    double currentTime = getActiveObject().time();
    if (lastEventTime < currentTime) {
      messageQueue.clear();
    }
    messageQueue.addLast(message);
    lastEventTime = currentTime;
    processMessageQueue();
  }

  /**
   * transitionCount limits how many transitions can be active at once; registerTransition writes
   * past the array if more are active.
   */
  public Statechart(ActiveObject owner, short transitionCount) {
    this.owner = owner;
    transitions = new Transition[transitionCount];
  }

  public void start() {
    owner.executeActionOf(this);
  }

  public void setActiveState(short stateId) {
    activeState = stateId;
  }

  /**
   * Appends the transition, then retries the queued events at once so the new transition can
   * accept one of them.
   */
  final void registerTransition(Transition t) {
    transitions[activeTransitionCount++] = t;
    processMessageQueue();
  }

  /**
   * Shifts the later entries one slot left, so the array stays packed and keeps its order. Throws
   * if the transition is not among the active ones.
   */
  final void unregisterTransition(Transition t) {
    int i = 0;
    do {
      if (transitions[i] == t) {
        for (; i < activeTransitionCount - 1; i++) {
          transitions[i] = transitions[i + 1];
        }
        activeTransitionCount--;
        return;
      }
    } while (++i < activeTransitionCount);
    throw new RuntimeException("INTERNAL ERROR: a statechart transition being deactivated is not active");
  }

  public void onChange() {
    for (int i = 0; i < activeTransitionCount; i++) {
      Transition t = transitions[i];
      if (t instanceof TransitionRate) {
        ((TransitionRate) t).updateRate();
      } else if (t instanceof TransitionCondition) {
        ((TransitionCondition) t).refreshCondition();
      }
    }
  }

  public void onDestroy() {
    for (int i = 0; i < activeTransitionCount; i++) {
      Transition t = transitions[i];
      t.onDestroy();
    }
    activeTransitionCount = 0;
  }

  private void processMessageQueue() {
    if (messageQueue == null) {
      return;
    }
    // If model time has passed the time of the last fired event, the queued events are stale, and
    // they are discarded unoffered.
    if (getActiveObject().time() > lastEventTime) {
      messageQueue.clear();
      return;
    }
    // i counts the messages before the first accepted one. With the queue a, b, c and b accepted,
    // i is 1, so a and b are removed and c stays for a later call.
    int i = 0;
    boolean messageAccepted = false;
    for (Object m : messageQueue) {
      if (receiveMessage(m)) {
        messageAccepted = true;
        break;
      }
      i++;
    }
    // drop the accepted message and all messages queued before it
    if (messageAccepted && i < messageQueue.size()) {
      for (int j = 0; j <= i; j++) {
        messageQueue.removeFirst();
      }
    }
  }

  @Override
  public void restoreOwner(Object owner) {
    if (owner instanceof ActiveObject) {
      this.owner = (ActiveObject) owner;
    }
  }
}
