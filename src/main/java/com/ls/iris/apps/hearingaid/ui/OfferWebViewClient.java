/*
 * Web view client for the offer activity. It disposes of the message and hides progress once a
 * page finishes, answers HTTP auth only for the message host, and sends store links out of the web
 * view.
 */
package com.ls.iris.apps.hearingaid.ui;

import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ls.iris.apps.hearingaid.dialogs.Analytics;
import com.ls.iris.apps.hearingaid.dialogs.UserAction;
import com.ls.iris.common.logging.Browser;
import com.urbanairship.richpush.RichPushManager;
import com.urbanairship.richpush.i;

class OfferWebViewClient extends WebViewClient
{
    final OfferActivity activity;
    /** Host of the message page; only it gets the push account's credentials. */
    String messageHost;

    OfferWebViewClient(OfferActivity activity)
    {
        this.activity =activity;
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        super.onPageFinished(view, url);
        activity.disposeMessage();
        activity.hideProgress();
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm)
    {
        // Any host other than messageHost, including every host while messageHost is still null,
        // is cancelled before the credentials are fetched.
        if (!host.equals(messageHost)) {
            handler.cancel();
            return;
        }
        i loggedInUser = RichPushManager.a().b();
        handler.proceed(loggedInUser.f(), loggedInUser.g());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        boolean result;
        if (url.startsWith("market://"))
        {
            Browser.openUrl(activity, url);
            result = true;
            Analytics.track(activity, UserAction.OPEN_FULL_VERSION_IN_PLAYSTORE);
        }
        else
        {
            result = super.shouldOverrideUrlLoading(view, url);
        }
        return result;
    }
}
