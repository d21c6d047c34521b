/*
 * Builds Android Cursor views of profile lists and creates default profiles. toCursor fills a
 * MatrixCursor with one row per profile holding an _ID, the UUID string and the name.
 */
package com.ls.iris.engines.soundprocessing.profile;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.BaseColumns;

import java.util.List;

public class ProfileHelper {


    /**
     * A null list yields an empty cursor with the three columns; every profile in a list must have
     * a UUID.
     */
    public static Cursor toCursor(final List<Profile> profiles) {

        final String[] columnNames = new String[]{
                BaseColumns._ID,
                "uuid",
                "name"
        };

        final MatrixCursor cursor = new MatrixCursor(columnNames);
        if (profiles != null) {
            for (int i = 0; i < profiles.size(); i++) {
                final Profile profile = profiles.get(i);
                // _ID takes only the UUID's high 64 bits, so two UUIDs sharing those bits get the
                // same _ID while their uuid strings differ.
                final Object[] columnValues = new Object[]{
                        profile.getUuid().getMostSignificantBits(),
                        profile.getUuid().toString(),
                        profile.getName()
                };
                cursor.addRow(columnValues);
            }
        }

        return cursor;
    }


    /**
     * The profile gets no UUID here; ProfileManager.saveProfile assigns one on first save. The
     * engine type stays 0.
     */
    public static final Profile createDefaultProfile(final String name) {
        final Profile profile = new Profile();
        profile.setEchoReductionEnabled(false);
        profile.setNoiseReductionEnabled(false);
        // Java zero-fills the array, so all five bands start at 0.
        final int[] bands = new int[5];
        profile.setEqConfig(new BandValues(bands));
        profile.setName(name);
        profile.setReadOnly(true);
        return profile;
    }

}
