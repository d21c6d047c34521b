// Host stand-in: a Robolectric shadow of Visualizer that answers getCaptureSizeRange(), which the host
// leaves unimplemented (it returns null there), with the range a device reports, 128 to 1024 bytes.
// Everything else stays Robolectric's ShadowVisualizer. Bind it with
// @Config(shadows = VisualizerShadow.class) or the line "shadows=com.ls.iris.host.VisualizerShadow"
// in robolectric.properties.
package com.ls.iris.host;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

@Implements(Visualizer.class)
public class VisualizerShadow extends ShadowVisualizer {

    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[]{128, 1024};
    }
}
