package com.xj.anylogic.engine.internal.presentation.dxf;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.util.Arrays;

/**
 * A lightweight polyline, made of straight segments between its vertices.
 */

final class PolylineEntity extends BoundedEntity
{
    /**
     * The vertices of this polyline, one per vertex.
     */
    private DXFPoint2D vertices[];

    /**
     * The number of vertices declared by the vertex count group.
     */
    private int declaredVertexCount = 0;

    /**
     * The index of the current vertex.
     */
    private int vertexIndex = 0;

    /**
     * <code>true</code> if this polyline is closed.
     */
    private boolean closed;

    /**
     * The group code for the number of vertices.
     */
    private static final int VERTEX_COUNT_CODE = 90;

    /**
     * The group code for the X value of a vertex.
     */
    private static final int X_CODE = 10;

    /**
     * The group code for the Y value of a vertex.
     */
    private static final int Y_CODE = 20;

    /**
     * The group code for the flags (a value of 1 marks the polyline as closed).
     */
    private static final int FLAGS_CODE = 70;

    /**
     * Create a new polyline for the given DXF file.
     * @param dxf2 The DXF file to attach to.
     */
    public PolylineEntity(DxfDocument dxf2)
    {
        super(dxf2);
    }

    public PolylineEntity()
    {
        super();
    }

    /**
     * Get the type of this entity.
     * @return "LWPolyline" for this class.
     */
    @Override
    final String getTypeName()
    {
        return "LWPolyline";
    }

    /**
     * Parse a group.
     * @param dxf The DXF stream.
     * @return Always <code>false</code>.
     */
    @Override
    public final boolean parseTag(DXFGroupReader dxf)
    {
        switch (dxf.getCode())
        {
            case VERTEX_COUNT_CODE:
                // A negative count is treated as 0, and a repeated count group restarts the vertex
                // list from empty.
                declaredVertexCount = Math.max(0, dxf.readInt());
                vertices = new DXFPoint2D[0];
                vertexIndex = 0;
                break;
            case X_CODE:
            {
                double xValue = dxf.readDouble();
                // X values before any count group, or beyond the declared count, are read and
                // dropped; the array grows one slot at a time, so its length is the number of X
                // values accepted.
                if (vertices != null && vertexIndex < declaredVertexCount)
                {
                    if (vertexIndex >= vertices.length)
                    {
                        vertices = Arrays.copyOf(vertices, vertexIndex + 1);
                    }
                    vertices[vertexIndex] = new DXFPoint2D();
                    vertices[vertexIndex].setX(xValue);
                }
                break;
            }
            case Y_CODE:
            {
                double yValue = dxf.readDouble();
                // A Y is only kept when an X started the current vertex; it completes that vertex
                // and moves to the next, so X, Y must arrive in pairs.
                if (vertices != null && vertexIndex < vertices.length
                    && vertices[vertexIndex] != null)
                {
                    vertices[vertexIndex].setY(yValue);
                    vertexIndex++;
                }
                break;
            }
            case FLAGS_CODE:
                // Bit 1 closes the path, whatever other bits are set.
                closed = (dxf.readInt() & 1) == 1;
                break;
        }
        return false;
    }

    /**
     * Returns a shape for this entity.  Curves in polylines are not handled; every
     * segment is drawn as a straight line.
     * @return The shape for this entity.
     */
    @Override
    public final Shape getShape()
    {
        GeneralPath p = new GeneralPath();
        // A single vertex gives an empty path. With n vertices, n-1 straight segments are appended
        // and connected; with no count group vertices is null and this throws.
        if (vertices.length == 1)
        {
            return p;
        }
        for (int i = 1; i < vertices.length; i++)
        {
            Line2D.Double line = new Line2D.Double();
            line.setLine(vertices[i - 1].x, vertices[i - 1].y, vertices[i].x, vertices[i].y);
            p.append(line, true);
        }
        // Closing adds the edge from the last vertex back to the first.
        if (closed)
        {
            p.closePath();
        }
        return p;
    }

    /**
     * Get the number of vertices.
     * @return The number of vertices in this polyline.
     */
    private int getVertexCount()
    {
        if (vertices == null)
        {
            return 0;
        }
        return vertices.length;
    }

    /**
     * Get a list of the vertices.
     * @return An array of vertex positions, per vertex.
     */
    private DXFPoint2D[] getVertices()
    {
        if (vertices == null)
        {
            return new DXFPoint2D[0];
        }
        return vertices;
    }

    /**
     * Inspect the flags to see if this polyline is closed.
     * @return <code>true</code> if this polyline is closed, otherwise <code>false</code>.
     */
    private boolean isClosedPath()
    {
        return closed;
    }
}
