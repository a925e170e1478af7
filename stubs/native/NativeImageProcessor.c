/* Native part of the stand-in for AndroidPhotoFilters' NativeImageProcessor library (no registry
 * here serves it): filters ARGB pixels in place for
 * com.zomato.photofilters.imageprocessors.NativeImageProcessor.applyFilter. */
#include <jni.h>

static int clamp(float v) {
    return v < 0 ? 0 : v > 255 ? 255 : (int) (v + 0.5f);
}

static int channel(int c, int brightness, float contrast, float gain) {
    return clamp(((c + brightness - 128) * contrast + 128) * gain);
}

JNIEXPORT void JNICALL Java_com_zomato_photofilters_imageprocessors_NativeImageProcessor_applyFilter(
        JNIEnv *env, jclass cls, jintArray pixels, jint brightness, jfloat contrast,
        jfloat red, jfloat green, jfloat blue) {
    jsize n = (*env)->GetArrayLength(env, pixels);
    jint *p = (*env)->GetIntArrayElements(env, pixels, NULL);
    for (jsize i = 0; i < n; i++) {
        unsigned int c = (unsigned int) p[i];
        int r = channel((c >> 16) & 0xff, brightness, contrast, red);
        int g = channel((c >> 8) & 0xff, brightness, contrast, green);
        int b = channel(c & 0xff, brightness, contrast, blue);
        p[i] = (jint) ((c & 0xff000000u) | (r << 16) | (g << 8) | b);
    }
    (*env)->ReleaseIntArrayElements(env, pixels, p, 0);
}
