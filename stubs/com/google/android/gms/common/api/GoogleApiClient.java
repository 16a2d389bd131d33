/*
 * Stand-in for Google Play services' API client: it keeps the APIs it was built with and connects
 * to the in-process services of these stand-ins.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient
{
	public final List<Api> apis;
	public boolean connected;

	GoogleApiClient(List<Api> apis)
	{
		this.apis = apis;
	}

	public void connect()
	{
		connected = true;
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
		private final List<Api> apis = new ArrayList<>();

		public Builder(Context context)
		{
		}

		/** Every API of these stand-ins is available. */
		public Builder addApiIfAvailable(Api api)
		{
			apis.add(api);
			return this;
		}

		public GoogleApiClient build()
		{
			return new GoogleApiClient(apis);
		}
	}
}
