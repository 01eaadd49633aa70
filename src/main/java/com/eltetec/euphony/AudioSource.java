/*
 * Exposes one call that hands out a peak audio level.
 */
package com.eltetec.euphony;

public interface AudioSource {
	public int consumeMaxVolume();
}
