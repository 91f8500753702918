package com.garrovo.utils.renamerpro.output;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrovo.utils.renamerpro.R;
import com.garrovo.utils.renamerpro.browser.FileUtils;
import com.garrovo.utils.renamerpro.browser.StorageFile;
import com.garrovo.utils.renamerpro.operation.RenameOperation;
import com.garrovo.utils.renamerpro.preferences.SettingsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shows each input file next to its previewed new name. mFileArray and mNewFileArray are parallel
 * lists: index i of one belongs to index i of the other. mFileArray also serves as the lock for
 * changes to both.
 */
public class PreviewFilesAdapter extends RecyclerView.Adapter<PreviewFilesAdapter.ViewHolder>
{
    private int mFontSize;
    private Context mContext;
    private LayoutInflater mInflater;
    public PreviewInterface mCallback;

    private Handler mHandler;
    private List<StorageFile> mFileArray;
    private List<String> mNewFileArray;
    private AtomicBoolean mBlocked = new AtomicBoolean(false);
    /**
     * Counts setData calls, so only the newest preview is shown.
     */
    private final AtomicInteger mPreviewCount = new AtomicInteger();
    /**
     * Serializes the preview computations without holding the lists' lock.
     */
    private final Object mPreviewLock = new Object();

    public PreviewFilesAdapter(Context context)
    {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // Bound to the main looper so posted work updates the lists and notifies the adapter on
        // the UI thread.
        mHandler = new Handler(Looper.getMainLooper());

        mFileArray = new ArrayList<>();
        mNewFileArray = new ArrayList<>();

        // Read once. A font change made later only affects rows of a newly built adapter.
        mFontSize = SettingsUtils.getFontDimension(SettingsUtils.getFont(mContext));
    }

    /**
     * Empties both lists together so they stay the same length.
     */
    public void clear()
    {
        synchronized (mFileArray)
        {
            mFileArray.clear();
            mNewFileArray.clear();

            notifyDataSetChanged();
        }
    }

    public void release()
    {
        mBlocked.set(false);
    }

    public void block()
    {
        mBlocked.set(true);
    }

    /**
     * Builds the preview off the UI thread, then swaps both lists on the main thread. Delete
     * clicks are ignored while the flag is set. release() runs right after posting, so the flag
     * covers the preview computation, not the posted swap. A preview that a later call has
     * replaced is dropped.
     */
    public void setData(final RenameOperation operation)
    {
        final int preview = mPreviewCount.incrementAndGet();
        // run this on another thread
        new Thread(new Runnable()
        {
            public void run()
            {
                synchronized (mPreviewLock)
                {
                    // block call to delete
                    block();

                    // create list to hold results
                    final List<String> previewArray = new ArrayList<>(operation.getPreviewFiles(mContext));

                    // send the list to the adapter
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (preview != mPreviewCount.get()) return;
                            // The callback runs before the lists are replaced.
                            mCallback.onPreviewDone(); // notify that we are done
                            mFileArray.clear(); // zero out list
                            mNewFileArray.clear(); // zero out list

                            // Reports the emptied lists before refilling them.
                            notifyDataSetChanged(); // notify that the data is no longer available

                            // add the original file names
                            mFileArray.addAll(operation.getInput());

                            // add the new names
                            mNewFileArray.addAll(previewArray);

                            // notify that the list is completely replaced
                            notifyDataSetChanged();
                        }
                    });

                    release();
                }
            }
        }).start();
    }

    /**
     * Options 1 to 4 pick the sort key. Any other value leaves the order as is but still refreshes
     * the list. Each new name moves with its file.
     */
    public void sortOutput(int sortOption, int orderOption)
    {
        Map<StorageFile, String> newNames = new IdentityHashMap<>();
        for (int i = 0; i < mFileArray.size() && i < mNewFileArray.size(); i++)
        {
            newNames.put(mFileArray.get(i), mNewFileArray.get(i));
        }
        try
        {
            switch (sortOption)
            {
                // sort by name
                case 1:
                    Collections.sort(mFileArray, new FileUtils.NameComparator(orderOption));
                    break;

                // sort by modification date
                case 2:
                    Collections.sort(mFileArray, new FileUtils.DateComparator(orderOption));
                    break;

                // sort by size
                case 3:
                    Collections.sort(mFileArray, new FileUtils.SizeComparator(orderOption));
                    break;

                // sort by extension
                case 4:
                    FileUtils.sortByExtension(mFileArray);
                    break;
            }
        }
        catch(Exception ignore)
        {

        }
        mNewFileArray.clear();
        for (StorageFile file : mFileArray)
        {
            mNewFileArray.add(newNames.get(file));
        }

        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so callers see and affect later changes.
     */
    public List<StorageFile> getData()
    {
        return mFileArray;
    }

    public StorageFile getItem(int position)
    {
        return mFileArray.get(position);
    }

    @Override
    public int getItemCount()
    {
        return mFileArray.size();
    }

    /**
     * Each list is range-checked on its own because the two can differ in length. If the position
     * is outside mFileArray, fileName stays null and the new-name text is not changed.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position)
    {
        String fileName = null;

        // set the file name
        if(position >= 0 && position < mFileArray.size())
        {
            StorageFile file = mFileArray.get(position);

            if(file != null)
            {
                fileName = file.getName();
            }
            else
            {
                fileName = "Invalid File";
            }

            holder.fileName.setText(fileName);
        }

        // set the new file name
        if(position >= 0 && position <  mNewFileArray.size())
        {
            String newFileName = mNewFileArray.get(position);

            if(newFileName == null)
            {
                holder.fileNewName.setText("N/A");
            }
            else
            {
                // Only compares once an original name was set. A new name equal to it shows "No
                // change" instead of repeating the name.
                if(fileName != null)
                {
                    if(newFileName.equals(fileName))
                    {
                        holder.fileNewName.setText("No change");
                    }
                    else
                    {
                        holder.fileNewName.setText(newFileName);
                    }
                }
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType)
    {
        View view = mInflater.inflate(R.layout.preview_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onViewRecycled(ViewHolder holder)
    {
        super.onViewRecycled(holder);
    }

    public void setCallback(PreviewInterface callback)
    {
        mCallback = callback;
    }

    public interface PreviewInterface
    {
        void onFileDeleted(StorageFile file);
        void onPreviewDone();
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        ImageView deleteImage;
        ImageView fileTypeImage;

        TextView fileName;
        TextView fileNewName;

        ViewHolder(View itemView)
        {
            super(itemView);

            fileName = itemView.findViewById(R.id.fileNameTextView);
            fileNewName = itemView.findViewById(R.id.fileNewNameTextView);
            deleteImage = itemView.findViewById(R.id.deleteBtn);
            fileTypeImage = itemView.findViewById(R.id.fileTypeImage);

            // Rows use two sp less than the configured font dimension; a dimension of 16 gives 14
            // sp.
            fileName.setTextSize(TypedValue.COMPLEX_UNIT_SP, mFontSize - 2);
            fileNewName.setTextSize(TypedValue.COMPLEX_UNIT_SP, mFontSize - 2);

            deleteImage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Ignored while setData is computing a preview.
                    if(mBlocked.get()) return;

                    // getAdapterPosition() returns -1 when the row is no longer bound to a
                    // position, which the check below rejects.
                    final int index = getAdapterPosition();

                    synchronized (mFileArray)
                    {
                        if(index < 0 || index >= mFileArray.size() || mFileArray.size() == 0) return;

                        // The callback gets the file before it is removed. Both lists then drop
                        // the same index so they stay aligned.
                        mCallback.onFileDeleted(mFileArray.get(index));

                        mFileArray.remove(index);
                        mNewFileArray.remove(index);

                        notifyDataSetChanged();
                    }
                }
            });
        }
    }
}
