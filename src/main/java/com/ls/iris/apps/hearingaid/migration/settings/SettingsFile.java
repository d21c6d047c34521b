/*
 * Wraps a recording as a File and finds and parses its legacy settings file. That file holds
 * "[labels]" sample offsets and "[levels]" sample levels, one number per line. On Gingerbread and
 * later, construction throws IllegalStateException when the settings file is missing or has no
 * levels, so callers must catch it. delete and renameTo carry the settings file along with the
 * recording.
 */
package com.ls.iris.apps.hearingaid.migration.settings;

import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * File that reads sample levels and tag positions from its legacy settings file.
 * <p/>
 * The settings file for {filename} is named .{filename}.settings and lies in the same folder.
 */
public final class SettingsFile extends File {

    /**
     * Resolved once at construction, and both readers use it.
     */
    private File settingsFile;
    private static final long serialVersionUID = -8400751083087376646L;

    /**
     * Builds the same settings name for another file: "/r/a.wav" gives "/r/.a.wav.settings".
     */
    private File settingsFor(File target) {
        File settings = new File(target.getParent(), "." + target.getName() + ".settings");
        return settings;
    }

    public SettingsFile(String path) {
        super(path);
        // The check runs inside the constructor, so a failing file never yields an instance.
        initSettings();
    }

    /**
     * Fails when the settings file is missing or holds no levels.
     */
    private void initSettings() {
        settingsFile = getSettingsFile();
        // Below Gingerbread the check is skipped and construction always succeeds.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)) {
            if (!settingsFile.exists() || readLevels().isEmpty()) {
                throwUnsupported();
            }
        }
    }

    public File getSettingsFile() {
        // Gives the same path as settingsFor, built from this file's parent and name. Each call
        // returns a new File.
        return new File(getParent() + File.separator + "." + getName() + ".settings");
    }

    /**
     * Parses '[labels]' section from settings file.
     *
     * @return list of samples where event occured
     */
    public List<Long> readLabels() {
        // Only lines between "[labels]" and the next "[levels]" are kept, and empty lines are
        // skipped. "[labels]", "100", "", "250", "[levels]", "3" gives [100, 250]. Any read or
        // parse error stops reading and returns what was parsed so far.
        List<Long> labels = new ArrayList<Long>();
        if (settingsFile.exists()) {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(settingsFile));
                String line;
                boolean readingLabels = false;
                while ((line = br.readLine()) != null) {
                    if (line.equals("[labels]")) {
                        readingLabels = true;
                        continue;
                    } else if (line.equals("[levels]")) {
                        readingLabels = false;
                        continue;
                    } else if (readingLabels && line.length() > 0) {
                        labels.add(Long.parseLong(line));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (Exception ex) {
                    }
                }
            }
        }
        return labels;
    }

    /**
     * Parses '[levels]' section from settings file.
     *
     * @return list of sample levels
     */
    public List<Short> readLevels() {
        // Mirrors readLabels for the "[levels]" section. A value outside the short range, such as
        // 40000, fails to parse and ends reading there. A missing file gives an empty list.
        List<Short> levels = new ArrayList<Short>();
        if (settingsFile.exists()) {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(settingsFile));
                String line;
                boolean readingLevels = false;
                while ((line = br.readLine()) != null) {
                    if (line.equals("[labels]")) {
                        readingLevels = false;
                        continue;
                    } else if (line.equals("[levels]")) {
                        readingLevels = true;
                        continue;
                    } else if (line.length() > 0 && readingLevels) {
                        levels.add(Short.parseShort(line));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (Exception ex) {
                    }
                }
            }
        }
        return levels;
    }

    public void throwUnsupported() {
        // Has no message, and callers rely on catching this exception type.
        throw new IllegalStateException();
    }

    @Override
    public boolean delete() {
        // The settings file is removed first, whatever happens next. The return value reflects
        // only the recording itself.
        settingsFile.delete();
        return super.delete();
    }

    @Override
    public boolean renameTo(File f) {
        // The settings file follows only when the recording was renamed. Its own rename result is
        // ignored.
        boolean renamed = super.renameTo(f);
        if (renamed && settingsFile.exists()) {
            settingsFile.renameTo(settingsFor(f));
        }
        return renamed;
    }
}
