/*
 * Bridges a Cordova web app to one paired wearable over the Wearable messaging API. The
 * "onConnect" action registers this object for incoming messages and connects a GoogleApiClient.
 * It then requires exactly one connected node that advertises the "cordova_messaging_wear"
 * capability, keeps that node's id in nodeId and sends it a details request. Replies arrive in
 * onMessageReceived and are reported through the callbackContext stored by the latest execute
 * call. The token actions send their first argument to nodeId, so they depend on an earlier
 * onConnect having set it.
 */
package com.zalrinix.digx.mobile.android.plugins;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.util.List;
import java.util.Set;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidWearPlugin extends CordovaPlugin implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
		CapabilityClient.OnCapabilityChangedListener, MessageClient.OnMessageReceivedListener {

	/**
	 * Built and connected in connectToWear, but its connection callbacks below do nothing.
	 */
	public GoogleApiClient apiClient;
	/**
	 * Reachable nodes that have the companion capability, filled in by findCompanionApp.
	 */
	public Set<Node> connectedNodes;
	/**
	 * Size of the most recent connected-node list.
	 */
	public int nodeCount = 0;
	/**
	 * Target of every outgoing message and the value added to the details reply; set to null at
	 * the start of each node query.
	 */
	public String nodeId = null;

	/**
	 * Replaced on every execute call, so asynchronous results from an earlier onConnect go to
	 * whichever callback the latest action supplied.
	 */
	public CallbackContext callbackContext;

	public final void connectToWear(final CallbackContext callbackContext) {

		Context context = this.cordova.getActivity().getApplicationContext();
		
		// Register the message listener
		Wearable.getMessageClient(context).addListener(this);

		// Connect an API client with the Wearable API
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context);			
		// If the Wearable API is not available, it is skipped rather than failing the build.
		builder.addApiIfAvailable(Wearable.API);		
		apiClient = builder.build();	
		apiClient.connect();		
		
		// The node lookup does not wait for apiClient to connect; its outcome reaches JavaScript
		// later through callbackContext.
		queryConnectedNodes(context);

	}

	/**
	 * Query the connected nodes
	 * 
	 * @param context
	 */
	public final void queryConnectedNodes(Context context) {
		// Cleared so a lookup that fails leaves no earlier node as the target.
		this.nodeId = null;

		// Checks for connected nodes
		Task<List<Node>> nodeListTask = Wearable.getNodeClient(context).getConnectedNodes();
		nodeListTask.addOnSuccessListener(new OnSuccessListener<List<Node>>() {
			@Override
			public void onSuccess(List<Node> nodes) {
				// For example, 0 nodes gives WATCH_NOT_CONNECTED, 2 gives
				// MULTIPLE_WATCHES_CONNECTED, and exactly 1 moves on to the capability check.
				nodeCount = nodes.size();

				if (nodeCount == 0) { // If no connected nodes.
					callbackContext.error("WATCH_NOT_CONNECTED");
				} else if (nodeCount > 1) { // If multiple nodes are connected.
					callbackContext.error("MULTIPLE_WATCHES_CONNECTED");
				} else {
					// Only 1 node is connected, find the companion app.
					findCompanionApp();
				}
			}
		});
		nodeListTask.addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(final Exception e) {
				// A failed query is reported the same way as having no watch.
				callbackContext.error("WATCH_NOT_CONNECTED");
			}
		});
	}

	/**
	 * Look for the companion app on the wearable
	 * 
	 */
	public final void findCompanionApp() {
		Task<CapabilityInfo> capabilityInfoTask =
				Wearable.getCapabilityClient(this.cordova
						.getActivity().getApplicationContext())
						.getCapability("cordova_messaging_wear",
								CapabilityClient.FILTER_REACHABLE);
		capabilityInfoTask
				.addOnSuccessListener(new OnSuccessListener<CapabilityInfo>() {
					@Override
					public void onSuccess(CapabilityInfo capabilityInfo) {
						// FILTER_REACHABLE limits the result to nodes that can be reached now.
						connectedNodes = capabilityInfo.getNodes();
						if (connectedNodes.size() == 0) {
							callbackContext.error("APP_NOT_FOUND");
							return;
						}

						// A Set has no index, so the loop breaks after the first node that
						// iteration yields.
						for (Node node : connectedNodes) {
							nodeId = node.getId();
							// The request goes out on "/sendWearDetailsToPhone", the same path
							// onMessageReceived handles for the reply.
							sendMessageToNode("Send wear details");
							// Only the first node is used.
							break;
						}

					}
				});
		capabilityInfoTask.addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				callbackContext.error("GENERIC_ERROR");
			}
		});

	}

	/**
	 * OnMessageReceived listener
	 * Handles messages sent from the wearable.
	 */
	@Override
	public void onMessageReceived(MessageEvent messageEvent) {

		// The payload bytes are decoded with the platform default charset.
		String message = new String(messageEvent.getData());
		
		if(messageEvent.getPath().equals("/sendWearDetailsToPhone")) {
			JSONObject response;
			
			try {
				
				// The watch's details must parse as a JSON object; nodeId is added so the script
				// knows which node answered.
				response = new JSONObject(message);
				response.put("nodeId", nodeId);
			} catch (JSONException jsonEx) {
				jsonEx.printStackTrace();
				callbackContext.error("GENERIC_ERROR");
				return;
			}
			
			final PluginResult result = new PluginResult(PluginResult.Status.OK, response);
			// Keeping the callback open lets the later registration result use the same context.
			result.setKeepCallback(true);
			callbackContext.sendPluginResult(result);
		} else if(messageEvent.getPath().equals("/sendRegistrationConfirmationToPhone")) {
			// success and error without keepCallback end the callback.
			callbackContext.success("REGISTRATION_COMPLETE");
		} else if(messageEvent.getPath().equals("/sendRegistrationFailureToPhone")) {
			callbackContext.error("GENERIC_ERROR");
		}
		
	}

	/**
	 * The returned Task is not observed, so a failed send is never reported to JavaScript.
	 */
	public final void sendMessageToNode(String message) {
		Context context = this.cordova.getActivity().getApplicationContext();
		// Send a message to the selected node
		Wearable.getMessageClient(context)
				.sendMessage(nodeId, "/sendWearDetailsToPhone",
						message.getBytes());
	}

	/**
	 * Send data to wearable
	 * 
	 * @param args
	 * @throws JSONException
	 */
	public final void sendJwtToken(CordovaArgs args) throws JSONException {
		Context context = this.cordova.getActivity().getApplicationContext();
		// The payload is the first argument; if it is absent, getString throws JSONException.
		String payloadString = args.getString(0);
		Wearable.getMessageClient(context).sendMessage(nodeId,
				"/sendJwtTokenToWearable", payloadString.getBytes());
	}

	/**
	 * Send snapshot data to wearable
	 * 
	 * @param args
	 * @throws JSONException
	 */
	public final void sendSnapshotJwtToken(CordovaArgs args) throws JSONException {
		Context context = this.cordova.getActivity().getApplicationContext();
		String payloadString = args.getString(0);
		Wearable.getMessageClient(context).sendMessage(nodeId,
				"/sendSnapshotJwtTokenToWearable", payloadString.getBytes());
	}

	@Override
	public boolean execute(String action, CordovaArgs args,
			final CallbackContext callbackContext) throws JSONException {
		// Stored before dispatch so the asynchronous listeners report through this callback.
		this.callbackContext = callbackContext;
		if ("onConnect".equals(action)) {
			this.connectToWear(callbackContext);
		} else if ("sendTokens".equals(action)) {
			this.sendJwtToken(args);
		} else if ("sendSnapshotToken".equals(action)) {
			this.sendSnapshotJwtToken(args);
		} else {
			// Returning false tells Cordova the action is unknown.
			return false;
		}
		return true;
	}

	/**
	 * No work is done on connect; node discovery is started directly from connectToWear.
	 */
	@Override
	public void onConnected(Bundle bundle) {
		
		
	}

	@Override
	public void onConnectionSuspended(int cause) {
		
		
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		
		
	}

	/**
	 * Capability changes are ignored, so the node is chosen only during onConnect.
	 */
	@Override
	public void onCapabilityChanged(CapabilityInfo capabilityInfo) {
	}
}
