/*
 * Shows the entries of a Dropbox folder listing in a RecyclerView, one row per entry with its
 * name. A caller passes a list to setEntries, which replaces the list and redraws the rows.
 * onCreateViewHolder inflates a row, and the new holder registers itself as that row's click
 * listener. onBindViewHolder stores the entry in the holder, so a later tap sends it to the
 * listener according to its runtime type.
 */
package com.velrevio.babykicks.util.dropbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrevio.babykicks.R;
import com.velrevio.babykicks.util.dropbox.sdk.DbxClient;
import com.velrevio.babykicks.util.dropbox.sdk.model.files.FileMetadata;
import com.velrevio.babykicks.util.dropbox.sdk.model.files.FolderEntry;
import com.velrevio.babykicks.util.dropbox.sdk.model.files.FolderMetadata;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per entry of a Dropbox folder, showing its name. A tap on a folder or a file goes to
 * the listener.
 */
public class FilesAdapter extends RecyclerView.Adapter<FilesAdapter.EntryViewHolder> {
    private final FileSelectListener listener;
    /**
     * Starts empty, so getItemCount returns 0 before setEntries runs. setEntries keeps the
     * caller's list itself, not a copy.
     */
    private List<FolderEntry> entries = new ArrayList<>();

    public interface FileSelectListener {
        void onFolderSelected(FolderMetadata folder);

        void onFileSelected(FileMetadata file);
    }

    public FilesAdapter(DbxClient client, FileSelectListener listener, Context context) {
        this.listener = listener;
    }

    public void setEntries(List<FolderEntry> entries) {
        this.entries = entries;
        // Redraws every row, since any part of the list may have changed. Passing null makes
        // getItemCount throw on the next layout.
        notifyDataSetChanged();
    }

    @Override
    public EntryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.files_item, parent, false);
        return new EntryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EntryViewHolder holder, int position) {
        // Runs each time a row comes into view, so the holder's entry always matches the row shown
        // and a click reports that entry.
        holder.bind(entries.get(position));
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    public class EntryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView nameText;
        private FolderEntry entry;

        public EntryViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.files_name_tv);
            // The holder handles its own clicks, using the entry saved by the latest bind.
            itemView.setOnClickListener(this);
        }

        void bind(FolderEntry entry) {
            this.entry = entry;
            nameText.setText(entry.getName());
        }

        @Override
        public void onClick(View view) {
            // Folders go to onFolderSelected and files to onFileSelected; an entry of any other
            // type does nothing on tap.
            if (entry instanceof FolderMetadata) {
                listener.onFolderSelected((FolderMetadata) entry);
            } else if (entry instanceof FileMetadata) {
                listener.onFileSelected((FileMetadata) entry);
            }
        }
    }
}
