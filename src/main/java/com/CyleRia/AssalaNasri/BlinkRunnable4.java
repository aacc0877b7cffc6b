/*
 * Each run flips blinkView between shown and hidden and toggles blinkOn; it does nothing while
 * blinkView is null.
 */
package com.CyleRia.AssalaNasri;

final class BlinkRunnable4
implements Runnable
{
final Audio97342 player;

BlinkRunnable4(Audio97342 audio)
{
player = audio;
}

public final void run()
{
if (player.blinkView != null)
{
if (player.blinkOn) {
player.blinkView.setVisibility(0);
} else {
// 4 is View.INVISIBLE: hidden but still taking layout space.
player.blinkView.setVisibility(4);
}
player.blinkOn = (!player.blinkOn);
}
}
}
