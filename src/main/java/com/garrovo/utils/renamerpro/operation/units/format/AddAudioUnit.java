/*
 * Inserts one audio metadata value, selected by audioType, into a new file name. build asks
 * AudioHelper for that value, while previews only show the key in brackets. Only audioType is
 * serialized, through its @Expose mark.
 */
package com.garrovo.utils.renamerpro.operation.units.format;

import android.content.Context;

import com.garrovo.utils.renamerpro.R;
import com.garrovo.utils.renamerpro.browser.StorageFile;
import com.garrovo.utils.renamerpro.operation.helpers.AudioHelper;
import com.garrovo.utils.renamerpro.operation.units.BaseUnit;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

public class AddAudioUnit extends BaseUnit {


    private Context mContext;
    @Expose
    private String audioType;

    public String getAudioType() {
        return audioType;
    }

    public void setAudioType(String audio) {
        this.audioType = audio;

    }

    @Override
    public String getDisplayText() {
        return audioType;
    }

    @Override
    public int getTypeImage() {
        return R.drawable.ic_audio_file;
    }

    @Override
    public String apply(String item, Context context) {
        return null;
    }

    @Override
    public String buildSample(StorageFile file, int index, Context context) {
        // Reads no file; the preview is just the selected key wrapped in brackets.
        return "[" + audioType + "]";
    }


    @Override
    public String build(StorageFile file, int index, Context context) {
        StringBuilder builder = new StringBuilder();
        // Creates a new AudioHelper on every call; a null value leaves the result an empty string
        // rather than the text "null".
        String value = new AudioHelper(audioType, context).getValue(file);
        if (value != null) {
            builder.append(value);

        }
        return builder.toString();
    }

    @Override
    public String buildExtras() {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(this);

    }

    public AddAudioUnit() {
        type = TYPE_AUDIO;
    }

    public AddAudioUnit(String audio) {
        type = TYPE_AUDIO;
        audioType = audio;
    }


}
