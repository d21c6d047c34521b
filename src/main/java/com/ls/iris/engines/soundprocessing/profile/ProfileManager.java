package com.ls.iris.engines.soundprocessing.profile;

import android.content.Context;

import com.google.gson.Gson;
import com.ls.iris.common.logging.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Keeps profiles in memory keyed by uuid and writes each one to its own JSON file named by that
 * uuid. pendingProfiles holds saved profiles not yet written. The profiles map is the lock object.
 */
public class ProfileManager {

    private static final String TAG = Logger.getTag(ProfileManager.class);

    private Map<UUID, Profile> profiles;

    private Map<UUID, Profile> pendingProfiles;

    private File profilesDir;


    public ProfileManager(final Context context) {
        this.profilesDir = new File(context.getFilesDir(), "profiles");
        profiles = new HashMap<UUID, Profile>();
        pendingProfiles = new HashMap<UUID, Profile>();
    }


    private boolean hasId(final Profile profile) {
        return profile.getUuid() != null;
    }


    private void ensureDirectory() {
        if (!profilesDir.exists()) {
            if (!profilesDir.mkdirs()) {
                Logger.warn(TAG, "Unable to create profiles directory at " + profilesDir.getAbsolutePath());
            }
        }
    }


    public Profile getProfile(final UUID id) {
        if (id == null) {
            throw new IllegalArgumentException();
        }

        Profile profile;

        synchronized (profiles) {
            profile = profiles.get(id);
        }

        return profile;
    }


    public File getProfilesDir() {
        return profilesDir;
    }


    /**
     * A profile without an id gets a random UUID set on the caller's instance. The map stores that
     * same instance, so saving it again after editing registers it again, as it cannot be compared
     * with an earlier state. A copy is registered only when it differs from the stored profile.
     */
    public UUID saveProfile(final Profile profile) {
        if (profile == null) {
            throw new IllegalArgumentException();
        }

        boolean shouldRegister = false;

        if (hasId(profile)) {
            synchronized (profiles) {
                final Profile candidate = profiles.get(profile.getUuid());

                // An unknown id gives a null candidate, which is unequal, so the profile is
                // registered.
                shouldRegister = candidate == profile || !profile.equals(candidate);
            }
        }
        else {
            profile.setUuid(UUID.randomUUID());
            shouldRegister = true;
        }

        if (shouldRegister) {
            synchronized (profiles) {
                profiles.put(profile.getUuid(), profile);
                pendingProfiles.put(profile.getUuid(), profile);
            }
        }

        return profile.getUuid();
    }


    /**
     * Sorted snapshot by name that callers cannot modify. The map is copied under the lock.
     */
    public List<Profile> getAllProfiles() {
        final List<Profile> profiles;
        synchronized (this.profiles) {
            profiles = Collections.list(Collections.enumeration(this.profiles.values()));
        }
        Collections.sort(profiles);
        return Collections.unmodifiableList(profiles);
    }


    public void deleteProfile(final UUID id) {
        if (id == null) {
            throw new IllegalArgumentException();
        }

        synchronized (profiles) {
            final Profile profileToDelete = profiles.get(id);
            profiles.remove(id);
            // A profile saved but not yet written must not be written after its deletion.
            pendingProfiles.remove(id);

            // The file is deleted only if the profile was in memory.
            if (profileToDelete != null) {
                final File profileFile = new File(profilesDir, id.toString());
                if (profileFile.exists()) {
                    profileFile.delete();
                }
                else {
                    Logger.warn(TAG, "Requested to delete file " + profileFile.getAbsolutePath() + " but it can't be found on the file system");
                }
            }
        }
    }


    public int getProfileCount() {
        return profiles.size();
    }


    /**
     * Profiles leave the pending map only after their file is written. An IOException, or a new
     * file that cannot be created, ends the batch and leaves the remaining profiles pending for
     * the next call.
     */
    public void writePendingProfiles() throws IOException {
        ensureDirectory();

        final Gson gson = new Gson();

        synchronized (profiles) {

            // Copy of the keys, written profiles are removed from the pending map inside the loop
            final Set<UUID> keys = new HashSet<UUID>(pendingProfiles.keySet());

            for (final UUID id : keys) {
                final Profile profile = pendingProfiles.get(id);

                final File profileFile = new File(profilesDir, id.toString());
                File writeTargetFile = profileFile;

                File tmpFile = null;

                if (profileFile.exists()) {
                    // Created in the same directory so the later rename stays within one file
                    // system.
                    tmpFile = File.createTempFile("profile", "temp", profilesDir);
                    writeTargetFile = tmpFile;
                }
                else if (!profileFile.createNewFile()) {
                    Logger.warn(TAG, "Unable to create new file " + profileFile.getAbsolutePath());
                    return;
                }

                BufferedWriter bufferedWriter = null;
                try {
                    bufferedWriter = new BufferedWriter(new FileWriter(writeTargetFile));
                    gson.toJson(profile, bufferedWriter);
                }
                finally {
                    if (bufferedWriter != null) {
                        try {
                            bufferedWriter.flush();
                        }
                        finally {
                            bufferedWriter.close();
                        }
                    }
                }

                // Replace the existing file with the freshly written temporary one
                if (tmpFile != null) {
                    profileFile.delete();
                    tmpFile.renameTo(profileFile);
                }

                pendingProfiles.remove(id);
            }
        }
    }


    /**
     * The map's contents are replaced wholesale, and only when the directory holds at least one
     * file. A missing or empty directory keeps the current profiles. A malformed file makes Gson
     * throw out of this method.
     */
    public void loadProfiles() {
        if (profilesDir.isDirectory()) {
            final List<File> profilesFiles = Arrays.asList(profilesDir.listFiles());
            Map<UUID, Profile> loadedProfiles = null;
            if (profilesFiles.size() > 0) {
                loadedProfiles = new HashMap<UUID, Profile>(profilesFiles.size());
                final Gson gson = new Gson();

                for (final File file : profilesFiles) {
                    BufferedReader reader = null;
                    try {
                        reader = new BufferedReader(new FileReader(file));

                        final Profile profile = gson.fromJson(reader, Profile.class);
                        if (profile != null) {
                            // The key comes from the JSON id field, not from the file name.
                            if (profile.getUuid() != null) {
                                loadedProfiles.put(profile.getUuid(), profile);
                            }
                            else {
                                Logger.warn(TAG, "Restored profile has no Id. File " + file.getAbsolutePath() + " has been skipped");
                            }
                        }
                    }
                    catch (final FileNotFoundException e) {
                        Logger.warn(TAG, "File returned in File.listFiles() result but crashed with FileNotFoundException? WTF?", e);
                    }
                    finally {
                        if (reader != null) {
                            try {
                                reader.close();
                            }
                            catch (final IOException e) {
                                Logger.warn(TAG, "Unable to close file " + file.getAbsolutePath(), e);
                            }
                        }
                    }
                }

                synchronized (profiles) {
                    // The map itself stays, as it is the lock. The pending map is left untouched.
                    profiles.clear();
                    profiles.putAll(loadedProfiles);
                }
            }
        }
    }
}
