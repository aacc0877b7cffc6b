package com.CyleRia.AssalaNasri;

final class Audio97237ServiceConnection
  implements android.content.ServiceConnection
{
  private final Audio97237 owner;

  /** @noinspection AccessingNonPublicFieldOfAnotherObject*/
  Audio97237ServiceConnection(final Audio97237 owner)
  {
    this.owner = owner;
  }

  public final void onServiceConnected(final android.content.ComponentName name,
                                       final android.os.IBinder service)
  {
    // The service binder must be a ServiceBinder; another type throws ClassCastException.
    owner.audioService = (AudioService)((ServiceBinder)service).getService();
    owner.serviceBound = true;
    owner.refreshControls();
    Audio97237.isDebugEnabled();
    if (owner.audioService.getState() == PlaybackState.Paused)
      owner.startTimeBlink();
    if (owner.playlist != null && owner.audioService != null) {
      Playlist servicingPlaylist = owner.audioService.getPlaylist();
      // An empty or missing service playlist receives ours; the service's copy of this same list
      // replaces ours instead, so the service wins.
      if ((servicingPlaylist == null) ||
          (servicingPlaylist.size() == 0)) {
        // The service has no playlist yet: give it ours.
        owner.audioService.setPlaylist(owner.playlist);
        owner.audioService.refresh();
        owner.audioService.selectTrack(owner.playlist.getCurrentIndex());
      }
      else if (owner.playlist.matches(servicingPlaylist))
      {
        // Adopt the service's playlist and show it in the list.
        owner.playlist = servicingPlaylist;
        owner.audioService.refresh();
        owner.audioService.selectTrack(owner.playlist.getCurrentIndex());
        Audio97237.isDebugEnabled();
        PlaylistAdapter listAdapter =
            (PlaylistAdapter)owner.getListAdapter();
        // The adapter is pointed at the adopted playlist so the list shows what the service plays.
        if (listAdapter != null) listAdapter.setPlaylist(servicingPlaylist);
      }
      Audio97237.isDebugEnabled();
      // Sync runs only when a playlist exists; the mode indicators are updated in every case.
      if (owner.needsSync)
      {
        owner.playFirstTrack();
        owner.needsSync = false;
      }
    }
    owner.updateModeIndicators();
  }

  public final void onServiceDisconnected(
      final android.content.ComponentName name)
  {
    owner.serviceBound = false;
  }
}
