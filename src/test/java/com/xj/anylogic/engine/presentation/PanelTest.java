package com.xj.anylogic.engine.presentation;

import static org.junit.Assert.assertEquals;

import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.Presentable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class PanelTest {

	/**
	 * Presentation layer red at x 10..40, model layer blue at x 30..60 (y 20..30), drawn at zoom 2
	 * with offsets (5, 7): the model layer lies on top, and screen points map back to model points.
	 */
	@Test
	public void drawsBothLayersAtZoomAndOffsetAndMapsPointsBack() {
		final Engine engine = new Engine();
		// Red starts at (10, 20) and is 30 by 10; blue starts at x 30 with the same size, so x
		// 30..40 is drawn twice.
		final ShapeRectangle red = new ShapeRectangle(true, 10, 20, 0, Color.RED, Color.RED, 30, 10, 1, 0);
		final ShapeRectangle blue = new ShapeRectangle(true, 30, 20, 0, Color.BLUE, Color.BLUE, 30, 10, 1, 0);
		Presentable p = new Presentable() {
			private static final long serialVersionUID = 1L;

			@Override
			public Engine getEngine() {
				return engine;
			}

			@Override
			public Object getPersistentShape(int shapeIndex) {
				return shapeIndex == 0 ? red : blue;
			}
		};
		Panel panel = new Panel(null);
		panel.showPresentable(p);
		panel.setZoom(2);
		// Screen = model * zoom + offset: x 20 * 2 + 5 = 45, y 25 * 2 + 7 = 57.
		panel.setOffsets(5, 7);
		panel.setSize(200, 100);
		panel.drawFrame();
		BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		panel.paint(g);
		g.dispose();

		assertEquals(Color.RED.getRGB(), image.getRGB(45, 57));   // model (20, 25)
		assertEquals(Color.BLUE.getRGB(), image.getRGB(75, 57));  // model (35, 25), both layers
		assertEquals(Color.BLUE.getRGB(), image.getRGB(105, 57)); // model (50, 25)
		// Model (5, 5) lies outside both rectangles, so the background shows.
		assertEquals(Color.WHITE.getRGB(), image.getRGB(15, 17)); // model (5, 5)

		assertEquals(20, panel.toModelX(45), 1e-9);
		assertEquals(25, panel.toModelY(57), 1e-9);
		assertEquals(45, panel.xToScreen(20));
		assertEquals(57, panel.yToScreen(25));
	}

	/**
	 * Adaptive: the last frame's time times the balance, at most 50 frames a second; fixed: one
	 * period of the frame rate.
	 */
	@Test
	public void frameDelayFollowsBalanceOrFixedRate() {
		Panel panel = new Panel(null);
		panel.setFrameManagementAdaptive(true);
		panel.setFrameManagementBalance(4);
		panel.lastPaintMillis = 10;
		// 10 ms times the balance 4.
		assertEquals(40, panel.frameDelay());
		panel.lastPaintMillis = 2;
		// 2 * 4 = 8 ms is below the 20 ms of 50 frames a second, so 20.
		assertEquals(20, panel.frameDelay());
		panel.setFrameManagementAdaptive(false);
		panel.setFrameRate(0.5);
		// Half a frame a second is one frame every 2000 ms.
		assertEquals(2000, panel.frameDelay());
	}
}
