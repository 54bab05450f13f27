/*
 * Entity: a small working stand-in for the process library's entity (outside code that can't be
 * had). Only what the graph model uses: the base of the objects that flow through the blocks.
 */
package com.xj.anylogic.libraries.enterprise;

import java.io.Serializable;

/**
 * An object that flows through Enter, Service and Sink. It is not an active object: a model
 * creates it with the no-argument constructor.
 */
public class Entity implements Serializable {

  public Entity()
  {
  }

  private static final long serialVersionUID = 1L;
}
