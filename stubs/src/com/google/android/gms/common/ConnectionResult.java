/*
 * Stand-in for Google Play services' ConnectionResult (the device's Play services app can't be
 * had here): the result code the app compares with.
 */
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;
}
