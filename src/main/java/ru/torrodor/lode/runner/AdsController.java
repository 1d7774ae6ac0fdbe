package ru.torrodor.lode.runner;

/**
 * Shows or hides the ad banner; the start hands the platform's implementation to LodeRunner.
 */
public interface AdsController {
    void showAdMob(boolean show);
}
