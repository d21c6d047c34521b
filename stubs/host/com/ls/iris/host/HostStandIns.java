// Host stand-ins: registers the MediaStore provider stand-in for a test or a launch under Robolectric.
// Call HostStandIns.install() before the app's code runs (a test's @Before, or the launcher before it
// starts MainActivity). The media-scanner shadow is bound by Robolectric's configuration, not here:
// @Config(shadows = MediaScannerShadow.class) on the test, or "shadows=com.ls.iris.host.MediaScannerShadow"
// in robolectric.properties.
package com.ls.iris.host;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.MediaStore;

import com.ls.iris.apps.hearingaid.audio.SoundProcessingServiceImpl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

public final class HostStandIns {

    private HostStandIns() {
    }

    /** Registers a fresh, empty MediaStoreProvider for authority "media" and returns it. */
    public static MediaStoreProvider install() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** Creates the sound service and, as Android would, hands its binder to whoever binds it. */
    public static ServiceController<SoundProcessingServiceImpl> bindSoundService() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<SoundProcessingServiceImpl> controller =
                Robolectric.buildService(SoundProcessingServiceImpl.class).create();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SoundProcessingServiceImpl.class), controller.get().onBind(new Intent()));
        return controller;
    }
}
