/*
 * Static text helpers for renaming. applyCase maps a RenameOperation case code to JDK upper or
 * lower casing or to one of three character-by-character converters. replaceCharactersByRegex does
 * a regex replacement that falls back to the input on error. Each converter walks the string once,
 * sets a flag at a boundary, title-cases the next qualifying character and lowers the rest.
 */
package com.garrovo.utils.renamerpro.operation.helpers;

import com.garrovo.utils.renamerpro.operation.RenameOperation;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

  /**
   * Case codes are RenameOperation's UPPER_CASE to TITLE_CASE. 0, NONE and any other value return
   * the text unchanged. Upper and lower use the default locale.
   */
  public static String applyCase(String value, int textCase) {
    switch (textCase) {
      case RenameOperation.NONE:
      default:
        return value;
      case 0:
        return value; //No change
      case RenameOperation.UPPER_CASE:
        return value.toUpperCase();
      case RenameOperation.LOWER_CASE:
        return value.toLowerCase();
      case RenameOperation.SENTENCE_CASE:
        return toSentenceCase(value);
      case RenameOperation.CAMEL_CASE:
        return toCamelCase(value);
      case RenameOperation.TITLE_CASE:
        return toTitleCase(value);
    }
  }

  /**
   * Compiles toReplace on each call. A bad pattern, or a replacement with a group reference that
   * does not exist such as $9, is caught and the input comes back unchanged. Example: a_b with _
   * and a space gives a b.
   */
  public static String replaceCharactersByRegex(String value, String toReplace, String replaceWith) {
    try {
      Pattern p = Pattern.compile(toReplace);
      Matcher m = p.matcher(value);
      return m.replaceAll(replaceWith);
    } catch (Exception e) {
      return value;
    }
  }

  /**
   * Spaces are kept; the character after each run of space separators is title-cased and the rest
   * lowered, so hELLO wORLD gives Hello World. Tabs are not space separators and do not start a
   * word.
   */
  public static String toCamelCase(String value) {
    StringBuilder converted = new StringBuilder(value.length());
    boolean toUpperCase = true;
    for (char c : value.toCharArray()) {
      if (Character.isSpaceChar(c)) {
        toUpperCase = true;
      } else if (toUpperCase) {
        c = Character.toTitleCase(c);
        toUpperCase = false;
      } else {
        c = Character.toLowerCase(c);
      }
      converted.append(c);
    }
    return converted.toString();
  }

  /**
   * A period, colon, em dash or hyphen sets the flag, and spaces do not clear it. It stays set
   * across spaces and digits until the next letter, which is title-cased. Example: hello. WORLD
   * gives Hello. World.
   */
  public static String toSentenceCase(String value) {
    StringBuilder converted = new StringBuilder(value.length());
    boolean toUpperCase = true;
    for (char c : value.toCharArray()) {
      if (c == '.' || c == ':' || c == '\u2014' || c == '-') {
        toUpperCase = true;
      } else if (toUpperCase && Character.isLetter(c)) {
        c = Character.toTitleCase(c);
        toUpperCase = false;
      } else {
        c = Character.toLowerCase(c);
      }
      converted.append(c);
    }
    return converted.toString();
  }

  /**
   * The flag starts true, so the first character is raised even without a leading space;
   * mcDONALD's bar gives Mcdonald's Bar.
   */
  public static String toTitleCase(String value) {
    StringBuilder converted = new StringBuilder(value.length());
    boolean toUpperCase = true;
    for (char c : value.toCharArray()) {
      if (Character.isSpaceChar(c)) {
        toUpperCase = true;
      } else if (toUpperCase) {
        c = Character.toTitleCase(c);
        toUpperCase = false;
      } else {
        c = Character.toLowerCase(c);
      }
      converted.append(c);
    }
    return converted.toString();
  }
}
