/*
 * Stand-in for sun.reflect.Reflection, which JDK 8 had and later JDKs do not: only the
 * getCallerClass(int) that ConnectionPoolHelper calls. See the README.
 */
package com.norrifen.dao.factory;

import java.lang.StackWalker.StackFrame;

public class Reflection {

	private static final StackWalker WALKER = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

	/**
	 * The class at this depth of the calling stack: 0 is Reflection itself, 1 its caller. Null
	 * past the end of the stack.
	 */
	public static Class<?> getCallerClass(int depth) {
		return WALKER.walk(frames -> frames.skip(depth).findFirst().map(StackFrame::getDeclaringClass).orElse(null));
	}
}
