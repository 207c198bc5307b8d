/*
 * Accepts SMTP connections one after another on a daemon thread and replies to each line in turn.
 * For each DATA command it parses the message with JavaMail and adds an entry to the queue that
 * start returns, which the tests poll with a timeout. The thread stops at its first exception.
 */
package com.calnolio.sarah.servlet.start;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * A receiver of the server's mails for the tests: an SMTP server on a socket of this machine, which keeps each mail as
 * its first recipient, then its text.
 */
public final class SmtpReceiver {

    private SmtpReceiver() {
    }

    /** Starts it on the socket. */
    public static BlockingQueue<String> start(ServerSocket serverSocket) {
        // The receiver thread fills this queue and the test reads it; a blocking queue lets the
        // test wait for a mail with a timeout.
        BlockingQueue<String> mails = new LinkedBlockingQueue<>();
        Thread receiver = new Thread(() -> {
            while (true) {
                try (Socket socket = serverSocket.accept();
                        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                        PrintWriter out = new PrintWriter(socket.getOutputStream(), true)) {
                    out.print("220 localhost\r\n");
                    out.flush();
                    // Every command other than DATA gets 250 ok. The session ends with 221 on QUIT
                    // or when the client closes the stream.
                    for (String line = in.readLine(); line != null && !line.toUpperCase().startsWith("QUIT"); line = in.readLine()) {
                        if (line.toUpperCase().startsWith("DATA")) {
                            out.print("354 go on\r\n");
                            out.flush();
                            StringBuilder data = new StringBuilder();
                            // The message ends at a line holding only a dot; a leading doubled dot
                            // is undone, so "..x" is kept as ".x".
                            for (String l = in.readLine(); !".".equals(l); l = in.readLine()) {
                                data.append(l.startsWith("..") ? l.substring(1) : l).append("\r\n");
                            }
                            MimeMessage message = new MimeMessage(null, new ByteArrayInputStream(data.toString().getBytes(StandardCharsets.ISO_8859_1)));
                            mails.add(message.getAllRecipients()[0] + " " + ((MimeMultipart) message.getContent()).getBodyPart(0).getContent());
                        }
                        out.print("250 ok\r\n");
                        out.flush();
                    }
                    out.print("221 bye\r\n");
                } catch (Exception e) {
                    // Any exception, for example closing the server socket, ends the receiver
                    // thread, so no later mail reaches the queue.
                    return;
                }
            }
        }, "SMTP receiver");
        // As a daemon thread, the thread blocked in accept does not keep the JVM running after the
        // tests.
        receiver.setDaemon(true);
        receiver.start();
        return mails;
    }
}
