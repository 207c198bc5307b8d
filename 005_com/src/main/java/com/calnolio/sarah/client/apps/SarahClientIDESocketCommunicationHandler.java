package com.calnolio.sarah.client.apps;

import com.calnolio.common.ide.external.IDESocketCommunicationHandler;
import com.calnolio.common.ide.external.LogDebugPacket;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import ln.base_data.Data;
import ln.base_data.text.VarChar;

/**
 * Socket communication handler of the client, which handles push requests of the IDE
 * and reports failures back as debug packets.
 */
public class SarahClientIDESocketCommunicationHandler extends IDESocketCommunicationHandler {

    private final BlueprintPusher pushRequestHandler = new BlueprintPusher();

    /**
     * Creates the handler for the given port.
     *
     * @param port the port for the socket.
     * @throws IOException in case the communication cannot be set up.
     */
    SarahClientIDESocketCommunicationHandler(int port) throws IOException {
        super(port);
    }

    @Override
    public void handlePushAppRequest(String path) {
        try {
            pushRequestHandler.pushFile(path);
        }
        catch (final Exception e) {
            // Any push failure is reported back to the IDE instead of being thrown to the caller.
            sendErrorReport(e);
        }
    }

    private void sendErrorReport(Exception ex) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        ex.printStackTrace(printWriter);
        String stackTrace = stringWriter.toString();
        // The full stack trace goes to the IDE as debug text after a German header line.
        sendDebugPacket(new LogDebugPacket((Data) VarChar.valueOf("Fehler in der Ausf\u00fchrungsumgebung:\n" + stackTrace)));
    }
}
