/*
 * Gives java.io.File entries and document-tree DocumentFile entries one shape for the browser.
 * Each constructor copies the name, path, size, date, flags and a child count when the entry is
 * created, so these fields are snapshots; exists and listFiles query the backing object again. For
 * plain files, path and absolutePath both hold the absolute file path. For documents, path holds
 * the URI string and absolutePath is a name chain built from the parent. findFile and
 * isIncludedInList match entries by absolutePath, and listFiles caches document children, so
 * repeated listings return the same objects while the names are unchanged.
 */
package com.garrovo.utils.renamerpro.browser;

import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StorageFile implements Serializable {
    /**
     * isRoot covers FILE_TYPE_FILE_ROOT and FILE_TYPE_DOCUMENT_ROOT, and isDocumentFile covers the
     * two document codes; FILE_TYPE_ADD marks the entry built by the no-argument constructor.
     */
    public final static int FILE_TYPE_FILE_ROOT = 1;
    public final static int FILE_TYPE_FILE = 2;
    public final static int FILE_TYPE_DOCUMENT = 3;
    public final static int FILE_TYPE_DOCUMENT_ROOT = 4;
    public final static int FILE_TYPE_ADD = 5;
    public final static int FILE_TYPE_IMPORT_FILES = 6;

    /**
     * -1 means no type; every constructor sets one.
     */
    private int type = -1;

    private File file;

    /**
     * Not serializable: a deserialized document entry has no DocumentFile.
     */
    private transient DocumentFile documentFile;

    /**
     * Holds the file path or the document URI string, depending on what backs the entry.
     */
    private String path;
    /**
     * Acts as the identity in findFile and isIncludedInList; it stays null for documents built
     * without a parent or an explicit path.
     */
    private String absolutePath;
    private String name;
    private long size;
    private long lastModifiedDate;

    private boolean isDirectory;
    private boolean isFile;
    private boolean isHidden;
    private boolean isShared = false;
    /**
     * Number of children, or -1 for non-directories and failed listings.
     */
    private int listFilesCount;
    /**
     * Cached document children, rebuilt by listFiles only when the listing's size or names change.
     */
    private ArrayList<StorageFile> children = new ArrayList<>();
    private boolean valid = false;
    private boolean isSdCard = false;
    /**
     * Set for document children so getParentFile can return it without asking the provider.
     */
    private StorageFile parentStorageFile;

    /**
     * Entry with no file or document: exists returns false and getParentFile returns null.
     */
    public StorageFile() {
        type = FILE_TYPE_ADD;
        name = "Add Storage";
        path = "";
    }
    /**
     * absolutePath starts as the bare name, which children extend with "/" and their own names.
     */
    public StorageFile(int type, DocumentFile documentFile) {
        this.type = type;
        this.documentFile = documentFile;
        this.name = documentFile.getName();
        this.absolutePath = documentFile.getName();
        this.path = documentFile.getUri().toString();
        this.isFile = documentFile.isFile();
        // Any document that is not a file counts as a directory here.
        this.isDirectory = !isFile;
        this.isHidden = name != null? name.startsWith(".") : false;
        if (isDirectory) {
            lastModifiedDate = -1;
            // Must run after isDirectory is set, because getChildrenCount checks it before listing
            // a document.
            listFilesCount = getChildrenCount();
        } else {
            size = documentFile.length();
            lastModifiedDate = documentFile.lastModified();
            listFilesCount = -1;
        }
    }
    public StorageFile(int type, File file) {
        this.type = type;
        this.file = file;
        this.name = file.getName();
        this.path = file.getAbsolutePath();
        this.absolutePath = file.getAbsolutePath();
        this.size = file.length();
        this.lastModifiedDate = file.lastModified();
        this.isFile = file.isFile();
        this.isDirectory = file.isDirectory();
        this.isHidden = file.isHidden();
        this.listFilesCount = getChildrenCount();
    }
    /**
     * Named entry with no backing object and an empty path.
     */
    public StorageFile(int type, String name) {
        this.type = type;
        this.name = name;
        this.path = "";
    }

    /**
     * absolutePath stays null here, so findFile cannot match this entry by path.
     */
    public StorageFile(DocumentFile documentFile) {
        type = FILE_TYPE_DOCUMENT;
        this.documentFile = documentFile;
        this.name = documentFile.getName();
        this.path = documentFile.getUri().toString();
        this.size = documentFile.length();
        this.lastModifiedDate = documentFile.lastModified();
        this.isFile = documentFile.isFile();
        this.isDirectory = documentFile.isDirectory();
        this.isHidden = documentFile.getName() != null ? documentFile.getName().startsWith(".") : false;
        this.listFilesCount = getChildrenCount();
    }

    public StorageFile(DocumentFile documentFile, StorageFile parentStorageFile) {
        type = FILE_TYPE_DOCUMENT;
        this.documentFile = documentFile;
        this.parentStorageFile = parentStorageFile;
        this.name = documentFile.getName();
        // For example, a parent with absolutePath "Music" and a child named "a.mp3" gives
        // "Music/a.mp3".
        this.absolutePath = parentStorageFile.getAbsolutePath() + "/" + name;
        this.path = documentFile.getUri().toString();
        this.isFile = documentFile.isFile();
        this.isDirectory = !isFile;
        this.isHidden = name != null? name.startsWith(".") : false;
        if (isDirectory) {
            // Directories built here get size -1, unlike the typed document constructor, which
            // leaves size at 0.
            size = -1;
            lastModifiedDate = -1;
            listFilesCount = getChildrenCount();
        } else {
            size = documentFile.length();
            lastModifiedDate = documentFile.lastModified();
            listFilesCount = -1;
        }
    }

    /**
     * The caller supplies absolutePath directly instead of having it derived.
     */
    public StorageFile(DocumentFile documentFile, String absPath) {
        type = FILE_TYPE_DOCUMENT;
        this.documentFile = documentFile;
        this.absolutePath = absPath;
        this.name = documentFile.getName();
        this.path = documentFile.getUri().toString();
        this.size = documentFile.length();
        this.lastModifiedDate = documentFile.lastModified();
        this.isFile = documentFile.isFile();
        this.isDirectory = documentFile.isDirectory();
        this.isHidden = documentFile.getName() != null ? documentFile.getName().startsWith(".") : false;
        this.listFilesCount = getChildrenCount();
    }

    public StorageFile(File f) {
        type = FILE_TYPE_FILE;
        file = f;
        name = f.getName();
        path = f.getAbsolutePath();
        absolutePath = f.getAbsolutePath();
        size = f.length();
        lastModifiedDate = f.lastModified();
        isFile = f.isFile();
        isDirectory = f.isDirectory();
        isHidden = f.isHidden();
        listFilesCount = getChildrenCount();
    }

    /**
     * File-backed entries list directly, and File.listFiles gives null for non-directories;
     * document entries skip listing when they are not directories.
     */
    private int getChildrenCount() {
        if (file != null) {
            File[] files = file.listFiles();
            return files == null ? -1 : files.length;
        } else {
            if (!isDirectory) {
                return -1;
            }
            DocumentFile[] files = documentFile.listFiles();
            return files == null ? -1 : files.length;
        }
    }

    /**
     * A deserialized document entry has neither backing object here, so it reports false.
     */
    public boolean exists() {
        if (file != null) {
            return file.exists();
        } else if (documentFile != null) {
            return documentFile.exists();
        }
        return false;
    }

    /**
     * Returns the first entry whose absolutePath equals this one; null entries and null paths are
     * skipped, and an empty list returns null.
     */
    public StorageFile findFile(List<StorageFile> storageFiles) {
        if (storageFiles.isEmpty()) {
            return null;
        }
        for (StorageFile storageFile : storageFiles) {
            if (storageFile == null || storageFile.getAbsolutePath() == null) {
                continue;
            }
            if (storageFile.getAbsolutePath().equals(absolutePath)) {
                return storageFile;
            }
        }
        return null;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public DocumentFile getDocumentFile() {
        return documentFile;
    }

    public File getFile() {
        return file;
    }

    /**
     * Returns null if opening fails; the caller owns the stream and must close it.
     */
    public InputStream getInputStream(Context context) {
        InputStream is = null;
        try {
            if (file != null) {
                is = new FileInputStream(file);
            } else {
                is = context.getContentResolver().openInputStream(documentFile.getUri());
            }
        } catch (Exception e) {
        }
        return is;
    }

    public long getLastModified() {
        return lastModifiedDate;
    }

    public int getListFilesCount() {
        return listFilesCount;
    }

    public String getName() {
        return name;
    }

    /**
     * Roots have no parent. A file parent is a fresh FILE_TYPE_FILE wrapper and so never reports
     * isRoot. A document parent comes from the stored link first, then from the DocumentFile,
     * which may give null.
     */
    public StorageFile getParentFile() {
        if (isRoot())
            return null;

        if (file != null) {
            return new StorageFile(file.getParentFile());
        } else if (documentFile != null) {
            if (parentStorageFile != null) {
                return parentStorageFile;
            }
            DocumentFile parent = documentFile.getParentFile();
            if (parent == null)
                return null;
            return new StorageFile(parent);
        } else {
            return null;
        }
    }

    public StorageFile getParentStorageFile() {
        return this.parentStorageFile;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public int getType() {
        return type;
    }

    public boolean isDirectory() {
        return isDirectory;
    }

    public boolean isDocumentFile() {
        return type == FILE_TYPE_DOCUMENT_ROOT || type == FILE_TYPE_DOCUMENT;
    }

    public boolean isFile() {
        return isFile;
    }

    public boolean isHidden() {
        return isHidden;
    }

    /**
     * True when any entry shares this absolutePath.
     */
    public boolean isIncludedInList(List<StorageFile> storageFiles) {
        if (storageFiles.isEmpty()) {
            return false;
        }
        for (StorageFile storageFile : storageFiles) {
            if (storageFile.getAbsolutePath().equals(absolutePath)) {
                return true;
            }
        }
        return false;
    }

    public boolean isRoot() {
        return type == FILE_TYPE_DOCUMENT_ROOT || type == FILE_TYPE_FILE_ROOT;
    }

    public boolean isSdCard() {
        return isSdCard;
    }

    public boolean isShared() {
        return isShared;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * Plain files get a new list of new wrappers on each call; documents reuse the cached children
     * list.
     */
    public ArrayList<StorageFile> listFiles() {
        if (file != null) {
            File[] files = file.listFiles();
            if (files == null) {
                return null;
            }
            ArrayList<StorageFile> storageFiles = new ArrayList<>();
            for (File f : files) {
                storageFiles.add(new StorageFile(f));
            }
            return storageFiles;
        } else {
            DocumentFile[] files = documentFile.listFiles();
            if (files == null) {
                return null;
            }
            int size = files.length;
            boolean remakeChildren = false;
            // With equal counts, the cached children are compared by name at each index; e.g.
            // cached [a, b] against listed [a, c] fails at index 1 and triggers a rebuild.
            if (children.size() == size) {
                for (int i = 0; i < files.length; i ++) {
                    DocumentFile f = files[i];
                    StorageFile c = null;
                    if (i < children.size()) {
                        c = children.get(i);
                    } else {
                        remakeChildren = true;
                        break;
                    }
                    if (c == null || f == null || c.getName() == null || f.getName() == null || !c.getName().equals(f.getName())) {
                        remakeChildren = true;
                        break;
                    }
                }
                if (remakeChildren) {
                    children.clear();
                    for (DocumentFile f : files) {
                        // Each child gets this entry as its parent, which gives it a chained
                        // absolutePath and a direct getParentFile.
                        children.add(new StorageFile(f, this));
                    }
                }
            } else {
                children.clear();
                for (DocumentFile f : files) {
                    children.add(new StorageFile(f, this));
                }
                // listFilesCount is refreshed only when the count changed.
                this.listFilesCount = size;
            }
            // Returns the cached list object itself, so changes made by a caller alter the cache.
            return children;
        }
    }

    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    /**
     * Only sets isFile; isDirectory keeps its earlier value.
     */
    public void setIsFile() {
        this.isFile = true;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentStorageFile(StorageFile parent) {
        parentStorageFile = parent;
    }

    public void setSdCard(boolean isSdCard) {
        this.isSdCard = isSdCard;
    }

    public void setShared(boolean shared) {
        isShared = shared;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
