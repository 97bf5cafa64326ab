/*
 * Lists the kinds of thread pool, and fromString matches names regardless of case, so "fixed"
 * gives FIXED.
 */
package com.elnovio.execution;

public enum Type {
	FIXED,
	CACHED,
	SINGLE,
	FORKJOIN,
	J2EE_MANAGED;

	public static Type fromString(final String name) throws IllegalArgumentException {
		return valueOf((name == null) ? "" : name.toUpperCase());
	}
}
