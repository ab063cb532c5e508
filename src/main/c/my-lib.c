/*
 * The app's native library "my-lib". Each function hands back one setting; the values come from
 * pom.xml as defines (see the jni-lib execution there), so that they point at the stand-in server
 * that the tests and the start command run on this machine.
 */
#include <jni.h>

#define SETTING(cls, name, value) \
    JNIEXPORT jstring JNICALL Java_com_velritra_wallet_##cls##_##name(JNIEnv *env, jclass clazz) { \
        return (*env)->NewStringUTF(env, value); \
    }

SETTING(aes_Crypto, key, AES_KEY)
SETTING(retrofit_Urls, BASE_1URL, BASE_URL)
SETTING(retrofit_Urls, BASE_1URL_1ACTION, BASE_URL_ACTION)
SETTING(retrofit_Urls, Pinnig, PINNING_HOST)
SETTING(activities_RegisterActivity, ApiKey, API_KEY)
SETTING(activities_StartActivity, fId, AD_INTERSTITIAL)
SETTING(activities_StartActivity, bId, AD_BANNER)
SETTING(activities_StartActivity, rId, AD_REWARDED)
SETTING(activities_StartActivity, ffId, FB_INTERSTITIAL)
SETTING(activities_StartActivity, fbId, FB_BANNER)
SETTING(activities_StartActivity, frId, FB_REWARDED)
SETTING(activities_StartActivity, fnId, FB_NATIVE)
SETTING(activities_StartActivity, fnbId, FB_NATIVE_BANNER)
