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
			AffineTransform zoomXform, double centerX, double centerY,
			double angle, double originX, double originY,
			Color arcColor, Color lineColor, double alphaOffset,
			double sweepExtent, double lineWidth, double dashSize,
			double dashOffset, int drawOption) {
		PresentationDefaults.drawArc(g2d, zoomXform, centerX, centerY, angle, originX, originY, arcColor, lineColor, alphaOffset, sweepExtent, lineWidth, dashSize, dashOffset, drawOption);
	}

	/**
	 * Draws a CAD drawing.
	 */
	public static void drawCAD(Panel source, Graphics2D g2d, AffineTransform zoomXform,
			double centerX, double centerY, double angle, double originX, double originY,
			double alphaOffset, double scaleFactor, Presentable presentable,
			String fontString, String fileName, String[] resPaths) {
		// This overload is the same as the full form with flipHorizontal set to false.
		drawCAD(source, g2d, zoomXform, centerX, centerY, angle, originX, originY, alphaOffset,
				scaleFactor, presentable, fontString, fileName, resPaths, false);
	}

	/**
	 * Draws a CAD drawing.
	 */
	public static void drawCAD(Panel source, Graphics2D g2d, AffineTransform zoomXform,
			double centerX, double centerY, double angle, double originX, double originY,
			double alphaOffset, double scaleFactor, Presentable presentable,
			String fontString, String fileName, String[] resPaths, boolean flipHorizontal) {
		// drawCAD and drawImage pass source and presentable through; the other draw methods
		// forward only the graphics and geometry arguments.
		PresentationDefaults.drawCAD(source, g2d, zoomXform, centerX, centerY, angle, originX, originY, alphaOffset, scaleFactor, presentable, fontString, fileName, resPaths, flipHorizontal);
	}

	/**
	 * Draws a curve.
	 */
	public static void drawCurve(Panel source, Graphics2D g2d,
			AffineTransform zoomXform, double centerX, double centerY,
			double angle, double originX, double originY,
			Color fillColor, Color lineColor, int pointCount,
			double[] xCoords, double[] yCoords, boolean closed,
			double lineWidth, int drawOption) {
		PresentationDefaults.drawCurve(g2d, zoomXform, centerX, centerY, angle, originX, originY, fillColor, lineColor, pointCount, xCoords, yCoords, closed, lineWidth, drawOption);
	}

	/**
	 * Draws an image
	 */
	public static void drawImage(Panel source, Graphics2D g2d, AffineTransform zoomXform,
			double centerX, double centerY, double angle, double originX, double originY,
			double alphaOffset, double drawSize, Presentable presentable, String fileName,
			String resPaths) {
		// Unlike drawCAD, resPaths here is a single String, not an array.
		PresentationDefaults.drawImage(source, g2d, zoomXform, centerX, centerY, angle, originX, originY, alphaOffset, drawSize, presentable, fileName, resPaths);
	}

	/**
	 * Draws a line.
	 */
	public static void drawLine(Panel source, Graphics2D g2d,
			AffineTransform zoomXform, double centerX, double centerY,
			double angle, double originX, double originY,
			Color color, double lineWidth, double dashSize,
			double dashOffset, int drawOption) {
		PresentationDefaults.drawLine(g2d, zoomXform, centerX, centerY, angle, originX, originY, color, lineWidth, dashSize, dashOffset, drawOption);
	}

	/**
	 * Draws an oval shape
	 */
	public static void drawOval(Panel source, Graphics2D g2d,
			AffineTransform zoomXform, double centerX, double centerY,
			double angle, double originX, double originY,
			Color ovalColor, Color lineColor,
			double lineWidth, double dashSize, double dashOffset, int drawOption) {
		PresentationDefaults.drawOval(g2d, zoomXform, centerX, centerY, angle, originX, originY, ovalColor, lineColor, lineWidth, dashSize, dashOffset, drawOption);
	}

	/**
	 * Draws a pixel.
	 */
	public static void drawPixel(Panel source, Graphics2D g2d, AffineTransform zoomXform,
			double centerX, double centerY, Color color) {
		PresentationDefaults.drawPixel(g2d, zoomXform, centerX, centerY, color);
	}

	/**
	 * Draws a polyline.
	 */
	public static void drawPolyLine(Panel source, Graphics2D g2d,
			AffineTransform zoomXform, double centerX, double centerY,
			double angle, double originX, double originY,
			Color polyColor, Color lineColor, int pointCount,
			double[] xCoords, double[] yCoords, boolean closed,
			double lineWidth, int drawOption) {
		PresentationDefaults.drawPolyLine(g2d, zoomXform, centerX, centerY, angle, originX, originY, polyColor, lineColor, pointCount, xCoords, yCoords, closed, lineWidth, drawOption);
	}

	/**
	 * Draws a rectangle shape
	 */
	public static void drawRectangle(Panel source, Graphics2D g2d,
			AffineTransform zoomXform, double centerX, double centerY,
			double angle, double originX, double originY,
			Color rectColor, Color lineColor,
			double lineWidth, double dashSize, double dashOffset, int drawOption) {
		PresentationDefaults.drawRectangle(g2d, zoomXform, centerX, centerY, angle, originX, originY, rectColor, lineColor, lineWidth, dashSize, dashOffset, drawOption);
	}

	/**
	 * Draws a rounded rectangle shape.
	 */
	public static void drawRoundedRectangle(Panel source, Graphics2D g2d,
			AffineTransform zoomXform, double centerX, double centerY,
			double angle, double originX, double originY,
			Color rectColor, Color lineColor,
			double roundCorner, double lineWidth, double dashSize,
			double dashOffset, int drawOption) {
		PresentationDefaults.drawRoundedRectangle(g2d, zoomXform, centerX, centerY, angle, originX, originY, rectColor, lineColor, roundCorner, lineWidth, dashSize, dashOffset, drawOption);
	}

	/**
	 * Draws a text shape
	 */
	public static void drawText(Panel source, Graphics2D g2d,
			AffineTransform zoomXform, double centerX, double centerY,
			double angle, double originX, double originY,
			Color textColor, String text, Font font,
			int align) {
		PresentationDefaults.drawText(g2d, zoomXform, centerX, centerY, angle, originX, originY, textColor, text, font, align);
	}

	/**
	 * Tests if an arc contains a certain point
	 */
	public static boolean arcContains(double x, double y, double layerX, double layerY,
			double angle2, double originX) {
		// The contains tests take no zoom or transform arguments; only the coordinates and shape
		// parameters given are forwarded.
		return PresentationDefaults.arcContains(x, y, layerX, layerY, angle2, originX);
	}

	/**
	 * Tests if a rectangle contains a certain point
	 */
	public static boolean rectangleContains(double x, double y, double layerX, double layerY) {
		return PresentationDefaults.rectangleContains(x, y, layerX, layerY);
	}

	/**
	 * Tests if a rounded rectangle contains a certain point
	 */
	public static boolean roundedRectangleContains(double x, double y, double layerX, double layerY,
			double roundCorner) {
		return PresentationDefaults.roundedRectangleContains(x, y, layerX, layerY, roundCorner);
	}

	/**
	 * Tests if an oval contains a certain point
	 */
	public static boolean ovalContains(double x, double y, double layerX, double layerY) {
		return PresentationDefaults.ovalContains(x, y, layerX, layerY);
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
	public static double transformX(double centerX, double centerY,
			double drawOriginX, double drawOriginY,
			double rotateAngle, double zoom) {
		// transformX and transformY take identical arguments. Call both with the same values to
		// map one point.
		return PresentationDefaults.transformX(centerX, centerY, drawOriginX, drawOriginY, rotateAngle, zoom);
	}

	/**
	 * Transforms a Y coordinate.
	 */
	public static double transformY(double centerX, double centerY,
			double drawOriginX, double drawOriginY,
			double rotateAngle, double zoom) {
		return PresentationDefaults.transformY(centerX, centerY, drawOriginX, drawOriginY, rotateAngle, zoom);
	}
}
