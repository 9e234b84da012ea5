/*
 * Stand-in for the native book engine libhlcwam (the real engine and its book format cannot be
 * had here). It reads books in the small stand-in format that the README describes: a 16-byte
 * header, then UTF-8 text: information lines "name=value", one empty line, and one record per
 * line. Each *SH record starts a topic; the records before the first one are the header block
 * (topic 0). It positions on topics, hands records to hlcjtopic.BookLine one by one, runs
 * searches and gives hit masks through hlcjtopic.jMask.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

typedef struct { jchar *c; int n; } str;

typedef struct book {
    char *path;
    time_t mtime;
    off_t size;
    str info[10];
    str *rec;          /* records */
    int nrec;
    int *start;        /* start[t] = first record of topic t, t = 1..ntopic; start[ntopic+1] = nrec */
    int ntopic;
    struct book *next;
} book;

static const char *infoNames[10] = { "language", "version", "title", "stitle", "copyright",
                                     "security", "date", "author", "docnum", "builddate" };
static const char *infoFields[10] = { "jLanguage", "jVersion", "jTitle", "jStitle", "jCopyright",
                                      "jSecurity", "jDate", "jAuthor", "jDocnum", "jBuildDate" };

static book *books;              /* every book read so far */
static book *cur;                /* the open book */
static int curTopic, curRec, endRec, lastRec = -1;

/* ---------- reading a book ---------- */

/* UTF-8 to UTF-16 */
static str decode(const unsigned char *s, int len)
{
    str r;
    int i = 0;
    r.c = malloc(sizeof(jchar) * (len + 1));
    r.n = 0;
    while (i < len) {
        unsigned int u = s[i++];
        int more = u >= 0xF0 ? 3 : u >= 0xE0 ? 2 : u >= 0xC0 ? 1 : 0;
        if (more)
            u &= 0x3F >> more;
        while (more-- > 0 && i < len)
            u = (u << 6) | (s[i++] & 0x3F);
        if (u >= 0x10000) {
            u -= 0x10000;
            r.c[r.n++] = (jchar)(0xD800 + (u >> 10));
            u = 0xDC00 + (u & 0x3FF);
        }
        r.c[r.n++] = (jchar)u;
    }
    return r;
}

static int startsWith(str s, int at, const char *p)
{
    int i;
    for (i = 0; p[i]; i++)
        if (at + i >= s.n || s.c[at + i] != (jchar)p[i])
            return 0;
    return 1;
}

static book *readBook(const char *path)
{
    struct stat st;
    FILE *f;
    unsigned char *data;
    book *b;
    long pos, textStart;
    int header = 1, cap = 64;

    if (stat(path, &st) != 0 || st.st_size < 16 || !(f = fopen(path, "rb")))
        return NULL;
    data = malloc(st.st_size + 1);
    if (fread(data, 1, st.st_size, f) != (size_t)st.st_size) {
        fclose(f);
        free(data);
        return NULL;
    }
    fclose(f);
    textStart = ((long)data[12] << 24) | (data[13] << 16) | (data[14] << 8) | data[15];
    if (textStart < 16 || textStart > st.st_size) {
        free(data);
        return NULL;
    }
    b = calloc(1, sizeof(book));
    b->path = strdup(path);
    b->mtime = st.st_mtime;
    b->size = st.st_size;
    b->rec = malloc(sizeof(str) * cap);
    b->start = malloc(sizeof(int) * cap);
    for (pos = textStart; pos < st.st_size;) {
        long e = pos, len;
        str line;
        while (e < st.st_size && data[e] != '\n')
            e++;
        len = e - pos;
        if (len > 0 && data[pos + len - 1] == '\r')
            len--;
        line = decode(data + pos, (int)len);
        pos = e + 1;
        if (header) {
            int i, k;
            if (line.n == 0) {
                header = 0;
            } else {
                for (k = 0; k < 10; k++) {
                    int nl = (int)strlen(infoNames[k]);
                    if (startsWith(line, 0, infoNames[k]) && line.n > nl && line.c[nl] == '=') {
                        b->info[k].n = line.n - nl - 1;
                        b->info[k].c = malloc(sizeof(jchar) * (b->info[k].n + 1));
                        for (i = 0; i < b->info[k].n; i++)
                            b->info[k].c[i] = line.c[nl + 1 + i];
                    }
                }
            }
            free(line.c);
            continue;
        }
        if (b->nrec + 2 >= cap) {
            cap *= 2;
            b->rec = realloc(b->rec, sizeof(str) * cap);
            b->start = realloc(b->start, sizeof(int) * cap);
        }
        if (startsWith(line, 1, "SH"))
            b->start[++b->ntopic] = b->nrec;
        b->rec[b->nrec++] = line;
    }
    b->start[0] = 0;
    b->start[b->ntopic + 1] = b->nrec;
    free(data);
    return b;
}

static book *openBook(const char *path)
{
    struct stat st;
    book *b, **p;
    if (stat(path, &st) != 0)
        return NULL;
    for (p = &books; (b = *p) != NULL; p = &b->next) {
        if (strcmp(b->path, path) == 0) {
            if (b->mtime == st.st_mtime && b->size == st.st_size)
                return b;
            *p = b->next;       /* the file changed: read it again (the old copy is dropped) */
            break;
        }
    }
    b = readBook(path);
    if (b) {
        b->next = books;
        books = b;
    }
    return b;
}

static void position(int topic)
{
    curTopic = topic;
    curRec = cur->start[topic];
    endRec = topic == 0 ? cur->start[1] : cur->start[topic + 1];
    if (cur->ntopic == 0)
        endRec = cur->nrec;
    lastRec = -1;
}

/* position on topic t; t = 0 is a failed lookup: topic 0 with nothing to read. 0 when positioned */
static int goTo(int t)
{
    if (!t) {
        curTopic = 0;
        curRec = endRec = 0;
        lastRec = -1;
        return 1;
    }
    position(t);
    return 0;
}

/* value of a record after its code, trimmed: "*SH1.0" gives "1.0" */
static str recordValue(str r, int from)
{
    str v;
    v.c = r.c + from;
    v.n = r.n > from ? r.n - from : 0;
    while (v.n > 0 && v.c[0] == ' ') { v.c++; v.n--; }
    while (v.n > 0 && v.c[v.n - 1] == ' ') v.n--;
    return v;
}

static jchar fold(jchar c)
{
    if ((c >= 'A' && c <= 'Z') || (c >= 0xC0 && c <= 0xDE && c != 0xD7))
        return c + 32;
    return c;
}

static int sameText(str a, const jchar *b, int n, int icase)
{
    int i;
    if (a.n != n)
        return 0;
    for (i = 0; i < n; i++)
        if (icase ? fold(a.c[i]) != fold(b[i]) : a.c[i] != b[i])
            return 0;
    return 1;
}

/* the topic whose record <code><value> matches; 0 when none */
static int findRecord(const char *code, const jchar *v, int n, int icase)
{
    int t, r;
    for (t = 1; t <= cur->ntopic; t++)
        for (r = cur->start[t]; r < cur->start[t + 1]; r++)
            if (startsWith(cur->rec[r], 1, code) && sameText(recordValue(cur->rec[r], 3), v, n, icase))
                return t;
    return 0;
}

static jstring newString(JNIEnv *env, str s)
{
    return (*env)->NewString(env, s.c, s.n);
}

static void setStatic(JNIEnv *env, jclass cls, const char *name, jstring value)
{
    (*env)->SetStaticObjectField(env, cls, (*env)->GetStaticFieldID(env, cls, name, "Ljava/lang/String;"), value);
}

/* ---------- hlcjbook ---------- */

JNIEXPORT jshort JNICALL Java_hlcjbook_Wrap_1Scm_1Sopen(JNIEnv *env, jobject o, jshort a, jshort cp, jstring mask, jshort d, jint stoken)
{
    return 0;
}

JNIEXPORT jshort JNICALL Java_hlcjbook_Wrap_1Scm_1Bopen(JNIEnv *env, jobject o, jint stoken, jstring name, jint booktoken)
{
    const char *path = (*env)->GetStringUTFChars(env, name, NULL);
    book *b = openBook(path);
    (*env)->ReleaseStringUTFChars(env, name, path);
    if (!b)
        return 1;
    cur = b;
    position(0);
    return 0;
}

JNIEXPORT jlong JNICALL Java_hlcjbook_Wrap_1Scm_1Binfo(JNIEnv *env, jobject o, jint booktoken)
{
    static const jchar defaultVersion[] = { '2', '.', '0' };
    jclass cls = (*env)->GetObjectClass(env, o);
    int k;
    if (!cur)
        return 1;
    for (k = 0; k < 10; k++) {
        str v = cur->info[k];
        if (k == 1 && v.c == NULL) {
            v.c = (jchar *)defaultVersion;
            v.n = 3;
        }
        setStatic(env, cls, infoFields[k], newString(env, v));
    }
    return 0;
}

JNIEXPORT jshort JNICALL Java_hlcjbook_Wrap_1Scm_1Close(JNIEnv *env, jobject o, jint booktoken)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_hlcjbook_Wrap_1Scm_1Sclose(JNIEnv *env, jobject o, jint stoken)
{
    return 0;
}

JNIEXPORT jshort JNICALL Java_hlcjbook_Wrap_1Scm_1Qrytopic(JNIEnv *env, jobject o, jint booktoken)
{
    return (jshort)curTopic;
}

JNIEXPORT jshort JNICALL Java_hlcjbook_Wrap_1Scm_1Reflink(JNIEnv *env, jobject o, jint stoken, jint booktoken, jstring name)
{
    const jchar *n = (*env)->GetStringChars(env, name, NULL);
    int t = cur ? findRecord("SR", n, (*env)->GetStringLength(env, name), 1) : 0;
    (*env)->ReleaseStringChars(env, name, n);
    return goTo(t);
}

/* ---------- search ---------- */

enum { TERM, AND, OR, NOT };
typedef struct node { int type, term; struct node *a, *b; } node;

typedef struct {
    int opt, focus;
    str terms[64];
    int positive[64];
    int nterm;
    int *topics, ntopic, next;
} search;

static search **searches;
static int nsearch;

static const jchar *q, *qend;     /* query being parsed */
static search *sp;

static int isWord(jchar c)
{
    return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') ||
           (c >= 0xC0 && c != 0xD7 && c != 0xF7);
}

static int isBlank(jchar c)
{
    return c == ' ' || c == '\t' || c == '=';
}

static void skipBlanks(void)
{
    while (q < qend && isBlank(*q))
        q++;
}

static node *newNode(int type, node *a, node *b)
{
    node *n = calloc(1, sizeof(node));
    n->type = type;
    n->a = a;
    n->b = b;
    return n;
}

static node *parseOr(int negated);

static node *parseUnary(int negated)
{
    node *n;
    const jchar *s;
    skipBlanks();
    if (q >= qend)
        return NULL;
    if (*q == '!') {
        q++;
        n = parseUnary(!negated);
        return n ? newNode(NOT, n, NULL) : NULL;
    }
    if (*q == '(') {
        q++;
        n = parseOr(negated);
        skipBlanks();
        if (q < qend && *q == ')')
            q++;
        return n;
    }
    if (*q == '\'') {
        s = ++q;
        while (q < qend && *q != '\'')
            q++;
    } else {
        s = q;
        while (q < qend && !isBlank(*q) && !strchr("&|,!()'", *q > 127 ? 'x' : *q))
            q++;
    }
    if (q == s || sp->nterm == 64) {
        if (q < qend && *q == '\'')
            q++;
        return NULL;
    }
    sp->terms[sp->nterm].c = malloc(sizeof(jchar) * (q - s));
    memcpy(sp->terms[sp->nterm].c, s, sizeof(jchar) * (q - s));
    sp->terms[sp->nterm].n = (int)(q - s);
    sp->positive[sp->nterm] = !negated;
    if (q < qend && *q == '\'')
        q++;
    n = newNode(TERM, NULL, NULL);
    n->term = sp->nterm++;
    return n;
}

static node *parseAnd(int negated)
{
    node *n = parseUnary(negated), *m;
    for (;;) {
        skipBlanks();
        if (q >= qend || *q == '|' || *q == ',' || *q == ')')
            return n;
        if (*q == '&')
            q++;
        m = parseUnary(negated);
        n = !n ? m : !m ? n : newNode(AND, n, m);
    }
}

static node *parseOr(int negated)
{
    node *n = parseAnd(negated), *m;
    for (;;) {
        skipBlanks();
        if (q >= qend || *q == ')')
            return n;
        q++;                            /* '|' or ',' */
        m = parseAnd(negated);
        n = !n ? m : !m ? n : newNode(OR, n, m);
    }
}

static int evaluate(node *n, int *count)
{
    switch (n->type) {
    case TERM: return count[n->term] > 0;
    case AND:  return evaluate(n->a, count) && evaluate(n->b, count);
    case OR:   return evaluate(n->a, count) || evaluate(n->b, count);
    default:   return !evaluate(n->a, count);
    }
}

static void freeNode(node *n)
{
    if (n) {
        freeNode(n->a);
        freeNode(n->b);
        free(n);
    }
}

/* 0: not searched, 1: text record, 2: ST title */
static int recordKind(str r, int focus)
{
    if (startsWith(r, 1, " ") && (focus & 0x0A))
        return 1;
    if (startsWith(r, 1, "ST") && (focus & 0x04))
        return 2;
    return 0;
}

/* end of the match of term t at position p of record r, or -1 */
static int matchAt(search *s, str r, int p, str t, int kind)
{
    int i, icase = s->opt != 1;
    int wholeWord = s->opt != 3 || (kind == 1 && !(s->focus & 0x08));
    if (p > 3 && isWord(r.c[p - 1]))
        return -1;
    for (i = 0; i < t.n; i++, p++) {
        if (p >= r.n)
            return -1;
        if (t.c[i] != '?' && (icase ? fold(r.c[p]) != fold(t.c[i]) : r.c[p] != t.c[i]))
            return -1;
    }
    if (p < r.n && isWord(r.c[p])) {
        if (wholeWord)
            return -1;
        while (p < r.n && isWord(r.c[p]))
            p++;
    }
    return p;
}

/* number of matches of term t in record r; marks them in mask when it is given */
static int countMatches(search *s, str r, str t, int kind, char *mask)
{
    int p, e, hits = 0;
    for (p = 3; p < r.n; p++) {
        if ((e = matchAt(s, r, p, t, kind)) > p) {
            hits++;
            if (mask)
                memset(mask + p, '1', e - p);
            p = e - 1;
        }
    }
    return hits;
}

typedef struct { int topic, hits; } result;

static int byHits(const void *a, const void *b)
{
    const result *x = a, *y = b;
    return x->hits != y->hits ? y->hits - x->hits : x->topic - y->topic;
}

JNIEXPORT jint JNICALL Java_hlcjbook_Wrap_1Scm_1Search(JNIEnv *env, jobject o, jint stoken, jint booktoken, jstring query,
                                                      jchar opt, jchar focus, jshort resultType, jint searchtoken)
{
    const jchar *chars = (*env)->GetStringChars(env, query, NULL);
    search *s = calloc(1, sizeof(search));
    result *found;
    node *tree;
    int t, r, k, n = 0;
    int count[64];
    jclass cls = (*env)->GetObjectClass(env, o);

    s->opt = opt;
    s->focus = focus;
    sp = s;
    q = chars;
    qend = chars + (*env)->GetStringLength(env, query);
    tree = parseOr(0);
    (*env)->ReleaseStringChars(env, query, chars);

    found = malloc(sizeof(result) * ((cur ? cur->ntopic : 0) + 1));
    for (t = 1; tree && cur && t <= cur->ntopic; t++) {
        memset(count, 0, sizeof(count));
        for (r = cur->start[t]; r < cur->start[t + 1]; r++) {
            int kind = recordKind(cur->rec[r], s->focus);
            if (kind)
                for (k = 0; k < s->nterm; k++)
                    count[k] += countMatches(s, cur->rec[r], s->terms[k], kind, NULL);
        }
        if (evaluate(tree, count)) {
            found[n].topic = t;
            found[n].hits = 0;
            for (k = 0; k < s->nterm; k++)
                if (s->positive[k])
                    found[n].hits += count[k];
            n++;
        }
    }
    freeNode(tree);
    if (resultType != 2)
        qsort(found, n, sizeof(result), byHits);
    s->topics = malloc(sizeof(int) * (n + 1));
    for (k = 0; k < n; k++)
        s->topics[k] = found[k].topic;
    s->ntopic = n;
    free(found);

    searches = realloc(searches, sizeof(search *) * (nsearch + 1));
    searches[nsearch++] = s;
    (*env)->SetStaticIntField(env, cls, (*env)->GetStaticFieldID(env, cls, "searchtoken", "I"), nsearch);
    return n;
}

static search *findSearch(jint token)
{
    return token >= 1 && token <= nsearch ? searches[token - 1] : NULL;
}

JNIEXPORT jint JNICALL Java_hlcjbook_Wrap_1Scm_1Nxtht(JNIEnv *env, jobject o, jint booktoken, jint searchtoken, jshort top)
{
    search *s = findSearch(searchtoken);
    if (!s || !cur || s->next >= s->ntopic)
        return 0;
    position(s->topics[s->next]);
    return s->topics[s->next++];
}

/* ---------- hlcjtopic ---------- */

JNIEXPORT jshort JNICALL Java_hlcjtopic_Wrap_1Scm_1Loctopic(JNIEnv *env, jobject o, jint booktoken, jshort n)
{
    return goTo(cur && n >= 1 && n <= cur->ntopic ? n : 0);
}

JNIEXPORT jint JNICALL Java_hlcjtopic_Wrap_1Scm_1Settpcid(JNIEnv *env, jobject o, jint booktoken, jstring id)
{
    const jchar *c = (*env)->GetStringChars(env, id, NULL);
    int n = (*env)->GetStringLength(env, id);
    int t = cur && n > 0 ? findRecord("SH", c, n, 0) : 0;
    (*env)->ReleaseStringChars(env, id, c);
    return goTo(t);
}

JNIEXPORT jshort JNICALL Java_hlcjtopic_Wrap_1Scm_1Xout_1Getln(JNIEnv *env, jobject o, jint booktoken, jint sr, jshort drive)
{
    jclass cls = (*env)->GetObjectClass(env, o);
    static const str empty = { NULL, 0 };
    int more = cur && curRec < endRec;
    jstring line = newString(env, more ? cur->rec[curRec] : empty);
    setStatic(env, cls, "BookLine", line);
    setStatic(env, cls, "TableLine", line);
    if (!more)
        return 1;
    lastRec = curRec++;
    return 0;
}

JNIEXPORT jshort JNICALL Java_hlcjtopic_Wrap_1Scm_1Htmsk(JNIEnv *env, jobject o, jint booktoken, jint searchtoken)
{
    search *s = findSearch(searchtoken);
    jclass cls = (*env)->GetObjectClass(env, o);
    str r, m;
    char *mask;
    int k, kind, hits = 0;
    if (!s || !cur || lastRec < 0)
        return 1;
    r = cur->rec[lastRec];
    if (!(kind = recordKind(r, s->focus)))
        return 1;
    mask = malloc(r.n + 2);
    memset(mask, '0', r.n + 1);
    mask[r.n + 1] = 0;
    for (k = 0; k < s->nterm; k++)
        if (s->positive[k])
            hits += countMatches(s, r, s->terms[k], kind, mask);
    if (hits) {
        m = decode((unsigned char *)mask, r.n + 1);
        setStatic(env, cls, "jMask", newString(env, m));
        free(m.c);
    }
    free(mask);
    return hits ? 0 : 1;
}
