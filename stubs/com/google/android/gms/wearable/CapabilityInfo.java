/*
 * Stand-in for the Wear data layer's answer to a capability query: the nodes that have it.
 */
package com.google.android.gms.wearable;

import java.util.Set;

public class CapabilityInfo
{
	private final Set<Node> nodes;

	public CapabilityInfo(Set<Node> nodes)
	{
		this.nodes = nodes;
	}

	public Set<Node> getNodes()
	{
		return nodes;
	}
}
