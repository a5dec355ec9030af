/*
 * Shows a Playlist as rows in a RecyclerView, reading the items, the current index and the
 * playback state straight from the shared Playlist on each bind. Each row's holder passes taps and
 * context menu creation to the two listeners with the row's adapter position, and the listeners do
 * the actions. A new or changed list appears only after setPlaylist, which redraws every row.
 */
package com.ixlerel.dev352399.app751528;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The rows of a playlist: each item's title and description, the current item in bold with its
 * playback state. A tap goes to the ItemClickListener, a long press builds the row's context menu
 * through the ContextMenuListener, and the activity gets the chosen item.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.ItemViewHolder> {

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public interface ContextMenuListener {
        void onCreateItemContextMenu(ContextMenu menu, int position);
    }

    private final LayoutInflater inflater;
    private final ItemClickListener clickListener;
    private final ContextMenuListener menuListener;
    /**
     * Not final so setPlaylist can swap it; null shows an empty list.
     */
    private Playlist playlist;

    public PlaylistAdapter(Context context, ItemClickListener clickListener, ContextMenuListener menuListener, Playlist playlist) {
        inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
        this.menuListener = menuListener;
        this.playlist = playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // Every row is rebound, since any item, the current index or the state may differ in the
        // new list.
        notifyDataSetChanged();
    }

    /** The item at the position, or null. */
    public AudioItem getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public int getItemCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is passed
        // only so the layout's params apply.
        return new ItemViewHolder(inflater.inflate(R.layout.playlist_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        AudioItem item = getItem(position);
        // isCurrent is false for every row while the current index is -1, so no row is bold then.
        boolean current = playlist.isCurrent(position);
        holder.title.setText(item.title);
        holder.title.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
        holder.description.setText(item.description);
        // A null or empty description is taken out of the layout so the title alone fills the row.
        holder.description.setVisibility(item.description != null && item.description.length() > 0 ? View.VISIBLE : View.GONE);
        if (current && playlist.state != AudioService.PlaybackState.Stopped) {
            // Any state other than Stopped and Paused shows the play icon; accessibility services
            // read out the state's name.
            holder.state.setImageResource(playlist.state == AudioService.PlaybackState.Paused ? R.drawable.ic_pause : R.drawable.ic_play);
            holder.state.setContentDescription(playlist.state.name());
            holder.state.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so titles line up whether or not
            // a row is current.
            holder.state.setVisibility(View.INVISIBLE);
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
        final TextView title;
        final TextView description;
        final ImageView state;

        ItemViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            description = (TextView) view.findViewById(R.id.description);
            state = (ImageView) view.findViewById(R.id.state);
            view.setOnClickListener(this);
            // Each holder listens to its own view once; the item it stands for changes as views
            // are recycled.
            view.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at tap time, so it names the item the recycled row shows now.
            clickListener.onItemClick(getAdapterPosition());
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
            menuListener.onCreateItemContextMenu(menu, getAdapterPosition());
        }
    }
}
