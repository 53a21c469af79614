/*
 * Stand-in for the native licence library lic98j that com.ca.lic98.jni.lic98j loads.
 * It holds no licences: every licence call is refused, and nothing makes it grant one.
 * It keeps only the feature and time of the last refused call and the last result code.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define LIC_AOK             7300
#define LIC_NO_LICENSE      7302
#define LIC_INTERNAL_ERROR  7399

#define LIC_ERR_APP         0
#define LIC_ERR_LIC         1

#define LIC_CHECK           500
#define LIC_EXPIRES         501
#define LIC_USER_COUNT      502
#define LIC_INSTALL_DATE    503
#define LIC_COMP_INT        504
#define LIC_LAST_CHECK      505
#define LIC_LAST_ERROR      506
#define LIC_LAST_WARN       507

#define STAND_IN_VERSION    1

static char *last_feature = NULL;
static jint last_result = 0;
static jint last_time = 0;

static void throw_error (JNIEnv *env, jint code)
{
    jclass cls = (*env)->FindClass (env, "com/ca/lic98/jni/lic98jException");
    jmethodID ctor;
    jobject error;

    if (cls == NULL)
    {
        return;
    }
    ctor = (*env)->GetMethodID (env, cls, "<init>", "(I)V");
    if (ctor == NULL)
    {
        return;
    }
    error = (*env)->NewObject (env, cls, ctor, code);
    if (error != NULL)
    {
        (*env)->Throw (env, error);
    }
}

/* Records the refused feature, LIC_NO_LICENSE and the time; returns 0 with an exception pending on error. */
static jint refuse (JNIEnv *env, jstring feature)
{
    const char *name;

    if (feature == NULL)
    {
        throw_error (env, LIC_INTERNAL_ERROR);
        return 0;
    }
    name = (*env)->GetStringUTFChars (env, feature, NULL);
    if (name == NULL)
    {
        return 0;
    }
    free (last_feature);
    last_feature = strdup (name);
    (*env)->ReleaseStringUTFChars (env, feature, name);
    last_result = LIC_NO_LICENSE;
    last_time = (jint) time (NULL);
    return LIC_NO_LICENSE;
}

JNIEXPORT void JNICALL Java_com_ca_lic98_jni_lic98j__1initialize (JNIEnv *env, jclass cls)
{
    free (last_feature);
    last_feature = NULL;
    last_result = 0;
    last_time = 0;
}

JNIEXPORT jint JNICALL Java_com_ca_lic98_jni_lic98j_JNICheckFB (JNIEnv *env, jobject self, jstring feature, jint version, jint flags)
{
    return refuse (env, feature);
}

JNIEXPORT jint JNICALL Java_com_ca_lic98_jni_lic98j_JNICheck (JNIEnv *env, jclass cls, jstring feature, jint version, jint flags)
{
    return refuse (env, feature);
}

JNIEXPORT jstring JNICALL Java_com_ca_lic98_jni_lic98j_JNIGetString (JNIEnv *env, jclass cls, jint level)
{
    static const char prefix[] = "no licence for ";
    char text[32];
    const char *feature = last_feature != NULL ? last_feature : "";
    char *message;
    jstring result;

    if (level == LIC_ERR_LIC)
    {
        snprintf (text, sizeof text, "%d", (int) last_result);
        return (*env)->NewStringUTF (env, text);
    }
    if (level != LIC_ERR_APP)
    {
        throw_error (env, LIC_INTERNAL_ERROR);
        return NULL;
    }
    message = malloc (sizeof prefix + strlen (feature));
    if (message == NULL)
    {
        throw_error (env, LIC_INTERNAL_ERROR);
        return NULL;
    }
    strcpy (message, prefix);
    strcat (message, feature);
    result = (*env)->NewStringUTF (env, message);
    free (message);
    return result;
}

JNIEXPORT jint JNICALL Java_com_ca_lic98_jni_lic98j_JNIGetVersion (JNIEnv *env, jclass cls)
{
    return STAND_IN_VERSION;
}

JNIEXPORT jint JNICALL Java_com_ca_lic98_jni_lic98j_JNIGetIdent (JNIEnv *env, jobject self)
{
    last_result = LIC_NO_LICENSE;
    return LIC_NO_LICENSE;
}

JNIEXPORT jint JNICALL Java_com_ca_lic98_jni_lic98j_JNIGetLicenseQuery (JNIEnv *env, jobject self, jstring feature, jint query)
{
    jint value;
    jfieldID field;

    if (feature == NULL)
    {
        throw_error (env, LIC_INTERNAL_ERROR);
        return 0;
    }
    switch (query)
    {
        case LIC_CHECK:
        case LIC_EXPIRES:
        case LIC_USER_COUNT:
        case LIC_INSTALL_DATE:
        case LIC_COMP_INT:
            return refuse (env, feature);
        case LIC_LAST_CHECK:
            value = last_time;
            break;
        case LIC_LAST_ERROR:
            value = last_result;
            break;
        case LIC_LAST_WARN:
            value = 0;
            break;
        default:
            throw_error (env, LIC_INTERNAL_ERROR);
            return 0;
    }
    field = (*env)->GetFieldID (env, (*env)->GetObjectClass (env, self), "Query", "I");
    if (field == NULL)
    {
        return 0;
    }
    (*env)->SetIntField (env, self, field, value);
    return LIC_AOK;
}

JNIEXPORT jint JNICALL Java_com_ca_lic98_jni_lic98j_JNILogUsage (JNIEnv *env, jclass cls, jstring feature, jint count_usage)
{
    return refuse (env, feature);
}

JNIEXPORT jint JNICALL Java_com_ca_lic98_jni_lic98j_JNILogInt (JNIEnv *env, jclass cls, jstring name, jint value)
{
    return refuse (env, name);
}

JNIEXPORT jint JNICALL Java_com_ca_lic98_jni_lic98j_JNIRelease (JNIEnv *env, jclass cls, jstring feature)
{
    return refuse (env, feature);
}
