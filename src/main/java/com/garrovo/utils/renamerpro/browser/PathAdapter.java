/*
 * Shows the chain of folders from a storage root down to the current folder as clickable
 * breadcrumb items. setFile walks parents upward until FileUtils.addedToStorageRoots accepts a
 * folder, then reverses the list so the root comes first. A click reports the tapped StorageFile
 * through PathInterface. The mFiles list also serves as the lock shared by setFile and the click
 * handler, so a click does not read the list while setFile rebuilds it.
 */
package com.garrovo.utils.renamerpro.browser;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrovo.utils.renamerpro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PathAdapter extends RecyclerView.Adapter<PathAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    /**
     * Ordered root first, and it holds at least one entry after every setFile call.
     */
    private List<StorageFile> mFiles;
    private Context mContext;
    private PathInterface mCallback;

    public interface PathInterface {
        void onFileSelected(StorageFile file);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView fileName;

        ViewHolder(View view) {
            super(view);
            fileName = view.findViewById(R.id.fileNameText);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            synchronized (mFiles) {
                int position = getAdapterPosition();
                // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) when the item is no
                // longer bound, and the list may have shrunk since the click was queued.
                if (position < 0 || position >= mFiles.size()) {
                    return;
                }
                if (mCallback != null) {
                    mCallback.onFileSelected(mFiles.get(position));
                }
            }
        }
    }

    public PathAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mFiles = new ArrayList<>();
        // Starts with the single empty-named placeholder that setFile(null) adds.
        setFile(null);
    }

    @Override
    public int getItemCount() {
        return mFiles.size();
    }

    @Override
    public void onBindViewHolder(PathAdapter.ViewHolder viewHolder, final int position) {
        StorageFile storageFile = mFiles.get(position);
        // The external storage directory is shown with a string resource instead of its folder
        // name.
        if (Environment.getExternalStorageDirectory().getAbsolutePath().equals(storageFile.getAbsolutePath())) {
            // Special case for internal storage
            viewHolder.fileName.setText(mContext.getString(R.string.external_storage_root));
        } else {
            viewHolder.fileName.setText(storageFile.getName());
        }
        // INVISIBLE rather than GONE keeps the item's space, e.g. for the placeholder whose name
        // is empty.
        if (storageFile.getName() == null || storageFile.getName().isEmpty()) {
            viewHolder.fileName.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.fileName.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public PathAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.path_item, parent, false);
        return new PathAdapter.ViewHolder(view);
    }

    public void setCallback(PathInterface callback) {
        mCallback = callback;
    }

    /**
     * For example, with Camera inside DCIM inside an accepted root, the loop collects Camera, DCIM
     * and the root, and the reverse gives root, DCIM, Camera; a null from getParentFile also ends
     * the walk.
     */
    public void setFile(StorageFile containerFolder) {
        synchronized (mFiles) {
            mFiles.clear();
            if (containerFolder != null) {
                while (containerFolder != null) {
                    if (FileUtils.addedToStorageRoots(containerFolder)) {
                        // contains compares by reference, since StorageFile does not override
                        // equals.
                        if (!mFiles.contains(containerFolder)) {
                            mFiles.add(containerFolder);
                        }
                        break;
                    } else {
                        if (!mFiles.contains(containerFolder)) {
                            mFiles.add(containerFolder);
                        }
                    }
                    containerFolder = containerFolder.getParentFile();
                }
            }
            Collections.reverse(mFiles);
            if (mFiles.isEmpty()) {
                // A placeholder with an empty name keeps the bar non-empty when no folder is
                // given.
                mFiles.add(new StorageFile(new File("")));
            }

            // Notifies inside the lock, after the list is complete.
            notifyDataSetChanged();
        }
    }
}
