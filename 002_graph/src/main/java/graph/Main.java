/*
 * Builds and runs a simulation of a network and its repairs. Sixteen weighted terminal nodes,
 * twenty-eight non-terminal nodes and thirty-one segments are created and wired port to port into
 * one graph. One failure factor and a repair flow (enter, a queueing service that draws on a
 * four-unit resource pool, and a sink) sit beside the graph. create() builds and wires everything,
 * and start() starts it. onStartup then sorts the embedded objects into typed lists, numbers the
 * terminal nodes, and keeps the first calculateKPIValue result as the baseline that every later
 * KPI ratio is divided by. Each time unit, hourlyEvent runs every segment's and non-terminal
 * node's failureTest and recomputes connectivity, while five sampling events feed data sets and a
 * statistic shown on three time plots.
 */
package graph;

import com.xj.anylogic.engine.Port;
import com.xj.anylogic.engine.presentation.ShapeSlider;
import com.xj.anylogic.engine.presentation.ShapeText;
import com.xj.anylogic.engine.presentation.UtilitiesColor;
import com.xj.anylogic.libraries.enterprise.Clock;
import com.xj.anylogic.libraries.enterprise.Enter;
import com.xj.anylogic.libraries.enterprise.Entity;
import com.xj.anylogic.libraries.enterprise.ResourcePool;
import com.xj.anylogic.libraries.enterprise.ResourceUnit;
import com.xj.anylogic.libraries.enterprise.Service;
import com.xj.anylogic.libraries.enterprise.Sink;

import java.util.Hashtable;

	/**
	 * Holds every model element as a named field and drives it through the engine's callbacks. The
	 * event overrides identify the six timeout events by reference equality. create, start,
	 * onDestroy, getEmbeddedObjects and readObject each walk the same fixed list of embedded
	 * objects. A new element field has to be added to each of those walks. Otherwise it is never
	 * built, started, destroyed, found by onStartup, or given its owner back after
	 * deserialization.
	 */
	public class Main extends com.xj.anylogic.engine.ActiveObject {
	/**
	 * Maps each terminal node to its row and column in connectivityMatrix. onStartup numbers the
	 * nodes 0 to n-1 in the order getEmbeddedObjects lists them. So A1 gets 0, A2 1, A3 2, A4 3,
	 * A11 4, A12 5, A9 6 and A10 7, and A5 gets the last index, 15. The number in a node's name
	 * has no bearing on its index. Hashtable rejects null keys, so every terminal node field must
	 * already be set when onStartup runs.
	 */
	public Hashtable<INamedObject, java.lang.Integer> terminalNodesIndicies = new Hashtable<INamedObject, java.lang.Integer>();
	/**
	 * Square table with one row and one column per terminal node. It is null until onStartup
	 * allocates it, because its size depends on how many terminal nodes are found.
	 * calculateKPIValue zeroes it, lets the terminal nodes run sendMessages, and then reads only
	 * the cells above the diagonal. Entry [i][j] with i < j is therefore the only cell that
	 * affects the score of the pair at indices i and j.
	 */
	public double[][] connectivityMatrix;
	/**
	 * Inverse of terminalNodesIndicies: terminalNodes[k] is the node whose stored index is k. It
	 * stays null until onStartup builds it, and create() sets it back to null. calculateKPIValue
	 * indexes into it, so the KPI cannot be computed before startup has run.
	 */
	public TerminalNode[] terminalNodes = null;
	/**
	 * Every Segment among the embedded objects, collected by onStartup and walked by hourlyEvent
	 * on each tick to call failureTest. With the fields declared here it holds S1 to S16 followed
	 * by S17 to S31. That order also sets the order in which segments draw their failure tests
	 * within a tick.
	 */
	public java.util.ArrayList<Segment> segments = new java.util.ArrayList<Segment>();
	/**
	 * Baseline pair sum, copied from currentConnectivity at the end of onStartup. At that point no
	 * failure test has run and the network is in its starting state. Every KPI value shown,
	 * plotted or added to stKPI is currentConnectivity divided by this number, so a KPI of 1 means
	 * the current sum equals the startup sum.
	 */
	public double normalConnectivity;
	/**
	 * Sum over all unordered terminal-node pairs of NtoK applied to the scaled matrix entry,
	 * rewritten by each calculateKPIValue call. With 16 terminal nodes there are 16 × 15 / 2 = 120
	 * pairs. A pair whose entry is zero adds 0.5, so a matrix of all zeros gives 120 × 0.5 = 60.
	 */
	public double currentConnectivity;
	/**
	 * Every FailureFactor among the embedded objects, filled by onStartup. With the fields
	 * declared here it ends up holding only destructiveFactor1. create() replaces it with a new
	 * empty list before onStartup fills it.
	 */
	public java.util.ArrayList<FailureFactor> destructiveFactors = new java.util.ArrayList<FailureFactor>();
	/**
	 * Running total of repair time, sampled by dsTotalReparationTime once per time unit and drawn
	 * in plot. This class only sets it to 0, here and again in create(). Each sample records
	 * whatever value the field holds at that moment.
	 */
	public double totalRecoveryTime = 0;
	/**
	 * Running total of repair cost, sampled by dsTotalRecoveryCost once per time unit and drawn in
	 * plot1. Like totalRecoveryTime, this class only resets it to 0.
	 */
	public double totalRecoveryCost = 0;
	/**
	 * Every NonTerminalNode among the embedded objects, filled by onStartup. hourlyEvent walks it
	 * right after the segments, so each node's failureTest also runs exactly once per tick. With
	 * the fields declared here it holds N1 to N28.
	 */
	public java.util.ArrayList<NonTerminalNode> nonTerminalNodes = new java.util.ArrayList<NonTerminalNode>();
	/**
	* Hourly event that runs the failure tests of all segments and non-terminal nodes and recalculates the KPI.
	*/
	public com.xj.anylogic.engine.EventTimeout hourlyEvent = new com.xj.anylogic.engine.EventTimeout(this);
	/**
	* The auto update event for dsTotalRecoveryCost.
	*/
	public com.xj.anylogic.engine.EventTimeout _dsTotalRecoveryCost_autoUpdateEvent_xjal = new com.xj.anylogic.engine.EventTimeout(this);
	/**
	* The auto update event for dsTotalReparationTime.
	*/
	public com.xj.anylogic.engine.EventTimeout _dsTotalReparationTime_autoUpdateEvent_xjal = new com.xj.anylogic.engine.EventTimeout(this);
	/**
	* The auto update event for dsKPI.
	*/
	public com.xj.anylogic.engine.EventTimeout _dsKPI_autoUpdateEvent_xjal = new com.xj.anylogic.engine.EventTimeout(this);
	/**
	* The auto update event for dsKPIMean.
	*/
	public com.xj.anylogic.engine.EventTimeout _dsKPIMean_autoUpdateEvent_xjal = new com.xj.anylogic.engine.EventTimeout(this);
	/**
	* The auto update event for stKPI.
	*/
	public com.xj.anylogic.engine.EventTimeout _stKPI_autoUpdateEvent_xjal = new com.xj.anylogic.engine.EventTimeout(this);
	/**
	 * The sixteen weighted endpoints of the network. Each one's setupParameters method sets the
	 * weight that calculateKPIValue multiplies pairwise before the weightsToM lookup. They are
	 * declared in the order A1 to A4, A11, A12, A9, A10, A13 to A16, A6, A8, A7, A5.
	 * getEmbeddedObjects repeats that order, so it also fixes their matrix indices.
	 */
	public TerminalNode A1;
	public TerminalNode A2;
	public TerminalNode A3;
	public TerminalNode A4;
	public TerminalNode A11;
	public TerminalNode A12;
	public TerminalNode A9;
	public TerminalNode A10;
	public TerminalNode A13;
	public TerminalNode A14;
	public TerminalNode A15;
	public TerminalNode A16;
	public TerminalNode A6;
	public TerminalNode A8;
	public TerminalNode A7;
	public TerminalNode A5;
	/**
	 * Nodes between terminals and segments. N1 to N16 each join one terminal to one segment. N17
	 * to N24 each join a pair of those segments to a feeder segment. The wiring at the end of
	 * create() makes these roles.
	 */
	public NonTerminalNode N1;
	public NonTerminalNode N2;
	public NonTerminalNode N3;
	public NonTerminalNode N4;
	public NonTerminalNode N5;
	public NonTerminalNode N6;
	public NonTerminalNode N7;
	public NonTerminalNode N8;
	public NonTerminalNode N9;
	public NonTerminalNode N10;
	public NonTerminalNode N11;
	public NonTerminalNode N12;
	public NonTerminalNode N13;
	public NonTerminalNode N14;
	public NonTerminalNode N15;
	public NonTerminalNode N16;
	public NonTerminalNode N17;
	public NonTerminalNode N18;
	public NonTerminalNode N19;
	public NonTerminalNode N20;
	public NonTerminalNode N21;
	public NonTerminalNode N22;
	public NonTerminalNode N23;
	public NonTerminalNode N24;
	/**
	 * Links between nodes, each given a failure test on every tick. S1 to S16 run from the access
	 * nodes N1 to N16 up to the junctions N17 to N24. S17 to S31 join junctions to the core nodes
	 * or join core nodes to each other.
	 */
	public Segment S1;
	public Segment S2;
	public Segment S3;
	public Segment S4;
	public Segment S5;
	public Segment S6;
	public Segment S7;
	public Segment S8;
	public Segment S9;
	public Segment S10;
	public Segment S11;
	public Segment S12;
	public Segment S13;
	public Segment S14;
	public Segment S15;
	public Segment S16;
	/**
	 * Core nodes of the graph. S17 and S19 reach N25, S20 and S21 reach N26, S18 and S24 reach
	 * N27, and S22 and S23 reach N28. The segments S25 to S31 connect these four to one another.
	 */
	public NonTerminalNode N25;
	public NonTerminalNode N26;
	public NonTerminalNode N27;
	public NonTerminalNode N28;
	/**
	 * Feeder and core segments. S17 to S24 each join one junction to one core node. Among the core
	 * segments, S29 and S30 both join N25 with N26, and S27 and S28 both join N27 with N28. S25
	 * joins N25 with N27, S26 joins N26 with N28, and S31 joins N27 with N26. N25–N26 and N27–N28
	 * therefore each have two parallel links.
	 */
	public Segment S17;
	public Segment S18;
	public Segment S19;
	public Segment S20;
	public Segment S21;
	public Segment S22;
	public Segment S23;
	public Segment S24;
	public Segment S25;
	public Segment S26;
	public Segment S27;
	public Segment S28;
	public Segment S29;
	public Segment S30;
	public Segment S31;
	/**
	 * The only failure source in the model. It is an anonymous FailureFactor whose rate comes from
	 * _destructiveFactor1_hourlyFailureRate_xjal on every call. Its timeToRepair of 3.0 and damage
	 * of 10000.0 are written in its setupParameters method before it is created.
	 */
	public FailureFactor destructiveFactor1;
	/**
	 * Clock element whose icon sits at (60, 60) in the model view. It is constructed, created and
	 * started like the others but takes no parameters here.
	 */
	public Clock clock;
	/**
	 * Entry point of the repair flow. create() connects its out port to
	 * repairWithRequestsQueue.in, so every entity it releases goes straight into the service's
	 * queue.
	 */
	public Enter<Entity> enter;
	/**
	 * Queueing service of the repair flow. Its access port is connected to repairUnits, so each
	 * entity waits for a unit from that pool. It then stays for the time returned by
	 * _repairWithRequestsQueue_delayTime_xjal and leaves through out into sink. How many repairs
	 * run at once is bounded by the pool capacity set by the slider.
	 */
	public Service<Entity> repairWithRequestsQueue;
	/**
	 * End of the repair flow, typed for RepairRequest. Its onEnter forwards each arriving request
	 * to _sink_onEnter_xjal, which puts the element named in the request back into normal
	 * operation.
	 */
	public Sink<RepairRequest> sink;
	/**
	 * Pool of repair units. It starts with capacity 4, and the slider can set it anywhere from 1
	 * to 4. Its idle, busy and capacity figures are drawn by text3, text6 and text7 on every
	 * frame.
	 */
	public ResourcePool<ResourceUnit> repairUnits;
	/**
	* The name of the event-object.
	*/
	@Override
	public java.lang.String getNameOf(com.xj.anylogic.engine.EventTimeout event) {
		// Events are matched by reference, not by name. Each timeout field is therefore compared
		// here and again in the four overrides below, and any other event falls through to the
		// superclass.
		if (event == hourlyEvent) return "hourlyEvent";
		if (event == _dsTotalRecoveryCost_autoUpdateEvent_xjal)
			return "dsTotalRecoveryCost auto update event";
		if (event == _dsTotalReparationTime_autoUpdateEvent_xjal)
			return "dsTotalReparationTime auto update event";
		if (event == _dsKPI_autoUpdateEvent_xjal) return "dsKPI auto update event";
		if (event == _dsKPIMean_autoUpdateEvent_xjal) return "dsKPIMean auto update event";
		if (event == _stKPI_autoUpdateEvent_xjal) return "stKPI auto update event";
		return super.getNameOf(event);
	}
	/**
	* The mode of the event-object.
	*/
	@Override
	public int getModeOf(com.xj.anylogic.engine.EventTimeout event) {
		// All six events report the same mode value, 1. An event added later needs an entry here
		// and in the other overrides, or it falls back to the superclass answers.
		if (event == hourlyEvent)
			return 1;
		if (event == _dsTotalRecoveryCost_autoUpdateEvent_xjal)
			return 1;
		if (event == _dsTotalReparationTime_autoUpdateEvent_xjal)
			return 1;
		if (event == _dsKPI_autoUpdateEvent_xjal)
			return 1;
		if (event == _dsKPIMean_autoUpdateEvent_xjal)
			return 1;
		if (event == _stKPI_autoUpdateEvent_xjal)
			return 1;
		return super.getModeOf(event);
	}
	/**
	* The first occurrence time of the event-object.
	*/
	@Override
	public double getFirstOccurrenceTime(com.xj.anylogic.engine.EventTimeout event) {
		// All six events first fire at time 0. The network failure tests and the five samplings
		// therefore all begin at the very start of the run.
		if (event == hourlyEvent) return 0;
		if (event == _dsTotalRecoveryCost_autoUpdateEvent_xjal) return 0;
		if (event == _dsTotalReparationTime_autoUpdateEvent_xjal) return 0;
		if (event == _dsKPI_autoUpdateEvent_xjal) return 0;
		if (event == _dsKPIMean_autoUpdateEvent_xjal) return 0;
		if (event == _stKPI_autoUpdateEvent_xjal) return 0;
		return super.getFirstOccurrenceTime(event);
	}
	/**
	* The timeout of the event-object.
	*/
	@Override
	public double evaluateTimeoutOf(com.xj.anylogic.engine.EventTimeout event) {
		// Every event recurs after 1 time unit. With a first occurrence at 0, each one fires at
		// times 0, 1, 2 and so on, so failure tests, KPI recalculation and the five samplings
		// share one period and one grid of times.
		if (event == hourlyEvent) return 1;
		if (event == _dsTotalRecoveryCost_autoUpdateEvent_xjal) return 1;
		if (event == _dsTotalReparationTime_autoUpdateEvent_xjal) return 1;
		if (event == _dsKPI_autoUpdateEvent_xjal) return 1;
		if (event == _dsKPIMean_autoUpdateEvent_xjal) return 1;
		if (event == _stKPI_autoUpdateEvent_xjal) return 1;
		return super.evaluateTimeoutOf(event);
	}
	/**
	* Executes action of event-object.
	*/
	@Override
	public void executeActionOf(com.xj.anylogic.engine.EventTimeout event) {
		// One tick of the network. Every segment draws its failure test, then every non-terminal
		// node does, and only then is the KPI recomputed. The new currentConnectivity therefore
		// reflects the states left by this tick's tests rather than the previous tick's.
		if (event == hourlyEvent) {
			{
				// Terminal nodes get no failure test. Only the segment and non-terminal lists that
				// onStartup filled are walked here, so an element missing from those lists never
				// fails.
				java.util.Iterator<Segment> $it = segments.iterator();
				while ($it.hasNext()) {
					Segment segment = $it.next();
					segment.failureTest();
				}
				
				// Non-terminal nodes are tested after all segments, in getEmbeddedObjects order:
				// N1 to N24, then N25 to N28.
				java.util.Iterator<NonTerminalNode> $it1 = nonTerminalNodes.iterator();
				while ($it1.hasNext()) {
					NonTerminalNode nonTerminalNode = $it1.next();
					nonTerminalNode.failureTest();
				}
				
				// Runs last, so both loops have finished changing element states. Moving it before
				// the loops would make the KPI trail the failures by one tick.
				calculateKPIValue();
			}
			return;
		}
		// Appends one (time, cost total) point. This branch and the four below only record values;
		// none of them changes a node, a segment or the repair flow.
		if (event == _dsTotalRecoveryCost_autoUpdateEvent_xjal) {
			dsTotalRecoveryCost.update();
			return;
		}
		// Appends one (time, repair time total) point for plot.
		if (event == _dsTotalReparationTime_autoUpdateEvent_xjal) {
			dsTotalReparationTime.update();
			return;
		}
		// Appends the current KPI ratio as a point for plot2. It is read from currentConnectivity
		// as hourlyEvent last left it, since both events fire at the same times.
		if (event == _dsKPI_autoUpdateEvent_xjal) {
			dsKPI.update();
			return;
		}
		// Appends stKPI's mean for plot2. This event fires at the same times as the one that feeds
		// stKPI. Whether the mean already includes this tick's KPI depends on which of the two
		// events the engine runs first.
		if (event == _dsKPIMean_autoUpdateEvent_xjal) {
			dsKPIMean.update();
			return;
		}
		// Adds the current KPI ratio to stKPI as one more observation. Its mean is therefore an
		// unweighted average with one term per time unit.
		if (event == _stKPI_autoUpdateEvent_xjal) {
			stKPI.update();
			return;
		}
		super.executeActionOf(event);
	}
	/**
	* The name of the active object.
	*/
	public java.lang.String getNameOf(com.xj.anylogic.engine.ActiveObject ao) {
		// Maps each embedded object back to its field name by reference. The chain follows the
		// declaration order, so nodes and segments are matched before the failure factor and the
		// repair-flow blocks.
		if (ao == A1) return "A1";
		if (ao == A2) return "A2";
		if (ao == A3) return "A3";
		if (ao == A4) return "A4";
		if (ao == A11) return "A11";
		if (ao == A12) return "A12";
		if (ao == A9) return "A9";
		if (ao == A10) return "A10";
		if (ao == A13) return "A13";
		if (ao == A14) return "A14";
		if (ao == A15) return "A15";
		if (ao == A16) return "A16";
		if (ao == A6) return "A6";
		if (ao == A8) return "A8";
		if (ao == A7) return "A7";
		if (ao == A5) return "A5";
		if (ao == N1) return "N1";
		if (ao == N2) return "N2";
		if (ao == N3) return "N3";
		if (ao == N4) return "N4";
		if (ao == N5) return "N5";
		if (ao == N6) return "N6";
		if (ao == N7) return "N7";
		if (ao == N8) return "N8";
		if (ao == N9) return "N9";
		if (ao == N10) return "N10";
		if (ao == N11) return "N11";
		if (ao == N12) return "N12";
		if (ao == N13) return "N13";
		if (ao == N14) return "N14";
		if (ao == N15) return "N15";
		if (ao == N16) return "N16";
		if (ao == N17) return "N17";
		if (ao == N18) return "N18";
		if (ao == N19) return "N19";
		if (ao == N20) return "N20";
		if (ao == N21) return "N21";
		if (ao == N22) return "N22";
		if (ao == N23) return "N23";
		if (ao == N24) return "N24";
		if (ao == S1) return "S1";
		if (ao == S2) return "S2";
		if (ao == S3) return "S3";
		if (ao == S4) return "S4";
		if (ao == S5) return "S5";
		if (ao == S6) return "S6";
		if (ao == S7) return "S7";
		if (ao == S8) return "S8";
		if (ao == S9) return "S9";
		if (ao == S10) return "S10";
		if (ao == S11) return "S11";
		if (ao == S12) return "S12";
		if (ao == S13) return "S13";
		if (ao == S14) return "S14";
		if (ao == S15) return "S15";
		if (ao == S16) return "S16";
		if (ao == N25) return "N25";
		if (ao == N26) return "N26";
		if (ao == N27) return "N27";
		if (ao == N28) return "N28";
		if (ao == S17) return "S17";
		if (ao == S18) return "S18";
		if (ao == S19) return "S19";
		if (ao == S20) return "S20";
		if (ao == S21) return "S21";
		if (ao == S22) return "S22";
		if (ao == S23) return "S23";
		if (ao == S24) return "S24";
		if (ao == S25) return "S25";
		if (ao == S26) return "S26";
		if (ao == S27) return "S27";
		if (ao == S28) return "S28";
		if (ao == S29) return "S29";
		if (ao == S30) return "S30";
		if (ao == S31) return "S31";
		if (ao == destructiveFactor1) return "destructiveFactor1";
		if (ao == clock) return "clock";
		if (ao == enter) return "enter";
		if (ao == repairWithRequestsQueue) return "repairWithRequestsQueue";
		if (ao == sink) return "sink";
		if (ao == repairUnits) return "repairUnits";
		// Unlike the event variant above, an object that matches no field gets null here rather
		// than a superclass answer.
		return null;
	}
	/**
	* The name of the active objects collection.
	*/
	public java.lang.String getNameOf(com.xj.anylogic.engine.ActiveObjectCollection<?> aolist) {
		// No collection fields are declared, so every collection is reported without a name.
		return null;
	}
	/**
	* Creates embedded object.
	*/
	private TerminalNode instantiate_A1_xjal() {
		// Each embedded object goes through the same three steps. instantiate builds it with this
		// class as owner and no collection, setupParameters writes its parameters, and create
		// builds its internals. create() calls every instantiate first and every setup/create pair
		// afterwards. So all fields are non-null before any element is configured or any port is
		// wired.
		TerminalNode object = new TerminalNode(getEngine(), this, null);
		// Nodes and segments are unregistered from the engine's equation handling right after
		// construction. The clock and destructiveFactor1 are built without this call.
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_A1_xjal(TerminalNode object) {
		// A1 has weight 0.7 and index 0. Paired with A2 (0.6) the product is 0.42. Paired with A3
		// (0.7) the product is 0.49, the largest any pair can reach with the weights set here.
		object.weight = 0.7;
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_A1_xjal(TerminalNode object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private TerminalNode instantiate_A2_xjal() {
		TerminalNode object = new TerminalNode(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_A2_xjal(TerminalNode object) {
		// A2 has weight 0.6 and index 1. It is the only node with that weight, so its pairs give
		// 0.6 times the partner's weight, for example 0.24 with A4.
		object.weight = 0.6;
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_A2_xjal(TerminalNode object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private TerminalNode instantiate_A3_xjal() {
		TerminalNode object = new TerminalNode(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_A3_xjal(TerminalNode object) {
		// A3 has weight 0.7 and index 2. It shares the top weight with A1, A9, A7 and A5, and any
		// two of these five give the product 0.49.
		object.weight = 0.7;
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_A3_xjal(TerminalNode object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private TerminalNode instantiate_A4_xjal() {
		TerminalNode object = new TerminalNode(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_A4_xjal(TerminalNode object) {
		// A4 has weight 0.4 and index 3. Its pairs range from 0.04 with A10 or A16 up to 0.28 with
		// any weight-0.7 node.
		object.weight = 0.4;
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_A4_xjal(TerminalNode object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private TerminalNode instantiate_A11_xjal() {
		TerminalNode object = new TerminalNode(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_A11_xjal(TerminalNode object) {
		// A11 has weight 0.5 and index 4, even though its name number is 11. The index comes from
		// its place in the list, which follows A4.
		object.weight = 0.5;
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_A11_xjal(TerminalNode object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private TerminalNode instantiate_A12_xjal() {
		TerminalNode object = new TerminalNode(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_A12_xjal(TerminalNode object) {
		// A12 has weight 0.3 and index 5. It shares that weight with A6.
		object.weight = 0.3;
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_A12_xjal(TerminalNode object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private TerminalNode instantiate_A9_xjal() {
		TerminalNode object = new TerminalNode(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_A9_xjal(TerminalNode object) {
		// A9 has weight 0.7 and index 6. It is one of the five top-weight terminals.
		object.weight = 0.7;
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_A9_xjal(TerminalNode object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private TerminalNode instantiate_A10_xjal() {
		TerminalNode object = new TerminalNode(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_A10_xjal(TerminalNode object) {
		// A10 has weight 0.1 and index 7. Together with A16 it has the lowest weight, so A10 with
		// A16 gives 0.01, the smallest product any pair can reach. A10 with A1 gives 0.07.
		object.weight = 0.1;
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_A10_xjal(TerminalNode object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private TerminalNode instantiate_A13_xjal() {
		TerminalNode object = new TerminalNode(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_A13_xjal(TerminalNode object) {
		// A13 has weight 0.5 and index 8. It is one of three terminals with weight 0.5, alongside
		// A11 and A15.
		object.weight = 0.5;
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_A13_xjal(TerminalNode object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private TerminalNode instantiate_A14_xjal() {
		TerminalNode object = new TerminalNode(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_A14_xjal(TerminalNode object) {
		// A14 has weight 0.2 and index 9. It shares that weight with A8.
		object.weight = 0.2;
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_A14_xjal(TerminalNode object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private TerminalNode instantiate_A15_xjal() {
		TerminalNode object = new TerminalNode(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_A15_xjal(TerminalNode object) {
		object.weight = 0.5;
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_A15_xjal(TerminalNode object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private TerminalNode instantiate_A16_xjal() {
		TerminalNode object = new TerminalNode(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_A16_xjal(TerminalNode object) {
		// A16 has weight 0.1 and index 11. It is the second of the two lowest-weight terminals.
		object.weight = 0.1;
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_A16_xjal(TerminalNode object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private TerminalNode instantiate_A6_xjal() {
		TerminalNode object = new TerminalNode(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_A6_xjal(TerminalNode object) {
		// A6 has weight 0.3 and index 12, after all of A13 to A16 in the list.
		object.weight = 0.3;
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_A6_xjal(TerminalNode object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private TerminalNode instantiate_A8_xjal() {
		TerminalNode object = new TerminalNode(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_A8_xjal(TerminalNode object) {
		object.weight = 0.2;
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_A8_xjal(TerminalNode object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private TerminalNode instantiate_A7_xjal() {
		TerminalNode object = new TerminalNode(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_A7_xjal(TerminalNode object) {
		object.weight = 0.7;
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_A7_xjal(TerminalNode object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private TerminalNode instantiate_A5_xjal() {
		TerminalNode object = new TerminalNode(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_A5_xjal(TerminalNode object) {
		// A5 has weight 0.7 and index 15, the last one, because it is listed after A6, A8 and A7.
		object.weight = 0.7;
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_A5_xjal(TerminalNode object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private NonTerminalNode instantiate_N1_xjal() {
		// Non-terminal nodes take no parameters. Their setupParameters methods are empty, so each
		// one starts from its class defaults and differs from the others only in its wiring.
		NonTerminalNode object = new NonTerminalNode(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_N1_xjal(NonTerminalNode object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_N1_xjal(NonTerminalNode object) {
		// create builds the node's own internals. It runs after setupParameters, as for every
		// element.
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private NonTerminalNode instantiate_N2_xjal() {
		NonTerminalNode object = new NonTerminalNode(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_N2_xjal(NonTerminalNode object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_N2_xjal(NonTerminalNode object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private NonTerminalNode instantiate_N3_xjal() {
		NonTerminalNode object = new NonTerminalNode(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_N3_xjal(NonTerminalNode object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_N3_xjal(NonTerminalNode object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private NonTerminalNode instantiate_N4_xjal() {
		NonTerminalNode object = new NonTerminalNode(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_N4_xjal(NonTerminalNode object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_N4_xjal(NonTerminalNode object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private NonTerminalNode instantiate_N5_xjal() {
		NonTerminalNode object = new NonTerminalNode(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_N5_xjal(NonTerminalNode object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_N5_xjal(NonTerminalNode object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private NonTerminalNode instantiate_N6_xjal() {
		NonTerminalNode object = new NonTerminalNode(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_N6_xjal(NonTerminalNode object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_N6_xjal(NonTerminalNode object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private NonTerminalNode instantiate_N7_xjal() {
		NonTerminalNode object = new NonTerminalNode(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_N7_xjal(NonTerminalNode object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_N7_xjal(NonTerminalNode object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private NonTerminalNode instantiate_N8_xjal() {
		NonTerminalNode object = new NonTerminalNode(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_N8_xjal(NonTerminalNode object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_N8_xjal(NonTerminalNode object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private NonTerminalNode instantiate_N9_xjal() {
		NonTerminalNode object = new NonTerminalNode(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_N9_xjal(NonTerminalNode object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_N9_xjal(NonTerminalNode object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private NonTerminalNode instantiate_N10_xjal() {
		NonTerminalNode object = new NonTerminalNode(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_N10_xjal(NonTerminalNode object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_N10_xjal(NonTerminalNode object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private NonTerminalNode instantiate_N11_xjal() {
		NonTerminalNode object = new NonTerminalNode(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_N11_xjal(NonTerminalNode object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_N11_xjal(NonTerminalNode object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private NonTerminalNode instantiate_N12_xjal() {
		NonTerminalNode object = new NonTerminalNode(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_N12_xjal(NonTerminalNode object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_N12_xjal(NonTerminalNode object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private NonTerminalNode instantiate_N13_xjal() {
		NonTerminalNode object = new NonTerminalNode(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_N13_xjal(NonTerminalNode object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_N13_xjal(NonTerminalNode object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private NonTerminalNode instantiate_N14_xjal() {
		NonTerminalNode object = new NonTerminalNode(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_N14_xjal(NonTerminalNode object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_N14_xjal(NonTerminalNode object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private NonTerminalNode instantiate_N15_xjal() {
		NonTerminalNode object = new NonTerminalNode(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_N15_xjal(NonTerminalNode object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_N15_xjal(NonTerminalNode object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private NonTerminalNode instantiate_N16_xjal() {
		NonTerminalNode object = new NonTerminalNode(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_N16_xjal(NonTerminalNode object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_N16_xjal(NonTerminalNode object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private NonTerminalNode instantiate_N17_xjal() {
		NonTerminalNode object = new NonTerminalNode(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_N17_xjal(NonTerminalNode object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_N17_xjal(NonTerminalNode object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private NonTerminalNode instantiate_N18_xjal() {
		NonTerminalNode object = new NonTerminalNode(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_N18_xjal(NonTerminalNode object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_N18_xjal(NonTerminalNode object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private NonTerminalNode instantiate_N19_xjal() {
		NonTerminalNode object = new NonTerminalNode(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_N19_xjal(NonTerminalNode object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_N19_xjal(NonTerminalNode object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private NonTerminalNode instantiate_N20_xjal() {
		NonTerminalNode object = new NonTerminalNode(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_N20_xjal(NonTerminalNode object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_N20_xjal(NonTerminalNode object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private NonTerminalNode instantiate_N21_xjal() {
		NonTerminalNode object = new NonTerminalNode(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_N21_xjal(NonTerminalNode object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_N21_xjal(NonTerminalNode object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private NonTerminalNode instantiate_N22_xjal() {
		NonTerminalNode object = new NonTerminalNode(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_N22_xjal(NonTerminalNode object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_N22_xjal(NonTerminalNode object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private NonTerminalNode instantiate_N23_xjal() {
		NonTerminalNode object = new NonTerminalNode(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_N23_xjal(NonTerminalNode object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_N23_xjal(NonTerminalNode object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private NonTerminalNode instantiate_N24_xjal() {
		NonTerminalNode object = new NonTerminalNode(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_N24_xjal(NonTerminalNode object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_N24_xjal(NonTerminalNode object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private Segment instantiate_S1_xjal() {
		// Segments also have empty setupParameters methods. All 31 are alike at creation and
		// differ only in which ports create() connects them to.
		Segment object = new Segment(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_S1_xjal(Segment object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_S1_xjal(Segment object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private Segment instantiate_S2_xjal() {
		Segment object = new Segment(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_S2_xjal(Segment object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_S2_xjal(Segment object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private Segment instantiate_S3_xjal() {
		Segment object = new Segment(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_S3_xjal(Segment object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_S3_xjal(Segment object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private Segment instantiate_S4_xjal() {
		Segment object = new Segment(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_S4_xjal(Segment object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_S4_xjal(Segment object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private Segment instantiate_S5_xjal() {
		Segment object = new Segment(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_S5_xjal(Segment object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_S5_xjal(Segment object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private Segment instantiate_S6_xjal() {
		Segment object = new Segment(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_S6_xjal(Segment object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_S6_xjal(Segment object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private Segment instantiate_S7_xjal() {
		Segment object = new Segment(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_S7_xjal(Segment object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_S7_xjal(Segment object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private Segment instantiate_S8_xjal() {
		Segment object = new Segment(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_S8_xjal(Segment object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_S8_xjal(Segment object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private Segment instantiate_S9_xjal() {
		Segment object = new Segment(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_S9_xjal(Segment object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_S9_xjal(Segment object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private Segment instantiate_S10_xjal() {
		Segment object = new Segment(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_S10_xjal(Segment object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_S10_xjal(Segment object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private Segment instantiate_S11_xjal() {
		Segment object = new Segment(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_S11_xjal(Segment object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_S11_xjal(Segment object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private Segment instantiate_S12_xjal() {
		Segment object = new Segment(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_S12_xjal(Segment object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_S12_xjal(Segment object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private Segment instantiate_S13_xjal() {
		Segment object = new Segment(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_S13_xjal(Segment object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_S13_xjal(Segment object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private Segment instantiate_S14_xjal() {
		Segment object = new Segment(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_S14_xjal(Segment object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_S14_xjal(Segment object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private Segment instantiate_S15_xjal() {
		Segment object = new Segment(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_S15_xjal(Segment object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_S15_xjal(Segment object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private Segment instantiate_S16_xjal() {
		Segment object = new Segment(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_S16_xjal(Segment object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_S16_xjal(Segment object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private NonTerminalNode instantiate_N25_xjal() {
		NonTerminalNode object = new NonTerminalNode(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_N25_xjal(NonTerminalNode object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_N25_xjal(NonTerminalNode object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private NonTerminalNode instantiate_N26_xjal() {
		NonTerminalNode object = new NonTerminalNode(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_N26_xjal(NonTerminalNode object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_N26_xjal(NonTerminalNode object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private NonTerminalNode instantiate_N27_xjal() {
		NonTerminalNode object = new NonTerminalNode(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_N27_xjal(NonTerminalNode object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_N27_xjal(NonTerminalNode object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private NonTerminalNode instantiate_N28_xjal() {
		NonTerminalNode object = new NonTerminalNode(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_N28_xjal(NonTerminalNode object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_N28_xjal(NonTerminalNode object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private Segment instantiate_S17_xjal() {
		Segment object = new Segment(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_S17_xjal(Segment object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_S17_xjal(Segment object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private Segment instantiate_S18_xjal() {
		Segment object = new Segment(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_S18_xjal(Segment object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_S18_xjal(Segment object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private Segment instantiate_S19_xjal() {
		Segment object = new Segment(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_S19_xjal(Segment object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_S19_xjal(Segment object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private Segment instantiate_S20_xjal() {
		Segment object = new Segment(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_S20_xjal(Segment object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_S20_xjal(Segment object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private Segment instantiate_S21_xjal() {
		Segment object = new Segment(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_S21_xjal(Segment object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_S21_xjal(Segment object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private Segment instantiate_S22_xjal() {
		Segment object = new Segment(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_S22_xjal(Segment object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_S22_xjal(Segment object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private Segment instantiate_S23_xjal() {
		Segment object = new Segment(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_S23_xjal(Segment object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_S23_xjal(Segment object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private Segment instantiate_S24_xjal() {
		Segment object = new Segment(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_S24_xjal(Segment object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_S24_xjal(Segment object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private Segment instantiate_S25_xjal() {
		Segment object = new Segment(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_S25_xjal(Segment object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_S25_xjal(Segment object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private Segment instantiate_S26_xjal() {
		Segment object = new Segment(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_S26_xjal(Segment object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_S26_xjal(Segment object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private Segment instantiate_S27_xjal() {
		Segment object = new Segment(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_S27_xjal(Segment object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_S27_xjal(Segment object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private Segment instantiate_S28_xjal() {
		Segment object = new Segment(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_S28_xjal(Segment object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_S28_xjal(Segment object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private Segment instantiate_S29_xjal() {
		Segment object = new Segment(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_S29_xjal(Segment object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_S29_xjal(Segment object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private Segment instantiate_S30_xjal() {
		Segment object = new Segment(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_S30_xjal(Segment object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_S30_xjal(Segment object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private Segment instantiate_S31_xjal() {
		Segment object = new Segment(getEngine(), this, null);
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_S31_xjal(Segment object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_S31_xjal(Segment object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private FailureFactor instantiate_destructiveFactor1_xjal() {
		// Built as an anonymous subclass so that each hourlyFailureRate call reads the rate from a
		// method of this class instead of from a field stored in the factor.
		FailureFactor object = new FailureFactor(getEngine(), this, null) {
			private static final long serialVersionUID = 1211362988941L;
			/**
			* The hourly failure rate.
			*/
			@Override
			public double hourlyFailureRate() {
				// Delegates on every call. Editing the method below changes the rate the factor
				// sees without touching FailureFactor itself.
				return _destructiveFactor1_hourlyFailureRate_xjal();
			}
		};
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_destructiveFactor1_xjal(FailureFactor object) {
		// Written before create_destructiveFactor1_xjal runs, so the factor's create step sees a
		// repair time of 3.0 and a damage of 10000.0 rather than its defaults.
		object.timeToRepair = 3.0;
		object.damage = 10000.0;
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_destructiveFactor1_xjal(FailureFactor object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private Clock instantiate_clock_xjal() {
		// The clock is only constructed here. It is neither unregistered nor given parameters, and
		// it is created and started later like the rest.
		Clock object = new Clock(getEngine(), this, null);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_clock_xjal(Clock object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_clock_xjal(Clock object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private Enter<Entity> instantiate_enter_xjal() {
		// Anonymous subclass with no overrides. It only carries its own serialVersionUID.
		Enter<Entity> object = new Enter<Entity>(getEngine(), this, null) {
			private static final long serialVersionUID = 1211871295491L;
		};
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_enter_xjal(Enter<Entity> object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_enter_xjal(Enter<Entity> object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private Service<Entity> instantiate_repairWithRequestsQueue_xjal() {
		// Anonymous subclass so that the process time can come from a method of this class for
		// each entity.
		Service<Entity> object = new Service<Entity>(getEngine(), this, null) {
			private static final long serialVersionUID = 1211871350352L;
			/**
			* The process time.
			*/
			public double delayTime(Entity entity) {
				// Asked once per entity when its service starts. Because the answer is a new
				// random draw each time, two requests served back to back usually get different
				// durations.
				return _repairWithRequestsQueue_delayTime_xjal(entity);
			}
		};
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_repairWithRequestsQueue_xjal(Service<Entity> object) {
		// Every Service setting takes its library default. Only the process time is customised,
		// through the anonymous subclass above.
		object.queueCapacity = object._queueCapacity_DefaultValue_xjal();
		object.maximumCapacity = object._maximumCapacity_DefaultValue_xjal();
		object.enableTimeout = object._enableTimeout_DefaultValue_xjal();
		object.enablePreemption = object._enablePreemption_DefaultValue_xjal();
		object.animationGuideQueue = object._animationGuideQueue_DefaultValue_xjal();
		object.animationTypeQueue = object._animationTypeQueue_DefaultValue_xjal();
		object.animationForwardQueue = object._animationForwardQueue_DefaultValue_xjal();
		object.animationGuideDelay = object._animationGuideDelay_DefaultValue_xjal();
		object.animationTypeDelay = object._animationTypeDelay_DefaultValue_xjal();
		object.animationForwardDelay = object._animationForwardDelay_DefaultValue_xjal();
		object.enableStats = object._enableStats_DefaultValue_xjal();
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_repairWithRequestsQueue_xjal(Service<Entity> object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private Sink<RepairRequest> instantiate_sink_xjal() {
		// Typed for RepairRequest so that onEnter can read the request's segment and
		// nonTerminalNode fields without a cast.
		Sink<RepairRequest> object = new Sink<RepairRequest>(getEngine(), this, null) {
			private static final long serialVersionUID = 1211871445814L;
			public void onEnter(RepairRequest entity) {
				_sink_onEnter_xjal(entity);
			}
		};
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_sink_xjal(Sink<RepairRequest> object) {
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_sink_xjal(Sink<RepairRequest> object) {
		object.create();
	}
	/**
	* Creates embedded object.
	*/
	private ResourcePool<ResourceUnit> instantiate_repairUnits_xjal() {
		// Plain pool with no overrides. Capacity and all other settings are written in
		// setupParameters_repairUnits_xjal.
		ResourcePool<ResourceUnit> object = new ResourcePool<ResourceUnit>(getEngine(), this, null) {
			private static final long serialVersionUID = 1211871452962L;
		};
		getEngine().unregisterActiveObjectWithEquations(object);
		return object;
	}
	/**
	* Sets up the embedded object parameters.
	*/
	private void setupParameters_repairUnits_xjal(ResourcePool<ResourceUnit> object) {
		object.unitsAreObjects = object._unitsAreObjects_DefaultValue_xjal();
		object.capacityDefinedByTable = object._capacityDefinedByTable_DefaultValue_xjal();
		// The only setting that is not a default: 4 units, which is also the slider's maximum.
		// Because the slider default reads this capacity, the slider starts at its top position.
		object.capacity = 4;
		object.capacityTable = object._capacityTable_DefaultValue_xjal();
		object.enablePriorities = object._enablePriorities_DefaultValue_xjal();
		object.uniqueShape = object._uniqueShape_DefaultValue_xjal();
		object.enableRotation = object._enableRotation_DefaultValue_xjal();
		object.animationGuide = object._animationGuide_DefaultValue_xjal();
		object.animationType = object._animationType_DefaultValue_xjal();
		object.enableStats = object._enableStats_DefaultValue_xjal();
	}
	/**
	* Creates embedded object shape.
	*/
	private void create_repairUnits_xjal(ResourcePool<ResourceUnit> object) {
		object.create();
	}
	/**
	* The hourly failure rate.
	*/
	public double _destructiveFactor1_hourlyFailureRate_xjal() {
		// Returns the constant 0.001 on every call, so the factor's rate never changes during a
		// run.
		return 0.001;
	}
	/**
	* The process time.
	*/
	public double _repairWithRequestsQueue_delayTime_xjal(Entity entity) {
		// triangular is the engine's random draw. Each request gets its own duration, and all
		// draws use the same three arguments 10.5, 20 and 30.5.
		return triangular(10.5, 20, 30.5);
	}
	/**
	 * Called for each request that reaches the sink, after its service delay has ended. It sets
	 * isNormalOperation back to true on the segment, the non-terminal node, or both, that the
	 * request names. A request naming neither changes nothing. A request for an element already
	 * running normally just sets true again. The next hourlyEvent picks the change up when it
	 * recomputes the KPI.
	 */
	public void _sink_onEnter_xjal(RepairRequest entity) {
		if (entity.segment != null) 
			entity.segment.isNormalOperation = true;
		// Checked independently of the segment test, so a single request can restore a segment and
		// a node together.
		if (entity.nonTerminalNode != null) 
			entity.nonTerminalNode.isNormalOperation = true;
	}
	/**
	 * Recomputes currentConnectivity from scratch. It zeroes the whole matrix, lets each terminal
	 * node run sendMessages, and then sums one NtoK value per unordered pair of terminal nodes. It
	 * needs connectivityMatrix and terminalNodes, which only exist after onStartup. It is called
	 * once there to set the baseline and once per hourlyEvent afterwards.
	 */
	void calculateKPIValue() {
	
		// Clears every cell, including the diagonal and the lower triangle. Entries from the
		// previous call therefore cannot leak into this one's read.
		for (int i = 0; i < connectivityMatrix.length; i++)
	
			for (int j = 0; j < connectivityMatrix.length; j++)
	
				connectivityMatrix[i][j] = 0;
	
		// sendMessages runs between the reset and the read, so whatever the terminal nodes leave
		// in the matrix is exactly what this call scores. Nodes are visited in index order, 0 to
		// 15 with the fields declared here.
		for (int i = 0; i < terminalNodes.length; i++)
	
			terminalNodes[i].sendMessages();
	
		// Reset before summing, otherwise each call would add its pair values on top of the
		// previous total.
		currentConnectivity = 0;
	
		// Only cells with j > i are read. Each pair counts once and no node is paired with itself,
		// which gives 120 terms for 16 nodes.
		for (int i = 0; i < connectivityMatrix.length; i++)
	
			for (int j = i + 1; j < connectivityMatrix.length; j++) {
	
				// The product of the two node weights is looked up in weightsToM, and that value
				// scales the matrix entry below. For example, A1 (0.7) paired with A2 (0.6) gives
				// c = 0.42. A weight of zero makes c zero, which the table maps to 0.25. The
				// weights set in this class range from 0.1 to 0.7.
				double c = terminalNodes[i].weight * terminalNodes[j].weight;
	
				// The looked-up value is the divisor for this pair's matrix entry.
				double m = weightsToM.get(c);
	
				// The matrix entry divided by m is passed through NtoK. The table maps 0 to 0.5, 1
				// to 0.75, 2 to 0.85, and 3 and 4 to 1. A pair with no recorded links therefore
				// still adds 0.5.
				currentConnectivity += NtoK.get(connectivityMatrix[i][j] / m);
	
			}
	
	}
	/**
	 * Function-style wrapper that returns the same value as weightsToM.get for the same argument.
	 */
	public static final double weightsToM(double arg) {return weightsToM.get(arg);}
	/**
	 * Breakpoints of the weight-product table. The products of the weights set in this class lie
	 * between 0.01 (A10 with A16) and 0.49 (two weight-0.7 nodes). Real inputs therefore fall
	 * between the first three breakpoints, 0.0, 0.25 and 0.5.
	 */
	private static final double _weightsToM_Arguments[] = {0.0,0.25,0.5,0.65,0.8};
	/**
	 * Values at those breakpoints: 0.25 at 0.0, 0.75 at 0.25, 0.5 and 0.65, and 1 at 0.8. All of
	 * them are positive, so at the breakpoints calculateKPIValue never divides by zero.
	 */
	private static final double _weightsToM_Values[] = {0.25,0.75,0.75,0.75,1};
	/**
	 * Built once from the two arrays above and shared by every Main instance. The arrays pair up
	 * element by element, so they must stay the same length.
	 */
	public static final com.xj.anylogic.engine.TableFunction weightsToM = new com.xj.anylogic.engine.TableFunction(_weightsToM_Arguments, _weightsToM_Values, 1, 1, 0);
	public static final double NtoK(double arg) {return NtoK.get(arg);}
	/**
	 * Breakpoints for the scaled pair value: 0 to 4 in steps of 1.
	 */
	private static final double _NtoK_Arguments[] = {0.0,1,2,3,4};
	/**
	 * Values rise from 0.5 to 1 and then stay at 1. At the breakpoints each of the 120 pairs adds
	 * between 0.5 and 1, so there the sum lies between 60 and 120.
	 */
	private static final double _NtoK_Values[] = {0.5,0.75,0.85,1,1};
	public static final com.xj.anylogic.engine.TableFunction NtoK = new com.xj.anylogic.engine.TableFunction(_NtoK_Arguments, _NtoK_Values, 1, 1, 0);
	/**
	 * Time series of totalRecoveryCost. Its update event adds one point per time unit, it is
	 * constructed with room for 10000 points, and plot1 draws it.
	 */
	public com.xj.anylogic.engine.analysis.DataSet dsTotalRecoveryCost = new com.xj.anylogic.engine.analysis.DataSet(10000) {
		private static final long serialVersionUID = 1211363308424L;
		@Override
		public void update() {
			// Main.this is needed so that time() is read from the enclosing agent rather than
			// looked up on the anonymous DataSet.
			add(Main.this.time(), _dsTotalRecoveryCost_YValue());
		}
	};
	private double _dsTotalRecoveryCost_YValue() {
		return totalRecoveryCost;
	}
	/**
	 * Time series of totalRecoveryTime, filled the same way and drawn in plot.
	 */
	public com.xj.anylogic.engine.analysis.DataSet dsTotalReparationTime = new com.xj.anylogic.engine.analysis.DataSet(10000) {
		private static final long serialVersionUID = 1211363410206L;
		@Override
		public void update() {
			add(Main.this.time(), _dsTotalReparationTime_YValue());
		}
	};
	private double _dsTotalReparationTime_YValue() {
		return totalRecoveryTime;
	}
	/**
	 * Time series of the KPI ratio, drawn in plot2 as its first series.
	 */
	public com.xj.anylogic.engine.analysis.DataSet dsKPI = new com.xj.anylogic.engine.analysis.DataSet(10000) {
		private static final long serialVersionUID = 1211363433691L;
		@Override
		public void update() {
			add(Main.this.time(), _dsKPI_YValue());
		}
	};
	private double _dsKPI_YValue() {
		// Ratio of current to baseline. It is 1 while the pair sum equals the startup value and
		// drops as pair contributions shrink. For example, a baseline of 60 and a current sum of
		// 57 give 57 / 60 = 0.95.
		return currentConnectivity/normalConnectivity;
	}
	/**
	 * Time series of stKPI's running mean, drawn in plot2 as its second series.
	 */
	public com.xj.anylogic.engine.analysis.DataSet dsKPIMean = new com.xj.anylogic.engine.analysis.DataSet(10000) {
		private static final long serialVersionUID = 1211364131688L;
		@Override
		public void update() {
			add(Main.this.time(), _dsKPIMean_YValue());
		}
	};
	private double _dsKPIMean_YValue() {
		// The mean covers every observation stKPI has received so far, so it responds ever more
		// slowly as the run goes on.
		return stKPI.mean();
	}
	/**
	 * Collects one KPI observation per time unit. Its mean feeds dsKPIMean and the text1 label.
	 */
	public com.xj.anylogic.engine.analysis.StatisticsDiscrete stKPI = new com.xj.anylogic.engine.analysis.StatisticsDiscrete() {
		private static final long serialVersionUID = 1211364163515L;
		@Override
		public void update() {
			add(_stKPI_Value());
		}
	};
	private double _stKPI_Value() {
		// Same ratio as _dsKPI_YValue and the text label, computed separately. A change to the
		// formula must be made in all three places, or the plot, the statistic and the label will
		// disagree.
		return currentConnectivity/normalConnectivity;
	}
	/**
	* Returns default value for control slider.
	*/
	@Override
	public double getShapeControlDefaultValueDouble(int shape, int index) {
		// _slider is the only control. Its default is read from the pool's current capacity, so
		// resetting the slider shows whatever capacity is in effect at that moment.
		switch (shape) {
		case _slider: return repairUnits.capacity;
		}
		return super.getShapeControlDefaultValueDouble(shape, index);
	}
	/**
	* Executes action for control slider.
	*/
	@Override
	public void executeShapeControlAction(int shape, int index, double value) {
		switch (shape) {
		// The value is cast to int, which drops the fraction. For example, 2.9 becomes 2 units,
		// not 3.
		case _slider: repairUnits.set_capacity((int)value); break;
		default:
			super.executeShapeControlAction(shape, index, value);
		}
	}
	/**
	* Returns low border for control slider.
	*/
	@Override
	public double getShapeControlMinimum(int shape, int index) {
		switch (shape) {
		// The lower bound of 1 means the slider can never leave the pool without units. text8
		// labels this end.
		case _slider: return 1;
		}
		return super.getShapeControlMinimum(shape, index);
	}
	/**
	* Returns high border for control slider.
	*/
	@Override
	public double getShapeControlMaximum(int shape, int index) {
		switch (shape) {
		// The upper bound of 4 equals the starting capacity. text9 labels this end.
		case _slider: return 4;
		}
		return super.getShapeControlMaximum(shape, index);
	}
	/**
	 * Fonts for the text shapes. Sizes 14 and 16 go to the KPI readouts and the two static labels,
	 * and size 10 goes to the unit counts and the slider end labels.
	 */
	static final java.awt.Font _text_Font = new java.awt.Font("Arial", java.awt.Font.PLAIN, 14);
	static final java.awt.Font _text1_Font = new java.awt.Font("Arial", java.awt.Font.PLAIN, 14);
	static final java.awt.Font _text2_Font = new java.awt.Font("Arial", java.awt.Font.PLAIN, 16);
	static final java.awt.Font _text3_Font = new java.awt.Font("Arial", java.awt.Font.PLAIN, 10);
	static final java.awt.Font _text5_Font = new java.awt.Font("Arial", java.awt.Font.PLAIN, 16);
	static final java.awt.Font _text6_Font = new java.awt.Font("Arial", java.awt.Font.PLAIN, 10);
	static final java.awt.Font _text7_Font = new java.awt.Font("Arial", java.awt.Font.PLAIN, 10);
	static final java.awt.Font _text8_Font = new java.awt.Font("Arial", java.awt.Font.PLAIN, 10);
	static final java.awt.Font _text9_Font = new java.awt.Font("Arial", java.awt.Font.PLAIN, 10);
	/**
	 * Shape ids used by getPersistentShape and the control overrides. 0 and -1 are the
	 * presentation and icon groups, and 1 to 16 are the individual shapes.
	 */
	static final int _slider = 1;
	static final int _rectangle = 2;
	static final int _text = 3;
	static final int _text1 = 4;
	static final int _text2 = 5;
	static final int _line = 6;
	static final int _text3 = 7;
	static final int _line1 = 8;
	static final int _text5 = 9;
	static final int _text6 = 10;
	static final int _text7 = 11;
	static final int _text8 = 12;
	static final int _text9 = 13;
	static final int _plot = 14;
	static final int _plot1 = 15;
	static final int _plot2 = 16;
	static final int _presentation = 0;
	static final int _icon = -1;
	/**
	 * Called on every draw, so the slider's range always matches getShapeControlMinimum and
	 * getShapeControlMaximum even if those change.
	 */
	private void _slider_SetDynamicParams(com.xj.anylogic.engine.presentation.ShapeSlider _slider_shape) {
		_slider_shape.setRange(getShapeControlMinimum(_slider), getShapeControlMaximum(_slider));
	}
	private void _text_SetDynamicParams(com.xj.anylogic.engine.presentation.ShapeText _text_shape) {
		// The label is rebuilt from the live ratio on each draw. It changes as soon as
		// currentConnectivity does, without waiting for a sampling event.
		_text_shape.setText(new StringBuilder("Текущее значение KPI: ").append(format(currentConnectivity/normalConnectivity)).toString());
	}
	private void _text1_SetDynamicParams(com.xj.anylogic.engine.presentation.ShapeText _text1_shape) {
		// Shows stKPI's mean, which only changes when _stKPI_autoUpdateEvent_xjal adds an
		// observation.
		_text1_shape.setText(new StringBuilder("Среднее значение KPI: ").append(format(stKPI.mean())).toString());
	}
	private void _text3_SetDynamicParams(com.xj.anylogic.engine.presentation.ShapeText _text3_shape) {
		// Idle units in repairUnits at draw time. Together with text6 (busy) and text7 (capacity)
		// this gives the pool's state.
		_text3_shape.setText(new StringBuilder("Свободно: ").append(repairUnits.idle()).toString());
	}
	private void _text6_SetDynamicParams(com.xj.anylogic.engine.presentation.ShapeText _text6_shape) {
		_text6_shape.setText(new StringBuilder("Занято: ").append(repairUnits.busy()).toString());
	}
	private void _text7_SetDynamicParams(com.xj.anylogic.engine.presentation.ShapeText _text7_shape) {
		// Reads the capacity field directly, so it shows the slider's effect as soon as
		// set_capacity has run.
		_text7_shape.setText(new StringBuilder("Всего: ").append(repairUnits.capacity).toString());
	}
	/**
	 * Slider at (10, 660), 160 wide, with a transparent background. Its range is taken from the
	 * control overrides at construction and refreshed on every draw.
	 */
	ShapeSlider slider = new com.xj.anylogic.engine.presentation.ShapeSlider(Main.this,true,10,660,160,30,UtilitiesColor.transparent,false,getShapeControlMinimum(_slider),getShapeControlMaximum(_slider)) {
		private static final long serialVersionUID = 1211871641166L;
		@Override
		public void draw(com.xj.anylogic.engine.presentation.Panel panel, java.awt.Graphics2D g, java.awt.geom.AffineTransform transform, boolean shadow) {
			_slider_SetDynamicParams(this);
			super.draw(panel, g, transform, shadow);
		}
		/**
		* Optional action for control
		*/
		public void action() {
			// Moving the slider forwards its value to executeShapeControlAction, which truncates
			// it and sets the pool capacity.
			Main.this.executeShapeControlAction(_slider, 0, value);
		}
		@Override
		public void setValueToDefault() {
			// Clamps the default into the slider's range with limit(min, value, max). With
			// capacity 4 and a range of 1 to 4 the slider starts at 4, and a capacity outside that
			// range would be shown at the nearer end.
			setValue(Main.limit(getMin(), Main.this.getShapeControlDefaultValueDouble(_slider, 0), getMax()));
		}
	};
	/**
	 * The three time plots are built in create() because they need the lists of data sets, titles
	 * and appearances assembled there. They are null until create() runs.
	 */
	com.xj.anylogic.engine.analysis.TimePlot plot;
	com.xj.anylogic.engine.analysis.TimePlot plot1;
	com.xj.anylogic.engine.analysis.TimePlot plot2;
	/**
	 * Black 1000 by 700 outline at the origin, framing the presentation.
	 */
	com.xj.anylogic.engine.presentation.ShapeRectangle rectangle = new com.xj.anylogic.engine.presentation.ShapeRectangle(true,0.0,0.0,0.0,UtilitiesColor.black,null,1000.0,700.0,1,0);
	/**
	 * The initial text ends in a placeholder that _text_SetDynamicParams replaces on the first
	 * draw, as with text1, text3, text6 and text7.
	 */
	ShapeText text = new com.xj.anylogic.engine.presentation.ShapeText(true,400.0,80.0,0.0,UtilitiesColor.black,"Текущее значение KPI: 123",_text_Font,0) {
		private static final long serialVersionUID = 1211369946138L;
		@Override
		public void draw(com.xj.anylogic.engine.presentation.Panel panel, java.awt.Graphics2D g, java.awt.geom.AffineTransform transform, boolean shadow) {
			_text_SetDynamicParams(this);
			super.draw(panel, g, transform, shadow);
		}
	};
	ShapeText text1 = new com.xj.anylogic.engine.presentation.ShapeText(true,400.0,110.0,0.0,UtilitiesColor.black,"Среднее значение KPI: 123",_text1_Font,0) {
		private static final long serialVersionUID = 1211369984332L;
		@Override
		public void draw(com.xj.anylogic.engine.presentation.Panel panel, java.awt.Graphics2D g, java.awt.geom.AffineTransform transform, boolean shadow) {
			_text1_SetDynamicParams(this);
			super.draw(panel, g, transform, shadow);
		}
	};
	/**
	 * Static label rotated by 4.712 radians, three quarters of a turn, placed at (600, 110) beside
	 * line.
	 */
	com.xj.anylogic.engine.presentation.ShapeText text2 = new com.xj.anylogic.engine.presentation.ShapeText(true,600.0,110.0,4.71238898038469,UtilitiesColor.black,"Ремонты",_text2_Font,0);
	com.xj.anylogic.engine.presentation.ShapeLine line = new com.xj.anylogic.engine.presentation.ShapeLine(true,620.0,40.0,UtilitiesColor.black,0,360.0,1,0);
	ShapeText text3 = new com.xj.anylogic.engine.presentation.ShapeText(true,10.0,590.0,0.0,UtilitiesColor.black,"Свободно: 123",_text3_Font,0) {
		private static final long serialVersionUID = 1211871509133L;
		@Override
		public void draw(com.xj.anylogic.engine.presentation.Panel panel, java.awt.Graphics2D g, java.awt.geom.AffineTransform transform, boolean shadow) {
			_text3_SetDynamicParams(this);
			super.draw(panel, g, transform, shadow);
		}
	};
	com.xj.anylogic.engine.presentation.ShapeLine line1 = new com.xj.anylogic.engine.presentation.ShapeLine(true,10.0,570.0,UtilitiesColor.black,470.0,0,1,0);
	com.xj.anylogic.engine.presentation.ShapeText text5 = new com.xj.anylogic.engine.presentation.ShapeText(true,10.0,550.0,0.0,UtilitiesColor.black,"Персонал",_text5_Font,0);
	ShapeText text6 = new com.xj.anylogic.engine.presentation.ShapeText(true,10.0,610.0,0.0,UtilitiesColor.black,"Занято: 123",_text6_Font,0) {
		private static final long serialVersionUID = 1211872520292L;
		@Override
		public void draw(com.xj.anylogic.engine.presentation.Panel panel, java.awt.Graphics2D g, java.awt.geom.AffineTransform transform, boolean shadow) {
			_text6_SetDynamicParams(this);
			super.draw(panel, g, transform, shadow);
		}
	};
	ShapeText text7 = new com.xj.anylogic.engine.presentation.ShapeText(true,10.0,640.0,0.0,UtilitiesColor.black,"Всего: 123",_text7_Font,0) {
		private static final long serialVersionUID = 1211872559970L;
		@Override
		public void draw(com.xj.anylogic.engine.presentation.Panel panel, java.awt.Graphics2D g, java.awt.geom.AffineTransform transform, boolean shadow) {
			_text7_SetDynamicParams(this);
			super.draw(panel, g, transform, shadow);
		}
	};
	/**
	 * Static end labels under the slider at x 10 and x 160, matching its left edge and width. They
	 * are fixed text and do not follow the control's minimum and maximum.
	 */
	com.xj.anylogic.engine.presentation.ShapeText text8 = new com.xj.anylogic.engine.presentation.ShapeText(true,10.0,680.0,0.0,UtilitiesColor.black,"1",_text8_Font,0);
	com.xj.anylogic.engine.presentation.ShapeText text9 = new com.xj.anylogic.engine.presentation.ShapeText(true,160.0,680.0,0.0,UtilitiesColor.black,"4",_text9_Font,0);
	com.xj.anylogic.engine.presentation.ShapeGroup presentation;
	com.xj.anylogic.engine.presentation.ShapeGroup icon;
	/**
	* Returns the presentation shape with the given id.
	*/
	public Object getPersistentShape(int shape) {
		// Maps the shape ids to the shape fields. plot, plot1, plot2, presentation and icon give
		// null until create() has built them.
		switch (shape) {
		case _slider: return slider;
		case _rectangle: return rectangle;
		case _text: return text;
		case _text1: return text1;
		case _text2: return text2;
		case _line: return line;
		case _text3: return text3;
		case _line1: return line1;
		case _text5: return text5;
		case _text6: return text6;
		case _text7: return text7;
		case _text8: return text8;
		case _text9: return text9;
		case _plot: return plot;
		case _plot1: return plot1;
		case _plot2: return plot2;
		case _presentation: return presentation;
		case _icon: return icon;
		}
		// Unknown ids give null rather than a superclass lookup.
		return null;
	}
	/**
	 * Point lists for the connector lines that drawModelElements draws between element icons. Each
	 * X array pairs with the Y array of the same number, and a three-point list draws a bent line.
	 */
	static final int _connector_pointsX[] = {190,190};
	static final int _connector_pointsY[] = {60,100};
	static final int _connector1_pointsX[] = {230,230};
	static final int _connector1_pointsY[] = {60,100};
	static final int _connector2_pointsX[] = {330,330};
	static final int _connector2_pointsY[] = {60,100};
	static final int _connector3_pointsX[] = {370,370};
	static final int _connector3_pointsY[] = {60,100};
	static final int _connector4_pointsX[] = {330,330};
	static final int _connector4_pointsY[] = {100,130};
	static final int _connector5_pointsX[] = {370,370};
	static final int _connector5_pointsY[] = {100,130};
	static final int _connector6_pointsX[] = {230,230};
	static final int _connector6_pointsY[] = {100,130};
	static final int _connector7_pointsX[] = {190,190};
	static final int _connector7_pointsY[] = {100,130};
	static final int _connector8_pointsX[] = {230,230};
	static final int _connector8_pointsY[] = {130,160};
	static final int _connector9_pointsX[] = {330,330};
	static final int _connector9_pointsY[] = {130,160};
	static final int _connector10_pointsX[] = {370,370,330};
	static final int _connector10_pointsY[] = {130,160,160};
	static final int _connector11_pointsX[] = {190,190,230};
	static final int _connector11_pointsY[] = {130,160,160};
	static final int _connector12_pointsX[] = {230,230};
	static final int _connector12_pointsY[] = {160,200};
	static final int _connector13_pointsX[] = {330,330};
	static final int _connector13_pointsY[] = {160,200};
	static final int _connector14_pointsX[] = {230,230};
	static final int _connector14_pointsY[] = {200,240};
	static final int _connector15_pointsX[] = {330,330};
	static final int _connector15_pointsY[] = {200,240};
	static final int _connector18_pointsX[] = {280,330};
	static final int _connector18_pointsY[] = {210,240};
	static final int _connector19_pointsX[] = {280,330};
	static final int _connector19_pointsY[] = {240,240};
	static final int _connector20_pointsX[] = {40,80};
	static final int _connector20_pointsY[] = {200,200};
	static final int _connector21_pointsX[] = {40,80};
	static final int _connector21_pointsY[] = {240,240};
	static final int _connector22_pointsX[] = {40,80};
	static final int _connector22_pointsY[] = {340,340};
	static final int _connector23_pointsX[] = {40,80};
	static final int _connector23_pointsY[] = {380,380};
	static final int _connector24_pointsX[] = {80,110};
	static final int _connector24_pointsY[] = {200,200};
	static final int _connector25_pointsX[] = {80,110};
	static final int _connector25_pointsY[] = {240,240};
	static final int _connector26_pointsX[] = {80,110};
	static final int _connector26_pointsY[] = {340,340};
	static final int _connector27_pointsX[] = {80,110};
	static final int _connector27_pointsY[] = {380,380};
	static final int _connector28_pointsX[] = {110,150};
	static final int _connector28_pointsY[] = {340,340};
	static final int _connector29_pointsX[] = {110,150};
	static final int _connector29_pointsY[] = {240,240};
	static final int _connector30_pointsX[] = {110,150,150};
	static final int _connector30_pointsY[] = {200,200,240};
	static final int _connector31_pointsX[] = {110,150,150};
	static final int _connector31_pointsY[] = {380,380,340};
	static final int _connector32_pointsX[] = {150,190};
	static final int _connector32_pointsY[] = {340,340};
	static final int _connector33_pointsX[] = {150,190};
	static final int _connector33_pointsY[] = {240,240};
	static final int _connector34_pointsX[] = {190,230};
	static final int _connector34_pointsY[] = {240,240};
	static final int _connector35_pointsX[] = {190,230};
	static final int _connector35_pointsY[] = {340,340};
	static final int _connector36_pointsX[] = {230,230};
	static final int _connector36_pointsY[] = {240,290};
	static final int _connector37_pointsX[] = {230,230};
	static final int _connector37_pointsY[] = {340,290};
	static final int _connector38_pointsX[] = {230,280};
	static final int _connector38_pointsY[] = {340,340};
	static final int _connector39_pointsX[] = {230,280};
	static final int _connector39_pointsY[] = {340,370};
	static final int _connector40_pointsX[] = {280,330};
	static final int _connector40_pointsY[] = {340,340};
	static final int _connector41_pointsX[] = {280,330};
	static final int _connector41_pointsY[] = {370,340};
	static final int _connector42_pointsX[] = {230,280};
	static final int _connector42_pointsY[] = {340,290};
	static final int _connector43_pointsX[] = {280,330};
	static final int _connector43_pointsY[] = {290,240};
	static final int _connector44_pointsX[] = {330,330};
	static final int _connector44_pointsY[] = {240,290};
	static final int _connector45_pointsX[] = {330,330};
	static final int _connector45_pointsY[] = {340,290};
	static final int _connector46_pointsX[] = {520,480};
	static final int _connector46_pointsY[] = {200,200};
	static final int _connector47_pointsX[] = {520,480};
	static final int _connector47_pointsY[] = {240,240};
	static final int _connector48_pointsX[] = {520,480};
	static final int _connector48_pointsY[] = {340,340};
	static final int _connector49_pointsX[] = {520,480};
	static final int _connector49_pointsY[] = {380,380};
	static final int _connector50_pointsX[] = {480,450};
	static final int _connector50_pointsY[] = {340,340};
	static final int _connector51_pointsX[] = {480,450};
	static final int _connector51_pointsY[] = {380,380};
	static final int _connector52_pointsX[] = {480,450};
	static final int _connector52_pointsY[] = {240,240};
	static final int _connector53_pointsX[] = {480,450};
	static final int _connector53_pointsY[] = {200,200};
	static final int _connector54_pointsX[] = {450,410};
	static final int _connector54_pointsY[] = {240,240};
	static final int _connector55_pointsX[] = {450,410};
	static final int _connector55_pointsY[] = {340,340};
	static final int _connector56_pointsX[] = {450,410,410};
	static final int _connector56_pointsY[] = {200,200,240};
	static final int _connector57_pointsX[] = {450,410,410};
	static final int _connector57_pointsY[] = {380,380,340};
	static final int _connector58_pointsX[] = {410,370};
	static final int _connector58_pointsY[] = {240,240};
	static final int _connector59_pointsX[] = {410,370};
	static final int _connector59_pointsY[] = {340,340};
	static final int _connector60_pointsX[] = {370,330};
	static final int _connector60_pointsY[] = {240,240};
	static final int _connector61_pointsX[] = {370,330};
	static final int _connector61_pointsY[] = {340,340};
	static final int _connector62_pointsX[] = {190,190};
	static final int _connector62_pointsY[] = {540,500};
	static final int _connector63_pointsX[] = {230,230};
	static final int _connector63_pointsY[] = {540,500};
	static final int _connector64_pointsX[] = {330,330};
	static final int _connector64_pointsY[] = {540,500};
	static final int _connector65_pointsX[] = {380,380};
	static final int _connector65_pointsY[] = {540,500};
	static final int _connector66_pointsX[] = {190,190};
	static final int _connector66_pointsY[] = {500,470};
	static final int _connector67_pointsX[] = {230,230};
	static final int _connector67_pointsY[] = {500,470};
	static final int _connector68_pointsX[] = {330,330};
	static final int _connector68_pointsY[] = {500,470};
	static final int _connector69_pointsX[] = {380,380};
	static final int _connector69_pointsY[] = {500,470};
	static final int _connector70_pointsX[] = {230,230};
	static final int _connector70_pointsY[] = {470,440};
	static final int _connector71_pointsX[] = {330,330};
	static final int _connector71_pointsY[] = {470,440};
	static final int _connector72_pointsX[] = {190,190,230};
	static final int _connector72_pointsY[] = {470,440,440};
	static final int _connector73_pointsX[] = {380,380,330};
	static final int _connector73_pointsY[] = {470,440,440};
	static final int _connector74_pointsX[] = {230,230};
	static final int _connector74_pointsY[] = {440,390};
	static final int _connector75_pointsX[] = {330,330};
	static final int _connector75_pointsY[] = {440,390};
	static final int _connector76_pointsX[] = {330,330};
	static final int _connector76_pointsY[] = {390,340};
	static final int _connector77_pointsX[] = {230,230};
	static final int _connector77_pointsY[] = {390,340};
	static final int _connector16_pointsX[] = {280,230};
	static final int _connector16_pointsY[] = {210,240};
	static final int _connector17_pointsX[] = {280,230};
	static final int _connector17_pointsY[] = {240,240};
	static final int _connector78_pointsX[] = {210,260};
	static final int _connector78_pointsY[] = {610,610};
	static final int _connector79_pointsX[] = {310,400};
	static final int _connector79_pointsY[] = {610,610};
	static final int _connector80_pointsX[] = {290,290};
	static final int _connector80_pointsY[] = {650,630};
	/**
	 * Serialization version for Main itself, separate from the ones in the anonymous inner
	 * classes.
	 */
	private static final long serialVersionUID = 1213491140566L;
	/**
	* Method for drawing shapes in the presentation.
	*/
	public void drawModelElements(com.xj.anylogic.engine.presentation.Panel panel, java.awt.Graphics2D g, boolean shadow) {
		// Every call here is skipped during the shadow pass, so the model view draws each element
		// once.
		if (!shadow) drawEvent(panel, g,340,-50,10,0, "hourlyEvent", hourlyEvent);
		if (!shadow) drawPlainVariable(panel, g,190,-100,10,0, "terminalNodesIndicies", terminalNodesIndicies, false);
		if (!shadow) drawPlainVariable(panel, g,190,-120,10,0, "connectivityMatrix", connectivityMatrix, false);
		if (!shadow) drawPlainVariable(panel, g,190,-80,10,0, "terminalNodes", terminalNodes, false);
		if (!shadow) drawPlainVariable(panel, g,190,-60,10,0, "segments", segments, false);
		if (!shadow) drawPlainVariable(panel, g,490,-120,10,0, "normalConnectivity", normalConnectivity, false);
		if (!shadow) drawPlainVariable(panel, g,490,-100,10,0, "currentConnectivity", currentConnectivity, false);
		if (!shadow) drawPlainVariable(panel, g,190,-40,10,0, "destructiveFactors", destructiveFactors, false);
		if (!shadow) drawPlainVariable(panel, g,490,-70,10,0, "totalRecoveryTime", totalRecoveryTime, false);
		if (!shadow) drawPlainVariable(panel, g,490,-50,10,0, "totalRecoveryCost", totalRecoveryCost, false);
		if (!shadow) drawPlainVariable(panel, g,150,-20,10,0, "nonTerminalNodes", nonTerminalNodes, false);
		if (!shadow) drawFunction(panel, g,340,-120,10,0, "calculateKPIValue");
		if (!shadow) drawTableFunction(panel, g,340,-100,10,0, "weightsToM");
		if (!shadow) drawTableFunction(panel, g,340,-80,10,0, "NtoK");
		if (!shadow) drawDataset(panel, g,650,-100,10,0, "dsTotalRecoveryCost", dsTotalRecoveryCost);
		if (!shadow) drawDataset(panel, g,650,-120,10,0, "dsTotalReparationTime", dsTotalReparationTime);
		if (!shadow) drawDataset(panel, g,650,-80,10,0, "dsKPI", dsKPI);
		if (!shadow) drawDataset(panel, g,650,-40,10,0, "dsKPIMean", dsKPIMean);
		if (!shadow) drawDataset(panel, g,650,-60,10,0, "stKPI", stKPI);
		// Terminal icons sit around the edges: A1 to A4 along the top, A9 to A12 along the bottom,
		// A13 to A16 on the left and A5 to A8 on the right. These match the four groups wired in
		// create().
		if (!shadow) drawEmbeddedObjectModel(panel, g, 190,60,-10,-30, "A1", A1);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 230,60,-10,-30, "A2", A2);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 330,60,-10,-30, "A3", A3);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 370,60,-10,-30, "A4", A4);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 230,540,20,0, "A11", A11);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 190,540,-40,0, "A12", A12);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 380,540,20,0, "A9", A9);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 330,540,-40,0, "A10", A10);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 40,380,-10,30, "A13", A13);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 40,340,-10,-30, "A14", A14);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 40,240,-10,30, "A15", A15);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 40,200,-10,-30, "A16", A16);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 520,240,-10,30, "A6", A6);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 520,380,-10,30, "A8", A8);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 520,340,-10,-30, "A7", A7);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 520,200,-10,-30, "A5", A5);
		// Node and segment icons are drawn without a name label. Only their positions and label
		// offsets are given.
		if (!shadow) drawEmbeddedObjectModel(panel, g, 160,70,30,0, null, N1);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 200,70,30,0, null, N2);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 300,70,30,0, null, N3);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 340,70,30,0, null, N4);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 450,170,30,0, null, N5);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 450,210,30,0, null, N6);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 450,310,30,0, null, N7);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 450,350,30,0, null, N8);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 350,470,30,0, null, N9);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 300,470,30,0, null, N10);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 200,470,30,0, null, N11);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 160,470,30,0, null, N12);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 50,350,30,0, null, N13);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 50,310,30,0, null, N14);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 50,210,30,0, null, N15);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 50,170,30,0, null, N16);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 200,130,30,0, null, N17);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 120,210,30,0, null, N18);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 120,310,30,0, null, N19);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 300,130,30,0, null, N20);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 380,210,30,0, null, N21);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 380,310,30,0, null, N22);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 200,410,30,0, null, N23);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 300,410,30,0, null, N24);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 160,100,30,20, null, S1);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 200,100,30,20, null, S2);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 300,100,30,20, null, S3);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 340,100,30,20, null, S4);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 420,170,30,20, null, S5);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 420,210,30,20, null, S6);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 420,310,30,20, null, S7);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 420,350,30,20, null, S8);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 350,440,30,20, null, S9);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 300,440,30,20, null, S10);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 200,440,30,20, null, S11);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 160,440,30,20, null, S12);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 80,350,30,20, null, S13);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 80,310,30,20, null, S14);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 80,210,30,20, null, S15);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 80,170,30,20, null, S16);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 200,210,30,0, null, N25);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 300,210,30,0, null, N26);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 200,310,30,0, null, N27);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 300,310,30,0, null, N28);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 160,210,30,20, null, S17);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 160,310,30,20, null, S18);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 200,170,30,20, null, S19);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 300,170,30,20, null, S20);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 340,210,30,20, null, S21);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 340,310,30,20, null, S22);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 300,360,30,20, null, S23);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 200,360,30,20, null, S24);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 200,260,30,20, null, S25);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 300,260,30,20, null, S26);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 250,340,30,20, null, S27);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 250,310,30,20, null, S28);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 250,180,30,20, null, S29);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 250,210,30,20, null, S30);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 250,260,30,20, null, S31);
		// destructiveFactor1 is drawn with the default drawing at a fixed point above the view.
		// That is why onClickModelAt finds it with modelElementContains rather than onClickIconAt.
		if (!shadow) drawEmbeddedObjectModelDefault(panel, g, 40,-120,10,0, "destructiveFactor1", destructiveFactor1);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 60,60,-50,-60, null, clock);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 110,560,70,20, "enter", enter);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 210,560,30,20, "repairWithRequestsQueue", repairWithRequestsQueue);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 350,560,50,20, "sink", sink);
		if (!shadow) drawEmbeddedObjectModel(panel, g, 240,600,30,80, "repairUnits", repairUnits);
		// Connectors are drawn in the order of these calls. 16 and 17 come after 77, which only
		// affects which lines overlap which.
		if (!shadow) drawConnector(panel, g, _connector_pointsX, _connector_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector1_pointsX, _connector1_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector2_pointsX, _connector2_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector3_pointsX, _connector3_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector4_pointsX, _connector4_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector5_pointsX, _connector5_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector6_pointsX, _connector6_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector7_pointsX, _connector7_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector8_pointsX, _connector8_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector9_pointsX, _connector9_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector10_pointsX, _connector10_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector11_pointsX, _connector11_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector12_pointsX, _connector12_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector13_pointsX, _connector13_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector14_pointsX, _connector14_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector15_pointsX, _connector15_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector18_pointsX, _connector18_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector19_pointsX, _connector19_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector20_pointsX, _connector20_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector21_pointsX, _connector21_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector22_pointsX, _connector22_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector23_pointsX, _connector23_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector24_pointsX, _connector24_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector25_pointsX, _connector25_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector26_pointsX, _connector26_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector27_pointsX, _connector27_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector28_pointsX, _connector28_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector29_pointsX, _connector29_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector30_pointsX, _connector30_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector31_pointsX, _connector31_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector32_pointsX, _connector32_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector33_pointsX, _connector33_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector34_pointsX, _connector34_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector35_pointsX, _connector35_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector36_pointsX, _connector36_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector37_pointsX, _connector37_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector38_pointsX, _connector38_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector39_pointsX, _connector39_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector40_pointsX, _connector40_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector41_pointsX, _connector41_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector42_pointsX, _connector42_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector43_pointsX, _connector43_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector44_pointsX, _connector44_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector45_pointsX, _connector45_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector46_pointsX, _connector46_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector47_pointsX, _connector47_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector48_pointsX, _connector48_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector49_pointsX, _connector49_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector50_pointsX, _connector50_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector51_pointsX, _connector51_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector52_pointsX, _connector52_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector53_pointsX, _connector53_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector54_pointsX, _connector54_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector55_pointsX, _connector55_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector56_pointsX, _connector56_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector57_pointsX, _connector57_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector58_pointsX, _connector58_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector59_pointsX, _connector59_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector60_pointsX, _connector60_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector61_pointsX, _connector61_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector62_pointsX, _connector62_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector63_pointsX, _connector63_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector64_pointsX, _connector64_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector65_pointsX, _connector65_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector66_pointsX, _connector66_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector67_pointsX, _connector67_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector68_pointsX, _connector68_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector69_pointsX, _connector69_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector70_pointsX, _connector70_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector71_pointsX, _connector71_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector72_pointsX, _connector72_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector73_pointsX, _connector73_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector74_pointsX, _connector74_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector75_pointsX, _connector75_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector76_pointsX, _connector76_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector77_pointsX, _connector77_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector16_pointsX, _connector16_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector17_pointsX, _connector17_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector78_pointsX, _connector78_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector79_pointsX, _connector79_pointsY, false);
		if (!shadow) drawConnector(panel, g, _connector80_pointsX, _connector80_pointsY, false);
	}
	/**
	* Method for inspecting model objects
	*/
	public boolean onClickModelAt(com.xj.anylogic.engine.presentation.Panel panel, double x, double y, int clickCount, boolean consumed) {
		// Variables, functions and data sets are checked first, and only when no earlier handler
		// has consumed the click. The first hit opens an inspect window at the element's point and
		// ends the search by returning true.
		if (!consumed && modelElementContains(x, y,190.0,-100.0)) {panel.addInspect(190.0, -100.0, this, "terminalNodesIndicies"); return true;}
		if (!consumed && modelElementContains(x, y,190.0,-120.0)) {panel.addInspect(190.0, -120.0, this, "connectivityMatrix"); return true;}
		if (!consumed && modelElementContains(x, y,190.0,-80.0)) {panel.addInspect(190.0, -80.0, this, "terminalNodes"); return true;}
		if (!consumed && modelElementContains(x, y,190.0,-60.0)) {panel.addInspect(190.0, -60.0, this, "segments"); return true;}
		if (!consumed && modelElementContains(x, y,490.0,-120.0)) {panel.addInspect(490.0, -120.0, this, "normalConnectivity"); return true;}
		if (!consumed && modelElementContains(x, y,490.0,-100.0)) {panel.addInspect(490.0, -100.0, this, "currentConnectivity"); return true;}
		if (!consumed && modelElementContains(x, y,190.0,-40.0)) {panel.addInspect(190.0, -40.0, this, "destructiveFactors"); return true;}
		if (!consumed && modelElementContains(x, y,490.0,-70.0)) {panel.addInspect(490.0, -70.0, this, "totalRecoveryTime"); return true;}
		if (!consumed && modelElementContains(x, y,490.0,-50.0)) {panel.addInspect(490.0, -50.0, this, "totalRecoveryCost"); return true;}
		if (!consumed && modelElementContains(x, y,150.0,-20.0)) {panel.addInspect(150.0, -20.0, this, "nonTerminalNodes"); return true;}
		if (!consumed && modelElementContains(x, y,340.0,-50.0)) {panel.addInspect(340.0, -50.0, this, "hourlyEvent"); return true;}
		if (!consumed && modelElementContains(x, y,340.0,-100.0)) {panel.addInspect(340.0, -100.0, this, "weightsToM"); return true;}
		if (!consumed && modelElementContains(x, y,340.0,-80.0)) {panel.addInspect(340.0, -80.0, this, "NtoK"); return true;}
		if (!consumed && modelElementContains(x, y,650.0,-100.0)) {panel.addInspect(650.0, -100.0, this, "dsTotalRecoveryCost"); return true;}
		if (!consumed && modelElementContains(x, y,650.0,-120.0)) {panel.addInspect(650.0, -120.0, this, "dsTotalReparationTime"); return true;}
		if (!consumed && modelElementContains(x, y,650.0,-80.0)) {panel.addInspect(650.0, -80.0, this, "dsKPI"); return true;}
		if (!consumed && modelElementContains(x, y,650.0,-40.0)) {panel.addInspect(650.0, -40.0, this, "dsKPIMean"); return true;}
		if (!consumed && modelElementContains(x, y,650.0,-60.0)) {panel.addInspect(650.0, -60.0, this, "stKPI"); return true;}
		// Embedded object checks ignore consumed and shift the click into the icon's own
		// coordinates. A double click opens the object, and any other click count inspects it at
		// the click point.
		if (A1.onClickIconAt(x - 190.0, y - 60.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"A1"); else panel.addInspect(x, y, this, "A1"); return true;}
		if (A2.onClickIconAt(x - 230.0, y - 60.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"A2"); else panel.addInspect(x, y, this, "A2"); return true;}
		if (A3.onClickIconAt(x - 330.0, y - 60.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"A3"); else panel.addInspect(x, y, this, "A3"); return true;}
		if (A4.onClickIconAt(x - 370.0, y - 60.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"A4"); else panel.addInspect(x, y, this, "A4"); return true;}
		if (A11.onClickIconAt(x - 230.0, y - 540.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"A11"); else panel.addInspect(x, y, this, "A11"); return true;}
		if (A12.onClickIconAt(x - 190.0, y - 540.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"A12"); else panel.addInspect(x, y, this, "A12"); return true;}
		if (A9.onClickIconAt(x - 380.0, y - 540.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"A9"); else panel.addInspect(x, y, this, "A9"); return true;}
		if (A10.onClickIconAt(x - 330.0, y - 540.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"A10"); else panel.addInspect(x, y, this, "A10"); return true;}
		if (A13.onClickIconAt(x - 40.0, y - 380.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"A13"); else panel.addInspect(x, y, this, "A13"); return true;}
		if (A14.onClickIconAt(x - 40.0, y - 340.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"A14"); else panel.addInspect(x, y, this, "A14"); return true;}
		if (A15.onClickIconAt(x - 40.0, y - 240.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"A15"); else panel.addInspect(x, y, this, "A15"); return true;}
		if (A16.onClickIconAt(x - 40.0, y - 200.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"A16"); else panel.addInspect(x, y, this, "A16"); return true;}
		if (A6.onClickIconAt(x - 520.0, y - 240.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"A6"); else panel.addInspect(x, y, this, "A6"); return true;}
		if (A8.onClickIconAt(x - 520.0, y - 380.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"A8"); else panel.addInspect(x, y, this, "A8"); return true;}
		if (A7.onClickIconAt(x - 520.0, y - 340.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"A7"); else panel.addInspect(x, y, this, "A7"); return true;}
		if (A5.onClickIconAt(x - 520.0, y - 200.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"A5"); else panel.addInspect(x, y, this, "A5"); return true;}
		if (N1.onClickIconAt(x - 160.0, y - 70.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"N1"); else panel.addInspect(x, y, this, "N1"); return true;}
		if (N2.onClickIconAt(x - 200.0, y - 70.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"N2"); else panel.addInspect(x, y, this, "N2"); return true;}
		if (N3.onClickIconAt(x - 300.0, y - 70.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"N3"); else panel.addInspect(x, y, this, "N3"); return true;}
		if (N4.onClickIconAt(x - 340.0, y - 70.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"N4"); else panel.addInspect(x, y, this, "N4"); return true;}
		if (N5.onClickIconAt(x - 450.0, y - 170.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"N5"); else panel.addInspect(x, y, this, "N5"); return true;}
		if (N6.onClickIconAt(x - 450.0, y - 210.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"N6"); else panel.addInspect(x, y, this, "N6"); return true;}
		if (N7.onClickIconAt(x - 450.0, y - 310.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"N7"); else panel.addInspect(x, y, this, "N7"); return true;}
		if (N8.onClickIconAt(x - 450.0, y - 350.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"N8"); else panel.addInspect(x, y, this, "N8"); return true;}
		if (N9.onClickIconAt(x - 350.0, y - 470.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"N9"); else panel.addInspect(x, y, this, "N9"); return true;}
		if (N10.onClickIconAt(x - 300.0, y - 470.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"N10"); else panel.addInspect(x, y, this, "N10"); return true;}
		if (N11.onClickIconAt(x - 200.0, y - 470.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"N11"); else panel.addInspect(x, y, this, "N11"); return true;}
		if (N12.onClickIconAt(x - 160.0, y - 470.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"N12"); else panel.addInspect(x, y, this, "N12"); return true;}
		if (N13.onClickIconAt(x - 50.0, y - 350.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"N13"); else panel.addInspect(x, y, this, "N13"); return true;}
		if (N14.onClickIconAt(x - 50.0, y - 310.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"N14"); else panel.addInspect(x, y, this, "N14"); return true;}
		if (N15.onClickIconAt(x - 50.0, y - 210.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"N15"); else panel.addInspect(x, y, this, "N15"); return true;}
		if (N16.onClickIconAt(x - 50.0, y - 170.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"N16"); else panel.addInspect(x, y, this, "N16"); return true;}
		if (N17.onClickIconAt(x - 200.0, y - 130.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"N17"); else panel.addInspect(x, y, this, "N17"); return true;}
		if (N18.onClickIconAt(x - 120.0, y - 210.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"N18"); else panel.addInspect(x, y, this, "N18"); return true;}
		if (N19.onClickIconAt(x - 120.0, y - 310.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"N19"); else panel.addInspect(x, y, this, "N19"); return true;}
		if (N20.onClickIconAt(x - 300.0, y - 130.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"N20"); else panel.addInspect(x, y, this, "N20"); return true;}
		if (N21.onClickIconAt(x - 380.0, y - 210.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"N21"); else panel.addInspect(x, y, this, "N21"); return true;}
		if (N22.onClickIconAt(x - 380.0, y - 310.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"N22"); else panel.addInspect(x, y, this, "N22"); return true;}
		if (N23.onClickIconAt(x - 200.0, y - 410.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"N23"); else panel.addInspect(x, y, this, "N23"); return true;}
		if (N24.onClickIconAt(x - 300.0, y - 410.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"N24"); else panel.addInspect(x, y, this, "N24"); return true;}
		if (S1.onClickIconAt(x - 160.0, y - 100.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"S1"); else panel.addInspect(x, y, this, "S1"); return true;}
		if (S2.onClickIconAt(x - 200.0, y - 100.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"S2"); else panel.addInspect(x, y, this, "S2"); return true;}
		if (S3.onClickIconAt(x - 300.0, y - 100.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"S3"); else panel.addInspect(x, y, this, "S3"); return true;}
		if (S4.onClickIconAt(x - 340.0, y - 100.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"S4"); else panel.addInspect(x, y, this, "S4"); return true;}
		if (S5.onClickIconAt(x - 420.0, y - 170.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"S5"); else panel.addInspect(x, y, this, "S5"); return true;}
		if (S6.onClickIconAt(x - 420.0, y - 210.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"S6"); else panel.addInspect(x, y, this, "S6"); return true;}
		if (S7.onClickIconAt(x - 420.0, y - 310.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"S7"); else panel.addInspect(x, y, this, "S7"); return true;}
		if (S8.onClickIconAt(x - 420.0, y - 350.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"S8"); else panel.addInspect(x, y, this, "S8"); return true;}
		if (S9.onClickIconAt(x - 350.0, y - 440.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"S9"); else panel.addInspect(x, y, this, "S9"); return true;}
		if (S10.onClickIconAt(x - 300.0, y - 440.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"S10"); else panel.addInspect(x, y, this, "S10"); return true;}
		if (S11.onClickIconAt(x - 200.0, y - 440.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"S11"); else panel.addInspect(x, y, this, "S11"); return true;}
		if (S12.onClickIconAt(x - 160.0, y - 440.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"S12"); else panel.addInspect(x, y, this, "S12"); return true;}
		if (S13.onClickIconAt(x - 80.0, y - 350.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"S13"); else panel.addInspect(x, y, this, "S13"); return true;}
		if (S14.onClickIconAt(x - 80.0, y - 310.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"S14"); else panel.addInspect(x, y, this, "S14"); return true;}
		if (S15.onClickIconAt(x - 80.0, y - 210.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"S15"); else panel.addInspect(x, y, this, "S15"); return true;}
		if (S16.onClickIconAt(x - 80.0, y - 170.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"S16"); else panel.addInspect(x, y, this, "S16"); return true;}
		if (N25.onClickIconAt(x - 200.0, y - 210.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"N25"); else panel.addInspect(x, y, this, "N25"); return true;}
		if (N26.onClickIconAt(x - 300.0, y - 210.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"N26"); else panel.addInspect(x, y, this, "N26"); return true;}
		if (N27.onClickIconAt(x - 200.0, y - 310.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"N27"); else panel.addInspect(x, y, this, "N27"); return true;}
		if (N28.onClickIconAt(x - 300.0, y - 310.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"N28"); else panel.addInspect(x, y, this, "N28"); return true;}
		if (S17.onClickIconAt(x - 160.0, y - 210.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"S17"); else panel.addInspect(x, y, this, "S17"); return true;}
		if (S18.onClickIconAt(x - 160.0, y - 310.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"S18"); else panel.addInspect(x, y, this, "S18"); return true;}
		if (S19.onClickIconAt(x - 200.0, y - 170.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"S19"); else panel.addInspect(x, y, this, "S19"); return true;}
		if (S20.onClickIconAt(x - 300.0, y - 170.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"S20"); else panel.addInspect(x, y, this, "S20"); return true;}
		if (S21.onClickIconAt(x - 340.0, y - 210.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"S21"); else panel.addInspect(x, y, this, "S21"); return true;}
		if (S22.onClickIconAt(x - 340.0, y - 310.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"S22"); else panel.addInspect(x, y, this, "S22"); return true;}
		if (S23.onClickIconAt(x - 300.0, y - 360.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"S23"); else panel.addInspect(x, y, this, "S23"); return true;}
		if (S24.onClickIconAt(x - 200.0, y - 360.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"S24"); else panel.addInspect(x, y, this, "S24"); return true;}
		if (S25.onClickIconAt(x - 200.0, y - 260.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"S25"); else panel.addInspect(x, y, this, "S25"); return true;}
		if (S26.onClickIconAt(x - 300.0, y - 260.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"S26"); else panel.addInspect(x, y, this, "S26"); return true;}
		if (S27.onClickIconAt(x - 250.0, y - 340.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"S27"); else panel.addInspect(x, y, this, "S27"); return true;}
		if (S28.onClickIconAt(x - 250.0, y - 310.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"S28"); else panel.addInspect(x, y, this, "S28"); return true;}
		if (S29.onClickIconAt(x - 250.0, y - 180.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"S29"); else panel.addInspect(x, y, this, "S29"); return true;}
		if (S30.onClickIconAt(x - 250.0, y - 210.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"S30"); else panel.addInspect(x, y, this, "S30"); return true;}
		if (S31.onClickIconAt(x - 250.0, y - 260.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"S31"); else panel.addInspect(x, y, this, "S31"); return true;}
		// destructiveFactor1 is matched by its fixed position (40, -120), not by an icon test.
		// Browsing and inspecting both open at that point instead of at the click.
		if (modelElementContains(x, y,40.0,-120.0)) {if (clickCount == 2) panel.browseEmbeddedObject(40.0, -120.0,this, "destructiveFactor1"); else panel.addInspect(40.0, -120.0, this, "destructiveFactor1"); return true;}
		if (clock.onClickIconAt(x - 60.0, y - 60.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"clock"); else panel.addInspect(x, y, this, "clock"); return true;}
		if (enter.onClickIconAt(x - 110.0, y - 560.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"enter"); else panel.addInspect(x, y, this, "enter"); return true;}
		if (repairWithRequestsQueue.onClickIconAt(x - 210.0, y - 560.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"repairWithRequestsQueue"); else panel.addInspect(x, y, this, "repairWithRequestsQueue"); return true;}
		if (sink.onClickIconAt(x - 350.0, y - 560.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"sink"); else panel.addInspect(x, y, this, "sink"); return true;}
		if (repairUnits.onClickIconAt(x - 240.0, y - 600.0, true)) {if (clickCount == 2) panel.browseEmbeddedObject(x, y, this,"repairUnits"); else panel.addInspect(x, y, this, "repairUnits"); return true;}
		// No element matched, so the click is reported as unhandled.
		return false;
	}
	/**
	* Constructor.
	*/
	public Main(com.xj.anylogic.engine.Engine engine, com.xj.anylogic.engine.ActiveObject _xjal_owner, com.xj.anylogic.engine.ActiveObjectCollection<? extends Main> _xjal_collection) {
		// Only passes the engine, owner and collection to the superclass. No embedded object
		// exists until create() runs.
		super(engine, _xjal_owner, _xjal_collection);
	}
	/**
	* Creates embedded objects of the agent.
	*/
	public void create() {
		// Phase one: construct every element, so each field is non-null before parameters,
		// presentation or ports refer to it.
		A1=instantiate_A1_xjal();
		A2=instantiate_A2_xjal();
		A3=instantiate_A3_xjal();
		A4=instantiate_A4_xjal();
		A11=instantiate_A11_xjal();
		A12=instantiate_A12_xjal();
		A9=instantiate_A9_xjal();
		A10=instantiate_A10_xjal();
		A13=instantiate_A13_xjal();
		A14=instantiate_A14_xjal();
		A15=instantiate_A15_xjal();
		A16=instantiate_A16_xjal();
		A6=instantiate_A6_xjal();
		A8=instantiate_A8_xjal();
		A7=instantiate_A7_xjal();
		A5=instantiate_A5_xjal();
		N1=instantiate_N1_xjal();
		N2=instantiate_N2_xjal();
		N3=instantiate_N3_xjal();
		N4=instantiate_N4_xjal();
		N5=instantiate_N5_xjal();
		N6=instantiate_N6_xjal();
		N7=instantiate_N7_xjal();
		N8=instantiate_N8_xjal();
		N9=instantiate_N9_xjal();
		N10=instantiate_N10_xjal();
		N11=instantiate_N11_xjal();
		N12=instantiate_N12_xjal();
		N13=instantiate_N13_xjal();
		N14=instantiate_N14_xjal();
		N15=instantiate_N15_xjal();
		N16=instantiate_N16_xjal();
		N17=instantiate_N17_xjal();
		N18=instantiate_N18_xjal();
		N19=instantiate_N19_xjal();
		N20=instantiate_N20_xjal();
		N21=instantiate_N21_xjal();
		N22=instantiate_N22_xjal();
		N23=instantiate_N23_xjal();
		N24=instantiate_N24_xjal();
		S1=instantiate_S1_xjal();
		S2=instantiate_S2_xjal();
		S3=instantiate_S3_xjal();
		S4=instantiate_S4_xjal();
		S5=instantiate_S5_xjal();
		S6=instantiate_S6_xjal();
		S7=instantiate_S7_xjal();
		S8=instantiate_S8_xjal();
		S9=instantiate_S9_xjal();
		S10=instantiate_S10_xjal();
		S11=instantiate_S11_xjal();
		S12=instantiate_S12_xjal();
		S13=instantiate_S13_xjal();
		S14=instantiate_S14_xjal();
		S15=instantiate_S15_xjal();
		S16=instantiate_S16_xjal();
		N25=instantiate_N25_xjal();
		N26=instantiate_N26_xjal();
		N27=instantiate_N27_xjal();
		N28=instantiate_N28_xjal();
		S17=instantiate_S17_xjal();
		S18=instantiate_S18_xjal();
		S19=instantiate_S19_xjal();
		S20=instantiate_S20_xjal();
		S21=instantiate_S21_xjal();
		S22=instantiate_S22_xjal();
		S23=instantiate_S23_xjal();
		S24=instantiate_S24_xjal();
		S25=instantiate_S25_xjal();
		S26=instantiate_S26_xjal();
		S27=instantiate_S27_xjal();
		S28=instantiate_S28_xjal();
		S29=instantiate_S29_xjal();
		S30=instantiate_S30_xjal();
		S31=instantiate_S31_xjal();
		destructiveFactor1=instantiate_destructiveFactor1_xjal();
		clock=instantiate_clock_xjal();
		enter=instantiate_enter_xjal();
		repairWithRequestsQueue=instantiate_repairWithRequestsQueue_xjal();
		sink=instantiate_sink_xjal();
		repairUnits=instantiate_repairUnits_xjal();
		// The collections are recreated here, after the field initialisers, so create() always
		// leaves empty lists, zero totals and a null terminal array for onStartup to fill.
		terminalNodesIndicies = new Hashtable<INamedObject,java.lang.Integer>();
		terminalNodes = null;
		segments = new java.util.ArrayList<Segment>();
		destructiveFactors = new java.util.ArrayList<FailureFactor>();
		totalRecoveryTime = 0;
		totalRecoveryCost = 0;
		nonTerminalNodes = new java.util.ArrayList<NonTerminalNode>();
		// Assembles the single series for plot: the repair-time data set, its title and its
		// appearance, in matching list positions.
		java.util.List<com.xj.anylogic.engine.analysis.DataSet> _items = new java.util.ArrayList<com.xj.anylogic.engine.analysis.DataSet>(1);
		com.xj.anylogic.engine.analysis.DataSet _item = dsTotalReparationTime;
		_items.add(_item);
		java.util.List<String> _titles = new java.util.ArrayList<String>(1);
		_titles.add("Общее время ремонта оборудования");
		java.util.List<com.xj.anylogic.engine.analysis.Chart2DPlot.Appearance> _appearances = new java.util.ArrayList<com.xj.anylogic.engine.analysis.Chart2DPlot.Appearance>(1);
		_appearances.add(new com.xj.anylogic.engine.analysis.Chart2DPlot.Appearance(UtilitiesColor.chocolate,true,1,1.0f,0));
		// The plots are built before the presentation group below, which takes plot, plot1 and
		// plot2 as members and would otherwise receive nulls.
		plot=new com.xj.anylogic.engine.analysis.TimePlot(this,true,660,20,320,200, null,null,40,20,260,130,UtilitiesColor.white,UtilitiesColor.black,UtilitiesColor.black,30,1,8760,0,0.0,0.0,1,1,UtilitiesColor.darkGray,UtilitiesColor.darkGray,_items,_titles,_appearances);
		java.util.List<com.xj.anylogic.engine.analysis.DataSet> _items1 = new java.util.ArrayList<com.xj.anylogic.engine.analysis.DataSet>(1);
		com.xj.anylogic.engine.analysis.DataSet _item1 = dsTotalRecoveryCost;
		_items1.add(_item1);
		java.util.List<String> _titles1 = new java.util.ArrayList<String>(1);
		_titles1.add("Общая стоимость рeмонта");
		java.util.List<com.xj.anylogic.engine.analysis.Chart2DPlot.Appearance> _appearances1 = new java.util.ArrayList<com.xj.anylogic.engine.analysis.Chart2DPlot.Appearance>(1);
		_appearances1.add(new com.xj.anylogic.engine.analysis.Chart2DPlot.Appearance(UtilitiesColor.chocolate,true,1,1.0f,0));
		plot1=new com.xj.anylogic.engine.analysis.TimePlot(this,true,630,220,351,200, null,null,69,20,262,130,UtilitiesColor.white,UtilitiesColor.black,UtilitiesColor.black,30,1,8760,0,0.0,0.0,1,1,UtilitiesColor.darkGray,UtilitiesColor.darkGray,_items1,_titles1,_appearances1);
		// plot2 has two series, the KPI and its mean. The three lists must keep the same order so
		// that each title and appearance matches its data set.
		java.util.List<com.xj.anylogic.engine.analysis.DataSet> _items2 = new java.util.ArrayList<com.xj.anylogic.engine.analysis.DataSet>(2);
		com.xj.anylogic.engine.analysis.DataSet _item2 = dsKPI;
		_items2.add(_item2);
		_item2 = dsKPIMean;
		_items2.add(_item2);
		java.util.List<String> _titles2 = new java.util.ArrayList<String>(2);
		_titles2.add("KPI");
		_titles2.add("KPI mean");
		java.util.List<com.xj.anylogic.engine.analysis.Chart2DPlot.Appearance> _appearances2 = new java.util.ArrayList<com.xj.anylogic.engine.analysis.Chart2DPlot.Appearance>(2);
		_appearances2.add(new com.xj.anylogic.engine.analysis.Chart2DPlot.Appearance(UtilitiesColor.blue,true,1,1.0f,0));
		_appearances2.add(new com.xj.anylogic.engine.analysis.Chart2DPlot.Appearance(UtilitiesColor.crimson,true,1,1.0f,2));
		plot2=new com.xj.anylogic.engine.analysis.TimePlot(this,true,479,420,501,280, null,null,40,20,441,210,UtilitiesColor.white,UtilitiesColor.black,UtilitiesColor.black,30,1,2000,1,0.5,1.1,1,1,UtilitiesColor.darkGray,UtilitiesColor.darkGray,_items2,_titles2,_appearances2);
		// Groups every top-level shape. A shape left out of this array is not part of the
		// presentation group.
		presentation=new com.xj.anylogic.engine.presentation.ShapeGroup(this,true,0.0,0.0,0.0,new Object[] {slider,rectangle,text,text1,text2,line,text3,line1,text5,text6,text7,text8,text9,plot,plot1,plot2});
		icon=new com.xj.anylogic.engine.presentation.ShapeGroup(this,true,0.0,0.0,0.0,new Object[] {});
		// Phase two: write each element's parameters and then build it, in the same order as phase
		// one. Parameters always go in before create, so each element is built with its final
		// settings.
		setupParameters_A1_xjal(A1);
		create_A1_xjal(A1);
		setupParameters_A2_xjal(A2);
		create_A2_xjal(A2);
		setupParameters_A3_xjal(A3);
		create_A3_xjal(A3);
		setupParameters_A4_xjal(A4);
		create_A4_xjal(A4);
		setupParameters_A11_xjal(A11);
		create_A11_xjal(A11);
		setupParameters_A12_xjal(A12);
		create_A12_xjal(A12);
		setupParameters_A9_xjal(A9);
		create_A9_xjal(A9);
		setupParameters_A10_xjal(A10);
		create_A10_xjal(A10);
		setupParameters_A13_xjal(A13);
		create_A13_xjal(A13);
		setupParameters_A14_xjal(A14);
		create_A14_xjal(A14);
		setupParameters_A15_xjal(A15);
		create_A15_xjal(A15);
		setupParameters_A16_xjal(A16);
		create_A16_xjal(A16);
		setupParameters_A6_xjal(A6);
		create_A6_xjal(A6);
		setupParameters_A8_xjal(A8);
		create_A8_xjal(A8);
		setupParameters_A7_xjal(A7);
		create_A7_xjal(A7);
		setupParameters_A5_xjal(A5);
		create_A5_xjal(A5);
		setupParameters_N1_xjal(N1);
		create_N1_xjal(N1);
		setupParameters_N2_xjal(N2);
		create_N2_xjal(N2);
		setupParameters_N3_xjal(N3);
		create_N3_xjal(N3);
		setupParameters_N4_xjal(N4);
		create_N4_xjal(N4);
		setupParameters_N5_xjal(N5);
		create_N5_xjal(N5);
		setupParameters_N6_xjal(N6);
		create_N6_xjal(N6);
		setupParameters_N7_xjal(N7);
		create_N7_xjal(N7);
		setupParameters_N8_xjal(N8);
		create_N8_xjal(N8);
		setupParameters_N9_xjal(N9);
		create_N9_xjal(N9);
		setupParameters_N10_xjal(N10);
		create_N10_xjal(N10);
		setupParameters_N11_xjal(N11);
		create_N11_xjal(N11);
		setupParameters_N12_xjal(N12);
		create_N12_xjal(N12);
		setupParameters_N13_xjal(N13);
		create_N13_xjal(N13);
		setupParameters_N14_xjal(N14);
		create_N14_xjal(N14);
		setupParameters_N15_xjal(N15);
		create_N15_xjal(N15);
		setupParameters_N16_xjal(N16);
		create_N16_xjal(N16);
		setupParameters_N17_xjal(N17);
		create_N17_xjal(N17);
		setupParameters_N18_xjal(N18);
		create_N18_xjal(N18);
		setupParameters_N19_xjal(N19);
		create_N19_xjal(N19);
		setupParameters_N20_xjal(N20);
		create_N20_xjal(N20);
		setupParameters_N21_xjal(N21);
		create_N21_xjal(N21);
		setupParameters_N22_xjal(N22);
		create_N22_xjal(N22);
		setupParameters_N23_xjal(N23);
		create_N23_xjal(N23);
		setupParameters_N24_xjal(N24);
		create_N24_xjal(N24);
		setupParameters_S1_xjal(S1);
		create_S1_xjal(S1);
		setupParameters_S2_xjal(S2);
		create_S2_xjal(S2);
		setupParameters_S3_xjal(S3);
		create_S3_xjal(S3);
		setupParameters_S4_xjal(S4);
		create_S4_xjal(S4);
		setupParameters_S5_xjal(S5);
		create_S5_xjal(S5);
		setupParameters_S6_xjal(S6);
		create_S6_xjal(S6);
		setupParameters_S7_xjal(S7);
		create_S7_xjal(S7);
		setupParameters_S8_xjal(S8);
		create_S8_xjal(S8);
		setupParameters_S9_xjal(S9);
		create_S9_xjal(S9);
		setupParameters_S10_xjal(S10);
		create_S10_xjal(S10);
		setupParameters_S11_xjal(S11);
		create_S11_xjal(S11);
		setupParameters_S12_xjal(S12);
		create_S12_xjal(S12);
		setupParameters_S13_xjal(S13);
		create_S13_xjal(S13);
		setupParameters_S14_xjal(S14);
		create_S14_xjal(S14);
		setupParameters_S15_xjal(S15);
		create_S15_xjal(S15);
		setupParameters_S16_xjal(S16);
		create_S16_xjal(S16);
		setupParameters_N25_xjal(N25);
		create_N25_xjal(N25);
		setupParameters_N26_xjal(N26);
		create_N26_xjal(N26);
		setupParameters_N27_xjal(N27);
		create_N27_xjal(N27);
		setupParameters_N28_xjal(N28);
		create_N28_xjal(N28);
		setupParameters_S17_xjal(S17);
		create_S17_xjal(S17);
		setupParameters_S18_xjal(S18);
		create_S18_xjal(S18);
		setupParameters_S19_xjal(S19);
		create_S19_xjal(S19);
		setupParameters_S20_xjal(S20);
		create_S20_xjal(S20);
		setupParameters_S21_xjal(S21);
		create_S21_xjal(S21);
		setupParameters_S22_xjal(S22);
		create_S22_xjal(S22);
		setupParameters_S23_xjal(S23);
		create_S23_xjal(S23);
		setupParameters_S24_xjal(S24);
		create_S24_xjal(S24);
		setupParameters_S25_xjal(S25);
		create_S25_xjal(S25);
		setupParameters_S26_xjal(S26);
		create_S26_xjal(S26);
		setupParameters_S27_xjal(S27);
		create_S27_xjal(S27);
		setupParameters_S28_xjal(S28);
		create_S28_xjal(S28);
		setupParameters_S29_xjal(S29);
		create_S29_xjal(S29);
		setupParameters_S30_xjal(S30);
		create_S30_xjal(S30);
		setupParameters_S31_xjal(S31);
		create_S31_xjal(S31);
		// The failure factor is set up after every network element, followed by the clock and the
		// repair flow. repairUnits gets its capacity of 4 here, before the slider reads it further
		// down.
		setupParameters_destructiveFactor1_xjal(destructiveFactor1);
		create_destructiveFactor1_xjal(destructiveFactor1);
		setupParameters_clock_xjal(clock);
		create_clock_xjal(clock);
		setupParameters_enter_xjal(enter);
		create_enter_xjal(enter);
		setupParameters_repairWithRequestsQueue_xjal(repairWithRequestsQueue);
		create_repairWithRequestsQueue_xjal(repairWithRequestsQueue);
		setupParameters_sink_xjal(sink);
		create_sink_xjal(sink);
		setupParameters_repairUnits_xjal(repairUnits);
		create_repairUnits_xjal(repairUnits);
		// Phase three, network wiring. Each terminal joins its own access node and each access
		// node its own segment. Pairs of those segments then meet at a junction. This block covers
		// the top group, A1 to A4, meeting at N17 and N20, which continue through S19 to N25 and
		// through S20 to N26.
		A1.port.connect(N1.port);
		A2.port.connect(N2.port);
		A3.port.connect(N3.port);
		A4.port.connect(N4.port);
		N3.port.connect(S3.port);
		N4.port.connect(S4.port);
		N2.port.connect(S2.port);
		N1.port.connect(S1.port);
		S2.port.connect(N17.port);
		S3.port.connect(N20.port);
		S4.port.connect(N20.port);
		S1.port.connect(N17.port);
		N17.port.connect(S19.port);
		N20.port.connect(S20.port);
		S19.port.connect(N25.port);
		S20.port.connect(N26.port);
		S29.port.connect(N26.port);
		S30.port.connect(N26.port);
		// Left group: A13 to A16 run through N13 to N16 and S13 to S16 into junctions N18 and N19.
		// N18 continues through S17 to N25, and N19 through S18 to N27.
		A16.port.connect(N16.port);
		A15.port.connect(N15.port);
		A14.port.connect(N14.port);
		A13.port.connect(N13.port);
		N16.port.connect(S16.port);
		N15.port.connect(S15.port);
		N14.port.connect(S14.port);
		N13.port.connect(S13.port);
		S14.port.connect(N19.port);
		S15.port.connect(N18.port);
		S16.port.connect(N18.port);
		S13.port.connect(N19.port);
		N19.port.connect(S18.port);
		N18.port.connect(S17.port);
		S17.port.connect(N25.port);
		S18.port.connect(N27.port);
		// Core links among N25 to N28. Together with S29 and S30, wired at the end of this block,
		// they give the core several paths between any two of its nodes.
		N25.port.connect(S25.port);
		N27.port.connect(S25.port);
		N27.port.connect(S28.port);
		N27.port.connect(S27.port);
		S28.port.connect(N28.port);
		S27.port.connect(N28.port);
		N27.port.connect(S31.port);
		S31.port.connect(N26.port);
		N26.port.connect(S26.port);
		N28.port.connect(S26.port);
		// Right group: A5 to A8 feed junctions N21 and N22. N21 reaches the core at N26 through
		// S21, and N22 reaches it at N28 through S22.
		A5.port.connect(N5.port);
		A6.port.connect(N6.port);
		A7.port.connect(N7.port);
		A8.port.connect(N8.port);
		N7.port.connect(S7.port);
		N8.port.connect(S8.port);
		N6.port.connect(S6.port);
		N5.port.connect(S5.port);
		S6.port.connect(N21.port);
		S7.port.connect(N22.port);
		S5.port.connect(N21.port);
		S8.port.connect(N22.port);
		N21.port.connect(S21.port);
		N22.port.connect(S22.port);
		S21.port.connect(N26.port);
		S22.port.connect(N28.port);
		// Bottom group: A9 to A12 feed junctions N23 and N24. N23 reaches the core at N27 through
		// S24, and N24 reaches it at N28 through S23.
		A12.port.connect(N12.port);
		A11.port.connect(N11.port);
		A10.port.connect(N10.port);
		A9.port.connect(N9.port);
		N12.port.connect(S12.port);
		N11.port.connect(S11.port);
		N10.port.connect(S10.port);
		N9.port.connect(S9.port);
		S11.port.connect(N23.port);
		S10.port.connect(N24.port);
		S12.port.connect(N23.port);
		S9.port.connect(N24.port);
		N23.port.connect(S24.port);
		N24.port.connect(S23.port);
		S23.port.connect(N28.port);
		S24.port.connect(N27.port);
		// Second ends of S29 and S30. With their earlier connections to N26 they become two
		// parallel links between N25 and N26.
		S29.port.connect(N25.port);
		S30.port.connect(N25.port);
		// Repair flow: enter feeds the service, the service feeds the sink, and the service draws
		// its units from repairUnits through its access port.
		enter.out.connect(repairWithRequestsQueue.in);
		// sink.in is cast to Port because the sink is typed for RepairRequest while the service's
		// out port carries Entity.
		repairWithRequestsQueue.out.connect((Port) sink.in);
		repairUnits.port.connect(repairWithRequestsQueue.access);
		// Runs only after every parameter and port is in place, so initial conditions act on the
		// fully wired model.
		assignInitialConditions();
		// Comes after repairUnits has its capacity, so the default it reads is 4.
		slider.setValueToDefault();
		// onCreate runs last, once every element, shape and connection exists.
		onCreate();
	}
	/**
	* Starts the agent.
	*/
	public void start() {
		// The six events are started first, then each embedded object in create() order, and
		// onStartup last. Because onStartup runs within this call, the baseline is in place before
		// any of these events can fire.
		hourlyEvent.start();
		_dsTotalRecoveryCost_autoUpdateEvent_xjal.start();
		_dsTotalReparationTime_autoUpdateEvent_xjal.start();
		_dsKPI_autoUpdateEvent_xjal.start();
		_dsKPIMean_autoUpdateEvent_xjal.start();
		_stKPI_autoUpdateEvent_xjal.start();
		A1.start();
		A2.start();
		A3.start();
		A4.start();
		A11.start();
		A12.start();
		A9.start();
		A10.start();
		A13.start();
		A14.start();
		A15.start();
		A16.start();
		A6.start();
		A8.start();
		A7.start();
		A5.start();
		N1.start();
		N2.start();
		N3.start();
		N4.start();
		N5.start();
		N6.start();
		N7.start();
		N8.start();
		N9.start();
		N10.start();
		N11.start();
		N12.start();
		N13.start();
		N14.start();
		N15.start();
		N16.start();
		N17.start();
		N18.start();
		N19.start();
		N20.start();
		N21.start();
		N22.start();
		N23.start();
		N24.start();
		S1.start();
		S2.start();
		S3.start();
		S4.start();
		S5.start();
		S6.start();
		S7.start();
		S8.start();
		S9.start();
		S10.start();
		S11.start();
		S12.start();
		S13.start();
		S14.start();
		S15.start();
		S16.start();
		N25.start();
		N26.start();
		N27.start();
		N28.start();
		S17.start();
		S18.start();
		S19.start();
		S20.start();
		S21.start();
		S22.start();
		S23.start();
		S24.start();
		S25.start();
		S26.start();
		S27.start();
		S28.start();
		S29.start();
		S30.start();
		S31.start();
		// The failure factor and the repair flow are started after the whole network.
		destructiveFactor1.start();
		clock.start();
		enter.start();
		repairWithRequestsQueue.start();
		sink.start();
		repairUnits.start();
		// Must run after every embedded object has started, since it calls calculateKPIValue,
		// which calls sendMessages on the terminal nodes.
		onStartup();
	}
	/**
	* Method call when the model starts, after all the embedded objects are started.
	*/
	@Override
	public void onStartup() {
		// i counts terminal nodes only, so their indices run 0, 1, 2 and so on in list order, with
		// no gaps left by other element types.
		int i = 0;
		java.util.Iterator<?> $it = getEmbeddedObjects().iterator();
		while ($it.hasNext()) {
			Object emblock = $it.next();
			// The instanceof checks run in a fixed order, and each match skips the rest with
			// continue, so every object lands in at most one collection. The clock and the
			// repair-flow blocks match none and are left out.
			if (emblock instanceof TerminalNode) {
				terminalNodesIndicies.put((INamedObject)emblock, i++);
				continue;
			}
			if (emblock instanceof Segment) {
				segments.add((Segment) emblock);
				continue;
			}
			if (emblock instanceof FailureFactor) {
				destructiveFactors.add((FailureFactor) emblock);
				continue;
			}
			// Last check, so it needs no continue. Non-terminal nodes keep their
			// getEmbeddedObjects order in this list.
			if (emblock instanceof NonTerminalNode) {
				nonTerminalNodes.add((NonTerminalNode) emblock);
			}
		}
		// Inverts the index map into an array sized by the node count, 16 with the fields declared
		// here. Hashtable iteration order does not matter, because each node is written to its own
		// stored index.
		terminalNodes = new TerminalNode[terminalNodesIndicies.size()];
		for (INamedObject obj: terminalNodesIndicies.keySet()) {
			terminalNodes[terminalNodesIndicies.get(obj)] = (TerminalNode) obj;
		}
		// n by n matrix, 16 × 16 here. It is allocated before calculateKPIValue, which sizes both
		// of its loops by its length.
		connectivityMatrix = new double[terminalNodesIndicies.size()][terminalNodesIndicies.size()];
	
		// First computation, made with every element in its starting state and before any failure
		// test.
		calculateKPIValue();
	
		// The startup sum becomes the denominator of every later KPI value, so the KPI starts at
		// exactly 1 and later values are read relative to this network state.
		normalConnectivity = currentConnectivity;
	}
	/**
	* Return the list of all objects nested into the agent.
	*/
	public java.util.List<Object> getEmbeddedObjects() {
		// This fixed list order sets the terminal indices, the order of segment tests and the
		// order of node tests in onStartup. Reordering these adds changes the matrix layout and
		// the order in which failures are drawn.
		java.util.LinkedList<Object> r = new java.util.LinkedList<Object>();
		r.add(A1);
		r.add(A2);
		r.add(A3);
		r.add(A4);
		r.add(A11);
		r.add(A12);
		r.add(A9);
		r.add(A10);
		r.add(A13);
		r.add(A14);
		r.add(A15);
		r.add(A16);
		r.add(A6);
		r.add(A8);
		r.add(A7);
		r.add(A5);
		r.add(N1);
		r.add(N2);
		r.add(N3);
		r.add(N4);
		r.add(N5);
		r.add(N6);
		r.add(N7);
		r.add(N8);
		r.add(N9);
		r.add(N10);
		r.add(N11);
		r.add(N12);
		r.add(N13);
		r.add(N14);
		r.add(N15);
		r.add(N16);
		r.add(N17);
		r.add(N18);
		r.add(N19);
		r.add(N20);
		r.add(N21);
		r.add(N22);
		r.add(N23);
		r.add(N24);
		r.add(S1);
		r.add(S2);
		r.add(S3);
		r.add(S4);
		r.add(S5);
		r.add(S6);
		r.add(S7);
		r.add(S8);
		r.add(S9);
		r.add(S10);
		r.add(S11);
		r.add(S12);
		r.add(S13);
		r.add(S14);
		r.add(S15);
		r.add(S16);
		r.add(N25);
		r.add(N26);
		r.add(N27);
		r.add(N28);
		r.add(S17);
		r.add(S18);
		r.add(S19);
		r.add(S20);
		r.add(S21);
		r.add(S22);
		r.add(S23);
		r.add(S24);
		r.add(S25);
		r.add(S26);
		r.add(S27);
		r.add(S28);
		r.add(S29);
		r.add(S30);
		r.add(S31);
		// destructiveFactor1 is the only FailureFactor here, so destructiveFactors ends up with
		// one entry.
		r.add(destructiveFactor1);
		r.add(clock);
		r.add(enter);
		r.add(repairWithRequestsQueue);
		r.add(sink);
		r.add(repairUnits);
		return r;
	}
	/**
	* Cleanup resources allocated by the agent.
	*/
	@Override
	public void onDestroy() {
		// Superclass cleanup runs first, then the six events, then each embedded object in
		// create() order.
		super.onDestroy();
		hourlyEvent.onDestroy();
		_dsTotalRecoveryCost_autoUpdateEvent_xjal.onDestroy();
		_dsTotalReparationTime_autoUpdateEvent_xjal.onDestroy();
		_dsKPI_autoUpdateEvent_xjal.onDestroy();
		_dsKPIMean_autoUpdateEvent_xjal.onDestroy();
		_stKPI_autoUpdateEvent_xjal.onDestroy();
		A1.onDestroy();
		A2.onDestroy();
		A3.onDestroy();
		A4.onDestroy();
		A11.onDestroy();
		A12.onDestroy();
		A9.onDestroy();
		A10.onDestroy();
		A13.onDestroy();
		A14.onDestroy();
		A15.onDestroy();
		A16.onDestroy();
		A6.onDestroy();
		A8.onDestroy();
		A7.onDestroy();
		A5.onDestroy();
		N1.onDestroy();
		N2.onDestroy();
		N3.onDestroy();
		N4.onDestroy();
		N5.onDestroy();
		N6.onDestroy();
		N7.onDestroy();
		N8.onDestroy();
		N9.onDestroy();
		N10.onDestroy();
		N11.onDestroy();
		N12.onDestroy();
		N13.onDestroy();
		N14.onDestroy();
		N15.onDestroy();
		N16.onDestroy();
		N17.onDestroy();
		N18.onDestroy();
		N19.onDestroy();
		N20.onDestroy();
		N21.onDestroy();
		N22.onDestroy();
		N23.onDestroy();
		N24.onDestroy();
		S1.onDestroy();
		S2.onDestroy();
		S3.onDestroy();
		S4.onDestroy();
		S5.onDestroy();
		S6.onDestroy();
		S7.onDestroy();
		S8.onDestroy();
		S9.onDestroy();
		S10.onDestroy();
		S11.onDestroy();
		S12.onDestroy();
		S13.onDestroy();
		S14.onDestroy();
		S15.onDestroy();
		S16.onDestroy();
		N25.onDestroy();
		N26.onDestroy();
		N27.onDestroy();
		N28.onDestroy();
		S17.onDestroy();
		S18.onDestroy();
		S19.onDestroy();
		S20.onDestroy();
		S21.onDestroy();
		S22.onDestroy();
		S23.onDestroy();
		S24.onDestroy();
		S25.onDestroy();
		S26.onDestroy();
		S27.onDestroy();
		S28.onDestroy();
		S29.onDestroy();
		S30.onDestroy();
		S31.onDestroy();
		destructiveFactor1.onDestroy();
		clock.onDestroy();
		enter.onDestroy();
		repairWithRequestsQueue.onDestroy();
		sink.onDestroy();
		repairUnits.onDestroy();
	}
	/**
	* Custom serialization
	*/
	private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
		// Writes the default fields first and then the engine's extra data. readObject restores
		// both in the same order.
		out.defaultWriteObject();
		writeCustomData(out);
	}
	/**
	* Restores references to the embedded objects.
	*/
	private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
		// After default deserialization, each embedded object and each event gets this instance
		// back as its owner. finishReadObject_xjal runs last, once every owner link has been set.
		in.defaultReadObject();
		A1.restoreOwner(this);
		A2.restoreOwner(this);
		A3.restoreOwner(this);
		A4.restoreOwner(this);
		A11.restoreOwner(this);
		A12.restoreOwner(this);
		A9.restoreOwner(this);
		A10.restoreOwner(this);
		A13.restoreOwner(this);
		A14.restoreOwner(this);
		A15.restoreOwner(this);
		A16.restoreOwner(this);
		A6.restoreOwner(this);
		A8.restoreOwner(this);
		A7.restoreOwner(this);
		A5.restoreOwner(this);
		N1.restoreOwner(this);
		N2.restoreOwner(this);
		N3.restoreOwner(this);
		N4.restoreOwner(this);
		N5.restoreOwner(this);
		N6.restoreOwner(this);
		N7.restoreOwner(this);
		N8.restoreOwner(this);
		N9.restoreOwner(this);
		N10.restoreOwner(this);
		N11.restoreOwner(this);
		N12.restoreOwner(this);
		N13.restoreOwner(this);
		N14.restoreOwner(this);
		N15.restoreOwner(this);
		N16.restoreOwner(this);
		N17.restoreOwner(this);
		N18.restoreOwner(this);
		N19.restoreOwner(this);
		N20.restoreOwner(this);
		N21.restoreOwner(this);
		N22.restoreOwner(this);
		N23.restoreOwner(this);
		N24.restoreOwner(this);
		S1.restoreOwner(this);
		S2.restoreOwner(this);
		S3.restoreOwner(this);
		S4.restoreOwner(this);
		S5.restoreOwner(this);
		S6.restoreOwner(this);
		S7.restoreOwner(this);
		S8.restoreOwner(this);
		S9.restoreOwner(this);
		S10.restoreOwner(this);
		S11.restoreOwner(this);
		S12.restoreOwner(this);
		S13.restoreOwner(this);
		S14.restoreOwner(this);
		S15.restoreOwner(this);
		S16.restoreOwner(this);
		N25.restoreOwner(this);
		N26.restoreOwner(this);
		N27.restoreOwner(this);
		N28.restoreOwner(this);
		S17.restoreOwner(this);
		S18.restoreOwner(this);
		S19.restoreOwner(this);
		S20.restoreOwner(this);
		S21.restoreOwner(this);
		S22.restoreOwner(this);
		S23.restoreOwner(this);
		S24.restoreOwner(this);
		S25.restoreOwner(this);
		S26.restoreOwner(this);
		S27.restoreOwner(this);
		S28.restoreOwner(this);
		S29.restoreOwner(this);
		S30.restoreOwner(this);
		S31.restoreOwner(this);
		destructiveFactor1.restoreOwner(this);
		clock.restoreOwner(this);
		enter.restoreOwner(this);
		repairWithRequestsQueue.restoreOwner(this);
		sink.restoreOwner(this);
		repairUnits.restoreOwner(this);
		// The events get the same owner restoration as the embedded objects, after all of the
		// embedded objects have been handled.
		hourlyEvent.restoreOwner(this);
		_dsTotalRecoveryCost_autoUpdateEvent_xjal.restoreOwner(this);
		_dsTotalReparationTime_autoUpdateEvent_xjal.restoreOwner(this);
		_dsKPI_autoUpdateEvent_xjal.restoreOwner(this);
		_dsKPIMean_autoUpdateEvent_xjal.restoreOwner(this);
		_stKPI_autoUpdateEvent_xjal.restoreOwner(this);
		finishReadObject_xjal(in, Main.class);
	}
	}
