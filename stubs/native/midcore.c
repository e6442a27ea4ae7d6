/*
 * Stand-in for libmidcore.so, the native library that AfMid loads: only getenckey, the one native
 * the code calls (the key of the encrypted T_Statistics cells). Its key is its own, made at random
 * when the build first compiles this file (MIDCORE_KEY in target/native/midcore_key.h).
 */
#include <jni.h>
#include "midcore_key.h"

JNIEXPORT jstring JNICALL
Java_com_telnovel_statInterface_statsdk_midcore_AfMid_getenckey(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, MIDCORE_KEY);
}
