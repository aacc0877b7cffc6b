/*
 * Each run applies blinkVisible to currentTimeView, showing it when true and hiding it when false,
 * then flips the flag; nothing happens while the view is null.
 */
package com.CyleRia.AssalaNasri;

import android.view.View;

final class BlinkRunnable5 implements Runnable {

	final Audio97345 owner;
	
	BlinkRunnable5(Audio97345 owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		if (owner.currentTimeView != null) 
		{
			if (owner.blinkVisible) 
				owner.currentTimeView.setVisibility(View.VISIBLE);
			else
				owner.currentTimeView.setVisibility(View.INVISIBLE);
			
			owner.blinkVisible = !owner.blinkVisible; 
		} 
	}
}
