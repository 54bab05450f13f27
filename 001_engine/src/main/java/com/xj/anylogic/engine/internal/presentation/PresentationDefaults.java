package com.xj.anylogic.engine.internal.presentation;

import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.presentation.ImageCache;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.ShapeControl;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

/**
 * Static drawing helpers of the presentation: shapes, hit tests, fonts and strokes, and the icons of
 * model elements.
 * <p>
 * A shape is drawn at the transform t it is given, followed by its own transform: translation to
 * (x, y), rotation by the angle in radians (clockwise on screen) and scaling by scaleX, scaleY.
 * toLocalX/toLocalY undo the shape transform, so the hit tests take local coordinates. Line styles
 * and text alignments are the Presentable constants; colours go line first, then fill, and a null
 * colour is not drawn.
 */
public final class PresentationDefaults {

	private PresentationDefaults() {
	}

	// ---------------------------------------------------------------------------------------------
	// Fonts, strokes and shared objects

	public static final Font TEXT_FONT = new Font(Font.DIALOG, Font.PLAIN, 11);
	public static final Font TITLE_FONT = new Font(Font.DIALOG, Font.BOLD, 11);
	public static final Font SMALL_FONT = new Font(Font.DIALOG, Font.PLAIN, 9);

	private static Font defaultFont;
	private static Font gridFont;
	private static Font rulerFont;

	static {
		// Runs when the class loads, so the font getters never return null, even before
		// initialize() is called.
		setDefaultFonts();
	}

	private static final BasicStroke DEFAULT_STROKE = new BasicStroke(1f);
	// width 0 is the thinnest line the device can draw, whatever the zoom
	private static final BasicStroke THINNEST_STROKE = new BasicStroke(0f);

	/** A path that drawing code on one thread may reuse (reset it before use). */
	public static final ThreadLocal<GeneralPath> sharedPath = ThreadLocal.withInitial(GeneralPath::new);

	/** Measures text without a screen, the same way for drawing and for hit tests. */
	public static final ThreadLocal<FontRenderContext> fontRenderContext =
			ThreadLocal.withInitial(() -> new FontRenderContext(null, true, true));

	// one cache for every image and CAD drawing
	private static final ImageCache imageCache = new ImageCache();

	/**
	 * Called once the look and feel is set. Needs no display.
	 */
	public static void initialize() {
		// Builds new Font objects, so callers that kept a font from before still hold the old
		// object.
		setDefaultFonts();
	}

	public static void setDefaultFonts() {
		defaultFont = new Font(Font.DIALOG, Font.PLAIN, 11);
		gridFont = new Font(Font.DIALOG, Font.PLAIN, 10);
		rulerFont = new Font(Font.DIALOG, Font.BOLD, 10);
	}

	/**
	 * Converts a size given in points to pixels of the screen. Throws HeadlessException without a
	 * screen.
	 */
	public static int getAdjustedFontSize(int fontSize) {
		// The int product is divided by 72 points per inch; for example, 12 pt at 96 dpi gives 12
		// * 96 / 72 = 16 px.
		return Math.round(fontSize * Toolkit.getDefaultToolkit().getScreenResolution() / 72f);
	}

	public static Font defaultFont() {
		return defaultFont;
	}

	public static Font getDefaultFont() {
		return defaultFont();
	}

	public static Font getDefaultFont(int size) {
		// The cast picks the size overload; deriveFont(int) would change the style instead.
		return defaultFont.deriveFont((float) size);
	}

	public static Font createFont() {
		return defaultFont();
	}

	public static Font getGridFont() {
		return gridFont;
	}

	public static Font rulerFont() {
		return rulerFont;
	}

	public static BasicStroke defaultStroke() {
		return DEFAULT_STROKE;
	}

	public static BasicStroke getDefaultStroke() {
		return defaultStroke();
	}

	public static Stroke createStroke() {
		return defaultStroke();
	}

	public static Stroke getOutlineStroke() {
		return defaultStroke();
	}

	public static Stroke buttonStroke() {
		return defaultStroke();
	}

	public static BasicStroke getThinnestStroke() {
		return THINNEST_STROKE;
	}

	// ---------------------------------------------------------------------------------------------
	// Transforms

	/**
	 * Maps a point of the parent into the frame of a shape at (shapeX, shapeY) with the given
	 * rotation; scale is the shape's scale along x.
	 */
	public static double toLocalX(double x, double y, double shapeX, double shapeY, double rotation, double scale) {
		// Rotates the offset by -rotation and then divides by the scale. For example, with the
		// shape at (0, 0) and rotation pi/2, the parent point (0, 1) maps to the local point (1,
		// 0).
		double dx = x - shapeX, dy = y - shapeY;
		return (dx * Math.cos(rotation) + dy * Math.sin(rotation)) / scale;
	}

	/**
	 * As toLocalX; scale is the shape's scale along y.
	 */
	public static double toLocalY(double x, double y, double shapeX, double shapeY, double rotation, double scale) {
		double dx = x - shapeX, dy = y - shapeY;
		return (-dx * Math.sin(rotation) + dy * Math.cos(rotation)) / scale;
	}

	/**
	 * The inverse of toLocalX: maps a local point of the shape into the parent (same scale on both
	 * axes).
	 */
	public static double transformX(double x, double y, double shapeX, double shapeY, double rotation, double scale) {
		// With equal scales, toLocal and transform undo each other; for example, (1, 0) at pi/2
		// maps back to (0, 1).
		return shapeX + (x * Math.cos(rotation) - y * Math.sin(rotation)) * scale;
	}

	/**
	 * The inverse of toLocalY.
	 */
	public static double transformY(double x, double y, double shapeX, double shapeY, double rotation, double scale) {
		return shapeY + (x * Math.sin(rotation) + y * Math.cos(rotation)) * scale;
	}

	/**
	 * Sets t on g, then the shape transform.
	 */
	public static void applyTransform(Graphics2D g, AffineTransform t, double x, double y, double rotation, double scaleX, double scaleY) {
		// Replaces g's transform rather than adding to it, so repeated calls do not build on each
		// other. The order of the next steps makes the rotation turn about (x, y), and the scaling
		// act along the shape's rotated axes.
		g.setTransform(t);
		g.translate(x, y);
		g.rotate(rotation);
		g.scale(scaleX, scaleY);
	}

	public static void applyShapeTransform(Graphics2D g, AffineTransform t, double x, double y, double rotation, double scaleX, double scaleY) {
		applyTransform(g, t, x, y, rotation, scaleX, scaleY);
	}

	private static AffineTransform shapeTransform(double x, double y, double rotation, double scaleX, double scaleY) {
		// Same order as applyTransform: a local point is scaled first, then rotated, then moved to
		// (x, y).
		AffineTransform at = AffineTransform.getTranslateInstance(x, y);
		at.rotate(rotation);
		at.scale(scaleX, scaleY);
		return at;
	}

	// ---------------------------------------------------------------------------------------------
	// Shapes

	public static void drawPixel(Graphics2D g, AffineTransform t, double x, double y, Color color) {
		// one device pixel, whatever the zoom
		Point2D p = t.transform(new Point2D.Double(x, y), null);
		// The identity transform makes the 1x1 rectangle exactly one device pixel at any zoom.
		g.setTransform(new AffineTransform());
		g.setColor(color);
		// floor, not a cast: a cast would turn -0.5 into 0, while floor gives -1, the pixel the
		// point lies in.
		g.fillRect((int) Math.floor(p.getX()), (int) Math.floor(p.getY()), 1, 1);
		// g is left at t, not at whatever transform it had on entry.
		g.setTransform(t);
	}

	public static void drawLine(Graphics2D g, AffineTransform t, double x, double y, double rotation, double scaleX, double scaleY,
			Color color, double dx, double dy, double lineWidth, int lineStyle) {
		Line2D line = new Line2D.Double(0, 0, dx, dy);
		paint(g, t, x, y, rotation, scaleX, scaleY, line, line, color, null, lineWidth, lineStyle);
	}

	public static void drawRectangle(Graphics2D g, AffineTransform t, double x, double y, double rotation, double scaleX, double scaleY,
			Color lineColor, Color fillColor, double width, double height, double lineWidth, int lineStyle) {
		Rectangle2D r = new Rectangle2D.Double(0, 0, width, height);
		paint(g, t, x, y, rotation, scaleX, scaleY, r, r, lineColor, fillColor, lineWidth, lineStyle);
	}

	public static void drawRoundedRectangle(Graphics2D g, AffineTransform t, double x, double y, double rotation, double scaleX, double scaleY,
			Color lineColor, Color fillColor, double width, double height, double radius, double lineWidth, int lineStyle) {
		// RoundRectangle2D takes the corner arc's width and height, which are diameters, so the
		// radius is doubled.
		RoundRectangle2D r = new RoundRectangle2D.Double(0, 0, width, height, 2 * radius, 2 * radius);
		paint(g, t, x, y, rotation, scaleX, scaleY, r, r, lineColor, fillColor, lineWidth, lineStyle);
	}

	/**
	 * (x, y) is the centre.
	 */
	public static void drawOval(Graphics2D g, AffineTransform t, double x, double y, double rotation, double scaleX, double scaleY,
			Color lineColor, Color fillColor, double radiusX, double radiusY, double lineWidth, int lineStyle) {
		Ellipse2D e = new Ellipse2D.Double(-radiusX, -radiusY, 2 * radiusX, 2 * radiusY);
		paint(g, t, x, y, rotation, scaleX, scaleY, e, e, lineColor, fillColor, lineWidth, lineStyle);
	}

	/**
	 * The arc of the oval centred at (x, y) from startAngle over angle (radians, clockwise on
	 * screen like the rotation). The fill is the pie slice, the line only the arc.
	 */
	public static void drawArc(Graphics2D g, AffineTransform t, double x, double y, double rotation, double scaleX, double scaleY,
			Color lineColor, Color fillColor, double radiusX, double radiusY, double startAngle, double angle, double lineWidth, int lineStyle) {
		// Two arcs: PIE closes the fill through the centre, while OPEN keeps the two radii out of
		// the outline.
		paint(g, t, x, y, rotation, scaleX, scaleY, arc(radiusX, radiusY, startAngle, angle, Arc2D.PIE),
				arc(radiusX, radiusY, startAngle, angle, Arc2D.OPEN), lineColor, fillColor, lineWidth, lineStyle);
	}

	public static void drawPolyline(Graphics2D g, AffineTransform t, double x, double y, double rotation, double scaleX, double scaleY,
			Color lineColor, Color fillColor, int nPoints, double[] dxs, double[] dys, boolean closed, double lineWidth, int lineStyle) {
		Path2D p = polyline(nPoints, dxs, dys, closed);
		paint(g, t, x, y, rotation, scaleX, scaleY, p, p, lineColor, fillColor, lineWidth, lineStyle);
	}

	public static void drawPolyLine(Graphics2D g, AffineTransform t, double x, double y, double rotation, double scaleX, double scaleY,
			Color lineColor, Color fillColor, int nPoints, double[] dxs, double[] dys, boolean closed, double lineWidth, int lineStyle) {
		drawPolyline(g, t, x, y, rotation, scaleX, scaleY, lineColor, fillColor, nPoints, dxs, dys, closed, lineWidth, lineStyle);
	}

	/**
	 * A smooth curve through the points.
	 */
	public static void drawCurve(Graphics2D g, AffineTransform t, double x, double y, double rotation, double scaleX, double scaleY,
			Color lineColor, Color fillColor, int nPoints, double[] dxs, double[] dys, boolean closed, double lineWidth, int lineStyle) {
		Path2D p = curve(nPoints, dxs, dys, closed);
		paint(g, t, x, y, rotation, scaleX, scaleY, p, p, lineColor, fillColor, lineWidth, lineStyle);
	}

	/**
	 * (x, y) is the top of the first line; the alignment is taken about x. Lines are split at '\n'.
	 */
	public static void drawText(Graphics2D g, AffineTransform t, double x, double y, double rotation, double scaleX, double scaleY,
			Color color, String text, Font font, int alignment) {
		applyTransform(g, t, x, y, rotation, scaleX, scaleY);
		g.setColor(color);
		g.setFont(font);
		FontRenderContext frc = fontRenderContext.get();
		LineMetrics lm = font.getLineMetrics(text, frc);
		// The limit -1 keeps trailing empty strings, so "a\n" counts as two lines, the same as in
		// textContains.
		String[] lines = text.split("\n", -1);
		for (int i = 0; i < lines.length; i++) {
			// Empty lines draw nothing, but i still advances, so the lines after them keep their
			// positions.
			if (lines[i].isEmpty())
				continue;
			double w = font.getStringBounds(lines[i], frc).getWidth();
			g.drawString(lines[i], (float) alignedLeft(w, alignment), lm.getAscent() + i * lm.getHeight());
		}
	}

	/**
	 * The image (width x height at (x, y)) is taken from the image cache at its size in device
	 * pixels.
	 */
	public static void drawImage(Panel panel, Graphics2D g, AffineTransform t, double x, double y, double rotation, double scaleX, double scaleY,
			double width, double height, Presentable owner, String packagePath, String fileName) {
		// Copied because concatenate changes the transform it is called on; t itself stays as the
		// caller gave it.
		AffineTransform at = new AffineTransform(t);
		at.concatenate(shapeTransform(x, y, rotation, scaleX, scaleY));
		// The cache is asked for the size on screen, so the bitmap matches the device pixels at
		// the current zoom.
		BufferedImage image = imageCache.getImage(owner, packagePath, fileName, pixels(at, width, 0), pixels(at, 0, height));
		drawBitmap(g, at, image, width, height);
	}

	/**
	 * As drawImage, for a DXF drawing with the given visible layers, optionally negative.
	 */
	public static void drawCAD(Panel panel, Graphics2D g, AffineTransform t, double x, double y, double rotation, double scaleX, double scaleY,
			double width, double height, Presentable owner, String packagePath, String fileName, String[] layers, boolean negative) {
		AffineTransform at = new AffineTransform(t);
		at.concatenate(shapeTransform(x, y, rotation, scaleX, scaleY));
		BufferedImage image = imageCache.getCAD(owner, packagePath, fileName, pixels(at, width, 0), pixels(at, 0, height), layers, negative);
		drawBitmap(g, at, image, width, height);
	}

	/**
	 * A control of the presentable's shape list: its box is mapped to panel pixels, and the
	 * control manager places (or creates) its widget there.
	 */
	public static void drawControl(Panel panel, Graphics2D g, AffineTransform t, double x, double y, double scaleX, double scaleY,
			Presentable p, int shapeIndex, int replicaIndex) {
		// Only t is applied here, not rotation. The box is the axis-aligned bounds of the
		// transformed rectangle.
		Rectangle2D r = screenBox(t, x, y, p.getShapeWidth(shapeIndex, replicaIndex) * scaleX,
				p.getShapeHeight(shapeIndex, replicaIndex) * scaleY);
		// The size is taken from the rounded edges, not rounded on its own. For example, minX 10.4
		// and maxX 20.6 give x0 10 and width 21 - 10 = 11.
		int x0 = (int) Math.round(r.getMinX()), y0 = (int) Math.round(r.getMinY());
		panel.getShapeControlManager().confirmControl(p, shapeIndex, replicaIndex, x0, y0,
				(int) Math.round(r.getMaxX()) - x0, (int) Math.round(r.getMaxY()) - y0);
	}

	/**
	 * A control created in code: as above, from the control's own position, size and scale.
	 */
	public static void drawControl(Panel panel, Graphics2D g, AffineTransform t, ShapeControl control) {
		Rectangle2D r = screenBox(t, control.getX(), control.getY(), control.getWidth() * control.getScaleX(),
				control.getHeight() * control.getScaleY());
		int x0 = (int) Math.round(r.getMinX()), y0 = (int) Math.round(r.getMinY());
		panel.getShapeControlManager().confirmControl(control, x0, y0,
				(int) Math.round(r.getMaxX()) - x0, (int) Math.round(r.getMaxY()) - y0);
	}

	private static Rectangle2D screenBox(AffineTransform t, double x, double y, double width, double height) {
		// Under rotation or shear in t, these bounds enclose the turned rectangle and are larger
		// than it.
		return t.createTransformedShape(new Rectangle2D.Double(x, y, width, height)).getBounds2D();
	}

	private static void paint(Graphics2D g, AffineTransform t, double x, double y, double rotation, double scaleX, double scaleY,
			Shape fillShape, Shape lineShape, Color lineColor, Color fillColor, double lineWidth, int lineStyle) {
		// The geometry, not the graphics, takes the shape transform, so the line width follows the
		// zoom but not the shape's own scale.
		AffineTransform st = shapeTransform(x, y, rotation, scaleX, scaleY);
		// The stroke set below is left on g after the call.
		g.setTransform(t);
		// The fill is drawn first, so the outline lies on top of it.
		if (fillColor != null) {
			g.setColor(fillColor);
			g.fill(st.createTransformedShape(fillShape));
		}
		if (lineColor != null) {
			g.setColor(lineColor);
			g.setStroke(lineStroke(lineWidth, lineStyle));
			g.draw(st.createTransformedShape(lineShape));
		}
	}

	private static Stroke lineStroke(double lineWidth, int lineStyle) {
		// BasicStroke throws IllegalArgumentException for a negative width.
		float w = (float) lineWidth;
		// Keeps the dash lengths positive at width 0 and below 1. At width 2, dots are 2 on and 4
		// off, and dashes are 8 on and 6 off.
		float unit = Math.max(w, 1f);
		switch (lineStyle) {
		case Presentable.LINE_STYLE_DOTTED:
			return new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] { unit, 2 * unit }, 0f);
		case Presentable.LINE_STYLE_DASHED:
			return new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] { 4 * unit, 3 * unit }, 0f);
		default:
			return new BasicStroke(w);
		}
	}

	private static Arc2D arc(double radiusX, double radiusY, double startAngle, double angle, int type) {
		// Arc2D counts degrees counterclockwise on screen
		return new Arc2D.Double(-radiusX, -radiusY, 2 * radiusX, 2 * radiusY, -Math.toDegrees(startAngle), -Math.toDegrees(angle), type);
	}

	private static Path2D polyline(int nPoints, double[] dxs, double[] dys, boolean closed) {
		Path2D p = new Path2D.Double();
		// Only the first nPoints entries are read; arrays shorter than that throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < nPoints; i++) {
			if (i == 0)
				p.moveTo(dxs[0], dys[0]);
			else
				p.lineTo(dxs[i], dys[i]);
		}
		// Zero points leave an empty path that is never closed.
		if (closed && nPoints > 0)
			p.closePath();
		return p;
	}

	/**
	 * Cubic pieces through the points (Catmull-Rom tangents); an open curve keeps its end points,
	 * a closed one wraps around.
	 */
	private static Path2D curve(int nPoints, double[] dxs, double[] dys, boolean closed) {
		Path2D p = new Path2D.Double();
		// Two points or fewer draw straight segments; p is not used then.
		if (nPoints < 3)
			return polyline(nPoints, dxs, dys, closed);
		p.moveTo(dxs[0], dys[0]);
		int segments = closed ? nPoints : nPoints - 1;
		for (int i = 0; i < segments; i++) {
			// Open curves repeat the end point as its own neighbour, while closed ones wrap the
			// indices around.
			int i0 = closed ? (i - 1 + nPoints) % nPoints : Math.max(i - 1, 0);
			// In an open curve i + 1 < nPoints, so only a closed curve's last segment wraps back
			// to point 0.
			int i2 = (i + 1) % nPoints;
			int i3 = closed ? (i + 2) % nPoints : Math.min(i + 2, nPoints - 1);
			// The control points are the neighbours' difference divided by 6. For (0,0), (6,0),
			// (12,6), the first segment gets (1,0) and (4,-1).
			p.curveTo(dxs[i] + (dxs[i2] - dxs[i0]) / 6, dys[i] + (dys[i2] - dys[i0]) / 6,
					dxs[i2] - (dxs[i3] - dxs[i]) / 6, dys[i2] - (dys[i3] - dys[i]) / 6,
					dxs[i2], dys[i2]);
		}
		if (closed)
			p.closePath();
		return p;
	}

	/**
	 * Returns the left edge relative to x. For width 40, centre gives -20, right gives -40, and
	 * any other value gives 0.
	 */
	private static double alignedLeft(double width, int alignment) {
		switch (alignment) {
		case Presentable.ALIGNMENT_CENTER:
			return -width / 2;
		case Presentable.ALIGNMENT_RIGHT:
			return -width;
		default:
			return 0;
		}
	}

	// size in device pixels of the local vector (dx, dy)
	private static int pixels(AffineTransform at, double dx, double dy) {
		// The length of the transformed vector; at zoom 2 a width of 50 gives 100. It is at least
		// 1, so the cache never gets a zero size.
		return Math.max(1, (int) Math.round(at.deltaTransform(new Point2D.Double(dx, dy), null).distance(0, 0)));
	}

	private static void drawBitmap(Graphics2D g, AffineTransform at, BufferedImage image, double width, double height) {
		// A null image from the cache draws nothing.
		if (image == null)
			return;
		g.setTransform(at);
		// Stretches the bitmap's pixel size to width x height in local units; g is left at the
		// transform at.
		g.drawImage(image, AffineTransform.getScaleInstance(width / image.getWidth(), height / image.getHeight()), null);
	}

	// ---------------------------------------------------------------------------------------------
	// Hit tests, in local coordinates

	// distance within which a click counts as on the line of a polyline or curve
	private static final double LINE_TOLERANCE = 3;

	public static boolean rectangleContains(double x, double y, double width, double height) {
		// Edges count as inside; a negative width or height contains no point.
		return x >= 0 && x <= width && y >= 0 && y <= height;
	}

	public static boolean rectContains(double x, double y, double width, double height) {
		return rectangleContains(x, y, width, height);
	}

	public static boolean insideRectangle(double x, double y, double width, double height) {
		return rectangleContains(x, y, width, height);
	}

	public static boolean isInsideBox(double x, double y, double width, double height) {
		return rectangleContains(x, y, width, height);
	}

	public static boolean roundedRectangleContains(double x, double y, double width, double height, double radius) {
		return new RoundRectangle2D.Double(0, 0, width, height, 2 * radius, 2 * radius).contains(x, y);
	}

	public static boolean insideRoundedRectangle(double x, double y, double width, double height, double radius) {
		return roundedRectangleContains(x, y, width, height, radius);
	}

	/**
	 * The oval is centred at (0, 0).
	 */
	public static boolean ovalContains(double x, double y, double radiusX, double radiusY) {
		// A zero radius gives an infinite or NaN ratio, so the test is false.
		double u = x / radiusX, v = y / radiusY;
		return u * u + v * v <= 1;
	}

	/**
	 * The pie slice of the arc drawn by drawArc.
	 */
	public static boolean arcContains(double x, double y, double radiusX, double radiusY, double startAngle, double angle) {
		return arc(radiusX, radiusY, startAngle, angle, Arc2D.PIE).contains(x, y);
	}

	/**
	 * Inside the area the points enclose, or near the line.
	 */
	public static boolean polylineContains(double x, double y, int nPoints, double[] dxs, double[] dys) {
		// Path2D.contains treats the open path as closed, so the enclosed area counts even without
		// closePath.
		return pathContains(polyline(nPoints, dxs, dys, false), x, y);
	}

	public static boolean polyLineContains(double x, double y, int nPoints, double[] dxs, double[] dys) {
		return polylineContains(x, y, nPoints, dxs, dys);
	}

	/**
	 * As polylineContains, for the smooth curve of drawCurve.
	 */
	public static boolean curveContains(double x, double y, int nPoints, double[] dxs, double[] dys) {
		// The curve is always built open here, so it can differ from a curve drawn with closed =
		// true.
		return pathContains(curve(nPoints, dxs, dys, false), x, y);
	}

	public static boolean isInsidePolygon(double x, double y, int nPoints, double[] dxs, double[] dys) {
		return curveContains(x, y, nPoints, dxs, dys);
	}

	private static boolean pathContains(Path2D path, double x, double y) {
		return path.contains(x, y)
				|| new BasicStroke((float) (2 * LINE_TOLERANCE)).createStrokedShape(path).contains(x, y);
	}

	/**
	 * The box of the text as drawText draws it.
	 */
	public static boolean textContains(double x, double y, String text, Font font, int alignment) {
		FontRenderContext frc = fontRenderContext.get();
		// Split the same way as drawText, so the box height counts empty and trailing lines as
		// well.
		String[] lines = text.split("\n", -1);
		double width = 0;
		for (String line : lines)
			width = Math.max(width, font.getStringBounds(line, frc).getWidth());
		double left = alignedLeft(width, alignment);
		// Box from the widest line and from lines.length line heights, both taken from top y = 0.
		return x >= left && x <= left + width && y >= 0 && y <= lines.length * font.getLineMetrics(text, frc).getHeight();
	}

	public static boolean insideText(double x, double y, String text, Font font, int alignment) {
		return textContains(x, y, text, font, alignment);
	}

	// ---------------------------------------------------------------------------------------------
	// Model elements: an icon centred at (x, y), its label offset by (labelDx, labelDy)

	private static final int ICON_HALF = 5;
	private static final Color ICON_LINE = new Color(0x30, 0x50, 0x90);
	private static final Color ICON_FILL = new Color(0xDC, 0xE8, 0xFA);

	/**
	 * Whether (x, y) is on the icon of a model element drawn at (cx, cy).
	 */
	public static boolean modelElementContains(double x, double y, double cx, double cy) {
		// A square, edges included, matching the 10 x 10 box around the icon.
		return Math.abs(x - cx) <= ICON_HALF && Math.abs(y - cy) <= ICON_HALF;
	}

	/**
	 * For a snapshot picture only the name is written, not the value.
	 */
	public static void drawPlainVariableIcon(Panel panel, Graphics2D g, int x, int y, int labelDx, int labelDy, String name, String info, boolean forSnapshot) {
		g.setColor(ICON_FILL);
		g.fillOval(x - ICON_HALF, y - ICON_HALF, 2 * ICON_HALF, 2 * ICON_HALF);
		g.setColor(ICON_LINE);
		g.drawOval(x - ICON_HALF, y - ICON_HALF, 2 * ICON_HALF, 2 * ICON_HALF);
		drawLabel(g, x, y, labelDx, labelDy, name, forSnapshot ? null : info);
	}

	public static void drawCollectionIcon(Panel panel, Graphics2D g, int x, int y, int labelDx, int labelDy, String name, String info) {
		// Drawn from back to front, so each box covers part of the one before it.
		drawIconBox(g, x + 2, y - 2, 3);
		drawIconBox(g, x, y, 3);
		drawIconBox(g, x - 2, y + 2, 3);
		drawLabel(g, x, y, labelDx, labelDy, name, info);
	}

	public static void drawDatasetIcon(Panel panel, Graphics2D g, int x, int y, int labelDx, int labelDy, String name, String info) {
		drawIconBox(g, x, y, ICON_HALF);
		g.drawPolyline(new int[] { x - 4, x - 1, x + 1, x + 4 }, new int[] { y + 3, y - 1, y + 1, y - 3 }, 4);
		drawLabel(g, x, y, labelDx, labelDy, name, info);
	}

	public static void drawDatabaseIcon(Panel panel, Graphics2D g, int x, int y, int labelDx, int labelDy, String name, String info) {
		g.setColor(ICON_FILL);
		g.fillRect(x - ICON_HALF, y - 3, 2 * ICON_HALF, 7);
		g.fillOval(x - ICON_HALF, y + 1, 2 * ICON_HALF, 4);
		g.setColor(ICON_LINE);
		g.drawLine(x - ICON_HALF, y - 3, x - ICON_HALF, y + 3);
		g.drawLine(x + ICON_HALF, y - 3, x + ICON_HALF, y + 3);
		// drawArc counts degrees counterclockwise, so 180 to 360 is the lower half of the bottom
		// ellipse.
		g.drawArc(x - ICON_HALF, y + 1, 2 * ICON_HALF, 4, 180, 180);
		// The top ellipse is filled over the body, hiding the upper part of the side lines.
		g.setColor(ICON_FILL);
		g.fillOval(x - ICON_HALF, y - ICON_HALF, 2 * ICON_HALF, 4);
		g.setColor(ICON_LINE);
		g.drawOval(x - ICON_HALF, y - ICON_HALF, 2 * ICON_HALF, 4);
		drawLabel(g, x, y, labelDx, labelDy, name, info);
	}

	public static void drawQueryIcon(Panel panel, Graphics2D g, int x, int y, int labelDx, int labelDy, String name, String info) {
		drawIconText(g, x, y, "?");
		drawLabel(g, x, y, labelDx, labelDy, name, info);
	}

	public static void drawKeyValueTableIcon(Panel panel, Graphics2D g, int x, int y, int labelDx, int labelDy, String name, String info) {
		drawIconBox(g, x, y, ICON_HALF);
		g.drawLine(x - 1, y - ICON_HALF, x - 1, y + ICON_HALF);
		g.drawLine(x - ICON_HALF, y - 1, x + ICON_HALF, y - 1);
		g.drawLine(x - ICON_HALF, y + 2, x + ICON_HALF, y + 2);
		drawLabel(g, x, y, labelDx, labelDy, name, info);
	}

	public static void drawInsertIcon(Panel panel, Graphics2D g, int x, int y, int labelDx, int labelDy, String name, String info) {
		drawIconBox(g, x, y, ICON_HALF);
		g.drawLine(x - 3, y, x + 3, y);
		g.drawLine(x, y - 3, x, y + 3);
		drawLabel(g, x, y, labelDx, labelDy, name, info);
	}

	public static void drawUpdateIcon(Panel panel, Graphics2D g, int x, int y, int labelDx, int labelDy, String name, String info) {
		drawIconBox(g, x, y, ICON_HALF);
		g.drawPolyline(new int[] { x - 3, x - 1, x + 3 }, new int[] { y, y + 3, y - 3 }, 3);
		drawLabel(g, x, y, labelDx, labelDy, name, info);
	}

	public static void drawTextFileIcon(Panel panel, Graphics2D g, int x, int y, int labelDx, int labelDy, String name, String info) {
		drawIconBox(g, x, y, ICON_HALF);
		for (int dy = -2; dy <= 2; dy += 2)
			g.drawLine(x - 3, y + dy, x + 3, y + dy);
		drawLabel(g, x, y, labelDx, labelDy, name, info);
	}

	public static void drawFunctionIcon(Panel panel, Graphics2D g, int x, int y, int labelDx, int labelDy, String text, String info) {
		drawIconText(g, x, y, "f");
		drawLabel(g, x, y, labelDx, labelDy, text, info);
	}

	public static void drawTableFunctionIcon(Panel panel, Graphics2D g, int x, int y, int labelDx, int labelDy, String text, String info) {
		drawIconBox(g, x, y, ICON_HALF);
		g.drawPolyline(new int[] { x - 4, x - 2, x, x + 2, x + 4 }, new int[] { y + 3, y - 1, y + 1, y - 3, y - 2 }, 5);
		drawLabel(g, x, y, labelDx, labelDy, text, info);
	}

	private static void drawIconBox(Graphics2D g, int x, int y, int half) {
		g.setColor(ICON_FILL);
		g.fillRect(x - half, y - half, 2 * half, 2 * half);
		g.setColor(ICON_LINE);
		g.drawRect(x - half, y - half, 2 * half, 2 * half);
	}

	private static void drawIconText(Graphics2D g, int x, int y, String letter) {
		drawIconBox(g, x, y, ICON_HALF);
		g.setFont(SMALL_FONT);
		FontMetrics fm = g.getFontMetrics();
		// Centres the glyph box on (x, y). For example, ascent 9 and descent 2 put the baseline at
		// y + 3.5.
		g.drawString(letter, x - fm.stringWidth(letter) / 2f, y + (fm.getAscent() - fm.getDescent()) / 2f);
	}

	// "name = info", vertically centred on the icon's line
	private static void drawLabel(Graphics2D g, int x, int y, int labelDx, int labelDy, String name, String info) {
		// A null info writes the name only; a null name with an info becomes "null = info".
		String label = info == null ? name : name + " = " + info;
		if (label == null || label.isEmpty())
			return;
		// The font and colour stay set on g after the call.
		g.setFont(defaultFont);
		g.setColor(Color.BLACK);
		FontMetrics fm = g.getFontMetrics();
		g.drawString(label, x + labelDx, y + labelDy + (fm.getAscent() - fm.getDescent()) / 2f);
	}
}
