package com.xj.anylogic.engine;

import com.xj.anylogic.engine.internal.presentation.PresentationDefaults;
import com.xj.anylogic.engine.internal.support.EngineObjectInputStream;
import com.xj.anylogic.engine.internal.support.OwnerRestorable;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.Presentation;
import com.xj.anylogic.engine.presentation.Shape;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

/**
 * Base class of every model object. An active object belongs to an engine, has an owner (null for
 * the root of the model) and may be an element of a replicated collection of its owner. Generated
 * model code overrides the life cycle hooks and the callbacks through which the engine's events,
 * transitions, statecharts, ports and integration manager ask the object for names, timeouts,
 * rates, conditions, actions and equations. The defaults here describe an object that has none of
 * them.
 * <p>
 * The engine, the owner and the collection are not serialized: the engine comes back from the
 * {@link EngineObjectInputStream}, the owner through {@link #restoreOwner(Object)} called by the
 * owner's own readObject, and the collection through the collection's readObject.
 */
public abstract class ActiveObject extends Utilities implements OwnerRestorable {

	private static final long serialVersionUID = 2937512470123389271L;

	private transient Engine engine;

	private transient ActiveObject owner;

	private transient ActiveObjectCollection<? extends ActiveObject> collection;

	/**
	 * Created on first use; the manager itself is not serializable.
	 */
	private transient ActiveObjectIntegrationManager integrationManager;

	/**
	 * Creates the object and registers it with the engine's list of objects with equations. Generated
	 * code unregisters the objects that have nothing to integrate right after creating them.
	 *
	 * @param engine the engine
	 * @param owner the owner, null for the root
	 * @param collection the replicated collection of the owner this object is an element of, or null
	 */
	public ActiveObject(Engine engine, ActiveObject owner, ActiveObjectCollection<? extends ActiveObject> collection) {
		// The engine, owner and collection are set before registration, so the engine already sees
		// a fully linked object.
		this.engine = engine;
		this.owner = owner;
		this.collection = collection;
		// This escapes to the engine before any subclass constructor has run, so the engine must
		// not call subclass code here. A null engine throws here.
		engine.registerActiveObjectWithEquations(this);
	}

	// ---- Identity and the tree of objects ---------------------------------------------------------

	@Override
	public Engine getEngine() {
		return engine;
	}

	/**
	 * Returns the owner, null for the root.
	 */
	public ActiveObject getOwner() {
		return owner;
	}

	/**
	 * Sets the owner after deserialization; objects that are not active objects are ignored.
	 */
	@Override
	public void restoreOwner(Object owner) {
		// A null owner also fails the instanceof test, so it leaves the current owner unchanged
		// instead of clearing it.
		if (owner instanceof ActiveObject)
			this.owner = (ActiveObject) owner;
	}

	/**
	 * Returns the name given by the owner: the owner's name of the object, or for an element of a
	 * replicated list the name of the list followed by the index, e.g. "agents[3]". The root is named
	 * after its class with a lower-case first letter, e.g. "main" for Main.
	 */
	public String getName() {
		// Only the root derives its name from its class; every other object is named by its owner.
		if (owner == null) {
			Class<?> c = getClass();
			// An anonymous class has an empty simple name, and charAt(0) below would throw. So the
			// walk goes up to the first named superclass.
			while (c.isAnonymousClass())
				c = c.getSuperclass();
			String s = c.getSimpleName();
			// Lower-cases only the first character, e.g. "MyModel" becomes "myModel".
			return Character.toLowerCase(s.charAt(0)) + s.substring(1);
		}
		if (collection == null)
			return owner.getNameOf(this);
		// The owner names the collection, not the element, so all elements share this base name.
		String name = owner.getNameOf(collection);
		// Only list elements get an index; elements of any other collection all carry the bare
		// collection name.
		return collection instanceof ActiveObjectList ? name + "[" + getIndex() + "]" : name;
	}

	/**
	 * Returns the names from the root down to this object joined with dots, e.g. "main.A1".
	 */
	public String getFullName() {
		// Recurses up to the root, e.g. "main", then "main.agents", then "main.agents[3]"; the
		// cost grows with the depth of the tree.
		return owner == null ? getName() : owner.getFullName() + "." + getName();
	}

	/**
	 * Returns the name of an embedded object; generated code maps the fields to their names.
	 */
	public String getNameOf(ActiveObject ao) {
		return null;
	}

	/**
	 * Returns the name of an embedded collection; generated code maps the fields to their names.
	 */
	public String getNameOf(ActiveObjectCollection<?> aolist) {
		return null;
	}

	/**
	 * Returns the embedded objects and collections; null if the object has none.
	 */
	public List<Object> getEmbeddedObjects() {
		return null;
	}

	/**
	 * Returns true if the object is an element of a replicated collection.
	 */
	public boolean isReplicated() {
		return collection != null;
	}

	/**
	 * Returns the replicated collection this object is an element of, if it is a list; else null.
	 */
	public ActiveObjectList<? extends ActiveObject> getReplicatedList() {
		return collection instanceof ActiveObjectList ? (ActiveObjectList<? extends ActiveObject>) collection : null;
	}

	/**
	 * Returns the replicated collection this object is an element of, or null.
	 */
	public ActiveObjectCollection<? extends ActiveObject> getReplicatedCollection() {
		return collection;
	}

	/**
	 * Returns the index of this object in its replicated list.
	 */
	public int getIndex() {
		// Only valid for replicated objects: with no collection this throws a
		// NullPointerException.
		return collection.indexOf2(this);
	}

	/**
	 * Re-attaches the list this object is an element of, after deserialization.
	 */
	void setOwnerList(ActiveObjectArrayList<? extends ActiveObject> list) {
		collection = list;
	}

	/**
	 * Re-attaches the set this object is an element of, after deserialization.
	 */
	void restoreCollection(ActiveObjectSet<? extends ActiveObject> set) {
		collection = set;
	}

	// ---- Life cycle -------------------------------------------------------------------------------

	/**
	 * Creates the embedded objects and shapes (generated code).
	 */
	public void create() {
	}

	/**
	 * Starts the events, statecharts and embedded objects (generated code).
	 */
	public void start() {
	}

	/**
	 * Called at the end of create().
	 */
	public void onCreate() {
	}

	/**
	 * Called at the end of start().
	 */
	public void onStartup() {
	}

	/**
	 * Assigns the initial values of the continuous variables.
	 */
	public void assignInitialConditions() {
	}

	/**
	 * Called after something in the object may have changed; generated code re-evaluates its
	 * conditions, rates and statecharts here.
	 */
	public void onChange() {
	}

	/**
	 * Called when the object is destroyed. Unregisters the object from the engine's list of objects
	 * with equations and lets the presentation stop showing it. Generated code destroys the events
	 * and embedded objects after calling this.
	 */
	public void onDestroy() {
		// The object leaves the integration list first, so no later step of the engine integrates
		// a destroyed object.
		engine.unregisterActiveObjectWithEquations(this);
		// The presentation is optional; with none, for example in a run without a view, nothing
		// more is done.
		Presentation presentation = engine.getPresentation();
		if (presentation != null)
			presentation.onActiveObjectDestroyed(this);
	}

	/**
	 * Asks the engine to destroy this object after the current event: the engine then calls
	 * {@link #onDestroy()}, and finishes the run if this is the root.
	 */
	public void destroy() {
		// Only registers the object; the actual destruction waits until the engine processes it
		// after the current event.
		engine.registerActiveObject(this);
	}

	/**
	 * Called before an environment generates its network or layout.
	 */
	public void beforeStructureGeneration() {
	}

	/**
	 * Tells the engine that the current event changed nothing, so that the engine skips the call of
	 * onChange() after it.
	 */
	public void nothingChanged() {
		// This affects just the next notification; later events call onChange() as usual.
		engine.suppressNextOnChangeNotification();
	}

	// ---- EventTimeout ---------------------------------------------------------------------------

	public String getNameOf(EventTimeout event) {
		return null;
	}

	/**
	 * Returns 1 for a cyclic event, 2 for an event that occurs once, and any other value for an event
	 * that is only scheduled by the model's own calls; the default is 0.
	 */
	public int getModeOf(EventTimeout event) {
		// The default 0 is neither 1 nor 2, so an event is never scheduled automatically unless
		// the generated code overrides this.
		return 0;
	}

	/**
	 * Returns the model time of the first occurrence of a cyclic or once event; now by default.
	 */
	public double getFirstOccurrenceTime(EventTimeout event) {
		// Read when the event is started, so the default first occurrence is the model time at
		// start.
		return time();
	}

	/**
	 * Returns the timeout of the event; infinity (never) by default.
	 */
	public double evaluateTimeoutOf(EventTimeout event) {
		return Double.POSITIVE_INFINITY;
	}

	public void executeActionOf(EventTimeout event) {
	}

	// ---- EventRate ------------------------------------------------------------------------------

	public String getNameOf(EventRate event) {
		return null;
	}

	public double evaluateRateOf(EventRate event) {
		return 0;
	}

	public void executeActionOf(EventRate event) {
	}

	// ---- EventCondition -------------------------------------------------------------------------

	public String getNameOf(EventCondition event) {
		return null;
	}

	public boolean testConditionOf(EventCondition event) {
		return false;
	}

	public void executeActionOf(EventCondition event) {
	}

	// ---- DynamicEvent ---------------------------------------------------------------------------

	/**
	 * Schedules a new dynamic event to occur after its time.
	 */
	public void registerEvent(DynamicEvent event) {
		// The time is taken from the event itself, so it must be set before registering.
		event.schedule(event.getTime());
	}

	/**
	 * Schedules the dynamic event again to occur after its time, cancelling a pending occurrence.
	 */
	public void rescheduleEvent(DynamicEvent event) {
		// Unscheduling first leaves at most one pending occurrence; without it the event would
		// fire twice.
		event.unschedule();
		event.schedule(event.getTime());
	}

	// ---- Statecharts ----------------------------------------------------------------------------

	public String getNameOf(Statechart statechart) {
		return null;
	}

	public String getNameOfState(short state) {
		return null;
	}

	/**
	 * Returns true if the (composite) state contains the other state.
	 */
	public boolean stateContainsState(short container, short state) {
		return false;
	}

	/**
	 * Enters the initial state of the statechart.
	 */
	public void executeActionOf(Statechart statechart) {
	}

	// ---- Transitions ----------------------------------------------------------------------------

	public String getNameOf(TransitionTimeout transition) {
		return null;
	}

	public String getNameOf(TransitionRate transition) {
		return null;
	}

	public String getNameOf(TransitionCondition transition) {
		return null;
	}

	public String getNameOf(TransitionMessage transition) {
		return null;
	}

	public Statechart getStatechartOf(TransitionTimeout transition) {
		return null;
	}

	public Statechart getStatechartOf(TransitionRate transition) {
		return null;
	}

	public Statechart getStatechartOf(TransitionCondition transition) {
		return null;
	}

	public Statechart getStatechartOf(TransitionMessage transition) {
		return null;
	}

	public double evaluateTimeoutOf(TransitionTimeout transition) {
		return Double.POSITIVE_INFINITY;
	}

	public double evaluateRateOf(TransitionRate transition) {
		return 0;
	}

	public boolean testConditionOf(TransitionCondition transition) {
		return false;
	}

	/**
	 * Guards default to true, so a transition without a guard is taken whenever its trigger fires.
	 */
	public boolean testGuardOf(TransitionTimeout transition) {
		return true;
	}

	public boolean testGuardOf(TransitionRate transition) {
		return true;
	}

	public boolean testGuardOf(TransitionCondition transition) {
		return true;
	}

	public boolean testGuardOf(TransitionMessage transition) {
		return true;
	}

	/**
	 * Returns true if the transition accepts the message.
	 */
	public boolean testMessageOf(TransitionMessage transition, Object message) {
		return false;
	}

	public boolean testMessageOf(TransitionMessage transition, int message) {
		return false;
	}

	public void executeActionOf(TransitionTimeout transition) {
	}

	public void executeActionOf(TransitionRate transition) {
	}

	public void executeActionOf(TransitionCondition transition) {
	}

	public void executeActionOf(TransitionMessage transition, Object message) {
	}

	public void executeActionOf(TransitionMessage transition, int message) {
	}

	// ---- Ports ----------------------------------------------------------------------------------

	public String getNameOf(Port<?, ?> port) {
		return null;
	}

	/**
	 * Called when the port sends a message; returning false stops the message.
	 */
	public boolean executeOnSendActionOf(Port<?, ?> port, Object message) {
		// True lets the message continue; a generated override can filter messages by returning
		// false.
		return true;
	}

	/**
	 * Called when the port receives a message; returning false stops the message from going further.
	 */
	public boolean executeOnReceiveActionOf(Port<?, ?> port, Object message) {
		return true;
	}

	// ---- Equations --------------------------------------------------------------------------------

	/**
	 * Returns the manager that steps the equations of this object. By default a manager with nothing
	 * to integrate, which only executes the formulas.
	 */
	public ActiveObjectIntegrationManager getIntegrationManager() {
		// The field is transient, so after deserialization a new default manager is created on the
		// next call.
		if (integrationManager == null)
			integrationManager = new ActiveObjectIntegrationManager(0, 0, 0);
		return integrationManager;
	}

	/**
	 * Recomputes the formulas (the variables defined by expressions).
	 */
	public void formulasExecute() {
	}

	/**
	 * Copies the state variables into the arrays: the differential (scalar) ones and the algebraic
	 * (vector) ones.
	 */
	public void getScalarPhaseVector(double[] scalars, double[] vectors) {
	}

	/**
	 * Sets the state variables from the arrays.
	 */
	public void putScalarPhaseVector(double[] scalars, double[] vectors) {
	}

	/**
	 * Copies the right parts: the derivatives of the differential variables and the residuals of the
	 * algebraic equations.
	 */
	public void getScalarRightPart(double[] derivatives, double[] residuals) {
	}

	public void getScalarPhaseVectorForInitialConditions(double[] scalars, double[] vectors) {
	}

	public void putScalarPhaseVectorForInitialConditions(double[] scalars, double[] vectors) {
	}

	public void getScalarRightPartForInitialConditions(double[] derivatives, double[] residuals) {
	}

	// ---- Drawing of the model view --------------------------------------------------------------
	// Model elements are drawn at (x, y) with their label at (x + labelDx, y + labelDy).

	public void drawEvent(Panel panel, Graphics2D g, int x, int y, int labelDx, int labelDy, String name, EventTimeout event) {
		PresentationDefaults.drawPlainVariableIcon(panel, g, x, y, labelDx, labelDy, name,
				event.isActive() ? "in " + format(event.getRest()) : "inactive", false);
	}

	public void drawParameter(Panel panel, Graphics2D g, int x, int y, int labelDx, int labelDy, String name, Object value, boolean forSnapshot) {
		drawPlainVariable(panel, g, x, y, labelDx, labelDy, name, value, forSnapshot);
	}

	/**
	 * Draws a port as a small square.
	 */
	public void drawPort(Panel panel, Graphics2D g, int x, int y, int labelDx, int labelDy, String name, Port<?, ?> port) {
		// The caller's transform is captured and restored at the end, so drawing leaves the
		// Graphics2D as it was.
		AffineTransform t = g.getTransform();
		// An 8 by 8 square offset by 4 on each side is centred on (x, y): from (x - 4, y - 4) to
		// (x + 4, y + 4).
		PresentationDefaults.drawRectangle(g, t, x - 4, y - 4, 0, 1, 1, Color.darkGray, Color.lightGray, 8, 8, 1, LINE_STYLE_SOLID);
		drawLabel(g, t, x + labelDx, y + labelDy, name);
		g.setTransform(t);
	}

	/**
	 * Draws a connector as a polyline through the given points.
	 */
	public void drawConnector(Panel panel, Graphics2D g, int[] xs, int[] ys, boolean forSnapshot) {
		AffineTransform t = g.getTransform();
		// The polyline takes double coordinates, so the int points are copied. ys must be at least
		// as long as xs, or the loop throws.
		double[] dx = new double[xs.length];
		double[] dy = new double[ys.length];
		for (int i = 0; i < xs.length; i++) {
			dx[i] = xs[i];
			dy[i] = ys[i];
		}
		PresentationDefaults.drawPolyline(g, t, 0, 0, 0, 1, 1, Color.darkGray, null, xs.length, dx, dy, false, 1, LINE_STYLE_SOLID);
		g.setTransform(t);
	}

	/**
	 * Draws the icon (the model layer shapes) of an embedded object at (x, y) and its label. The
	 * click test of the icon is the object's onClickIconAt at the same offset.
	 */
	public void drawEmbeddedObjectModel(Panel panel, Graphics2D g, int x, int y, int labelDx, int labelDy, String name, ActiveObject object) {
		AffineTransform t = g.getTransform();
		// Translating first lets the icon shapes be drawn in their own coordinates, with (x, y) as
		// their origin.
		g.translate(x, y);
		AffineTransform icon = g.getTransform();
		// If no persistent shape is kept, the object draws itself with the same argument, -1.
		// Otherwise the shape draws directly.
		Object sh = object.getPersistentShape(-1);
		if (sh == null)
			object.drawShape(-1, panel, g, icon, true);
		else
			((Shape) sh).draw(panel, g, icon, true);
		// The label uses the untranslated transform, so labelDx and labelDy are applied from (x,
		// y) and not twice.
		g.setTransform(t);
		drawLabel(g, t, x + labelDx, y + labelDy, name);
		// Restored again because drawing the label may leave another transform set.
		g.setTransform(t);
	}

	/**
	 * Draws the default icon of an embedded object that has no icon shapes, as a model element.
	 */
	public void drawEmbeddedObjectModelDefault(Panel panel, Graphics2D g, int x, int y, int labelDx, int labelDy, String name, ActiveObject object) {
		PresentationDefaults.drawPlainVariableIcon(panel, g, x, y, labelDx, labelDy, name, object.getClass().getSimpleName(), false);
	}

	private static void drawLabel(Graphics2D g, AffineTransform t, double x, double y, String name) {
		// A null name draws no label at all.
		if (name != null)
			PresentationDefaults.drawText(g, t, x, y, 0, 1, 1, Color.black, name, PresentationDefaults.defaultFont(), ALIGNMENT_LEFT);
	}

	// ---- Serialization ----------------------------------------------------------------------------

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Read after defaultReadObject; the owner and collection stay null until their owners
		// restore them.
		engine = EngineObjectInputStream.getEngine(in);
	}
}
