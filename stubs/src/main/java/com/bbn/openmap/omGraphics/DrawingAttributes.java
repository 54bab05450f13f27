/*
 * Stand-in for the drawing attributes class of the OpenMap GIS toolkit, which no registry serves.
 * Its callers (the engine's PoliticalAreaShapeLayer and
 * PoliticalAreaHandler) only hand it on, so it holds nothing.
 */
package com.bbn.openmap.omGraphics;

public class DrawingAttributes {
}
