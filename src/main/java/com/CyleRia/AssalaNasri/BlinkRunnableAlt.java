/*
 * Each run flips timeCurrent between shown and hidden and toggles blinkOn; it does nothing while
 * timeCurrent is null.
 */
package com.CyleRia.AssalaNasri;

final class BlinkRunnableAlt
implements Runnable
{
final Audio97344 player;

BlinkRunnableAlt(Audio97344 audio)
{
player = audio;
}

public final void run()
{
if (player.timeCurrent != null)
{
if (player.blinkOn) {
player.timeCurrent.setVisibility(0);
} else {
// 4 is View.INVISIBLE: hidden but keeps its layout space.
player.timeCurrent.setVisibility(4);
}
player.blinkOn = (!player.blinkOn);
}
}
}
