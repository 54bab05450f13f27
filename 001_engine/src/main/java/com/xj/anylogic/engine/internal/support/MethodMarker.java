/*
 * Method-only marker annotation; SOURCE retention drops it at compile time, so reflection never
 * sees it.
 */
package com.xj.anylogic.engine.internal.support;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Source-level marker for methods.
 */
@Target({
	ElementType.METHOD
})
@Retention(RetentionPolicy.SOURCE)
public @interface MethodMarker {}
