/*
 * Lets the user name or rename a configuration, then stores it with
 * DatabaseHelper.updateConfiguration on a new thread behind a non-cancelable progress dialog. The
 * name field is prefilled from the configuration, and an empty name is rejected with a toast
 * before any work starts. Results are posted to a main-looper Handler, so the error toast or the
 * AddConfigurationInterface callback runs on the UI thread.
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
import android.widget.EditText;
import android.widget.Toast;

import com.garrovo.utils.renamerpro.R;
import com.garrovo.utils.renamerpro.operation.DatabaseHelper;

public class ConfigurationSaveDialog extends Dialog {
    private Context mContext;
    private ProgressDialog mProgress;

    private DatabaseHelper databaseHelper;
    private Configuration configuration;
    private Handler handler;
    private AddConfigurationInterface mCallback;

    public ConfigurationSaveDialog(Context context, Configuration configuration, DatabaseHelper databaseHelper, AddConfigurationInterface callback) {
        super(context);

        mContext = context;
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
     * Posted through the handler because the worker thread calls it; it dismisses the progress
     * dialog only if it is still showing.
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
        setContentView(R.layout.configuration_save_dialog);

        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        Button cancelBtn = findViewById(R.id.cancelButton);
        Button saveBtn = findViewById(R.id.deleteButton);
        EditText configNameText = findViewById(R.id.folderNameText);

        if(configuration != null && configuration.getName() != null){
            configNameText.setText(configuration.getName());
        }

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String name = configNameText.getText().toString();

                // Only the empty string is rejected; a name made of spaces passes and is saved as
                // typed.
                if(name.isEmpty()){
                    Toast.makeText(mContext, "Configuration name can't be empty", Toast.LENGTH_LONG).show();
                    return;
                }

                mProgress.show();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The name is set on the shared Configuration object before the update, so
                        // it stays changed in memory even if the update returns -1.
                        configuration.setName(name);
                        final long res = databaseHelper.updateConfiguration(configuration);

                        // Posted before dismissProgressDialog, and the main looper runs posts in
                        // order, so the toast or callback runs before the progress dialog goes
                        // away.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // -1 from updateConfiguration means the save failed; on success
                                // the callback receives the same instance, which now carries the
                                // new name.
                                if(res == -1){
                                    Toast.makeText(mContext, "Error! Cannot update configuration.", Toast.LENGTH_LONG).show();
                                } else {
                                    if(mCallback != null){
                                        mCallback.onConfigurationSaved(configuration);
                                    }
                                }
                            }
                        });

                        dismissProgressDialog();
                        // Closes the naming dialog after every attempt, success or failure.
                        dismiss();
                    }
                }).start();
            }
        });
    }

    public interface AddConfigurationInterface{
        void onConfigurationSaved(Configuration configuration);
    }
}
