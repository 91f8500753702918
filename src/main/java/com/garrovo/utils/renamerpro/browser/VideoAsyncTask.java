/*
 * Builds a micro-kind video thumbnail for one StorageFile on a background thread, stores it in a
 * caller-supplied LruCache under the given key, and shows it in a recycled list row when done. The
 * caller passes the StorageFile as the first execute argument. doInBackground uses the file's
 * absolute path directly, or resolves a document URI through getDocumentFileRealPath, and returns
 * null on any failure. The constructor raises the shared ImageAsyncTask.taskCount and
 * onPostExecute lowers it, so the counter tracks tasks created but not yet finished.
 */
package com.garrovo.utils.renamerpro.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.LruCache;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class VideoAsyncTask extends AsyncTask<Object, Integer, Bitmap> {
    public static final int THUMB_SIZE = 150;
    private FilesAdapter.ViewHolder holder;
    private LruCache<String, Bitmap> memoryCache;
    private String key;
    private Context mContext;
    private static Object[] volumes;

    public VideoAsyncTask(FilesAdapter.ViewHolder holder, LruCache memoryCache, String key, Context context) {
        this.holder = holder;
        this.memoryCache = memoryCache;
        this.key = key;
        this.mContext = context;
        ImageAsyncTask.taskCount += 1;
    }


    @Override
    protected Bitmap doInBackground(Object... props) {
        // props[0] must be a StorageFile; any other type throws ClassCastException here, before
        // the try block that turns failures into a null result.
        StorageFile storageFile = (StorageFile) props[0];

        if(storageFile == null || storageFile.getPath() == null || storageFile.getAbsolutePath() == null){
            return null;
        }
        Bitmap bitmap = null;
        try {
            // FILE_TYPE_FILE entries already have a usable absolute path; other types are document
            // URIs and must first be resolved to a file path.
            if(storageFile.getType() != StorageFile.FILE_TYPE_FILE){
                String path = getDocumentFileRealPath(mContext, storageFile.getDocumentFile().getUri());

                if(path == null){
                    return null;
                }

                bitmap =  ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
            } else {
                bitmap = ThumbnailUtils.createVideoThumbnail(storageFile.getAbsolutePath(), MediaStore.Video.Thumbnails.MICRO_KIND);
            }

            if(bitmap == null){
                return null;
            }

        } catch(Exception ex){
            return null;
        }

        // Only the first bitmap stored for a key is kept; a later task for the same key still
        // returns its own bitmap but leaves the cached one in place.
        if(memoryCache.get(key) == null){
            memoryCache.put(key, bitmap);
        }


        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);

        // The row may have been rebound to another file while this task ran, so the bitmap is
        // shown only if the holder still carries this task's key.
        if(key.equals(holder.key) && result != null){
            holder.fileTypeImage.setImageBitmap(result);
        }

        ImageAsyncTask.taskCount -= 1;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    // Resolves a document URI to a file system path using the hidden StorageManager volume list.
    public static String getDocumentFileRealPath(Context context, Uri uri)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {

        // The document ID has the form volume:relative path, so "primary:DCIM/a.mp4" resolves to
        // the external storage directory plus "DCIM/a.mp4". An ID without a colon throws
        // ArrayIndexOutOfBoundsException, which doInBackground turns into a null result.
        String documentId = DocumentsContract.getDocumentId(uri);
        String[] split = documentId.split(":");
        String volumeId = split[0];

        if (volumeId.equalsIgnoreCase("primary")) {
            return new File(Environment.getExternalStorageDirectory(), split[1]).getPath();
        }

        // The volume list is fetched by reflection once and kept in a static field shared by all
        // tasks, so it is not reloaded for later calls.
        if(volumes == null) {
            StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            Method getVolumeList = sm.getClass().getMethod("getVolumeList");
            volumes = (Object[]) getVolumeList.invoke(sm);
        }

        for (Object volume : volumes) {
            Method getUuid = volume.getClass().getMethod("getUuid");
            String uuid = (String) getUuid.invoke(volume);
            // Volumes with no UUID are skipped and the match ignores case; if no volume matches,
            // the method returns null.
            if (uuid != null && uuid.equalsIgnoreCase(volumeId)) {
                Method getPath = volume.getClass().getMethod("getPath");
                String path = (String) getPath.invoke(volume);
                return new File(path, split[1]).getPath();
            }
        }

        return null;
    }
}
