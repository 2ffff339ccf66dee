/*
 * One deferred call; ActionQueue.flush runs each execute once, in queue order.
 */
package com.cyvatix.mergeSdk.merge.action;

/**
 * A call kept until the SDK is initialised.
 */
public interface PendingAction
{
	void execute();
}
