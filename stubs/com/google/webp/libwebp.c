/*
 * JNI glue of com.google.webp.libwebp: hands the encoding on to Debian's libwebp (libwebp-dev).
 */
#include <jni.h>
#include <webp/encode.h>

JNIEXPORT jbyteArray JNICALL Java_com_google_webp_libwebp_WebPEncodeBGRA(JNIEnv *env, jclass cls,
        jbyteArray bgra, jint width, jint height, jint stride, jfloat quality)
{
    uint8_t *output = NULL;
    jbyte *input = (*env)->GetByteArrayElements(env, bgra, NULL);
    size_t size = WebPEncodeBGRA((const uint8_t *) input, width, height, stride, quality, &output);
    (*env)->ReleaseByteArrayElements(env, bgra, input, JNI_ABORT);
    if (size == 0) {
        return NULL;
    }
    jbyteArray result = (*env)->NewByteArray(env, (jsize) size);
    (*env)->SetByteArrayRegion(env, result, 0, (jsize) size, (const jbyte *) output);
    WebPFree(output);
    return result;
}
