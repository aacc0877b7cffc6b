/*
 * Feeds a list view from a Playlist: the row count and items come from the playlist, and each row
 * shows a track's title, its description when there is one, and an icon on the current track only.
 * The icon follows the playlist's playback state, so the screen calls setPlaylist, or changes the
 * shared playlist and redraws, to keep rows in step.
 */
package com.CyleRia.AssalaNasri;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A screen's track list: one row (the screen's audio_list_row layout) per track of its playlist,
 * with the title, the description, and on the current track a mark of its playback state.
 */
final class PlaylistAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int rowLayout;
    /**
     * When this is null the list shows no rows; otherwise it is usually the instance the screen
     * shares with the service.
     */
    private Playlist playlist;

    PlaylistAdapter(Context context, Playlist playlist, int rowLayout) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // This makes the list view redraw its rows for the new playlist.
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.playlist != null ? this.playlist.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return this.playlist != null ? this.playlist.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so ids are not stable when the playlist changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old content, so every view in it is set again below and nothing
        // from a previous track remains.
        View row = convertView != null ? convertView : this.inflater.inflate(this.rowLayout, parent, false);
        AudioItem item = (AudioItem) this.getItem(position);
        ((TextView) row.findViewById(R.id.row_title)).setText(item != null ? item.getTitle() : "");
        TextView description = (TextView) row.findViewById(R.id.row_description);
        String text = item != null ? item.getDescription() : "";
        description.setText(text);
        // An empty description uses GONE, so the row collapses instead of leaving a blank line.
        description.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
        ImageView state = (ImageView) row.findViewById(R.id.row_state);
        // Rows other than the current one use INVISIBLE, which keeps the icon's space so the
        // titles stay aligned.
        if (this.playlist.isCurrentIndex(position)) {
            switch (this.playlist.getPlaybackState()) {
                case Playing:
                case Preparing:
                    state.setImageResource(android.R.drawable.ic_media_play);
                    break;
                case Paused:
                    state.setImageResource(android.R.drawable.ic_media_pause);
                    break;
                // Any other state, such as Stopped, shows the next icon.
                default:
                    state.setImageResource(android.R.drawable.ic_media_next);
                    break;
            }
            state.setVisibility(View.VISIBLE);
        } else {
            state.setVisibility(View.INVISIBLE);
        }
        return row;
    }
}
