package com.xj.anylogic.engine.internal.support;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A member selector determines which parts of an annotated method or type are considered. By default, the name and
 * the arguments are selected.
 */
@SuppressWarnings("javadoc")
@Target(value = {ElementType.METHOD, ElementType.TYPE})
@Retention(value = RetentionPolicy.SOURCE)
public @interface MemberSelector {
	// SOURCE retention means the compiler discards this annotation, so it cannot be read by
	// reflection at run time.
	public MemberPart[] members() default {MemberPart.NAME, MemberPart.ARGUMENTS };

}
