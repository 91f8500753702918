/*
 * Shows one image file in a dialog sized to most of the screen. The constructor keeps a Handler on
 * the main looper. onCreate sizes the window, then starts a thread that decodes the file with
 * decodeFile and posts the bitmap back to the ImageView.
 */
package com.garrovo.utils.renamerpro.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.garrovo.utils.renamerpro.R;
import com.garrovo.utils.renamerpro.browser.StorageFile;

import java.io.IOException;

public class ImageDialog extends Dialog {

    private Context mContext;
    private Handler mHandler;
    private StorageFile mFile;

    public ImageDialog(Context context, StorageFile file) {
        super(context);
        mContext = context;
        mFile = file;
        // Bound to the main looper, so runnables posted from the decode thread run on the thread
        // that may touch views.
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Builds a Uri for either kind of StorageFile and loads the full bitmap through the content
     * resolver. It returns null when reading fails with IOException.
     */
    private Bitmap decodeFile(StorageFile file) {
        try {
            Uri uri;
            // FILE_TYPE_FILE is a plain java.io.File, everything else is a DocumentFile
            if (file.getType() == StorageFile.FILE_TYPE_FILE) {
                uri = Uri.fromFile(file.getFile());
            } else {
                uri = file.getDocumentFile().getUri();
            }
            return MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), uri);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.image_dialog);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // These are raw display pixels, so on a 1080 x 2340 screen the window becomes 1026 x
            // 2106.
            int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
            int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
            getWindow().setLayout((int) (screenWidth * 0.95), (int) (screenHeight * 0.9));
        }

        final ImageView imageView = findViewById(R.id.imageView);
        // A new thread is started each time onCreate runs.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Decoded on this thread; only setImageBitmap is posted to the UI thread.
                final Bitmap bitmap = decodeFile(mFile);
                mHandler.post(new Runnable() {
                                  @Override
                                  public void run() {
                                      // A null bitmap from a failed decode leaves the view without
                                      // an image.
                                      imageView.setImageBitmap(bitmap);
                                  }
                              }
                );
            }
        });
        thread.start();
    }
}
