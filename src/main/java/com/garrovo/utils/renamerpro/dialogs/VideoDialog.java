/*
 * Plays one StorageFile in a VideoView as soon as the dialog is created. The window is sized to
 * the screen first, then the file is turned into a Uri according to how it is stored.
 */
package com.garrovo.utils.renamerpro.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import com.garrovo.utils.renamerpro.R;
import com.garrovo.utils.renamerpro.browser.StorageFile;

/**
 * Plays one video file in a window sized to 95% of screen width and 90% of its height.
 */
public class VideoDialog extends Dialog {

    private Context mContext;
    private StorageFile mFile;

    public VideoDialog(Context context, StorageFile file) {
        super(context);
        mContext = context;
        mFile = file;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.video_dialog);
        // The null check guards only the window styling and sizing; the video is set up either
        // way.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
            int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
            // Example: a 1080×2340 screen gives a 1026×2106 window, with the int casts dropping
            // any fraction.
            getWindow().setLayout((int) (screenWidth * 0.95), (int) (screenHeight * 0.9));
        }

        Uri uri;
        // FILE_TYPE_FILE is a plain java.io.File, everything else is a DocumentFile
        if (mFile.getType() == StorageFile.FILE_TYPE_FILE) {
            uri = Uri.fromFile(mFile.getFile());
        } else {
            uri = mFile.getDocumentFile().getUri();
        }
        VideoView videoView = findViewById(R.id.videoView);
        videoView.setVideoURI(uri);
        videoView.start();
    }
}
