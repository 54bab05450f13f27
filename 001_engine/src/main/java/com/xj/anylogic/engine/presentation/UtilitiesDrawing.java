package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.internal.presentation.PresentationDefaults;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.HeadlessException;
import java.awt.geom.AffineTransform;

/**
 * Implements basic functionality for drawing basic elements
 */
public final class UtilitiesDrawing {

	//prevent instantiation
	private UtilitiesDrawing() {throw new UnsupportedOperationException();}

	/**
	 * Sets up default fonts
	 */
	public static void setDefaultFonts() {
		// Every method in this class is a stateless pass-through to PresentationDefaults.
		PresentationDefaults.setDefaultFonts();
	}

	/**
	 * Returns the adjusted font size for the given size.
	 * 
	 * @param fontSize
	 *            the base font size
	 * @return the adjusted font size
	 */
	public static int getAdjustedFontSize(int fontSize) {
		// A HeadlessException is rethrown as an unchecked RuntimeException that names headless
		// mode and keeps the original as its cause.
		try {
			return PresentationDefaults.getAdjustedFontSize(fontSize);
		} catch (HeadlessException e) {
			throw new RuntimeException("Adjusted font size cannot be calculated because "
					+ "your Java Runtime Environment is currently started in Headless mode.", e);
		}
	}

	/**
	 * Returns the default font
	 * 
	 * @return the default font
	 */
	public static Font getDefaultFont() {
		return PresentationDefaults.getDefaultFont();
	}

	/**
	 * Obtains the default font of the given size
	 * 
	 * @param size
	 *            size of the font required
	 * @return the default font
	 */
	public static Font getDefaultFont(int size) {
		return PresentationDefaults.getDefaultFont(size);
	}

	/**
	 * Retrieves default stroke style
	 * 
	 * @return default stroke style
	 */
	public static BasicStroke getDefaultStroke() {
		return PresentationDefaults.getDefaultStroke();
	}

	/**
	 * Returns thinnest stroke
	 * 
	 * @return the thinnest stroke
	 */
	public static BasicStroke getThinnestStroke() {
		return PresentationDefaults.getThinnestStroke();
	}

	/**
	 * Draws an arc
	 */
	public static void drawArc(Panel source, Graphics2D g2d,
			AffineTransform zoomXform, double x, double y,
			double rotation, double scaleX, double scaleY,
			Color lineColor, Color fillColor, double radiusX,
			double radiusY, double startAngle, double angle,
			double lineWidth, int lineStyle) {
		PresentationDefaults.drawArc(g2d, zoomXform, x, y, rotation, scaleX, scaleY, lineColor, fillColor, radiusX, radiusY, startAngle, angle, lineWidth, lineStyle);
	}

	/**
	 * Draws a CAD drawing.
	 */
	public static void drawCAD(Panel source, Graphics2D g2d, AffineTransform zoomXform,
			double x, double y, double rotation, double scaleX, double scaleY,
			double width, double height, Presentable presentable,
			String packagePath, String fileName, String[] layers) {
		// This overload is the same as the full form with negative set to false.
		drawCAD(source, g2d, zoomXform, x, y, rotation, scaleX, scaleY, width,
				height, presentable, packagePath, fileName, layers, false);
	}

	/**
	 * Draws a CAD drawing.
	 */
	public static void drawCAD(Panel source, Graphics2D g2d, AffineTransform zoomXform,
			double x, double y, double rotation, double scaleX, double scaleY,
			double width, double height, Presentable presentable,
			String packagePath, String fileName, String[] layers, boolean negative) {
		// drawCAD and drawImage pass source and presentable through; the other draw methods
		// forward only the graphics and geometry arguments.
		PresentationDefaults.drawCAD(source, g2d, zoomXform, x, y, rotation, scaleX, scaleY, width, height, presentable, packagePath, fileName, layers, negative);
	}

	/**
	 * Draws a curve.
	 */
	public static void drawCurve(Panel source, Graphics2D g2d,
			AffineTransform zoomXform, double x, double y,
			double rotation, double scaleX, double scaleY,
			Color lineColor, Color fillColor, int pointCount,
			double[] xCoords, double[] yCoords, boolean closed,
			double lineWidth, int lineStyle) {
		PresentationDefaults.drawCurve(g2d, zoomXform, x, y, rotation, scaleX, scaleY, lineColor, fillColor, pointCount, xCoords, yCoords, closed, lineWidth, lineStyle);
	}

	/**
	 * Draws an image
	 */
	public static void drawImage(Panel source, Graphics2D g2d, AffineTransform zoomXform,
			double x, double y, double rotation, double scaleX, double scaleY,
			double width, double height, Presentable presentable, String packagePath,
			String fileName) {
		// Unlike drawCAD, there is no layers array and no negative flag here.
		PresentationDefaults.drawImage(source, g2d, zoomXform, x, y, rotation, scaleX, scaleY, width, height, presentable, packagePath, fileName);
	}

	/**
	 * Draws a line.
	 */
	public static void drawLine(Panel source, Graphics2D g2d,
			AffineTransform zoomXform, double x, double y,
			double rotation, double scaleX, double scaleY,
			Color color, double dx, double dy,
			double lineWidth, int lineStyle) {
		PresentationDefaults.drawLine(g2d, zoomXform, x, y, rotation, scaleX, scaleY, color, dx, dy, lineWidth, lineStyle);
	}

	/**
	 * Draws an oval shape
	 */
	public static void drawOval(Panel source, Graphics2D g2d,
			AffineTransform zoomXform, double x, double y,
			double rotation, double scaleX, double scaleY,
			Color lineColor, Color fillColor,
			double radiusX, double radiusY, double lineWidth, int lineStyle) {
		PresentationDefaults.drawOval(g2d, zoomXform, x, y, rotation, scaleX, scaleY, lineColor, fillColor, radiusX, radiusY, lineWidth, lineStyle);
	}

	/**
	 * Draws a pixel.
	 */
	public static void drawPixel(Panel source, Graphics2D g2d, AffineTransform zoomXform,
			double x, double y, Color color) {
		PresentationDefaults.drawPixel(g2d, zoomXform, x, y, color);
	}

	/**
	 * Draws a polyline.
	 */
	public static void drawPolyLine(Panel source, Graphics2D g2d,
			AffineTransform zoomXform, double x, double y,
			double rotation, double scaleX, double scaleY,
			Color lineColor, Color fillColor, int pointCount,
			double[] xCoords, double[] yCoords, boolean closed,
			double lineWidth, int lineStyle) {
		PresentationDefaults.drawPolyLine(g2d, zoomXform, x, y, rotation, scaleX, scaleY, lineColor, fillColor, pointCount, xCoords, yCoords, closed, lineWidth, lineStyle);
	}

	/**
	 * Draws a rectangle shape
	 */
	public static void drawRectangle(Panel source, Graphics2D g2d,
			AffineTransform zoomXform, double x, double y,
			double rotation, double scaleX, double scaleY,
			Color lineColor, Color fillColor,
			double width, double height, double lineWidth, int lineStyle) {
		PresentationDefaults.drawRectangle(g2d, zoomXform, x, y, rotation, scaleX, scaleY, lineColor, fillColor, width, height, lineWidth, lineStyle);
	}

	/**
	 * Draws a rounded rectangle shape.
	 */
	public static void drawRoundedRectangle(Panel source, Graphics2D g2d,
			AffineTransform zoomXform, double x, double y,
			double rotation, double scaleX, double scaleY,
			Color lineColor, Color fillColor,
			double width, double height, double radius,
			double lineWidth, int lineStyle) {
		PresentationDefaults.drawRoundedRectangle(g2d, zoomXform, x, y, rotation, scaleX, scaleY, lineColor, fillColor, width, height, radius, lineWidth, lineStyle);
	}

	/**
	 * Draws a text shape
	 */
	public static void drawText(Panel source, Graphics2D g2d,
			AffineTransform zoomXform, double x, double y,
			double rotation, double scaleX, double scaleY,
			Color textColor, String text, Font font,
			int align) {
		PresentationDefaults.drawText(g2d, zoomXform, x, y, rotation, scaleX, scaleY, textColor, text, font, align);
	}

	/**
	 * Tests if an arc contains a certain point
	 */
	public static boolean arcContains(double x, double y, double radiusX, double radiusY,
			double startAngle, double angle) {
		// The contains tests take no zoom or transform arguments; only the coordinates and shape
		// parameters given are forwarded.
		return PresentationDefaults.arcContains(x, y, radiusX, radiusY, startAngle, angle);
	}

	/**
	 * Tests if a rectangle contains a certain point
	 */
	public static boolean rectangleContains(double x, double y, double width, double height) {
		return PresentationDefaults.rectangleContains(x, y, width, height);
	}

	/**
	 * Tests if a rounded rectangle contains a certain point
	 */
	public static boolean roundedRectangleContains(double x, double y, double width, double height,
			double radius) {
		return PresentationDefaults.roundedRectangleContains(x, y, width, height, radius);
	}

	/**
	 * Tests if an oval contains a certain point
	 */
	public static boolean ovalContains(double x, double y, double radiusX, double radiusY) {
		return PresentationDefaults.ovalContains(x, y, radiusX, radiusY);
	}

	/**
	 * Tests if a polyline contains a certain point
	 */
	public static boolean polyLineContains(double x, double y, int pointCount,
			double[] xCoords, double[] yCoords) {
		return PresentationDefaults.polyLineContains(x, y, pointCount, xCoords, yCoords);
	}

	/**
	 * Tests if a curve contains a certain point
	 */
	public static boolean curveContains(double x, double y, int pointCount,
			double[] xCoords, double[] yCoords) {
		return PresentationDefaults.curveContains(x, y, pointCount, xCoords, yCoords);
	}

	/**
	 * Tests if a text contains a certain point
	 */
	public static boolean textContains(double x, double y,
			String text, Font font, int align) {
		return PresentationDefaults.textContains(x, y, text, font, align);
	}

	/**
	 * Transforms an X coordinate.
	 */
	public static double transformX(double x, double y,
			double drawOriginX, double drawOriginY,
			double rotateAngle, double zoom) {
		// transformX and transformY take identical arguments. Call both with the same values to
		// map one point.
		return PresentationDefaults.transformX(x, y, drawOriginX, drawOriginY, rotateAngle, zoom);
	}

	/**
	 * Transforms a Y coordinate.
	 */
	public static double transformY(double x, double y,
			double drawOriginX, double drawOriginY,
			double rotateAngle, double zoom) {
		return PresentationDefaults.transformY(x, y, drawOriginX, drawOriginY, rotateAngle, zoom);
	}
}
