/*
 * Reads one EXIF attribute, named by exifType, from a file's content and returns its text for a
 * new name. EXIF_ATTRS lists the keys offered for selection. One of them is a derived key that
 * build answers through getOrientation, by turning the numeric orientation code into degrees.
 * Previews only show the key in brackets, so the file is opened only in build. exifType is the
 * only serialized field.
 */
package com.garrovo.utils.renamerpro.operation.units.format;

import android.content.Context;

import androidx.exifinterface.media.ExifInterface;

import com.garrovo.utils.renamerpro.R;
import com.garrovo.utils.renamerpro.browser.StorageFile;
import com.garrovo.utils.renamerpro.operation.units.BaseUnit;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.io.InputStream;
import java.util.ArrayList;

public class AddExifUnit extends BaseUnit {

    /**
     * Is a key that ExifInterface does not define; build recognises it and computes the value from
     * TAG_ORIENTATION instead of reading an attribute of this name.
     */
    private static final String TAG_ORIENTATION_DEGREES = "OrientationDegrees";

    /**
     * Builds the ordered list of selectable keys in an instance initializer of an anonymous
     * ArrayList subclass. It is public, static and mutable, so a change made through it is seen by
     * every user of the list.
     */
    public static final ArrayList<String> EXIF_ATTRS = new ArrayList<String>() {
        {add(ExifInterface.TAG_ORIENTATION);add(TAG_ORIENTATION_DEGREES);
            // Dates
            add(ExifInterface.TAG_DATETIME);add(ExifInterface.TAG_DATETIME_ORIGINAL);add(ExifInterface.TAG_DATETIME_DIGITIZED);
            // Image description
            add(ExifInterface.TAG_RESOLUTION_UNIT);add(ExifInterface.TAG_X_RESOLUTION);add(ExifInterface.TAG_Y_RESOLUTION);add(ExifInterface.TAG_IMAGE_WIDTH);add(ExifInterface.TAG_IMAGE_LENGTH);
            // Content description
            add(ExifInterface.TAG_MAKE);add(ExifInterface.TAG_MODEL);add(ExifInterface.TAG_FLASH);add(ExifInterface.TAG_APERTURE_VALUE);add(ExifInterface.TAG_EXPOSURE_TIME);add(ExifInterface.TAG_FOCAL_LENGTH);
            // Location
            add(ExifInterface.TAG_GPS_ALTITUDE);add(ExifInterface.TAG_GPS_ALTITUDE_REF);add(ExifInterface.TAG_GPS_DATESTAMP);add(ExifInterface.TAG_GPS_LATITUDE);add(ExifInterface.TAG_GPS_LATITUDE_REF);add(ExifInterface.TAG_GPS_LONGITUDE);add(ExifInterface.TAG_GPS_LONGITUDE_REF);add(ExifInterface.TAG_GPS_PROCESSING_METHOD);add(ExifInterface.TAG_GPS_TIMESTAMP);add(ExifInterface.TAG_GPS_SATELLITES);add(ExifInterface.TAG_GPS_STATUS);
            // Other
            add(ExifInterface.TAG_ISO_SPEED);add(ExifInterface.TAG_BITS_PER_SAMPLE);add(ExifInterface.TAG_SOFTWARE);add(ExifInterface.TAG_ARTIST);add(ExifInterface.TAG_COPYRIGHT);
            add(ExifInterface.TAG_EXIF_VERSION);add(ExifInterface.TAG_COLOR_SPACE);add(ExifInterface.TAG_GAMMA);add(ExifInterface.TAG_SPECTRAL_SENSITIVITY);add(ExifInterface.TAG_SUBJECT_LOCATION);add(ExifInterface.TAG_EXPOSURE_MODE);add(ExifInterface.TAG_WHITE_BALANCE);add(ExifInterface.TAG_DIGITAL_ZOOM_RATIO);add(ExifInterface.TAG_CONTRAST);add(ExifInterface.TAG_SATURATION);add(ExifInterface.TAG_SHARPNESS);add(ExifInterface.TAG_DEVICE_SETTING_DESCRIPTION);
            // Lens
            add(ExifInterface.TAG_LENS_SPECIFICATION);add(ExifInterface.TAG_LENS_MAKE);add(ExifInterface.TAG_LENS_MODEL);add(ExifInterface.TAG_LENS_SERIAL_NUMBER);
            // Unlike the entries above it, this one is not an ExifInterface constant; build passes
            // whatever exifType holds straight to getAttribute.
            add("Custom Key");
        }
    };

    @Expose
    private String exifType;

    public String getExifType() {
        return exifType;
    }

    public void setExifType(String exif) {
        this.exifType = exif;
    }

    @Override
    public String getDisplayText() {
        return exifType;
    }

    @Override
    public int getTypeImage() {
        return R.drawable.ic_image_unit;
    }

    @Override
    public String apply(String item, Context context) {
        return null;
    }

    @Override
    public String buildSample(StorageFile file, int index, Context context) {
        return "[" + exifType + "]";
    }


    @Override
    public String build(StorageFile file, int index, Context context) {
        StringBuilder builder = new StringBuilder();
        // Any failure while opening or parsing the stream yields an empty string instead of an
        // error. The stream is closed either way.
        try (InputStream inputStream = file.getInputStream(context)) {
            ExifInterface exifInterface = new ExifInterface(inputStream);
            String value;
            // exifType must be non-null here; a null throws inside the try and is caught, giving
            // an empty string.
            if (exifType.equals(TAG_ORIENTATION_DEGREES)) {
                value = getOrientation(exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION));
            } else {
                // getAttribute returns null for a tag the file lacks, which leaves the result
                // empty.
                value = exifInterface.getAttribute(exifType);
            }
            if (value != null) {
                builder.append(value);
            }
        } catch (Exception e) {
            return "";
        }
        return builder.toString();

    }

    @Override
    public String buildExtras() {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(this);
    }

    /**
     * Maps the EXIF orientation codes 1, 6, 3 and 8 to "0", "90", "180" and "270"; any other code
     * also gives "0", and a missing tag gives "". A non-numeric string makes parseInt throw, which
     * build catches and turns into an empty string.
     */
    public String getOrientation(String orientation) {
        if (orientation == null) {
            return "";
        }
        int orientationCode = Integer.parseInt(orientation);
        if (orientationCode == 1) {
            return "0";
        } else if (orientationCode == 6) {
            return "90";
        } else if (orientationCode == 3) {
            return "180";
        } else if (orientationCode == 8) {
            return "270";
        }
        return "0";
    }

    public AddExifUnit(String exif) {
        type = TYPE_EXIF;
        exifType = exif;
    }

    public AddExifUnit() {
        type = TYPE_EXIF;
    }


}
