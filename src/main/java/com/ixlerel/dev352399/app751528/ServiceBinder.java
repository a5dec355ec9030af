package com.ixlerel.dev352399.app751528;

import android.app.Service;
import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * Binder that hands a bound client its service, held weakly so the binder keeps no stopped
 * service alive.
 */
public class ServiceBinder<T extends Service> extends Binder {
    public final WeakReference<T> reference;

    public ServiceBinder(T service) {
        reference = new WeakReference<T>(service);
    }
}
