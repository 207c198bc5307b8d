package com.calnolio.sarah.client.start;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.servlet.start.SmtpReceiver;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ln.mail.MailAccountConfig;

/**
 * A receiver of the server's mails for the tests: an SMTP server on a free port of this machine, which keeps the
 * texts of the mails (the recipient, then the text), made the server's mail account.
 */
public final class MailReceiver {

    private MailReceiver() {
    }

    /** Starts the receiver and makes it the server's mail account, as the admin client's mail account section commits it. */
    public static BlockingQueue<String> startForServer(String master, String password) throws Exception {
        ServerSocket serverSocket = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        BlockingQueue<String> mails = SmtpReceiver.start(serverSocket);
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
