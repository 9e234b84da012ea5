/*
 * Stand-in for the native table library libhlctable (the real one cannot be had here). It hands
 * each call on to the program's own hlcHTMLTable, the Java form of that library: text lines go to
 * insertText, with the rule and frame codes of the raw line put back where hlcjtopic wrote 0x9C,
 * and getTableHTML sets hlcjtopic.tableHTML from getHTML, its cells in the HTML font size (1-7)
 * nearest the reader's point size. Anchors given to insertAnchor go in front of the next row,
 * inside its first cell.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static jobject table;      /* the hlcHTMLTable of the table being read */
static jstring anchor;     /* anchors waiting for the next row */

static jobject currentTable(JNIEnv *env)
{
    if (!table) {
        jclass cls = (*env)->FindClass(env, "hlcHTMLTable");
        jobject t = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
        table = (*env)->NewGlobalRef(env, t);
    }
    return table;
}

JNIEXPORT jboolean JNICALL Java_hlcjtopic_insertTableText(JNIEnv *env, jobject o, jstring s, jstring formatted)
{
    jobject t = currentTable(env);
    jclass cls = (*env)->GetObjectClass(env, t);
    int n = (*env)->GetStringLength(env, formatted), rn = (*env)->GetStringLength(env, s), i, at = 0;
    int an = anchor ? (*env)->GetStringLength(env, anchor) : 0;
    jchar *c = malloc(sizeof(jchar) * (n + an + 1)), *r = malloc(sizeof(jchar) * (rn + 1));
    (*env)->GetStringRegion(env, formatted, 0, n, c);
    (*env)->GetStringRegion(env, s, 0, rn, r);
    for (i = 0; i < n && i < rn; i++)      /* the rule and frame codes that became 0x9C */
        if (c[i] == 0x9C)
            c[i] = r[i];
    if (anchor) {
        /* formatted = its text up to and with the first cell separator, the anchors, the rest */
        for (i = 0; i < n; i++)
            if (c[i] == 0x91 || c[i] == 0x8F) {
                at = i + 1;
                break;
            }
        for (i = n - 1; i >= at; i--)
            c[i + an] = c[i];
        (*env)->GetStringRegion(env, anchor, 0, an, c + at);
        (*env)->DeleteGlobalRef(env, anchor);
        anchor = NULL;
    }
    formatted = (*env)->NewString(env, c, n + an);
    free(c);
    free(r);
    (*env)->CallVoidMethod(env, t, (*env)->GetMethodID(env, cls, "insertText", "(Ljava/lang/String;Ljava/lang/String;)V"),
                           s, formatted);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_hlcjtopic_insertAnchor(JNIEnv *env, jobject o, jstring s, jint row)
{
    if (anchor)
        (*env)->DeleteGlobalRef(env, anchor);
    anchor = (*env)->NewGlobalRef(env, s);
}

JNIEXPORT jint JNICALL Java_hlcjtopic_getTableHTML(JNIEnv *env, jobject o, jboolean preformat, jint fontSizeValue)
{
    jobject t = currentTable(env);
    jclass cls = (*env)->GetObjectClass(env, t);
    static const int points[] = {8, 10, 12, 14, 18, 24, 36};   /* HTML font sizes 1 to 7 */
    char size[16];
    jstring html;
    int k, nearest = 0;
    for (k = 1; k < 7; k++)
        if (abs(points[k] - fontSizeValue) < abs(points[nearest] - fontSizeValue))
            nearest = k;
    sprintf(size, "%d", nearest + 1);
    (*env)->CallVoidMethod(env, t, (*env)->GetMethodID(env, cls, "resetFontSize", "(Ljava/lang/String;)V"),
                           (*env)->NewStringUTF(env, size));
    html = (*env)->CallObjectMethod(env, t, (*env)->GetMethodID(env, cls, "getHTML", "(Z)Ljava/lang/String;"), preformat);
    (*env)->SetObjectField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), "tableHTML", "Ljava/lang/String;"), html);
    (*env)->DeleteGlobalRef(env, table);
    table = NULL;
    if (anchor)
        (*env)->DeleteGlobalRef(env, anchor);
    anchor = NULL;
    return 0;
}

JNIEXPORT void JNICALL Java_hlcjtopic_setIsInFigure(JNIEnv *env, jobject o, jboolean fig)
{
}

JNIEXPORT void JNICALL Java_hlcjtopic_setIsInLblbox(JNIEnv *env, jobject o, jboolean lblbox)
{
}
