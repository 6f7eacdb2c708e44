/*
 * Shows a list of music entries in which exactly one row index is selected at a time. The selected
 * index starts at 0. A click on a row stores that row's position and rebinds every row. Binding
 * the selected row switches its icon, shows its seek bar, has the TaskHelper prepare the entry's
 * music URL and attach to that seek bar, and shows a hint toast. getSelectedItem reads the same
 * index, so callers get whatever row was last bound as selected.
 */
package com.example.project2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.landalia.plugincommonbase.utils.TaskHelper;
import com.landalia.pluginmain.room.entity.MusicSelectEntity;
import com.example.project2.R;

import java.util.List;

public class MusicSelectAdapter extends RecyclerView.Adapter<MusicSelectAdapter.MusicViewHolder> {

    private Context context;
    private TaskHelper taskHelper = null;
    private List<MusicSelectEntity> musicList;
    private LayoutInflater inflater;
    /**
     * Starts at 0, so the first row counts as selected before any click. getSelectedItem therefore
     * needs a non-empty list.
     */
    private int selectedPosition = 0;

    public MusicSelectAdapter(Context context, List<MusicSelectEntity> musicList, TaskHelper taskHelper) {
        this.context = context;
        this.musicList = musicList;
        this.inflater = LayoutInflater.from(this.context);
        this.taskHelper = taskHelper;
    }

    @Override
    public int getItemCount() {
        return musicList.size();
    }

    public void setItems(List<MusicSelectEntity> items) {
        // The caller notifies the change. A selection past the end of a shorter list goes back to
        // the first row.
        this.musicList = items;
        if (selectedPosition >= items.size()) selectedPosition = 0;
    }

    @Override
    public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_item_music_select, parent, false);
        return new MusicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MusicViewHolder holder, final int position) {


        final MusicSelectEntity entity = musicList.get(position);
        holder.clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured when this row was bound becomes the selection. The full
                // rebind then clears the old row and sets up the new one.
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });
        // Every row is first reset to the idle icon with the seek bar hidden, because recycled
        // holders would otherwise keep the playing state of the row they showed before.
        holder.iconView.setBackgroundResource(R.drawable.play);
        holder.progressBar.setVisibility(View.GONE);
        if (selectedPosition == position) {

            holder.iconView.setBackgroundResource(R.drawable.status_playing);

            holder.progressBar.setVisibility(View.VISIBLE);
            // The URL is prepared before the seek bar is bound, so the bar attaches to the track
            // just chosen.
            taskHelper.prepare(entity.music_url);
            taskHelper.bindSeekBar(holder.progressBar);

            Toast.makeText(context, context.getString(R.string.music_selected_hint), Toast.LENGTH_LONG).show();
        }
        holder.titleText.setText(entity.music_title);
        holder.descText.setText(entity.music_desc);
    }

    public MusicSelectEntity getSelectedItem() {
        return musicList.get(selectedPosition);
    }


    public static class MusicViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;
        private TextView descText;
        private View clickArea;
        private ImageView iconView;
        private SeekBar progressBar;

        public MusicViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.textview_music_title);
            descText = itemView.findViewById(R.id.textview_music_desc);
            clickArea = itemView.findViewById(R.id.container_music_select);
            iconView = itemView.findViewById(R.id.imageview_musicselect_play);
            progressBar = itemView.findViewById(R.id.progress_play_musicselect);
            // Lets code that only holds the seek bar get back to its holder.
            progressBar.setTag(this);
        }
    }
}
