package com.xj.anylogic.engine;

import com.xj.anylogic.engine.internal.support.RestorableOwner;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Environment class provides common functionality for
 * interactions between agents. It defines the network structure,
 * spatial position of environment's agents and can perform deliveries of messages.
 */
public class Environment implements RestorableOwner, Serializable
{
	
    private static final long serialVersionUID = 7254221147553231706L;
    /**
	 * Time represented by floating point number
	 */
	public static final int TIME_CONTINUOUS=0;

	/**
	 * Time represented by integer number
	 */
	public static final int TIME_DISCRETE=1;

	/**
	 * Space represented by continuous two-dimensional plane with Cartesian coordinates
	 */
	public static final int SPACE_CONTINUOUS_2D=0;

	/**
	 * Space represented by discrete matrix with cell coordinates
	 */
	public static final int SPACE_DISCRETE_2D=1;

	/**
	 * Neighborhood of cells in discrete space is described by 8 adjacent cells including diagonal
	 */
	public static final int NEIGHBORHOOD_MOORE=0;

	/**
	 * Neighborhood of cells in discrete space is described by Euclidean distance
	 */
	public static final int NEIGHBORHOOD_EUCLIDEAN=1;

	/**
	 * Network structure in the environemnt is defined manually
	 */
	public static final int NETWORK_USER_DEFINED = 0;

	/**
	 * Network structure in the environemnt is random
	 */
	public static final int NETWORK_RANDOM = 1;

	/**
	 * Every agent get connected to all agents within specified range
	 */
	public static final int NETWORK_ALL_IN_RANGE = 2;

	/**
	 * Agents are connected in a deterministic 'ring' lattice with specified number of connection per agent
	 */
	public static final int NETWORK_RING_LATTICE = 3;

	/**
	 * Small world network: neighbours in a ring lattice are connected with the given probability,
	 * other agents are connected randomly.
	 * To generate Small World network, user should set required agents connections and probability
	 * of creating short connection.
	 */
	public static final int NETWORK_SMALL_WORLD = 4;

	/**
	 * Scale-Free network: agents after the first M are added one by one and each time connected to
	 * up to M earlier agents with probability
	 * P_i = k_i / SUM [k_j]
	 * where k_i is the sum of all connections of agent i
	 */
	public static final int NETWORK_SCALE_FREE = 5;

	/**
	 * Layout in the environemnt is defined manually
	 */
	public static final int LAYOUT_USER_DEFINED = 0;

	/**
	 * Agents are arranged randomly in the environment
	 */
	public static final int LAYOUT_RANDOM = 1;

	/**
	 * Agents are arranged on the path or in the grid
	 */
	public static final int LAYOUT_ARRANGED = 2;

	/**
	 * Agents are arranged on the ring
	 */
	public static final int LAYOUT_RING = 3;

	/**
	 * Agents are arranged with the Spring-Mass algorithm
	 */
	public static final int LAYOUT_SPRING_MASS = 4;

	transient ActiveObject owner;

	AgentCollection agents = new AgentCollection();

	private int stepsEnabled = 0;

	private TickEvent tickEvent;

	/**
	 * Length of one step
	 */
	double timeStep = 1.0;

	/**
	 * Defines the space type in which the agents are located (SPACE_CONTINUOUS_2D or SPACE_DISCRETE_2D)
	 */
	int spaceType = SPACE_CONTINUOUS_2D;

	/**
	 * This variable contains GIS map object
	 */	
	AbstractShapeGISMap gisMap = null;
	
	/**
	 * Defines the range of X coordinates of agents
	 */
	double width=500.0;

	/**
	 * Defines the range of Y coordinates of agents
	 */
	double height=500.0;

	/**
	 * In discrete space agents are stored in the matrix according to their positions
	 */
	Agent[][] grid;

	/**
	 * In discrete space defines the neighborhood type of cells
	 */
	int neighborhoodType = NEIGHBORHOOD_EUCLIDEAN;


	private int networkType = NETWORK_USER_DEFINED;

	private double connectionsPerAgent = 2.0;

	private double connectionRange = 50.0;

	private int scaleFreeM = 10;

	private double neighborLinkProbability = 0.95; // used for building small world networks

	private int layoutType = LAYOUT_USER_DEFINED;

	public Environment(ActiveObject activeObject)
	{
		this.owner = activeObject;
	}

	public void onDestroy()
	{
		if(tickEvent != null)
			tickEvent.onDestroy();
	}

	final void addAgent(Agent agent)
	{
		if (agent.isReplicated())
		{
			ActiveObjectCollection col = agent.getReplicatedCollection();
			// A replicated collection is added only once, however many of its agents join.
			if (!agents.items.contains(col))
				agents.addItem(col);
		}
		else
			agents.addItem(agent);
		if (spaceType == SPACE_CONTINUOUS_2D) {
			if (gisMap == null) {
				agent.x = owner.uniform(width);
				agent.y = owner.uniform(height);
			} else {
				// In a GIS map, x and y are longitude and latitude. Latitude is kept within ±70.
				agent.x = owner.uniform(-180.0, 180.0);
				agent.y = owner.uniform(-70.0, 70.0);
			}
		}
		if (spaceType == SPACE_DISCRETE_2D)
		{
			// Placement fails when every cell is taken.
			int[] emptyCell = findRandomEmptyCell();
			if (emptyCell == null)
				owner.error("Cannot find an empty cell in environment to place the agent");
			agent.row = emptyCell[0];
			agent.column = emptyCell[1];
			grid[agent.row][agent.column] = agent;
		}
	}

	/**
	 * Removes the agent from the environment and frees its cell in discrete space
	 */
	final void removeAgent(Agent a)
	{
        // The cell is freed first, while the agent's row and column still point to it.
        if(spaceType == SPACE_DISCRETE_2D)
            grid[a.row][a.column] = null;
        
        if (a.isReplicated())
		{
			ActiveObjectCollection col = a.getReplicatedCollection();
			// The collection entry stays until its last agent is gone.
			if (col.isEmpty())
				agents.removeItem(col);
		}
		else
			agents.removeItem(a);
	}

	public AgentCollection getAgentCollection()
	{
		return agents;
	}

	/**
	 * @return the number of agents in the environment
	 */
	public int size()
	{
		return agents.size();
	}

	/**
	 * @return randomly selected agents from the environment
	 */
	public Agent getRandomAgent()
	{
		if (agents.isEmpty())
			return null;
        // The upper bound is size-1, so that the last agent index can be drawn.
        int idx = owner.uniform_discr(agents.size() - 1);
		return agents.get(idx);
	}

	/**
	 * Stops each step of agents in the environment
	 */
	public void disableSteps()
	{
		stepsEnabled = 0;
		if(tickEvent != null)
			tickEvent.onDestroy();
	}

	public void enableSteps(double step)
	{
		stepsEnabled = 1;
		
		timeStep = step;

		// An existing event is reused, so calling this twice does not create a second tick.
		if(tickEvent == null)
			tickEvent = new TickEvent();
		else
			tickEvent.reset();
	        
		// Restarting with a timeout of 0.0 makes the first tick fire at the current time. Later
		// ticks follow every timeStep.
		tickEvent.restart(0.0);
	}

    /**
     * Checks if agents in the environment are scheduled for steps execution
     * @return true if environment steps are enabled, and false otherwise
     */
    public boolean areStepsEnabled()
    {
        return stepsEnabled == 1;
    }

    public void onBeforeStep()
	{
		// do nothing
	}

	public void onAfterStep()
	{
		// do nothing
	}

	public int getSpaceType()
	{
		return spaceType;
	}

	public double getWidth()
	{
		return width;
	}

	public double getHeight()
	{
		return height;
	}

	public void setSpaceContinuous(double width, double height)
	{
		// Space settings may change only while there are no agents, since existing positions and
		// grid cells would no longer match.
		requireEmpty();
		spaceType = SPACE_CONTINUOUS_2D;
		this.width = width;
		this.height = height;
		gisMap = null;
	}

	public void setSpaceContinuous(AbstractShapeGISMap gisMap)
	{
		if (gisMap == null) {
			throw new IllegalArgumentException("Environment.setSpaceContinuous: gisMap should not be null");
		}
		requireEmpty();
		spaceType = SPACE_CONTINUOUS_2D;
		// These match the GIS coordinate ranges of 360 degrees of longitude and 180 degrees of
		// latitude.
		width=360.0;
		height=180.0;
		this.gisMap = gisMap;

		// The layout is reset because applyLayout reports an error for GIS-based environments.
		layoutType = LAYOUT_USER_DEFINED;
	}
	
	/**
	 * @return the GIS map object associated with this environment (null if environment is not GIS based)
	 */
	public AbstractShapeGISMap getGISMap() {
		return gisMap;
	}

	public void setSpaceDiscrete(double width, double height, int rows, int columns, int neighType)
	{
		requireEmpty();
		spaceType = SPACE_DISCRETE_2D;
		this.width = width;
		this.height = height;
		grid = new Agent[rows][columns];
		neighborhoodType = neighType;
		gisMap = null;
	}

	public int getRows()
	{
		requireSpaceType(SPACE_DISCRETE_2D);
		return grid.length;
	}

	public int getColumns()
	{
		requireSpaceType(SPACE_DISCRETE_2D);
		// Uses the first row's length, so the grid must have at least one row.
		return grid[0].length;
	}

	public int [] findRandomEmptyCell()
	{
		requireSpaceType(SPACE_DISCRETE_2D);
		int totalRows = grid.length;
		int totalColumns = grid[0].length;
		int maxCircles = totalRows*totalColumns;
		// Scanning starts at a random cell and moves row by row, wrapping at the end of the grid.
		// It returns the first empty cell found.
		int currentRow = owner.uniform_discr(totalRows-1);
		int currentColumn = owner.uniform_discr(totalColumns-1);
		int checkedIndexes = 0;
		while(true)
		{
			if (grid[currentRow][currentColumn] == null)
			{
				int[] res = new int[2];
				res[0] = currentRow;
				res[1] = currentColumn;
				return res;
			}
			else
			{
				currentColumn = (currentColumn + 1)%totalColumns;
				if (currentColumn == 0)
					currentRow = (currentRow + 1)%totalRows;
				checkedIndexes++;
				// Stops after more than rows*columns checks, so a full grid yields null instead of
				// looping forever.
				if (checkedIndexes > maxCircles)
					break;
			}
		}
		return null;
	}

	/**
	 * @param row	number of row
	 * @param column  number of cell in the row
	 * @return   agent at specified cell or null if cell is empty 
	 */
	public Agent getAgentAtCell(int row , int column)
	{
		requireSpaceType(SPACE_DISCRETE_2D);
		return grid[row][column];
	}

	/**
	 * Delivers specified message to all agents in the environment. This operation is performed immediately.
	 * @param message   message to be delivered
	 */
	public void deliverToAll(Object message)
	{
		for (Agent agent : agents)
		{
			agent.onReceive(message, null);
		}
	}

	/**
	 * Delivers specified message to randomly selected agent from environment. Operation is performed immediately.
	 * @param message    message to be delivered
	 */
	public void deliverToRandom(Object message)
	{
		Agent randomAgent = getRandomAgent();
		if (randomAgent != null)
		{
			randomAgent.onReceive(message, null);
		}
	}

	public void restoreOwner(Object newOwner)
	{
		if (newOwner instanceof ActiveObject)
		{
			ActiveObject ao = (ActiveObject) newOwner;
			this.owner = ao;
			if (tickEvent != null)
				tickEvent.restoreOwner(ao);
		}
	}

	private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException
	{
		// The owner is transient and is set back through restoreOwner. Here only the agents'
		// back-references to this environment are restored.
		in.defaultReadObject();
		for (Agent a : agents)
		{
			a.environment = this;
		}
	}

	/**
	 * Selects the user-defined network type; applyNetwork then leaves connections unchanged.
	 */
	public void setNetworkUserDefined()
	{
		networkType = NETWORK_USER_DEFINED;
	}

	public void setNetworkRandom(double connectionsPerAgent)
	{
		networkType = NETWORK_RANDOM;
		this.connectionsPerAgent = connectionsPerAgent;
	}

	public void setNetworkAllInRange(double range)
	{
		requireSpaceType(SPACE_CONTINUOUS_2D);
		networkType = NETWORK_ALL_IN_RANGE;
		connectionRange = range;
	}

	public void setNetworkRingLattice(int connectionsPerAgent)
	{
		networkType = NETWORK_RING_LATTICE;
		this.connectionsPerAgent = connectionsPerAgent;
	}

	/**
	 * To generate Small World network, user should set required agents connections and probability
	 * of creating short connection.
	 * Warning: Small World network generation algorithm complexity is N2
	 */
	public void setNetworkSmallWorld(int connectionsPerAgent, double probability)
	{
		networkType = NETWORK_SMALL_WORLD;
		this.connectionsPerAgent = connectionsPerAgent;
		this.neighborLinkProbability = probability;
	}

	/**
	 * Agents after the first M are added one by one and each time connected to
	 * up to M earlier agents with probability:
	 *     P_i = k_i / SUM [k_j]
	 * where k_i is the sum of all connections of agent_i.
	 * Warning: Scale-Free network generation algorithm complexity is N2.
	 */
	public void setNetworkScaleFree(int m)
	{
		networkType = NETWORK_SCALE_FREE;
		scaleFreeM = m;
	}

	public int getNetworkType()
	{
		return networkType;
	}


	public double getConnectionsPerAgent()
	{
		return connectionsPerAgent;
	}


	public double getConnectionRange()
	{
		return connectionRange;
	}


	public double getNeighborLinkProbability()
	{
		return neighborLinkProbability;
	}


	public int getScaleFreeM()
	{
		return scaleFreeM;
	}

	/**
	 * Disconnects agents in the environment and applies the selected type of network
	 */
	public void applyNetwork()
	{
		// The user-defined type leaves the existing connections untouched. Every other type first
		// clears all links and then rebuilds them.
		if (networkType == NETWORK_USER_DEFINED)
			return;

		//disconnect all agents
		for (Agent agent : agents)
		{
			agent.disconnectFromAll();
		}

		int nAgents = size();

		owner.beforeStructureGeneration();

		switch (networkType)
		{
			case NETWORK_RANDOM:
			{
				// Every pair is tried once, so each agent gets about connectionsPerAgent links
				// on average. For example, 2 connections over 11 agents gives p = 2/10 = 0.2.
				double p = connectionsPerAgent/(nAgents-1);
				connectPairsAtRandom(p);
				break;
			}
			case NETWORK_ALL_IN_RANGE:
			{
				requireSpaceType(SPACE_CONTINUOUS_2D);
				for (Agent agent : agents)
				{
					for (Agent neighbour : agents)
					{
				       	// The hash codes are compared so that each pair is tested in one direction
				       	// only, rather than twice.
				       	if (neighbour.hashCode() > agent.hashCode())
						{
							if (agent.distanceTo(neighbour) < connectionRange)
								agent.connectTo(neighbour);
						}
					}
				}
				break;
			}
			case NETWORK_RING_LATTICE:
			{

				int agentIndex1 = 0;
				for (Agent agent : agents)
				{
					// The cast applies before the division, so 5 connections become 5/2 = 2
					// forward links per agent. Links are only created forward, so each agent gets
					// roughly twice that in total.
					int forwardConnections = (int)connectionsPerAgent / 2;
					int agentIndex2 = 0;
					for (Agent neighbour : agents)
					{
						// neighbours within the forward connection steps, also across the "zero index" bound
						if ((agentIndex1 < agentIndex2) && (agentIndex2 <= agentIndex1 + forwardConnections) || (agentIndex1 + forwardConnections >= nAgents ) &&
							( (agentIndex2 <= (agentIndex1 + forwardConnections) % nAgents) || (agentIndex1 < agentIndex2) ))
							agent.connectTo(neighbour);
						agentIndex2++;
					}
					agentIndex1++;
				}
				break;
			}
			case NETWORK_SMALL_WORLD:
			{
				double p;

				int agentIndex1 = 0;
				for (Agent agent : agents)
				{
					int forwardConnections = (int)connectionsPerAgent / 2;
					int agentIndex2 = 0;
					for (Agent neighbour : agents)
					{
						// neighbours within the forward connection steps, also across the "zero index" bound
						if ((agentIndex1 < agentIndex2) && (agentIndex2 <= agentIndex1 + forwardConnections) || (agentIndex1 + forwardConnections >= nAgents ) &&
							( (agentIndex2 <= (agentIndex1 + forwardConnections) % nAgents) || (agentIndex1 < agentIndex2) ))
						{
							if (owner.randomTrue(neighborLinkProbability))
								agent.connectTo(neighbour);
						}
						agentIndex2++;
					}
					agentIndex1++;
				}

				// This spreads the expected neighbour links lost by the first pass over the
				// remaining non-neighbour agents. For example, with 4 connections, probability
				// 0.95 and 105 agents: 0.05*4/(105-4-1) = 0.002.
				double actualProbability = (1-neighborLinkProbability) * connectionsPerAgent/(nAgents - connectionsPerAgent -1);
				p = actualProbability;

				connectPairsAtRandom(p);
				break;
			}
			case NETWORK_SCALE_FREE:
			{
				int nTotalIterations = 0;
				int neighbourIndex1 = 0;
				for (Agent neighbour1 : agents)
				{
					// The first scaleFreeM agents get no links of their own here. They only gain
					// links when later agents pick them.
					if (neighbourIndex1 >= scaleFreeM)
					{
						int nClosedNeighbours = 0;
						int sumK = 0;
                        for (int i = 0; i < scaleFreeM; i++)
						{
							// Draws a point on the combined degree of the earlier agents not yet
							// linked to this one. nTotalIterations is the total degree of the
							// network so far, and sumK removes agents already chosen in this
							// round, so each candidate is hit with probability k_i / SUM [k_j]
							// over the remaining ones.
							double intPoint = owner.uniform(nTotalIterations - sumK);
                            int partialSumK = 0;
                            int neighbourIndex2 = 0;
							for (Agent neighbour2 : agents)
							{
								if (neighbourIndex2 >= neighbourIndex1)
									break;
								if ( !neighbour1.isConnectedTo(neighbour2))
								{
									// The running sum only counts agents not yet connected to
									// neighbour1, which keeps it in step with the reduced range
									// used for intPoint.
									partialSumK += neighbour2.getConnectionsNumber();
									if (intPoint <= partialSumK)
									{
										neighbour1.connectTo(neighbour2);
										nClosedNeighbours++;
										sumK += neighbour2.getConnectionsNumber();
										break;
									}
								}
								neighbourIndex2++;
							}
						}
						// Each new link adds one connection at each end, so the total degree grows
						// by two per link. For example, 3 links made for this agent add 6.
						nTotalIterations += (nClosedNeighbours*2);
					}
					neighbourIndex1++;
				}

				break;
			}
			default:
			{
				owner.error("Environment: invalid network type");
				break;
			}
		}
	}

	public void setLayoutType(int layoutType)
	{
		this.layoutType = layoutType;
	}

	public int getLayoutType()
	{
		return layoutType;
	}

	public void applyLayout()
	{
		if (gisMap != null) {
			owner.error("Environment: applyLayout operation is not possible in GIS-based environment");
		}
		int nAgents = size();
		double centerX, centerY, R;
		// The ring is centred at (R, R), so it touches the left and top edges and fits inside the
		// smaller side.
		R = Math.min(width, height)/2;
		centerX = R;
		centerY = R;
		if (spaceType == SPACE_DISCRETE_2D)
		{
			// The grid is emptied so that every layout places agents into free cells again.
			for (Agent[] matrixString : grid)
			{
				Arrays.fill(matrixString, null);
			}
		}
		switch (layoutType)
		{
			case LAYOUT_USER_DEFINED:
				break;
			case LAYOUT_RANDOM:
			{
				owner.beforeStructureGeneration();
				if (spaceType == SPACE_CONTINUOUS_2D)
				{
					for (Agent agent : agents)
					{
						agent.stop();
						agent.x = owner.uniform(width);
						agent.y = owner.uniform(height);
					}
				}
				else
				{
					if (spaceType == SPACE_DISCRETE_2D)
					{
						for (Agent agent : agents)
						{
							int[] cell = findRandomEmptyCell();
							agent.row = cell[0];
							agent.column = cell[1];
							grid[agent.row][agent.column] = agent;
						}
					}
				}
				break;
			}
			case LAYOUT_ARRANGED:
			{
				if (spaceType == SPACE_CONTINUOUS_2D)
				{
					// Rows and columns follow the aspect ratio and are grown until they hold all
					// agents. For example, 10 agents on 500x500 gives 3x3 = 9 cells, which is too
					// few. Adding a row or a column gives 12 either way, so the final branch adds
					// a column, giving 3 rows and 4 columns.
					int nRows = (int)Math.sqrt(nAgents*(height/width));
					int nColumns = (int)Math.sqrt(nAgents*(width/height));
					if (nRows*nColumns < nAgents)
					{
						if ( ((nRows+1)*nColumns < nAgents) && (nRows*(nColumns+1) < nAgents) )
						{
							nRows++;
							nColumns++;
						}
						else
						{
							if (((nRows+1)*nColumns >= nAgents) && (nRows*(nColumns+1) < nAgents))
								nRows++;
							else
							{
								if (((nRows+1)*nColumns < nAgents) && (nRows*(nColumns+1) >= nAgents))
									nColumns++;
								else
								{
									if ((nRows+1)*nColumns < nRows*(nColumns+1))
										nRows++;
									else
										nColumns++;
								}
							}
						}
					}
					double dx, dy;
					// A single column or row gets zero spacing, so the formula never divides by
					// zero.
					dx = nColumns!=1 ? width/(nColumns-1) : 0;
					dy = nRows!=1 ? height/(nRows-1) : 0;
					int i = 0;
					for (Agent agent : agents)
					{
						agent.stop();
						agent.x = (i%nColumns)*dx;
						agent.y = (i/nColumns)*dy;
						i++;
					}
				}
				else
				{
					if (spaceType == SPACE_DISCRETE_2D)
					{
						int i = 0;
						for (Agent agent : agents)
						{
							int ncolumns = grid[0].length;
							agent.row = i/ncolumns;
							agent.column = i%ncolumns;
							grid[agent.row][agent.column] = agent;
							i++;
						}
					}
				}
				break;
			}
			case LAYOUT_RING:
			{
				requireSpaceType(SPACE_CONTINUOUS_2D);
				int i = 0;
				for (Agent agent : agents)
				{
					agent.stop();
					// (i << 1) is 2*i, so the agents are spaced at equal angles of 2*PI/nAgents
					// around the ring.
					agent.x = centerX + R*Math.cos((i << 1)*Math.PI/nAgents);
					agent.y = centerY + R*Math.sin((i << 1)*Math.PI/nAgents);
					i++;
				}
				break;
			}
			case LAYOUT_SPRING_MASS:
			{
				requireSpaceType(SPACE_CONTINUOUS_2D);
				int i = 0;
				for (Agent agent : agents)
				{
					agent.stop();
					// initial positions on a ring
					agent.x = centerX + R*Math.cos((i << 1)*Math.PI/nAgents);
					agent.y = centerY + R*Math.sin((i << 1)*Math.PI/nAgents);
					i++;
				}

				double[] forceX = new double[nAgents];
				double[] forceY = new double[nAgents];
				double[] speedX = new double[nAgents];
				double[] speedY = new double[nAgents];

				double springLength = R/8;
				double protectedRange = R/16;  // repulsion applies only within this distance
				double springConstant = 0.03;  // spring constant for attraction force
				double gravityConstant = 0.08;  // gravity constant for repulsion force
				double damping = 0.5;

				double minX = Double.POSITIVE_INFINITY;
				double maxX = Double.NEGATIVE_INFINITY;
				double minY = Double.POSITIVE_INFINITY;
				double maxY = Double.NEGATIVE_INFINITY;

				// The simulation always runs a fixed 10 iterations. It does not test whether the
				// layout has settled.
				for (int iterCount = 0; iterCount <10; iterCount++)
				{

					// Attraction by neighbour links
					i = 0;
					for (Agent agent1 : agents)
					{
						forceX[i] = 0;
						forceY[i] = 0;
						if (agent1.getConnectionsNumber() > 0)
						{
							Iterator<Agent> iterator = agent1.getConnections().iterator();
							while( iterator.hasNext() )
							{
								Agent agent2 = iterator.next();
								double xD = agent1.x - agent2.x;
								double yD = agent1.y - agent2.y;
								double dist = agent1.distanceTo(agent2);
								// The spring pulls linked agents together when they are farther
								// apart than springLength and pushes them apart when closer.
								double F = springConstant*(springLength - dist);
								forceX[i] += F*xD/dist;
								forceY[i] += F*yD/dist;
							}
						}
						i++;
					}

					// Gravity
					i=0;
					for (Agent agent1:agents)
					{
						for (Agent agent2:agents)
						{
							if (agent1 == agent2)
								continue;
							double xD = agent1.x - agent2.x;
							double yD = agent1.y - agent2.y;
							double dist = agent1.distanceTo(agent2);
							// The negated form also takes this branch when dist is NaN.
							if (!(dist > protectedRange))
							{
								// The distance squared is floored at 1, so agents very close
								// together get at most gravityConstant of repulsion.
								double F = gravityConstant/Math.max(1, dist*dist);
								forceX[i] += F*xD/dist;
								forceY[i] += F*yD/dist;
							}
						}
						i++;
					}

					//new speeds
					for (int k = 0; k < nAgents; k++)
					{
						// The damping term removes half of the previous speed on each iteration.
						speedX[k] += (forceX[k]-speedX[k]*damping);
						speedY[k] += (forceY[k]-speedY[k]*damping);
					}

					//new positions
					minX = Double.POSITIVE_INFINITY;
					maxX = Double.NEGATIVE_INFINITY;
					minY = Double.POSITIVE_INFINITY;
					maxY = Double.NEGATIVE_INFINITY;
					double newX;
					double newY;
					i = 0;
					for (Agent agent : agents)
					{
						newX = agent.x + speedX[i];
						newY = agent.y + speedY[i];
						agent.x = newX;
						agent.y = newY;
						if (newX < minX)
							minX = newX;
						if (newX > maxX)
							maxX = newX;
						if (newY < minY)
							minY = newY;
						if (newY > maxY)
							maxY = newY;
						i++;
					}
				}

				// scale system to fit plane
				double scaleX = maxX > minX ? width/(maxX - minX) : 0;
				double scaleY = maxY > minY ? height/(maxY - minY) : 0;
				for (Agent agent : agents)
				{
					agent.x = (agent.x-minX)*scaleX;
					agent.y = (agent.y-minY)*scaleY;
				}
				break;
			}
			default:
			{
				owner.error("Environment: invalid layout type");
				break;
			}
		}

	}

	public String toString()
	{
		String str = "Environemnt\n";
		str += "  Steps:\t" + (stepsEnabled == 0 ? "disabled" : "enabled") + "\n";
		str += "  Space:\t" + spaceTypeToString(spaceType);
		if (gisMap != null) {
			str += ", based on GIS map";
		}
		str += "\n";
		str += "  Width:\t" + Utilities.format(width) + "\n";
		str += "  Height:\t" + Utilities.format(height) + "\n";
		if (spaceType == SPACE_DISCRETE_2D)
		{
			str += "  Rows:\t\t" + Utilities.format(grid.length) + "\n";
			str += "  Columns:\t" + Utilities.format(grid[0].length) + "\n";
			str += "  Neighborhood:\t" + (neighborhoodType ==NEIGHBORHOOD_EUCLIDEAN ? "Euclidean" : "Moore") + "\n";
		}
		str += "  Network:\t" + describeNetwork() + "\n";
		if (gisMap == null) {
			str += "  Layout:\t" + layoutTypeToString(layoutType) + "\n";
		}
		str += "Contains:\t" + agents.size() + " agents";
		return str;
	}
    
    public static String spaceTypeToString(int spaceType)
    {
        switch (spaceType)
        {
            case SPACE_CONTINUOUS_2D:
                return "Continuous 2D";
            case SPACE_DISCRETE_2D:
                return "Discrete 2D";
            default:
                return "unknown";
        }
    }

    public static String layoutTypeToString(int layoutType)
    {
        switch (layoutType) {
			case LAYOUT_USER_DEFINED:
				return "User-defined";
			case LAYOUT_RANDOM:
				return "Random";
			case LAYOUT_ARRANGED:
				return "Arranged";
			case LAYOUT_RING:
				return "Ring";
			case LAYOUT_SPRING_MASS:
				return "Spring-mass";
			default:
				return "unknown";
		}
    }
	
	/**
	 * Tries each pair of agents once, connecting it with probability p.
	 */
	private void connectPairsAtRandom(double p)
	{
		int agentIndex1 = 0;
		for (Agent agent : agents)
		{
			int agentIndex2 = 0;
			for (Agent neighbour : agents)
			{
				if (agentIndex1 < agentIndex2++ && owner.randomTrue(p))
				{
					agent.connectTo(neighbour);
				}
			}
			agentIndex1++;
		}
	}

	private void requireEmpty()
	{
		// Counts agents inside replicated collections as well as plain agents.
		if (agents.size() > 0)
		{
			owner.error("Environment: This operation is only possible in empty environment");
		}
	}

	private void requireSpaceType(int requiredSpaceType)
	{
		if (spaceType != requiredSpaceType)
		{
			owner.error("Environment: This functionality requires space type " + requiredSpaceType  );
		}
	}

	private void performStep()
	{
		onBeforeStep();
		for (Agent agent : agents)
		{
			agent.onBeforeStep();
		}
		for (Agent agent : agents)
		{
			agent.onStep();
		}
		onAfterStep();
	}

	private String describeNetwork()
	{
		switch (networkType)
		{
			case NETWORK_USER_DEFINED:
				return "User-defined";
			case NETWORK_RANDOM:
				return "Random, " + Utilities.format(connectionsPerAgent) + " connections per agent";
			case NETWORK_ALL_IN_RANGE:
				return "Agents with distance less than " + Utilities.format(connectionRange) +  (gisMap != null ? " meters" : "") + " are connected";
			case NETWORK_RING_LATTICE:
				return "Ring lattice, " + Utilities.format(connectionsPerAgent) + " connections per agent";
			case NETWORK_SMALL_WORLD:
				return "Small world, " + Utilities.format(connectionsPerAgent) + " connections per agent and " + Utilities.format(neighborLinkProbability) + " probability of short connections";
			case NETWORK_SCALE_FREE:
				return "Scale free, M = " + Utilities.format(scaleFreeM);
			default:
				return "unknown";
		}
	}


	/**
	 * Container class that stores and manages agents
	 */
	public static class AgentCollection extends AbstractCollection<Agent> implements Serializable
	{
        private static final long serialVersionUID = 1779211459350415826L;
		/**
		 * Holds plain Agent objects and whole ActiveObjectCollections of replicated agents. Size,
		 * indexing and iteration flatten both kinds.
		 */
		LinkedList<Object> items = new LinkedList<Object>();

		public int size()
		{
			int nAgents = 0;
			for (Object obj : items)
			{
				if (obj instanceof Agent) {
					nAgents++;
				} else {
					ActiveObjectCollection aoCol = (ActiveObjectCollection) obj;
					nAgents += aoCol.size();
				}
			}
			return nAgents;
		}

		public Iterator<Agent> iterator()
		{
			return new AgentIterator();
		}

		public Agent get(int index)
		{
			int i = 0;
			for (Object obj : items)
			{
				if (obj instanceof Agent) {
					if (i == index)
						return (Agent) obj;
					i++;
				} else {
					ActiveObjectCollection aoCol = (ActiveObjectCollection) obj;
					int n = aoCol.size();
					// The index is mapped into the collection by subtracting the count of agents
					// that come before it.
					if (i + n > index)
						return (Agent) aoCol.get(index - i);
					i += n;
				}
			}
			return null;
		}

		// assumes that list contains proper ActiveObjects or ActiveObjectCollections
		final void addItem(Object obj)
		{
			items.add(obj);
		}

		// assumes that list contains proper ActiveObjects or ActiveObjectCollections
		final boolean removeItem(Object item)
		{
			return items.remove(item);
		}

		// assumes that list contains proper ActiveObjects or ActiveObjectCollections
		final boolean containsItem(Object item)
		{
			return items.contains(item);
		}

		private final class AgentIterator implements Iterator
		{
			private ListIterator<?> listIterator;
			private Iterator<? extends Agent> agentIterator;
			private AgentCollection collection;

			AgentIterator()
			{
				listIterator = items.listIterator();
				advance();
			}

			public final boolean hasNext()
			{
				if (agentIterator != null)
					return true;
				return listIterator.hasNext();
			}

			private Agent nextAgent()
			{
				Agent el;
				if (agentIterator != null) {
					el = agentIterator.next();
				} else {
					el = (Agent) listIterator.next();
				}
				advance();
				return el;
			}

			public final void remove()
			{
				// Agents are removed through the environment instead, so that the grid and the
				// collection entries stay consistent.
				throw new RuntimeException("Illegal way to remove agents");
			}

			/**
			 * After this runs, either agentIterator has a pending element, or listIterator stands
			 * before a plain Agent or at the end. hasNext relies on this. Empty collections are
			 * skipped here.
			 */
			private void advance()
			{
				if (agentIterator != null) {
					if (agentIterator.hasNext())
						return;
					agentIterator = null;
				}
				while (listIterator.hasNext()) {
					Object listItem = listIterator.next();
					if (listItem instanceof Agent) {
						// Steps back so that the next call to next() on the list returns this
						// agent itself.
						listIterator.previous();
						return;
					}
					ActiveObjectCollection aoCol = (ActiveObjectCollection) listItem;
					agentIterator = aoCol.iterator();
					if (agentIterator.hasNext())
						return;
					agentIterator = null;
				}
			}

			public final Object next()
			{
				return nextAgent();
			}
		}
	}

	private final class TickEvent extends com.xj.anylogic.engine.EventTimeout {
		private Environment environment;

        private static final long serialVersionUID = 6527659793915075829L;

        TickEvent()
		{
			super(owner);
			environment = Environment.this;
		}

		public final String getName() {
  			return "tick";
 		}
		
		public final void execute()
		{
			super.execute();
			// Within one tick, all onBeforeStep calls finish before any agent's onStep runs.
			environment.onBeforeStep();
			for (Agent agent : environment.agents)
			{
				agent.onBeforeStep();
			}
			for (Agent agent : environment.agents)
			{
				agent.onStep();
			}
			environment.onAfterStep();
			// Each tick reschedules itself using the current timeStep. A change made through
			// enableSteps takes effect from the next tick.
			schedule(Environment.this.timeStep);
		}
	}
}
