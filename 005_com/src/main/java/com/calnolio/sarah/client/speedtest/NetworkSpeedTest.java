/*
 * Measures round-trip latency, HTTP download and upload throughput against the server's /speedtest
 * endpoint, and can also time transfers over duplex connections using WebSockets and long polling.
 * The constructor runs initialize, which builds the test URI, probes the server, obtains a session
 * cookie or credentials and retries authentication. Any failure there or in a run is kept in
 * error, and the ping, download and upload runs return at once while it is set, so those runs stop
 * at the first stored failure. Results build up in fields read through the getters, progress and
 * outcomes go to a StatusListener, and every HTTP request gets its headers from addAuthHeaders and
 * its status checked by checkResponse.
 */
package com.calnolio.sarah.client.speedtest;

import com.calnolio.base.io.JdkIoBridge;
import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.base.io.pipe.Pipe;
import com.calnolio.base.io.ram.RamTunnels;
import com.calnolio.base.time.Duration;
import com.calnolio.http.HttpMethod;
import com.calnolio.http.HttpStatus;
import com.calnolio.http.client.ClientException;
import com.calnolio.http.client.Request;
import com.calnolio.http.client.Response;
import com.calnolio.http.duplex.DuplexConnection;
import com.calnolio.lisa.locale.UILocaleManagerApplicationComponent;
import com.calnolio.lisa.log.DefaultLogEntryFactory;
import com.calnolio.lisa.util.GarbageCollectionMonitor;
import com.calnolio.lisa.util.filehandling.FileUtil;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.web.shared.LNAuthenticateException;
import com.calnolio.sarah.client.actor.SessionIDAuthenticator;
import com.calnolio.sarah.client.communication.DefaultSarahConnectionController;
import com.calnolio.sarah.client.communication.SarahAccessBridge;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BiConsumer;

import ln.application.Application;
import ln.base_log.Logger;
import ln.base_util.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class NetworkSpeedTest {

    /**
     * 64 KiB (65536 bytes): the read and write chunk size and the capacity of the upload pipe.
     */
    private final static int bufferSize = 1024 * 64;
    /**
     * Read only on 401 responses; together with Retry-After it decides between a login-delay error
     * and a plain invalid-credentials error.
     */
    private static final String ERROR_CODE_HEADER = "ERROR-CODE";

    /**
     * Byte counters add up chunk by chunk inside the run loops.
     */
    private long totalDownloaded     = 0;
    private long totalUploaded       = 0;
    /**
     * Milliseconds from the start of the GET request to the last chunk read, so connect time is
     * included; it stays unchanged if no chunk arrives.
     */
    private long downloadTime        = 0;
    private long uploadTime          = 0;
    private long uploadConnectTime;
    private long downloadConnectTime;
    /**
     * Holds the running sum of ping times during runPingTest and is replaced by the integer
     * average once at least one ping completed.
     */
    private long pingSum;
    /**
     * Set to Integer.MIN_VALUE and Integer.MAX_VALUE at the start of each ping run; they keep
     * those values if no ping completes.
     */
    private long maxPing;
    private long minPing;

    private final @NotNull StatusListener listener;
    private final AuthorizationHandler authHandler;

    /**
     * Set by buildTestUri from the authorization handler; true means a session cookie is used,
     * false means credentials are requested.
     */
    private boolean clientConnected;
    /**
     * True only when not client-connected and the URL has no database= query; then every 401 maps
     * to invalid user or password, never to a login delay.
     */
    private boolean noDatabaseParam;
    private @Nullable String userName;
    /**
     * Base64 credential string sent unchanged as the Authorization header; null sends no such
     * header.
     */
    private String authorization;
    private String sessionCookie;
    private @NotNull URL serverUrl;
    /**
     * Same scheme, host and port as serverUrl with path /speedtest, plus the original query in
     * database mode.
     */
    private URI testUri;
    /**
     * First failure kept; the ping, download and upload runs skip their work while it is non-null.
     */
    private @Nullable Exception error;

    /* Client connect timeout for the to-be-established connection to the server. */
    private final static Duration connectTimeout = Duration.of(2);

    /* Response timeout. Defines the maximum waiting time after the connection was established successfully until the
     * first byte is received from the server. */
    private final static Duration requestTimeout = Duration.of(1);

    /* Runtime in milli seconds of the ping test. */
    private final static int testDurationMillis = 10 * 1000;

    /* Runtime in milli seconds of the upload test. */
    private final static int uploadDurationMillis = 10 * 1000;

    /* Interval in milli seconds of how often the listener is notified. */
    private final static int reportIntervalMillis = 1000;

    /**
     * Every method has a default, so an empty anonymous implementation prints to the console. Rate
     * defaults divide bytes by milliseconds, treating 0 ms as 1, then multiply by 1000 for bytes
     * per second.
     */
    public interface StatusListener {
        default void downloadConnectionEstablished(URI uri, long timeMillis) {
            System.out.println(uri + " download connection established in : " + timeMillis + " ms.");
        }

        default void uploadConnectionEstablished(URI uri, long timeMillis) {
            System.out.println(uri + " upload connection established in : " + timeMillis + " ms.");
        }

        /**
         * Example: 2,500,000 bytes over 1000 ms gives 2500 bytes per ms, printed as the readable
         * form of 2,500,000 per second; integer division drops any fraction before the multiply.
         */
        default void downloadChanged(long toReport, long timeDiff) {
            long bps = toReport / (timeDiff == 0 ? 1 : timeDiff);
            System.out.println("curr. download rate: " + FileUtil.toReadableFilesizeString(bps * 1000) + "/s");
        }

        default void uploadChanged(long toReport, long timeDiff) {
            long bps = toReport / (timeDiff == 0 ? 1 : timeDiff);
            System.out.println("curr. upload rate: " + FileUtil.toReadableFilesizeString(bps * 1000) + "/s");
        }

        default void downloadDone(long totalBytes, long timeDiff) {
            System.out.println("totalBytes = " + totalBytes + " in " + timeDiff + " ms");
            long bps = totalBytes / (timeDiff == 0 ? 1 : timeDiff);
            System.out.println("avg. download rate: " + FileUtil.toReadableFilesizeString(bps * 1000) + "/s");
        }

        default void uploadDone(long totalBytes, long timeDiff) {
            long bps = totalBytes / (timeDiff == 0 ? 1 : timeDiff);
            System.out.println("totalBytes = " + totalBytes + " in " + timeDiff + " ms");
            System.out.println("avg. upload rate: " + FileUtil.toReadableFilesizeString(bps * 1000) + "/s");
        }

        default void pingChanged(long timeDiff) {
            System.out.println("last ping: " + timeDiff + " ms");
        }

        default void pingDone(long avg, long min, long max) {
            System.out.println("avg: " + avg + ", min: " + min + ", max: " + max);
        }

        /**
         * Polled by the ping, download and upload loops; the default false lets every run use its
         * full time.
         */
        default boolean isAborted() {
            return false;
        }

        /**
         * Called first in initialize, so an abort flag from an earlier test does not stop a new
         * one.
         */
        default void resetAbort() {
        }

        default void pingTimeOut(Exception e) {
            e.printStackTrace();
        }

        default void downloadTimeOut(Exception e) {
            e.printStackTrace();
        }

        default void uploadTimeOut(Exception e) {
            e.printStackTrace();
        }

        default void duplexConnectionEstablished(@NotNull DuplexConnection.ConnectionType type) {
            System.out.println("Connection of type '" + type + "' succesfully established!");
        }

        default void duplexConnectionFailed(@NotNull DuplexConnection.ConnectionType tpye, @Nullable Throwable throwable) {
            System.out.println("Connection of type '" + tpye + "' failed!");
            if (throwable != null) {
                System.out.println("Exception: ");
                throwable.printStackTrace(System.out);
            }
        }

        default void duplexDownloadChanged(long toReport, long timeDiff, @NotNull DuplexConnection.ConnectionType type) {
            long bps = toReport / (timeDiff == 0 ? 1 : timeDiff);
            System.out.println(type + " curr. download rate: " + FileUtil.toReadableFilesizeString(bps * 1000) + "/s");
        }

        default void duplexUploadChanged(long toReport, long timeDiff, @NotNull DuplexConnection.ConnectionType type) {
            long bps = toReport / (timeDiff == 0 ? 1 : timeDiff);
            System.out.println(type + " curr. upload rate: " + FileUtil.toReadableFilesizeString(bps * 1000) + "/s");
        }

        default void duplexDownloadDone(long totalBytes, long timeDiff, @NotNull DuplexConnection.ConnectionType type) {
            System.out.println("totalBytes = " + totalBytes + " in " + timeDiff + " ms");
            long bps = totalBytes / (timeDiff == 0 ? 1 : timeDiff);
            System.out.println(type + " avg. download rate: " + FileUtil.toReadableFilesizeString(bps * 1000) + "/s");
        }

        default void duplexUploadDone(long totalBytes, long timeDiff, @NotNull DuplexConnection.ConnectionType type) {
            long bps = totalBytes / (timeDiff == 0 ? 1 : timeDiff);
            System.out.println("totalBytes = " + totalBytes + " in " + timeDiff + " ms");
            System.out.println(type + " avg. upload rate: " + FileUtil.toReadableFilesizeString(bps * 1000) + "/s");
        }
    }

    /**
     * Used by main: console listener plus a console authorization handler.
     */
    private NetworkSpeedTest(@NotNull URL url) {
        this(url, new StatusListener() {}, new ConsoleAuthorizationHandler());
    }

    /**
     * Construction already sends requests and may ask for credentials; failures do not throw but
     * are stored and read through getError.
     */
    NetworkSpeedTest(@NotNull URL url, @NotNull StatusListener listener, @NotNull AuthorizationHandler authorizationHandler) {
        this.serverUrl = url;
        this.listener = listener;
        this.authHandler = authorizationHandler;
        initialize();
    }

    /**
     * Sets up logging and application components, takes the server URL as the first argument, then
     * runs ping, download and upload in that order; the duplex tests are not run here.
     */
    public static void main(String[] args) throws IOException {
        Logger.start(DefaultLogEntryFactory.forTest());

        // Started before the test object is built, because the constructor already contacts the
        // server.
        Application.runWith(
                UILocaleManagerApplicationComponent.createApplicationComponentBuilder(),
                GarbageCollectionMonitor.createApplicationComponentBuilder(),
                SarahAccessBridge.createApplicationComponentBuilder(new DefaultSarahConnectionController())
        );

        if (args.length < 1) {
            System.out.println("Missing parameter: URL");
            return;
        }

        String theUrl = args[0].trim();
        System.out.println("Test network connection to server: " + theUrl);

        NetworkSpeedTest test = new NetworkSpeedTest(new URL(theUrl));

        test.runPingTest();
        test.runDownloadTest();
        test.runUploadTest();

        if (test.getError() != null) {
            test.getError().printStackTrace(System.err);
        }
    }

    /**
     * Sends HEAD requests back to back for 10 seconds or until aborted, reporting the latest ping
     * at most once per second. A socket timeout goes only to the listener and leaves error unset,
     * so later runs still go ahead; any other exception, including authentication failures, is
     * stored.
     */
    void runPingTest() {
        if (error != null) {
            return;
        }
        try {
            int count = 0;
            pingSum = 0;
            long then = System.currentTimeMillis();
            long lastTime = System.currentTimeMillis();
            maxPing = Integer.MIN_VALUE;
            minPing = Integer.MAX_VALUE;

            while (!listener.isAborted() && System.currentTimeMillis() - then < testDurationMillis) {
                ++count;
                long pingTime = System.currentTimeMillis();
                sendHeadRequest();
                long singlePing = (System.currentTimeMillis() - pingTime)/2; // ping is the way there & back so we divide by 2
                pingSum += singlePing;
                maxPing = Math.max(singlePing, maxPing);
                minPing = Math.min(singlePing, minPing);
                if (System.currentTimeMillis() - lastTime > reportIntervalMillis) {
                    listener.pingChanged(singlePing);
                    lastTime = System.currentTimeMillis();
                }
            }

            // If aborted before the first request, pingSum stays 0, min and max keep their
            // sentinels and pingDone is not called.
            if (count > 0) {
                pingSum = pingSum / count;
                listener.pingDone(pingSum, minPing, maxPing);
            }
        }  catch (SocketTimeoutException e){
            listener.pingTimeOut(e);
        } catch (Exception e) {
            error = e;
        }
    }

    /**
     * Sends a no-cache GET with a 2 s connect timeout and a 1 s wait for the first byte, then
     * reads the body until it ends or the listener aborts. A request timeout is only reported to
     * the listener and the method returns without setting error; other failures are stored.
     */
    void runDownloadTest() {
        if (error != null) {
            return;
        }
        long then = System.currentTimeMillis();
        Response response = null;
        InputStream connection;
        try {
            Request request = Request.GET(testUri)
                    .connectTimeout(connectTimeout)
                    .timeout(requestTimeout)
                    .header("Pragma", "no-cache")
                    .header("Cache-Control", "no-cache,no-store,no-transform");
            addAuthHeaders(request);
            response = request.sendAndWait();

            // Status is checked before the body is read, so 401, 404 and other codes become
            // exceptions here instead of being measured as data.
            checkResponse(response);
            connection = JdkIoBridge.asJdkInputStream(response.body());
        } catch (ClientException e){
            if (e.getReason() == ClientException.Reason.REQUEST_TIMEOUT) {
                listener.downloadTimeOut(e);
            } else {
                error = e;
            }
            return;
        } catch (Exception e) {
            if (response != null) {
                response.close();
            }
            error = e;
            return;
        }
        // Connect time spans sending the request, receiving the response and checking its status.
        downloadConnectTime = System.currentTimeMillis() - then;
        listener.downloadConnectionEstablished(testUri, downloadConnectTime);

        byte[] buf = new byte[bufferSize];
        int read = 0;
        // lastTime starts at request time while timeOfReportStart starts after connecting, so if
        // connecting took a second or more the first chunk triggers a report whose time covers
        // only the transfer.
        long lastTime = then;
        long bytesSinceReport = 0;
        long timeOfReportStart = System.currentTimeMillis();
        try (InputStream connectionIn = connection) {
            // The loop ends when read returns 0 or -1; a chunk read just before an abort is not
            // counted.
            while ((read = connectionIn.read(buf)) > 0) {
                if (listener.isAborted()) {
                    break;
                }
                totalDownloaded += read;
                bytesSinceReport += read;
                if (System.currentTimeMillis() - lastTime >= reportIntervalMillis) {
                    lastTime = System.currentTimeMillis();
                    listener.downloadChanged(bytesSinceReport, lastTime - timeOfReportStart);
                    bytesSinceReport = 0;
                    timeOfReportStart = System.currentTimeMillis();
                }
                downloadTime = System.currentTimeMillis() - then;
            }
        } catch (IOException e) {
            // A read failure after some data counts as the end of the transfer; it is stored only
            // when nothing was received, and downloadDone is reported either way.
            if (totalDownloaded <= 0) {
                error = e;
            }
        }
        listener.downloadDone(totalDownloaded, downloadTime);
    }

    /**
     * Streams a POST body from a pipe: the request reads the pipe's read tunnel while this thread
     * writes one random 64 KiB buffer into the write tunnel repeatedly for 10 seconds, until
     * aborted or until the byte cap. Afterwards it waits for the server's response and checks its
     * status. uploadDone is reported even when an error was stored.
     */
    void runUploadTest() {
        if (error != null) {
            return;
        }
        long then = System.currentTimeMillis();
        // Integer.MAX_VALUE; the loop runs only while totalUploaded <= 2147483647 - 65536 =
        // 2147418111, so the total stays within the int range.
        int limitUpBytes = 2147483647;
        long connectionTime = System.currentTimeMillis();
        Pipe p = Pipe.of(bufferSize);
        CompletableFuture<Response> response;
        try {
            RByteTunnel out = p.readTunnel();
            // The body supplier hands back the same read tunnel each time it is called.
            Request request = Request.POST(testUri, () -> out)
                    .header("Pragma", "no-cache")
                    .header("Cache-Control", "no-cache,no-store,no-transform")
                    .connectTimeout(connectTimeout);
            addAuthHeaders(request);
            response = request.send();
        } catch (Exception e) {
            // On a failed send both pipe ends are closed; a failure to close is logged as fatal.
            try {
                p.readTunnel().close();
                p.writeTunnel().close();
            } catch (IOException e1) {
                Logger.fatal(e1);
            }
            // Unlike the download run, a timeout here is both reported and stored, so it ends the
            // remaining runs.
            if ((e instanceof ClientException) && ((ClientException) e).getReason() == ClientException.Reason.REQUEST_TIMEOUT) {
                listener.uploadTimeOut(e);
            }
            error = e;
            return;
        }
        // Measured only up to the return of send, which yields a future rather than a finished
        // response.
        uploadConnectTime = System.currentTimeMillis() - connectionTime;
        listener.uploadConnectionEstablished(testUri, uploadConnectTime);
        // try-with-resources closes this stream before the finally block runs, so the response is
        // awaited only after the body stream has been closed.
        try (OutputStream connection = new PrintStream(JdkIoBridge.asJdkOutputStream(p.writeTunnel()))) {
            byte[] buf = new byte[bufferSize];
            int bytesSinceReport = 0;
            java.util.Random r = new java.util.Random();
            // One buffer of random bytes is filled once and sent again on every write.
            r.nextBytes(buf);

            // Reset so uploadTime covers only the writing, not the connect.
            then = System.currentTimeMillis();
            long lastTime = then;
            long reportStart = System.currentTimeMillis();

            while (!listener.isAborted() && (totalUploaded <= limitUpBytes - buf.length ) && System.currentTimeMillis() - then < uploadDurationMillis) {
                connection.write(buf);
                totalUploaded += buf.length;
                bytesSinceReport += buf.length;
                if (System.currentTimeMillis() - lastTime >= reportIntervalMillis) {
                    listener.uploadChanged(bytesSinceReport, System.currentTimeMillis() - reportStart);
                    lastTime = System.currentTimeMillis();
                    bytesSinceReport = 0;
                    reportStart = System.currentTimeMillis();
                }
            }
        } catch (Exception e) {
            error = e;
        } finally {
            // get blocks until the response future completes; a failure here overwrites any error
            // the write loop stored.
            try (Response serverResponse = response.get()) {
                checkResponse(serverResponse);
            } catch (IOException | LNAuthenticateException | InterruptedException | ExecutionException e) {
                error = e;
            }
        }
        uploadTime = System.currentTimeMillis() - then;
        listener.uploadDone(totalUploaded, uploadTime);
    }

    /**
     * WebSockets first, then long polling; each run reports its own success or failure to the
     * listener.
     */
    void runDuplexTests() {
        runDuplexTest(DuplexConnection.ConnectionType.WEB_SOCKETS);
        runDuplexTest(DuplexConnection.ConnectionType.LONG_POLLING);
    }

    /**
     * Uses a lock and condition as a handshake: the connection handler signals when the server
     * answers, and the meters count bytes that the handler passes in. The lock is taken before
     * each message is sent, and the handler must take it to signal, so a reply cannot signal
     * before await has released the lock. Only InterruptedException and ClientException are
     * reported as failures.
     */
    void runDuplexTest(DuplexConnection.ConnectionType connectionType) {
        ReentrantLock lock = new ReentrantLock();
        Condition cond = lock.newCondition();
        TransferMeter downloadMeter = new TransferMeter((bytes, time) -> listener.duplexDownloadChanged(bytes, time, connectionType),
                (bytes, time) -> listener.duplexDownloadDone(bytes, time, connectionType));
        TransferMeter uploadMeter = new TransferMeter((bytes, time) -> listener.duplexUploadChanged(bytes, time, connectionType),
                (bytes, time) -> listener.duplexUploadDone(bytes, time, connectionType));
        try {
            // Connects to speedtest/duplex on the server URL's host and port, with TLS when the
            // protocol is https.
            DuplexConnection duplexConnection = DuplexConnection.create(
                    serverUrl.getHost(), serverUrl.getPort(), "speedtest/duplex", serverUrl.getProtocol().equalsIgnoreCase("https"))
                    .authenticate(new SessionIDAuthenticator())
                    .connectionType(connectionType)
                    .connect(new SpeedTestConnectionHandler(() -> {
                        lock.lock();
                        try {
                            cond.signal();
                        } finally {
                            lock.unlock();
                        }
            }, downloadMeter::addBytes, uploadMeter::addBytes));
            lock.lock();
            duplexConnection.getMessageSender().sendMessage("test".getBytes(StandardCharsets.UTF_8));
            // The handler has 10 s to answer the probe message. The later awaits have no timeout
            // and wait until the handler signals, which it also does when the connection ends.
            if (cond.await(10, TimeUnit.SECONDS)) {
                listener.duplexConnectionEstablished(connectionType);

                //Test download
                downloadMeter.start();
                duplexConnection.getMessageSender().sendMessage("download".getBytes(StandardCharsets.UTF_8));
                cond.await();
                downloadMeter.finish();

                //Test upload
                Random random = new Random();
                // 8 MiB (8,388,608 bytes) of random data sent as a single message.
                byte[] bytes = new byte[8 * 1024 * 1024];  // 8 MB
                random.nextBytes(bytes);
                uploadMeter.start();
                duplexConnection.getMessageSender().sendMessage(RamTunnels.wrap(bytes));
                cond.await();
                uploadMeter.finish();
            } else {
                listener.duplexConnectionFailed(connectionType, null);
            }
        } catch (InterruptedException | ClientException e) {
            //fall into 'failed'
            listener.duplexConnectionFailed(connectionType, e);
        } finally {
            // The lock is held again after every await returns but is not held yet if connecting
            // failed, hence the check.
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
    }

    long getTotalDownloaded() {
        return totalDownloaded;
    }

    long getTotalUploaded() {
        return totalUploaded;
    }

    long getDownloadTime() {
        return downloadTime;
    }

    long getUploadTime() {
        return uploadTime;
    }

    /**
     * After a completed ping run this returns the average, not the sum.
     */
    long getPingSum() { return pingSum; }

    /**
     * Integer.MIN_VALUE for max and Integer.MAX_VALUE for min when no ping completed.
     */
    long getMaxPing() {
        return maxPing;
    }

    long getMinPing() {
        return minPing;
    }

    long getUploadConnectTime() {
        return uploadConnectTime;
    }

    long getDownloadConnectTime() {
        return downloadConnectTime;
    }

    @Nullable Exception getError() {
        return error;
    }

    /**
     * Order matters: buildTestUri sets testUri and clientConnected, which every request needs;
     * probeServer ignores authentication failures; prepareSession supplies a cookie or
     * credentials; authenticate2 confirms them. Checked exceptions are stored in error.
     */
    private void initialize() {
        try {
            listener.resetAbort();
            buildTestUri();
            probeServer();
            prepareSession();
            authenticate2();
        } catch (UserAbortedException | IOException | URISyntaxException | ClientException e) {
            error = e;
        }
    }

    /**
     * Sends a HEAD request with the current headers. On an authentication failure when not
     * client-connected it informs the handler, asks for credentials again and recurses, repeating
     * until a request passes or another exception, such as UserAbortedException, leaves; when
     * client-connected the failure is stored.
     */
    private void authenticate2() throws UserAbortedException, IOException, ClientException {
        try {
            sendHeadRequest();
        } catch (LNAuthenticateException e) {
            if (!clientConnected) {
                authHandler.handleFailedAuthentication(e);
                requestCredentials();
                authenticate2();
                return;
            }
            error = e;
        }
    }

    /**
     * Client-connected mode fetches a cookie once if none is set yet; otherwise credentials are
     * requested.
     */
    private void prepareSession() throws UserAbortedException {
        if (clientConnected) {
            if (sessionCookie == null) {
                sessionCookie = authHandler.getSessionCookie();
            }
        } else {
            requestCredentials();
        }
    }

    private void buildTestUri() throws MalformedURLException, URISyntaxException {
        String serverPath = "/speedtest";
        clientConnected = authHandler.isClientConnectedWith(serverUrl);
        if (!clientConnected) {
            if (isDatabaseUrl(serverUrl)) {
                noDatabaseParam = false;
                // The whole query is appended, not only the database parameter.
                serverPath += "?" + serverUrl.getQuery();
            } else {
                noDatabaseParam = true;
            }
        }
        testUri = new URL(serverUrl.getProtocol(), serverUrl.getHost(), serverUrl.getPort(),
                serverPath).toURI();
    }

    /**
     * Plain substring test, so a query such as mydatabase=1 also counts.
     */
    private boolean isDatabaseUrl(@NotNull URL url) {
        if (url.getQuery() == null) {
            return false;
        }
        if (!url.getQuery().contains("database=")) {
            return false;
        }
        return true;
    }

    /**
     * An authentication failure is ignored because credentials have not been set yet; I/O, 404 and
     * client errors abort initialization.
     */
    private void probeServer() throws IOException, ClientException {
        try {
            sendHeadRequest();
        } catch (LNAuthenticateException e) {
            //ignored
        }
    }

    /**
     * Only a connect timeout is set, no response timeout; the response is closed after its status
     * is checked.
     */
    private void sendHeadRequest() throws IOException, LNAuthenticateException, ClientException {
        Request request = Request.create(testUri, HttpMethod.HEAD, null)
                .connectTimeout(connectTimeout);
        addAuthHeaders(request);
        try (Response r = request.sendAndWait()) {
            checkResponse(r);
        }
    }

    /**
     * The cookie is sent only in client-connected mode, while Authorization goes out whenever
     * credentials exist, so both can be sent together.
     */
    private void addAuthHeaders(Request request) {
        if (clientConnected && sessionCookie != null) {
            request.header("Cookie", sessionCookie);
        }
        if (authorization != null) {
            request.header("Authorization", authorization);
        }
    }

    /**
     * 401 with both ERROR-CODE and Retry-After present in database mode gives a login-delay error;
     * any other 401 gives invalid user or password. 404 becomes FileNotFoundException naming the
     * test URI. Codes from 200 to 300 inclusive pass, so 300 passes while 199 and 301 throw
     * RuntimeException.
     */
    private void checkResponse(Response response) throws IOException, LNAuthenticateException {
        HttpStatus responseCode = response.status();
        if (responseCode == HttpStatus.UNAUTHORIZED) {
            String errorCode = response.httpHeader().firstValue(ERROR_CODE_HEADER).orElse(null);
            String retryAfterHeader = response.httpHeader().firstValue("Retry-After").orElse(null);
            if (StringUtil.isEmpty(errorCode) || StringUtil.isEmpty(retryAfterHeader)) {
                throw new LNAuthenticateException(LNAuthenticateException.ErrorType.INVALID_USER_OR_PASSWORD);
            } else if (!noDatabaseParam) {
                // A non-numeric Retry-After value makes parseLong throw NumberFormatException.
                long delay = Long.parseLong(retryAfterHeader);
                throw LNAuthenticateException.createLoginDelay(errorCode, userName, delay);
            } else {
                throw new LNAuthenticateException(LNAuthenticateException.ErrorType.INVALID_USER_OR_PASSWORD);
            }
        } else if (responseCode == HttpStatus.NOT_FOUND) {
            throw new FileNotFoundException(testUri.toString());
        } else if (responseCode.code() < HttpStatus.OK.code() || responseCode.code() > 300){
            throw new RuntimeException("Network speed test failed. Response code: " + responseCode + ".");
        }
    }

    /**
     * The previous user name is offered to the handler; a null result clears authorization but
     * keeps the old userName.
     */
    private void requestCredentials() throws UserAbortedException {
        SimpleCredentials credentials = authHandler.requestExternalCredentials(userName);
        if (credentials != null) {
            userName = credentials.getUserName();
            authorization = credentials.toBase64String();
        } else {
            authorization = null;
        }
    }

    /**
     * Counts bytes for one duplex transfer and reports them through callbacks: interim amounts
     * through onChanged and the total with elapsed time through onDone.
     */
    private static class TransferMeter {
        private long lastReportTime = 0;
        private long startTime = 0;
        private long totalBytes = 0;
        private long bytesSinceReport = 0;
        private final BiConsumer<Long, Long> onChanged;
        private final BiConsumer<Long, Long> onDone;

        private TransferMeter(BiConsumer<Long, Long> onChanged, BiConsumer<Long, Long> onDone) {
            this.onChanged = onChanged;
            this.onDone = onDone;
        }

        /**
         * Does not reset the byte counts. Bytes added before start are still included, and the
         * first of them reports at once, because lastReportTime is still 0.
         */
        void start() {
            startTime = System.currentTimeMillis();
            lastReportTime = startTime;
        }

        /**
         * The time is read before entering the lock; the counters are updated under this object's
         * lock, and onChanged runs inside it. A report fires only after strictly more than 1000
         * ms: with start at 0 and chunks at 400, 900 and 1200 ms, the 1200 ms chunk reports all
         * three chunks over 1200 ms.
         */
        void addBytes(final long bytes) {
            long now = System.currentTimeMillis();
            synchronized (this) {
                totalBytes += bytes;
                bytesSinceReport += bytes;
                long timeSinceReport = now - lastReportTime;
                if (timeSinceReport > reportIntervalMillis) {
                    onChanged.accept(bytesSinceReport, timeSinceReport);
                    lastReportTime = now;
                    bytesSinceReport = 0;
                }
            }
        }

        /**
         * Reports all bytes added and the time since start.
         */
        void finish() {
            onDone.accept(totalBytes, System.currentTimeMillis() - startTime);
        }
    }
}
