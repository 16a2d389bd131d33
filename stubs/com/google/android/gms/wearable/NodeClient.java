/*
 * Stand-in for the Wear data layer's node client (see Wearable).
 */
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class NodeClient
{
	public Task<List<Node>> getConnectedNodes()
	{
		return new Task<>(new ArrayList<>(Wearable.nodes), null);
	}
}
