/*
 * Draws shapes into a 200x200 image with an identity transform and checks pixel colours and hit
 * tests where rotation, scale and a group's frame move a shape, plus which group the children of a
 * cloned group belong to.
 */
package com.xj.anylogic.engine.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class ShapeDrawingTest {

	static BufferedImage draw(Shape s) {
		// TYPE_INT_RGB starts all black, so a colour of 0 means nothing was drawn there.
		BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		s.draw(null, g, new AffineTransform(), false);
		g.dispose();
		return image;
	}

	static int rgb(BufferedImage image, int x, int y) {
		return image.getRGB(x, y) & 0xFFFFFF;
	}

	@Test
	public void rotatedScaledShapeIsDrawnAndClickedAtItsTransform() {
		// 40 x 10 at (50, 50), turned a quarter clockwise and doubled: its centre (20, 5) lands at (40, 90)
		ShapeRectangle r = new ShapeRectangle(true, 50, 50, Math.PI / 2, null, Color.RED, 40, 10, 1, 0) {
			@Override
			public boolean onClick(double x, double y) {
				// Accepts every click, so the two onClickAt calls below differ only in where they
				// land.
				return true;
			}
		};
		r.setScale(2);
		BufferedImage image = draw(r);
		assertEquals(0xFF0000, rgb(image, 40, 90));
		// Unrotated, the doubled box would span x 50..130, y 50..70; rotated it spans x 30..50, y
		// 50..130.
		assertEquals(0, rgb(image, 90, 60));   // where it would be unrotated
		assertTrue(r.onClickAt(40, 90, true));
		assertFalse(r.onClickAt(90, 60, true));
		assertTrue(r.contains(40, 90));
	}

	@Test
	public void groupDrawsAndHitTestsItsChildrenInItsFrame() {
		ShapeOval child = new ShapeOval(true, 20, 0, 0, null, Color.GREEN, 5, 5, 1, 0);
		// The child's (20, 0) turns to (0, 20) and moves by (100, 100) to (100, 120).
		ShapeGroup group = new ShapeGroup(null, true, 100, 100, Math.PI / 2, child);
		BufferedImage image = draw(group);
		assertEquals(0x00FF00, rgb(image, 100, 120));
		assertEquals(0, rgb(image, 120, 100));
		assertTrue(group.contains(100, 120));
		assertFalse(group.contains(120, 100));
	}

	@Test
	public void arcTakesLineAndFillColoursInTheirPlaces() {
		ShapeArc arc = new ShapeArc();
		arc.setPos(50, 50);
		arc.setRadius(30);
		arc.setAngleStart(0);
		arc.setAngle(Math.PI / 2);
		arc.setLineColor(Color.RED);
		arc.setFillColor(Color.BLUE);
		arc.setLineWidth(3);
		BufferedImage image = draw(arc);
		// With y down on screen, 0 to PI/2 is the lower right quarter; (60, 60) is about 14 from
		// the centre and (71, 71) about 29.7, on the radius-30 line.
		assertEquals(0x0000FF, rgb(image, 60, 60));   // inside the quarter
		assertEquals(0xFF0000, rgb(image, 71, 71));   // on the arc
	}

	@Test
	public void clonedGroupOwnsClonedChildren() {
		ShapeOval child = new ShapeOval();
		ShapeGroup group = new ShapeGroup(null, true, 0, 0, 0, child);
		ShapeGroup copy = group.clone();
		Shape copiedChild = (Shape) copy.get(0);
		assertNotSame(child, copiedChild);
		// The copy's child points back to the copy, while the original child keeps the original
		// group.
		assertSame(copy, copiedChild.getGroup());
		assertSame(group, child.getGroup());
	}
}
