/*
 * Loads a small thumbnail for one StorageFile off the main thread and shows it in a list row.
 * doInBackground decodes a downsampled bitmap from a plain file or a document URI, crops it to a
 * square, and stores it in the shared LruCache under the given key. onPostExecute then sets it on
 * the holder's image only if the holder still carries that key, because the holder may have been
 * rebound to another entry in the meantime. The static taskCount tracks tasks that were created
 * and have not yet reached onPostExecute.
 */
package com.garrovo.utils.renamerpro.browser;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.util.LruCache;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class ImageAsyncTask extends AsyncTask<Object, Integer, Bitmap> {
    /**
     * Side length in pixels, used both to pick the sample size and for the final square crop.
     */
    public static final int THUMB_SIZE = 150;

    private FilesAdapter.ViewHolder holder;
    private LruCache<String, Bitmap> memoryCache;
    private String key;
    private Context mContext;
    /**
     * Shared by all instances: raised in the constructor and lowered in onPostExecute.
     */
    public static int taskCount = 0;

    public ImageAsyncTask(FilesAdapter.ViewHolder holder, LruCache memoryCache, String key, Context context) {
        this.holder = holder;
        this.memoryCache = memoryCache;
        this.key = key;
        mContext = context;
        taskCount ++;
    }

    /**
     * Reads the URI twice through the ContentResolver, once for bounds and once for pixels,
     * because a decode consumes its stream; any exception yields null.
     */
    private Bitmap decodeDocumentFile(DocumentFile file) {
        try {
            int width = THUMB_SIZE;
            int height = THUMB_SIZE;
            //decodes image and scales it to reduce memory consumption
            ContentResolver resolver = mContext.getContentResolver();
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass reads only the dimensions and allocates no pixels. Each pass closes
            // its own stream.
            o.inJustDecodeBounds = true;
            try (InputStream is = resolver.openInputStream(file.getUri())) {
                BitmapFactory.decodeStream(is, null, o);
            }

            // Doubles the scale while one more halving still leaves both sides at least
            // THUMB_SIZE. For 1200x800: scale 1 checks 600x400 and scale 2 checks 300x200, both
            // passing; scale 4 checks 150x100 and fails on height, so scale stays 4 and the decode
            // is about 300x200.
            int scale = 1;
            int w = o.outWidth;
            int h = o.outHeight;
            while (true) {
                if ((w / scale / 2 < width) || (h / scale / 2 < height)) {
                    break;
                }
                scale *= 2;
            }

            // decode with current scale values
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            try (InputStream is = resolver.openInputStream(file.getUri())) {
                return BitmapFactory.decodeStream(is, null, o2);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Runs the same two-pass decode as decodeDocumentFile, but reads a java.io.File through
     * FileInputStream.
     */
    private Bitmap decodeFile(File file) {
        try {
            int width = THUMB_SIZE;
            int height = THUMB_SIZE;
            //decodes image and scales it to reduce memory consumption
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            try (InputStream is = new FileInputStream(file)) {
                BitmapFactory.decodeStream(is, null, o);
            }

            int scale = 1;
            int w = o.outWidth;
            int h = o.outHeight;
            while (true) {
                if ((w / scale / 2 < width) || (h / scale / 2 < height)) {
                    break;
                }
                scale *= 2;
            }

            // decode with current scale values
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            try (InputStream is = new FileInputStream(file)) {
                return BitmapFactory.decodeStream(is, null, o2);
            }
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    protected Bitmap doInBackground(Object... objects) {
        // The file to load is passed as the first execute argument.
        StorageFile file = (StorageFile) objects[0];
        if (file != null && file.getPath() != null) {
            Bitmap b = null;
            // Only FILE_TYPE_FILE entries are read as plain files; every other type goes through
            // the DocumentFile path.
            if (file.getType() == StorageFile.FILE_TYPE_FILE) {
                b = decodeFile(file.getFile());
                // extractThumbnail center-crops the downsampled bitmap to a THUMB_SIZE square.
                b = ThumbnailUtils.extractThumbnail(b, THUMB_SIZE, THUMB_SIZE);
            } else {
                b = decodeDocumentFile(file.getDocumentFile());
                b = ThumbnailUtils.extractThumbnail(b, THUMB_SIZE, THUMB_SIZE);
            }
            if (b == null) {
                return null;
            }
            // A bitmap already cached under this key is kept; the new one is still returned for
            // display.
            if (memoryCache.get(key) == null) {
                memoryCache.put(key, b);
            }
            return b;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        // Runs on the main thread; the key comparison stops a slow task from painting over a row
        // that now shows another file.
        if (key.equals(holder.key) && bitmap != null) {
            holder.fileTypeImage.setImageBitmap(bitmap);
        }
        taskCount --;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }
}
