/*
 * Stand-in for the native transliteration engine library "jni_t13n_shared_engine", which can't be
 * had. Built as libjni_t13n_shared_engine.so, it backs the native methods of
 * com.google.android.apps.inputmethod.libs.t13n (DecoderFactory, DataManagerImpl, DecoderImpl) and
 * turns Roman input into Devanagari candidates from the data files enrolled with
 * DataManager.enrollData, one table per language and data key:
 *   t13n.model.source_alphabet    one line: the Roman letters that are transliterated; others pass
 *   t13n.model.target_alphabet    "virama <sign>": the sign that joins two consonants
 *   t13n.model.phonetic_mappings  "<roman> <consonant> [<alternative>...]"
 *   t13n.model.segment_mappings   "<roman> <vowel> [<sign> [<final sign>]]": the vowel alone, its sign
 *                                 after a consonant ("-" for none), and its likelier sign at the end
 *   t13n.model.soundexer          "<from> <to>": spellings folded together to look words up
 *   t13n.model.lookup_dictionary, t13n.model.loan_words_dictionary
 *                                 "<roman word> <devanagari word>...": whole words, offered first
 *   t13n.model.word_dictionary    "<devanagari word> <frequency>": ranks the spelled candidates
 * Files are UTF-8 text, fields separated by spaces or tabs; a line starting with '#' is a comment.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define MAX_CANDIDATES 8
#define MAX_SPELLINGS 32

typedef struct Table {
  char *language, *key, *text; /* text holds the fields, NUL-separated */
  char ***rows;                /* each row: NULL-terminated field list */
  int count;
  struct Table *next;
} Table;

typedef struct Decoder {
  char *language;
} Decoder;

/* The one factory: its data manager is the list of enrolled tables. */
static struct {
  int live;
  Table *tables;
} factory;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static void free_table(Table *t) {
  for (int i = 0; i < t->count; i++) free(t->rows[i]);
  free(t->rows);
  free(t->text);
  free(t->language);
  free(t->key);
  free(t);
}

static Table *find_table(const char *language, const char *key) {
  for (Table *t = factory.tables; t; t = t->next)
    if (!strcmp(t->language, language) && !strcmp(t->key, key)) return t;
  return NULL;
}

/* Splits the data into rows of fields, skipping blank and comment lines. */
static Table *parse_table(const char *language, const char *key, const char *data, size_t length) {
  Table *t = calloc(1, sizeof(Table));
  t->language = strdup(language);
  t->key = strdup(key);
  t->text = malloc(length + 1);
  memcpy(t->text, data, length);
  t->text[length] = 0;
  for (char *line = t->text; line && *line;) {
    char *end = strchr(line, '\n');
    if (end) *end++ = 0;
    char **fields = NULL, *save;
    int n = 0;
    for (char *f = strtok_r(line, " \t\r", &save); f && *line != '#';
        f = strtok_r(NULL, " \t\r", &save)) {
      fields = realloc(fields, (n + 2) * sizeof(char *));
      fields[n++] = f;
      fields[n] = NULL;
    }
    if (n) {
      t->rows = realloc(t->rows, (t->count + 1) * sizeof(char **));
      t->rows[t->count++] = fields;
    }
    line = end;
  }
  return t;
}

static const char *field(const char *language, const char *key, int row, int column) {
  Table *t = find_table(language, key);
  if (!t || row >= t->count) return NULL;
  for (int i = 0; i < column; i++)
    if (!t->rows[row][i]) return NULL;
  return t->rows[row][column];
}

/* The row of the table whose first field is the longest prefix of s; *length gets its length. */
static char **longest_match(const char *language, const char *key, const char *s, size_t *length) {
  Table *t = find_table(language, key);
  char **best = NULL;
  *length = 0;
  for (int i = 0; t && i < t->count; i++) {
    size_t n = strlen(t->rows[i][0]);
    if (n > *length && !strncmp(s, t->rows[i][0], n)) {
      best = t->rows[i];
      *length = n;
    }
  }
  return best;
}

/* The length of the longest value (second field on) in the table, at least 1. */
static size_t longest_value(const char *language, const char *key) {
  Table *t = find_table(language, key);
  size_t longest = 1;
  for (int i = 0; t && i < t->count; i++)
    for (int j = 1; t->rows[i][j]; j++)
      if (strlen(t->rows[i][j]) > longest) longest = strlen(t->rows[i][j]);
  return longest;
}

/* Rewrites s by the soundex rules, the longest rule first at each position. */
static char *fold(const char *language, const char *s) {
  char *out = malloc(longest_value(language, "t13n.model.soundexer") * strlen(s) + 1), *o = out;
  while (*s) {
    size_t n;
    char **rule = longest_match(language, "t13n.model.soundexer", s, &n);
    if (rule && rule[1]) {
      o = stpcpy(o, rule[1]);
      s += n;
    } else {
      *o++ = *s++;
    }
  }
  *o = 0;
  return out;
}

typedef struct Results {
  char *texts[MAX_SPELLINGS + MAX_CANDIDATES];
  int count;
} Results;

static void add(Results *r, const char *text, int limit) {
  for (int i = 0; i < r->count; i++)
    if (!strcmp(r->texts[i], text)) return;
  if (r->count < limit) r->texts[r->count++] = strdup(text);
}

/*
 * Spells input from position s on, appending to out (whose end is o): a consonant after a
 * consonant gets the virama before it, a vowel after a consonant becomes its vowel sign, and a
 * consonant keeps its inherent vowel otherwise. Each alternative consonant, and a vowel's final
 * sign, gives another spelling.
 */
static void spell(const char *language, const char *s, char *out, char *o, int afterConsonant,
    Results *r) {
  if (!*s) {
    *o = 0;
    add(r, out, MAX_SPELLINGS);
    return;
  }
  const char *alphabet = field(language, "t13n.model.source_alphabet", 0, 0);
  size_t nc = 0, nv = 0;
  char **consonant = NULL, **vowel = NULL;
  if (alphabet && strchr(alphabet, *s)) {
    consonant = longest_match(language, "t13n.model.phonetic_mappings", s, &nc);
    vowel = longest_match(language, "t13n.model.segment_mappings", s, &nv);
  }
  if (consonant && nc >= nv) {
    const char *virama = field(language, "t13n.model.target_alphabet", 0, 1);
    for (int i = 1; consonant[i] && r->count < MAX_SPELLINGS; i++) {
      char *e = (afterConsonant && virama) ? stpcpy(o, virama) : o;
      spell(language, s + nc, out, stpcpy(e, consonant[i]), 1, r);
    }
  } else if (vowel && vowel[1]) {
    const char *forms[2] = {vowel[1], NULL};
    if (afterConsonant) {
      forms[0] = (vowel[2] && strcmp(vowel[2], "-")) ? vowel[2] : "";
      if (!s[nv] && vowel[2] && vowel[3]) { /* the word-final sign first */
        forms[1] = forms[0];
        forms[0] = vowel[3];
      }
    }
    for (int i = 0; i < 2 && forms[i]; i++) spell(language, s + nv, out, stpcpy(o, forms[i]), 0, r);
  } else {
    *o = *s;
    spell(language, s + 1, out, o + 1, 0, r);
  }
}

static long frequency(const char *language, const char *word) {
  Table *t = find_table(language, "t13n.model.word_dictionary");
  for (int i = 0; t && i < t->count; i++)
    if (!strcmp(t->rows[i][0], word) && t->rows[i][1]) return atol(t->rows[i][1]);
  return 0;
}

/* Whole-word lookups first, then the spellings, the more frequent words first. */
static void decode(const char *language, const char *input, Results *r) {
  static const char *const lookups[] = {"t13n.model.lookup_dictionary",
      "t13n.model.loan_words_dictionary"};
  char *folded = fold(language, input);
  for (int k = 0; k < 2; k++) {
    Table *t = find_table(language, lookups[k]);
    for (int i = 0; t && i < t->count; i++) {
      char *word = fold(language, t->rows[i][0]);
      for (int j = 1; !strcmp(word, folded) && t->rows[i][j]; j++)
        add(r, t->rows[i][j], MAX_CANDIDATES);
      free(word);
    }
  }
  free(folded);
  Results spellings = {.count = 0};
  char *out = malloc((longest_value(language, "t13n.model.target_alphabet")
      + longest_value(language, "t13n.model.phonetic_mappings")
      + longest_value(language, "t13n.model.segment_mappings")) * strlen(input) + 1);
  spell(language, input, out, out, 0, &spellings);
  free(out);
  for (int i = 1; i < spellings.count; i++) { /* stable: equal frequencies keep spelling order */
    char *text = spellings.texts[i];
    long f = frequency(language, text);
    int j = i;
    for (; j > 0 && frequency(language, spellings.texts[j - 1]) < f; j--)
      spellings.texts[j] = spellings.texts[j - 1];
    spellings.texts[j] = text;
  }
  for (int i = 0; i < spellings.count; i++) {
    add(r, spellings.texts[i], MAX_CANDIDATES);
    free(spellings.texts[i]);
  }
}

JNIEXPORT jlong JNICALL
Java_com_google_android_apps_inputmethod_libs_t13n_DecoderFactory_nativeGetDecoderFactory(
    JNIEnv *env, jclass clazz) {
  pthread_mutex_lock(&lock);
  factory.live = 1;
  pthread_mutex_unlock(&lock);
  return (jlong)(intptr_t)&factory;
}

JNIEXPORT jlong JNICALL
Java_com_google_android_apps_inputmethod_libs_t13n_DecoderFactory_nativeGetDataManager(
    JNIEnv *env, jobject self) {
  return factory.live ? (jlong)(intptr_t)&factory.tables : 0;
}

JNIEXPORT void JNICALL
Java_com_google_android_apps_inputmethod_libs_t13n_DecoderFactory_nativeReleaseDecoderFactory(
    JNIEnv *env, jobject self) {
  pthread_mutex_lock(&lock);
  while (factory.tables) {
    Table *next = factory.tables->next;
    free_table(factory.tables);
    factory.tables = next;
  }
  factory.live = 0;
  pthread_mutex_unlock(&lock);
}

/* Returns 0 when no data is enrolled for the language. */
JNIEXPORT jlong JNICALL
Java_com_google_android_apps_inputmethod_libs_t13n_DecoderFactory_nativeCreateDecoder(
    JNIEnv *env, jobject self, jstring languageCode, jobject decodingMethod) {
  const char *language = (*env)->GetStringUTFChars(env, languageCode, NULL);
  Decoder *decoder = NULL;
  pthread_mutex_lock(&lock);
  for (Table *t = factory.tables; t && !decoder; t = t->next) {
    if (!strcmp(t->language, language)) {
      decoder = malloc(sizeof(Decoder));
      decoder->language = strdup(language);
    }
  }
  pthread_mutex_unlock(&lock);
  (*env)->ReleaseStringUTFChars(env, languageCode, language);
  return (jlong)(intptr_t)decoder;
}

JNIEXPORT void JNICALL
Java_com_google_android_apps_inputmethod_libs_t13n_DecoderFactory_nativeReleaseDecoder(
    JNIEnv *env, jobject self, jlong handle) {
  Decoder *decoder = (Decoder *)(intptr_t)handle;
  free(decoder->language);
  free(decoder);
}

/* Enrolling a key again replaces its table. */
JNIEXPORT void JNICALL
Java_com_google_android_apps_inputmethod_libs_t13n_DataManagerImpl_nativeEnrollData(
    JNIEnv *env, jclass clazz, jlong handle, jstring languageCode, jstring dataKey,
    jbyteArray data) {
  const char *language = (*env)->GetStringUTFChars(env, languageCode, NULL);
  const char *key = (*env)->GetStringUTFChars(env, dataKey, NULL);
  jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
  Table *t = parse_table(language, key, (const char *)bytes, (*env)->GetArrayLength(env, data));
  (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
  (*env)->ReleaseStringUTFChars(env, dataKey, key);
  (*env)->ReleaseStringUTFChars(env, languageCode, language);
  pthread_mutex_lock(&lock);
  for (Table **p = &factory.tables; *p; p = &(*p)->next) {
    if (!strcmp((*p)->language, t->language) && !strcmp((*p)->key, t->key)) {
      Table *old = *p;
      *p = old->next;
      free_table(old);
      break;
    }
  }
  t->next = factory.tables;
  factory.tables = t;
  pthread_mutex_unlock(&lock);
}

JNIEXPORT jobjectArray JNICALL
Java_com_google_android_apps_inputmethod_libs_t13n_DecoderImpl_nativeDecode(
    JNIEnv *env, jclass clazz, jlong handle, jstring source) {
  Decoder *decoder = (Decoder *)(intptr_t)handle;
  const char *input = (*env)->GetStringUTFChars(env, source, NULL);
  Results r = {.count = 0};
  pthread_mutex_lock(&lock);
  decode(decoder->language, input, &r);
  pthread_mutex_unlock(&lock);
  (*env)->ReleaseStringUTFChars(env, source, input);
  jobjectArray texts =
      (*env)->NewObjectArray(env, r.count, (*env)->FindClass(env, "java/lang/String"), NULL);
  for (int i = 0; i < r.count; i++) {
    (*env)->SetObjectArrayElement(env, texts, i, (*env)->NewStringUTF(env, r.texts[i]));
    free(r.texts[i]);
  }
  return texts;
}
