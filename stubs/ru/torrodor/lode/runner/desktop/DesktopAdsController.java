package ru.torrodor.lode.runner.desktop;

import com.badlogic.gdx.Gdx;

import ru.torrodor.lode.runner.AdsController;

/**
 * Stand-in for the ad service: it reaches no ad network and only logs the request.
 */
public class DesktopAdsController implements AdsController {
    @Override
    public void showAdMob(boolean show) {
        Gdx.app.log("ads", show ? "shown" : "hidden");
    }
}
