/*
 * Stand-in for Google Play services' result of a failed connection (only its type is used).
 */
package com.google.android.gms.common;

public class ConnectionResult
{
}
