/*
 * Generates a random string whose length lies between min and max inclusive, drawing each
 * character from the groups selected in allowedChars: letters, digits or special characters. build
 * picks the length first. Then, for each position, it picks a group at random and takes a
 * character from it through getRandomCharacter, so each group has the same chance per position
 * whatever its size. A fresh value is produced on every call, previews included.
 */
package com.garrovo.utils.renamerpro.operation.units.format;

import android.content.Context;

import com.garrovo.utils.renamerpro.R;
import com.garrovo.utils.renamerpro.browser.StorageFile;
import com.garrovo.utils.renamerpro.operation.units.BaseUnit;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Random;

public class AddRandomUnit extends BaseUnit {

    /**
     * These group codes are looked for as substrings of allowedChars, so "13" enables both numbers
     * and special characters.
     */
    public static final String RANDOM_TYPE_NUMBERS = "1";
    public static final String RANDOM_TYPE_LETTERS = "2";
    public static final String RANDOM_TYPE_SPECIAL = "3";

    @Expose
    private int min;
    @Expose
    private int max;
    @Expose
    String allowedChars;


    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public String getAllowedChars() {
        return allowedChars;
    }

    public void setAllowedChars(String allowedChars) {
        this.allowedChars = allowedChars;
    }

    @Override
    public String getDisplayText() {
        return "[" + min + "-" + max + "]";
    }

    @Override
    public int getTypeImage() {
        return R.drawable.ic_text;
    }

    @Override
    public String apply(String item, Context context) {
        return null;
    }

    @Override
    public String buildSample(StorageFile file, int index, Context context) {
        return build(file, index, context);
    }

    @Override
    public String build(StorageFile file, int index, Context context) {
        Random random = new Random();
        StringBuilder builder = new StringBuilder();
        // nextInt(max - min + 1) + min spans min to max inclusive; min 2 and max 5 give 2 to 5
        // characters. max must be at least min, or nextInt receives a non-positive bound and
        // throws.
        int addedNums = random.nextInt(max - min + 1) + min;
        ArrayList<String> stringArray = new ArrayList<>();
        if (allowedChars.contains(RANDOM_TYPE_LETTERS)) {
            stringArray.add(RANDOM_TYPE_LETTERS);
        }
        if (allowedChars.contains(RANDOM_TYPE_NUMBERS)) {
            stringArray.add(RANDOM_TYPE_NUMBERS);
        }
        if (allowedChars.contains(RANDOM_TYPE_SPECIAL)) {
            stringArray.add(RANDOM_TYPE_SPECIAL);
        }

        for (int i = 0; i < addedNums; i++) {
            // When at least one character is requested, allowedChars must contain one group code
            // or more; otherwise the list is empty and nextInt(0) throws.
            String type = stringArray.get(random.nextInt(stringArray.size()));
            builder.append(getRandomCharacter(random, type));
        }
        return builder.toString();
    }

    /**
     * Returns an empty string for an unknown group code.
     */
    private String getRandomCharacter(Random rand, String type) {
        switch (type) {
            case RANDOM_TYPE_LETTERS:
                char[] letters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
                return String.valueOf(letters[rand.nextInt(letters.length)]);
            case RANDOM_TYPE_NUMBERS:
                return String.valueOf(rand.nextInt(10));
            case RANDOM_TYPE_SPECIAL:
                char[] special = "?'#$%^&*(){}[]|.,!@^;<>=-+_".toCharArray();
                return String.valueOf(special[rand.nextInt(special.length)]);
        }
        return "";
    }

    @Override
    public String buildExtras() {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(this);
    }

    public AddRandomUnit() {
        type = TYPE_RANDOM;
    }

    public AddRandomUnit(int min, int max, String allowedChars) {
        type = TYPE_RANDOM;
        this.min = min;
        this.max = max;
        this.allowedChars = allowedChars;
    }

}
