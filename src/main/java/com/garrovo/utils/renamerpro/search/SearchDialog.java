/*
 * Runs FileUtils.search on a worker thread and posts the outcome to the main looper, where
 * mResults and the adapter's path strings are replaced together. Because of this, a row position
 * always indexes the matching StorageFile. Tapping a row hands that file to onSearchFiles, and
 * Select all hands a copy of every result to onSelectFiles. Both then close the dialog, while
 * Cancel closes with no callback. An invalid regular expression produces an empty list and a
 * message, and the dialog stays open.
 */
package com.garrovo.utils.renamerpro.search;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garrovo.utils.renamerpro.R;
import com.garrovo.utils.renamerpro.browser.FileUtils;
import com.garrovo.utils.renamerpro.browser.StorageFile;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.PatternSyntaxException;

/**
 * Searches every storage root by name or by a regular expression, off the main thread, and lists
 * the results. A tapped result is handed to onSearchFiles; select-all hands all of them to
 * onSelectFiles.
 */
public class SearchDialog extends Dialog {
    public interface SearchDialogInterface {
        void onSearchFiles(StorageFile file);

        void onSelectFiles(List<StorageFile> files);
    }

    private SearchDialogInterface mCallback;
    private Handler mHandler;
    /**
     * Starts empty, so Select all before any search only shows "Nothing to select.". Each finished
     * search replaces the whole list rather than adding to it.
     */
    private List<StorageFile> mResults = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private TextView mInfoText;

    public SearchDialog(Context context, SearchDialogInterface callback) {
        super(context);
        mCallback = callback;
        // Bound to the main looper so the worker thread can hand its results back to the UI
        // thread. It is created in the constructor, so it exists before any search starts.
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.search_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final EditText queryText = findViewById(R.id.queryText);
        final CheckBox regexCheckBox = findViewById(R.id.regexCheckBox);
        mInfoText = findViewById(R.id.searchInfoText);
        ListView resultsList = findViewById(R.id.resultsList);
        mAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        resultsList.setAdapter(mAdapter);
        resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mCallback != null) {
                    // The position indexes mResults directly because the adapter rows were added
                    // in the same order from the same list.
                    mCallback.onSearchFiles(mResults.get(position));
                }
                dismiss();
            }
        });

        findViewById(R.id.searchButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                search(queryText.getText().toString(), regexCheckBox.isChecked());
            }
        });
        findViewById(R.id.selectAllButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (mResults.isEmpty()) {
                    mInfoText.setText("Nothing to select.");
                    return;
                }
                if (mCallback != null) {
                    // The callback gets its own list, so changes it makes don't reach mResults.
                    mCallback.onSelectFiles(new ArrayList<>(mResults));
                }
                dismiss();
            }
        });
        findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * The walk over every storage runs on a worker thread; the list is filled on the main thread.
     * An invalid pattern is reported and the dialog stays open.
     */
    private void search(final String query, final boolean isRegex) {
        mInfoText.setText("Searching..");
        // Each tap of Search starts a new thread and none is cancelled, so overlapping searches
        // each post their result and the one that finishes last is shown.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<StorageFile> found;
                String message;
                try {
                    found = FileUtils.search(query, isRegex);
                    message = found.size() + " files found.";
                } catch (PatternSyntaxException e) {
                    found = new ArrayList<>();
                    message = "Invalid regular expression: " + e.getDescription();
                }
                final List<StorageFile> results = found;
                final String info = message;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Both the list and the adapter are updated here on the main thread,
                        // keeping row positions and mResults in step.
                        mResults = results;
                        mAdapter.clear();
                        for (StorageFile file : results) {
                            mAdapter.add(file.getAbsolutePath());
                        }
                        mInfoText.setText(info);
                    }
                });
            }
        }).start();
    }
}
