/*
 * Stand-in for the base projection class of the OpenMap GIS toolkit, which no registry serves.
 * Written from its caller (the engine's GISUtils): a projection
 * at a scale, with the screen's pixels per meter.
 */
package com.bbn.openmap.proj;

public class Proj implements Projection {

    protected float scale;
    protected int pixelsPerMeter = Planet.defaultPixelsPerMeter;

    public Proj(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    public int getPPM() {
        return pixelsPerMeter;
    }
}
