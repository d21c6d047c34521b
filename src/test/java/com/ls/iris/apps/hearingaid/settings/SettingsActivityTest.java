/*
 * Robolectric test that opens the settings screen with the sound service bound and sets each of
 * its first three list rows. After each step it checks the stored preference, the summary shown
 * and the helper getters. click taps a row, idles the main looper and returns the newest alert
 * dialog, which the step then drives.
 */
package com.ls.iris.apps.hearingaid.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ls.iris.apps.hearingaid.audio.SoundProcessingServiceImpl;
import com.ls.iris.apps.hearingaid.dialogs.RecordingHelper;
import com.ls.iris.apps.hearingaid.dialogs.ReplayController;
import com.ls.iris.apps.hearingaid.ui.SettingsActivity;
import com.ls.soundamplifier.R;

import com.ls.iris.host.HostStandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private AlertDialog click(ListView list, int position) {
        // No view is passed, and the position doubles as the row id.
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void storesAndShowsEachValue() {
        // Bound first, so the settings screen finds the service whose audio config sets the replay
        // limit.
        SoundProcessingServiceImpl service = HostStandIns.bindSoundService().get();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.getListView();
        assertFalse(RecordingHelper.isRecordOnStart(app));

        // Sound quality: pick 22050 Hz.
        click(list, 0).getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("22050", PreferenceManager.getDefaultSharedPreferences(app).getString("sound_quality_list", null));
        assertEquals("22050 Hz", activity.findPreference("sound_quality_list").getSummary().toString());

        // Replay duration: the slider runs from 1 up to what the bound service allows.
        AlertDialog slider = click(list, 1);
        // The limit comes from the same helper, fed the bound service's audio config.
        int max = ReplayController.calculateMaxDuration(app, service.getAudioConfig());
        assertEquals(String.valueOf(max), ((TextView) slider.findViewById(R.id.dialog_preference_textview_value_max)).getText().toString());
        SeekBar bar = (SeekBar) slider.findViewById(R.id.dialog_preference_seekbar_duration);
        // The bar counts from 0, so progress p means p + 1 seconds and max is one less than the
        // limit.
        assertEquals(max - 1, bar.getMax());
        assertEquals(0, bar.getProgress());
        // Progress 2 gives 3 seconds once the positive button stores it.
        bar.setProgress(2);
        slider.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ReplayController.getReplayDuration(app));
        assertEquals("3 seconds", activity.findPreference("replay_duration").getSummary().toString());

        // Record on start.
        click(list, 2);
        assertTrue(RecordingHelper.isRecordOnStart(app));
    }
}
