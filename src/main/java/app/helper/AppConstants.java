/*
 * Holds shared constant arrays: the names of storage folders, single- or multi-permission arrays
 * in the form the runtime permission APIs expect, and the repeat type names with their numeric
 * codes.
 */
package app.helper;

import android.Manifest;

public abstract class AppConstants {

    public static final String[] folderNames = {"BackUpDb", "Scanned", "VoiceNote"};

    /**
     * EulaDialog checks index 0 of this array and also passes the whole array on when it requests
     * notification permission.
     */
    public static final String[] notificationPermission = {Manifest.permission.POST_NOTIFICATIONS};

    public static final String[] writeStoragePermission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static final String[] recordAudioPermission = {Manifest.permission.RECORD_AUDIO};

    public static final String[] cameraPermission = {Manifest.permission.CAMERA};

    public static final String[] contactsPermission = {Manifest.permission.READ_CONTACTS};

    public static final String[] calendarPermissions = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};

    public static final String[] phoneStatePermission = {Manifest.permission.READ_PHONE_STATE};

    /**
     * repeatTypes and repeatTypeCodes are parallel: the name at index i has code i + 1, so
     * "CustomDayNumberOfMonth" at index 2 has code 3.
     */
    public static final String[] repeatTypes = {"Regular", "CustomDaysInWeek", "CustomDayNumberOfMonth", "NextXDaysFromStartDate", "CustomIntervalNumber"};
    public static final int[] repeatTypeCodes = {1, 2, 3, 4, 5};
}
