/*
 * Shows a storage browser as a RecyclerView list or grid. At the top level it lists the storage
 * roots; opening a folder lists its children on a worker thread, which sorts them, puts folders
 * first, filters them by the search key and posts the result to the main thread through mHandler.
 * mFileArray is both the shown list and the lock that navigation, selection and listing
 * synchronize on. While background work runs, mBlocked is set, and the click handlers,
 * clearSelection and onBackPressed do nothing. Navigation, selection, progress and item actions
 * are reported through FileInterface, so setCallback must be called before clicks or navigation,
 * because several of those paths call the callback without a null check.
 */
package com.garrovo.utils.renamerpro.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garrovo.utils.renamerpro.R;
import com.garrovo.utils.renamerpro.Utils;
import com.garrovo.utils.renamerpro.dialogs.SelectDialog;
import com.garrovo.utils.renamerpro.preferences.SettingsUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class FilesAdapter extends RecyclerView.Adapter<FilesAdapter.ViewHolder> {

    /**
     * TYPE_SELECT shows the check marks and selection highlight on regular files and folders.
     * TYPE_PATH hides the menu button and check marks, and leaves the add-storage and import
     * entries out of the roots list.
     */
    public static final int TYPE_SELECT = 1;
    public static final int TYPE_PATH = 2;

    /**
     * Host hooks. After each background listing is published, onSearchResult is called first and
     * then onShowProgressDialog(false).
     */
    public interface FileInterface{
        void onShowProgressDialog(boolean status);
        void onFileSelectionChanged(int totalFiles);
        void onFileSelected(StorageFile file);
        void onViewImage(StorageFile file);
        void onPlayVideo(StorageFile file);
        void onShowDetails(StorageFile file);
        void onDelete(StorageFile file);
        void onRename(StorageFile file);
        void onImportFiles();
        void onStorageAdd();
        void onPermissionRequest(String storage);
        void onSearchResult(String searchKey, boolean hasResults);
    }

    /**
     * Set through setCallback. goToFile, onItemClick, onBackPressed, clearSelection, selectAll and
     * the check-mark click call it without testing for null.
     */
    private FileInterface mCallback;
    /**
     * Bound to the main looper, so worker threads post list swaps, notifications and callbacks
     * through it.
     */
    private Handler mHandler;
    /**
     * The list the RecyclerView reads. It is also the monitor that listings, selection and
     * navigation synchronize on, so main-thread calls that lock it wait while a worker holds it.
     */
    private List<StorageFile> mFileArray;
    /**
     * The full sorted listing of the current folder, before the search filter. search and sort
     * rebuild the shown list from it, so a filter can be widened again without listing the folder
     * anew.
     */
    private List<StorageFile> mRawFileArray;
    /**
     * Selected items can come from folders other than the current one, because selectSubFiles
     * walks subfolders. Most paths test membership with StorageFile.findFile or isIncludedInList.
     */
    private List<StorageFile> mSelectedFiles;
    /**
     * A case-insensitive substring filter. Null or empty shows every item, and it is applied only
     * when a folder is open.
     */
    private String mSearchKey;
    /**
     * Null means the storage-roots view is shown. onBackPressed returns false in that state.
     */
    private StorageFile mCurrentFolder;
    private Context mContext;
    private LayoutInflater mInflater;
    private int mType;
    /**
     * sortType is 1 for name, 2 for date, 3 for size and 4 for extension. Any other value skips
     * sorting and keeps the listing order before the folders-first pass. init overwrites both
     * defaults from the preferences.
     */
    private int sortType = 2;
    private int sortOrder = 2;
    /**
     * Compared against SettingsUtils.SELECTION_FILES, SELECTION_FOLDERS and
     * SELECTION_FILES_AND_FOLDERS to decide what may be checked.
     */
    private int mSelectionType;
    private boolean mShowHidden;
    /**
     * Text size in sp for file names. The info line uses three sp less.
     */
    private int mFontSize;

    private Drawable gridItemSelected;
    private Drawable listItemSelected;

    /**
     * Thumbnails keyed by ViewHolder.key. Entries are measured in kilobytes, which matches the
     * capacity computed in init.
     */
    private LruCache<String, Bitmap> memoryCache;
    private int listType;

    /**
     * Pixel width and height of the icon, applied only in list mode.
     */
    private int mThumbSize;

    /**
     * Set by block() and cleared by release(). Worker threads set it around their changes so that
     * touches arriving meanwhile are dropped.
     */
    private AtomicBoolean mBlocked = new AtomicBoolean();

    /**
     * Starts empty, without storage roots, so goToFile must be called to show anything. The sort
     * values given here replace those that init read from the preferences.
     */
    public FilesAdapter(Context context, int type, int listType, int sortType, int sortOrder) {
        init(context, type, listType);
        this.sortType = sortType;
        this.sortOrder = sortOrder;
    }

    /**
     * Starts at the storage-roots view with mCurrentFolder null.
     */
    public FilesAdapter(Context context, int type, int listType) {
        init(context, type, listType);
        addExternalStorages();
    }

    /**
     * Clears the shown list at once so the old folder does not stay visible, then builds the new
     * listing on a new thread. The worker locks mFileArray, sets the block flag, sorts, filters
     * and posts the result, and releases the flag only after posting. A sort that throws is
     * ignored, and the listing keeps whatever order it was left in.
     */
    private void addAndSortFiles(final StorageFile file) {
        mFileArray.clear();
        notifyDataSetChanged();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Main-thread methods that lock mFileArray wait here until the new listing is
                // built.
                synchronized (mFileArray){
                    block();
                    // Copied into a new list so that sorting does not reorder the list returned by
                    // listFiles.
                    ArrayList<StorageFile> files = new ArrayList<>(file.listFiles());
                    switch (sortType) {
                        case 1: // by name
                            try {
                                Collections.sort(files, new FileUtils.NameComparator(sortOrder));
                            } catch (Exception ignored) {
                            }
                            break;
                        case 2: // by date
                            try {
                                Collections.sort(files, new FileUtils.DateComparator(sortOrder));
                            } catch (Exception ignored) {
                            }
                            break;
                        case 3: // by size
                            try {
                                Collections.sort(files, new FileUtils.SizeComparator(sortOrder));
                            } catch (Exception ignored) {
                            }
                            break;
                        case 4: // by extension
                            try {
                                FileUtils.sortByExtension(files);
                            } catch (Exception ignored) {
                            }
                            break;
                    }
                    // FileUtils.sortFoldersFirst returns the list that is kept from here on, and
                    // it also receives mShowHidden.
                    files = FileUtils.sortFoldersFirst(files, mShowHidden);
                    mRawFileArray.clear();
                    mRawFileArray.addAll(files);

                    final ArrayList<StorageFile> shown = new ArrayList<>();
                    // Both sides are lowercased. For example, key "IMG" keeps "photo_img1.jpg" and
                    // drops "notes.txt".
                    if (mSearchKey != null && !mSearchKey.isEmpty() && mCurrentFolder != null) {
                        String key = mSearchKey.toLowerCase();
                        for (StorageFile f : mRawFileArray) {
                            if (f != null & f.getName() != null) {
                                if (f.getName().toLowerCase().contains(key)) {
                                    shown.add(f);
                                }
                            }
                        }
                    } else {
                        shown.addAll(mRawFileArray);
                    }
                    // The shown list, adapter notifications and callbacks change on the main
                    // thread, where the list reads them. A folder left meanwhile keeps its list.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (file == mCurrentFolder) {
                                mFileArray.clear();
                                mFileArray.addAll(shown);
                            }
                            notifyDataSetChanged();
                            if (mCallback != null) {
                                mCallback.onSearchResult(mSearchKey, !mFileArray.isEmpty());
                                mCallback.onShowProgressDialog(false);
                            }
                        }
                    });
                    // The flag is cleared on the worker, which can happen before the posted swap
                    // has run on the main thread.
                    release();
                }
            }
        }).start();
    }

    /**
     * Sorts the given list in place. search and sort pass mRawFileArray itself, so the current
     * folder is re-sorted and re-filtered without listing it again.
     */
    private void addAndSortFiles(final List<StorageFile> files) {
        // Captured on the calling thread so that a result arriving after the user has moved to
        // another folder is not shown.
        final StorageFile folder = mCurrentFolder;
        mFileArray.clear();
        notifyDataSetChanged();

        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (mFileArray){
                    block();
                    switch (sortType) {
                        case 1: // by name
                            try {
                                Collections.sort(files, new FileUtils.NameComparator(sortOrder));
                            } catch (Exception ignored) {
                            }
                            break;
                        case 2: // by date
                            try {
                                Collections.sort(files, new FileUtils.DateComparator(sortOrder));
                            } catch (Exception ignored) {
                            }
                            break;
                        case 3: // by size
                            try {
                                Collections.sort(files, new FileUtils.SizeComparator(sortOrder));
                            } catch (Exception ignored) {
                            }
                            break;
                        case 4: // by extension
                            try {
                                FileUtils.sortByExtension(files);
                            } catch (Exception ignored) {
                            }
                            break;
                    }
                    // The reordered list is taken before mRawFileArray is cleared, because callers
                    // pass mRawFileArray as files, and clearing it first would empty the input.
                    ArrayList<StorageFile> newFiles = FileUtils.sortFoldersFirst(files, mShowHidden);
                    mRawFileArray.clear();
                    mRawFileArray.addAll(newFiles);

                    final ArrayList<StorageFile> shown = new ArrayList<>();
                    // Same case-insensitive substring filter as in the single-folder listing.
                    if (mSearchKey != null && !mSearchKey.isEmpty() && mCurrentFolder != null) {
                        String key = mSearchKey.toLowerCase();
                        for (StorageFile f : mRawFileArray) {
                            if (f != null & f.getName() != null) {
                                if (f.getName().toLowerCase().contains(key)) {
                                    shown.add(f);
                                }
                            }
                        }
                    } else {
                        shown.addAll(mRawFileArray);
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (folder == mCurrentFolder) {
                                mFileArray.clear();
                                mFileArray.addAll(shown);
                            }
                            notifyDataSetChanged();
                            if (mCallback != null) {
                                mCallback.onSearchResult(mSearchKey, !mFileArray.isEmpty());
                                mCallback.onShowProgressDialog(false);
                            }
                        }
                    });
                    release();
                }
            }
        }).start();
    }

    /**
     * Appends to both lists without clearing them, so callers that rebuild the roots view clear
     * both lists first.
     */
    private void addExternalStorages() {
        List<StorageFile> roots = FileUtils.getStorageRoots();
        for (StorageFile file : roots) {
            // the "add storage" and "import files" entries are not shown in path mode
            if (mType == TYPE_PATH && (file.getType() == StorageFile.FILE_TYPE_ADD || file.getType() == StorageFile.FILE_TYPE_IMPORT_FILES)) {
                continue;
            }
            mFileArray.add(file);
            mRawFileArray.add(file);
        }
    }

    public List<File> arrayToList(File[] array) {
        // Copied into an ArrayList because Arrays.asList returns a fixed-size list that cannot be
        // added to or removed from.
        List<File> list = new ArrayList<File>(Arrays.asList(array));
        return list;
    }

    private void init(Context context, int type, int listType) {
        mContext = context;
        // Posting to the main looper lets worker threads touch the adapter and the callback
        // safely.
        mHandler = new Handler(Looper.getMainLooper());
        mType = type;
        mInflater = LayoutInflater.from(mContext);
        mFileArray = new ArrayList<>();
        mRawFileArray = new ArrayList<>();
        mSelectedFiles = new ArrayList<>();
        this.listType = listType;

        final int cacheSize;
        // The capacity is in kilobytes, matching sizeOf. Treating FileUtils.getFreeMemory as
        // bytes, 600 MB free gives 614400 KB / 6 = 102400 KB. A zero or negative value falls back
        // to a tenth of the VM heap limit; a 256 MB limit gives 262144 KB / 10 = 26214 KB.
        long memorySize = FileUtils.getFreeMemory();
        if (memorySize > 0) {
            cacheSize = (int) (memorySize / 1024) / 6;
        } else {
            long maxMemory = (Runtime.getRuntime().maxMemory() / 1024);
            cacheSize = (int) maxMemory / 10;
        }
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Counts each bitmap by its byte size in kilobytes. For example, 200 x 200 pixels
                // at 4 bytes per pixel is 160000 bytes, which counts as 156.
                return bitmap.getByteCount() / 1024;
            }
        };

        gridItemSelected = ContextCompat.getDrawable(mContext, R.drawable.grid_item_selected);
        listItemSelected = ContextCompat.getDrawable(mContext, R.drawable.list_item_selected);
        mSelectionType = SettingsUtils.getSelection(mContext);
        mShowHidden = SettingsUtils.getShowHiddenFiles(mContext);
        mFontSize = SettingsUtils.getFontDimension(SettingsUtils.getFont(mContext));
        mThumbSize = SettingsUtils.getThumbDimension(mContext, SettingsUtils.getThumb(mContext));
        // These preference values replace the field defaults. The four-argument constructor then
        // overwrites them again.
        sortType = SettingsUtils.getSortType(mContext);
        sortOrder = SettingsUtils.getSortOrder(mContext);
    }

    /**
     * Picks the icon from the lowercased file extension. Image and video files first show a type
     * icon, then the cached thumbnail if there is one; otherwise a background task is started.
     * holder.key must already be set, which onBindViewHolder does before calling this.
     */
    private void loadImageForFile(ViewHolder holder, StorageFile file) {
        if (listType == Utils.TYPE_GRID) {
            // Grid cells get wide padding so the small icon sits centered. Image files reset it to
            // zero so their thumbnail fills the cell.
            holder.fileTypeImage.setPadding(75, 75, 75, 75);
        }
        String extension = FileUtils.getExtensionForFileName(file.getName());
        if (extension == null || extension.isEmpty()) {
            holder.fileTypeImage.setImageResource(R.drawable.ic_file_48dp);
        } else {
            String ext = extension.toLowerCase();
            if (FileUtils.isImageFile(ext)) {
                holder.fileTypeImage.setImageResource(R.drawable.ic_image_file);
                if (listType == Utils.TYPE_GRID) {
                    holder.fileTypeImage.setPadding(0, 0, 0, 0);
                }
                Bitmap bitmap = memoryCache.get((holder.key));
                if (bitmap != null) {
                    holder.fileTypeImage.setImageBitmap(bitmap);
                } else {
                    // When 128 or more tasks are counted, no task is started and the type icon
                    // stays. A later bind of the same item tries again.
                    if (ImageAsyncTask.taskCount < 128) {
                        new ImageAsyncTask(holder, memoryCache, holder.key, mContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file, holder);
                    }
                }
            } else if (FileUtils.isAudioFile(ext)) {
                holder.fileTypeImage.setImageResource(R.drawable.ic_audio_file);
            } else if (FileUtils.isVideoFile(ext)) {
                holder.fileTypeImage.setImageResource(R.drawable.ic_video_file);
                Bitmap bitmap = memoryCache.get((holder.key));
                if (bitmap != null) {
                    holder.fileTypeImage.setImageBitmap(bitmap);
                } else {
                    // The video branch is capped by the same ImageAsyncTask.taskCount before it
                    // starts a VideoAsyncTask.
                    if (ImageAsyncTask.taskCount < 128) {
                        new VideoAsyncTask(holder, memoryCache, holder.key, mContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file, holder);
                    }
                }
            } else if (FileUtils.isTextFile(ext)) {
                holder.fileTypeImage.setImageResource(R.drawable.ic_file_text);
            } else if (FileUtils.isPptFile(ext)) {
                holder.fileTypeImage.setImageResource(R.drawable.ic_file_ppt);
            } else if (FileUtils.isPdfFile(ext)) {
                holder.fileTypeImage.setImageResource(R.drawable.ic_file_pdf);
            } else if (FileUtils.isZipFile(ext)) {
                holder.fileTypeImage.setImageResource(R.drawable.ic_file_zip);
            } else if (FileUtils.isXlsFile(ext)) {
                holder.fileTypeImage.setImageResource(R.drawable.ic_file_xls);
            } else {
                holder.fileTypeImage.setImageResource(R.drawable.ic_file_48dp);
            }
        }
    }

    /**
     * Merges files into the selection on a worker thread, skipping any already included. The
     * adapter is then refreshed and the new count reported on the main thread.
     */
    public void addSelectedFilesFromSearch(final List<StorageFile> files){
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (mFileArray){
                    block();
                    for (StorageFile f : files){
                        if (!f.isIncludedInList(mSelectedFiles)){
                            mSelectedFiles.add(f);
                        }
                    }
                    release();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                            if (mCallback != null) mCallback.onFileSelectionChanged(mSelectedFiles.size());
                        }
                    });
                }
            }
        }).start();
    }

    public void block(){
        mBlocked.set(true);
    }

    /**
     * Does nothing while a worker holds the block flag. Otherwise it empties the selection,
     * reports a count of zero and redraws.
     */
    public void clearSelection() {
        if(isBlocked()) return;
        synchronized (mFileArray){
            mSelectedFiles.clear();
            mCallback.onFileSelectionChanged(mSelectedFiles.size());
            notifyDataSetChanged();
        }
    }

    public StorageFile getCurrentFolder() {
        return mCurrentFolder;
    }

    public List<StorageFile> getData() {
        // Returns the live shown list rather than a copy, so changes made by a caller show up in
        // the adapter.
        return mFileArray;
    }

    public StorageFile getItem(int position) {
        return mFileArray.get(position);
    }

    @Override
    public int getItemCount() {
        return mFileArray.size();
    }

    public int getListType() {
        return listType;
    }

    public List<StorageFile> getSelectedFiles() {
        // The live selection list. It can hold files from folders other than the current one.
        return mSelectedFiles;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public int getSortType() {
        return sortType;
    }

    /**
     * Opens the given folder, or reloads it when it is the current one, as setShowHidden does. A
     * null or missing file is ignored. It takes the lock with no block check, so on the main
     * thread it waits for any running worker to finish first.
     */
    public void goToFile(StorageFile file){
        synchronized (mFileArray){
            if (file == null || !file.exists()) {
                return;
            }
            // Document-backed folders raise the progress dialog. The posted update at the end of
            // addAndSortFiles lowers it.
            if (file.isDocumentFile()) {
                mCallback.onShowProgressDialog(true);
            }
            mCurrentFolder = file;
            mFileArray.clear();
            mRawFileArray.clear();
            // A negative count means the folder cannot be listed. It still becomes current, but it
            // stays empty.
            if (file.getListFilesCount() >= 0) {
                addAndSortFiles(mCurrentFolder);
            }
            notifyDataSetChanged();
            mCallback.onFileSelected(mCurrentFolder);
        }
    }

    public boolean isBlocked(){
        return mBlocked.get();
    }

    /**
     * Returns true when it navigated up. It returns false when blocked, when already at the roots
     * view, or when the folder has no parent, leaving the back press to the host.
     */
    public boolean onBackPressed() {
        if (isBlocked()) return false;
        synchronized (mFileArray){
            if (mCurrentFolder == null) {
                return false;
            } else if (FileUtils.addedToStorageRoots(mCurrentFolder)) {
                mCurrentFolder = null;
                mFileArray.clear();
                mRawFileArray.clear();
                addExternalStorages();
                notifyDataSetChanged();
                mCallback.onFileSelected(mCurrentFolder);
                return true;
            } else {
                StorageFile prevFolder = mCurrentFolder.getParentFile();
                if (prevFolder == null) return false;
                if (prevFolder.isDocumentFile()) {
                    mCallback.onShowProgressDialog(true);
                }

                mFileArray.clear();
                mRawFileArray.clear();
                // A parent that can't be listed still becomes current, so the next back press goes
                // on up.
                mCurrentFolder = prevFolder;
                if (prevFolder.getListFilesCount() >= 0) {
                    addAndSortFiles(mCurrentFolder);
                }
                mCallback.onFileSelected(mCurrentFolder);
                notifyDataSetChanged();
                return true;
            }
        }

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Guards against stale positions, since a worker may have changed the list since the
        // layout pass.
        if (position < 0 || position >= mFileArray.size()){
            return;
        }
        StorageFile file = mFileArray.get(position);
        if (file == null){
            return;
        }
        // Every shared property is reset before the per-type branches, because recycled holders
        // still carry the looks of the last item they showed.
        holder.fileName.setTextSize(TypedValue.COMPLEX_UNIT_SP, mFontSize);
        holder.fileInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, mFontSize - 3);
        if (listType == Utils.TYPE_LIST){
            holder.fileTypeImage.getLayoutParams().height = mThumbSize;
            holder.fileTypeImage.getLayoutParams().width = mThumbSize;
        }
        holder.rootView.setBackgroundColor(Color.TRANSPARENT);
        holder.checkImage.setVisibility(View.GONE);
        if (mType == TYPE_PATH){
            holder.moreImage.setVisibility(View.GONE);
        } else{
            holder.moreImage.setVisibility(View.VISIBLE);
        }
        if (file.isHidden()) holder.rootView.setAlpha(0.6f);
        else holder.rootView.setAlpha(1.0f);

        String fileName = file.getName();
        holder.fileName.setText(fileName);
        long lastModifiedDate = file.getLastModified();
        // The thumbnail cache key joins path and modification time. For example, "/sdcard/a.jpg"
        // with time 12345 gives "/sdcard/a.jpg12345", so an edited file gets a new key and a new
        // thumbnail.
        holder.key = file.getPath() + lastModifiedDate;
        switch (file.getType()) {
            case StorageFile.FILE_TYPE_ADD: // add storage entry
                holder.checkImage.setVisibility(View.GONE);
                holder.moreImage.setVisibility(View.GONE);
                holder.fileInfo.setText("Import a storage from this device.");
                holder.fileTypeImage.setPadding(5, 5, 5, 5);
                holder.fileTypeImage.setImageResource(R.drawable.ic_plus);
                break;
            case StorageFile.FILE_TYPE_IMPORT_FILES: // import files via system picker entry
                holder.checkImage.setVisibility(View.GONE);
                holder.moreImage.setVisibility(View.GONE);
                holder.fileInfo.setText("Select files using the system file picker.");
                holder.fileTypeImage.setPadding(5, 5, 5, 5);
                holder.fileTypeImage.setImageResource(R.drawable.ic_import_files);
                break;
            case StorageFile.FILE_TYPE_FILE_ROOT: // storage root
                holder.fileTypeImage.setPadding(5, 5, 5, 5);
                // An SD-card root falls back to the sd_card string when it has no name. Its info
                // line says whether permission is missing or whether it can be listed.
                if (file.isSdCard()){
                    if (fileName != null){
                        holder.fileName.setText(fileName);
                    } else{
                        holder.fileName.setText(mContext.getString(R.string.sd_card));
                    }
                    holder.checkImage.setVisibility(View.GONE);
                    holder.fileTypeImage.setImageResource(R.drawable.ic_memory_card);
                    if (!file.isValid()){
                        holder.fileInfo.setText("SD Card: Permission Not Granted");
                    } else{
                        if (file.getListFilesCount() >= 0){
                            holder.fileInfo.setText("SD Card");
                        } else{
                            holder.fileInfo.setText(mContext.getString(R.string.not_available));
                        }
                    }
                } else {
                    holder.fileName.setText(mContext.getString(R.string.external_storage_root));
                    holder.checkImage.setVisibility(View.GONE);
                    holder.fileTypeImage.setImageResource(R.drawable.ic_mobile_phone);
                    if (file.getListFilesCount() >= 0){
                        holder.fileInfo.setText("Internal Storage");
                    } else {
                        holder.fileInfo.setText(mContext.getString(R.string.not_available));
                    }
                }
                break;
            case StorageFile.FILE_TYPE_DOCUMENT_ROOT: // imported storage root
                holder.checkImage.setVisibility(View.GONE);
                holder.fileTypeImage.setImageResource(R.drawable.ic_sd_card);
                holder.fileTypeImage.setPadding(5, 5, 5, 5);
                if (file.getListFilesCount() >= 0){
                    holder.fileInfo.setText("Imported Storage (Slow)");
                } else {
                    holder.fileInfo.setText(mContext.getString(R.string.not_available));
                }
                break;
            case StorageFile.FILE_TYPE_FILE:
            case StorageFile.FILE_TYPE_DOCUMENT: // regular folder or file
                // Folders show their child count, or the not_available string when the count is
                // negative.
                if (file.isDirectory()){
                    // Folders can be selected with SELECTION_FOLDERS and SELECTION_FILES_AND_FOLDERS.
                    // The same test is repeated wherever a selection is changed.
                    if (mSelectionType == SettingsUtils.SELECTION_FOLDERS || mSelectionType == SettingsUtils.SELECTION_FILES_AND_FOLDERS){
                        holder.checkImage.setVisibility(View.VISIBLE);
                    }
                    if (file.getListFilesCount() >= 0){
                        holder.fileInfo.setText(String.format(mContext.getString(R.string.items),  String.valueOf(file.getListFilesCount())));
                    } else{
                        holder.fileInfo.setText(mContext.getString(R.string.not_available));
                    }
                    holder.fileTypeImage.setImageResource(R.drawable.ic_folder_48dp);
                    if (listType == Utils.TYPE_GRID){
                        holder.fileTypeImage.setPadding(75, 75, 75, 75);
                    } else{
                        holder.fileTypeImage.setPadding(0, 0, 0, 0);
                    }
                } else{
                    loadImageForFile(holder, file);
                    if (mSelectionType == SettingsUtils.SELECTION_FILES || mSelectionType == SettingsUtils.SELECTION_FILES_AND_FOLDERS){
                        holder.checkImage.setVisibility(View.VISIBLE);
                    }
                    // Both branches produce the same text; the list or grid difference is handled
                    // inside getFormattedDate through listType.
                    if (listType == Utils.TYPE_LIST){
                        holder.fileInfo.setText(String.format(mContext.getString(R.string.date), FileUtils.getFormattedDate(lastModifiedDate, listType)));
                    } else{
                        holder.fileInfo.setText(String.format(mContext.getString(R.string.date), FileUtils.getFormattedDate(lastModifiedDate, listType)));
                    }
                }
                if (mType == TYPE_SELECT){
                    // Locked on mSelectedFiles, the same lock selectAll and selectSubFiles hold
                    // while they add or remove entries.
                    synchronized (mSelectedFiles){
                        if (file.isIncludedInList(mSelectedFiles)){
                            if (listType == Utils.TYPE_LIST){
                                holder.rootView.setBackground(listItemSelected);
                            } else {
                                holder.rootView.setBackground(gridItemSelected);
                            }
                            holder.checkImage.setBackgroundResource(R.drawable.ic_checked);
                        } else {
                            holder.checkImage.setBackgroundResource(R.drawable.ic_unchecked);
                        }
                    }
                } else{
                    holder.checkImage.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The layout follows listType when the holder is created. viewType is not used because the
     * adapter has a single view type.
     */
    @Override
    public FilesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (listType == Utils.TYPE_LIST) {
            view = mInflater.inflate(R.layout.file_list_item, parent, false);
        } else {
            view = mInflater.inflate(R.layout.file_grid_item, parent, false);
        }
        return new ViewHolder(view);
    }

    /**
     * Handles a tap on a row. It ignores stale positions, fires the add-storage and import
     * actions, asks for permission on SD cards that are not valid, toggles selection for files,
     * and opens folders. The add and import entries are handled before the existence check.
     */
    public void onItemClick(int position) {
        if (isBlocked()) return;
        synchronized (mFileArray){
            if (position < 0 || position > mFileArray.size() - 1) return;
            StorageFile file = mFileArray.get(position);
            if (file.getType() == StorageFile.FILE_TYPE_ADD){
                mCallback.onStorageAdd();
                return;
            }
            if (file.getType() == StorageFile.FILE_TYPE_IMPORT_FILES){
                mCallback.onImportFiles();
                return;
            }
            if (file == null || !file.exists()){
                return;
            }
            if (file.getType() == StorageFile.FILE_TYPE_FILE_ROOT){
                if (file.isSdCard()){
                    // A root that is not valid triggers a permission request for its storage and
                    // is not opened.
                    if (!file.isValid()){
                        String storage = FileUtils.getStorageFromPath(file.getPath());
                        mCallback.onPermissionRequest(storage);
                        return;
                    }
                }
            }
            if (file.isFile()){
                // A file tap only toggles selection, and only when files are selectable. Taps are
                // otherwise ignored, so files never open from here.
                if (mSelectionType != SettingsUtils.SELECTION_FILES && mSelectionType != SettingsUtils.SELECTION_FILES_AND_FOLDERS){
                    return;
                }
                // findFile returns the matching entry already in the list, and that entry is what
                // gets removed. For example, tapping the same file twice adds it and then removes
                // it.
                StorageFile st = file.findFile(mSelectedFiles);
                if (st == null){
                    mSelectedFiles.add(file);
                } else{
                    mSelectedFiles.remove(st);
                }
                mCallback.onFileSelectionChanged(mSelectedFiles.size());
            } else if (file.isDirectory()){
                if (file.isDocumentFile()) {
                    mCallback.onShowProgressDialog(true);
                }
                // Unlike goToFile, mRawFileArray is not cleared here. addAndSortFiles replaces it
                // on its worker.
                mCurrentFolder = file;
                mFileArray.clear();
                if (file.getListFilesCount() >= 0){
                    addAndSortFiles(mCurrentFolder);
                }
                mCallback.onFileSelected(mCurrentFolder);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    public void release(){
        mBlocked.set(false);
    }

    /**
     * Removes the entry with List.remove, which matches by StorageFile.equals rather than by
     * findFile. Unlike most selection changes, it does not call onFileSelectionChanged.
     */
    public void removeSelectedFile(StorageFile file) {
        synchronized (mFileArray){
            mSelectedFiles.remove(file);
            notifyDataSetChanged();
        }
    }

    /**
     * The key is stored even at the roots view and is applied when the next folder is listed.
     * Inside a folder, the raw listing is re-sorted and re-filtered on a worker.
     */
    public void search(String key) {
        mSearchKey = key;
        if (mCurrentFolder == null) return;
        addAndSortFiles(mRawFileArray);
    }

    /**
     * Selects or deselects, on a worker thread, every item in the shown list that the selection
     * type allows. Because it walks the shown list, items hidden by the search filter are not
     * touched. It returns early at the roots view or when the list is empty.
     */
    public void selectAll(final boolean selectAll) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (mFileArray){
                    if (mCurrentFolder == null) {
                        return;
                    }
                    if (mFileArray.size() < 1){
                        return;
                    }
                    // The progress calls are posted, so the dialog appears and disappears in order
                    // on the main thread while this thread runs.
                    showProgress(true);
                    block();
                    for (int i = 0; i < mFileArray.size(); i++) {
                        StorageFile file = mFileArray.get(i);
                        // Skips missing entries and entries that are neither files nor folders,
                        // such as the roots view entries.
                        if (file == null || !file.exists() || (!file.isFile() && !file.isDirectory())) continue;
                        if (file.isFile() && !(mSelectionType == SettingsUtils.SELECTION_FILES || mSelectionType == SettingsUtils.SELECTION_FILES_AND_FOLDERS)) continue;
                        if (file.isDirectory() && !(mSelectionType == SettingsUtils.SELECTION_FOLDERS || mSelectionType == SettingsUtils.SELECTION_FILES_AND_FOLDERS)) continue;
                        if (selectAll){
                            synchronized (mSelectedFiles){
                                if (!file.isIncludedInList(mSelectedFiles)){
                                    mSelectedFiles.add(file);
                                }
                            }
                        } else {
                            synchronized (mSelectedFiles){
                                StorageFile st = file.findFile(mSelectedFiles);
                                if (st != null){
                                    mSelectedFiles.remove(st);
                                }
                            }
                        }
                    }
                    showProgress(false);
                    release();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onFileSelectionChanged(mSelectedFiles.size());
                            notifyDataSetChanged();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Selects matching files under a folder, including nested ones. The progress dialog and block
     * flag are set on the calling thread before the worker starts, so taps are dropped at once.
     * The toast reports the size of the whole selection, not just the files added by this call.
     */
    private void selectAllSubfiles(final StorageFile folder, final String extension) {
        showProgress(true);
        block();
        new Thread(new Runnable() {
            @Override
            public void run() {
                selectSubFiles(folder, extension);
                release();
                showProgress(false);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                        mCallback.onFileSelectionChanged(mSelectedFiles.size());
                        try {
                            String msg = String.format("Selected %d files", mSelectedFiles.size());
                            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                        } catch (Exception ignored) {
                        }
                    }
                });
            }
        }).start();

    }

    /**
     * Must be called before navigation or selection starts, because several paths call the
     * callback without testing for null.
     */
    public void setCallback(FileInterface callback) {
        mCallback = callback;
    }

    public void setFontSize(int size) {
        // size is a preference value that SettingsUtils.getFontDimension turns into sp.
        mFontSize = SettingsUtils.getFontDimension(size);
        notifyDataSetChanged();
    }

    /**
     * Replaces the selection with the contents of files. Later changes to the caller's list do not
     * affect it, since the elements are copied over.
     */
    public void setSelectedFiles(List<StorageFile> files) {
        synchronized (mFileArray){
            mSelectedFiles.clear();
            mSelectedFiles.addAll(files);
            notifyDataSetChanged();
            if (mCallback != null) mCallback.onFileSelectionChanged(mSelectedFiles.size());
        }
    }

    /**
     * Only redraws. Existing selections are kept even if the new type would not allow them.
     */
    public void setSelectionType(int selectionType) {
        mSelectionType = selectionType;
        notifyDataSetChanged();
    }

    /**
     * Reloads the current folder so that hidden files are filtered again. At the roots view,
     * goToFile(null) returns without doing anything.
     */
    public void setShowHidden(boolean value) {
        mShowHidden = value;
        goToFile(getCurrentFolder());
    }

    /**
     * Does not notify; the new size takes effect as holders are bound or created.
     */
    public void setThumbnailSize(int size) {
        mThumbSize = SettingsUtils.getThumbDimension(mContext, size);
    }

    /**
     * Runs on the calling thread. Items that no longer exist are dropped from the shown, raw and
     * selected lists, and so are selected files of other folders. Returns true if any were
     * dropped, and only then notifies.
     */
    public boolean shouldRefreshFiles(){
        if (mCurrentFolder == null) return false;
        synchronized (mFileArray){
            block();
            // An AtomicBoolean lets the posted runnable read the result, since a local captured by
            // an inner class must be effectively final.
            final AtomicBoolean shouldRefresh = new AtomicBoolean(false);
            Iterator<StorageFile> iterator = mFileArray.iterator();
            while (iterator.hasNext()) {
                StorageFile file = iterator.next();
                if (file == null || !file.exists()) {
                    StorageFile st = file.findFile(mSelectedFiles);
                    if (st != null) mSelectedFiles.remove(st);
                    StorageFile rt = file.findFile(mRawFileArray);
                    if (rt != null) mRawFileArray.remove(rt);
                    iterator.remove();
                    shouldRefresh.set(true);
                }
            }
            // A second pass over the selection itself drops missing files that belong to other
            // folders, which the first pass cannot see.
            Iterator<StorageFile> selected = mSelectedFiles.iterator();
            while (selected.hasNext()) {
                if (!selected.next().exists()) {
                    selected.remove();
                    shouldRefresh.set(true);
                }
            }
            release();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (shouldRefresh.get() && mCallback != null) {
                        mCallback.onFileSelectionChanged(mSelectedFiles.size());
                        notifyDataSetChanged();
                    }
                }
            });
            return shouldRefresh.get();
        }
    }

    /**
     * The new sort is stored even at the roots view and used for the next listing. Inside a
     * folder, the current raw listing is re-sorted on a worker.
     */
    public void sort(int sortType, int sortOrder) {
        this.sortType = sortType;
        this.sortOrder = sortOrder;
        if (mCurrentFolder == null) return;
        addAndSortFiles(mRawFileArray);
    }

    /**
     * Walks the folder depth-first and adds each matching item that is not already selected. It
     * runs on the worker started by selectAllSubfiles.
     */
    private void selectSubFiles(StorageFile folder, String extension) {
        if (folder == null) return;
        if (folder.getListFilesCount() < 1) return;
        ArrayList<StorageFile> listFiles = folder.listFiles();
        if (listFiles == null) return;
        for (int i = 0; i < listFiles.size(); i++) {
            StorageFile file = listFiles.get(i);
            if (file != null){
                if (!file.exists()) continue;
                if (!file.isFile() && !file.isDirectory()) continue;
                // Recursion comes before the selection-type and hidden checks. Files inside a
                // folder are reached even when folders themselves cannot be selected, and a hidden
                // folder is still searched.
                if (file.isDirectory()) {
                    selectSubFiles(file, extension);
                }
                if (file.isFile() && !(mSelectionType == SettingsUtils.SELECTION_FILES || mSelectionType == SettingsUtils.SELECTION_FILES_AND_FOLDERS)) continue;
                if (file.isDirectory() && !(mSelectionType == SettingsUtils.SELECTION_FOLDERS || mSelectionType == SettingsUtils.SELECTION_FILES_AND_FOLDERS)) continue;
                if (file.isHidden() && !mShowHidden) continue;
                // The extension must match exactly and is case-sensitive. A file with no extension
                // matches only "", and a null extension applies no filter.
                if (extension != null) {
                    String fileExtension = FileUtils.getExtensionForFileName(file.getName());
                    if (fileExtension == null) fileExtension = "";
                    if (!fileExtension.equals(extension)) continue;
                }
                synchronized (mSelectedFiles){
                    if (!file.isIncludedInList(mSelectedFiles)){
                        mSelectedFiles.add(file);
                    }
                }
            }
        }
    }

    /**
     * Opens the per-item action menu, two thirds of Utils.WINDOW_WIDTH wide, anchored to the
     * tapped view. Actions are chosen by the label that FileActionsPopUpListAdapter.getItem
     * returns, so the strings in the switch must match those labels exactly.
     */
    private void showFileActionPopUp(View v, final StorageFile file) {
        final ListPopupWindow listPopupWindow = new ListPopupWindow(mContext);
        listPopupWindow.setWidth(Utils.WINDOW_WIDTH * 2 / 3);
        listPopupWindow.setAnchorView(v);
        final FileActionsPopUpListAdapter popUpAdapter = new FileActionsPopUpListAdapter(mContext, file);
        listPopupWindow.setAdapter(popUpAdapter);

        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (popUpAdapter.getItem(position)){
                    case "View Image":
                        if (mCallback != null) mCallback.onViewImage(file);
                        break;
                    case "Play Video":
                        if (mCallback != null) mCallback.onPlayVideo(file);
                        break;
                    case "Delete":
                        if (mCallback != null) mCallback.onDelete(file);
                        break;
                    case "Rename":
                        if (mCallback != null) mCallback.onRename(file);
                        break;
                    case "Details":
                        if (mCallback != null) mCallback.onShowDetails(file);
                        break;
                    case "Select all subfiles":
                        showSelectSubfilesDialog(file);
                        break;
                    // Removes an added storage from the preferences and from the roots, then
                    // rebuilds the roots view from what remains. This runs on the main thread
                    // without taking the mFileArray lock.
                    case "Remove":
                        SettingsUtils.removeStorage(mContext, file.getPath());
                        mFileArray.clear();
                        mRawFileArray.clear();
                        FileUtils.removeStorageRoot(file);
                        addExternalStorages();
                        notifyDataSetChanged();
                        listPopupWindow.dismiss();
                        break;
                }
                listPopupWindow.dismiss();
            }
        });
        listPopupWindow.show();
    }

    /**
     * Posts the progress change so it can be called from worker threads, and does nothing when no
     * callback is set.
     */
    private void showProgress(final boolean status) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) mCallback.onShowProgressDialog(status);
            }
        });
    }

    /**
     * The extension chosen in the dialog goes straight to selectAllSubfiles; null selects every
     * allowed item.
     */
    private void showSelectSubfilesDialog(final StorageFile file) {
        new SelectDialog(mContext, new SelectDialog.SelectSubfilesInterface() {
            @Override
            public void onSelectSubfiles(String extension) {
                selectAllSubfiles(file, extension);
            }
        }).show();
    }

    /**
     * Binds one row or grid cell. The check area toggles selection without opening the item, the
     * more button opens the action menu, a plain tap goes to onItemClick, and a long press asks
     * the host for details. Each handler is ignored while the adapter is blocked.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{

        RelativeLayout rootView;
        public ImageView fileTypeImage;
        TextView fileName;
        TextView fileInfo;
        RelativeLayout checkImageLayout;
        ImageView checkImage;
        ImageView moreImage;
        /**
         * Thumbnail cache key, set on each bind to the item's path joined with its modification
         * time.
         */
        public String key;

        ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rootView);
            fileTypeImage = itemView.findViewById(R.id.fileTypeImage);
            fileName = itemView.findViewById(R.id.fileNameTextView);
            fileInfo = itemView.findViewById(R.id.fileInfoTextView);
            checkImageLayout = itemView.findViewById(R.id.checkImageLayout);
            checkImage = itemView.findViewById(R.id.checkImage);
            moreImage = itemView.findViewById(R.id.moreImage);
            // Sizes are applied when the holder is created and again on every bind, so changes to
            // font or thumbnail size reach holders that are recycled.
            fileName.setTextSize(TypedValue.COMPLEX_UNIT_SP, mFontSize);
            fileInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, mFontSize - 3);
            if (listType == Utils.TYPE_LIST){
                fileTypeImage.getLayoutParams().height = mThumbSize;
                fileTypeImage.getLayoutParams().width = mThumbSize;
            }
            checkImageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the item's selection directly, checking the same selection-type
                    // rules as onItemClick, then reports the new count and redraws.
                    if (isBlocked()) return;
                    int position = getAdapterPosition();
                    if (position < 0 || position >= mFileArray.size()) return;
                    StorageFile file = mFileArray.get(position);
                    if (file.isFile() && !(mSelectionType == SettingsUtils.SELECTION_FILES || mSelectionType == SettingsUtils.SELECTION_FILES_AND_FOLDERS)) return;
                    if (file.isDirectory() && !(mSelectionType == SettingsUtils.SELECTION_FOLDERS || mSelectionType == SettingsUtils.SELECTION_FILES_AND_FOLDERS)) return;
                    StorageFile st = file.findFile(mSelectedFiles);
                    if (st == null){
                        mSelectedFiles.add(file);
                    } else{
                        mSelectedFiles.remove(st);
                    }
                    mCallback.onFileSelectionChanged(mSelectedFiles.size());
                    notifyDataSetChanged();
                }
            });
            moreImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isBlocked()) return;
                    int position = getAdapterPosition();
                    if (position < 0 || position >= mFileArray.size()) return;
                    StorageFile file = mFileArray.get(position);
                    showFileActionPopUp(v, file);
                }
            });
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v){
            // getAdapterPosition can be -1 for a holder being removed; onItemClick rejects
            // out-of-range positions.
            if (isBlocked()) return;
            int position = getAdapterPosition();
            onItemClick(position);
        }

        @Override
        public boolean onLongClick(View v) {
            if (isBlocked()) return false;
            int position = getAdapterPosition();
            if (position < 0 || position >= mFileArray.size()) return false;
            StorageFile file = mFileArray.get(position);
            if (file == null || !file.exists()){
                return false;
            }
            if (mCallback != null) mCallback.onShowDetails(file);
            return true;
        }
    }
}
