// Stand-in for Google Play services' security provider installer: there is no Play services
// provider to install here, so it does nothing; not the real library.
package com.google.android.gms.e;

import android.content.Context;
import com.google.android.gms.common.g;
import com.google.android.gms.common.h;

public class a_2 {

    public static void a(Context context) throws h, g {
    }
}
