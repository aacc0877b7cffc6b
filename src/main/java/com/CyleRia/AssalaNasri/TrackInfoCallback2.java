/*
 * Receives loaded metadata for one item and fills the screen's info fields. Title and path come
 * from the item, and artist, album and year come from the metadata. When the metadata is null
 * those three are empty strings, and the comment is always empty. It then clears the task state,
 * resets the scroll and shows dialog 2 in place of dialog 3.
 */
package com.CyleRia.AssalaNasri;

final class TrackInfoCallback2
implements TrackInfoCallback8
{
final Audio97342 player;
final AudioItem item;

TrackInfoCallback2(Audio97342 audio, AudioItem audioItem)
{
player = audio;
item = audioItem;
}

public final void onMetadataLoaded(TrackMetadata metadata)
{
player.removeDialog(3);
player.trackInfoItem = null;
player.infoTitle = item.getTitle();
if (metadata != null)
{
player.infoArtist = metadata.getArtist();
player.infoAlbum = metadata.getAlbum();
player.infoYear = metadata.getYear();
}
else
{
player.infoArtist = "";
player.infoAlbum = "";
player.infoYear = "";
}
player.infoComment = "";
player.infoPath = item.getDescription();
player.infoScrollY = 0;
player.infoDialogShowing = true;
// Clearing infoTask means a later cancel of the dialog finds no task to stop.
player.infoTask = null;
player.showDialog(2);
}
}
