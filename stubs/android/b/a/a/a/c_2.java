// Stand-in for the Fabric start-up that Crashlytics runs under (scrambled name b.a.a.a.c_2):
// starts nothing and records nothing; not the real library.
package b.a.a.a;

import android.content.Context;
import com.crashlytics.android.a_2;

public class c_2 {

    public static void a(Context context, a_2... kits) {
    }
}
