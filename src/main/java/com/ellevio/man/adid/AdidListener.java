package com.ellevio.man.adid;

/**
 * Receives the advertising ID, or null when it could not be read.
 */
public interface AdidListener {
	public void onAdid(AdidClient.AdInfo info);
}
