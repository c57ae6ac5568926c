package com.dream.house.design.makeover.match;

import com.qq.server.GameServerStandIn;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the game's server stand-in once, before any test and outside Robolectric's sandbox, so
 * that the app's first requests at its start find it.
 */
public class GameServerListener extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        GameServerStandIn.start();
    }
}
