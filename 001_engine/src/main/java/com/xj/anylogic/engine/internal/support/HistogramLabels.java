/*
 * Holds histogram label strings: most are quoted names that end in a semicolon, shaped like items
 * of a semicolon-separated list, while a few are plain unquoted words.
 */
package com.xj.anylogic.engine.internal.support;

/**
 * This interface holds string constants with histogram-related labels.
 */
public interface HistogramLabels {

	/**
	 * Two quoted names joined by one semicolon, with no trailing semicolon, unlike the single
	 * quoted labels below.
	 */
	public static final String axesLabel = "\"x\";\"y\"";
	public static final String envelopesLabel = "\"Envelopes\";";
	public static final String countLabel = "\"Count\";";
	public static final String integralLabel = "\"Integral\";";
	public static final String valuesRangeLabel  = "\"Values Range\";";
	/**
	 * Unquoted and without a semicolon, like the enabled and disabled labels, so it differs in
	 * form from the quoted labels around it.
	 */
	public static final String fixedLabel  = "Fixed";
	public static final String autoDetectedLabel  = "Automatically detected";
	public static final String numberOfIntervalsLabel = "\"Number Of Intervals\";";
	public static final String percentilesLabel = "\"Percentiles\";";
	public static final String enabledLabel  = "Enabled";
	public static final String disabledLabel  = "Disabled";
	public static final String lowPercentLabel = "\"Low Percent\";";
	public static final String highPercentLabel = "\"High Percent\";";
	public static final String initialIntervalWidthLabel = "\"Initial Interval Width\";";
	
}
