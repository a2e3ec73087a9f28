/*
 * Callbacks for a task's start, progress values and finish, keyed by task id.
 */
package com.ixsara.inter;

public interface RefreshInterface {
	public void runPreExecute(int taskId);
	public void runProgressUpdate(int taskId, Object[] values);
	public void runPostExecute(int taskId);
}
