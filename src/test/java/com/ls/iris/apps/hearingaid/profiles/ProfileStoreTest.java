/*
 * Robolectric tests for ProfileManager's file store. Each test saves or deletes through one
 * manager and calls writePendingProfiles. A fresh manager's loadProfiles then reads the results,
 * so only what reached disk is seen. They check that a changed instance saved twice is written
 * again with its changes, that deleting before the write leaves nothing, and that a file without
 * an id is skipped.
 */
package com.ls.iris.apps.hearingaid.profiles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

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

/** Profile files: save/load round trip and the files that are skipped. */
@RunWith(RobolectricTestRunner.class)
public class ProfileStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void profileEditedAfterSavingIsWrittenAgainAndLoadsBack() throws Exception {
        ProfileManager manager = new ProfileManager(context);
        Profile profile = new Profile();
        profile.setName("Home");
        // Five bands, all zero.
        profile.setEqConfig(new BandValues(new int[5]));
        // The returned id is the key the profile is looked up by later.
        UUID id = manager.saveProfile(profile);
        manager.writePendingProfiles();

        // The editor changes the very instance the manager holds, then saves it again.
        profile.setName("Street");
        profile.setNoiseReductionEnabled(true);
        // Writes into the held instance's band array, so band 2 becomes 600 without a new
        // BandValues.
        profile.getEqConfig().getBands()[2] = 600;
        manager.saveProfile(profile);
        manager.writePendingProfiles();

        // A fresh manager sees only what was written to disk.
        ProfileManager reader = new ProfileManager(context);
        reader.loadProfiles();
        Profile loaded = reader.getProfile(id);
        assertEquals("Street", loaded.getName());
        assertTrue(loaded.isNoiseReductionEnabled());
        assertArrayEquals(new int[]{0, 0, 600, 0, 0}, loaded.getEqConfig().getBands());
        // Saving the same instance twice leaves one profile, not two.
        assertEquals(1, reader.getProfileCount());
    }

    @Test
    public void profileDeletedBeforeItIsWrittenStaysDeleted() throws Exception {
        ProfileManager manager = new ProfileManager(context);
        Profile profile = new Profile();
        profile.setName("Car");
        profile.setEqConfig(new BandValues(new int[5]));
        UUID id = manager.saveProfile(profile);
        // Deleting before the write must keep the earlier save from reaching disk.
        manager.deleteProfile(id);
        manager.writePendingProfiles();

        ProfileManager reader = new ProfileManager(context);
        reader.loadProfiles();
        assertNull(reader.getProfile(id));
    }

    @Test
    public void fileWithoutIdIsSkipped() throws Exception {
        // The manager's own directory, so the stray file sits where loadProfiles looks.
        File dir = new ProfileManager(context).getProfilesDir();
        dir.mkdirs();
        FileWriter writer = new FileWriter(new File(dir, "stray"));
        // JSON with a name but no id.
        writer.write("{\"name\":\"No id\"}");
        writer.close();
        ProfileManager manager = new ProfileManager(context);
        manager.loadProfiles();
        assertEquals(0, manager.getProfileCount());
    }
}
