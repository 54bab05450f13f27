package com.xj.anylogic.engine.internal.progress;

import javax.swing.SwingUtilities;

/**
 * A computational job which is fulfilled in a background thread.<br><br>
 * This class is used by ProgressJobs.DialogJob.
 * 
 * 
 * - <compute> function runs in a separate thread started by start()
 * 
 * 
 * - When <compute> completes or fails, <onFinished> is invoked on the event dispatch thread
 * 
 * 
 * - awaitResult() waits until the thread finishes and returns the computed result
 * 
 * 
 * @param <T> a result type
 */
abstract class BackgroundJob<T>
{
	/**
	 * Reads the result under the object's lock.
	 */
	private synchronized T readResult()
	{
	  return this.result;
	}

	synchronized void setResult(final T result)
	{
	  this.result = result;
	}
	
	/**
	 * The computed result.
	 */
	private T result;
	
  ThreadHolder threadHolder;

	/**
	 * Computes the result in the background thread.
	 * @return a result to store; <onFinished> is invoked afterwards on the event dispatch thread
	 */
  public abstract T compute();
  
	/**
	 * Called on the event dispatch thread after <compute> has completed or failed.
	 */
  public void onFinished()
  {
  }
  
  /**
   * Cancels asynchronous thread work.
   */
  private void cancel()
  {
    // Clears the holder even if interrupting has no effect, so awaitResult returns without
    // waiting.
    Thread thread;
    if ((thread = threadHolder.getThread()) != null)
    {
      thread.interrupt();
    }
    threadHolder.clearThread();
  }

  /**
   * Loops because the worker clears the holder before finishing; returns null if the waiting
   * thread is interrupted, leaving its interrupt flag set.
   */
  public final T awaitResult()
  {
		Thread thread;
		while ((thread = threadHolder.getThread()) != null)
		{
			try
			{
				thread.join();
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				return null;
			}
		}
		return readResult();
  }
  
  public BackgroundJob()
  {
    final Runnable finishTask = new Runnable()
    {
      @Override
      public final void run()
      {
        BackgroundJob.this.onFinished();
      }
    };
	 
    Runnable jobTask = new Runnable()
    {

      @Override
      public final void run()
      {
        try 
				{
					// The holder is cleared in finally so awaitResult stops waiting even when
					// compute throws; in that case onFinished is never posted.
					BackgroundJob.this.setResult(BackgroundJob.this.compute());
				}
				finally
				{
				  BackgroundJob.this.threadHolder.clearThread();
				}
					
        // finalize
        SwingUtilities.invokeLater(finishTask);
      }
    };
    // The thread is created here but only runs after start(); until then awaitResult would join an
    // unstarted thread, which returns at once.
    final Thread thread = new Thread(jobTask);
    this.threadHolder = new ThreadHolder(thread);
  }
  
  /**
   * Starts compute job
   */
	public final void start()
	{
		Thread thread;
		// Once the job has finished the holder is empty, so calling start() again does nothing.
		if ((thread = this.threadHolder.getThread()) != null)
		{
			thread.start();
		}
	}
	
	/**
	 * Holds the worker thread; the reference is cleared to <code>null</code>
	 * once the job has finished.
	 */
	private static final class ThreadHolder
	{
    private Thread thread;

    ThreadHolder(final Thread pThread)
    {
      this.thread = pThread;
    }

    final synchronized Thread getThread()
    {
      return this.thread;
    }
    
    final synchronized void clearThread()
    {
      this.thread = null;
    }

	}

}
