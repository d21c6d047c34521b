/*
 * Checks that an alert shown as a fragment with only a neutral button still has that single button
 * after the activity is recreated. The test shows the alert, drains the main looper so the posted
 * work runs, recreates the activity and drains again so the rebuilt fragment makes its dialog. It
 * then finds the fragment by the title it was given.
 */
package com.ls.iris.common.logging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Alerts shown as fragments, which the activity rebuilds when it is recreated (a rotation). */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    @Test
    public void neutralOnlyAlertKeepsItsOneButtonWhenTheActivityIsRecreated() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        Dialogs.showAlertFragment(controller.get(), "Note", "Text", "Got it");
        shadowOf(Looper.getMainLooper()).idle();

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The tag looked up is the title passed to showAlertFragment, so the rebuilt fragment is
        // found under that same string.
        DialogFragment fragment = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("Note");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertEquals("Got it", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        // A positive button that is GONE shows the rebuilt dialog did not add a second button.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
    }
}
