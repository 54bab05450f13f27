package com.xj.anylogic.engine.internal.presentation.dxf;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * Useful static methods for reading in DXF file data.
 */
public class DXFReader {

/**
 * This static method returns a String array containing all of the
 * layer names of the DXF file.  If the file cannot be read, the error
 * is printed and the layers read so far are returned.
 *
 * @param dxfPath     the URL referencing the DXF source file
 * @param filterText  the text filter setting passed to the DXF document
 *
 * @return String[] the array representing the layers
 */
public static String[] getLayers(URL dxfPath, int filterText) {
  // The document is created before the read so a failed read still leaves an empty or partial
  // layer list to report.
  DxfDocument document = new DxfDocument(filterText);
  try {
    document.read(dxfPath);
  } catch (Exception e) {
    System.out.println("Could not read DXF file: " + e);
    e.printStackTrace();
  }
  // The array is sized from the layer collection, so an unreadable file gives a zero-length array
  // rather than null.
  String[] layerNames = new String[document.getLayers().size()];

  int count = 0;
  Iterator iterator = document.getLayers().iterator();
  while (iterator.hasNext()) {
    Layer layer = (Layer) iterator.next();
    layerNames[count++] = layer.name;
  }
  return layerNames;
}

/**
 * Reads the DXF file, scales its content to fit the page and draws it
 * onto the given graphics object.
 *
 * @param g2D         the graphics object used to draw the DXF file, may be null
 * @param pageWidth   the width of the draw surface in pixels
 * @param pageHeight  the height of the draw surface in pixels
 * @param dxfPath     the URL referencing the DXF source file
 * @param filterText  the text filter setting passed to the DXF document
 * @param layerNames  the layers which are specified to be visible
 * @param blackBackground use the flag to set the background drawing color
 * off true (black) or false (white)
 */
public static void drawDXF(Graphics2D g2D, int pageWidth, int pageHeight, URL dxfPath, int filterText, String[] layerNames, boolean blackBackground) {

  // Defaults of 0..700 only survive when no closed entity contributes a bound, e.g. an empty file.
  double minx = 0, miny = 0;
  double maxx = 700, maxy = 700;
  boolean minxset = false, minyset = false;
  boolean maxxset = false, maxyset = false;
  Entity entity;
  Enumeration enumeration;
  DxfDocument document;
  DXFEntityList list;
  double deltax = 0.0;
  double deltay = 0.0;

  // the offscreen buffer that will contain the content that will be
  // eventually written to the panel (typically a canvas)
  BufferedImage bufferedImage = new BufferedImage(pageWidth, pageHeight, BufferedImage.TYPE_INT_ARGB);

  Graphics2D g2 = bufferedImage.createGraphics();

  document = new DxfDocument(filterText);

  //read the DXF file
  document.read(dxfPath);

  //get entities in the document
  list = document.entities;

  //find drawing dimensions
  enumeration = list.entities.elements();
  while (enumeration.hasMoreElements()) {
    entity = (Entity) enumeration.nextElement();
    // Open shape sources are left out of the bounds, so their extent never widens the fitted area.
    if (entity instanceof ShapeSource) {
      ShapeSource ss = (ShapeSource) entity;
      if (!ss.isClosed()) continue;
    }
    // The first counted entity seeds each bound; later ones only widen it.
    if (!minxset) {
      minx = entity.getMinX2();
      minxset = true;
    } else if (entity.getMinX2() < minx) {
      minx = entity.getMinX2();
      minxset = true;
    }
    if (!minyset) {
      miny = entity.getMinY2();
      minyset = true;
    } else if (entity.getMinY2() < miny) {
      miny = entity.getMinY2();
      minyset = true;
    }
    if (!maxxset) {
      maxx = entity.getMaxX2();
      maxxset = true;
    } else if (entity.getMaxX2() > maxx) {
      maxx = entity.getMaxX2();
      maxxset = true;
    }
    if (!maxyset) {
      maxy = entity.getMaxY2();
      maxyset = true;
    } else if (entity.getMaxY2() > maxy) {
      maxy = entity.getMaxY2();
      maxyset = true;
    }
  }

  //maintain aspect ratio by using single scale value (fit to w or h)
  //need to scale y pts by -1 to flip from screen coords to regular Euclidean coords
  //this is because dxf pts exist in the first quadrant, but screen points exist in the
  //4th quadrant
  double scaleX = Math.abs(maxx - minx);
  // A zero range here makes the matching scale factor infinite, so a drawing of one point or one
  // straight axis-aligned line fits on the other axis only.
  double scaleY = Math.abs(maxy - miny);

  //divide draw area by dxf coord range to find scale factor
  double sx = Math.abs(pageWidth - 1) / scaleX;
  // Example: a 1001x501 page and a 100x100 drawing give sx = 10 and sy = 5, so sy wins.
  double sy = Math.abs(pageHeight - 1) / scaleY;

  //use scale factor that allows window to show all containing points
  double scalef;
  deltax = 0;
  deltay = 0;
  // The smaller factor keeps the whole drawing visible; the spare space on the other axis is split
  // evenly as a margin.
  if (sx < sy) {
    scalef = sx;
    // Integer division after the cast truncates, so the margin is rounded down to whole pixels.
    deltay = Math.abs(pageHeight - (int) (scalef * scaleY) - 1) / 2;
  } else {
    scalef = sy;
    // Continuing the example: 1001 - 500 - 1 = 500, halved to a left margin of 250 pixels.
    deltax = Math.abs(pageWidth - (int) (scalef * scaleX) - 1) / 2;
  }

  //flip the y pts
  //have to shift drawing back into window, changing at same time as scale transformation
  g2.translate(scalef * (-minx) + deltax, (scalef * (miny)) + deltay + scalef * scaleY);
  // Negative y scale flips drawing coordinates so y grows upward as in the DXF file.
  g2.scale(scalef, -scalef);
  // The stroke width is divided by the scale so lines stay about one pixel wide on screen.
  g2.setStroke(new BasicStroke((float) (1 / scalef)));


  //draw entities
  drawEntities(g2, list.entities.elements(), layerNames, blackBackground);

  //some entities are bundled as blocks with insert entities, these have to be expanded and drawn
  expandInserts(g2, list.entities.elements(), layerNames, blackBackground);

  //draw to screen
  if (g2D != null) g2D.drawImage(bufferedImage, null, 0, 0);
}

/**
 * Sets the visibility of the named layer of the document.
 */
private static void setLayerOption(String layername, boolean visibility, DxfDocument document) {

  //set visibility
  LayerTable lt = document.tables.layerTable;
  lt.findLayer(layername).setVisible(visibility);
}

/**
 * Builds the graphics path for a POLYLINE entity.
 */
private static GeneralPath buildPolylinePath(Entity entity) {

  PolylineEntity2 polylineEntity2;
  polylineEntity2 = (PolylineEntity2) entity;

  float[] x, y;
  GeneralPath path = new GeneralPath();

  //join all pts and construct a path
  x = polylineEntity2.xs;
  y = polylineEntity2.ys;
  // A polyline with no vertices gives an empty path.
  if (polylineEntity2.vertexCount == 0) return path;
  path.moveTo(x[0], y[0]);
  for (int i = 1; i < polylineEntity2.vertexCount; i++) {
    path.lineTo(x[i], y[i]);
  }
  // Bit 1 of the polyline flags marks a closed polyline.
  if ((polylineEntity2.flags & 1) == 1) path.closePath();

  return path;
}

/**
 * Builds the graphics path for a LINE entity.
 */
private static Line2D.Double buildLine(Entity entity) {

  Line2D.Double line;
  line = new Line2D.Double();
  LineEntity lineEntity;
  lineEntity = (LineEntity) entity;
  line.setLine(lineEntity.start.x,
          lineEntity.start.y,
          lineEntity.end.x,
          lineEntity.end.y);

  return line;
}

/**
 * Builds the graphics path for a CIRCLE entity.
 */
private static Ellipse2D.Double buildCircle(Entity entity) {

  Ellipse2D.Double circle;
  circle = new Ellipse2D.Double();
  CircleEntity circleEntity;
  circleEntity = (CircleEntity) entity;
  circle.setFrame(circleEntity.center.x - circleEntity.radius,
          circleEntity.center.y - circleEntity.radius,
          2 * circleEntity.radius,
          2 * circleEntity.radius);

  return circle;
}

/**
 * Builds the graphics path for an ARC entity.
 */
private static Arc2D.Double buildArc(Entity entity) {

  Arc2D.Double arc;
  arc = new Arc2D.Double();
  ArcEntity arcEntity;
  arcEntity = (ArcEntity) entity;

  //setup angle and direction
  double startAngle = arcEntity.startAngle;
  double endAngle = arcEntity.endAngle;
  int startDirectionInt = Arc2D.OPEN;
  //angles are negated because the y axis of the drawing is flipped
  double angleStart = -startAngle;

  //the arc runs counterclockwise from the start angle to the end angle, past zero degrees if need be
  double angleExtent = -(((endAngle - startAngle) % 360 + 360) % 360);

  arc.setArc(arcEntity.center.x - arcEntity.radius,
          arcEntity.center.y - arcEntity.radius,
          2 * arcEntity.radius,
          2 * arcEntity.radius,
          angleStart,
          angleExtent,
          startDirectionInt);

  return arc;
}





/**
 * Computes the bounding rectangle of the four corner points of a SOLID or
 * TRACE entity.
 *
 * @param a first corner pt
 * @param b second corner pt
 * @param c third corner pt
 * @param d fourth corner pt
 *
 * @return the bounding rectangle
 */
private static Rectangle2D.Double computeBounds(

        DXFPoint2D a, DXFPoint2D b, DXFPoint2D c,
        DXFPoint2D d) {

  Rectangle2D.Double rect = new Rectangle2D.Double();

  double minx, maxx, miny, maxy;

  minx = a.x;
  miny = a.y;
  maxx = a.x;
  maxy = a.y;
  if (b.x < minx) {
    minx = b.x;
  }
  if (b.y < miny) {
    miny = b.y;
  }
  if (b.x > maxx) {
    maxx = b.x;
  }
  if (b.y > maxy) {
    maxy = b.y;
  }
  if (c.x < minx) {
    minx = c.x;
  }
  if (c.y < miny) {
    miny = c.y;
  }
  if (c.x > maxx) {
    maxx = c.x;
  }
  if (c.y > maxy) {
    maxy = c.y;
  }

  if (d.x < minx) {
    minx = d.x;
  }
  if (d.y < miny) {
    miny = d.y;
  }
  if (d.x > maxx) {
    maxx = d.x;
  }
  if (d.y > maxy) {
    maxy = d.y;
  }

  rect.setRect(minx, miny, maxx - minx, maxy - miny);

  return rect;
}


/**
 * Draws a TEXT entity.
 */
private static void drawText(Entity entity, Graphics2D g2D) {

  TextEntity txt;
  Font originalFont;

  txt = (TextEntity) entity;
  //scale by point height, this is the height in model coords
  originalFont = g2D.getFont();

  //apply the text height
  g2D.setFont(originalFont.deriveFont((float) txt.height));
  // Reread so the width transform is derived from the already resized font.
  originalFont = g2D.getFont();

  //apply the width factor and flip the text vertically
  AffineTransform transform = new AffineTransform();
  // The -1 cancels the page-wide y flip so the glyphs are not drawn upside down.
  transform.scale(txt.widthFactor, -1);
  g2D.setFont(originalFont.deriveFont(transform));

  //draw text string
  g2D.drawString(txt.text, (float) txt.insertionPoint.x, (float) txt.insertionPoint.y);
}

/**
 * Some entities are specified as inserts, the associated data must be
 * obtained from the blocks section of the file. Each insert draws the
 * entities of its block at once, moved from the block's base point to the
 * insertion point, scaled and then rotated.
 */
private static void expandInserts(Graphics2D g2D, final Enumeration enumeration, String[] layerNames, boolean blackBackground) {

  Vector<Entity> simple_entities;
  Enumeration enum2;
  InsertEntity ie;
  Entity entityQ;
  Entity entity;
  BlockEntity block;

  //get the inserts
  while (enumeration.hasMoreElements()) {
    entity = (Entity) enumeration.nextElement();

    //check whether it was an insert and display if true
    if (entity.getTypeName().equals("Insert")) {
      ie = (InsertEntity) entity;

      //get the block that the insert value references
      block = ie.blockRef;

      simple_entities = new Vector<>();
      enum2 = block.entities.elements();
      while (enum2.hasMoreElements()) {
        entityQ = (Entity) enum2.nextElement();

        // Nested inserts inside a block are dropped here rather than expanded further.
        if (!entityQ.getTypeName().equals("Insert")) {
          simple_entities.add(entityQ);
        }
      }

      AffineTransform saved = g2D.getTransform();
      g2D.translate(ie.insertPoint.x, ie.insertPoint.y);
      g2D.rotate(Math.PI * ie.rotation / 180);
      g2D.scale(ie.xScale, ie.yScale);
      g2D.translate(-block.getBasePoint().x, -block.getBasePoint().y);
      drawEntities(g2D, simple_entities.elements(), layerNames, blackBackground);
      g2D.setTransform(saved);
    }
  }
}

/**
 * Draws the entities that lie on one of the given layers.
 */
private static void drawEntities(Graphics2D g, Enumeration enumeration, String[] layerNames, boolean blackBackground) {
  int numVals;

  //iterate over entity list

  while (enumeration.hasMoreElements()) {

    Entity entity = (Entity) enumeration.nextElement();

    // Translate, scale and rotate are undone at the end of the loop by restoring this transform, so
    // each entity starts from the page transform.
    AffineTransform saved = g.getTransform();
    g.translate(entity.offsetX, entity.offsetY);

    // Color index 256 means use the layer color; index 0 is drawn with index 255.
    if (entity.colorIndex == 256) {
      numVals = entity.layer.getColorIndex();
    } else if (entity.colorIndex == 0) {
      numVals = 255;
    } else {
      numVals = entity.colorIndex;
    }

    Color color = DxfColors.colorForIndex(numVals, blackBackground);
    g.setColor(color);
    g.scale(entity.getScaleX(), entity.getScaleY());
    g.rotate(Math.PI * entity.offsetZ / 180);

    boolean validLayer = false;

    //paint only visible layers
    for (String layerName : layerNames) {
      // A null layer name in the array throws here; an entity on no listed layer is skipped but
      // its transform is still undone.
      if (layerName.equals(entity.layer.name)) {
        validLayer = true;
      }
    }
    if (!validLayer) {
    } else if (entity.getTypeName().equals("Polyline")) {
      g.draw(buildPolylinePath(entity));
    } else if (entity.getTypeName().equals("Line")) {
      g.draw(buildLine(entity));
    } else if (entity.getTypeName().equals("Circle")) {
      g.draw(buildCircle(entity));
    } else if (entity.getTypeName().equals("Arc")) {
      g.draw(buildArc(entity));
    } else if (entity instanceof ShapeSource) // if it has a shape source, render that
    {
      ShapeSource sew = (ShapeSource) entity;
      g.draw(sew.getShape());
    } else if (entity.getTypeName().equals("Solid")) {
      g.draw(computeBounds(((SolidEntity) entity).vertex0, ((SolidEntity) entity).vertex1, ((SolidEntity) entity).vertex2, ((SolidEntity) entity).vertex3));
    } else if (entity.getTypeName().equals("Trace")) {
      g.draw(computeBounds(((TraceEntity) entity).point1, ((TraceEntity) entity).point2, ((TraceEntity) entity).point3, ((TraceEntity) entity).point4));
    } else if (entity.getTypeName().equals("Text")) {
      drawText(entity, g);
    } else if (entity.getTypeName().equals("Point")) {
      // Points are filled as one-unit squares in drawing units, so their on-screen size depends on
      // the page scale.
      Rectangle2D.Double point = new Rectangle2D.Double(((PointEntity) entity).x, ((PointEntity) entity).y, 1, 1);
      g.fill(point);
    }

    //move shape back
    g.setTransform(saved);
  }
}
}
