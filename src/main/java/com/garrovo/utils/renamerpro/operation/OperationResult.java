package com.garrovo.utils.renamerpro.operation;

import com.garrovo.utils.renamerpro.browser.StorageFile;

import java.io.OutputStream;

/**
 * Result of a file operation: one of RenameOperation's RESULT_ values, with an optional message,
 * the file it made or the stream it opened.
 */
public class OperationResult {
    private int value;
    private String message;
    private StorageFile file;
    private OutputStream outputStream;

    public OperationResult(int value) {
        this.value = value;
    }

    public OperationResult(int value, String message) {
        this.value = value;
        this.message = message;
    }

    public OperationResult(int value, StorageFile file) {
        this.value = value;
        this.file = file;
    }

    public OperationResult(int value, OutputStream outputStream) {
        this.value = value;
        this.outputStream = outputStream;
    }

    public StorageFile getFile() {
        return file;
    }

    public String getMessage() {
        return message;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public int getValue() {
        return value;
    }
}
