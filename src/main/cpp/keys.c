/* The native library "keys": the API server's address and credentials for ServerPipe and Login.
   API_BASE_URL is the build setting api.base.url (pom.xml). The keys are Base64 text, as
   ServerPipe.setkeys expects. */
#include <jni.h>
#include <stdio.h>

#ifndef API_BASE_URL
#define API_BASE_URL "http://127.0.0.1:8765/"
#endif

JNIEXPORT jstring JNICALL Java_net_belbelia_billsahuliyatgo_ServerPipe_getNatkey1(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "YnNnby1hcGk=");
}

JNIEXPORT jstring JNICALL Java_net_belbelia_billsahuliyatgo_ServerPipe_getNatkey2(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "cGlwZS03UTJ4");
}

JNIEXPORT jstring JNICALL Java_net_belbelia_billsahuliyatgo_ServerPipe_getURL(JNIEnv *env, jobject self, jstring command) {
    const char *cmd = (*env)->GetStringUTFChars(env, command, NULL);
    char url[1024];
    snprintf(url, sizeof url, "%s%s", API_BASE_URL, cmd);
    (*env)->ReleaseStringUTFChars(env, command, cmd);
    return (*env)->NewStringUTF(env, url);
}

JNIEXPORT jstring JNICALL Java_net_belbelia_billsahuliyatgo_Login_getAuthURL(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, API_BASE_URL "auth");
}
