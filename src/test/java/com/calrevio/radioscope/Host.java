package com.calrevio.radioscope;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import app.radio.PlayerDependencies;
import app.radio.RadioStations;

import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

/**
 * The part of starting the app that Android does by itself and Robolectric does not: a fresh
 * process (the app's static state cleared) and a bound PlayerService whose binder reaches
 * bindService.
 */
final class Host {
    static ServiceController<PlayerService> service;

    static ServiceController<PlayerService> bindPlayerService() {
        RadioStations.instance = null;
        PlayerDependencies.dataSourceFactory = null;
        PlayerDependencies.httpDataSourceFactory = null;
        if (PlayerDependencies.downloadCache != null) {
            ((SimpleCache) PlayerDependencies.downloadCache).release();
            PlayerDependencies.downloadCache = null;
        }
        PlayerDependencies.databaseProvider = null;
        PlayerDependencies.downloadDirectory = null;
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(PlayerService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlayerService.class), service.get().onBind(null));
        // The local service is running, so its connection is handed over within bindService.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        return service;
    }

    static ActivityController<MainActivity> launchMain() {
        bindPlayerService();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
