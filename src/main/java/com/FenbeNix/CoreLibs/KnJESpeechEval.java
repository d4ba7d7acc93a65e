/*
 * Declares native methods backed by the "KnJESpeechEval" shared library, which is loaded once when
 * the class is initialized. Every method here runs in native code, so the Java object keeps no
 * state of its own, and any order of calls is set by the library.
 */
package com.FenbeNix.CoreLibs;

public class  KnJESpeechEval{ 

/*
KnJESpeechEval APIs
*/
	static {
		// If the library cannot be found, loadLibrary throws UnsatisfiedLinkError and class
		// initialization fails, so no method of this class can then be used.
		System.loadLibrary("KnJESpeechEval");
	}
	
	public native int init(String modelPath, int level);
	public native void exit();
	public native int evaluate(short[] p, int nNumberOfsamples, int level, int fMic);
	public native String getSentence(int senId);
	public native int getNumOfWords();
	public native String getWord(int Id);
	public native int getWordLen(int Id);
	public native int getWordStartPos(int Id);
	public native int getWordState(int Id);
	public native void setLevel(int Level);
	public native void setRecMode(boolean mode);
	public native void setPrunning(int p);
	public native void useGarbageModel(boolean g);
	public native int loadSentences(String path);
	public native String genPhoneList(int[] sen);
	public native int[] genModelList(String path);
	public native void resetRecSentence();
	public native void addRecSentence(int[] sen);
	public native int getRecSenId();
	public native void setRecSentences(int[] sen);
}
