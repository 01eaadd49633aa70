/*
 * Loads the native euphony library when the class loads and declares its two native entry points.
 */
package com.eltetec.euphony;

public class NativeJNI {
	
	static{
		System.loadLibrary("euphony");
	}
	
	public static native int[] getTones(String fileName);
	
	public static native int createMIDI(int[] tones, int length, int channel, int program, String fileName);
	
}
