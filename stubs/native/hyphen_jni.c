/*
 * Stands in for the native library hyphen_jni that com.amazon.hyphen.HyphenNativeWrapper binds to.
 * It hands the work on to libhyphen (Debian's libhyphen-dev): the dictionary is read from the
 * app's assets through the AssetManager handed in and loaded into libhyphen; a word comes back
 * with '=' at each break point the dictionary allows. The Maven build compiles it with gcc into
 * target/native/libhyphen_jni.so.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <hyphen.h>

static HyphenDict *dict;

static void free_dict(void) {
    if (dict != NULL) {
        hnj_hyphen_free(dict);
        dict = NULL;
    }
}

/* Reads the whole asset into a malloc'ed buffer; NULL (with no pending exception) on failure. */
static char *read_asset(JNIEnv *env, jobject assetManager, jstring name, size_t *size) {
    jclass managerClass = (*env)->GetObjectClass(env, assetManager);
    jmethodID open = (*env)->GetMethodID(env, managerClass, "open",
            "(Ljava/lang/String;)Ljava/io/InputStream;");
    jobject in = (*env)->CallObjectMethod(env, assetManager, open, name);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    jclass streamClass = (*env)->GetObjectClass(env, in);
    jmethodID read = (*env)->GetMethodID(env, streamClass, "read", "([B)I");
    jmethodID close = (*env)->GetMethodID(env, streamClass, "close", "()V");
    jbyteArray chunk = (*env)->NewByteArray(env, 8192);
    char *data = NULL;
    size_t length = 0;
    jint count;
    while ((count = (*env)->CallIntMethod(env, in, read, chunk)) > 0) {
        char *grown = realloc(data, length + count);
        if (grown == NULL) {
            break;
        }
        data = grown;
        (*env)->GetByteArrayRegion(env, chunk, 0, count, (jbyte *) data + length);
        length += count;
    }
    int failed = (*env)->ExceptionCheck(env) || count > 0;
    (*env)->ExceptionClear(env);
    (*env)->CallVoidMethod(env, in, close);
    (*env)->ExceptionClear(env);
    if (failed || data == NULL) {
        free(data);
        return NULL;
    }
    *size = length;
    return data;
}

JNIEXPORT jboolean JNICALL Java_com_amazon_hyphen_HyphenNativeWrapper_nativeLoadDictionary(
        JNIEnv *env, jobject self, jobject assetManager, jstring dictionaryFile) {
    free_dict();
    size_t size;
    char *data = read_asset(env, assetManager, dictionaryFile, &size);
    if (data == NULL) {
        return JNI_FALSE;
    }
    FILE *file = fmemopen(data, size, "r");
    if (file != NULL) {
        dict = hnj_hyphen_load_file(file);
        fclose(file);
    }
    free(data);
    return dict != NULL ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_amazon_hyphen_HyphenNativeWrapper_nativeFreeDictionary(
        JNIEnv *env, jobject self) {
    free_dict();
}

/* Writes code point c as UTF-8 into out and returns the byte count. */
static int put_utf8(char *out, jint c) {
    if (c < 0x80) {
        out[0] = (char) c;
        return 1;
    }
    if (c < 0x800) {
        out[0] = (char) (0xC0 | (c >> 6));
        out[1] = (char) (0x80 | (c & 0x3F));
        return 2;
    }
    if (c < 0x10000) {
        out[0] = (char) (0xE0 | (c >> 12));
        out[1] = (char) (0x80 | ((c >> 6) & 0x3F));
        out[2] = (char) (0x80 | (c & 0x3F));
        return 3;
    }
    out[0] = (char) (0xF0 | (c >> 18));
    out[1] = (char) (0x80 | ((c >> 12) & 0x3F));
    out[2] = (char) (0x80 | ((c >> 6) & 0x3F));
    out[3] = (char) (0x80 | (c & 0x3F));
    return 4;
}

/*
 * The dictionary's patterns are lower case: the word is lowered (Character.toLowerCase, one code
 * point for one) and encoded in the dictionary's encoding, and each break libhyphen finds after a
 * byte is put back after the matching char of the original text.
 */
JNIEXPORT jstring JNICALL Java_com_amazon_hyphen_HyphenNativeWrapper_nativeHyphenateWord(
        JNIEnv *env, jobject self, jstring text, jint textLen) {
    if (dict == NULL || textLen <= 0) {
        return text;
    }
    jclass characterClass = (*env)->FindClass(env, "java/lang/Character");
    jmethodID toLowerCase = (*env)->GetStaticMethodID(env, characterClass, "toLowerCase", "(I)I");
    const jchar *chars = (*env)->GetStringChars(env, text, NULL);
    char *word = malloc(textLen * 4 + 1);
    /* charEnd[i]: byte length of the word up to the end of char i */
    int *charEnd = malloc(textLen * sizeof(int));
    int bytes = 0;
    for (jint i = 0; i < textLen; i++) {
        jint c = chars[i];
        int pair = i + 1 < textLen && c >= 0xD800 && c < 0xDC00
                && chars[i + 1] >= 0xDC00 && chars[i + 1] < 0xE000;
        if (pair) {
            c = 0x10000 + ((c - 0xD800) << 10) + (chars[i + 1] - 0xDC00);
        }
        c = (*env)->CallStaticIntMethod(env, characterClass, toLowerCase, c);
        if (dict->utf8) {
            bytes += put_utf8(word + bytes, c);
        } else {
            word[bytes++] = c < 0x100 ? (char) c : '?';
        }
        if (pair) {
            charEnd[i++] = -1;
        }
        charEnd[i] = bytes;
    }
    word[bytes] = '\0';

    char *hyphens = malloc(bytes + 5);
    char **rep = NULL;
    int *pos = NULL;
    int *cut = NULL;
    int failed = hnj_hyphen_hyphenate3(dict, word, bytes, hyphens, NULL, &rep, &pos, &cut,
            dict->lhmin, dict->rhmin, dict->clhmin, dict->crhmin);
    jchar *out = malloc(textLen * 2 * sizeof(jchar));
    int length = 0;
    for (jint i = 0; i < textLen; i++) {
        out[length++] = chars[i];
        if (!failed && i < textLen - 1 && charEnd[i] > 0 && (hyphens[charEnd[i] - 1] & 1)) {
            out[length++] = '=';
        }
    }
    jstring result = (*env)->NewString(env, out, length);

    if (rep != NULL) {
        for (int i = 0; i < bytes; i++) {
            free(rep[i]);
        }
        free(rep);
        free(pos);
        free(cut);
    }
    free(out);
    free(hyphens);
    free(charEnd);
    free(word);
    (*env)->ReleaseStringChars(env, text, chars);
    return result;
}
