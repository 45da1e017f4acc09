/*
 * Native side of utils/JniHelper: converts ARGB pixels to an NV21 frame (BT.601, video range).
 * The int variant takes 0xAARRGGBB pixels (Bitmap.getPixels), which a little-endian machine keeps
 * as the bytes B, G, R, A; the byte variant takes the bytes R, G, B, A (Bitmap.copyPixelsToBuffer
 * of ARGB_8888, CameraX RGBA_8888). Each VU pair is the average of a 2x2 block of pixels.
 */
#include <jni.h>
#include <stdint.h>

static uint8_t clamp255(int v) {
    return (uint8_t) (v < 0 ? 0 : (v > 255 ? 255 : v));
}

/* src: 4 bytes a pixel, with red at byte ro, green at go and blue at bo of each pixel. */
static void convert(const uint8_t *src, int ro, int go, int bo, int width, int height, uint8_t *dst) {
    for (int i = 0; i < width * height; i++) {
        const uint8_t *p = src + 4 * i;
        dst[i] = clamp255(((66 * p[ro] + 129 * p[go] + 25 * p[bo] + 128) >> 8) + 16);
    }
    uint8_t *vu = dst + width * height;
    for (int y = 0; y < height / 2; y++) {
        for (int x = 0; x < width / 2; x++) {
            int r = 0, g = 0, b = 0;
            for (int k = 0; k < 4; k++) {
                const uint8_t *p = src + 4 * ((2 * y + k / 2) * width + 2 * x + k % 2);
                r += p[ro];
                g += p[go];
                b += p[bo];
            }
            r = (r + 2) / 4;
            g = (g + 2) / 4;
            b = (b + 2) / 4;
            vu[y * width + 2 * x] = clamp255(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
            vu[y * width + 2 * x + 1] = clamp255(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
        }
    }
}

JNIEXPORT void JNICALL
Java_com_dordeza_UVCCameraXacti_utils_JniHelper_libConvArgbToNv21(JNIEnv *env, jclass clazz,
        jintArray jsrc, jint width, jint height, jbyteArray jdst) {
    void *src = (*env)->GetPrimitiveArrayCritical(env, jsrc, NULL);
    void *dst = (*env)->GetPrimitiveArrayCritical(env, jdst, NULL);
    convert(src, 2, 1, 0, width, height, dst);
    (*env)->ReleasePrimitiveArrayCritical(env, jdst, dst, 0);
    (*env)->ReleasePrimitiveArrayCritical(env, jsrc, src, JNI_ABORT);
}

JNIEXPORT void JNICALL
Java_com_dordeza_UVCCameraXacti_utils_JniHelper_libConvArgbByteToNv21(JNIEnv *env, jclass clazz,
        jbyteArray jsrc, jint width, jint height, jbyteArray jdst) {
    void *src = (*env)->GetPrimitiveArrayCritical(env, jsrc, NULL);
    void *dst = (*env)->GetPrimitiveArrayCritical(env, jdst, NULL);
    convert(src, 0, 1, 2, width, height, dst);
    (*env)->ReleasePrimitiveArrayCritical(env, jdst, dst, 0);
    (*env)->ReleasePrimitiveArrayCritical(env, jsrc, src, JNI_ABORT);
}
