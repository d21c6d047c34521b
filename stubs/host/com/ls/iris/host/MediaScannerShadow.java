// Host stand-in: a Robolectric shadow of MediaScannerConnection, whose media scanner the host lacks.
// connect() and isConnected() stay the framework's own (they take a client of the "media" provider,
// MediaStoreProvider). scanFile(path, mimeType) has that provider scan the file (its "scan_file"
// call adds or refreshes the file's row) and reports onScanCompleted(path, uri) from a scanner thread,
// as the device does, once the calling thread has gone to wait for it: callers such as
// MigrationService scan a batch and then block until the last report arrives.
// Bind it with @Config(shadows = MediaScannerShadow.class) or the line
// "shadows=com.ls.iris.host.MediaScannerShadow" in robolectric.properties.
package com.ls.iris.host;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@Implements(MediaScannerConnection.class)
public class MediaScannerShadow {

    /** How long a report waits for its caller to block before it is delivered anyway. */
    private static final long CALLER_WAIT_MS = 5000;

    @RealObject
    private MediaScannerConnection connection;

    private ExecutorService scannerThread;

    @Implementation
    protected void scanFile(final String path, String mimeType) {
        if (!connection.isConnected()) {
            throw new IllegalStateException("not connected to MediaScannerService");
        }
        Context context = ReflectionHelpers.getField(connection, "mContext");
        final MediaScannerConnection.MediaScannerConnectionClient client =
                ReflectionHelpers.getField(connection, "mClient");
        Bundle result = context.getContentResolver().call(MediaStore.AUTHORITY, "scan_file", path, null);
        final Uri uri = result == null ? null : (Uri) result.getParcelable(Intent.EXTRA_STREAM);
        if (client == null) {
            return;
        }
        if (scannerThread == null) {
            scannerThread = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "MediaScannerShadow");
                t.setDaemon(true);
                return t;
            });
        }
        final Thread caller = Thread.currentThread();
        scannerThread.execute(() -> {
            long deadline = System.currentTimeMillis() + CALLER_WAIT_MS;
            // The framework reports when the scan ends. This stub instead holds the report until
            // the caller is waiting or has ended, or until the deadline passes, and never sends it
            // if the scanner thread is interrupted.
            while (caller.getState() != Thread.State.WAITING && caller.getState() != Thread.State.TERMINATED
                    && System.currentTimeMillis() < deadline) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    return;
                }
            }
            client.onScanCompleted(path, uri);
        });
    }
}
