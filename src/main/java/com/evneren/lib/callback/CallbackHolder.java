/*
 * Wraps a nested Listener interface that declares no methods.
 */
package com.evneren.lib.callback;

public final class CallbackHolder
{
	public interface Listener
	{

	}
}
