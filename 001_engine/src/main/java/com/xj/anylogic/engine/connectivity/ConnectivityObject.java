/*
 * Base for named connectivity objects with a one-way destroyed state: destroy runs the onDestroy
 * hook at most once, and subclasses call checkNotDestroyed to reject use after destruction.
 */
package com.xj.anylogic.engine.connectivity;

abstract class ConnectivityObject extends StatementListener
{
  private static final long serialVersionUID = -8305985076036232734L;

	private final String name;
	
	private boolean destroyed = false;
	
	protected ConnectivityObject(final String name)
	{
		this.name = name;
	}
	
	public final String getName()
	{
		return name;
	}
	
	private String describe()
	{
		return this.name + " : " + getDescription();
	}
	
	protected abstract String getDescription();
	
	public final void destroy()
	{
		if (!destroyed)
		{
			// The flag is set only after the hook returns, so if onDestroy throws, a later destroy
			// call runs it again.
			onDestroy();
			destroyed = true;
		}
	}
	
	protected void onDestroy()
	{
		// template method
	}
	
	protected final void checkNotDestroyed()
	{
		if (destroyed)
			throw new RuntimeException("Connectivity object is destroyed: " + describe());
	}
	
	@Override
	public String toString()
	{
		return describe();
	}
}
