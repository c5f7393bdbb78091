/* Stand-in for the native recognition engine libReadScoreLib: JNI glue that hands each native
 * method of uk.co.braredor.rscore.ReadScore on to the Java class uk.co.braredor.rscore.ReadScoreLib
 * (stubs/java). Exceptions thrown there pass through to the caller unchanged. */
#include <jni.h>

#define LIB "uk/co/braredor/rscore/ReadScoreLib"
#define PKG "Luk/co/braredor/rscore/"

JNIEXPORT jobject JNICALL Java_uk_co_braredor_rscore_ReadScore_getVersion(JNIEnv *env, jclass c) {
    jclass cls = (*env)->FindClass(env, LIB);
    jmethodID m = cls ? (*env)->GetStaticMethodID(env, cls, "getVersion", "()" PKG "Version;") : NULL;
    return m ? (*env)->CallStaticObjectMethod(env, cls, m) : NULL;
}

/* Passes the ReadScore's options and output files, then the image source and the callbacks. */
static jobject process(JNIEnv *env, jobject self, jobject source, const char *sig, jobject progress) {
    jclass readScore = (*env)->GetObjectClass(env, self);
    jobject options = (*env)->GetObjectField(env, self, (*env)->GetFieldID(env, readScore, "options", PKG "Options;"));
    jobject midi = (*env)->GetObjectField(env, self, (*env)->GetFieldID(env, readScore, "midiFile", "Ljava/io/File;"));
    jobject xml = (*env)->GetObjectField(env, self, (*env)->GetFieldID(env, readScore, "xmlFile", "Ljava/io/File;"));
    jclass cls = (*env)->FindClass(env, LIB);
    jmethodID m = cls ? (*env)->GetStaticMethodID(env, cls, "process", sig) : NULL;
    return m ? (*env)->CallStaticObjectMethod(env, cls, m, options, midi, xml, source, progress) : NULL;
}

JNIEXPORT jobject JNICALL Java_uk_co_braredor_rscore_ReadScore_process__Luk_co_braredor_rscore_BitmapImage_2Luk_co_braredor_rscore_ProgressNotification_2(
        JNIEnv *env, jobject self, jobject image, jobject progress) {
    return process(env, self, image, "(" PKG "Options;Ljava/io/File;Ljava/io/File;" PKG "BitmapImage;" PKG "ProgressNotification;)" PKG "Result;", progress);
}

JNIEXPORT jobject JNICALL Java_uk_co_braredor_rscore_ReadScore_process__Luk_co_braredor_rscore_ImageGetter_2Luk_co_braredor_rscore_ProgressNotification_2(
        JNIEnv *env, jobject self, jobject getter, jobject progress) {
    return process(env, self, getter, "(" PKG "Options;Ljava/io/File;Ljava/io/File;" PKG "ImageGetter;" PKG "ProgressNotification;)" PKG "Result;", progress);
}
