package com.xj.anylogic.engine.internal.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

import com.xj.anylogic.engine.Presentable;

public class PresentationDefaultsTest {

	/**
	 * The scales differ along x and y, so swapping them or turning the wrong way moves the drawn
	 * points.
	 */
	static final double X = 40, Y = 25, ROT = Math.PI / 6, SX = 2, SY = 0.5;

	// the parent point at which drawing puts the local point (lx, ly) of a shape at X, Y, ROT, SX, SY
	static Point2D drawnAt(double lx, double ly) {
		Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
		// Starting from an identity transform leaves the graphics transform equal to the shape's
		// own transform.
		PresentationDefaults.applyTransform(g, new AffineTransform(), X, Y, ROT, SX, SY);
		return g.getTransform().transform(new Point2D.Double(lx, ly), null);
	}

	// the shape's hit test as the shapes call it: parent point -> local point -> contains
	interface Hit { boolean test(double lx, double ly); }

	static boolean hitAt(Hit hit, double lx, double ly) {
		// Drawing a local point and mapping it back tests each contains method in local
		// coordinates, whatever the rotation and scale.
		Point2D p = drawnAt(lx, ly);
		return hit.test(PresentationDefaults.toLocalX(p.getX(), p.getY(), X, Y, ROT, SX),
				PresentationDefaults.toLocalY(p.getX(), p.getY(), X, Y, ROT, SY));
	}

	@Test
	public void aPointDrawnAtALocalPointMapsBack() {
		Point2D p = drawnAt(7, -3);
		assertEquals(7, PresentationDefaults.toLocalX(p.getX(), p.getY(), X, Y, ROT, SX), 1e-9);
		assertEquals(-3, PresentationDefaults.toLocalY(p.getX(), p.getY(), X, Y, ROT, SY), 1e-9);
		// transformX/Y are the inverse for a uniform scale
		double lx = PresentationDefaults.toLocalX(100, 50, X, Y, ROT, 3), ly = PresentationDefaults.toLocalY(100, 50, X, Y, ROT, 3);
		assertEquals(100, PresentationDefaults.transformX(lx, ly, X, Y, ROT, 3), 1e-9);
		assertEquals(50, PresentationDefaults.transformY(lx, ly, X, Y, ROT, 3), 1e-9);
	}

	@Test
	public void hitTestsAtARotationAndScale() {
		Hit rect = (x, y) -> PresentationDefaults.rectangleContains(x, y, 30, 10);
		assertTrue(hitAt(rect, 29, 9));
		// Just past the width of 30; the next check lies above the top edge at y 0.
		assertFalse(hitAt(rect, 31, 5));
		assertFalse(hitAt(rect, 5, -1));

		Hit oval = (x, y) -> PresentationDefaults.ovalContains(x, y, 20, 10);
		assertTrue(hitAt(oval, 19, 0));
		// With radii 20 and 10, (15/20)^2 + (8/10)^2 = 1.2025 > 1, so outside.
		assertFalse(hitAt(oval, 15, 8));

		// a quarter from 0 to PI/2, clockwise on screen: the lower right quadrant
		Hit arc = (x, y) -> PresentationDefaults.arcContains(x, y, 20, 20, 0, Math.PI / 2);
		assertTrue(hitAt(arc, 5, 5));
		assertFalse(hitAt(arc, 5, -5));
		assertFalse(hitAt(arc, -5, 5));

		double[] xs = { 0, 40, 40 }, ys = { 0, 0, 40 };
		Hit poly = (x, y) -> PresentationDefaults.polylineContains(x, y, 3, xs, ys);
		assertTrue(hitAt(poly, 30, 10));   // inside the area
		assertTrue(hitAt(poly, 42, 20));   // beside the line, outside the area
		assertFalse(hitAt(poly, 5, 30));

		Font font = new Font(Font.DIALOG, Font.PLAIN, 20);
		Hit right = (x, y) -> PresentationDefaults.textContains(x, y, "Text", font, Presentable.ALIGNMENT_RIGHT);
		// Right alignment puts the text to the left of x 0; y -2 is above its top.
		assertTrue(hitAt(right, -5, 10));
		assertFalse(hitAt(right, 5, 10));
		assertFalse(hitAt(right, -5, -2));
		Hit twoLines = (x, y) -> PresentationDefaults.textContains(x, y, "Text\nText", font, Presentable.ALIGNMENT_LEFT);
		assertTrue(hitAt(twoLines, 5, 30));
	}
}
