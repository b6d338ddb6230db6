/*
 * Measures time with SystemClock.elapsedRealtime(), so changes to the wall clock don't affect it.
 * start() resets the count, each pause() and resume() pair adds the paused span to pausedFor, and
 * stop() zeroes everything. pause() and resume() do nothing unless the watch is running and the
 * calls alternate.
 */
package com.obvilor.gpsspeedometer.navigationapp.model;

import android.os.SystemClock;

import java.util.Locale;

/**
 * Counts running time; the time spent paused is left out.
 */
public class Stopwatch {
    private long startedAt;
    private long pausedAt;
    private long pausedFor;
    private boolean running;
    private boolean paused;

    public void start() {
        startedAt = SystemClock.elapsedRealtime();
        pausedFor = 0;
        running = true;
        paused = false;
    }

    public void pause() {
        if (running && !paused) {
            pausedAt = SystemClock.elapsedRealtime();
            paused = true;
        }
    }

    public void resume() {
        if (running && paused) {
            pausedFor += SystemClock.elapsedRealtime() - pausedAt;
            paused = false;
        }
    }

    public void stop() {
        running = false;
        paused = false;
        startedAt = 0;
        pausedFor = 0;
    }

    public long getElapsedMillis() {
        if (!running) {
            return 0;
        }
        // While paused, the end point is frozen at pausedAt, so repeated reads return the same
        // value until resume().
        long now = paused ? pausedAt : SystemClock.elapsedRealtime();
        return now - startedAt - pausedFor;
    }

    @Override
    public String toString() {
        long seconds = getElapsedMillis() / 1000;
        // Counts whole seconds only, so 3725 s gives 01:02:05; hours don't wrap, so 100 h or more
        // widens the first field.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
