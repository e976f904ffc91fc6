/*
 * Caches one EventComponent per application context. A new one is built through
 * DaggerEventComponent when none exists or the context has changed. Synchronized, so concurrent
 * callers never build two.
 */
package com.amazon.client.metrics.nexus;

import android.content.Context;

/**
 * Keeps the event component of the application.
 */
final class ComponentSingleton {
    private static Context sApplicationContext;
    private static EventComponent sEventComponent;

    private ComponentSingleton() {
    }

    static synchronized EventComponent getInstance(Context context) {
        final Context applicationContext = context.getApplicationContext();
        // Compared by identity, so a different context object replaces the cached component.
        if (sEventComponent == null || sApplicationContext != applicationContext) {
            sApplicationContext = applicationContext;
            sEventComponent = DaggerEventComponent.builder()
                    .context(applicationContext)
                    .eventModule(new EventModule())
                    .build();
        }
        return sEventComponent;
    }
}
