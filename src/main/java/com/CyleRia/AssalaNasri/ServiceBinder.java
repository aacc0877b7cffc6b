/*
 * Works only for clients in the same process, which cast the IBinder they receive back to
 * ServiceBinder, as SetRingtoneService does.
 */
package com.CyleRia.AssalaNasri;

import android.app.Service;
import android.os.Binder;

/** The binder a bound service hands its clients: it gives them the service itself. */
final class ServiceBinder extends Binder {
    private final Service service;

    ServiceBinder(Service service) {
        this.service = service;
    }

    Service getService() {
        return this.service;
    }
}
