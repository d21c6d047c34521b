/*
 * Runs the live amplification screen: the fragment binds to the sound processing service and
 * streams microphone audio through it with an adjustable volume. It also records the stream to a
 * file, with time tags, replay of recent audio and save or discard. The fragment holds the bound
 * service, the current AudioConfig and the recording file, and keeps them in step with the service
 * through local broadcasts for recording state, elapsed time, low disk space and replay state.
 * Controls stay disabled until the service connects. Lifecycle callbacks move the service into and
 * out of foreground mode and save the amplification level.
 */
package com.ls.iris.apps.hearingaid.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ls.iris.apps.hearingaid.audio.AudioManagementService;
import com.ls.iris.apps.hearingaid.audio.SoundProcessingServiceImpl;
import com.ls.iris.apps.hearingaid.dialogs.Analytics;
import com.ls.iris.apps.hearingaid.dialogs.AmplifyPrefs;
import com.ls.iris.apps.hearingaid.dialogs.AppEvent;
import com.ls.iris.apps.hearingaid.dialogs.BackgroundNotifications;
import com.ls.iris.apps.hearingaid.dialogs.NoSpaceListener;
import com.ls.iris.apps.hearingaid.dialogs.NotificationBuilder;
import com.ls.iris.apps.hearingaid.dialogs.PurchaseDialogs;
import com.ls.iris.apps.hearingaid.dialogs.PurchaseListener;
import com.ls.iris.apps.hearingaid.dialogs.RecordingHelper;
import com.ls.iris.apps.hearingaid.dialogs.ReplayController;
import com.ls.iris.apps.hearingaid.dialogs.ReplayListener;
import com.ls.iris.apps.hearingaid.dialogs.ReplayTask;
import com.ls.iris.apps.hearingaid.dialogs.SaveListener;
import com.ls.iris.apps.hearingaid.dialogs.Screen;
import com.ls.iris.apps.hearingaid.dialogs.UserAction;
import com.ls.iris.apps.hearingaid.dialogs.ViewAnimator;
import com.ls.iris.apps.hearingaid.ui.view.ButtonReplay;
import com.ls.iris.apps.hearingaid.ui.view.TextSeekBar;
import com.ls.iris.common.logging.Browser;
import com.ls.iris.common.logging.Dialogs;
import com.ls.iris.common.logging.InputCallback;
import com.ls.iris.common.logging.Logger;
import com.ls.iris.common.logging.Toaster;
import com.ls.iris.engines.soundprocessing.AudioConfig;
import com.ls.iris.engines.soundprocessing.RecordingState;
import com.ls.iris.engines.soundprocessing.ServiceBinder;
import com.ls.iris.engines.soundprocessing.output.OutputFormat;
import com.ls.iris.engines.soundprocessing.output.recording.Recording;
import com.ls.iris.engines.soundprocessing.tags.Tag;
import com.ls.iris.engines.soundprocessing.tags.TagList;
import com.ls.iris.engines.soundprocessing.tags.TagSaveTask;
import com.ls.iris.engines.soundprocessing.receivers.ReplayStateChangedReceiver;
import com.ls.iris.view.WaveformView;
import com.ls.soundamplifier.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class AmplifyFragment extends BaseHearingFragment {
    private static final String TAG = Logger.getTag(AmplifyFragment.class);
    /**
     * Null until onServiceBound runs, so every method that touches it either checks for null or is
     * reached only from controls that onServiceBound enables.
     */
    SoundProcessingServiceImpl service;
    /**
     * Target file of the current recording. It is set from the RECORDING broadcast, cleared on
     * IDLE and kept across recreation under "mAudioFile"; tag saving and remaining-time lookups
     * use it.
     */
    private File audioFile;
    private boolean autoRecordOnStart;
    /**
     * Recording time as of the last time broadcast, in milliseconds; new tags are stamped with it.
     */
    private long elapsedMillis;
    private RecordingHelper recordingStore;
    private AudioConfig audioConfig;
    private FragmentCallback callbacks;
    private ServiceConnectionHandler serviceConnection;
    private RecordStateReceiver recordStateReceiver;
    private RecordingTimeReceiver recordingTimeReceiver;
    private NoDiskSpaceReceiver noDiskSpaceReceiver;
    private ReplayStateChangedReceiver replayStateReceiver;
    private TextView recordTimeView;
    private TextView remainingTimeView;
    WaveformView waveform;
    TagList tags;
    Button recordButton;
    private ButtonReplay replayButton;
    private TextSeekBar amplificationBar;

    public AmplifyFragment() {
    }

    /**
     * Reads the quality preference as a sample rate, default 44100. The config is created on first
     * use, and after that it is changed only when the stored rate differs, so repeated calls with
     * the same preference do nothing.
     */
    private void applySoundQuality() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int sampleRate = Integer.valueOf(prefs.getString("sound_quality_list", "44100"));

        if (audioConfig != null) {
            if (audioConfig.getSampleRate() != sampleRate) {
                applySampleRate(prefs, sampleRate);
            }
        } else {
            audioConfig = AudioConfig.createDefault();
            applySampleRate(prefs, sampleRate);
        }
    }

    @Override
    public Screen getScreen() {
        return Screen.AMPLIFY;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout is not attached here; the views are wired and
        // disabled in bindViews.
        View v = inflater.inflate(R.layout.fragment_amplify, null);

        this.bindViews(v);

        return v;
    }

    private void invalidateMenu() {
        this.getActivity().invalidateOptionsMenu();
    }

    /**
     * Each receiver gets this fragment so it can call back into it; the replay receiver reports
     * through a ReplayProgressDialog built on this fragment.
     */
    protected void initReceivers() {
        recordStateReceiver = new RecordStateReceiver(this);
        recordingTimeReceiver = new RecordingTimeReceiver(this);
        noDiskSpaceReceiver = new NoDiskSpaceReceiver(this);
        replayStateReceiver = new ReplayStateChangedReceiver(new ReplayProgressDialog(this));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // An activity that does not implement FragmentCallback leaves callbacks null, and the
        // recording-state handlers check for that.
        if (activity instanceof FragmentCallback) {
            this.callbacks = (FragmentCallback) activity;
        }
    }

    /**
     * If the config rejects the rate, the preference is reset to 44100 so the next read gets a
     * value the config takes. A bound service is then sent the config, but applyAudioConfig skips
     * this while a recording is running.
     */
    protected void applySampleRate(SharedPreferences sp, int sampleRate) {

        try {
            audioConfig.setSampleRate(sampleRate);
        } catch (IllegalArgumentException e) {
            Logger.warn(TAG, "Unsupported sample rate " + sampleRate);
            sp.edit().putString("sound_quality_list", "44100").apply();
        }

        if (service != null) {
            applyAudioConfig();
        }
    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);

        // The tag list and connection handler are built before binding, because the connection
        // needs the handler and tags may arrive once the service connects.
        this.tags = new TagList();
        this.serviceConnection = new ServiceConnectionHandler(this);

        if (args != null) {
            if (args.containsKey("mAudioFile")) {
                audioFile = (File) args.getSerializable("mAudioFile");
            }
        }

        this.bindRecordingService();

        this.initReceivers();
        this.registerReceivers();

        // audioConfig has to exist before onServiceBound, which pushes it to the service.
        this.applySoundQuality();
        this.setHasOptionsMenu(true);
    }

    protected void bindRecordingService() {
        this.getActivity().bindService(new Intent(getActivity(), SoundProcessingServiceImpl.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    protected void unbindRecordingService() {
        this.getActivity().unbindService(serviceConnection);
    }

    /**
     * Called once the bind completes. It expects the views from onCreateView and the flag from
     * onActivityCreated to be in place. It sends the config and the current slider level, starts
     * looping playback and feeds captured audio to the waveform, then enables the controls that
     * bindViews disabled.
     */
    protected void onServiceBound(IBinder service) {
        this.service = (SoundProcessingServiceImpl) ((ServiceBinder) service).getService();

        this.applyAudioConfig();
        this.onAmplificationChanged(this.amplificationBar, this.amplificationBar.getProgress(), false);
        this.service.enableLooping();
        this.service.setCaptureCallback(new WaveformFeeder(this.waveform));
        this.service.setProcessingEnabled(true);

        this.amplificationBar.setEnabled(true);
        this.recordButton.setEnabled(true);

        // A service that is already recording, for example after the fragment was recreated,
        // restores the Stop label and time display without starting anything.
        if (this.isRecording()) {
            this.setRecordButtonText(R.string.Stop);
            this.setTimeVisible(true);
            this.setBusy(true);
            this.callbacks.onDismiss();
        }

        this.replayButton.setEnabled(true);

        // Auto-record starts only when no recording is running, so reconnecting during a recording
        // does not start a second one.
        if (autoRecordOnStart && !isRecording()) {
            startNewRecording();
        }
    }

    public CharSequence getTitleText() {
        if (service != null && service.isRecording()) {
            return this.getString(R.string.Recording_);
        }

        return this.getString(R.string.app_name);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        new MenuInflater(this.getActivity()).inflate(R.menu.fragment_amplify, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The add-tag action is shown only while the service records, because tags are stamped
        // with the recording time; invalidateMenu calls re-run this check.
        MenuItem item = menu.findItem(R.id.action_tag_add);

        if (service != null && service.isRecording()) {
            item.setVisible(true);
        } else {
            item.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed;

        switch (item.getItemId()) {
            case R.id.action_tag_add:
                this.addTag(item);

                processed = true;
                break;

            default:
                processed = super.onOptionsItemSelected(item);
        }

        return processed;
    }

    /**
     * The button stays disabled until a recording state broadcast re-enables it, in
     * onRecordingStarted or showIdleState, or a failed start does. Double taps cannot start or
     * stop twice.
     */
    protected void onRecordClick(View view) {
        if (service != null) {
            view.setEnabled(false);

            if (service.isRecording()) {
                this.stopRecording();
            } else {
                this.startNewRecording();
            }
        }
    }

    /**
     * Maps slider progress to a volume factor; for example, progress 150 gives 1.5 and progress
     * 100 gives 1.0.
     */
    protected void onAmplificationChanged(TextSeekBar bar, int progress, boolean fromUser) {
        if (this.service != null) {
            this.service.setVolume(progress / 100f);
        }
    }

    protected void registerReceivers() {
        // Registered on the application context's manager; unregisterReceivers must use the same
        // instance.
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this.getActivity().getApplicationContext());

        manager.registerReceiver(recordStateReceiver, recordStateReceiver.createFilter());
        manager.registerReceiver(recordingTimeReceiver, recordingTimeReceiver.createFilter());
        manager.registerReceiver(noDiskSpaceReceiver, noDiskSpaceReceiver.createFilter());
        manager.registerReceiver(replayStateReceiver, replayStateReceiver.getFilter());
    }

    protected void unregisterReceivers() {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this.getActivity().getApplicationContext());

        manager.unregisterReceiver(recordStateReceiver);
        manager.unregisterReceiver(recordingTimeReceiver);
        manager.unregisterReceiver(noDiskSpaceReceiver);
        manager.unregisterReceiver(replayStateReceiver);
    }

    /**
     * Replays the service's buffer of recent audio using the current config's rate, channel and
     * encoding. Looping playback is paused while the replay runs so the two outputs do not
     * overlap. The button is re-enabled only when the replay ends.
     */
    protected void onReplayClick(final View view) {
        Analytics.trackAction(this, UserAction.REPLAY);

        if (service != null) {
            byte[] audioData = service.getReplayBytes();
            ReplayController controller = new ReplayController(getActivity());

            view.setEnabled(false);

            controller.showReplayDialog(audioData, audioConfig.getSampleRate(), audioConfig.getOutputChannelConfig(), audioConfig.getEncoding(), new ReplayListener() {
                @Override
                public void onStart(ReplayTask task) {
                    service.disableLooping();
                }

                @Override
                public void onEnd(ReplayTask task) {
                    service.enableLooping();

                    view.setEnabled(true);
                }
            });
        }
    }

    /**
     * The service's recording is stopped before the file is saved under the chosen title.
     */
    protected void onSaveConfirmed(Recording recording, String fileTitle) {
        this.releaseRecordingService();

        RecordingHelper.saveRecording(this.getActivity(), recording, fileTitle);

        setBusy(false);

        Toast.makeText(getActivity(), R.string.Recording_has_been_saved, Toast.LENGTH_SHORT).show();
    }

    private void setTimeVisible(boolean visible) {
        if (visible) {
            ViewAnimator.animateVisibility(getActivity(), recordTimeView, View.VISIBLE, R.anim.fragment_amplify_textview_time_in);
            ViewAnimator.animateVisibility(getActivity(), remainingTimeView, View.VISIBLE, R.anim.fragment_amplify_textivew_time_remaining_in);
        } else {
            ViewAnimator.animateVisibility(getActivity(), recordTimeView, View.INVISIBLE, R.anim.fragment_amplify_textview_time_out);
            ViewAnimator.animateVisibility(getActivity(), remainingTimeView, View.INVISIBLE, R.anim.fragment_amplify_textivew_time_remaining_out);
        }
    }

    /**
     * On Ice Cream Sandwich and later, the button turns 90 degrees in 150 ms, the text is swapped
     * while the button is edge-on, and it turns back. If the label already matches, nothing
     * happens, so repeated state broadcasts do not replay the flip.
     */
    @SuppressLint("NewApi")
    private void setRecordButtonText(final int res) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (!recordButton.getText().equals(getString(res))) {
                recordButton.animate().rotationY(90f).setDuration(150).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        recordButton.setText(res);

                        recordButton.animate().rotationY(0f).setDuration(150).setListener(null).start();
                    }
                }).start();
            }
        } else {
            recordButton.setText(res);
        }
    }

    /**
     * With three tags already present the purchase dialog opens instead, so at most three tags are
     * kept per recording.
     */
    private void addTag(MenuItem item) {
        // лимит тегов: при превышении предлагаем покупку
        if (tags.size() >= 3) {
            Analytics.trackEvent(this, AppEvent.LIMIT_REACHED_TAG);
            showTagLimitDialog();
        } else {
            Analytics.trackAction(this, UserAction.ADD_TAG);

            // The id returned by the waveform is kept so a cancelled dialog can remove exactly
            // this marker.
            final long lastTag = waveform.addTag(-1);
            // The default label counts from one: with two tags already present it formats Tag_d
            // with 3.
            final String tagLabel = String.format(getString(R.string.Tag_d), tags.size() + 1);
            final Tag tag = new Tag(elapsedMillis);

            tag.setLabel(tagLabel);
            // The tag is stored before the label dialog so it keeps the time of the tap, not the
            // time the dialog closes.
            tags.add(tag);

            Dialogs.showInputDialog(this.getActivity(), this.getString(R.string.New_tag), this.getString(R.string.Tag_label), tagLabel, new InputCallback() {
                @Override
                public void onInput(DialogInterface dialog, int which, String res) {
                    switch (which) {
                        case AlertDialog.BUTTON_NEGATIVE:
                            // ввод отменён: убираем тег с вейвформы и из списка
                            waveform.removeTag(lastTag);
                            tags.remove(tag);

                            Toast.makeText(getActivity(), R.string.Tag_has_not_been_added, Toast.LENGTH_SHORT).show();
                            saveTags();
                            break;

                        case AlertDialog.BUTTON_POSITIVE:
                            tag.setLabel(res);

                            saveTags();

                            Toast.makeText(getActivity(), R.string.Tag_has_been_added, Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            });
        }
    }

    /**
     * Assumes the service is bound; the only caller is reached from the save dialog, which needs a
     * bound service.
     */
    private void releaseRecordingService() {
        if (service.isRecording()) {
            service.stopRecording();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // autoRecordOnStart is read here and used later in onServiceBound.
        this.recordingStore = new RecordingHelper(getActivity());
        this.autoRecordOnStart = RecordingHelper.isRecordOnStart(getActivity());

        if (autoRecordOnStart) {
            Logger.info(TAG, "Auto record on start [ENABLED]");
        } else {
            Logger.info(TAG, "Auto record on start [DISABLED");
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // A service that is not yet bound is handled in onServiceBound instead.
        if (service != null) {
            boolean amplifying = service.isLooping();
            boolean recording = service.isRecording();

            // Quality settings may have changed while the screen was hidden; they are re-read only
            // when no recording runs, because applyAudioConfig would skip them anyway.
            if (!recording) {
                this.applySoundQuality();
            }

            // Recording keeps looping on. Looping that continued in the background only needs the
            // service taken out of foreground mode. Looping stopped by onStop is restarted.
            if (recording) {
                if (!service.isLooping()) {
                    service.enableLooping();
                }
            } else if (amplifying) {
                service.stopForeground(true);
            } else {
                service.enableLooping();
            }

            BackgroundNotifications.cancelBackgroundNotification(this.getActivity());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored under the same key that onCreate reads back.
        outState.putSerializable("mAudioFile", audioFile);
    }

    @Override
    public void onStop() {
        super.onStop();

        if (service != null) {
            // Request code 1 and FLAG_UPDATE_CURRENT match startRecording, so the notification
            // reopens this activity with its current intent.
            PendingIntent contentIntent = PendingIntent.getActivity(this.getActivity(), 1, this.getActivity().getIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
            // Captured before the recording branch. A hidden screen can therefore both move the
            // recording into the foreground and stop the amplification.
            boolean amplifying = service.isLooping();
            Notification notification;

            if (service.isRecording()) {
                Analytics.trackEvent(this, AppEvent.STARTED_RECORDING_IN_BG);

                notification = NotificationBuilder.buildNotification(this.getActivity(), this.getActivity().getString(R.string.Recording_), R.drawable.ic_stat_record, contentIntent);

                service.startForeground(1, notification);
            }

            if (amplifying && !SoundProcessingServiceImpl.backgroundAmplifyAllowed) {
                service.disableLooping();

                Analytics.trackEvent(this, AppEvent.STOPPED_AMPLIFY_IN_BG);

                // по сабходу игнорируем в случае выхода из приложения
                if (!this.getActivity().isFinishing()) {
                    BackgroundNotifications.showBackgroundNotification(this);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Syncs the replay length from the stored setting. The button label is rebuilt only when
        // the value changed, using the plural form for that count of seconds.
        if (service != null) {
            int serviceDuration = service.getReplayDuration();
            int currentDuration = ReplayController.getReplayDuration(getActivity());

            if (serviceDuration != currentDuration) {
                service.setReplayDuration(currentDuration);

                String pattern = getResources().getQuantityString(R.plurals.replay_nlast_N_sec, currentDuration);

                replayButton.setTextStyled(String.format(pattern, currentDuration));
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (service != null) {
            // The service's volume is stored, and bindViews reads it back to set the slider when
            // the view is next built.
            float value = service.getVolume();

            AmplifyPrefs.setAmplifyRate(getActivity(), value);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Reverses the registration and binding done in onCreate, so both must stay paired with
        // it.
        this.unregisterReceivers();
        this.unbindRecordingService();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so the recording-state handlers do not call into a detached activity.
        this.callbacks = null;
    }

    private void bindViews(View view) {
        waveform = (WaveformView) view.findViewById(R.id.fragment_amplify_waveform);
        waveform.setTagDrawable(R.drawable.ic_stat_tag);

        replayButton = (ButtonReplay) view.findViewById(R.id.fragment_amplify_button_replay);
        replayButton.setOnClickListener(new ReplayClickRelay(this));

        // The label is built from the stored replay length, for example the plural pattern for 10
        // formatted with 10.
        int duration = ReplayController.getReplayDuration(getActivity());

        replayButton.setTextStyled(String.format(getResources().getQuantityString(R.plurals.replay_nlast_N_sec, duration), duration));

        recordButton = (Button) view.findViewById(R.id.fragment_amplify_button_record);
        recordButton.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "RobotoCondensed-Regular.ttf"));
        recordButton.setOnClickListener(new RecordClickRelay(this));

        amplificationBar = (TextSeekBar) view.findViewById(R.id.fragment_amplify_seekbar_amplification);
        amplificationBar.setOnSeekBarChangeListener(new AmplificationSeekListener(this));
        // The stored rate is scaled to slider progress and truncated; 1.25 gives 125.
        amplificationBar.setProgress((int) (AmplifyPrefs.getAmplifyRate(getActivity()) * 100));

        recordTimeView = (TextView) view.findViewById(R.id.fragment_amplify_textview_recordtime);
        recordTimeView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "RobotoCondensed-Regular.ttf"));
        recordTimeView.setVisibility(View.INVISIBLE);

        remainingTimeView = (TextView) view.findViewById(R.id.fragment_amplify_textview_remaining);
        remainingTimeView.setVisibility(View.INVISIBLE);

        // Controls stay disabled until onServiceBound enables them, so no click reaches a null
        // service.
        recordButton.setEnabled(false);
        replayButton.setEnabled(false);
        amplificationBar.setEnabled(false);
    }

    /**
     * Called from the state receiver. IDLE and RECORDING update the whole screen, while PAUSED
     * only refreshes the menu so the tag action hides.
     */
    public void handleRecordingState(Intent intent) {
        RecordingState state = (RecordingState) intent.getSerializableExtra("extra.recording.state");

        switch (state) {
            case IDLE:
                showIdleState();
                break;

            case RECORDING:
                onRecordingStarted(intent.getStringExtra("extra.recording.file.path"));
                break;

            case PAUSED:
                invalidateMenu();
                break;

            default:
                Logger.warn(TAG, "Unknown recording state " + state.name());
                break;
        }
    }

    /**
     * Clears the current file, restores the Record label and calls onConfirm on the activity. It
     * then re-reads quality settings and pushes the config again; the service was skipped while
     * recording, so changes made during the recording apply now.
     */
    private void showIdleState() {
        setTimeVisible(false);
        setRecordButtonText(R.string.Record);

        audioFile = null;

        this.invalidateMenu();

        if (callbacks != null) {
            callbacks.onConfirm();
        }

        this.applySoundQuality();

        recordButton.setEnabled(true);

        this.applyAudioConfig();
    }


    /**
     * The file path from the broadcast becomes the target for tag saving and remaining-time
     * lookups.
     */
    private void onRecordingStarted(String filePath) {
        this.audioFile = new File(filePath);

        setTimeVisible(true);
        setRecordButtonText(R.string.Stop);
        invalidateMenu();

        if (callbacks != null) {
            callbacks.onDismiss();
        }

        recordButton.setEnabled(true);
    }

    public void showTagLimitDialog() {
        PurchaseDialogs.showSetLimitDialog(this.getActivity(), new PurchaseListener() {
            @Override
            public void onDecline() {
                Analytics.trackAction(AmplifyFragment.this, UserAction.NO_THANKYOU);
            }

            @Override
            public void onConfirm() {
                Analytics.trackAction(AmplifyFragment.this, UserAction.BUY);

                Browser.openUrl(getActivity(), "market://details?id=com.ls.iris.apps.hearingaid");
            }

            @Override
            public void onDismiss() {
                Analytics.trackAction(AmplifyFragment.this, UserAction.CLOSE);
            }
        });
    }

    /**
     * Writes the whole tag list next to the current file in the background. onPostExecute runs on
     * the UI thread, where an error dialog is shown if saving fails.
     */
    protected void saveTags() {
        new TagSaveTask(getActivity(), tags, audioFile) {
            @Override
            protected void onPostExecute(Boolean result) {
                if (result == Boolean.FALSE) {
                    Dialogs.showDismissDialog(AmplifyFragment.this.getActivity(), AmplifyFragment.this.getActivity().getString(R.string.Error),
                            AmplifyFragment.this.getActivity().getString(R.string.Unable_to_save_tag), null);
                }
            }
        }.execute();
    }

    /**
     * Reports false while unbound, so callers need no null check.
     */
    public boolean isRecording() {
        return service != null ? service.isRecording() : false;
    }

    /**
     * Clears the previous recording's tags and waveform markers and resets the time display to
     * 0:00:00 before the service starts.
     */
    protected void startNewRecording() {
        File file = RecordingHelper.createRecordingFile(this.getActivity());

        tags.clear();

        waveform.setTags(new ArrayList<Long>());

        // Its time, and so the position of a tag set before the first time update, starts from 0.
        elapsedMillis = 0;
        recordTimeView.setText(formatDuration(0));

        this.startRecording(file);
        // Refreshes the menu so onPrepareOptionsMenu can show the tag action.
        this.invalidateMenu();
    }

    /**
     * The recording is paused first, so nothing is captured while the save dialog is open. Save
     * stops and stores it, discard stops and deletes it, and cancel resumes it.
     */
    protected void stopRecording() {
        Analytics.trackAction(this, UserAction.STOP_RECORD);

        this.pauseRecording();

        // The Recording is captured before the dialog so the save and discard handlers act on this
        // recording.
        final Recording recording = service.getCurrentRecording();

        recordingStore.showSaveDialog(recording.getName(), new SaveListener() {
            @Override
            public void onSave(String fileTitle) {
                onSaveConfirmed(recording, fileTitle);
            }

            @Override
            public void onDiscard() {
                discardRecording();
            }

            @Override
            public void onCancel() {
                resumeRecording();
            }
        });
    }

    /**
     * The pause state is checked first, so calling this on an already paused recording, as from
     * showNoSpaceDialog, does not pause twice.
     */
    protected void pauseRecording() {
        if (!service.isPaused()) {
            service.pauseRecording();
        }

    }

    protected void resumeRecording() {
        if (service.isPaused()) {
            service.resumeRecording();
        }

        // The menu is refreshed so the tag action shows again after resuming.
        invalidateMenu();
    }

    protected void discardRecording() {
        // stopRecording returns the finished Recording, which is then deleted through
        // RecordingHelper.
        Recording recording = service.stopRecording();

        RecordingHelper.deleteRecording(getActivity(), recording);

        Toast.makeText(getActivity(), R.string.Recording_has_not_been_saved, Toast.LENGTH_SHORT).show();
    }

    /**
     * Pauses capture while disk space is low. Choosing save goes through stopRecording, which
     * opens the normal save dialog; choosing discard deletes the recording.
     */
    public void showNoSpaceDialog() {
        Analytics.trackEvent(this, AppEvent.NO_DISK_SPACE_LEFT);

        this.pauseRecording();

        Analytics.trackEvent(this, AppEvent.DIALOG_NO_DISK_SPACE_LEFT_APPEARED);

        recordingStore.showNoSpaceDialog(new NoSpaceListener() {
            @Override
            public void onSave() {
                Analytics.trackAction(AmplifyFragment.this, UserAction.SAVE);

                stopRecording();
            }

            @Override
            public void onDiscard() {
                Analytics.trackAction(AmplifyFragment.this, UserAction.DISCARD);

                discardRecording();
            }
        });
    }

    /**
     * The service reports remaining time in seconds; it is converted to milliseconds here and back
     * to seconds for display. The remaining label is updated only when the value is positive, so a
     * zero or unknown value leaves the old text. The elapsed time is stored last; 75 seconds gives
     * 75000 ms for the next tag.
     */
    public void updateRecordTime(int seconds) {
        long remainingMillis = 0l;

        if (audioFile != null && service != null) {
            remainingMillis = TimeUnit.SECONDS.toMillis(service.getAvailableRecordingTime(audioFile));
        }

        if (audioFile == null) {
            Logger.warn(TAG, "mAudioFile == null");
        }

        recordTimeView.setText(formatDuration(seconds));

        if (remainingMillis > 0) {
            remainingTimeView.setText(String.format(getString(R.string.Remaining_s), formatDuration(TimeUnit.MILLISECONDS.toSeconds(remainingMillis))));
        }

        this.elapsedMillis = TimeUnit.SECONDS.toMillis(seconds);
    }

    /**
     * Splits seconds into hours, minutes and seconds; 3725 gives 1 hour, 62 − 60 = 2 minutes and
     * 3725 − 3600 − 120 = 5 seconds, shown as "1:02:05".
     */
    private String formatDuration(long seconds) {
        long hours = TimeUnit.SECONDS.toHours(seconds);
        long minutes = TimeUnit.SECONDS.toMinutes(seconds) - TimeUnit.HOURS.toMinutes(hours);

        seconds = seconds - TimeUnit.HOURS.toSeconds(hours) - TimeUnit.MINUTES.toSeconds(minutes);

        return String.format("%d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Enables the microphone and starts a WAV recording whose notification reopens this activity,
     * then registers the file with a starting duration of 0.
     */
    private void startRecording(File file) {
        Analytics.trackAction(this, UserAction.START_RECORD);

        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        int requestCode = 1;

        PendingIntent contentIntent = PendingIntent.getActivity(this.getActivity(), requestCode, this.getActivity().getIntent(), flag);

        try {
            service.setMicEnabled(true);
            service.startRecording(OutputFormat.WAV, file, contentIntent);

            AudioManagementService.registerRecording(getActivity(), file, file.getName(), 0l);
        } catch (IllegalStateException e) {
            Toaster.showToast(getActivity(), "App bug");

            e.printStackTrace();
            recordButton.setEnabled(true);
        } catch (IOException e) {
            Toaster.showToast(getActivity(), "App bug");

            e.printStackTrace();
            recordButton.setEnabled(true);
        }
    }

    /**
     * The purchase dialog opens only when the intent came from the background notification that
     * onStop posts.
     */
    public void showFullVersionIfNeeded(Intent intent) {
        if (BackgroundNotifications.isBackgroundIntent(intent)) {
            this.showFullVersionRequired();
        }
    }

    protected void showFullVersionRequired() {
        Analytics.trackEvent(this, AppEvent.DIALOG_FULL_VERSION_REQUIRED_APPEARED);

        PurchaseDialogs.showBuyFullVersionDialog(this.getActivity(), new PurchaseListener() {
            @Override
            public void onDecline() {
                Analytics.trackAction(AmplifyFragment.this, UserAction.NO_THANKYOU);
            }

            @Override
            public void onConfirm() {
                Analytics.trackAction(AmplifyFragment.this, UserAction.BUY);
                Browser.openUrl(getActivity(), "market://details?id=com.ls.iris.apps.hearingaid");
            }

            @Override
            public void onDismiss() {
                Analytics.trackAction(AmplifyFragment.this, UserAction.CANCEL);
            }
        });
    }

    /**
     * Expects a bound service. While recording the config is not sent, so the format cannot change
     * partway through a file; showIdleState sends it once recording ends.
     */
    protected void applyAudioConfig() {
        if (!this.isRecording()) {
            this.service.setAudioConfig(audioConfig);
        }
    }
}
