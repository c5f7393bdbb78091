/* Stand-in for the native synthesizer libnativeMidiSynth: JNI glue that hands each native method
 * of com.renvodor.midiplayer.NativeMidiSynth on to the Java class
 * com.renvodor.midiplayer.NativeMidiSynthLib (stubs/java), which makes no sound. */
#include <jni.h>

#define LIB "com/renvodor/midiplayer/NativeMidiSynthLib"

static jmethodID method(JNIEnv *env, jclass *cls, const char *name, const char *sig) {
    *cls = (*env)->FindClass(env, LIB);
    return *cls ? (*env)->GetStaticMethodID(env, *cls, name, sig) : NULL;
}

JNIEXPORT jlong JNICALL Java_com_renvodor_midiplayer_NativeMidiSynth_native_1start(JNIEnv *env, jclass c, jbyteArray data) {
    jclass cls; jmethodID m = method(env, &cls, "start", "([B)J");
    return m ? (*env)->CallStaticLongMethod(env, cls, m, data) : 0;
}

JNIEXPORT void JNICALL Java_com_renvodor_midiplayer_NativeMidiSynth_native_1stop(JNIEnv *env, jclass c) {
    jclass cls; jmethodID m = method(env, &cls, "stop", "()V");
    if (m) (*env)->CallStaticVoidMethod(env, cls, m);
}

JNIEXPORT void JNICALL Java_com_renvodor_midiplayer_NativeMidiSynth_native_1channelMidiControl(JNIEnv *env, jclass c, jint channel, jint type, jint value) {
    jclass cls; jmethodID m = method(env, &cls, "channelMidiControl", "(III)V");
    if (m) (*env)->CallStaticVoidMethod(env, cls, m, channel, type, value);
}

JNIEXPORT void JNICALL Java_com_renvodor_midiplayer_NativeMidiSynth_native_1channelSetPresetNumber(JNIEnv *env, jclass c, jint channel, jint preset) {
    jclass cls; jmethodID m = method(env, &cls, "channelSetPresetNumber", "(II)V");
    if (m) (*env)->CallStaticVoidMethod(env, cls, m, channel, preset);
}

JNIEXPORT void JNICALL Java_com_renvodor_midiplayer_NativeMidiSynth_native_1channelNoteOff(JNIEnv *env, jclass c, jint channel, jint note) {
    jclass cls; jmethodID m = method(env, &cls, "channelNoteOff", "(II)V");
    if (m) (*env)->CallStaticVoidMethod(env, cls, m, channel, note);
}

JNIEXPORT void JNICALL Java_com_renvodor_midiplayer_NativeMidiSynth_native_1channelNoteOn(JNIEnv *env, jclass c, jint channel, jint note, jfloat volume) {
    jclass cls; jmethodID m = method(env, &cls, "channelNoteOn", "(IIF)V");
    if (m) (*env)->CallStaticVoidMethod(env, cls, m, channel, note, volume);
}

JNIEXPORT void JNICALL Java_com_renvodor_midiplayer_NativeMidiSynth_native_1channelNoteOffAll(JNIEnv *env, jclass c, jint channel) {
    jclass cls; jmethodID m = method(env, &cls, "channelNoteOffAll", "(I)V");
    if (m) (*env)->CallStaticVoidMethod(env, cls, m, channel);
}
