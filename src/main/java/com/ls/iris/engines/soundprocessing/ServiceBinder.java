/*
 * Binder that gives in-process clients the SoundProcessingService it was built with, through
 * getService.
 */
package com.ls.iris.engines.soundprocessing;

import android.os.Binder;

public final class ServiceBinder extends Binder {

    final SoundProcessingService service;

    public ServiceBinder(SoundProcessingService service) {
        super();
        this.service = service;
    }

    public SoundProcessingService getService() {
        return service;
    }

}
