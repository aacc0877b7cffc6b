package com.CyleRia.AssalaNasri;

/**
 * Flips blinkView between visible (0) and invisible (4) each run.
 */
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
if (player.blinkView != null)
{
if (player.blinkOn) {
player.blinkView.setVisibility(0);
} else {
player.blinkView.setVisibility(4);
}
player.blinkOn = (!player.blinkOn);
}
}
}
