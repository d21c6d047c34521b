/*
 * When the jack animation ends, this listener hides and clears the jack image, shows the Bluetooth
 * image and starts its animation on the owning ConnectHeadsetFragment. BluetoothAnimationListener
 * does the reverse, so the two images keep alternating.
 */
package com.ls.iris.apps.hearingaid.ui;

import android.view.View;
import android.view.animation.Animation;

final class JackAnimationListener implements Animation.AnimationListener {
    final ConnectHeadsetFragment owner;

    JackAnimationListener(ConnectHeadsetFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        owner.jackImage.setVisibility(View.INVISIBLE);
        owner.jackImage.clearAnimation();
        owner.bluetoothImage.setVisibility(View.VISIBLE);
        owner.bluetoothImage.startAnimation(owner.bluetoothAnimation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
