package com.calnolio.sarah.client.speedtest;

import com.calnolio.http.duplex.DuplexConnection.ConnectionType;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.misc.AuthorizationDialogCreator;

import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs the client's {@link NetworkSpeedTest} (package-private) as {@link SpeedTestAction} and the
 * speed test dialog do, against the server the client is logged in to, with the dialog's
 * authorization handler (the session cookie). Ping, download and upload run until the listener
 * reports a stop, as the dialog's stop button does, here after {@code stepMillis}; each duplex
 * test moves its fixed 8 MiB each way.
 */
public final class SpeedTestRun {

    private SpeedTestRun() {
    }

    /**
     * The measured figures by step ("ping", "download", "upload", "WEB_SOCKETS download", ...);
     * any failure the test reports is thrown.
     */
    public static Map<String, Long> run(long stepMillis) throws Exception {
        Listener listener = new Listener();
        NetworkSpeedTest test = new NetworkSpeedTest(new URL(SarahAccessBridge.getInstance().getVirtualSocket().getHttpHost().getURL()),
                listener, new AuthorizationDialogCreator.UIAuthorizationHandler(null, null));
        listener.stopAfter(stepMillis);
        test.runPingTest();
        listener.stopAfter(stepMillis);
        test.runDownloadTest();
        listener.stopAfter(stepMillis);
        test.runUploadTest();
        test.runDuplexTest(ConnectionType.WEB_SOCKETS);
        test.runDuplexTest(ConnectionType.LONG_POLLING);
        if (test.getError() != null) {
            throw test.getError();
        }
        if (listener.failure != null) {
            throw listener.failure;
        }
        return listener.results;
    }

    private static final class Listener implements NetworkSpeedTest.StatusListener {

        private final Map<String, Long> results = new ConcurrentHashMap<>();
        private volatile long stopAt = Long.MAX_VALUE;
        private volatile Exception failure;

        void stopAfter(long millis) {
            stopAt = System.currentTimeMillis() + millis;
        }

        @Override
        public boolean isAborted() {
            return System.currentTimeMillis() >= stopAt;
        }

        @Override
        public void resetAbort() {
            stopAt = Long.MAX_VALUE;
        }

        @Override
        public void pingDone(long avg, long min, long max) {
            results.put("ping", max);
        }

        @Override
        public void downloadDone(long totalBytes, long timeDiff) {
            results.put("download", totalBytes);
        }

        @Override
        public void uploadDone(long totalBytes, long timeDiff) {
            results.put("upload", totalBytes);
        }

        @Override
        public void duplexDownloadDone(long totalBytes, long timeDiff, ConnectionType type) {
            results.put(type + " download", totalBytes);
        }

        @Override
        public void duplexUploadDone(long totalBytes, long timeDiff, ConnectionType type) {
            results.put(type + " upload", totalBytes);
        }

        @Override
        public void duplexConnectionFailed(ConnectionType type, Throwable throwable) {
            failure = new IllegalStateException("no " + type + " connection", throwable);
        }

        @Override
        public void pingTimeOut(Exception e) {
            failure = e;
        }

        @Override
        public void downloadTimeOut(Exception e) {
            failure = e;
        }

        @Override
        public void uploadTimeOut(Exception e) {
            failure = e;
        }
    }
}
