/*
 * Stand-in for a Google Play services API that a GoogleApiClient connects to.
 */
package com.google.android.gms.common.api;

public class Api
{
}
