package com.calnolio.sarah.server.misc;

import com.calnolio.sarah.server.config.server.ServerConfig;

import ln.application.Application;
import ln.application.ApplicationState;
import ln.application.ApplicationStateListener;

/**
 * Every time the server starts without errors, the server config is told so.
 */
public class SuccessfulStartCounter  implements ApplicationStateListener {

    @Override
    public void applicationStateChanged(ApplicationState applicationState) {
        // Only the change to RUNNING counts, and only if the application has recorded no errors. A
        // start with errors is not reported to the server config.
        if ((applicationState == ApplicationState.RUNNING) && !Application.hasErrors()) {
            ServerConfig.getInstance().startedSuccessfully();
        }
    }

    public SuccessfulStartCounter() {
        // Constructor left empty intentionally
    }
}
