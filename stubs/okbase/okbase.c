/*
 * Stand-in for the native library libokbase (behind com.ixnotia.mobile.security.KeyFactory),
 * which is not available. It implements the three native methods KeyFactory declares. The real
 * library hands out the app's secret keys; this one hands out stand-in keys of its own, the same
 * on every run, so that the app's DES encryption (ApiKeys.loginSecret, ApiKeys.appSecret) works
 * and a stand-in server can decrypt or compare what the app sends:
 *   loginSecretKey()  "stand-in"
 *   appSecretKey()    "standapp"
 *   stringFromJNI()   a line naming this stand-in
 *
 * Build:  gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *             -o libokbase.so stubs/okbase/okbase.c
 * and put the directory that holds libokbase.so on java.library.path.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_ixnotia_mobile_security_KeyFactory_stringFromJNI(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, "okbase stand-in");
}

JNIEXPORT jstring JNICALL
Java_com_ixnotia_mobile_security_KeyFactory_appSecretKey(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, "standapp");
}

JNIEXPORT jstring JNICALL
Java_com_ixnotia_mobile_security_KeyFactory_loginSecretKey(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, "stand-in");
}
