/*
 * Passes the binder from a bound service to AmplifyFragment.onServiceBound. On disconnection, it
 * clears the service's capture callback before dropping the fragment's reference to the service.
 */
package com.ls.iris.apps.hearingaid.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class ServiceConnectionHandler implements ServiceConnection {
    final AmplifyFragment owner;

    ServiceConnectionHandler(AmplifyFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        owner.onServiceBound(binder);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The callback is cleared first, while the reference is still set.
        owner.service.setCaptureCallback(null);
        owner.service = null;
    }
}
