/*
 * Stand-in for the planet constants of the OpenMap GIS toolkit, which no registry serves.
 * Written from its caller (the engine's GISUtils).
 */
package com.bbn.openmap.proj;

public class Planet {

    /**
     * Screen pixels per meter assumed when a projection does not give its own (about 83 dots per inch).
     */
    public static int defaultPixelsPerMeter = 3272;
}
