// Stand-in for the Crashlytics kit (scrambled name a_2) handed to the start-up; records nothing;
// not the real library.
package com.crashlytics.android;

public class a_2 {
}
