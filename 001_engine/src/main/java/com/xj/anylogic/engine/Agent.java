package com.xj.anylogic.engine;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.LinkedList;

/**
 * An active object that lives in an {@link Environment}: it has a position (x, y in continuous
 * space, row and column in discrete space), connections to other agents, and the hooks the
 * environment calls on each step and on message delivery.
 * <p>
 * The connections are not serialized with the agent; the replicated collections holding the agents
 * write them and give them back through {@link #restoreConnections_xjal(LinkedList)}, after the
 * agent has been read with none.
 */
public abstract class Agent extends ActiveObject {

	private static final long serialVersionUID = -3409116385632750190L;

	/**
	 * Position in continuous space.
	 */
	public double x, y;

	/**
	 * Cell in discrete space.
	 */
	public int row, column;

	/**
	 * The environment the agent lives in, or null.
	 */
	Environment environment;

	/**
	 * Created at construction only: field initializers are not run on deserialization, so
	 * readObject creates the list again.
	 */
	private transient LinkedList<Agent> connections = new LinkedList<Agent>();

	public Agent(Engine engine, ActiveObject owner, ActiveObjectCollection<? extends Agent> collection) {
		super(engine, owner, collection);
	}

	/**
	 * Moves the agent into the given environment (null: out of any), which places it in its space.
	 */
	public void setEnvironment(Environment environment) {
		// The agent leaves the old environment before entering the new one, so it is never in two
		// at once.
		if (this.environment != null)
			this.environment.removeAgent(this);
		this.environment = environment;
		if (environment != null)
			environment.addAgent(this);
	}

	// ---- Connections ----------------------------------------------------------------------------

	/**
	 * Connects this agent and the other one both ways; nothing happens if they are connected
	 * already.
	 */
	public void connectTo(Agent a) {
		// Self-connections are refused, and contains is linear in the number of connections. Only
		// this side is checked, so both sides must always be updated together.
		if (a == this || connections.contains(a))
			return;
		connections.add(a);
		a.connections.add(this);
	}

	public void disconnectFromAll() {
		// Each neighbour's list is changed while only this agent's own list is iterated, so the
		// loop can't throw a ConcurrentModificationException.
		for (Agent a : connections)
			a.connections.remove(this);
		connections.clear();
	}

	public boolean isConnectedTo(Agent a) {
		return connections.contains(a);
	}

	/**
	 * Returns the list of connected agents.
	 */
	public LinkedList<Agent> getConnections() {
		// This is the live list; changing it directly breaks the rule that every connection is
		// held on both sides.
		return connections;
	}

	public int getConnectionsNumber() {
		return connections.size();
	}

	/**
	 * Sets the connections read back with the collection holding this agent.
	 */
	@SuppressWarnings("unchecked")
	public void restoreConnections_xjal(LinkedList<?> connections) {
		// The list is adopted as it is, and its elements are not checked against the Agent type.
		this.connections = (LinkedList<Agent>) connections;
	}

	// ---- Space ----------------------------------------------------------------------------------

	/**
	 * Returns the distance between the positions of the two agents in continuous space.
	 */
	public double distanceTo(Agent a) {
		double dx = a.x - x;
		double dy = a.y - y;
		// Euclidean distance in continuous space only; row and column are ignored.
		return Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Stops the movement of the agent before the environment sets its position. Agents here are
	 * only placed, never moving, so there is nothing to stop.
	 */
	public void stop() {
	}

	// ---- Hooks called by the environment --------------------------------------------------------

	/**
	 * Called on each step of the environment, before any agent's onStep().
	 */
	public void onBeforeStep() {
	}

	/**
	 * Called on each step of the environment.
	 */
	public void onStep() {
	}

	/**
	 * Called when a message is delivered to the agent; sender is null for messages delivered by the
	 * environment.
	 */
	public void onReceive(Object message, Agent sender) {
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Left empty until the holding collection calls restoreConnections_xjal.
		connections = new LinkedList<Agent>();
	}
}
