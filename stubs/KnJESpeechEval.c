/*
 * Plain stand-in for the KnJESpeechEval speech engine, the native library that
 * com.FenbeNix.CoreLibs.KnJESpeechEval loads. The engine can't be had and is not rebuilt here.
 * This stand-in recognises no speech: it picks the stored command whose number of phones best
 * fits the length of the voiced sound (0.1 s a phone at 16 kHz). Only the members that the app
 * calls have a body.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_MODELS 64
#define MAX_SENTENCES 64
#define VOICED_LEVEL 1000
#define SAMPLES_PER_PHONE 1600

static char models[MAX_MODELS][16];
static int num_models = 0;
static int sentence_lengths[MAX_SENTENCES];
static int num_sentences = 0;
static long voiced = 0;
static int rec_id = -1;

/* Reads the model: the phone names, separated by white space. Returns how many, or -1. */
JNIEXPORT jint JNICALL Java_com_FenbeNix_CoreLibs_KnJESpeechEval_init(JNIEnv *env, jobject obj,
		jstring path, jint level)
{
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	FILE *f = fopen(p, "r");
	(*env)->ReleaseStringUTFChars(env, path, p);
	if (f == NULL)
		return -1;
	num_models = 0;
	while (num_models < MAX_MODELS && fscanf(f, "%15s", models[num_models]) == 1)
		num_models++;
	fclose(f);
	return num_models;
}

JNIEXPORT void JNICALL Java_com_FenbeNix_CoreLibs_KnJESpeechEval_setRecMode(JNIEnv *env,
		jobject obj, jboolean mode)
{
}

JNIEXPORT void JNICALL Java_com_FenbeNix_CoreLibs_KnJESpeechEval_setPrunning(JNIEnv *env,
		jobject obj, jint p)
{
}

/* The model index of each space-separated phone; a phone the model lacks is left out. */
JNIEXPORT jintArray JNICALL Java_com_FenbeNix_CoreLibs_KnJESpeechEval_genModelList(JNIEnv *env,
		jobject obj, jstring phones)
{
	const char *p = (*env)->GetStringUTFChars(env, phones, NULL);
	char *text = strdup(p);
	(*env)->ReleaseStringUTFChars(env, phones, p);
	jint *ids = malloc((strlen(text) + 1) * sizeof(jint));
	int n = 0, m;
	for (char *tok = strtok(text, " \t\r\n"); tok != NULL; tok = strtok(NULL, " \t\r\n")) {
		for (m = 0; m < num_models; m++) {
			if (strcmp(models[m], tok) == 0) {
				ids[n++] = m;
				break;
			}
		}
	}
	jintArray result = (*env)->NewIntArray(env, n);
	(*env)->SetIntArrayRegion(env, result, 0, n, ids);
	free(ids);
	free(text);
	return result;
}

JNIEXPORT void JNICALL Java_com_FenbeNix_CoreLibs_KnJESpeechEval_resetRecSentence(JNIEnv *env,
		jobject obj)
{
	num_sentences = 0;
}

/* A command's id is its order of adding. */
JNIEXPORT void JNICALL Java_com_FenbeNix_CoreLibs_KnJESpeechEval_addRecSentence(JNIEnv *env,
		jobject obj, jintArray sen)
{
	if (num_sentences < MAX_SENTENCES)
		sentence_lengths[num_sentences++] = (*env)->GetArrayLength(env, sen);
}

/*
 * The app passes the sample count second and -1 third. flag 0 begins an utterance, 1 continues
 * it and 2 ends it; only 2 picks a winner and returns its score.
 */
JNIEXPORT jint JNICALL Java_com_FenbeNix_CoreLibs_KnJESpeechEval_evaluate(JNIEnv *env, jobject obj,
		jshortArray samples, jint count, jint level, jint flag)
{
	int i, best = -1, best_diff = 0, score = 0;
	if (flag == 0)
		voiced = 0;
	jsize length = (*env)->GetArrayLength(env, samples);
	if (count > length)
		count = length;
	jshort *s = (*env)->GetShortArrayElements(env, samples, NULL);
	for (i = 0; i < count; i++)
		if (abs(s[i]) >= VOICED_LEVEL)
			voiced++;
	(*env)->ReleaseShortArrayElements(env, samples, s, JNI_ABORT);
	if (flag != 2)
		return 0;
	int estimate = (int)((voiced + SAMPLES_PER_PHONE / 2) / SAMPLES_PER_PHONE);
	if (voiced > 0) {
		for (i = 0; i < num_sentences; i++) {
			int diff = abs(estimate - sentence_lengths[i]);
			if (best < 0 || diff < best_diff) {
				best = i;
				best_diff = diff;
			}
		}
	}
	if (best >= 0 && sentence_lengths[best] > 0 && best_diff < sentence_lengths[best])
		score = 100 * (sentence_lengths[best] - best_diff) / sentence_lengths[best];
	rec_id = best;
	voiced = 0;
	return score;
}

JNIEXPORT jint JNICALL Java_com_FenbeNix_CoreLibs_KnJESpeechEval_getRecSenId(JNIEnv *env,
		jobject obj)
{
	return rec_id;
}
