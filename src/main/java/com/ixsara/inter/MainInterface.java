package com.ixsara.inter;

public interface MainInterface {
	/**
	 * Receives a status code with its URL; status meanings rest with callers.
	 */
	public void refresh(int status, String url);
}
