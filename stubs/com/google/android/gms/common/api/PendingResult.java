// Stand-in for Google Play services' PendingResult: the stand-in services answer at once, so the result is
// already here and a callback set on it is given it straight away.
package com.google.android.gms.common.api;

public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /**
     * The callback runs at once, in this call, while the real PendingResult delivers its result
     * later on the main thread.
     */
    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
