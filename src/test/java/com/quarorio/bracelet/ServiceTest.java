package com.quarorio.bracelet;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import webservices.BraceletService;

/** Starts the web-service stand-in on 127.0.0.1 and points the app's setting at it. */
abstract class ServiceTest {

    BraceletService service;

    @Before
    public void startService() throws IOException {
        service = new BraceletService(0);
        System.setProperty("bracelet.service", service.address());
    }

    @After
    public void stopService() {
        service.stop();
    }

    /** Registers user 1, whose favourite is bracelet 2, on the stand-in and stores its id as Splash does. */
    void storeProfile() {
        service.users.put("1", new String[]{"4821-KMTAZ-1093-BRDE-7765", "Ayşe"});
        service.favourites.put("1", new LinkedHashSet<>(List.of("2")));
        storeUserId("1");
    }

    static void storeUserId(String id) {
        RuntimeEnvironment.getApplication().getSharedPreferences("kullanici", Context.MODE_PRIVATE).edit().putString("id", id).apply();
    }

    /**
     * Lets the main looper, where Volley and Picasso answer, and the clock that Picasso's batches
     * wait on run until done or about three seconds pass.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
