package com.xj.anylogic.engine.internal.support;

/**
 * The parts of a method or type that a {@link MemberSelector} can select.
 */
public enum MemberPart {
	/**
	 * Reordering these constants changes their ordinal() values.
	 */
	NAME,
	ARGUMENTS
}
