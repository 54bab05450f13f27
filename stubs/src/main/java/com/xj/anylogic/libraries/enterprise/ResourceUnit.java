/*
 * ResourceUnit: a small working stand-in for the process library's resource unit (outside code
 * that can't be had). The graph model uses it only as the type argument of ResourcePool.
 */
package com.xj.anylogic.libraries.enterprise;

/**
 * A unit of a ResourcePool.
 */
public class ResourceUnit extends Entity {

  private static final long serialVersionUID = 1L;
}
