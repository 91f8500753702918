/*
 * Reads one audio metadata field from a StorageFile with MediaMetadataRetriever, the field chosen
 * by a display name from AUDIO_ATTRS. getValue opens the file through a resolved content Uri for
 * document files or through its path otherwise. It maps the name to a retriever constant with
 * getKeyForString and passes the result through formatValue. The retriever is released on every
 * exit.
 */
package com.garrovo.utils.renamerpro.operation.helpers;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.garrovo.utils.renamerpro.browser.FileUtils;
import com.garrovo.utils.renamerpro.browser.StorageFile;

import java.util.ArrayList;

public class AudioHelper {

  /**
   * Display names of the fields on offer; each must match a case in getKeyForString exactly, and a
   * name without one, such as Custom Key, maps to 0.
   */
  public final static ArrayList<String> AUDIO_ATTRS = new ArrayList<String>() {
    {
      add("Title");
      add("Album");
      add("Genre");
      add("Year");
      add("Duration");
      add("Album Artist");
      add("Artist");
      add("Author");
      add("Composer");
      add("Writer");
      add("Date");
      add("CD Track Number");
      add("Num. Tracks");
      add("Mime Type");
      add("Disc Number");
      add("Compilation");
      add("Bitrate");
      add("Custom Key");
    }
  };

  /**
   * Picks the field for every getValue call and also selects the post-processing in formatValue.
   */
  private String mKey;
  private Context mContext;

  public AudioHelper(String key, Context context) {
    mKey = key;
    mContext = context;
  }

  /**
   * Only CD Track Number is changed: the part before the first slash is kept, so 3/12 becomes 3,
   * while a value with no slash and every other key pass through.
   */
  private String formatValue(String value) {
    switch (mKey) {
      case "CD Track Number":
        int index = value.indexOf("/");
        if (index != -1) {
          return value.substring(0, index);
        } else {
          return value;
        }
    }
    return value;
  }

  private int getKeyForString(String key) {
    switch (key) {
      case "Title":
        return MediaMetadataRetriever.METADATA_KEY_TITLE;
      case "Album Artist":
        return MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST;
      case "Compilation":
        return MediaMetadataRetriever.METADATA_KEY_COMPILATION;
      case "Duration":
        return MediaMetadataRetriever.METADATA_KEY_DURATION;
      case "Year":
        return MediaMetadataRetriever.METADATA_KEY_YEAR;
      case "Album":
        return MediaMetadataRetriever.METADATA_KEY_ALBUM;
      case "Author":
        return MediaMetadataRetriever.METADATA_KEY_AUTHOR;
      case "CD Track Number":
        return MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER;
      case "Disc Number":
        return MediaMetadataRetriever.METADATA_KEY_DISC_NUMBER;
      case "Genre":
        return MediaMetadataRetriever.METADATA_KEY_GENRE;
      case "Mime Type":
        return MediaMetadataRetriever.METADATA_KEY_MIMETYPE;
      case "Num. Tracks":
        return MediaMetadataRetriever.METADATA_KEY_NUM_TRACKS;
      case "Writer":
        return MediaMetadataRetriever.METADATA_KEY_WRITER;
      case "Composer":
        return MediaMetadataRetriever.METADATA_KEY_COMPOSER;
      case "Bitrate":
        return MediaMetadataRetriever.METADATA_KEY_BITRATE;
      case "Date":
        return MediaMetadataRetriever.METADATA_KEY_DATE;
      case "Artist":
        return MediaMetadataRetriever.METADATA_KEY_ARTIST;
    }
    return 0;
  }

  /**
   * Returns null when the absolute path is null, which is checked even for document files. Returns
   * empty when a document Uri cannot be resolved, the field is absent or anything throws;
   * otherwise returns the formatted value.
   */
  public String getValue(StorageFile file) {
    MediaMetadataRetriever retriever = null;
    try {
      if (file.getAbsolutePath() == null) // If that value is null, nothing is to be done
        return null;

      retriever = new MediaMetadataRetriever();

      // Document files are read through a content Uri and the Context, plain files through their
      // path.
      if (file.isDocumentFile()) {
        Uri uri = FileUtils.getDocumentFileRealPath(mContext, file.getDocumentFile().getUri());
        if (uri == null)
          return "";
        retriever.setDataSource(mContext, uri);
      } else
        retriever.setDataSource(file.getAbsolutePath());

      String value = retriever.extractMetadata(getKeyForString(mKey));
      if (value == null) {
        return "";
      } else {
        return formatValue(value);
      }
    } catch (Exception e) {
      return "";
    } finally {
      // The retriever holds native resources until it is released.
      try {
        // Release errors are swallowed so they cannot replace the value already being returned.
        if (retriever != null)
          retriever.release();
      } catch (Exception e) {
      }
    }
  }
}
