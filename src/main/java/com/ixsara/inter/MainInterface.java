package com.ixsara.inter;

public interface MainInterface {
	/**
	 * Receives an action code with its argument, usually a package name; action meanings rest with
	 * callers.
	 */
	public void refresh(int action, String packageName);
}
