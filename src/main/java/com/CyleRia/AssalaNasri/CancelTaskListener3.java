package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

/**
 * Cancelling dialog 3 interrupts the running info task; does nothing if no task exists.
 */
final class CancelTaskListener3
implements DialogInterface.OnCancelListener
{
final Audio97342 player;

CancelTaskListener3(Audio97342 audio)
{
player = audio;
}

public final void onCancel(DialogInterface dialog)
{
if (player.infoTask != null)
{
player.infoTask.cancel(true);
Audio97342.access$5300(player);
Audio97342.access$5000(player);
player.removeDialog(3);
}
}
}
