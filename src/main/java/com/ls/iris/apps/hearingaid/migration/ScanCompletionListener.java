/*
 * Counts down media scanner completion reports and notifies the shared lock when the last one
 * arrives. It gives subclasses a hook that receives each successfully scanned path with its row
 * id.
 */
package com.ls.iris.apps.hearingaid.migration;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.ls.iris.common.logging.Logger;

class ScanCompletionListener implements MediaScannerConnection.MediaScannerConnectionClient {

    /**
     * Starts at the number of files passed to the scanner. It is read by the thread waiting on the
     * lock.
     */
    int remaining = 0;
    private Object lock;

    public ScanCompletionListener(Object lock, int remaining) {
        this.remaining = remaining;
        this.lock = lock;
    }

    protected void onFileScanned(String path, long rowId) {
    }

    @Override
    public void onMediaScannerConnected() {
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // A null URI means the scan failed. The hook is skipped, but the report still counts
        // toward remaining.
        if (uri != null) {
            Logger.info(MigrationService.TAG, "File " + path + " has been added to library. Id: " + uri.getLastPathSegment());
            // The row id is the last URI segment, so a URI ending "/media/42" gives 42.
            onFileScanned(path, Long.parseLong(uri.getLastPathSegment()));
        }
        remaining--;
        if (remaining == 0) {
            //notify main thread scan completed
            synchronized (lock) {
                lock.notify();
            }
        }
    }

}
