package com.CyleRia.AssalaNasri;

/** Reports whether something is available. */
public interface Availability {
	/** Returns whether resource is currently available. */
	boolean isReady();
}
