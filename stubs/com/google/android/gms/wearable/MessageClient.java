/*
 * Stand-in for the Wear data layer's message client (see Wearable): the phone's listeners and its
 * messages to connected watches.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;

public class MessageClient
{
	private static int requests;

	public interface OnMessageReceivedListener
	{
		void onMessageReceived(MessageEvent messageEvent);
	}

	public Task<Void> addListener(OnMessageReceivedListener listener)
	{
		Wearable.listeners.add(listener);
		return new Task<>(null, null);
	}

	/** Delivers the message to the app of the connected watch nodeId; the task gives the request id. */
	public Task<Integer> sendMessage(String nodeId, String path, byte[] data)
	{
		for (Node node : Wearable.nodes)
		{
			if (node.id.equals(nodeId))
			{
				if (node.app != null)
				{
					node.app.onMessageReceived(new MessageEvent(path, data));
				}
				return new Task<>(++requests, null);
			}
		}
		return new Task<>(null, new IllegalStateException("TARGET_NODE_NOT_CONNECTED"));
	}
}
