/*
 * Reads one block definition from a DXF group stream: its name, flag word and base point, plus the
 * entities nested in it, kept in the order they appear. parse dispatches each group 0 on its
 * keyword id, hands the stream to a new entity of the matching type and appends it to the entities
 * vector. That entity pushes back the group 0 that ended it, so the next pass here sees that group
 * and dispatches again. A group 0 with keyword 40 ends the block and is consumed, not pushed back.
 * Nested entities get this block's document, so they resolve style and block names the same way.
 */
package com.xj.anylogic.engine.internal.presentation.dxf;

import java.util.Enumeration;
import java.util.Vector;

final class BlockEntity extends DxfElement {
    /**
     * Flag word from group 70; isAnonymous reads bit 1 and isXref bit 2.
     */
    private int flags = 0;
    private static final int BASE_X_CODE = 10;
    private static final int BASE_Y_CODE = 20;
    private static final int BASE_Z_CODE = 30;
    private static final int NAME_CODE = 2;
    private static final int FLAGS_CODE = 70;
    private DXFPoint2D basePoint = new DXFPoint2D();
    /**
     * Package-visible so BlockSection.findBlock can compare it directly; set from group 2 and
     * empty until then.
     */
    String name = new String();
    /**
     * Raw Vector of nested entities in parse order; getEntities and enumerateEntities both walk
     * this same vector.
     */
    Vector entities = new Vector();

    BlockEntity() {
    }

    BlockEntity(DxfDocument doc) {
        super(doc);
    }

    /**
     * Returns the stored point itself, not a copy, so changing it changes this block's base point.
     */
    final DXFPoint2D getBasePoint() {
        return this.basePoint;
    }

    final String getName() {
        return this.name;
    }

    private boolean isAnonymous() {
        if ((this.flags & 0x1) == 1) {
            return true;
        }
        return false;
    }

    private boolean isXref() {
        if ((this.flags & 0x2) == 2) {
            return true;
        }
        return false;
    }

    final Enumeration getEntities() {
        return this.entities.elements();
    }

    /**
     * Hands the same vector to a BlockEnumerator instead of enumerating its elements directly as
     * getEntities does.
     */
    final Enumeration enumerateEntities() {
        return new BlockEnumerator(this.entities);
    }


    /**
     * The only exit is a group 0 whose keyword id is 40. Header groups may come in any order and a
     * repeated code overwrites the earlier value.
     */
    @Override
    final void parse(DXFGroupReader in) {
        boolean done = false;

        while (!done) {
            in.next();

            switch (in.getCode()) {
                case 0:
                    ArcEntity arc;
                    // group 0 starts a nested entity or ends the block
                    switch (in.getKeywordId()) {
                        case 17:
                            // Each nested entity reads its own groups up to the next group 0 and
                            // pushes that group back, so after addElement the outer next() returns
                            // it and dispatch continues from there.
                            AttribEntity attrib = new AttribEntity(this.document);
                            attrib.parse(in);
                            this.entities.addElement(attrib);
                            break;

                        case 19:
                            CircleEntity circle = new CircleEntity(this.document);
                            circle.parse(in);
                            this.entities.addElement(circle);
                            break;

                        case 20:
                            DimensionEntity dimension = new DimensionEntity(this.document);
                            dimension.parse(in);
                            this.entities.addElement(dimension);
                            break;

                        case 15:
                            arc = new ArcEntity(this.document);
                            arc.parse(in);
                            this.entities.addElement(arc);
                            break;

                        // The ending group is not pushed back, so whatever reads the stream after
                        // this block starts with the group that follows it.
                        case 40:
                            done = true;
                            break;

                        case 16:
                            AttdefEntity attdef = new AttdefEntity(this.document);
                            attdef.parse(in);
                            this.entities.addElement(attdef);
                            break;

                        case 25:
                            PointEntity point = new PointEntity(this.document);
                            point.parse(in);
                            this.entities.addElement(point);
                            break;

                        case 23:
                            LineEntity line = new LineEntity(this.document);
                            line.parse(in);
                            this.entities.addElement(line);
                            break;

                        case 26:
                            PolylineEntity2 polyline2 = new PolylineEntity2(this.document);
                            polyline2.parse(in);
                            this.entities.addElement(polyline2);
                            break;

                        case 29:
                            SolidEntity solid = new SolidEntity(this.document);
                            solid.parse(in);
                            this.entities.addElement(solid);
                            break;

                        case 22:
                            InsertEntity insert = new InsertEntity(this.document);
                            insert.parse(in);
                            this.entities.addElement(insert);
                            break;

                        case 30:
                            TextEntity text = new TextEntity(this.document);
                            text.parse(in);
                            this.entities.addElement(text);
                            break;

                        case 28:
                            ShapeEntity shape = new ShapeEntity(this.document);
                            shape.parse(in);
                            this.entities.addElement(shape);
                            break;

                        case 31:
                            TraceEntity trace = new TraceEntity(this.document);
                            trace.parse(in);
                            this.entities.addElement(trace);
                            break;

                        // Keyword ids are matched one by one; a keyword with no case here falls to
                        // the skip loop below and its entity is not kept.
                        case 165:
                            PolylineEntity lwpolyline = new PolylineEntity(this.document);
                            lwpolyline.parse(in);
                            this.entities.addElement(lwpolyline);
                            break;

                        case 164:
                            DxfEllipse ellipse = new DxfEllipse(this.document);
                            ellipse.parse(in);
                            this.entities.addElement(ellipse);
                            break;

                        case 166:
                            XLineEntity xline = new XLineEntity(this.document);
                            xline.parse(in);
                            this.entities.addElement(xline);
                            break;

                        case 167:
                            RayEntity ray = new RayEntity(this.document);
                            ray.parse(in);
                            this.entities.addElement(ray);
                            break;

                        // An entity not read here is passed over up to the next group 0, so its
                        // groups are not taken for the block's name, flags or base point.
                        default:
                            do {
                                in.next();
                            } while (in.getCode() != 0);
                            in.pushBack();
                            break;
                    }

                    break;

                case 2:
                    this.name = in.getString();
                    break;

                case 70:
                    this.flags = in.getInt();
                    break;

                // Each base point axis comes from its own group, so an axis whose group is absent
                // keeps the value the new DXFPoint2D started with.
                case 10:
                    this.basePoint.setX(in.getDouble());
                    break;
                case 20:
                    this.basePoint.setY(in.getDouble());
                    break;
                case 30:
                    this.basePoint.setZ(in.getDouble());
                    break;

                default:
                    in.skipValue();
                    break;
            }
        }
    }
}
