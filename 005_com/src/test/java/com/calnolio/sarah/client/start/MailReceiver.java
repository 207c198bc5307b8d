package com.calnolio.sarah.client.start;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.sarah.client.communication.SarahAccessBridge;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import ln.mail.MailAccountConfig;

/**
 * A receiver of the server's mails for the tests: an SMTP server on a free port of this machine, which keeps the
 * texts of the mails (the recipient, then the text).
 */
public final class MailReceiver {

    private MailReceiver() {
    }

    /** Starts the receiver and makes it the server's mail account, as the admin client's mail account section commits it. */
    public static BlockingQueue<String> startForServer(String master, String password) throws Exception {
        ServerSocket serverSocket = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        BlockingQueue<String> mails = new LinkedBlockingQueue<>();
        Thread receiver = new Thread(() -> {
            while (true) {
                try (Socket socket = serverSocket.accept();
                        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                        PrintWriter out = new PrintWriter(socket.getOutputStream(), true)) {
                    out.print("220 localhost\r\n");
                    out.flush();
                    for (String line = in.readLine(); line != null && !line.toUpperCase().startsWith("QUIT"); line = in.readLine()) {
                        if (line.toUpperCase().startsWith("DATA")) {
                            out.print("354 go on\r\n");
                            out.flush();
                            StringBuilder data = new StringBuilder();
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
                    return;
                }
            }
        }, "SMTP receiver");
        receiver.setDaemon(true);
        receiver.start();
        SarahAccessBridge.getInstance().login(master, password, null, null, false);
        SarahAccessBridge.getInstance().getVirtualSocket().setServerInfo("eMailAccountConfig",
                new MailAccountConfig(true, "localhost", serverSocket.getLocalPort(), "server@example.com", false, null, null, false));
        return mails;
    }

    /** The first group of the expression in the text; fails when it is not there. */
    public static String find(String regex, String text) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        assertTrue(matcher.find(), text);
        return matcher.group(1);
    }
}
