/*
 * An AnyLogic agent for one terminal node of a graph, with a random weight and a single port
 * carrying Route messages. sendMessages starts a Route holding only this node and hands a getCopy
 * result to each linked port. When a Route arrives at a node not yet in its visited list, the node
 * adds one to the owning Main's connectivityMatrix cell at the indices of the route's first node
 * and itself. The rest draws, inspects and serializes the agent.
 */
package graph;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.ActiveObjectCollection;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.Port;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.ShapeGroup;
import com.xj.anylogic.engine.presentation.ShapePolyLine;
import com.xj.anylogic.engine.presentation.UtilitiesColor;

import java.awt.Graphics2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class TerminalNode extends ActiveObject implements INamedObject
{


public double weight;

// Default value:
public double _weight_DefaultValue_xjal()
{
	// Each agent gets its own weight, drawn uniformly between 0.1 and 0.7.
	return uniform(0.1,0.7);
}

public void set_weight(double new_value)
{
	// An unchanged value returns early, so onChange_weight and onChange run only on a real change.
	if (new_value==this.weight) {
		return;
	}
	this.weight=new_value;
	onChange_weight();
	onChange();
}

void onChange_weight()
{
	
}

void sendMessages()
{
	// This node sits at index 0 of visitedNodes, and receivers read that first entry as the
	// route's start.
	Route msg=new Route();
	msg.visitedNodes.add(this);
	// Each linked port receives its own getCopy result rather than one shared message.
	for (Port<Route, Route> connectedPort: port.getFlatLinks())
	{
		connectedPort.receive(msg.getCopy());
	}
}




// GRAPHICAL ELEMENTS:

static final int _polyline=1;
ShapePolyLine polyline=new ShapePolyLine(
	true,
	-10,
	10,
	UtilitiesColor.darkOliveGreen,
	UtilitiesColor.yellowGreen,
	4,
	new double[] {0, 10, 20, 0},
	new double[] {0, -27, 0, 0},
	true,
	1,
	0);

static final int _presentation=0;
ShapeGroup presentation;

static final int _icon=-1;
ShapeGroup icon;



public Object getPersistentShape(int _shape)
{
	// Shape ids 1, 0 and -1 map to polyline, presentation and icon; any other id yields null.
	switch(_shape) {
		case _polyline:
			return polyline;
		case _presentation:
			return presentation;
		case _icon:
			return icon;
	}
	return null;
}

public void drawModelElements(Panel _panel, Graphics2D _g, boolean _publicOnly )
{
	drawPort(_panel, _g, 0, 0, 10, 0, null, port);
	if( !_publicOnly ) 
	drawParameter(_panel, _g, 50, 10, 10, 0, "weight", weight, false);
	if( !_publicOnly ) 
	drawFunction( _panel, _g, 50, -10, 10, 0, "sendMessages");
}

public boolean onClickModelAt(Panel panel, double x, double y, int clickCount, boolean publicOnly)
{
	// The weight inspector is checked before the port, and only when publicOnly is false.
	if( !publicOnly ) if( modelElementContains(x, y, 50, 10) ) { panel.addInspect(50, 10, this, "weight"); return true; }
	if( modelElementContains(x, y, 0, 0) ) { panel.addInspect(0, 0, this, "port"); return true; }
	return false;
}






public Port<Route, Route> port = new Port<Route, Route>(this);
private final static long serialVersionUID = 1212641994716L;

public String getNameOf(Port<?, ?> _p)
{
	if (_p == port) return "port";
	return null;
}

public boolean executeOnReceiveActionOf(Port<?, ?> _p, Object _msg)
{
	if (_p == port)
	{
		Route msg = (Route) _msg ;
//ConnectivityMatrix
		if (!msg.visitedNodes.contains(this))
		{
			// Both lookups need the owner to be Main and both nodes to be keys in
			// terminalNodesIndicies.
			int startNodeIndex=get_Main().terminalNodesIndicies.get(msg.visitedNodes.get(0));
			int endNodeIndex=get_Main().terminalNodesIndicies.get(this);
			get_Main().connectivityMatrix[startNodeIndex][endNodeIndex]+=1;
		}
	}
	// Returns true for every port and message.
	return true;
}
//----------------------------------------------------------

public TerminalNode(Engine _engine, ActiveObject _owner, ActiveObjectCollection<? extends TerminalNode> _ownerPopulation)
{
	super(_engine, _owner, _ownerPopulation);
}

public void create()
{
	// The shape groups are built before assignInitialConditions and onCreate run.
	presentation=new ShapeGroup(this, true, 0, 0, 0, new Object[] {
	});
	icon=new ShapeGroup(this, true, 0, 0, 0, new Object[] {
		polyline
	});
	assignInitialConditions();
	onCreate();
}

public void start()
{
	onStartup();
}

public Main get_Main()
{
	ActiveObject owner=getOwner
	();
	// Yields null when the owner is missing or is not a Main.
	return owner instanceof Main ? (Main)owner : null;
}


private void writeObject(ObjectOutputStream _stream) throws IOException
{
	_stream.defaultWriteObject();
	writeCustomData(_stream);
}

private void readObject(ObjectInputStream _stream) throws IOException, ClassNotFoundException
{
	_stream.defaultReadObject();
	// After default deserialization, the port is bound again to this agent as its owner.
	port.restoreOwner(this);
	finishReadObject_xjal(_stream, TerminalNode.class);
}

}
