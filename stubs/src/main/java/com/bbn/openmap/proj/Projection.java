/*
 * Stand-in for the projection interface of the OpenMap GIS toolkit, which no registry serves.
 * Written from its caller (the engine's GISUtils): a map projection
 * with its scale (the map is 1 : scale).
 */
package com.bbn.openmap.proj;

public interface Projection {

    float getScale();
}
