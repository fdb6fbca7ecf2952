package com.google.webp;

/**
 * Java binding of libwebp's simple encoding API, handed on to Debian's libwebp by the JNI glue
 * libwebp.c beside this file (built into libwebp.so by build-android.sh). The caller loads the
 * library with System.loadLibrary("webp").
 */
public class libwebp
{
    /**
     * Encodes BGRA pixels (stride bytes a row) as a lossy WebP file at quality 0 to 100; null when
     * libwebp fails.
     */
    public static native byte[] WebPEncodeBGRA(byte[] bgra, int width, int height, int stride, float quality);
}
