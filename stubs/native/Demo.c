/*
 * Stand-in for the Live2D native renderer (libDemo), which is not rebuilt here. It implements the
 * natives that JniBridgeJava declares and draws nothing. As the renderer would, setPathAndName
 * loads <path><name>.model3.json and setBg loads the background through JniBridgeJava.LoadFile,
 * so the model's files are read through the app's own loader. Each call is logged under the tag
 * "Demo".
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static void log_info(JNIEnv *env, const char *text) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "Demo"),
                                (*env)->NewStringUTF(env, text));
}

/* Reads a file through JniBridgeJava.LoadFile and logs how many bytes came back. */
static void load_file(JNIEnv *env, jclass bridge, const char *what, const char *path) {
    jmethodID loadFile = (*env)->GetStaticMethodID(env, bridge, "LoadFile", "(Ljava/lang/String;)[B");
    jbyteArray data = (*env)->CallStaticObjectMethod(env, bridge, loadFile, (*env)->NewStringUTF(env, path));
    char text[1200];
    if (data == NULL) {
        snprintf(text, sizeof text, "%s %s missing", what, path);
    } else {
        snprintf(text, sizeof text, "%s %s loaded %d bytes", what, path, (int) (*env)->GetArrayLength(env, data));
    }
    log_info(env, text);
}

#define LIFECYCLE(name) \
    JNIEXPORT void JNICALL Java_com_tallalia_dtzm_moc3_JniBridgeJava_##name(JNIEnv *env, jclass bridge) { \
        log_info(env, #name); \
    }

LIFECYCLE(nativeOnStart)
LIFECYCLE(nativeOnStop)
LIFECYCLE(nativeOnDestroy)
LIFECYCLE(nativeOnSurfaceCreated)
LIFECYCLE(nativeOnDrawFrame)

JNIEXPORT void JNICALL Java_com_tallalia_dtzm_moc3_JniBridgeJava_nativeOnSurfaceChanged(
        JNIEnv *env, jclass bridge, jint width, jint height) {
    char text[64];
    snprintf(text, sizeof text, "nativeOnSurfaceChanged %d %d", (int) width, (int) height);
    log_info(env, text);
}

#define TOUCH(name) \
    JNIEXPORT void JNICALL Java_com_tallalia_dtzm_moc3_JniBridgeJava_##name( \
            JNIEnv *env, jclass bridge, jfloat x, jfloat y) { \
        char text[64]; \
        snprintf(text, sizeof text, #name " %.0f %.0f", (double) x, (double) y); \
        log_info(env, text); \
    }

TOUCH(nativeOnTouchesBegan)
TOUCH(nativeOnTouchesMoved)
TOUCH(nativeOnTouchesEnded)

JNIEXPORT void JNICALL Java_com_tallalia_dtzm_moc3_JniBridgeJava_setPathAndName(
        JNIEnv *env, jclass bridge, jstring path, jstring name) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    char file[1024];
    snprintf(file, sizeof file, "%s%s.model3.json", p, n);
    (*env)->ReleaseStringUTFChars(env, path, p);
    (*env)->ReleaseStringUTFChars(env, name, n);
    load_file(env, bridge, "model", file);
}

JNIEXPORT void JNICALL Java_com_tallalia_dtzm_moc3_JniBridgeJava_setBg(JNIEnv *env, jclass bridge, jstring bgPath) {
    const char *p = (*env)->GetStringUTFChars(env, bgPath, NULL);
    char file[1024];
    snprintf(file, sizeof file, "%s", p);
    (*env)->ReleaseStringUTFChars(env, bgPath, p);
    load_file(env, bridge, "background", file);
}

JNIEXPORT void JNICALL Java_com_tallalia_dtzm_moc3_JniBridgeJava_setActionUnLock(JNIEnv *env, jclass bridge, jintArray is) {
    log_info(env, "setActionUnLock");
}
