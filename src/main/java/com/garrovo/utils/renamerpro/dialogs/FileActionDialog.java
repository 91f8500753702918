/*
 * Shows a file's name, path, size and date, and can open the file. onCreate fills the labels,
 * choosing the DocumentFile or plain-file overloads of FileUtils, and wires the cancel and open
 * buttons. openFile turns the StorageFile into a Uri and shows images and videos in this app's
 * ImageDialog or VideoDialog. For any other file it builds an ACTION_VIEW intent whose MIME type
 * is picked from the file name.
 */
package com.garrovo.utils.renamerpro.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garrovo.utils.renamerpro.R;
import com.garrovo.utils.renamerpro.Utils;
import com.garrovo.utils.renamerpro.browser.FileUtils;
import com.garrovo.utils.renamerpro.browser.StorageFile;

public class FileActionDialog extends Dialog {

    private Context mContext;
    private StorageFile mFile;
    private RenameDialog mRenameDialog;
    private boolean mRefresh = false;

    private SdCardPermissionInterface mCallback;

    /**
     * Implemented by the caller and returns whether SD card permission is available.
     */
    public interface SdCardPermissionInterface {
        public boolean onCheckSdCardPermission();
    }

    public FileActionDialog(Context context, StorageFile file, SdCardPermissionInterface callback) {
        super(context);
        mFile = file;
        mContext = context;
        mCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.file_details_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        final Button cancelButton = findViewById(R.id.cancelButton);
        final Button openButton = findViewById(R.id.openButton);
        final TextView nameText = findViewById(R.id.nameText);
        final TextView pathText = findViewById(R.id.pathText);
        final TextView dateText = findViewById(R.id.dateText);
        final TextView sizeText = findViewById(R.id.sizeText);


        // Document files pass their DocumentFile to FileUtils, and other files pass the
        // StorageFile itself. Name and path come from the StorageFile in both cases, and the date
        // uses the Utils.TYPE_LIST format.
        if (mFile.isDocumentFile()) {
            nameText.setText(mFile.getName());
            pathText.setText(mFile.getAbsolutePath());
            sizeText.setText(FileUtils.getSizeForFile(mContext, mFile.getDocumentFile()));
            dateText.setText(FileUtils.getDateForFile(mFile.getDocumentFile(), Utils.TYPE_LIST));
        } else {
            nameText.setText(mFile.getName());
            pathText.setText(mFile.getAbsolutePath());
            sizeText.setText(FileUtils.getSizeForFile(mContext, mFile));
            dateText.setText(FileUtils.getDateForFile(mFile, Utils.TYPE_LIST));
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });

        openButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Called with the constructor's context and file. This dialog closes right after,
                // even when an ImageDialog or VideoDialog has just been shown.
                FileActionDialog.this.openFile(mContext, mFile);
                dismiss();
            }
        });

        // Directories still get the details view but can't be opened. The button is both disabled
        // and dimmed to half opacity.
        if (mFile.isDirectory()) {
            openButton.setEnabled(false);
            openButton.setAlpha(0.5f);
        }
    }

    /**
     * Public, so it takes any context and file. Even so, the image and video dialogs are built
     * with mContext rather than the given context.
     */
    public void openFile(Context context, StorageFile file) {
        Uri uri;
        // FILE_TYPE_FILE is a plain java.io.File, everything else is a DocumentFile
        if (file.getType() == StorageFile.FILE_TYPE_FILE) {
            uri = Uri.fromFile(file.getFile());
        } else {
            uri = file.getDocumentFile().getUri();
        }

        // Lower-cased, so the checks below match the extension whatever its case.
        String filename = file.getName().toLowerCase();
        String extension = FileUtils.getExtensionForFileName(filename);
        // For files with a nonempty extension shorter than the name, only the extension with its
        // dot is kept, e.g. ".pdf". A dot index of 0 or less leaves the name whole, so it never
        // becomes empty.
        if (file.isFile() && extension != null && !extension.isEmpty()
                && extension.length() < filename.length()) {
            int index = filename.lastIndexOf(extension) - 1;
            if (index > 0 && index < filename.length())
                filename = filename.substring(index);
        }

        // Checked before any intent is built, so images and videos are never handed to an outside
        // app. These checks use the bare extension, while the MIME table below tests the name.
        if (FileUtils.isImageFile(extension)) {
            new ImageDialog(mContext, file).show();
            return;
        }
        if (FileUtils.isVideoFile(extension)) {
            new VideoDialog(mContext, file).show();
            return;
        }

        // ACTION_VIEW asks the system for an app that can display the data at the Uri.
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);

        // Matching is by substring and the first branch wins, e.g. ".docx" gets the Word type.
        if (filename.contains(".doc") || filename.contains(".docx")) {
            // Word document
            intent.setDataAndType(uri, "application/msword");
        } else if (filename.contains(".pdf")) {
            // PDF file
            intent.setDataAndType(uri, "application/pdf");
        } else if (filename.contains(".ppt") || filename.contains(".pptx")) {
            // Powerpoint file
            intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
        } else if (filename.contains(".xls") || filename.contains(".xlsx")) {
            // Excel file
            intent.setDataAndType(uri, "application/vnd.ms-excel");
        } else if (filename.contains(".zip") || filename.contains(".rar")) {
            // ZIP/RAR Files
            intent.setDataAndType(uri, filename.contains(".rar") ? "application/x-rar-compressed" : "application/zip");
        } else if (filename.contains(".rtf")) {
            // RTF file
            intent.setDataAndType(uri, "application/rtf");
        } else if (filename.contains(".wav") || filename.contains(".mp3")) {
            // WAV/MP3 audio file
            intent.setDataAndType(uri, filename.contains(".mp3") ? "audio/mpeg" : "audio/x-wav");
        } else if (filename.contains(".gif")) {
            // GIF file
            intent.setDataAndType(uri, "image/gif");
        } else if (filename.contains(".jpg") || filename.contains(".jpeg") || filename.contains(".png")) {
            // JPG/PNG file
            intent.setDataAndType(uri, "image/jpeg");
        } else if (filename.contains(".txt")) {
            // Text file
            intent.setDataAndType(uri, "text/plain");
        } else if (filename.contains(".3gp") || filename.contains(".mpg") ||
                filename.contains(".mpeg") || filename.contains(".mpe") || filename.contains(".mp4") || filename.contains(".avi")) {
            // Video files
            intent.setDataAndType(uri, "video/*");
        } else {
            // Unknown types get a wildcard, so any app that accepts arbitrary data may offer to
            // open the file.
            intent.setDataAndType(uri, "*/*");
        }

        try {
            // NEW_TASK is required when an activity is started from a context that is not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "Can't open file.", Toast.LENGTH_SHORT).show();
        }
    }

    public boolean shouldRefresh() {
        return mRefresh;
    }
}
