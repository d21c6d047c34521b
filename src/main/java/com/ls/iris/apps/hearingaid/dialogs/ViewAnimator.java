/*
 * Applies the target visibility at once and then plays a resource animation on the view, so the
 * view's state never waits for the animation.
 */
package com.ls.iris.apps.hearingaid.dialogs;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

/**
 * Changes a view's visibility with an animation from the resources.
 */
public class ViewAnimator {

    public static void animateVisibility(Context context, View view, int visibility, int animationId) {
        view.setVisibility(visibility);
        view.startAnimation(AnimationUtils.loadAnimation(context, animationId));
    }
}
