// Host stand-ins: registers the MediaStore provider stand-in for a test or a launch under Robolectric.
// Call HostStandIns.install() before the app's code runs (a test's @Before, or the launcher before it
// starts MainActivity). The media-scanner shadow is bound by Robolectric's configuration, not here:
// @Config(shadows = MediaScannerShadow.class) on the test, or "shadows=com.ls.iris.host.MediaScannerShadow"
// in robolectric.properties.
package com.ls.iris.host;

import android.provider.MediaStore;

import org.robolectric.Robolectric;

public final class HostStandIns {

    private HostStandIns() {
    }

    /** Registers a fresh, empty MediaStoreProvider for authority "media" and returns it. */
    public static MediaStoreProvider install() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }
}
