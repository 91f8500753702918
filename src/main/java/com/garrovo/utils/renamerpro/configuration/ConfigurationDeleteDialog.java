/*
 * Asks the user to confirm deleting one configuration, then runs
 * DatabaseHelper.deleteConfiguration on a new thread behind a non-cancelable progress dialog. A
 * Handler on the main looper carries the error toast and the progress dismissal back to the UI
 * thread. After any result other than -1, the DeleteConfigurationInterface callback is called
 * directly on the worker thread.
 */
package com.garrovo.utils.renamerpro.configuration;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garrovo.utils.renamerpro.R;
import com.garrovo.utils.renamerpro.operation.DatabaseHelper;

public class ConfigurationDeleteDialog extends Dialog {
    private Context mContext;
    private ProgressDialog mProgress;

    private DatabaseHelper databaseHelper;
    private Configuration configuration;
    private Handler handler;
    private DeleteConfigurationInterface mCallback;

    public ConfigurationDeleteDialog(Context context, Configuration configuration, DatabaseHelper databaseHelper, DeleteConfigurationInterface callback) {
        super(context);

        mContext = context;
        // Bound to the main looper so runnables posted from the delete thread run on the UI
        // thread.
        handler = new Handler(Looper.getMainLooper());
        this.configuration = configuration;
        this.databaseHelper = databaseHelper;
        this.mCallback = callback;

        mProgress = new ProgressDialog(mContext);
        mProgress.setIndeterminate(false);
        mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgress.setMessage("Processing..\nDo not turn off the device.");
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
    }

    /**
     * Posts the dismissal instead of calling it directly, because the worker thread invokes this
     * method; the isShowing check makes a repeated call harmless.
     */
    private void dismissProgressDialog(){
        try {
            if (handler != null) {
                handler.post(new Runnable() {
                    public void run() {
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                    }
                });
            }
        } catch (Exception ex){
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.configuration_delete_dialog);

        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        TextView deleteText = findViewById(R.id.deleteText);
        deleteText.setText(String.format("Are you sure you want to delete the configuration named %s?", configuration.getName()));
        Button cancelBtn = findViewById(R.id.cancelButton);
        Button deleteBtn = findViewById(R.id.deleteButton);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shown on the UI thread before the worker starts; since it cannot be cancelled,
                // it stays up until dismissProgressDialog's posted runnable runs.
                mProgress.show();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        long res = databaseHelper.deleteConfiguration(configuration);

                        // -1 is the failure result of deleteConfiguration; any other value counts
                        // as success.
                        if(res == -1){
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mContext, "Error! Cannot save configuration.", Toast.LENGTH_LONG).show();
                                }
                            });
                        } else {
                            if(mCallback != null){
                                // Runs on the worker thread, so an implementation that touches
                                // views must switch to the UI thread itself.
                                mCallback.onConfigurationDeleted(configuration);
                            }
                        }

                        dismissProgressDialog();
                        // Closes the confirmation dialog whether or not the delete succeeded.
                        dismiss();
                    }
                }).start();
            }
        });
    }

    public interface DeleteConfigurationInterface{
        void onConfigurationDeleted(Configuration configuration);
    }
}
