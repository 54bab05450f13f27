/*
 * Sink through which a job body reports percent values and messages.
 */
package com.xj.anylogic.engine.internal.progress;

public interface ProgressListener
{
	  void reportPercent(int percent);
	  void reportMessage(String message);
	}
