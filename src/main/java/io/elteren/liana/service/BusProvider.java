package io.elteren.liana.service;

import com.squareup.otto.Bus;

/**
 * The one event bus of the app. Every post comes from the main thread (UI callbacks, Retrofit
 * callbacks, location and broadcast callbacks), so Otto's default main-thread check is kept.
 */
public final class BusProvider {

    private static final Bus BUS = new Bus();

    private BusProvider() {
    }

    public static Bus getInstance() {
        return BUS;
    }
}
