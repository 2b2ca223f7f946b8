// Stand-in for Google Play Games' GamesStatusCodes: the status code the callbacks are given on success.
package com.google.android.gms.games;

public final class GamesStatusCodes {
    public static final int STATUS_OK = 0;
}
