/*
 * Shared constants: storage paths under an external folder, preference keys, navigation drawer
 * positions, and user type codes that are compared with the Parse user's "type" field.
 */
package com.dornevex.turase2.data;

import android.os.Environment;

public class GeekConstants {
    /**
     * Computed once when the class loads, by appending "/TURASE" to the external storage root.
     */
    public static final String TURASE_DIRECTORY = Environment.getExternalStorageDirectory() + "/TURASE";

    public static final String TURASE_PREFERENCES = "TurasePreferences";
    public static final String TURASE_PREFERENCES_NOTIFICATION = "TurasePreferencesNotification";
    public static final String TURASE_PREFERENCES_INC_FOUND = "TurasePreferencesIncFound";
    public static final String TURASE_PREFERENCES_MEASUREMENT = "TurasePreferencesMeasurement";


    public static final String PROFILE_PIC_DIRECTORY = TURASE_DIRECTORY + "/.avatars/";
    /** Where the camera writes a photo before it is cropped. */
    public static final String CAMERA_CAPTURE_FILE = PROFILE_PIC_DIRECTORY + "capture.jpg";

    /**
     * Positions passed to the drawer's selectItem and to onSectionAttached.
     */
    public static final int DRAWER_INDEX_HOME = 0;
    public static final int DRAWER_INDEX_EDIT_PROFILE = 1;
    public static final int DRAWER_INDEX_SETTINGS = 2;
    public static final int DRAWER_INDEX_POST_MISSING = 3;

    /**
     * Compared with ParseUser.getInt("type") to decide who may delete sightings.
     */
    public static final int USER_TYPE_ADMIN = 0;
    public static final int USER_TYPE_MODERATOR = 1;
    public static final int USER_TYPE_USER = 2;


}
