/*
 * Plays one recording by binding to MediaPlaybackService and driving it from a play button, a
 * seekable waveform and an add-tag button. loadAudio stores the URI and, once the service is
 * bound, starts playback and the recording-info loader. That loader's result fills the id, name,
 * duration and file, and onRecordingLoaded then starts the tag loader and a WaveformLoadTask.
 * Playback state changes arrive through a local broadcast receiver, and a position handler runs
 * between onResume and onPause. While the fragment is stopped, the service is promoted to the
 * foreground with a notification.
 */
package com.ls.iris.apps.hearingaid.ui;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ls.iris.apps.hearingaid.audio.AudioManagementService;
import com.ls.iris.apps.hearingaid.audio.MediaPlaybackService;
import com.ls.iris.apps.hearingaid.dialogs.Analytics;
import com.ls.iris.apps.hearingaid.dialogs.AppEvent;
import com.ls.iris.apps.hearingaid.dialogs.NotificationBuilder;
import com.ls.iris.apps.hearingaid.dialogs.PurchaseDialogs;
import com.ls.iris.apps.hearingaid.dialogs.PurchaseListener;
import com.ls.iris.apps.hearingaid.dialogs.Screen;
import com.ls.iris.apps.hearingaid.dialogs.ShareHelper;
import com.ls.iris.apps.hearingaid.dialogs.UserAction;
import com.ls.iris.apps.hearingaid.ui.view.MediaButton;
import com.ls.iris.apps.hearingaid.ui.view.MediaButtonState;
import com.ls.iris.common.logging.Browser;
import com.ls.iris.common.logging.Dialogs;
import com.ls.iris.common.logging.InputCallback;
import com.ls.iris.common.logging.Logger;
import com.ls.iris.engines.soundprocessing.tags.AudioFileUtils;
import com.ls.iris.engines.soundprocessing.tags.Tag;
import com.ls.iris.engines.soundprocessing.tags.TagCursorLoader;
import com.ls.iris.engines.soundprocessing.tags.TagList;
import com.ls.iris.engines.soundprocessing.tags.TagSaveTask;
import com.ls.iris.view.WaveformView;
import com.ls.soundamplifier.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RecordingPlayerFragment extends BaseHearingFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String TAG = Logger.getTag(RecordingPlayerFragment.class);
    /**
     * Set by loadAudio; syncWithService reuses it when the service connects after loadAudio ran
     * without one.
     */
    private Uri audioUri;
    MediaButton playButton;
    ProgressBar progressBar;
    WaveformView waveformView;
    private Button addTagButton;

    private PlaybackStateReceiver playbackReceiver;

    /**
     * Written by PlaybackServiceConnection. It is null until the asynchronous bind completes, and
     * null again after a disconnect.
     */
    MediaPlaybackService playbackService;
    private PlaybackServiceConnection serviceConnection;

    /**
     * Filled from column 0 of the recording-info cursor. Used for the tag file and for rename,
     * delete and share.
     */
    public long recordingId;
    /**
     * Held so onLoaderReset can close it.
     */
    private Cursor recordingCursor;
    /**
     * Duration in milliseconds from column 1; WaveformLoadTask also reads it to scale the
     * waveform.
     */
    int durationMs;
    private String recordingName;
    /**
     * Built from the path in column 3; read by WaveformLoadTask and TagSaveTask.
     */
    File audioFile;
    private PositionUpdateHandler positionUpdater;
    /**
     * False until onRecordingLoaded, so updateProgress ignores positions that arrive before the
     * waveform has its max set.
     */
    boolean waveformLoaded;
    /**
     * Replaced by each tag-loader result. A new Tag is added before its label dialog and removed
     * again if the dialog is cancelled.
     */
    TagList tags;
    /**
     * Created at most once, so a repeated recording-info result does not start a second
     * extraction. It is cancelled in onDestroy.
     */
    private WaveformLoadTask waveformTask;
    /**
     * The attached activity, cast in onAttach. It receives the recording name, and
     * loadRecordingInfo only runs while it is set.
     */
    private NameCallback host;

    /**
     * Builds a fresh connection each call and keeps it, because unbindService needs the same
     * object. BIND_AUTO_CREATE creates the service if it is not running.
     */
    private final void bindPlaybackService() {
        serviceConnection = new PlaybackServiceConnection(this);

        Intent i = new Intent(getActivity(), MediaPlaybackService.class);
        getActivity().bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Needs both a URI and an attached host. If a loader with this ID already exists, initLoader
     * reuses it rather than querying again.
     */
    private void loadRecordingInfo() {
        if (audioUri != null && host != null) {
            getLoaderManager().initLoader(LOADER_RECORDING_INFO, null, this);
        }
    }

    private final void unbindPlaybackService() {
        getActivity().unbindService(serviceConnection);
    }

    /**
     * The receiver registration and the bind made here are undone in onDestroy. The bind is
     * asynchronous, so playbackService is still null when onCreate returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.tags = new TagList();
        this.positionUpdater = new PositionUpdateHandler(this);
        createReceiver();
        registerPlaybackReceiver();
        bindPlaybackService();

        setHasOptionsMenu(true);
    }

    /**
     * Used after a failed load and on service disconnect; the add-tag button is left as it was.
     */
    private void disableControls() {
        this.playButton.setEnabled(false);
        this.waveformView.setEnabled(false);
    }

    /**
     * Loader IDs: 1 reads tags, 2 reads recording info. onCreateLoader, onLoadFinished and
     * onLoaderReset all switch on them.
     */
    private static final int LOADER_RECORDING_INFO = 0x02;
    private static final int LOADER_TAGS = 0x01;

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Stays null for an unknown ID, which is only logged.
        AsyncTaskLoader<Cursor> loader = null;
        switch (id) {
            case LOADER_TAGS:
                // The tag file depends on recordingId, so this loader must start after recording
                // info sets that id, as onRecordingLoaded does.
                File tagFile = AudioFileUtils.tagFileFor(getActivity(), recordingId);
                loader = new TagCursorLoader(getActivity(), tagFile);
                break;
            case LOADER_RECORDING_INFO:
                // Only the first row of this newest-first query is used.
                loader = new CursorLoader(getActivity(), this.audioUri, AudioColumns.PROJECTION, null, null,
                        "date_added DESC");
                break;
            default:
                Logger.error(TAG, "Unknown loader ID: " + id);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int id = loader.getId();
        switch (id) {
            case LOADER_TAGS:
                if (data != null) {
                    loadTags(data);
                }
                break;
            case LOADER_RECORDING_INFO:
                // Columns are read by position: 0 id, 1 duration, 2 name, 3 file path. On an empty
                // cursor nothing is set and onRecordingLoaded is not called.
                this.recordingCursor = data;
                if (recordingCursor.moveToFirst()) {
                    this.recordingId = this.recordingCursor.getLong(0);
                    this.recordingName = this.recordingCursor.getString(2);
                    this.durationMs = this.recordingCursor.getInt(1);
                    this.audioFile = new File(recordingCursor.getString(3));
                    onRecordingLoaded();
                }
                break;
        }
    }

    /**
     * Replaces the in-memory list, then gives the waveform only each tag's time for its markers.
     * invalidate forces the markers to redraw.
     */
    private void loadTags(Cursor data) {
        Logger.debug(TAG, "Loaded " + data.getCount() + " tags");
        this.tags = AudioFileUtils.fromCursor(data);
        List<Long> tagTimes = new ArrayList<Long>(tags.size());
        for (int i = 0; i < this.tags.size(); i++) {
            tagTimes.add(this.tags.get(i).getTime());
        }
        waveformView.setTags(tagTimes);
        waveformView.invalidate();
        Logger.debug(TAG, this.tags.toString());
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case LOADER_TAGS:
                if (tags != null) {
                    this.tags.clear();
                }
                break;
            case LOADER_RECORDING_INFO:
                if (recordingCursor != null) {
                    recordingCursor.close();
                    recordingCursor = null;
                }
                break;
        }
    }

    /**
     * Writes the whole in-memory list for this audio file on a background task; it is called after
     * each confirmed tag.
     */
    final void saveTags() {
        TagSaveTask saveTask = new TagSaveTask(getActivity(), this.tags, this.audioFile);
        saveTask.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player, container, false);
        bindViews(view);
        return view;
    }

    /**
     * Play and seek start disabled and add-tag starts invisible; loadAudio and the playback
     * callbacks turn them on. The progress bar stays hidden until WaveformLoadTask shows it.
     */
    private void bindViews(View view) {
        this.playButton = (MediaButton) view.findViewById(R.id.fragment_player_mediabutton_play);
        this.playButton.setOnClickListener(new MediaButtonClickListener(this));
        this.playButton.setEnabled(false);
        this.playButton.setDurationSuffix(null);
        this.addTagButton = (Button) view.findViewById(R.id.fragment_player_button_tag_add);
        this.addTagButton.setVisibility(View.INVISIBLE);
        this.addTagButton.setOnClickListener(new AddTagClickListener(this));
        this.waveformView = (WaveformView) view.findViewById(R.id.fragment_player_waveform_visualizer);
        this.waveformView.setEnabled(false);
        this.waveformView.setValue(0);
        this.waveformView.setOnSeekListener(new SeekListener(this));
        Resources resources = getResources();
        this.waveformView.setWaveColor(resources.getColor(R.color.wave_filter_color_uncategorized));
        this.waveformView.setAxisColor(resources.getColor(R.color.wave_filter_color_uncategorized));
        this.waveformView.setBackgroundColor(resources.getColor(R.color.bg_record_uncategorized));
        this.progressBar = (ProgressBar) view.findViewById(R.id.fragment_player_progressbar_waveform_loading);
        this.progressBar.setVisibility(View.INVISIBLE);
    }

    protected void onAddTagClicked(View button) {

        Analytics.trackAction(RecordingPlayerFragment.this, UserAction.ADD_TAG);
        // tag limit reached: offer the full version instead
        if (this.tags.size() >= 3) {
            Analytics.trackEvent(RecordingPlayerFragment.this, AppEvent.LIMIT_REACHED_TAG);
            showRatePrompt();
        } else {
            // The tag time is the waveform's current position. The label number is computed before
            // the add: with two tags it is built from 3, then the tag is appended, so the next
            // click reaches the limit of three.
            final Tag tag = new Tag(this.waveformView.getValue());
            final String label = String.format(getString(R.string.Tag_d), tags.size() + 1);
            tag.setLabel(label);
            this.tags.add(tag);
            // Pausing keeps the position from moving while the user types the label.
            pausePlayback();

            Analytics.trackEvent(this, AppEvent.DIALOG_ADD_TAG_APPEARED);
            Dialogs.showInputDialog(getActivity(), getString(R.string.New_tag), getActivity().getString(R.string.Tag_label_),
                    tag.getLabel(), new InputCallback() {
                        @Override
                        public void onInput(DialogInterface dialog, int w, String input) {
                            switch (w) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    HashMap<String, String> map = new HashMap<>();
                                    // Records whether the user kept the generated label unchanged.
                                    map.put("default", String.valueOf(input.equals(label)));
                                    Analytics.trackActionWithAttributes(RecordingPlayerFragment.this, UserAction.ADD_TAG_OK, map);
                                    tag.setLabel(input);
                                    // The tag is already in the list, so confirming only adds its
                                    // marker and saves the full list.
                                    waveformView.addTag(tag.getTime());
                                    saveTags();
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    Analytics.trackAction(RecordingPlayerFragment.this, UserAction.CANCEL);
                                    // Removes the tag added before the dialog, keeping the list
                                    // equal to what was last saved.
                                    tags.remove(tag);
                                    setAddTagVisible(true);
                                    break;
                                default:
                                    Logger.error(TAG, "[BUG] unknown source of the event");
                            }
                        }
                    });
            // The button is hidden while the dialog is open, unless playback is still running;
            // cancelling shows it again.
            if (!playbackService.isPlaying()) {
                setAddTagVisible(false);
            }
        }

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_player, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true so share is reported as handled; unknown items go to the superclass.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_rename:
                handled = showRenameDialog(item);
                break;
            case R.id.action_delete:
                handled = showDeleteDialog(item);
                break;
            case R.id.action_share:
                shareRecording(item);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Pre-fills the current name. Only the positive button renames; any other result is tracked as
     * a cancel.
     */
    private boolean showRenameDialog(MenuItem item) {
        Analytics.trackAction(this, UserAction.RENAME_RECORDING);
        Analytics.trackEvent(this, AppEvent.DIALOG_RENAME_RECORDING_APPEARED);
        Dialogs.showInputDialog(getActivity(), getString(R.string.Rename), getString(R.string.Rename_audio_record), this.recordingName, new InputCallback() {
            @Override
            public void onInput(DialogInterface dialog, int w, String data) {
                switch (w) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Analytics.trackAction(RecordingPlayerFragment.this, UserAction.RENAME);
                        AudioManagementService.renameRecording(getActivity(), recordingId, data);
                        break;
                    default:
                        Analytics.trackAction(RecordingPlayerFragment.this, UserAction.CANCEL);
                        break;
                }
            }
        });
        return true;
    }

    private boolean showDeleteDialog(MenuItem item) {
        Analytics.trackAction(this, UserAction.DELETE_RECORDING);
        // Paused first so audio stops while the confirmation is open.
        pausePlayback();
        String title = getString(R.string.Delete_audio_record);
        final String name = this.recordingName;
        final String message = String.format(getString(R.string.Do_you_really_want_to_delete_s_audio_record_), name);

        Analytics.trackEvent(this, AppEvent.DIALOG_DELETE_RECORDING_APPEARED);
        Dialogs.showConfirmDialog(getActivity(), title, message, new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int w) {
                switch (w) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Analytics.trackAction(RecordingPlayerFragment.this, UserAction.DELETE);
                        // finish() only schedules closing, so getActivity() is still available for
                        // the delete call that follows.
                        RecordingPlayerFragment.this.getActivity().finish();
                        AudioManagementService.deleteRecording(getActivity(), recordingId);
                        break;
                    default:
                        Analytics.trackAction(RecordingPlayerFragment.this, UserAction.CANCEL);
                        break;
                }
            }
        });
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement NameCallback. It is cleared
        // again in onDetach.
        this.host = (NameCallback) activity;
    }

    /**
     * The waveform max is the duration in milliseconds, so seek values and playback positions
     * share that unit. Setting waveformLoaded lets updateProgress act. The button gets whole
     * seconds, truncated: for example, 65400 ms becomes 65.
     */
    protected void onRecordingLoaded() {
        this.host.onResult(this.recordingName);
        this.waveformView.setMax(this.durationMs);
        this.waveformView.setPlayPositionVisible(true);
        waveformLoaded = true;
        getLoaderManager().initLoader(LOADER_TAGS, null, this);
        if (waveformTask == null) {
            waveformTask = new WaveformLoadTask(this);
            waveformTask.execute();
        }
        this.playButton.setDuration((int) TimeUnit.MILLISECONDS.toSeconds(this.durationMs));

        getActivity().invalidateOptionsMenu();
    }


    /**
     * position is in milliseconds. The button shows truncated seconds (1999 becomes 1), while the
     * waveform animates to the exact value.
     */
    public void updateProgress(int position) {
        if (waveformLoaded) {
            this.playButton.setTime(TimeUnit.MILLISECONDS.toSeconds(position));
            this.waveformView.setValueAnimated(position);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.host = null;
    }

    /**
     * Acts only on a real change, so the slide animation does not replay when the state is already
     * right.
     */
    protected void setAddTagVisible(boolean visible) {
        if (visible) {
            if (this.addTagButton.getVisibility() != View.VISIBLE) {
                this.addTagButton.setVisibility(View.VISIBLE);
                this.addTagButton.startAnimation(AnimationUtils.makeInAnimation(getActivity(), false));
            }
        } else {
            if (this.addTagButton.getVisibility() == View.VISIBLE) {
                this.addTagButton.setVisibility(View.INVISIBLE);
                this.addTagButton.startAnimation(AnimationUtils.makeOutAnimation(getActivity(), true));
            }
        }
    }

    protected void createReceiver() {
        this.playbackReceiver = new PlaybackStateReceiver(this);
    }

    protected void registerPlaybackReceiver() {
        // Registered through the application context's LocalBroadcastManager, which
        // unregisterPlaybackReceiver uses as well, so only this in-process action is received.
        IntentFilter f = new IntentFilter("com.ls.iris.apps.recorder.audio.ACTION_PLAYBACK_STATE_CHANGED");
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(playbackReceiver, f);
    }

    protected void unregisterPlaybackReceiver() {
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(playbackReceiver);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Once the fragment is visible again, the notification that onStop added is removed by
     * dropping foreground state.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (playbackService != null) {
            playbackService.stopForeground(true);
        }
    }

    public void shareRecording(MenuItem item) {
        Analytics.trackAction(this, UserAction.SHARE_RECORDING);
        ShareHelper.shareRecordings(getActivity(), new long[]{this.recordingId});
    }

    @Override
    public void onStop() {
        super.onStop();
        // Request code 1 with FLAG_UPDATE_CURRENT gives the same PendingIntent as
        // startForegroundPlayback, with its extras updated to reopen this activity's intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 1, getActivity().getIntent(), PendingIntent.FLAG_UPDATE_CURRENT);

        // The button state selects the case. Playing and paused each post notification 1 with
        // their own text and icon; any other state drops foreground.
        if (this.playButton.getState() == MediaButtonState.RUNNING) {
            Notification notification = NotificationBuilder.buildNotification(getActivity(),
                    getActivity().getString(R.string.Playing_), R.drawable.ic_stat_sound,
                    pendingIntent);
            this.playbackService.startForeground(1, notification);

        } else if (this.playButton.getState() == MediaButtonState.PAUSED) {
            Notification notification = NotificationBuilder.buildNotification(getActivity(),
                    getActivity().getString(R.string.Playback_is_paused), R.drawable.ic_stat_logo,
                    pendingIntent);
            this.playbackService.startForeground(1, notification);

        } else if (playbackService != null) {
            playbackService.stopForeground(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Position updates are requested here and cancelled in onPause(); keep the two in step.
        this.positionUpdater.requestUpdate();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.positionUpdater.cancelUpdates();
    }

    @Override
    public void onDestroy() {
        // cancel(true) also interrupts a running waveform extraction. The receiver and bind taken
        // in onCreate are then released.
        super.onDestroy();
        if (waveformTask != null) {
            waveformTask.cancel(true);
        }

        unregisterPlaybackReceiver();
        unbindPlaybackService();
    }

    /**
     * position is in milliseconds and is cast to int for the service. The UI is moved at once
     * rather than waiting for the position handler.
     */
    public void seekTo(long position) {
        this.playbackService.seek((int) position);
        updateProgress((int) position);
    }

    /**
     * Without a bound service this only stores the URI; syncWithService repeats the call on
     * connect. Otherwise it sets the source, starts playback, enables the button and starts the
     * info loader.
     */
    public void loadAudio(Uri audioUri) {
        this.audioUri = audioUri;
        try {
            if (playbackService != null) {
                this.playbackService.setDataSource(this.audioUri);
                startForegroundPlayback();

                this.playButton.setEnabled(true);
                this.playButton.setState(MediaButtonState.RUNNING);
                loadRecordingInfo();
            }
        } catch (IllegalArgumentException e) {
            // Setup failures disable the controls; only IOException also shows the
            // missing-or-corrupt dialog.
            e.printStackTrace();
            disableControls();
        } catch (SecurityException e) {
            e.printStackTrace();
            disableControls();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            disableControls();
        } catch (IOException e) {
            Dialogs.showDismissDialog(getActivity(), getString(R.string.Error),
                    getString(R.string.File_is_corrupted_or_missing), null);
            disableControls();
        }
    }

    /**
     * If the service is already playing, only the button state is restored. Otherwise the stored
     * URI is loaded again, which restarts playback.
     */
    public void syncWithService() {
        if (this.playbackService.isPlaying()) {
            this.playButton.setState(MediaButtonState.RUNNING);
        } else {
            if (this.audioUri != null) {
                loadAudio(this.audioUri);
            }

        }
    }

    /**
     * Does nothing if the service is unbound or already playing, so repeated play events do not
     * restart audio.
     */
    public void startForegroundPlayback() {
        if (this.playbackService != null && !this.playbackService.isPlaying()) {
            PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 1, getActivity().getIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
            this.playbackService.play(pendingIntent);
        }
    }


    public void pausePlayback() {
        if (this.playbackService != null) {
            if (this.playbackService.isPlaying()) {
                this.playbackService.pause();
            }
        }
    }


    public CharSequence getRecordingTitle() {
        return this.recordingName;
    }

    /**
     * Called from the connection's disconnect callback.
     */
    public void resetControls() {
        disableControls();
    }

    public void onPlayStarted() {
        Analytics.trackAction(this, UserAction.PLAY);
        startForegroundPlayback();
        // Restart begins at the start, so the position indicator is animated back to 0.
        this.waveformView.setValueAnimated(0);
    }

    public void onPlayResumed() {
        Analytics.trackAction(this, UserAction.RESUME);
        startForegroundPlayback();
    }

    public void onPlayPaused() {
        Analytics.trackAction(this, UserAction.PAUSE);
        pausePlayback();
    }

    /**
     * Confirming opens the app's store listing through Browser. All three outcomes are only
     * tracked; nothing else changes.
     */
    public void showRatePrompt() {
        PurchaseDialogs.showSetLimitDialog(getActivity(), new PurchaseListener() {
            @Override
            public void onConfirm() {
                Analytics.trackAction(RecordingPlayerFragment.this, UserAction.BUY);
                Browser.openUrl(getActivity(), "market://details?id=com.ls.iris.apps.hearingaid");
            }

            @Override
            public void onDecline() {
                Analytics.trackAction(RecordingPlayerFragment.this, UserAction.NO_THANKYOU);
            }

            @Override
            public void onDismiss() {
                Analytics.trackAction(RecordingPlayerFragment.this, UserAction.CLOSE);
            }
        });
    }

    /**
     * Unlike initLoader, this discards any existing tag loader and reads the tag file again.
     */
    public void restartTagLoader() {
        getLoaderManager().restartLoader(LOADER_TAGS, null, this);
    }

    /**
     * Position updates are requested again here, since a new playback may begin while the fragment
     * is already resumed. Seeking is enabled only from this point.
     */
    protected void onPlaybackStarted() {
        this.positionUpdater.requestUpdate();
        this.waveformView.setEnabled(true);
        this.playButton.setState(MediaButtonState.RUNNING);
        setAddTagVisible(true);
    }

    protected void onPlaybackPaused() {
        this.playButton.setState(MediaButtonState.PAUSED);
        setAddTagVisible(true);
    }

    /**
     * Returning the button to INITIAL also makes a later onStop drop foreground instead of posting
     * a notification.
     */
    protected void onPlaybackCompleted() {
        this.playButton.setState(MediaButtonState.INITIAL);
        setAddTagVisible(false);
        Toast.makeText(getActivity(), R.string.Playback_completed, Toast.LENGTH_SHORT).show();

    }

    @Override
    public Screen getScreen() {
        return Screen.PLAYER;
    }
}
