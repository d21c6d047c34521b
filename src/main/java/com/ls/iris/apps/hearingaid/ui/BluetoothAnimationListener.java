/*
 * Handles one half of the headset-screen animation loop. When the Bluetooth animation ends, the
 * Bluetooth image is hidden and cleared, and the jack animation starts on the jack image.
 * JackAnimationListener then starts the Bluetooth one again, so the two alternate.
 */
package com.ls.iris.apps.hearingaid.ui;

import android.view.View;
import android.view.animation.Animation;

final class BluetoothAnimationListener implements Animation.AnimationListener {
    final ConnectHeadsetFragment owner;

    BluetoothAnimationListener(ConnectHeadsetFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        owner.bluetoothImage.setVisibility(View.INVISIBLE);
        owner.bluetoothImage.clearAnimation();
        owner.jackImage.setVisibility(View.VISIBLE);
        owner.jackImage.startAnimation(owner.jackAnimation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
