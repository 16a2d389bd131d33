/*
 * Stand-in for Google Play services' API client: the services of these stand-ins run in-process,
 * so there is nothing to connect to.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient
{
	public void connect()
	{
	}

	public interface ConnectionCallbacks
	{
		void onConnected(Bundle bundle);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener
	{
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder
	{
		public Builder(Context context)
		{
		}

		/** Every API of these stand-ins is available. */
		public Builder addApiIfAvailable(Api api)
		{
			return this;
		}

		public GoogleApiClient build()
		{
			return new GoogleApiClient();
		}
	}
}
