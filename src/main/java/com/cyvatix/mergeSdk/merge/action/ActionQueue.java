/*
 * Holds deferred actions in a synchronized list until flush runs them.
 */
package com.cyvatix.mergeSdk.merge.action;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the calls made before init and runs them in order on flush.
 */
public class ActionQueue
{
	private final List<PendingAction> actions = new ArrayList<PendingAction>();

	public synchronized void enqueue(PendingAction action)
	{
		actions.add(action);
	}

	/**
	 * The list is copied and cleared under the lock and run outside it, so an action may enqueue
	 * again; such an action waits for the next flush.
	 */
	public void flush()
	{
		List<PendingAction> ready;
		synchronized (this)
		{
			ready = new ArrayList<PendingAction>(actions);
			actions.clear();
		}
		for (PendingAction action : ready)
		{
			action.execute();
		}
	}
}
