// Stand-in for Google Play services' PendingResult: holds a result that is already there and hands
// it to the callback at once; not the real library.
package com.google.android.gms.common.api;

public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
