/*
 * Shows the connect-headset screen, which alternates an audio jack image and a Bluetooth image,
 * each with its own animation, and has a button wired to BluetoothSettingsClickListener. onCreate
 * loads both animations and attaches JackAnimationListener and BluetoothAnimationListener; when
 * one animation ends, its listener starts the other. onCreateView finds the two images, onStart
 * restarts the cycle from the jack, and onStop clears both animations. The package-private image
 * and animation fields are shared state that those listeners read and drive.
 */
package com.ls.iris.apps.hearingaid.ui;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ls.iris.apps.hearingaid.dialogs.Screen;
import com.ls.iris.apps.hearingaid.dialogs.ScreenProvider;
import com.ls.soundamplifier.R;

public class ConnectHeadsetFragment extends BaseHearingFragment implements ScreenProvider {
    ImageView jackImage;
    ImageView bluetoothImage;
    Animation jackAnimation;
    Animation bluetoothAnimation;

    @Override
    public Screen getScreen() {
        return Screen.CONNECT_HEADSET;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_insert_headphones, container, false);
        jackImage = (ImageView) view.findViewById(R.id.fragment_insert_headphones_imageview_jack);
        // Starts with only the jack image visible, matching the jack animation that onStart() starts
        // first.
        jackImage.setVisibility(View.VISIBLE);
        bluetoothImage = (ImageView) view.findViewById(R.id.fragment_insert_headphones_imageview_bluetooth);
        bluetoothImage.setVisibility(View.INVISIBLE);

        AssetManager assets = getActivity().getAssets();
        Button bluetoothButton = (Button) view.findViewById(
                R.id.fragment_insert_headphones_button_bluetooth);
                bluetoothButton.setTypeface(Typeface.createFromAsset(assets, "RobotoCondensed-Light.ttf"));
        bluetoothButton.setOnClickListener(new BluetoothSettingsClickListener(this));
        TextView textView = (TextView) view.findViewById(R.id.fragment_insert_headphones_textview_msg);
        textView.setTypeface(Typeface.createFromAsset(assets, "Roboto-Italic.ttf"));
        TextView subTitle = (TextView) view.findViewById(
                R.id.fragment_insert_headpgones_textview_msg_subtitle);
        subTitle.setTypeface(Typeface.createFromAsset(assets, "Roboto-LightItalic.ttf"));

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Animations are loaded in onCreate, which runs before onCreateView and onStart, so
        // onStart can rely on jackAnimation being set. Each listener holds this fragment and reads
        // its image fields when an animation ends.
        jackAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_audio_jack);
        jackAnimation.setAnimationListener(new JackAnimationListener(this));
        bluetoothAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_bluetooth);
        bluetoothAnimation.setAnimationListener(new BluetoothAnimationListener(this));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resets to the jack-first state in case an earlier cycle left the Bluetooth image
        // showing. Starting the jack animation begins the alternation, which continues until
        // onStop clears both animations.
        bluetoothImage.setVisibility(View.INVISIBLE);
        bluetoothImage.clearAnimation();
        jackImage.setVisibility(View.VISIBLE);
        jackImage.startAnimation(jackAnimation);
    }

    @Override
    public void onStop() {
        // Clears both animations and leaves the jack image visible, ready for the next onStart().
        super.onStop();
        jackImage.setVisibility(View.VISIBLE);
        jackImage.clearAnimation();
        bluetoothImage.setVisibility(View.INVISIBLE);
        bluetoothImage.clearAnimation();
    }
}
