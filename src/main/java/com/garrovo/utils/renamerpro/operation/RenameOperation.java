/*
 * Builds new names for a list of storage items from a configuration's format units and modifier
 * units, then copies or renames each item on a pool of worker threads. The usual order is
 * generateFileNames, which fills outputFiles index for index with input, then the duplicate and
 * existing checks or fixDuplicateNames, then execute. Each worker reads its name from outputFiles
 * at the item's index and reports through OperationInterface. The executor, progress counter,
 * error and cancel flags and error message are static, so every instance shares them.
 */
package com.garrovo.utils.renamerpro.operation;

import android.content.Context;
import android.util.Log;

import com.garrovo.utils.renamerpro.Utils;
import com.garrovo.utils.renamerpro.browser.FileUtils;
import com.garrovo.utils.renamerpro.browser.StorageFile;
import com.garrovo.utils.renamerpro.configuration.Configuration;
import com.garrovo.utils.renamerpro.operation.helpers.StringUtils;
import com.garrovo.utils.renamerpro.operation.units.BaseUnit;
import com.garrovo.utils.renamerpro.operation.units.modifiers.ChangeCaseUnit;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class RenameOperation {
    /**
     * Recreated on each execute and shut down by whichever task finishes last.
     */
    protected static ExecutorService executor;
    /**
     * Counts finished tasks, including ones skipped after an error or cancel, so it reaches
     * input.size() exactly once per run.
     */
    protected static AtomicInteger progress = new AtomicInteger();
    protected static AtomicBoolean isError = new AtomicBoolean();
    protected static AtomicBoolean isCanceled = new AtomicBoolean();
    /**
     * Holds the message of a failure written by a worker; it is reported once all tasks are done.
     */
    protected static String error;
    private Configuration config;
    protected List<StorageFile> input;
    /**
     * Parallel to input: entry i is the new name for input item i, or null where no name could be
     * built.
     */
    protected List<String> outputFiles;
    protected StorageFile output;
    /**
     * COPY_FILES copies into output; any other value renames in place.
     */
    protected int keepFiles;
    protected OperationInterface callback;

    public static final int COPY_FILES = 1;
    public static final int RENAME_FILES = 2;

    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAIL = 3;
    public static final int RESULT_ALREADY_EXISTS = 5;

    public static final int NONE = -1;
    public static final int UPPER_CASE = 1;
    public static final int LOWER_CASE = 2;
    public static final int SENTENCE_CASE = 3;
    public static final int CAMEL_CASE = 4;
    public static final int TITLE_CASE = 5;

    public static final int TRIM_START_END = 1;
    public static final int TRIM_ALL = 2;

    public static final int OPERATION_NOT_VALID = 4;

    /**
     * The input list is copied, so later changes to the caller's list do not reach this operation;
     * a null list gives an empty one.
     */
    public RenameOperation(List<StorageFile> input, Configuration config, StorageFile output, int keepFiles) {
        this.input = new ArrayList<>();
        this.outputFiles = new ArrayList<>();

        this.keepFiles = NONE;

        if (input != null) {
            this.input.addAll(input);
        }
        this.config = config;
        this.output = output;
        this.keepFiles = keepFiles;
    }

    /**
     * Concatenates the output of every format unit, each given the item and its index in input,
     * then passes the whole string through each modifier unit in order. A file keeps its current
     * extension unless the configuration sets one, e.g. "img.jpg" with format output "trip" and no
     * configured extension gives "trip.jpg". Folders get no extension.
     */
    private String generateFileName(StorageFile file, Context context) {
        if (file == null) {
            return null;
        }

        String extension = null;
        if (file.isFile()) {
            extension = FileUtils.getExtensionForFileName(file.getName());
        }

        StringBuilder outputName = new StringBuilder();
        for (BaseUnit unit : config.getFormatUnits()) {
            outputName.append(unit.build(file, input.indexOf(file), context));
        }
        String outputNameString = outputName.toString();
        int extensionCaseType = NONE;
        for (BaseUnit unit : config.getModifierUnits()) {
            outputNameString = unit.apply(outputNameString, context);

            // When several capitalization units change the extension, the last one wins.
            if (unit.getType() == BaseUnit.TYPE_CAPITALIZATION) {
                ChangeCaseUnit ccUnit = (ChangeCaseUnit) unit;

                if (ccUnit.isChangeExtension()) {
                    extensionCaseType = ccUnit.getCaseType();
                }
            }
        }
        if (!file.isFile()) {
            return outputNameString;
        }
        // A configured extension replaces the original even when the file had none.
        if (config.getExtension() != null) {
            extension = config.getExtension();
        }
        if (extension != null && extensionCaseType != NONE) {
            extension = StringUtils.applyCase(extension, extensionCaseType);
        }
        // An empty extension adds no trailing dot.
        if (extension != null && !extension.isEmpty()) {
            return outputNameString + "." + extension;
        }
        return outputNameString;
    }

    /**
     * Same steps as generateFileName, but uses buildSample and clamps the position to 0 for an
     * item not in input, such as the placeholder from getSample.
     */
    private String generateSampleName(StorageFile file, Context context) {
        if (file == null) {
            return null;
        }
        int position = input.indexOf(file);
        if (position < 0) {
            position = 0;
        }

        String extension = null;
        if (file.isFile()) {
            extension = FileUtils.getExtensionForFileName(file.getName());
        }

        StringBuilder outputName = new StringBuilder();
        for (BaseUnit unit : config.getFormatUnits()) {
            outputName.append(unit.buildSample(file, position, context));
        }
        String outputNameString = outputName.toString();
        int extensionCaseType = NONE;
        for (BaseUnit unit : config.getModifierUnits()) {
            outputNameString = unit.apply(outputNameString, context);

            if (unit.getType() == BaseUnit.TYPE_CAPITALIZATION) {
                ChangeCaseUnit ccUnit = (ChangeCaseUnit) unit;

                if (ccUnit.isChangeExtension()) {
                    extensionCaseType = ccUnit.getCaseType();
                }
            }
        }
        if (!file.isFile()) {
            return outputNameString;
        }
        if (config.getExtension() != null) {
            extension = config.getExtension();
        }
        if (extension != null && extensionCaseType != NONE) {
            extension = StringUtils.applyCase(extension, extensionCaseType);
        }
        if (extension != null && !extension.isEmpty()) {
            return outputNameString + "." + extension;
        }
        return outputNameString;
    }

    private void process(StorageFile sFile, Context context) {
        // Needs outputFiles already filled; items with a null name are left untouched.
        String newName = outputFiles.get(input.indexOf(sFile));
        if (newName == null) {
            return;
        }
        // A slash would turn the name into a path, so the item is not processed and the run
        // reports an error.
        if (newName.contains("/")) {
            isError.set(true);
            error = "\nIllegal characters detected: /";
            return;
        }
        if (keepFiles == COPY_FILES) {
            OperationResult result;
            if (sFile.isFile()) {
                result = FileUtils.copy(sFile, this.getOutput(), newName, context);
            } else {
                result = FileUtils.copyFolder(sFile, this.getOutput(), newName, context);
            }

            if (result.getValue() != RESULT_SUCCESS) {
                isError.set(true);
                error = result.getMessage();
            }
        } else {
            OperationResult result = FileUtils.rename(sFile, newName, context);
            if (result.getValue() != RESULT_SUCCESS) {
                isError.set(true);
                error = result.getMessage();
            } else {
                // After a successful rename, output points at the folder that now holds the
                // renamed item.
                setOutput(sFile.getParentFile());
            }
        }
    }

    /**
     * Only stops tasks that have not yet reached process; those tasks still count progress, so a
     * final callback still fires.
     */
    public void cancel() {
        isCanceled.set(true);
    }

    /**
     * Counts each repeat beyond the first occurrence and skips null names, e.g. a, a, a, b gives
     * 2.
     */
    public int checkDuplicateFiles() {
        List<String> names = new ArrayList<>();
        int duplicateFilesCount = 0;

        for (StorageFile file : input) {
            String newName = outputFiles.get(input.indexOf(file));
            if (newName == null) {
                continue;
            }
            if (names.contains(newName)) {
                duplicateFilesCount++;
            } else {
                names.add(newName);
            }
        }

        return duplicateFilesCount;
    }

    /**
     * Null names are counted as existing. Copying checks the output folder; renaming checks the
     * item's own parent with a case-sensitive lookup. Document items are not counted.
     */
    public int checkExistingFiles() {
        int existingFilesCount = 0;

        for (StorageFile file : input) {
            String newName = outputFiles.get(input.indexOf(file));
            if (newName == null) {
                existingFilesCount++;
                continue;
            }
            // document files are not checked
            if (file.getType() == StorageFile.FILE_TYPE_DOCUMENT || file.getType() == StorageFile.FILE_TYPE_DOCUMENT_ROOT) {
                continue;
            }
            File outputFolder;
            if (keepFiles == COPY_FILES) {
                outputFolder = new File(getOutput().getFile(), newName);

                if (FileUtils.fileExists(file.getFile(), outputFolder)) {
                    existingFilesCount++;
                }
            } else {
                outputFolder = new File(file.getFile().getParent(), newName);

                if (FileUtils.fileExistsCaseSensitive(file.getFile(), outputFolder)) {
                    existingFilesCount++;
                }
            }
        }

        return existingFilesCount;
    }

    /**
     * The returned result only means tasks were queued; the real outcome arrives through the
     * callback. With empty input no task is queued, so no callback fires.
     */
    public OperationResult execute(Context context, OperationInterface callback) {
        if (!isValidAction()) {
            if (Utils.DEBUG) {
                Log.d(Utils.TAG, "Operation Not Valid");
            }
            return new OperationResult(OPERATION_NOT_VALID);
        }
        executor = Executors.newFixedThreadPool(8);
        this.callback = callback;
        progress.set(0);
        isError.set(false);
        isCanceled.set(false);

        // Each task runs independently; once isError or isCanceled is set, tasks that start later
        // skip processing.
        for (final StorageFile file : input) {
            executor.execute(new Runnable() {
                @Override
                public void run(){
                    if (!isError.get() && !isCanceled.get()) {
                        process(file, context);
                    }

                    // Locking on progress makes the update and the completion check one step per
                    // task. getAndIncrement reports the count before increasing it, so three items
                    // report 0, 1, 2. Only the task that brings the count to input.size() sends
                    // the final callback, and error takes priority over cancel.
                    synchronized (progress) {
                        RenameOperation.this.callback.onProgressUpdate(progress.getAndIncrement());

                        if (progress.get() == input.size()) {
                            if (isError.get()) {
                                RenameOperation.this.callback.onError(error);
                            } else if (isCanceled.get()) {
                                RenameOperation.this.callback.onCancel();
                            } else {
                                RenameOperation.this.callback.onSuccess();
                            }
                            executor.shutdown();
                        }
                    }
                }
            });
        }

        return new OperationResult(RESULT_SUCCESS);
    }

    /**
     * The first occurrence of a name keeps it; later ones get "(n)" with a per-name counter
     * starting at 1. Any candidate already present in the old or new list is skipped. Three
     * "photo.jpg" become photo.jpg, photo(1).jpg, photo(2).jpg.
     */
    public void fixDuplicateNames() {
        HashMap<String, Integer> names = new HashMap<>();
        List<String> newOutputFiles = new ArrayList<>();

        for (String file : outputFiles) {
            if (names.containsKey(file)) {
                int counter = names.get(file);
                String newName;

                String baseName = FileUtils.stripExtension(file);
                // A number whose name another output already has is skipped.
                do {
                    // Whether the first entry with this name is a file decides whether the
                    // extension is split off. A folder keeps its whole name, dots included.
                    if (input.get(outputFiles.indexOf(file)).isFile()) {
                        String extension = FileUtils.getExtensionForFileName(file);

                        if (extension != null) {
                            newName = String.format("%s(%d).%s", baseName, counter,
                                    extension);
                        } else {
                            newName = String.format("%s(%d)", baseName, counter);
                        }
                    } else {
                        newName = String.format("%s(%d)", file, counter);
                    }
                    counter++;
                } while (outputFiles.contains(newName) || newOutputFiles.contains(newName));
                // Stores the next number to try, so the next repeat of this name continues from
                // there.
                names.put(file, counter);
                newOutputFiles.add(newName);

            } else {
                names.put(file, 1);
                newOutputFiles.add(file);
            }
        }

        // Refilled in place, so the same list object is kept.
        outputFiles.clear();
        outputFiles.addAll(newOutputFiles);
    }

    /**
     * Rebuilds every name from scratch, dropping any suffixes added by fixDuplicateNames.
     */
    public void generateFileNames(Context context) {
        outputFiles.clear();
        outputFiles.addAll(getPreviewFiles(context));
    }

    public Configuration getConfig() {
        return config;
    }

    public List<StorageFile> getInput() {
        return input;
    }

    public int getKeepFiles() {
        return keepFiles;
    }

    public StorageFile getOutput() {
        return output;
    }

    /**
     * Returns a new list in input order without touching outputFiles; null items give null
     * entries.
     */
    public List<String> getPreviewFiles(Context context) {
        List<String> newFiles = new ArrayList<>();

        for (StorageFile file : input) {
            String newName = generateFileName(file, context);
            if (newName == null) {
                newFiles.add(null);
            } else {
                newFiles.add(newName);
            }
        }


        return newFiles;
    }

    /**
     * With empty input a "sample.png" placeholder marked as a file is used. Otherwise the first
     * item is used, and a missing name is set on that same object held in input.
     */
    public String getSample(Context context) {
        StorageFile sampleFile;
        if (input.isEmpty()) {
            sampleFile = new StorageFile();
            sampleFile.setIsFile();
            sampleFile.setName("sample.png");
        } else {
            sampleFile = input.get(0);
            if (sampleFile == null) {
                sampleFile = new StorageFile();
            }
            if (sampleFile.getName() == null) {
                sampleFile.setName("sample.png");
            }
        }

        return generateSampleName(sampleFile, context);
    }

    /**
     * Always true here; execute checks it before starting any work.
     */
    public boolean isValidAction() {
        return true;
    }

    public void setConfig(Configuration config) {
        this.config = config;
    }

    public void setOutput(StorageFile output) {
        this.output = output;
    }

    /**
     * Methods are called from worker threads, not from the thread that called execute.
     */
    public interface OperationInterface {
        public void onCancel();

        public void onError(String error);

        public void onProgressUpdate(int progress);

        public void onSuccess();
    }
}
