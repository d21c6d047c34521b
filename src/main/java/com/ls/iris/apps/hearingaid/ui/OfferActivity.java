/*
 * Offer screen that shows the first entry of the rich push collection when the collection's b() is
 * above zero. onCreate sets up the action bar with up navigation and an indeterminate progress
 * indicator. It then fills the message view and attaches an OfferWebViewClient, and finally
 * cancels all of the app's notifications.
 */
package com.ls.iris.apps.hearingaid.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.ls.iris.apps.hearingaid.dialogs.Screen;
import com.ls.iris.apps.hearingaid.dialogs.ScreenProvider;
import com.ls.soundamplifier.R;
import com.urbanairship.richpush.RichPushManager;
import com.urbanairship.widget.RichPushMessageView;

public class OfferActivity extends BaseActivity implements ScreenProvider {

    private RichPushMessageView richPushView;
    private com.urbanairship.richpush.e richPushMessage;

    public static final void start(Context context) {
        Intent intent = new Intent(context, OfferActivity.class);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK; an Activity context starts it in the current task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public Screen getScreen() {
        return Screen.PUSH_OFFER;
    }

    protected void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // The indicator is switched to indeterminate mode here, and showProgress makes it visible.
        setProgressBarIndeterminate(true);
    }

    protected void showProgress() {
        setProgressBarIndeterminateVisibility(true);
    }

    protected void hideProgress() {
        setProgressBarIndeterminateVisibility(false);
    }

    protected void loadMessage() {
        richPushView = (RichPushMessageView)findViewById(R.id.activity_offer_browser);
        OfferWebViewClient client = new OfferWebViewClient(this);
        if (com.urbanairship.richpush.i.a()) {
            com.urbanairship.richpush.i user = RichPushManager.a().b();
            com.urbanairship.richpush.a collection = user.e();
            if (collection.b() > 0) {
                richPushMessage = (com.urbanairship.richpush.e) collection.c().get(0);
                setTitle(richPushMessage.d());
                // The client is given the host of the message body URL before it is attached to
                // the view.
                client.messageHost = Uri.parse(richPushMessage.getMessageBodyUrl()).getHost();

                richPushView.a(richPushMessage);
            }
        }

        // The client is attached even when no message was found, in which case the message host
        // stays unset.
        richPushView.setWebViewClient(client);
    }

    protected void cancelNotifications() {
        NotificationManager notMgr = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, not only the one about this
        // offer.
        notMgr.cancelAll();
    }

    protected void disposeMessage() {
        if (richPushMessage != null) {
            richPushMessage.g();
            richPushMessage.h();
            // Clearing the reference makes a second call do nothing.
            richPushMessage = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_offer);

        initActionBar();
        showProgress();
        loadMessage();
        cancelNotifications();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
