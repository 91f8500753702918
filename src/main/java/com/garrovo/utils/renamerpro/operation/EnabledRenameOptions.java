/*
 * A set of eleven on/off flags, one for each kind of rename operation, with a getter and setter
 * for each. A new instance has every flag set to true. toJsonString turns the flags into JSON with
 * Gson, writing only fields marked with @Expose.
 */
package com.garrovo.utils.renamerpro.operation;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

public class EnabledRenameOptions {

    @Expose
    private boolean capitalization;
    @Expose
    private boolean extension;
    @Expose
    private boolean addAtPosition;
    @Expose
    private boolean trim;
    @Expose
    private boolean removeCharacter;
    @Expose
    private boolean removeCharacters;
    @Expose
    private boolean removeByType;
    @Expose
    private boolean removeAtPosition;
    @Expose
    private boolean removeRegex;
    @Expose
    private boolean replace;
    @Expose
    private boolean replaceRegex;

    /**
     * Every operation starts enabled; callers turn single operations off with the setters.
     */
    public EnabledRenameOptions() {
        capitalization = true;
        extension = true;
        addAtPosition = true;
        trim = true;
        removeCharacter = true;
        removeCharacters = true;
        removeByType = true;
        removeAtPosition = true;
        removeRegex = true;
        replace = true;
        replaceRegex = true;
    }

    public boolean isAddAtPosition() {
        return addAtPosition;
    }
    public boolean isCapitalization() {
        return capitalization;
    }
    public boolean isExtension() {
        return extension;
    }
    public boolean isRemoveAtPosition() {
        return removeAtPosition;
    }
    public boolean isRemoveByType() {
        return removeByType;
    }
    /**
     * removeCharacter and removeCharacters are separate flags with separate getters and setters,
     * so each must be set on its own.
     */
    public boolean isRemoveCharacter() {
        return removeCharacter;
    }
    public boolean isRemoveCharacters() {
        return removeCharacters;
    }
    public boolean isRemoveRegex() {
        return removeRegex;
    }
    public boolean isReplace() {
        return replace;
    }
    public boolean isReplaceRegex() {
        return replaceRegex;
    }
    public boolean isTrim() {
        return trim;
    }

    public void setAddAtPosition(boolean addAtPosition) {
        this.addAtPosition = addAtPosition;
    }
    public void setCapitalization(boolean capitalization) {
        this.capitalization = capitalization;
    }
    public void setExtension(boolean extension) {
        this.extension = extension;
    }
    public void setRemoveAtPosition(boolean removeAtPosition) {
        this.removeAtPosition = removeAtPosition;
    }
    public void setRemoveByType(boolean removeByType) {
        this.removeByType = removeByType;
    }
    public void setRemoveCharacter(boolean removeCharacter) {
        this.removeCharacter = removeCharacter;
    }
    public void setRemoveCharacters(boolean removeCharacters) {
        this.removeCharacters = removeCharacters;
    }
    public void setRemoveRegex(boolean removeRegex) {
        this.removeRegex = removeRegex;
    }
    public void setReplace(boolean replace) {
        this.replace = replace;
    }
    public void setReplaceRegex(boolean replaceRegex) {
        this.replaceRegex = replaceRegex;
    }
    public void setTrim(boolean trim) {
        this.trim = trim;
    }

    public String toJsonString() {
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
        return gson.toJson(this);
    }
}
