package com.xj.anylogic.engine.internal.presentation.dxf;

import java.util.Enumeration;
import java.util.Vector;

final class DXFEntityList extends AbstractEntity {
    
    /**
     * Holds entities in the order they are parsed. Trace entities are never added.
     */
    Vector entities = new Vector();

    DXFEntityList()
    {
    }

    DXFEntityList(DxfDocument dxfimage)
    {
        super(dxfimage);
    }

    final Enumeration getEntities()
    {
        // This enumeration comes from Vector.elements and is not fail-fast; it reflects the live
        // list.
        return entities.elements();
    }

    private Enumeration enumerateEntities()
    {
        return new BlockEnumerator2(entities);
    }

    @Override
    final void parse(DXFGroupReader rd)
    {
        do
        {
            rd.next();
            // The end marker is consumed and not pushed back.
            if(rd.getCode() == 0 && rd.getLabel() == 2)
                break;
            // Dispatch looks only at the label. The code is not tested, so a tag with any code and
            // a matching label starts that entity.
            switch(rd.getLabel())
            {
            case 15:
                // Each entity is built with this list's context and reads its own tags from the
                // shared reader before it is appended.
                ArcEntity ae = new ArcEntity(context);
                ae.parse(rd);
                entities.add(ae);
                break;

            case 16:
                AttdefEntity aes = new AttdefEntity(context);
                aes.parse(rd);
                entities.add(aes);
                break;

            case 17:
                AttribEntity aebs = new AttribEntity(context);
                aebs.parse(rd);
                entities.add(aebs);
                break;

            case 19:
                CircleEntity ces = new CircleEntity(context);
                ces.parse(rd);
                entities.add(ces);
                break;

            case 20:
                DimensionEntity de = new DimensionEntity(context);
                de.parse(rd);
                entities.add(de);
                break;

            case 22:
                InsertEntity ie = new InsertEntity(context);
                ie.parse(rd);
                entities.add(ie);
                break;

            case 23:
                LineEntity le = new LineEntity(context);
                le.parse(rd);
                entities.add(le);
                break;

            case 25:
                PointEntity pe = new PointEntity(context);
                pe.parse(rd);
                entities.add(pe);
                break;

            case 26:
                PolylineEntity2 pey = new PolylineEntity2(context);
                pey.parse(rd);
                entities.add(pey);
                break;

            case 28:
                ShapeEntity se = new ShapeEntity(context);
                se.parse(rd);
                entities.add(se);
                break;

            case 29:
                SolidEntity solide = new SolidEntity(context);
                solide.parse(rd);
                entities.add(solide);
                break;

            case 30:
                TextEntity de2 = new TextEntity(context);
                de2.parse(rd);
                entities.add(de2);
                break;

            case 31:
                // Parsed, but not kept in the list.
                TraceEntity traceEntity = new TraceEntity(context);
                // The trace entity still reads its tags from the reader, but the result is not
                // appended to entities.
                traceEntity.parse(rd);
                break;

            case 165:
                PolylineEntity py = new PolylineEntity(context);
                py.parse(rd);
                entities.add(py);
                break;

            case 164:
                DxfEllipse ee = new DxfEllipse(context);
                ee.parse(rd);
                entities.add(ee);
                break;

            case 166:
                XLineEntity xe = new XLineEntity(context);
                xe.parse(rd);
                entities.add(xe);
                break;

            case 167:
                RayEntity ray = new RayEntity(context);
                ray.parse(rd);
                entities.add(ray);
                break;

            default:
                // Unknown labels are passed to rd.skip and parsing continues.
                rd.skip();
                break;
            }
        } while(true);
    }

}
