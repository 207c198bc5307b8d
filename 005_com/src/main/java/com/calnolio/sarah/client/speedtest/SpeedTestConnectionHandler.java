/*
 * Receives speed test traffic over duplex connections and turns it into progress callbacks. Each
 * connect gets a fresh receiver sharing the three callbacks. Text messages report the peer's read
 * count or the end of the test, and an opened byte tunnel is drained on a pool thread through a
 * discarding stream that reports every chunk size. onFinished may run from a completion message,
 * from the end of a tunnel drain, or from a disconnect.
 */
package com.calnolio.sarah.client.speedtest;

import com.calnolio.base.io.JdkIoBridge;
import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.base.io.bytes.WByteTunnel;
import com.calnolio.base.scotty.Beamable;
import com.calnolio.http.duplex.DuplexConnectionHandler;
import com.calnolio.http.duplex.MessageReceiver;
import com.calnolio.http.duplex.MessageSender;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import ln.base_concurrency.ThreadPool;

import org.jetbrains.annotations.NotNull;

/**
 * Connection handler that upon receiving a tunnel byte stream will read from that stream and count how many
 * bytes were received. Counts and completion are reported to the given listeners.
 */
class SpeedTestConnectionHandler implements DuplexConnectionHandler {

    /**
     * Control messages are compared as whole UTF-8 strings; BYTES_READ is a prefix followed
     * directly by a decimal count.
     */
    public static final String MESSAGE_COMPLETE = "complete";
    public static final String MESSAGE_FAILED = "failed";
    public static final String BYTES_READ = "bytes_read";

    @NotNull
    private final Runnable onFinished;
    /**
     * Receives the sizes of the chunks drained from an incoming tunnel, not counts of bytes sent
     * by this side.
     */
    @NotNull
    private final Consumer<Long> onBytesWritten;
    @NotNull
    private final Consumer<Long> onBytesRead;

    SpeedTestConnectionHandler(@NotNull Runnable onFinished, @NotNull Consumer<Long> onBytesWritten,
            @NotNull Consumer<Long> onBytesRead) {
        this.onFinished = onFinished;
        this.onBytesWritten = onBytesWritten;
        this.onBytesRead = onBytesRead;
    }

    @NotNull
    public MessageReceiver onConnect(@NotNull MessageSender sender, @NotNull String connectionId) {
        return new SpeedTestMessageReceiver(onFinished, onBytesWritten, onBytesRead);
    }

    public void onDisconnect(@NotNull String connectionId) {
        // a connection that ends releases a test still waiting for its answer
        onFinished.run();
    }

    private static class SpeedTestMessageReceiver implements MessageReceiver {
        @NotNull
        private final Runnable onFinished;
        @NotNull
        private final Consumer<Long> onBytesWritten;
        @NotNull
        private final Consumer<Long> onBytesRead;

        SpeedTestMessageReceiver(@NotNull Runnable onFinished, @NotNull Consumer<Long> onBytesWritten,
                @NotNull Consumer<Long> onBytesRead) {
            this.onFinished = onFinished;
            this.onBytesWritten = onBytesWritten;
            this.onBytesRead = onBytesRead;
        }

        public void byteArrayReceived(@NotNull byte[] message) {
            String messageString = new String(message, StandardCharsets.UTF_8);
            switch (messageString) {
                case MESSAGE_COMPLETE:
                case MESSAGE_FAILED:
                    // onFinished can also run from tunnelOpened and onDisconnect, so it may be
                    // called more than once per connection.
                    onFinished.run();
                    break;
                default:
                    // Example: "bytes_read1024" passes 1024 to onBytesRead. A non-numeric suffix
                    // throws NumberFormatException, and any other message is ignored.
                    if (messageString.startsWith(BYTES_READ)) {
                        onBytesRead.accept(Long.parseLong(messageString.substring(BYTES_READ.length())));
                    }
                    break;
            }
        }

        public void beamableReceived(@NotNull Beamable beamable) {
            // not expected
        }

        public void tunnelOpened(@NotNull RByteTunnel byteTunnel) {
            // Draining runs on the pool so this callback returns at once. The outer try closes the
            // tunnel and the inner one closes the counting target, even when the transfer fails.
            ThreadPool.getInstance().schedule(() -> {
                try (RByteTunnel closeable = byteTunnel) {
                    try (WByteTunnel transferTunnel = JdkIoBridge.asYdkWByteTunnel(
                            new CountingOutputStream(onBytesWritten), "counter")) {
                        byteTunnel.transferRemaining(transferTunnel);
                    }
                } catch (IOException e) {
                    // not of interest
                }
                // Runs after a normal transfer and after a swallowed IOException alike, so the
                // test is released whether or not the stream ended cleanly.
                onFinished.run();
            });
        }
    }


    /**
     * Discards everything written and reports each write's length to the listener. Writing 8192
     * bytes in one call reports 8192, and a single-byte write reports 1.
     */
    private static class CountingOutputStream extends OutputStream {

        private final Consumer<Long> listener;
        private final OutputStream delegate = OutputStream.nullOutputStream();

        CountingOutputStream(Consumer<Long> listener) {
            this.listener = listener;
        }

        @Override
        public void write(int b) throws IOException {
            delegate.write(b);
            listener.accept(1L);
        }

        @Override
        public void write(@NotNull byte[] b, int off, int len) throws IOException {
            delegate.write(b, off, len);
            listener.accept((long) len);
        }

        @Override
        public void close() throws IOException {
            delegate.close();
        }
    }
}
