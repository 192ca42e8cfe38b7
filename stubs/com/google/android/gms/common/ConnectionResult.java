package com.google.android.gms.common;

/**
 * Stand-in for Play services' reason a client could not connect. The app only receives it
 * (ConnectionFailedListener): the stand-in client in unnamed.ApiClient always connects.
 */
public class ConnectionResult {}
