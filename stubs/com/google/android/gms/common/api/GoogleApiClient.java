// Stand-in for Google Play services' GoogleApiClient: no sign-in or connection is made; it is only the handle
// that the games calls are given.
package com.google.android.gms.common.api;

/**
 * This class is empty, while the real GoogleApiClient is abstract and is made with its Builder.
 */
public class GoogleApiClient {
}
