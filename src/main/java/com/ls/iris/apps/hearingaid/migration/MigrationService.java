/*
 * Moves legacy recordings from the SoundAmpLib folder into the recordings folder and registers the
 * moved WAV files with the media scanner to get library row ids. It then turns each file's legacy
 * settings labels into a tag file keyed by that id. runMigration fixes the order: move, keep
 * visible .wav files, sort newest first, delete .nomedia, scan, migrate tags, clean up. audioIds
 * is the shared state: moveLegacyFiles fills it, scanFiles sets the ids, and migrateTags reads
 * both. All of this runs on the IntentService worker thread, which blocks while the scanner works.
 */
package com.ls.iris.apps.hearingaid.migration;

import android.app.IntentService;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Pair;

import com.ls.iris.apps.hearingaid.migration.settings.SettingsFile;
import com.ls.iris.common.FolderType;
import com.ls.iris.common.StorageDirs;
import com.ls.iris.common.logging.Logger;
import com.ls.iris.engines.soundprocessing.storage.wav.WavFile;
import com.ls.iris.engines.soundprocessing.tags.AudioFileUtils;
import com.ls.iris.engines.soundprocessing.tags.Tag;
import com.ls.iris.engines.soundprocessing.tags.TagList;
import com.ls.soundamplifier.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MigrationService extends IntentService {

    static final String TAG = Logger.getTag(MigrationService.class);

    /**
     * Monitor that scanFiles waits on and the scan listener notifies. A new one is made on each
     * scanFiles call.
     */
    Object scanLock;
    /**
     * Keyed by the moved file's absolute path. first is the file under its unsuffixed target name,
     * used to find its settings. second is the media row id, which stays 0 until the scanner
     * reports one.
     */
    Map<String, Pair<File, Long>> audioIds;
    private MediaScannerConnection scanner;
    /**
     * Legacy settings files whose tags were written; cleanUp deletes them.
     */
    private List<File> migratedFiles;

    public MigrationService() {
        super("Migration Service");
    }

    /**
     * Joins every dot-separated part but the last and drops the dots between them. "take.wav"
     * gives "take", and "a.b.wav" gives "ab". A name without a dot gives "" because the loop runs
     * zero times.
     */
    private String stripExtension(String fileName) {
        String[] split = fileName.split("\\.");
        String name;
        if (split.length == 2) {
            name = split[0];
        } else {
            name = "";
            for (int i = 0; i < split.length - 1; i++) {
                name += split[i];
            }
        }
        return name;
    }

    private void sortByModified(List<File> files) {
        // Sorts newest first. The times are compared rather than subtracted, so a large gap can't
        // overflow the int result.
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File left, File right) {
                long ldt = left.lastModified();
                long rdt = right.lastModified();

                if (ldt < rdt) {
                    return 1;
                } else if (ldt > rdt) {
                    return -1;
                }
                return 0;
            }
        });
    }

    /**
     * Returns the last dot-separated part: "clip.v2.wav" gives "wav". A name without a dot gives
     * "".
     */
    private String getExtension(String fileName) {
        String[] split = fileName.split("\\.");
        String extension = "";
        if (split.length > 1) {
            extension = split[split.length - 1];
        }
        return extension;
    }

    private void scanFiles(List<File> files) {
        // Made before the empty check, so the field is set even when there is nothing to scan.
        scanLock = new Object();
        if (files == null || files.size() <= 0) {
            return;
        }
        final int size = files.size();

        // The base class counts down every report, failed ones included, through remaining. This
        // subclass counts only reports that carry a row id.
        final ScanCompletionListener listener = new ScanCompletionListener(scanLock, files.size()) {
            private int count = 0;

            @Override
            protected void onFileScanned(String path, long rowId) {
                // Only the id is replaced, and the unsuffixed file in first is kept. This needs
                // the scanner to report the same absolute path that was passed in, since that path
                // is the key.
                Pair<File, Long> pair = audioIds.get(path);
                audioIds.put(path, Pair.create(pair.first, rowId));
                ++count;
                if (count == size) {
                    //notify main thread scan completed
                    synchronized (scanLock) {
                        scanLock.notify();
                    }
                }
            }
        };
        scanner = new MediaScannerConnection(this, listener);
        scanner.connect();

        // Polls every 100 ms until the scanner service is bound. An interrupt returns before any
        // file is scanned, so every id stays 0.
        while (!scanner.isConnected()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
        }
        for (File file : files) {
            // A null MIME type lets the scanner infer the type from the extension.
            scanner.scanFile(file.getAbsolutePath(), null);
        }

        //wait for scan operations to complete
        synchronized (scanLock) {
            try {
                // Released once all files are reported, also when the reports came before this
                // wait; an interrupt also ends the wait.
                while (listener.remaining > 0) {
                    scanLock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Disconnects only after every report has come in or the wait was interrupted.
        scanner.disconnect();
    }

    private void runMigration() {
        Logger.info(TAG, "Migration started");
        migratedFiles = new ArrayList<File>();
        List<File> files = moveLegacyFiles();
        List<File> validFiles = new ArrayList<File>();
        for (File f : files) {
            // Hidden names, which include the ".name.settings" files, and non-WAV files are
            // dropped here. Settings files therefore move with the folder but are never scanned.
            if (!f.isHidden()) {
                if (f.getName().endsWith(".wav")) {
                    validFiles.add(f);
                }
            }
        }
        // The newest-first order sets the order in which files are scanned and their tags
        // migrated.
        sortByModified(validFiles);
        // Done before scanning because the media scanner skips a folder that holds a .nomedia
        // file.
        removeNoMedia();
        scanFiles(validFiles);
        migrateTags(validFiles);
        cleanUp();
        Logger.info(TAG, "Migration finished");
        stopSelf();
    }

    private void migrateTags(List<File> legacyFiles) {
        // A format string filled with each tag's 1-based index to give its label.
        final String labelFormat = this.getString(R.string.Tag_d);
        for (File legacyFile : legacyFiles) {
            // For a file renamed on collision, first is the unsuffixed target name. SettingsFile
            // throws IllegalStateException on Gingerbread and later when its settings file is
            // missing or holds no levels; such a file has no tags to migrate.
            File src = audioIds.get(legacyFile.getAbsolutePath()).first;
            SettingsFile settingsFile;
            try {
                settingsFile = new SettingsFile(src.getAbsolutePath());
            } catch (IllegalStateException e) {
                Logger.debug(TAG, "File " + legacyFile.getAbsolutePath() + " has no settings");
                continue;
            }
            File legacySettings = settingsFile.getSettingsFile();
            List<Long> tags = settingsFile.readLabels();
            TagList tagList = new TagList();
            if (!tags.isEmpty()) {
                Logger.debug(TAG, "File " + src.getAbsolutePath() + " has " + tags.size() + " tags");
                if (!legacyFile.getName().endsWith(".wav")) {
                    Logger.debug(TAG, "Not a wav file. Skipped " + legacyFile.getName());
                    continue;
                }
                WavFile wavFile = WavFile.open(legacyFile);
                float frames = 0;
                long durationMs = 0;
                try {
                    wavFile.open();
                    // Frames are data bytes over channels over bytes per sample. 176400 bytes in 2
                    // channels at 16 bits gives 176400 / 2 / 2 = 44100 frames.
                    frames = (float) wavFile.getDataSize() / wavFile.getChannels() / (wavFile.getBitsPerSample() / 8);
                    // At 44100 Hz, 44100 frames give (44100 / 44100) * 1000 = 1000 ms.
                    durationMs = (long) ((frames / wavFile.getSampleRate()) * 1000);
                    tagList.clear();
                    for (int i = 0; i < tags.size(); i++) {
                        // Each label, a sample offset, is scaled as a fraction of the frames onto
                        // the duration: 22050 of 44100 frames over 1000 ms gives 500 ms.
                        long position = (long) (((float) tags.get(i) / frames) * durationMs);
                        Tag t = new Tag(position);
                        t.setLabel(String.format(labelFormat, i + 1));
                        tagList.add(t);
                    }
                } catch (IOException e) {
                    // An unreadable header gives no positions, so the legacy labels are kept.
                    e.printStackTrace();
                    continue;
                } finally {
                    try {
                        wavFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                Logger.debug(TAG, "Tags: " + tagList.toString());

                // Still 0 when the scanner reported no URI for this path.
                long id = audioIds.get(legacyFile.getAbsolutePath()).second;
                if (id > 0) {
                    // The tag file is located by the media row id, not by the file path.
                    File tagFile = AudioFileUtils.tagFileFor(this, id);
                    try {
                        AudioFileUtils.writeTags(tagList, tagFile);
                        // The legacy settings file is marked for deletion only once its tags are
                        // written, so failed files keep their labels.
                        migratedFiles.add(legacySettings);
                    } catch (IOException e) {
                        Logger.warn(TAG, "Unable to migrate tags as IO exception occured");
                        e.printStackTrace();
                    }
                } else {
                    // Without a row id there is no tag file to write, so the tags are not written
                    // and the settings file stays.
                    Logger.warn(TAG, "Unable to migrate tags as audio id is " + id);
                }
            } else {
                Logger.debug(TAG, "File " + legacyFile.getAbsolutePath() + " has no tags");
            }
        }
    }

    private void cleanUp() {
        // .nomedia is removed again after migration as well as before the scan.
        removeNoMedia();
        if (migratedFiles != null) {
            for (File migratedFile : migratedFiles) {
                migratedFile.delete();
            }
        }
    }

    private void removeNoMedia() {
        // The recordings folder is the same target that moveLegacyFiles fills.
        File target = StorageDirs.getFolder(FolderType.RECORDINGS);
        File noMedia = new File(target, ".nomedia");
        if (noMedia.exists()) {
            noMedia.delete();
        }
    }

    /**
     * Covers two cases. When the target folder is missing, the whole source folder is renamed onto
     * it in one step. When both folders exist, each entry is moved on its own. Returned files are
     * paths under the target, and each is recorded in audioIds with id 0.
     */
    protected List<File> moveLegacyFiles() {
        File source = new File(Environment.getExternalStorageDirectory(), "SoundAmpLib");
        File target = StorageDirs.getFolder(FolderType.RECORDINGS);
        List<File> files = new ArrayList<File>();
        audioIds = new HashMap<String, Pair<File, Long>>();
        if (source.exists() && source.isDirectory() && !target.exists()) {
            // Paths are built under the target before the rename, because after it the files live
            // there.
            for (String name : source.list()) {
                File f = new File(target, name);
                files.add(f);
                audioIds.put(f.getAbsolutePath(), Pair.<File, Long>create(f, 0L));
            }
            if (!source.renameTo(target)) {
                // If the folder rename fails, nothing is returned, but audioIds keeps its entries.
                files.clear();
            }
        } else if (source.exists() && target.exists()) {
            String[] fileList = source.list();
            if (fileList != null) {
                for (String name : fileList) {
                    File targetFile = new File(target, name);
                    File fileToMove = targetFile;
                    // On a clash the index rises until a name is free. If "rec.wav" and
                    // "rec(1).wav" exist, the file is moved as "rec(2).wav".
                    if (targetFile.exists()) {
                        int i = 1;
                        String filename = targetFile.getName();
                        String extension = getExtension(name);
                        do {
                            String rename = stripExtension(filename) + "(" + i + ")";
                            rename = rename + "." + extension;
                            fileToMove = new File(target, rename);
                            i++;
                        } while (fileToMove.exists());
                    }
                    File f = new File(source, name);
                    // A failed move is logged and left out of both the list and the map.
                    if (!f.renameTo(fileToMove)) {
                        Logger.warn(TAG, "[FAIL] Unable to migrate file " + f.getAbsolutePath());
                    } else {
                        Logger.debug(TAG, "[OK] File " + f.getAbsolutePath() + " moved to " + fileToMove.getAbsolutePath());
                        // The key is the suffixed path, while first keeps the unsuffixed
                        // targetFile that migrateTags passes to SettingsFile.
                        audioIds.put(fileToMove.getAbsolutePath(), Pair.<File, Long>create(targetFile, 0L));
                        files.add(fileToMove);
                    }
                }
            }
            // File.delete removes a directory only when it is empty, so the folder stays if any
            // move failed.
            source.delete();
        }
        return files;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Other actions are ignored.
        if (intent.getAction().equals("com.ls.iris.apps.hearingaid.migration.ACTION_MIGRATE")) {
            runMigration();
        }
    }
}
