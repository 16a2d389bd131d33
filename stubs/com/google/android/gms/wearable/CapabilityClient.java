/*
 * Stand-in for the Wear data layer's capability client (see Wearable). Every connected watch is
 * reachable.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;

import java.util.LinkedHashSet;
import java.util.Set;

public class CapabilityClient
{
	public static final int FILTER_REACHABLE = 1;

	public interface OnCapabilityChangedListener
	{
		void onCapabilityChanged(CapabilityInfo capabilityInfo);
	}

	/** The connected watches whose app advertises the capability. */
	public Task<CapabilityInfo> getCapability(String capability, int filter)
	{
		Set<Node> nodes = new LinkedHashSet<>();
		for (Node node : Wearable.nodes)
		{
			if (node.capabilities.contains(capability))
			{
				nodes.add(node);
			}
		}
		return new Task<>(new CapabilityInfo(nodes), null);
	}
}
