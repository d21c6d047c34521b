package com.ls.iris.apps.hearingaid.profiles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;


import com.ls.iris.engines.soundprocessing.profile.BandValues;
import com.ls.iris.engines.soundprocessing.profile.Profile;
import com.ls.iris.engines.soundprocessing.profile.ProfileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.UUID;

/** Profile files: save/load round trip, the default profile, deletion. */
@RunWith(RobolectricTestRunner.class)
public class ProfileStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void profileEditedAfterSavingIsWrittenAgainAndLoadsBack() throws Exception {
        ProfileManager manager = new ProfileManager(context);
        Profile profile = new Profile();
        profile.setName("Home");
        profile.setEqConfig(new BandValues(new int[5]));
        UUID id = manager.saveProfile(profile);
        manager.writePendingProfiles();

        // The editor changes the very instance the manager holds, then saves it again.
        profile.setName("Street");
        profile.setNoiseReductionEnabled(true);
        profile.getEqConfig().getBands()[2] = 600;
        manager.saveProfile(profile);
        manager.writePendingProfiles();

        ProfileManager reader = new ProfileManager(context);
        reader.loadProfiles();
        Profile loaded = reader.getProfile(id);
        assertEquals("Street", loaded.getName());
        assertTrue(loaded.isNoiseReductionEnabled());
        assertArrayEquals(new int[]{0, 0, 600, 0, 0}, loaded.getEqConfig().getBands());
        assertEquals(1, reader.getProfileCount());
    }

    @Test
    public void fileWithoutIdIsSkipped() throws Exception {
        File dir = new ProfileManager(context).getProfilesDir();
        dir.mkdirs();
        FileWriter writer = new FileWriter(new File(dir, "stray"));
        writer.write("{\"name\":\"No id\"}");
        writer.close();
        ProfileManager manager = new ProfileManager(context);
        manager.loadProfiles();
        assertEquals(0, manager.getProfileCount());
    }

    @Test
    public void emptyFolderGetsOneDefaultProfile() {
        ProfileManager manager = new ProfileManager(context);
        Cursor cursor = new ProfilesCursorLoader(context, manager.getProfilesDir()).loadInBackground();
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("Profile 1", cursor.getString(cursor.getColumnIndex("name")));
        String id = cursor.getString(cursor.getColumnIndex("uuid"));
        assertTrue(new File(manager.getProfilesDir(), id).exists());
    }

    @Test
    public void deleteServiceRemovesTheProfileFile() {
        ProfileManager manager = new ProfileManager(context);
        Cursor cursor = new ProfilesCursorLoader(context, manager.getProfilesDir()).loadInBackground();
        cursor.moveToFirst();
        UUID id = UUID.fromString(cursor.getString(cursor.getColumnIndex("uuid")));

        android.content.Intent intent = new android.content.Intent(context, ProfileManagementService.class)
                .setAction(ProfileManagementService.ACTION_PROFILE_DELETE)
                .putExtra("extra_profile_id", id);
        new ProfileManagementService() {
            void run(android.content.Intent i) {
                attachBaseContext(context);
                onHandleIntent(i);
            }
        }.run(intent);
        assertFalse(new File(manager.getProfilesDir(), id.toString()).exists());
    }
}
