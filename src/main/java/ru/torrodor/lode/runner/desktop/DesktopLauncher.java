package ru.torrodor.lode.runner.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import ru.torrodor.lode.runner.LodeRunner;

/**
 * The start on a desktop: an 800 x 480 window in place of the phone, the mouse as the finger.
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setWindowedMode(800, 480);
        new Lwjgl3Application(new LodeRunner(new DesktopAdsController()), config);
    }
}
