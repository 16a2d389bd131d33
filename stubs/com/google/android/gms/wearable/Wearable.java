/*
 * Stand-in for Google Play services' Wear data layer, which this machine lacks (no Play services,
 * no watch). It is in-process: a run or test connects watches with connect(...); what the phone
 * sends a watch reaches that watch's app (Node.app), and what a watch sends (Node.send) reaches the
 * phone's MessageClient listeners.
 */
package com.google.android.gms.wearable;

import android.content.Context;

import com.google.android.gms.common.api.Api;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Wearable
{
	public static final Api API = new Api();

	/** The watches connected to the phone. */
	public static final List<Node> nodes = new ArrayList<>();

	/** The phone's listeners of messages from watches. */
	public static final Set<MessageClient.OnMessageReceivedListener> listeners = new LinkedHashSet<>();

	/** Connects a watch whose app advertises the given capabilities. */
	public static Node connect(String id, String... capabilities)
	{
		Node node = new Node(id, capabilities);
		nodes.add(node);
		return node;
	}

	public static MessageClient getMessageClient(Context context)
	{
		return new MessageClient();
	}

	public static NodeClient getNodeClient(Context context)
	{
		return new NodeClient();
	}

	public static CapabilityClient getCapabilityClient(Context context)
	{
		return new CapabilityClient();
	}
}
