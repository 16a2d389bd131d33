/*
 * Stand-in for a device of the Wear data layer: a watch connected with Wearable.connect, with the
 * capabilities its app advertises. Its app (if any) receives what the phone sends it; send() is the
 * app sending a message to the phone.
 */
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class Node
{
	public final String id;
	public final Set<String> capabilities;
	public MessageClient.OnMessageReceivedListener app;

	Node(String id, String... capabilities)
	{
		this.id = id;
		this.capabilities = new HashSet<>(Arrays.asList(capabilities));
	}

	public String getId()
	{
		return id;
	}

	public void send(String path, byte[] data)
	{
		for (MessageClient.OnMessageReceivedListener listener : new ArrayList<>(Wearable.listeners))
		{
			listener.onMessageReceived(new MessageEvent(path, data));
		}
	}
}
