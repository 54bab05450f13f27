/*
 * Relays messages between ports of active objects and the statecharts they feed. On send, the
 * owner's send action may veto the message; if not, every up-linked port sends it on and every
 * flat-linked port receives it. On receive, the owner's receive action runs and the owner is
 * notified of a change either way; unless blocked, the message goes on to each down-linked port
 * and each mapped statechart. Flat and up/down links are stored on both ends, so connect, map and
 * their inverses always edit the pair together. The owner is transient and is set again through
 * restoreOwner after deserialization.
 */
package com.xj.anylogic.engine;

import com.xj.anylogic.engine.internal.support.OwnerRestorable;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * A message port of an active object. A port can be connected to other ports (flat links), mapped to ports of
 * other objects (up and down links) and mapped to statecharts. Messages sent through a port are passed up and to the
 * connected ports; messages received are passed down and to the mapped statecharts.
 * @param <InMessageType> Message type
 * @param <OutMessageType> Message type
 */
public class Port<InMessageType, OutMessageType> implements OwnerRestorable, Serializable {

  private static final long serialVersionUID = 6949707144945160129L;

  private transient ActiveObject owner;

  /**
   * Each list stays null until its first link is made, which is why every reader checks for null;
   * the getters below return an empty list in that case.
   */
  private List<Port<OutMessageType, InMessageType>> flatLinks;
  private List<Port<InMessageType, OutMessageType>> upLinks;
  private List<Port<InMessageType, OutMessageType>> downLinks;
  private List<Statechart> statechartLinks;

  public String getName() {
    return owner.getNameOf(this);
  }

  public String getFullName() {
    return owner.getFullName() + "." + getName();
  }

  @Override
  public String toString() {
    return getFullName();
  }

  public ActiveObject getActiveObject() {
    return owner;
  }

  /**
   * Adds the link in both directions. The duplicate check only runs once this port already has a
   * list; on a first connection the list is new and empty, so there is nothing to check.
   */
  public void connect(Port<OutMessageType, InMessageType> port) {
    if (flatLinks == null) {
      initFlatLinks();
    } else if (flatLinks.contains(port)) {
      return;
    }
    if (port.flatLinks == null) {
      port.initFlatLinks();
    }
    flatLinks.add(port);
    port.flatLinks.add(this);
  }

  public void disconnect(Port<OutMessageType, InMessageType> port) {
    flatLinks.remove(port);
    port.flatLinks.remove(this);
  }

  /**
   * This port gains a down link and the mapped port gains the matching up link. Unlike connect, no
   * duplicate check is made, so each call adds another entry.
   */
  public void map(Port<InMessageType, OutMessageType> port) {
    if (downLinks == null) {
      initDownLinks();
    }
    if (port.upLinks == null) {
      port.initUpLinks();
    }
    downLinks.add(port);
    port.upLinks.add(this);
  }

  public void unmap(Port<InMessageType, OutMessageType> port) {
    downLinks.remove(port);
    port.upLinks.remove(this);
  }

  public void map(Statechart statechart) {
    if (statechartLinks == null) {
      initStatechartLinks();
    }
    statechartLinks.add(statechart);
  }

  public void unmap(Statechart statechart) {
    statechartLinks.remove(statechart);
  }

  /**
   * Before clearing its own lists, the port removes itself from each neighbour's mirror list, so
   * no neighbour keeps a link back. Statechart links are one-sided and are simply cleared.
   */
  public void disconnectAndUnmapAll() {
    if (flatLinks != null) {
      for (Port p : flatLinks) {
        p.flatLinks.remove(this);
      }
      flatLinks.clear();
    }
    if (upLinks != null) {
      for (Port p : upLinks) {
        p.downLinks.remove(this);
      }
      upLinks.clear();
    }
    if (downLinks != null) {
      for (Port p : downLinks) {
        p.upLinks.remove(this);
      }
      downLinks.clear();
    }
    if (statechartLinks != null) {
      statechartLinks.clear();
    }
  }

  /**
   * When the owner's send action returns false, nothing is forwarded. Up links pass the message
   * outward with send; flat peers take it as incoming with receive.
   */
  public void send(OutMessageType message) {
    if (!owner.executeOnSendActionOf(this, message)) {
      return;
    }
    if (upLinks != null) {
      for (Port up : upLinks) {
        up.send(message);
      }
    }
    if (flatLinks != null) {
      for (Port flat : flatLinks) {
        flat.receive(message);
      }
    }
  }

  /**
   * onChange runs before the blocking check, so the owner sees a change even when the message goes
   * no further.
   */
  public void receive(InMessageType message) {
    boolean doNotBlock = owner.executeOnReceiveActionOf(this, message);
    owner.onChange();
    if (!doNotBlock) {
      return;
    }
    if (downLinks != null) {
      for (Port down : downLinks) {
        down.receive(message);
      }
    }
    if (statechartLinks != null) {
      for (Statechart s : statechartLinks) {
        s.receiveMessage(message);
      }
    }
  }

  /**
   * The views are read-only; links are edited only through connect, map and their inverses.
   */
  public List<Port<OutMessageType , InMessageType >> getFlatLinks() {
    if (flatLinks != null) {
      return Collections.unmodifiableList(flatLinks);
    } else {
      return Collections.emptyList();
    }
  }

  public List<Port<InMessageType , OutMessageType >> getUpLinks() {
    if (upLinks != null) {
      return Collections.unmodifiableList(upLinks);
    } else {
      return Collections.emptyList();
    }
  }

  public List<Port<InMessageType , OutMessageType >> getDownLinks() {
    if (downLinks != null) {
      return Collections.unmodifiableList(downLinks);
    } else {
      return Collections.emptyList();
    }
  }

  public List<Statechart> getStatechartLinks() {
    if (statechartLinks != null) {
      return Collections.unmodifiableList(statechartLinks);
    } else {
      return Collections.emptyList();
    }
  }

  public Port(ActiveObject owner) {
    this.owner = owner;
  }

  public void onDestroy() {
    disconnectAndUnmapAll();
  }

  private void initFlatLinks() {
    flatLinks = new LinkedList<Port<OutMessageType, InMessageType>>();
  }

  private void initUpLinks() {
    upLinks = new LinkedList<Port<InMessageType, OutMessageType>>();
  }

  private void initDownLinks() {
    downLinks = new LinkedList<Port<InMessageType, OutMessageType>>();
  }

  private void initStatechartLinks() {
    statechartLinks = new LinkedList<Statechart>();
  }

  /**
   * Any owner that is not an ActiveObject is ignored, and the current owner is kept.
   */
  @Override
  public void restoreOwner(Object owner) {
    if (owner instanceof ActiveObject) {
      this.owner = (ActiveObject) owner;
    }
  }
}
