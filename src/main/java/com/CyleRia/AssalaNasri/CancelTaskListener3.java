/*
 * Cancelling the dialog stops a running infoTask with cancel(true), forgets trackInfoItem and
 * removes dialog 3; with no task it does nothing.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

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
player.infoTask = null;
player.trackInfoItem = null;
player.removeDialog(3);
}
}
}
