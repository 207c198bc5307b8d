/*
 * Runs a speed test over a duplex connection on the "speedtest/duplex" path, behind a session-ID
 * authenticator. Each connection gets its own receiver that answers text commands. "test" is
 * answered with "complete". "download" sends an 8 MiB random payload as a tunnel. An uploaded
 * tunnel is drained on the thread pool into a stream that discards the data and sends a
 * "bytes_read" message for each write, then finishes with "complete" or "failed".
 */
package com.calnolio.sarah.servlet.web.speedtest;

import com.calnolio.base.io.JdkIoBridge;
import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.base.io.bytes.WByteTunnel;
import com.calnolio.base.io.ram.RamTunnels;
import com.calnolio.base.scotty.Beamable;
import com.calnolio.http.duplex.DuplexConnection;
import com.calnolio.http.duplex.DuplexConnectionFactory;
import com.calnolio.http.duplex.DuplexConnectionHandler;
import com.calnolio.http.duplex.MessageReceiver;
import com.calnolio.http.duplex.MessageSender;
import com.calnolio.sarah.server.service.servlet.HttpServletAppender;
import com.calnolio.sarah.server.service.servlet.HttpServletsProviderService;
import com.calnolio.sarah.servlet.actor.SessionIDAuthenticator;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import ln.base_concurrency.ThreadPool;

import org.jetbrains.annotations.NotNull;

public class DuplexSpeedTestServletProviderService implements HttpServletsProviderService {

    /**
     * Replies go out as raw UTF-8 bytes; progress messages are BYTES_READ with the count appended
     * and no separator, e.g. "bytes_read1024" for a 1024-byte write.
     */
    public static final byte[] MESSAGE_COMPLETE = "complete".getBytes(StandardCharsets.UTF_8);
    public static final byte[] MESSAGE_FAILED = "failed".getBytes(StandardCharsets.UTF_8);
    public static final String BYTES_READ = "bytes_read";
    public static final String TEST_CONNECTION = "test";
    public static final String START_DOWNLOAD = "download";

    @Override
    public void registerHttpServlets(@NotNull HttpServletAppender appender) {
        // The factory is built once here, so one handler and its session map serve every
        // connection on this path.
        appender.addDuplexConnectionFactory("speedtest/duplex", new SessionIDAuthenticator("speedtest", false), createConnectionFactory());
    }

    private static DuplexConnectionFactory createConnectionFactory() {
        return DuplexConnection.listen(new SpeedTestConnectionHandler());
    }

    private static class SpeedTestMessageReceiver implements MessageReceiver {

        /**
         * One generator per connection, used only to fill download payloads.
         */
        private final Random random = new Random();

        @NotNull
        private final MessageSender sender;

        SpeedTestMessageReceiver(@NotNull MessageSender sender) {
            this.sender = sender;
        }

        @Override
        public void byteArrayReceived(@NotNull byte[] bytes) {
            // Commands are compared exactly after decoding, so any other text, including other
            // case or trailing whitespace, gets no reply at all.
            String message = new String(bytes, StandardCharsets.UTF_8);
            if (message.equals(TEST_CONNECTION)) {
                sender.sendMessage(MESSAGE_COMPLETE);
            } else if (message.equals(START_DOWNLOAD)) {
                // 8 * 1024 * 1024 = 8,388,608 bytes, allocated fresh for every download request,
                // so concurrent downloads each hold their own buffer.
                byte[] payload = new byte[8 * 1024 * 1024];
                random.nextBytes(payload);
                sender.sendMessage(RamTunnels.wrap(payload));
            }
        }

        @Override
        public void beamableReceived(@NotNull Beamable beamable) {
            // Any beamable object is acknowledged with "complete" without looking at its contents.
            sender.sendMessage(MESSAGE_COMPLETE);
        }

        // Drains the uploaded tunnel asynchronously, reporting progress to the sender.
        @Override
        public void tunnelOpened(@NotNull RByteTunnel rByteTunnel) {
            ThreadPool.getInstance().schedule(() -> {
                // Try-with-resources closes both the upload tunnel and the counting writer whether
                // the transfer succeeds or throws; "complete" is sent only after all remaining
                // bytes were transferred.
                try (RByteTunnel tunnel = rByteTunnel;
                     WByteTunnel writer = JdkIoBridge.asYdkWByteTunnel(new CountingOutputStream(sender), "counter")) {
                    tunnel.transferRemaining(writer);
                    sender.sendMessage(MESSAGE_COMPLETE);
                } catch (IOException e) {
                    // Only an IOException becomes a "failed" reply; other exceptions leave the
                    // scheduled task without any message to the client.
                    sender.sendMessage(MESSAGE_FAILED);
                }
            });
        }
    }

    // Discards written data and reports the number of bytes received for each write.
    private static final class CountingOutputStream extends OutputStream {

        /**
         * The JDK null stream drops every byte; after close its write methods throw IOException.
         */
        private final OutputStream discardStream = OutputStream.nullOutputStream();
        private final MessageSender sender;

        public CountingOutputStream(@NotNull MessageSender sender) {
            this.sender = sender;
        }

        @Override
        public void write(int b) throws IOException {
            discardStream.write(b);
            // Each single-byte write produces its own "bytes_read1" message.
            sender.sendMessage((BYTES_READ + "1").getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            discardStream.write(b, off, len);
            // The count is len, not the array size, so write(buf, 100, 512) reports
            // "bytes_read512"; the client must add these up to get the total received.
            sender.sendMessage((BYTES_READ + len).getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public void close() throws IOException {
            discardStream.close();
        }
    }

    private static class SpeedTestConnectionHandler implements DuplexConnectionHandler {

        /**
         * Keyed by session ID; a second connect with the same ID replaces the earlier receiver in
         * the map.
         */
        private final Map<String, MessageReceiver> sessions = new HashMap<>();

        @Override
        @NotNull
        public MessageReceiver onConnect(@NotNull MessageSender messageSender, @NotNull String sessionId) {
            SpeedTestMessageReceiver receiver = new SpeedTestMessageReceiver(messageSender);
            sessions.put(sessionId, receiver);
            return receiver;
        }

        @Override
        public void onDisconnect(@NotNull String sessionId) {
            sessions.remove(sessionId);
        }
    }
}
