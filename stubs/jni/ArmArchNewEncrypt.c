/*
 * Stand-in for the app's native library libArmArchNewEncrypt (not available here), loaded by
 * com.prilaren.utils.EncryptShaderUtil. It only lets the library load on this machine: it is no
 * decoder, decryptPictureData hands the bytes back as they came.
 */
#include <jni.h>

JNIEXPORT jbyteArray JNICALL
Java_com_prilaren_utils_EncryptShaderUtil_decryptPictureData(JNIEnv *env, jclass cls, jbyteArray data) {
    if (data == NULL) return NULL;
    jsize n = (*env)->GetArrayLength(env, data);
    jbyteArray out = (*env)->NewByteArray(env, n);
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    (*env)->SetByteArrayRegion(env, out, 0, n, bytes);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return out;
}
