/*
 * Finds the device's storage volumes, keeps them in static tables, and runs copy, create, delete
 * and rename on StorageFile entries. Each operation goes either to java.io on the primary external
 * storage or to Storage Access Framework DocumentFiles on other volumes. initStorages must run
 * first: it fills storages, then storageTrees from saved tree URIs, then storageRoots. Until then,
 * getStorageFromPath finds no name and the non-primary branches fail. sTempFiles caches resolved
 * parent folders across calls until clearTempFiles, and each successful change broadcasts a
 * media-scanner intent. The rest formats names, extensions, sizes and dates, searches the file
 * roots, and supplies comparators for size, date and name.
 */
package com.garrovo.utils.renamerpro.browser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import com.garrovo.utils.renamerpro.R;
import com.garrovo.utils.renamerpro.Utils;
import com.garrovo.utils.renamerpro.operation.OperationResult;
import com.garrovo.utils.renamerpro.operation.RenameOperation;
import com.garrovo.utils.renamerpro.operation.units.format.AddSizeUnit;
import com.garrovo.utils.renamerpro.preferences.SettingsUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileUtils {
    /**
     * Entries shown as the browser's roots, rebuilt by addStorageRoots. getStorageRoots returns
     * this same list, and removeStorageRoot edits it; both do so while holding the storages lock.
     */
    private static ArrayList<StorageFile> storageRoots = new ArrayList<>();
    /**
     * Maps a storage directory name to the DocumentFile tree built from its saved URI.
     * initStorages rebuilds it, and the non-primary branches of createFolderInternal,
     * deleteFileInternal, getOutputStream and renameInternal look up their root here.
     */
    private static Map<String, DocumentFile> storageTrees = new HashMap<>();
    /**
     * Candidate volume directories, with the primary external directory added first. The list
     * object also serves as the lock for initStorages, getStorageRoots, removeStorageRoot and
     * search.
     */
    public static ArrayList<File> storages = new ArrayList<>();
    /**
     * Maps a parent path string to the DocumentFile of that parent. getDocumentFromFile fills it
     * so that a lookup in the same folder needs one findFile instead of a walk from the tree root.
     * Entries stay until clearTempFiles.
     */
    private static Map<String, DocumentFile> sTempFiles = new HashMap<>();

    /**
     * Size of the buffer that copy allocates for each call; each read moves at most this many
     * bytes.
     */
    public static final int CHUNK_SIZE = 5242880; //5 MB

    /**
     * Volume objects fetched once through reflection on StorageManager, on the first non-primary
     * document ID. They are reused for every later lookup.
     */
    private static Object[] volumes;


    /**
     * Rebuilds storages in three steps. It adds the primary directory, then the valid siblings
     * found under its first listable ancestor, then the valid entries of /storage. The last step
     * skips any entry that matches the primary directory, contains it, or is already in the list.
     * Example: for /storage/emulated/0 it tries /storage/emulated and climbs to /storage if that
     * listing is null.
     */
    private static void addInternalStorages() {
        // Cleared first, so repeated initStorages calls rebuild the list instead of adding
        // duplicates.
        storages.clear();

        // If there is no primary directory, storages stays empty, and addStorageRoots then lists
        // only imported storages and the action entries.
        if (Environment.getExternalStorageDirectory() != null) {
            File internal = Environment.getExternalStorageDirectory();
            storages.add(internal);
            String internalParent = internal.getParent();
            if (internalParent != null) {
                File rootInternal = new File(internalParent);
                // Climbs until listFiles returns non-null. If it runs past the filesystem root,
                // the method returns at once and the /storage pass is skipped too.
                while (rootInternal.listFiles() == null) {
                    rootInternal = rootInternal.getParentFile();
                    if (rootInternal == null)
                        return;
                }
                if (rootInternal != null && rootInternal.listFiles() != null) {
                    for (File f : rootInternal.listFiles()) {
                        // equals here is FileUtils.equals, the listing-based comparison below, not
                        // File.equals. A second path that shows the same folder contents as
                        // internal is therefore left out.
                        if (isValidRoot(f) && !equals(f, internal))
                            storages.add(f);
                    }
                }
            }
            // isValidRoot is tested first, so directoryContainsFile only lists a directory that is
            // known to be listable. directoryContainsFile drops a parent such as
            // /storage/emulated, whose child 0 matches internal. addedToRoots drops entries the
            // first pass already added.
            File rootSD = new File("/storage");
            if (rootSD.listFiles() != null && rootSD.listFiles().length != 0) {
                for (File f : rootSD.listFiles()) {
                    if (isValidRoot(f) && !equals(f, internal) &&
                            !directoryContainsFile(f, internal) && !addedToRoots(f)) {
                        storages.add(f);
                    }
                }
            }
        }
    }

    /**
     * Turns storages into StorageFile root entries and must run after storages is filled. Storages
     * that can't be listed are skipped. The primary storage is listed only when a probe folder can
     * be made and removed. Any other storage is always listed as an SD-card root, marked valid
     * only when a saved URI gives a non-null tree.
     */
    private static void addStorageRoots(Context context) {
        storageRoots.clear();
        for (File storage : storages) {
            if (storage.listFiles() == null) continue;

            if (isInternalStorage(storage.getPath())) {
                StorageFile storageRoot = new StorageFile(StorageFile.FILE_TYPE_FILE_ROOT, storage);
                storageRoot.setValid(true);

                // The probe is a write test. delete runs only if mkdir succeeded, and if either
                // step fails, for example because the folder is left over or writing is refused,
                // the primary root is not listed at all.
                File tempFolderTest = new File(storage, "TEMP_TEST_FOLDER");
                if (tempFolderTest.mkdir() && tempFolderTest.delete()) {
                    Log.d(Utils.TAG, "Test create folder: [PASSED] "+tempFolderTest.getAbsolutePath());
                    storageRoots.add(storageRoot);
                }
            } else {
                StorageFile storageRoot = new StorageFile(StorageFile.FILE_TYPE_FILE_ROOT, storage);
                storageRoot.setSdCard(true);
                // The storage directory name is the key for the saved tree URI, the same key
                // initStorages reads with storage.getName().
                String storageName = FileUtils.getStorageFromPath(storage.getPath());
                String uriString = SettingsUtils.getURI(context, storageName);
                if (uriString != null) {
                    DocumentFile df = DocumentFile.fromTreeUri(context, Uri.parse(uriString));
                    storageRoot.setValid(df != null);
                }
                // The entry is added whether or not a grant exists. When no URI is saved, setValid
                // is never called and the entry keeps StorageFile's default.
                storageRoots.add(storageRoot);
            }
        }
        // Imported storages come after the device storages. On API 21 and above, the two action
        // entries (FILE_TYPE_ADD and FILE_TYPE_IMPORT_FILES) always come last.
        storageRoots.addAll(SettingsUtils.getImportedStorages(context));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            storageRoots.add(new StorageFile(StorageFile.FILE_TYPE_ADD, "Add Storage"));
            storageRoots.add(new StorageFile(StorageFile.FILE_TYPE_IMPORT_FILES, "Select Files"));
        }
    }

    /**
     * Used while addInternalStorages builds the list, so it compares only against the volumes
     * found so far. The comparison is by listing, not by path.
     */
    public static boolean addedToRoots(File f) {
        for (File r : storages) {
            if (FileUtils.equals(r, f))
                return true;
        }
        return false;
    }

    /**
     * Compares path strings only, so two entries for the same folder under different paths count
     * as distinct.
     */
    public static boolean addedToStorageRoots(StorageFile sf) {
        for (StorageFile r : storageRoots) {
            if (sf.getPath().equals(r.getPath()))
                return true;
        }
        return false;
    }

    /**
     * Nothing in this class clears the cache on its own, not even after delete or rename. Callers
     * decide when cached parent folders must be resolved again.
     */
    public static void clearTempFiles() {
        sTempFiles.clear();
    }

    /**
     * Copy specified StorageFile to folder path.
     *
     * @param copy   copy file
     * @param folder target copy folder
     * @param name   file copy name
     * @return OperationResult instance, OK/Error message
     */
    public static OperationResult copy(StorageFile copy, StorageFile folder, String name, Context context) {
        // Imported (shared) entries are refused before any stream is opened, so nothing is created
        // at the destination.
        if (copy.isShared())
            return new OperationResult(RenameOperation.RESULT_FAIL, "Copy not supported for imported files!");

        // The source is opened before getOutputStream, because getOutputStream creates the
        // destination file. A missing source therefore fails without leaving an empty file behind.
        InputStream in = copy.getInputStream(context);
        if (in == null)
            return new OperationResult(RenameOperation.RESULT_FAIL,
                    "Copy - Can't open source file " + copy.getPath());

        //write data
        OperationResult outResult = getOutputStream(folder, name, context);
        // The source is closed on each way out below that writes nothing.
        if (outResult == null || outResult.getValue() == RenameOperation.RESULT_FAIL || outResult.getValue() == RenameOperation.RESULT_ALREADY_EXISTS
                || outResult.getOutputStream() == null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A null result means the SAF lookup or file creation inside getOutputStream failed. For
        // the non-internal file branch, that has already cleared the storage's saved URI.
        if (outResult == null) {
            return new OperationResult(RenameOperation.RESULT_FAIL, "Can't write file " + name);
        }
        if (outResult.getValue() == RenameOperation.RESULT_FAIL) {
            return outResult;
        }
        // RESULT_ALREADY_EXISTS means the destination name already exists. The copy counts as
        // success and leaves the existing file untouched.
        if (outResult.getValue() == RenameOperation.RESULT_ALREADY_EXISTS)
            return new OperationResult(RenameOperation.RESULT_SUCCESS);

        // From here on, both streams are open and owned by this method; the finally block closes
        // them.
        OutputStream out = outResult.getOutputStream();
        if (out == null) {
            return new OperationResult(RenameOperation.RESULT_FAIL,
                    "Copy - Can't open dest file " + folder.getPath() + name);
        }

        try {
            // read returns -1 at end of stream, and the loop also stops on a zero-length read.
            // Example: a 12 MB source is written in three reads of at most 5242880 bytes each.
            byte[] buffer = new byte[CHUNK_SIZE];
            int read;
            while ((read = in.read(buffer)) > 0)
                out.write(buffer, 0, read);

        } catch (Exception e) {
            // The finally block still closes both streams before this result reaches the caller.
            return new OperationResult(RenameOperation.RESULT_FAIL, "Error writing data to " + name);
        } finally {
            try {
                in.close();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Scanned again now that the data is written.
        if (folder.getFile() != null) {
            // Document-backed folders with no File get no second broadcast here; getOutputStream
            // already broadcast the new document when it created it.
            rescanFile(new File(folder.getFile(), name), context);
        }

        return new OperationResult(RenameOperation.RESULT_SUCCESS);
    }

    /**
     * Copies a folder tree depth-first. It reuses or creates the target folder, then copies files
     * with copy and subfolders by recursion. The first failing child ends the walk, and its
     * result, which may be null, is returned; items copied before it stay in place.
     */
    public static OperationResult copyFolder(StorageFile copy, StorageFile folder, String folderName, Context context) {
        if (copy.isShared())
            return new OperationResult(RenameOperation.RESULT_FAIL, "Copy not supported for imported folders!");

        // An existing folder of the same name is reused, so its contents are merged. Files already
        // present are skipped through RESULT_ALREADY_EXISTS from copy.
        StorageFile targetFolder = getFolder(folder, folderName);
        if (targetFolder == null) {
            OperationResult createResult = createFolder(folder, folderName, context);
            //first check if folder was not created
            if (createResult == null || createResult.getValue() == RenameOperation.RESULT_FAIL)
                return createResult;
            // The created folder comes back inside the OperationResult, and its type decides which
            // branch the nested copy calls take.
            targetFolder = createResult.getFile();
        }

        ArrayList<StorageFile> files = copy.listFiles();
        for (StorageFile f : files) {
            OperationResult result;
            if (f.isFile()) {
                result = copy(f, targetFolder, f.getName(), context);
            } else {
                result = copyFolder(f, targetFolder, f.getName(), context);
            }
            // copy turns RESULT_ALREADY_EXISTS into success, so only real failures or a null
            // result stop the loop.
            if (result == null || result.getValue() == RenameOperation.RESULT_FAIL) {
                return result;
            }
        }
        return new OperationResult(RenameOperation.RESULT_SUCCESS);
    }

    /**
     * Create a new folder (only if a folder with same name not already exists).
     *
     * @param dest folder Dest folder.
     * @param name Name of the new folder.
     * @return Operation result instance of type StorageFile.
     */
    public static OperationResult createFolder(StorageFile dest, String name, Context context) {
        // The file types are backed by java.io Files, and the document types by DocumentFiles. Any
        // other type yields null.
        switch(dest.getType()) {
            case StorageFile.FILE_TYPE_FILE_ROOT:
            case StorageFile.FILE_TYPE_FILE:
                return createFolderInternal(dest.getFile(), name, context);
            case StorageFile.FILE_TYPE_DOCUMENT:
            case StorageFile.FILE_TYPE_DOCUMENT_ROOT:
                return createFolderExternal(dest, name);
        }
        return null;
    }

    /**
     * Create folder using StorageAccessFramework urls
     *
     * @param storageFile folder Dest folder
     * @param folderName  Name of new created folder
     * @return Operation OK or error.
     */
    public static OperationResult createFolderExternal(StorageFile storageFile, String folderName) {
        // Works on the StorageFile's own DocumentFile, with no storage-name lookup and no
        // saved-URI handling. A SecurityException, such as one from a revoked grant, becomes a
        // failure that carries its message.
        try {
            DocumentFile docCreated = storageFile.getDocumentFile().createDirectory(folderName);
            if (docCreated == null) {
                return new OperationResult(RenameOperation.RESULT_FAIL, "Can't create folder.");
            }
            // The display path is built by appending to the parent's path. Example: parent
            // "/storage/card" and folder "New" give "/storage/card/New".
            StorageFile f = new StorageFile(docCreated, storageFile.getAbsolutePath() + "/" + folderName);
            return new OperationResult(RenameOperation.RESULT_SUCCESS, f);
        } catch (SecurityException e) {
            return new OperationResult(RenameOperation.RESULT_FAIL, e.getMessage());
        }
    }

    /**
     * Has two branches, chosen by path. On primary storage it uses mkdir, and an existing name is
     * an error, unlike copyFolder, which reuses it. On other volumes it resolves the parent
     * through the storage tree and creates the folder through SAF. Each SAF failure also clears
     * that storage's saved URI.
     */
    public static OperationResult createFolderInternal(File folder, String name, Context context) {
        File newFolder = new File(folder, name);

        // isInternalStorage(String) is a substring test against the primary directory path, so any
        // path under it takes the java.io branch.
        if (isInternalStorage(folder.getPath())) {
            if (!newFolder.exists()) {
                if (newFolder.mkdir())
                    return new OperationResult(RenameOperation.RESULT_SUCCESS, new StorageFile(newFolder));
                else
                    return new OperationResult(RenameOperation.RESULT_FAIL, "Can't create folder.");
            } else {
                return new OperationResult(RenameOperation.RESULT_FAIL,
                        "File \"" + newFolder.getName() + "\" already exists, please choose another name.");
            }
        } else {
            String storageName = FileUtils.getStorageFromPath(newFolder.getPath());
            DocumentFile documentRoot = storageTrees.get(storageName);
            File parent = newFolder.getParentFile();

            // The parent is resolved, not newFolder, because the new folder doesn't exist yet and
            // findFile would not find it.
            DocumentFile docParent = FileUtils.getDocumentFromFile(storageName, documentRoot, parent);
            if (docParent == null) {
                SettingsUtils.clearUri(context, storageName);
                return new OperationResult(RenameOperation.RESULT_FAIL);
            }

            try {
                // This branch doesn't check for an existing name first; the result depends only on
                // what createDirectory returns.
                DocumentFile docCreated = docParent.createDirectory(name);
                if (docCreated == null) {
                    return new OperationResult(RenameOperation.RESULT_FAIL, "Can't create folder.");
                }
                return new OperationResult(RenameOperation.RESULT_SUCCESS, new StorageFile(docCreated));
            } catch (SecurityException e) {
                SettingsUtils.clearUri(context, storageName);
                return new OperationResult(RenameOperation.RESULT_FAIL, e.getMessage());
            }
        }
    }

    /**
     * Chooses java.io or DocumentFile deletion by entry type. Any other type, such as the action
     * entries, gets null.
     */
    public static OperationResult deleteFile(StorageFile file, Context context) {
        switch (file.getType()) {
            case StorageFile.FILE_TYPE_FILE_ROOT:
            case StorageFile.FILE_TYPE_FILE:
                return deleteFileInternal(file.getFile(), context);
            case StorageFile.FILE_TYPE_DOCUMENT:
            case StorageFile.FILE_TYPE_DOCUMENT_ROOT:
                return deleteFileExternal(file.getDocumentFile(), context);
        }
        return null;
    }

    /**
     * Deletes depth-first: children go before their folder, so the folder is empty when delete is
     * called. The first child that fails stops the walk, and its remaining siblings and the folder
     * itself are kept. The rescan turns the document URI back into a path, and any error there is
     * swallowed.
     */
    public static OperationResult deleteFileExternal(DocumentFile file, Context context) {
        try {
            if (file.isDirectory()) {
                DocumentFile[] files = file.listFiles();
                if (files != null && files.length > 0) {
                    for (DocumentFile df : files) {
                        OperationResult or = deleteFileExternal(df, context);
                        if (or.getValue() != RenameOperation.RESULT_SUCCESS)
                            return or;
                    }
                }
            }

            boolean delete = file.delete();
            if (delete) {
                rescanDocumentFile(file, context);
                return new OperationResult(RenameOperation.RESULT_SUCCESS);
            } else
                return new OperationResult(RenameOperation.RESULT_FAIL);

        } catch (SecurityException e) {
            return new OperationResult(RenameOperation.RESULT_FAIL, e.getMessage());
        }
    }

    /**
     * On primary storage it deletes recursively, like deleteFileExternal. On other volumes it
     * resolves the entry through the storage tree and calls DocumentFile.delete once, without
     * walking the children first. A failed lookup, a failed delete or a SecurityException also
     * clears the saved URI.
     */
    public static OperationResult deleteFileInternal(File file, Context context) {
        if (isInternalStorage(file.getPath())) {
            if (file.isDirectory() && file.listFiles() != null && file.listFiles().length > 0) {
                for (File f : file.listFiles()) {
                    OperationResult or = deleteFileInternal(f, context);
                    if (or.getValue() != RenameOperation.RESULT_SUCCESS)
                        return or;
                }
            }

            // The rescan is sent only after a successful delete, so the broadcast path no longer
            // exists.
            boolean delete = file.delete();
            if (delete) {
                rescanFile(file, context);
                return new OperationResult(RenameOperation.RESULT_SUCCESS);
            } else
                return new OperationResult(RenameOperation.RESULT_FAIL);
        } else {
            String storageName = FileUtils.getStorageFromPath(file.getPath());
            DocumentFile root = storageTrees.get(storageName);
            // Can use the sTempFiles cache when another entry in the same folder was resolved
            // before.
            DocumentFile docDelete = FileUtils.getDocumentFromFile(storageName, root, file);
            if (docDelete == null) {
                SettingsUtils.clearUri(context, storageName);
                return new OperationResult(RenameOperation.RESULT_FAIL);
            }

            try {
                boolean delete = docDelete.delete();
                if (delete) {
                    rescanFile(file, context);
                    return new OperationResult(RenameOperation.RESULT_SUCCESS);
                } else {
                    SettingsUtils.clearUri(context, storageName);
                    return new OperationResult(RenameOperation.RESULT_FAIL);
                }

            } catch (SecurityException e) {
                SettingsUtils.clearUri(context, storageName);
                return new OperationResult(RenameOperation.RESULT_FAIL, e.getMessage());
            }
        }
    }

    /**
     * root must be listable, because listFiles is used without a null check; addInternalStorages
     * ensures this by calling isValidRoot first. Each child is compared with the listing-based
     * equals, not by path.
     */
    public static boolean directoryContainsFile(File root, File file) {
        boolean result = false;
        for (File f : root.listFiles()) {
            if (FileUtils.equals(f, file)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Treats two directories as the same when they show the same contents. Both must be listable.
     * Equal hashCodes, which for File come from the path, count as equal right away. Otherwise the
     * entry counts must match and the names must match position by position. Example: two paths to
     * one mounted folder, both listing [a, b], are equal.
     */
    public static boolean equals(File f1, File f2) {
        if (f1 == null || f2 == null || f1.listFiles() == null || f2.listFiles() == null)
            return false;

        if (f1.hashCode() == f2.hashCode())
            return true;

        // The count is checked first so that the loop below can index both listings up to the same
        // length.
        if (f1.listFiles().length != f2.listFiles().length)
            return false;

        // Equal only when every entry has the same name at the same listing position.
        for (int i = 0; i < f1.listFiles().length; i++) {
            if (!f1.listFiles()[i].getName().equals(f2.listFiles()[i].getName()))
                return false;
        }

        // Two empty directories at different paths are never equal, since an empty listing has
        // nothing to match.
        return f1.listFiles().length > 0;
    }

    /**
     * Identical paths count as existing even when the file is gone, so a rename onto itself is
     * treated as a conflict.
     */
    public static boolean fileExists(File old, File nf) {
        if (old.getPath().equals(nf.getPath()))
            return true;

        return nf.exists();
    }

    /**
     * Identical URIs count as existing. URIs that differ only in letter case count as free, so
     * that a case-only rename can go ahead. Example: ".../a.txt" to ".../A.txt" gives false even
     * if the store reports A.txt as existing.
     */
    public static boolean fileExistsCaseSensitive(DocumentFile old, DocumentFile nf) {
        //if equal urls and not just different capitalization
        if (old.getUri().toString().equals(nf.getUri().toString()))
            return true;

        return nf.exists() && !old.getUri().toString().toLowerCase().equals(nf.getUri().toString().toLowerCase());
    }

    /**
     * renameInternal uses this to treat an identical path as already done, and a case-only change
     * as allowed. Any other existing target path returns true.
     */
    public static boolean fileExistsCaseSensitive(File old, File nf) {
        //if equal urls and not just different capitalization
        if (old.getPath().equals(nf.getPath()))
            return true;

        return nf.exists() && !old.getPath().toLowerCase().equals(nf.getPath().toLowerCase());
    }

    /**
     * "HH" is the 24-hour field (00–23).
     */
    public static String getDateForFile(DocumentFile dfile, int viewType) {
        // The list view shows day/month/year with the time; every other view type shows the date
        // alone. The formatter uses the default time zone and locale.
        SimpleDateFormat formatter = viewType == Utils.TYPE_LIST ?
                new SimpleDateFormat("dd/MM/yyyy, HH:mm:ss") :
                new SimpleDateFormat("dd/MM/yyyy");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dfile.lastModified());
        return formatter.format(calendar.getTime());
    }

    public static String getDateForFile(StorageFile file, int viewType) {
        // This overload uses month-name patterns, unlike the DocumentFile overload's numeric ones,
        // so the two can show one timestamp differently.
        SimpleDateFormat formatter = viewType == Utils.TYPE_LIST ?
                new SimpleDateFormat("MMM dd, yyyy  HH:mm") :
                new SimpleDateFormat("MMM dd, yyyy");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(file.getLastModified());
        return formatter.format(calendar.getTime());
    }

    /**
     * Turns a document URI into a file URI. The part of the document ID before ':' names the
     * volume, and the part after it is the relative path. Example: "primary:DCIM/a.jpg" gives the
     * external storage directory plus "DCIM/a.jpg". Other volumes are matched by UUID through
     * reflection on getVolumeList, getUuid and getPath. The method returns null when no volume
     * matches.
     */
    public static Uri getDocumentFileRealPath(Context context, Uri uri) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        String docId = DocumentsContract.getDocumentId(uri);
        // An ID without ':' makes split[1] throw, and the rescan callers catch that along with the
        // reflection exceptions.
        String[] split = docId.split(":");
        String type = split[0];

        if ("primary".equalsIgnoreCase(type)) {
            return Uri.fromFile(new File(Environment.getExternalStorageDirectory(), split[1]));
        }

        // The volume list is cached the first time, so volumes mounted later are not seen until
        // the process restarts.
        if (volumes == null) {
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
            volumes = (Object[]) getVolumeList.invoke(storageManager);
        }

        for (Object volume : volumes) {
            Method getUuid = volume.getClass().getMethod("getUuid");
            String uuid = (String) getUuid.invoke(volume);
            // The UUID is compared ignoring case against the ID prefix, and the first volume that
            // matches wins.
            if (uuid != null && uuid.equalsIgnoreCase(type)) {
                Method getPath = volume.getClass().getMethod("getPath");
                String path = (String) getPath.invoke(volume);
                return Uri.fromFile(new File(path, split[1]));
            }
        }
        return null;
    }

    /**
     * Maps a java.io path on a non-primary volume to its DocumentFile. A cached parent answers
     * with one findFile. Otherwise it walks down from the tree root, one findFile per path
     * segment. Example: storage "card" and "/storage/card/Music/a.mp3" leave "/Music/a.mp3". That
     * splits to ["", "Music", "a.mp3"]; the empty piece is skipped, and
     * root.findFile("Music").findFile("a.mp3") follows. It returns null when the root is null or
     * any segment is missing.
     */
    private static DocumentFile getDocumentFromFile(String storage, DocumentFile root, File file) {
        if (storage == null || file == null || file.getPath() == null || file.getName() == null)
            return null;

        String parent = file.getParent();
        if (parent == null)
            return null;

        // A cached value can be null, namely when the entry stored was the tree root's parent; the
        // code then falls through to the full walk.
        if (sTempFiles.containsKey(parent)) {
            DocumentFile df = sTempFiles.get(parent);
            if (df != null)
                return df.findFile(file.getName());
        }
        String filePath = file.getPath();
        if (filePath == null)
            return null;
        // Only the first occurrence of the storage name is used, so everything after it is taken
        // as the relative path.
        int startIndex = filePath.indexOf(storage);
        if (startIndex < 0)
            return null;

        String[] path = filePath.substring(startIndex + storage.length()).split("/");

        DocumentFile result = root;
        for (String s : path) {
            if (s != null && !s.isEmpty()) {
                if (result != null)
                    result = result.findFile(s);
                else
                    return null;
            }
        }
        if (result != null) {
            // The parent document of the result is stored under the file's parent path. Later
            // lookups of siblings then skip the walk, even after the folder has changed, until
            // clearTempFiles runs.
            sTempFiles.put(parent, result.getParentFile());
        }
        return result;
    }

    /**
     * Returns the text after the last dot, or null when there is none. Examples: "a.tar.gz" gives
     * "gz" and "README" gives null. ".nomedia" splits to ["", "nomedia"] and gives "nomedia".
     * "name." gives null, because String.split drops trailing empty strings.
     */
    public static String getExtensionForFileName(String fileName) {
        if (fileName == null) {
            return null;
        }
        String[] parts = fileName.split("\\.");
        if (parts == null || (parts != null && parts.length <= 1)) {
            return null;
        }

        return parts[parts.length - 1];
    }

    /**
     * Returns the existing child with this name, or null. The java.io branch checks only exists(),
     * so a plain file with that name is returned as well.
     */
    public static StorageFile getFolder(StorageFile parent, String name) {
        switch (parent.getType()) {
            case StorageFile.FILE_TYPE_FILE_ROOT:
            case StorageFile.FILE_TYPE_FILE:
                StorageFile f = null;
                File folder = new File(parent.getFile(), name);
                if (folder.exists())
                    f = new StorageFile(folder);
                return f;
            case StorageFile.FILE_TYPE_DOCUMENT:
            case StorageFile.FILE_TYPE_DOCUMENT_ROOT:
                StorageFile sf = null;
                DocumentFile docFile = parent.getDocumentFile().findFile(name);
                if (docFile != null) {
                    // The child's display path is built by appending "/" + name to the parent's
                    // absolute path, the same way createFolderExternal builds it.
                    sf = new StorageFile(docFile, parent.getAbsolutePath() + "/" + name);
                }
                return sf;
        }
        return null;
    }

    public static String getFormattedDate(long date, int viewType) {
        // Uses the same patterns as getDateForFile(StorageFile), taking raw epoch milliseconds.
        SimpleDateFormat formatter = viewType == Utils.TYPE_LIST ?
                new SimpleDateFormat("MMM dd, yyyy  HH:mm") :
                new SimpleDateFormat("MMM dd, yyyy");

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        return formatter.format(calendar.getTime());
    }

    /**
     * The heap the VM may still grow into. Example: max 256 MB and total 64 MB give 192 MB. Free
     * space inside the heap already allocated is not counted.
     */
    public static long getFreeMemory() {
        Runtime runtime = Runtime.getRuntime();
        return runtime.maxMemory() - runtime.totalMemory();
    }

    /**
     * Cuts the name just before the last place the extension text occurs. Example: "photo.jpg"
     * gives an index of 6 and returns "photo". ".nomedia" has its extension at index 1 and becomes
     * "", unlike stripExtension, which keeps it.
     */
    public static String getNameNoExtension(StorageFile file) {
        String displayName = file.getName();
        String extension = FileUtils.getExtensionForFileName(displayName);

        // The length check keeps a name at least one character longer than its extension; names
        // without a dot have a null extension and come back unchanged.
        if (extension != null && !extension.isEmpty() && extension.length() < displayName.length()) {
            int extensionStart = displayName.lastIndexOf(extension);
            if (extensionStart > 0) {
                displayName = displayName.substring(0, extensionStart - 1);
            }
        }
        return displayName;
    }

    /**
     * Applies the same rules as the StorageFile overload, to a java.io File's name.
     */
    public static String getNameNoExtension(File file) {
        String displayName = file.getName();
        String extension = FileUtils.getExtensionForFileName(displayName);

        if (extension != null && !extension.isEmpty() && extension.length() < displayName.length()) {
            int extensionStart = displayName.lastIndexOf(extension);
            if (extensionStart > 0) {
                displayName = displayName.substring(0, extensionStart - 1);
            }
        }
        return displayName;
    }

    /**
     * Creates the destination file and returns an open stream inside the result, which the caller
     * must close. A name that already exists gives RESULT_ALREADY_EXISTS and creates nothing.
     * Failed SAF lookup or creation gives null. Any exception gives RESULT_FAIL with its message.
     */
    public static OperationResult getOutputStream(StorageFile dest, String name, Context context) {
        try {
            switch (dest.getType()) {
                case StorageFile.FILE_TYPE_FILE_ROOT:
                case StorageFile.FILE_TYPE_FILE:
                    // On primary storage, FileOutputStream creates the file itself. The rescan is
                    // broadcast before any data is written, which is why copy broadcasts again
                    // afterwards.
                    if (isInternalStorage(dest.getPath())) {
                        File destFile = new File(dest.getFile(), name);
                        if (destFile.exists()) {
                            return new OperationResult(RenameOperation.RESULT_ALREADY_EXISTS);
                        }
                        FileOutputStream out = new FileOutputStream(destFile);
                        rescanFile(destFile, context);
                        return new OperationResult(RenameOperation.RESULT_SUCCESS, out);
                    } else {
                        // On other file-type volumes, the name is checked through java.io first,
                        // then again through findFile on the resolved SAF folder.
                        File newFile = new File(dest.getFile(), name);
                        if (newFile.exists()) {
                            return new OperationResult(RenameOperation.RESULT_ALREADY_EXISTS);
                        }

                        String storageName = FileUtils.getStorageFromPath(dest.getPath());
                        DocumentFile root = FileUtils.storageTrees.get(storageName);
                        DocumentFile docDest = FileUtils.getDocumentFromFile(storageName, root, dest.getFile());
                        if (docDest == null) {
                            // The saved URI for this storage is cleared whenever the folder can't
                            // be resolved or the file can't be created in this branch.
                            SettingsUtils.clearUri(context, storageName);
                            return null;
                        }
                        DocumentFile docCreated = docDest.findFile(name);
                        //file name already exists
                        if (docCreated != null) {
                            return new OperationResult(RenameOperation.RESULT_ALREADY_EXISTS);
                        }
                        docCreated = docDest.createFile(null, name);

                        if (docCreated == null) {
                            SettingsUtils.clearUri(context, storageName);
                            return null;
                        }

                        // Builds the same path as newFile, so the rescan targets the java.io path
                        // of the new document.
                        File createdFile = new File(dest.getFile(), name);
                        OutputStream sdCardOutputStream = context.getContentResolver().openOutputStream(docCreated.getUri());
                        rescanFile(createdFile, context);
                        return new OperationResult(RenameOperation.RESULT_SUCCESS, sdCardOutputStream);
                    }
                case StorageFile.FILE_TYPE_DOCUMENT:
                case StorageFile.FILE_TYPE_DOCUMENT_ROOT:
                    //file name already exists
                    DocumentFile newFile = dest.getDocumentFile().findFile(name);
                    if (newFile != null)
                        return new OperationResult(RenameOperation.RESULT_ALREADY_EXISTS);

                    newFile = dest.getDocumentFile().createFile(null, name);
                    if (newFile == null)
                        return null;

                    OutputStream out = context.getContentResolver().openOutputStream(newFile.getUri());
                    rescanDocumentFile(newFile, context);
                    return new OperationResult(RenameOperation.RESULT_SUCCESS, out);
                default:
                    // The action entries and any other type land here.
                    return new OperationResult(RenameOperation.RESULT_FAIL, "Can't copy file!");
            }
        } catch (Exception e) {
            // This also catches FileNotFoundException from FileOutputStream, and getMessage may be
            // null.
            return new OperationResult(RenameOperation.RESULT_FAIL, e.getMessage());
        }
    }

    /**
     * Decimal units: SIZE_KB is kilo (÷1000), SIZE_MB is mega (÷10⁶), SIZE_GB is giga (÷10⁹).
     * Example: 1500000 bytes with SIZE_MB gives "1.50". Any other format returns the raw byte
     * count.
     */
    public static String getSize(StorageFile item, int sizeFormat) {
        String sizeString;
        switch (sizeFormat) {
            case AddSizeUnit.SIZE_KB:
                // Float division with two decimals. String.format uses the default locale, so the
                // decimal separator can be a comma.
                sizeString = String.format("%.2f", (float) item.getSize() / 1000);
                break;
            case AddSizeUnit.SIZE_MB:
                sizeString = String.format("%.2f", (float) item.getSize() / (1000 * 1000));
                break;
            case AddSizeUnit.SIZE_GB:
                // 1000 * 1000 * 1000 is 1e9, which still fits in an int. Example: 2500000000 bytes
                // gives "2.5000".
                sizeString = String.format("%.4f", (float) item.getSize() / (1000 * 1000 * 1000));
                break;
            default:
                sizeString = String.valueOf(item.getSize());
                break;
        }
        return sizeString;
    }

    public static String getSizeForBytes(Context context, long bytes) {
        // Thresholds are decimal: below 1000 is bytes, below 1e6 is kilobytes, and everything else
        // is megabytes. Example: 1500 gives 1.5 in the KB string, and 2.5e9 gives 2500 in the MB
        // string. The unit text comes from string resources; bytes are passed as a long and the
        // other units as a float.
        if (bytes < 1000) {
            return String.format(context.getString(R.string.size_B), bytes);
        } else if (bytes < 1000 * 1000) {
            return String.format(context.getString(R.string.size_KB), (float) bytes / 1000);
        } else
            return String.format(context.getString(R.string.size_MB), (float) bytes / (1000 * 1000));
    }

    public static String getSizeForFile(Context context, DocumentFile documentFile) {
        // Uses the same thresholds as getSizeForBytes, applied to the DocumentFile's length.
        long bytes = documentFile.length();
        if (bytes < 1000) {
            return String.format(context.getString(R.string.size_B), bytes);
        } else if (bytes < 1000 * 1000) {
            return String.format(context.getString(R.string.size_KB), (float) bytes / 1000);
        } else
            return String.format(context.getString(R.string.size_MB), (float) bytes / (1000 * 1000));
    }

    public static String getSizeForFile(Context context, StorageFile file) {
        // Uses the same thresholds as getSizeForBytes, applied to the StorageFile's size.
        long bytes = file.getSize();
        if (bytes < 1000) {
            return String.format(context.getString(R.string.size_B), bytes);
        } else if (bytes < 1000 * 1000) {
            return String.format(context.getString(R.string.size_KB), (float) bytes / 1000);
        } else
            return String.format(context.getString(R.string.size_MB), (float) bytes / (1000 * 1000));
    }

    /**
     * Returns the name of the first non-primary storage whose directory name occurs anywhere in
     * the path, or null. Example: with storages [/storage/emulated/0, /storage/card],
     * "/storage/card/Music" gives "card". Primary paths give null. Matching is by substring, and
     * list order decides ties.
     */
    public static String getStorageFromPath(String path) {
        String storageName = null;
        for (File f : storages) {
            // The primary directory is skipped by hashCode, which for File follows the path.
            if (f.hashCode() != Environment.getExternalStorageDirectory().hashCode() &&
                    path.contains(f.getName())) {
                storageName = f.getName();
                break;
            }
        }
        return storageName;
    }

    public static ArrayList<StorageFile> getStorageRoots() {
        // Returns the shared list itself, not a copy, so later rebuilds by initStorages and
        // removals show through to whoever holds it.
        synchronized (storages) {
            return storageRoots;
        }
    }

    /**
     * Collects every descendant depth-first, each entry before its children; f itself is not
     * added. Directories whose listing is null end that branch.
     */
    public static void getSubFiles(File f, ArrayList<File> collector) {
        if (collector == null)
            collector = new ArrayList<>();

        if (f.listFiles() == null)
            return;

        for (File file : f.listFiles()) {
            collector.add(file);
            getSubFiles(file, collector);
        }
    }

    /**
     * Order matters: storages first, then a tree per storage that has a saved URI, then the root
     * entries, which read those URIs. A storage without a saved URI has its entry cleared. The
     * lock keeps search and getStorageRoots from seeing half-built lists.
     */
    public static void initStorages(Context context) {
        synchronized (storages) {
            FileUtils.addInternalStorages();
            storageTrees.clear();
            for (File storage : storages) {
                String storageUri = SettingsUtils.getURI(context, storage.getName());
                if (storageUri != null) {
                    DocumentFile root = DocumentFile.fromTreeUri(context, Uri.parse(storageUri));
                    // The key is the directory name, the same one getStorageFromPath returns, so
                    // later lookups find this tree.
                    storageTrees.put(storage.getName(), root);
                } else {
                    SettingsUtils.clearUri(context, storage.getName());
                }
            }
            FileUtils.addStorageRoots(context);
        }
    }

    public static boolean isAudioFile(String extension) {
        // Exact, case-sensitive match: "MP3" gives false. getExtensionForFileName returns the
        // extension in its original case.
        if (extension == null) {
            return false;
        }
        //audio files
        return extension.equals("mp3") ||
                extension.equals("aac") ||
                extension.equals("wma") ||
                extension.equals("flac") ||
                extension.equals("alac") ||
                extension.equals("wav") ||
                extension.equals("aiff") ||
                extension.equals("eac3") ||
                extension.equals("ac3") ||
                extension.equals("pcm") ||
                extension.equals("he-aac");
    }

    public static boolean isImageFile(String extension) {
        // Exact, case-sensitive match; "JPG" is not in the list.
        if (extension == null) {
            return false;
        }
        //image files
        return extension.equals("tiff") ||
                extension.equals("jpeg") ||
                extension.equals("gif") ||
                extension.equals("png") ||
                extension.equals("bmp") ||
                extension.equals("jpg");
    }

    public static boolean isInternalStorage(File f) {
        // True only for the primary directory itself, matched by path hashCode, not for anything
        // below it, unlike the String overload.
        return f != null && f.hashCode() == Environment.getExternalStorageDirectory().hashCode();
    }

    public static boolean isInternalStorage(String path) {
        // A substring test: "/storage/emulated/0/DCIM" counts as internal, as does any path that
        // merely contains the primary path.
        return path.contains(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    public static boolean isPdfFile(String extension) {
        // Exact, case-sensitive match on "pdf".
        if (extension == null) {
            return false;
        }
        return extension.equals("pdf");
    }

    public static boolean isPptFile(String extension) {
        // Exact, case-sensitive match on both PowerPoint extensions.
        if (extension == null) {
            return false;
        }
        return extension.equals("ppt") || extension.equals("pptx");
    }

    public static boolean isTextFile(String extension) {
        // Exact, case-sensitive match; word-processor, plain and log extensions all count as text.
        if (extension == null) {
            return false;
        }

        return extension.equals("doc") || extension.equals("docx") || extension.equals("txt") ||
                extension.equals("rtf") || extension.equals("log");
    }

    public static boolean isValidRoot(File root) {
        // Empty or unreadable directories are not valid roots, so they never enter storages.
        return root.isDirectory() && root.canRead() && root.listFiles() != null &&
                root.listFiles().length > 0;
    }

    public static boolean isVideoFile(String extension) {
        // Exact, case-sensitive match. "wav" is also in the audio list, so both tests accept it.
        // "FLV" and "quickTime" match only in that exact case. Entries with spaces or hyphens
        // match only when passed word for word.
        if (extension == null) {
            return false;
        }

        //video
        return extension.equals("mp4") ||
                extension.equals("m4a") ||
                extension.equals("m4v") ||
                extension.equals("f4a") ||
                extension.equals("m4b") ||
                extension.equals("m4r") ||
                extension.equals("f4b") ||
                extension.equals("mov") ||
                extension.equals("3gp") ||
                extension.equals("3gp2") ||
                extension.equals("3g2") ||
                extension.equals("3gpp") ||
                extension.equals("3gpp2") ||
                extension.equals("ogg") ||
                extension.equals("oga") ||
                extension.equals("ogv") ||
                extension.equals("ogx") ||
                extension.equals("wmv") ||
                extension.equals("asf") ||
                extension.equals("webm") ||
                extension.equals("FLV") ||
                extension.equals("avi") ||
                extension.equals("quickTime") ||
                extension.equals("hdv") ||
                extension.equals("mxf") ||
                extension.equals("wav") ||
                extension.equals("mpeg-ts") ||
                extension.equals("mpeg-2 ps");
    }

    public static boolean isXlsFile(String extension) {
        // Exact, case-sensitive match on both spreadsheet extensions.
        if (extension == null) {
            return false;
        }
        return extension.equals("xls") || extension.equals("xlsx");
    }

    public static boolean isZipFile(String extension) {
        // Exact, case-sensitive match on three archive extensions.
        if (extension == null) {
            return false;
        }
        return extension.equals("zip") || extension.equals("rar") || extension.equals("7z");
    }

    /**
     * Tests the current entry before its children, so each storage root is itself a candidate.
     * With a pattern, the whole lower-cased name must match. Without one, the name must contain
     * the query, which search has already lower-cased. Matches are added in walk order.
     */
    private static void recursiveSearch(String query, StorageFile current, List<StorageFile> files,
                                        Pattern pattern) {
        if (current == null)
            return;

        String testName = current.getName();
        if (testName != null) {
            testName = testName.toLowerCase();
            if (pattern != null) {
                Matcher matcher = pattern.matcher(testName);
                if (matcher.matches())
                {
                    files.add(current);
                }
            } else {
                if (testName.contains(query)) {
                    files.add(current);
                }
            }
        }

        if (current.isDirectory()) {
            // Children are fetched only for directories, and a null listing ends that branch.
            ArrayList<StorageFile> children = current.listFiles();
            if (children != null) {
                for (StorageFile sf : children) {
                    recursiveSearch(query, sf, files, pattern);
                }
            }
        }
    }

    public static void removeStorageRoot(StorageFile root) {
        // Removes from the same shared list, under the lock the other storage methods use.
        synchronized (storages) {
            storageRoots.remove(root);
        }
    }

    /**
     * Chooses java.io or DocumentFile renaming by entry type. Other types get null.
     */
    public static OperationResult rename(StorageFile file, String newName, Context context) {
        switch (file.getType()) {
            case StorageFile.FILE_TYPE_FILE_ROOT:
            case StorageFile.FILE_TYPE_FILE:
                return renameInternal(file, newName, context);
            case StorageFile.FILE_TYPE_DOCUMENT:
            case StorageFile.FILE_TYPE_DOCUMENT_ROOT:
                return renameExternal(file, newName, context);
        }
        return null;
    }

    /**
     * Renaming to the same name succeeds with no change. Shared entries are renamed through
     * DocumentsContract. Other entries go through DocumentFile.renameTo, with a two-step rename
     * for case-only changes. Example: "a.txt" to "A.txt" becomes "TEMP_RENAME_FILE A.txt", then
     * "A.txt". If the second step fails, the entry keeps the temporary name.
     */
    public static OperationResult renameExternal(StorageFile file, String newName, Context context) {
        //if the file name is the same return ok
        if (file.getName().equals(newName))
            return new OperationResult(RenameOperation.RESULT_SUCCESS);

        //switch to content provider url for renaming
        if (file.isShared()) {
            try {
                DocumentsContract.renameDocument(context.getContentResolver(), file.getDocumentFile().getUri(), newName);
                return new OperationResult(RenameOperation.RESULT_SUCCESS);
            } catch (Exception e) {
                return new OperationResult(RenameOperation.RESULT_FAIL, e.getMessage());
            }
        }

        // The URI is taken before renaming, so the old location can be rescanned after renameTo.
        Uri previousUri = file.getDocumentFile().getUri();
        boolean capitalizationChange = false;
        // Names equal apart from letter case are routed through the temporary name.
        if (file.getName().toLowerCase().equals(newName.toLowerCase())) {
            capitalizationChange = true;
            if (Utils.DEBUG)
                Log.d(Utils.TAG, "Rename Already Exists Different Capitalization \n" + file.getPath() + " to " + newName);
        }
        if (Utils.DEBUG)
            Log.d(Utils.TAG, "Rename External \n" + file.getPath() + " to " + newName);
        DocumentFile root = file.getDocumentFile();
        if (root == null)
            return new OperationResult(RenameOperation.RESULT_FAIL);

        try {
            boolean result;
            if (capitalizationChange) {
                result = root.renameTo("TEMP_RENAME_FILE " + newName);
                if (!result)
                    return new OperationResult(RenameOperation.RESULT_FAIL);
            }

            result = root.renameTo(newName);
            if (result == true) {
                // Both the old URI and the renamed document are broadcast.
                rescanDocumentFile(previousUri, context);
                rescanDocumentFile(root, context);
                return new OperationResult(RenameOperation.RESULT_SUCCESS);
            } else {
                return new OperationResult(RenameOperation.RESULT_FAIL);
            }
        } catch (SecurityException e) {
            return new OperationResult(RenameOperation.RESULT_FAIL, e.getMessage());
        }
    }

    /**
     * Returns success without renaming when fileExistsCaseSensitive reports the path unchanged or
     * the target taken. Otherwise it renames through java.io on primary storage or through the
     * storage tree elsewhere. A case-only change is split into two renames via the
     * "TEMP_RENAME_FILE " prefix. On other volumes, each SAF failure also clears the saved URI.
     */
    public static OperationResult renameInternal(StorageFile file, String newName, Context context) {
        boolean capitalizationChange = false;
        // The target is a sibling in the same parent folder, so only the name changes.
        File destFile = new File(file.getFile().getParentFile(), newName);

        //same path or target already exists, nothing to rename
        if (fileExistsCaseSensitive(file.getFile(), destFile)) {
            return new OperationResult(RenameOperation.RESULT_SUCCESS);
        }

        if (file.getName().toLowerCase().equals(newName.toLowerCase())) {
            capitalizationChange = true;
            if (Utils.DEBUG)
                Log.d(Utils.TAG, "Rename Already Exists Different Capitalization \n" + file.getPath() + " to " + newName);
        }

        if (isInternalStorage(file.getPath())) {
            if (Utils.DEBUG)
                Log.d(Utils.TAG, "Rename Internal \n" + file.getPath() + " to " + newName);

            if (capitalizationChange) {
                // The temporary name lives in the same folder. Example: "a.txt" to "A.txt" first
                // becomes "TEMP_RENAME_FILE A.txt".
                File tempFile = new File(file.getFile().getParentFile(), "TEMP_RENAME_FILE " + newName);
                boolean result = file.getFile().renameTo(tempFile);
                if (!result)
                    return new OperationResult(RenameOperation.RESULT_FAIL);

                result = tempFile.renameTo(destFile);
                if (result == true) {
                    // The original path and the new path are both broadcast to the media scanner.
                    rescanFile(file.getFile(), context);
                    rescanFile(destFile, context);
                    return new OperationResult(RenameOperation.RESULT_SUCCESS);
                }
                return new OperationResult(RenameOperation.RESULT_FAIL);
            }

            boolean result = file.getFile().renameTo(destFile);
            if (result == true) {
                rescanFile(file.getFile(), context);
                rescanFile(destFile, context);
                return new OperationResult(RenameOperation.RESULT_SUCCESS);
            } else {
                return new OperationResult(RenameOperation.RESULT_FAIL);
            }
        } else {
            if (Utils.DEBUG)
                Log.d(Utils.TAG, "Rename Internal - SD Card \n" + file.getPath() + " to " + newName);
            // The storage name comes from destFile, which shares its parent with the source, so it
            // names the same storage.
            String storage = FileUtils.getStorageFromPath(destFile.getPath());
            DocumentFile root = storageTrees.get(storage);

            // May be answered from the sTempFiles cache when a sibling was resolved before.
            DocumentFile documentFile = FileUtils.getDocumentFromFile(storage, root, file.getFile());

            if (documentFile == null) {
                SettingsUtils.clearUri(context, storage);
                return new OperationResult(RenameOperation.RESULT_FAIL);
            }

            try {
                boolean result;
                if (capitalizationChange) {
                    result = documentFile.renameTo("TEMP_RENAME_FILE " + newName);
                    if (!result) {
                        SettingsUtils.clearUri(context, storage);
                        return new OperationResult(RenameOperation.RESULT_FAIL);
                    }
                }

                result = documentFile.renameTo(newName);
                if (result == true) {
                    rescanFile(file.getFile(), context);
                    rescanFile(destFile, context);
                    return new OperationResult(RenameOperation.RESULT_SUCCESS);
                } else {
                    SettingsUtils.clearUri(context, storage);
                    return new OperationResult(RenameOperation.RESULT_FAIL);
                }
            } catch (SecurityException e) {
                SettingsUtils.clearUri(context, storage);
                return new OperationResult(RenameOperation.RESULT_FAIL, e.getMessage());
            }
        }
    }

    public static void rescanDocumentFile(Uri uri, Context context) {
        // Translates the document URI to a file URI before broadcasting. If no volume matches, the
        // intent goes out with null data. All exceptions are swallowed, so a failed rescan leaves
        // no trace.
        try {
            if (uri == null || context == null)
                return;

            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(getDocumentFileRealPath(context, uri));
            context.sendBroadcast(intent);
        } catch (Exception e) {
        }
    }

    public static void rescanDocumentFile(DocumentFile file, Context context) {
        // Does the same as the Uri overload, taking the document's current URI.
        try {
            if (file == null || context == null)
                return;

            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(getDocumentFileRealPath(context, file.getUri()));
            context.sendBroadcast(intent);
        } catch (Exception e) {
        }
    }

    public static void rescanFile(File file, Context context) {
        // Broadcasts the file URI as given, whether or not the file still exists. Exceptions are
        // swallowed.
        try {
            if (file == null || context == null)
                return;

            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            context.sendBroadcast(intent);
        } catch (Exception e) {
        }
    }

    /**
     * An empty query returns no results. A regex query is compiled as given and must match the
     * whole lower-cased name, and an invalid pattern throws. A plain query is a case-insensitive
     * substring test. Only file roots and files are searched: neither documents nor the "Add
     * Storage" and "Select Files" entries.
     */
    public static List<StorageFile> search(String query, boolean isRegex) {
        synchronized (storages) {
            List<StorageFile> searchResults = new ArrayList<>();
            // An empty query returns before any pattern is compiled.
            if (query.isEmpty())
                return searchResults;

            Pattern pattern = null;
            if (isRegex)
                pattern = Pattern.compile(query);

            for (StorageFile r : storageRoots) {
                if (r.getType() != StorageFile.FILE_TYPE_FILE_ROOT && r.getType() != StorageFile.FILE_TYPE_FILE)
                    continue;
                // The query is lower-cased here and used only for the plain test; the pattern
                // stays as compiled from the raw query.
                recursiveSearch(query.toLowerCase(), r, searchResults, pattern);
            }

            return searchResults;
        }
    }

    /**
     * Groups files by extension, with names that have no extension in the "" group first, and the
     * groups in extension order. Files keep their original order within a group.
     */
    public static void sortByExtension(List<StorageFile> files) {
        // A TreeMap orders the extensions by natural String order, which puts "" first and upper
        // case before lower case. Example: [a.txt, b, c.jpg, d.TXT] becomes [b, d.TXT, c.jpg,
        // a.txt].
        TreeMap<String, ArrayList<StorageFile>> tempBuckets = new TreeMap<>();

        for (StorageFile f : files) {
            if (f == null || f.getName() == null)
                continue;

            String extension = FileUtils.getExtensionForFileName(f.getName());
            if (extension == null || extension.isEmpty())
                extension = "";

            if (!tempBuckets.containsKey(extension)) {
                tempBuckets.put(extension, new ArrayList<StorageFile>());
            }
            tempBuckets.get(extension).add(f);
        }

        // The list is rebuilt in place, so it must be modifiable. Null entries and entries with
        // null names are dropped.
        files.clear();
        for (String extension : tempBuckets.keySet()) {
            for (StorageFile f : tempBuckets.get(extension)) {
                files.add(f);
            }
        }
    }

    /**
     * Returns a new list and leaves the input untouched. Hidden entries are left out unless
     * showHidden is set. Non-files come before files, each group in input order; no sorting
     * happens within a group.
     */
    public static ArrayList<StorageFile> sortFoldersFirst(List<StorageFile> files, boolean showHidden) {
        ArrayList<StorageFile> sortedList = new ArrayList<>();
        ArrayList<StorageFile> folders = new ArrayList<>();
        ArrayList<StorageFile> sortedFiles = new ArrayList<>();
        for (StorageFile f : files) {
            if (f.isHidden() && !showHidden)
                continue;

            if (f.isFile())
                sortedFiles.add(f);
            else
                folders.add(f);
        }

        sortedList.addAll(folders);
        sortedList.addAll(sortedFiles);
        return sortedList;
    }

    public static String stripExtension(String fileName) {
        // Cuts before the last occurrence of the extension text, less one for the dot. Example:
        // "a.b" gives index 1 and returns "a". ".nomedia" gives index 0, which fails the check, so
        // it is kept whole. A null name returns null.
        String extension = getExtensionForFileName(fileName);

        if (extension != null && !extension.isEmpty() && extension.length() < fileName.length()) {
            int extensionStart = fileName.lastIndexOf(extension) - 1;
            if (extensionStart > 0 && extensionStart < fileName.length())
                fileName = fileName.substring(0, extensionStart);
        }

        return fileName;
    }

    /**
     * Order 2 puts the largest first; any other value puts the smallest first. Example: sizes 10
     * and 30 with order 2 give compare of 1, so 30 sorts first.
     */
    public static class SizeComparator implements Comparator<StorageFile> {
        int mOrder;

        public SizeComparator(int order) {
            mOrder = order;
        }

        @Override
        public int compare(StorageFile fileA, StorageFile fileB) {
            if (mOrder == 2) {
                if (fileA.getSize() < fileB.getSize())
                    return 1;
                else if (fileA.getSize() == fileB.getSize())
                    return 0;
                return -1;
            }

            if (fileB.getSize() < fileA.getSize())
                return 1;
            else if (fileA.getSize() == fileB.getSize())
                return 0;
            return -1;
        }
    }

    /**
     * Order 2 puts the newest first; any other value puts the oldest first, by lastModified.
     */
    public static class DateComparator implements Comparator<StorageFile> {
        int mOrder;

        public DateComparator(int order) {
            mOrder = order;
        }

        @Override
        public int compare(StorageFile fileA, StorageFile fileB) {
            if (mOrder == 2) {
                if (fileA.getLastModified() < fileB.getLastModified())
                    return 1;
                else if (fileA.getLastModified() == fileB.getLastModified())
                    return 0;
                return -1;
            }

            if (fileB.getLastModified() < fileA.getLastModified())
                return 1;
            else if (fileA.getLastModified() == fileB.getLastModified())
                return 0;
            return -1;
        }
    }

    /**
     * Order 1 passes the names as given, which sorts ascending; any other value swaps them. Both
     * names are lower-cased first, so names that differ only in case compare as equal.
     */
    public static class NameComparator implements Comparator<StorageFile> {
        int mOrder;

        public NameComparator(int order) {
            mOrder = order;
        }

        /**
         * Natural ordering: digit runs compare by value, and other characters by code difference.
         * An empty string sorts first, and a proper prefix before the longer string. Example:
         * "file2" and "file10" meet digits at index 4, and "file2" sorts first. A digit run that
         * reaches the end of the shorter string ends the comparison at once, and that string sorts
         * first: "a9" before "a1x".
         */
        private int compareText(String s1, String s2) {
            if (s1.length() == 0 && s2.length() == 0)
                return 0;

            if (s1.length() == 0) {
                return -1; // Empty string first
            }
            if (s2.length() == 0) {
                return 1; // Empty string first
            }

            int index = 0;
            int max = Math.max(s1.length(), s2.length());
            // i and index always advance together, and the loop runs until one string is exhausted
            // or a difference is found.
            for (int i = 0; i < max; ) {
                if (index >= s1.length()) {
                    return -1;
                }

                if (index >= s2.length()) {
                    return 1;
                }

                char c1 = s1.charAt(index);
                char c2 = s2.charAt(index);

                // Zeros at the same position on both sides are skipped one at a time, so "a01" and
                // "a01" stay aligned.
                if (c1 == '0' && c2 == '0') {
                    index++;
                    i++;
                } else if (Character.isDigit(c1) && Character.isDigit(c2)) {
                    if (c1 == '0') {
                        return -1; // c1 is effectively less because we interpret it
                        // as 0.YYYY
                    }

                    if (c2 == '0') {
                        return 1; // c2 is effectively greater because we interpret it
                        // as 0.XXXX
                    }

                    String sr1 = "";
                    String sr2 = "";
                    // Collects the digit run starting at index in each string. The run ends at the
                    // first non-digit.
                    for (int j = index; j < max; j++) {
                        if (j >= s1.length())
                            return -1;

                        char c = s1.charAt(j);
                        if (!Character.isDigit(c))
                            break;

                        sr1 += c;
                    }

                    for (int j = index; j < max; j++) {
                        if (j >= s2.length())
                            return 1;

                        char c = s2.charAt(j);
                        if (!Character.isDigit(c))
                            break;

                        sr2 += c;
                    }

                    BigInteger num1;
                    BigInteger num2;
                    // Runs of any length are read whole, so long ones such as millisecond
                    // timestamps compare by value.
                    try {
                        num1 = new BigInteger(sr1);
                    } catch (NumberFormatException e) {
                        return -1;
                    }

                    try {
                        num2 = new BigInteger(sr2);
                    } catch (NumberFormatException e) {
                        return 1;
                    }

                    if (num1.compareTo(num2) < 0) {
                        return -1;
                    } else if (num1.compareTo(num2) > 0) {
                        return 1;
                    } else if (num1.equals(num2)) {
                        // Equal values with no leading zero have the same number of digits, so
                        // advancing both strings by the length of sr1 keeps them aligned.
                        index += sr1.length();
                        i += sr1.length();
                    }
                } else {
                    if (c1 != c2) {
                        // Returns the raw character difference. Example: 'a' against 'c' gives -2;
                        // only the sign matters to callers.
                        return c1 - c2;
                    }

                    index++;
                    i++;
                }
            }
            return 0;
        }

        @Override
        public int compare(StorageFile fileA, StorageFile fileB) {
            //order desc by default
            if (mOrder == 1)
                return compareText(fileA.getName().toLowerCase(), fileB.getName().toLowerCase());

            // Swapped arguments reverse compareText's order for any mOrder other than 1.
            return compareText(fileB.getName().toLowerCase(), fileA.getName().toLowerCase());
        }
    }
}
