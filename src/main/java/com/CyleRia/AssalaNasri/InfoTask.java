/*
 * Lets a screen hold either kind of info task behind one field; AsyncTask's own cancel method
 * satisfies this.
 */
package com.CyleRia.AssalaNasri;

/**
 * A track-info task (tags of a bundled or local track, or a stream's status page) as a screen
 * keeps it, so that closing the progress dialog can cancel it.
 */
interface InfoTask {

	boolean cancel(boolean mayInterruptIfRunning);
}
