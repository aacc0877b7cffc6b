/*
 * When run, has the history task's audio screen expand its playlist and then refresh its time
 * display.
 */
package com.CyleRia.AssalaNasri;

final class ControllerRefreshRunnable implements Runnable {
	final LoadHistoryTask controller;

	ControllerRefreshRunnable(final LoadHistoryTask controller) {
		this.controller=controller;
	}

	public final void run() {
		controller.audio.expandPlaylist();
		controller.audio.refreshTimeDisplay();
	}
}
