// Stand-in for Google Play services' SafetyNet entry point; not the real library.
package com.google.android.gms.safetynet;

import android.content.Context;
import com.google.android.gms.common.api.Api;

public class SafetyNet {

    public static final Api API = new Api();

    public static SafetyNetClient getClient(Context context) {
        return new SafetyNetClient();
    }
}
