package com.calnolio.sarah.server.web;

import com.calnolio.lisa.log.DefaultLogEntryFactory;
import com.calnolio.lisa.web.shared.HTTPInputStream;
import com.calnolio.lisa.web.shared.HTTPOutputStream;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import ln.base_data.Data;
import ln.base_data.text.Text;
import ln.base_log.Logger;

/**
 * <p>Simple test http_server for basic HTTP payload inspection.</p> 
 */
public class TestServer
{
    private ServerSocket serverSocket;

    private HTTPInputStream input;

    private HTTPOutputStream output;

    /**
     * Instantiates the test http_server.
     */
    public static void main( final String[] args )
    {
        Logger.start( DefaultLogEntryFactory.forTest() );
        final TestServer server = new TestServer();

        try
        {
            server.start();
            server.acceptConnections();
        }
        catch ( final IOException exception )
        {
            // A failure to bind or accept is logged as fatal, and main then returns.
            Logger.fatal( Text.NIL, exception );
        }
    }

    /**
     * Starts this server.
     *
     * @throws IOException when something goes wrong
     */
    public void start() throws IOException
    {
        // Ports below 1024 usually need elevated privileges on Unix-like systems.
        serverSocket = new ServerSocket( 80 );
    }

    /**
     * A basic accept loop. The server accepts a single connection and prints every incoming line to the console.
     *
     * @throws IOException when something goes wrong
     */
    public void acceptConnections() throws IOException
    {
        System.out.println( "Waiting..." );
        // Exactly one connection is accepted. The loop below never returns and never closes the
        // socket.
        final Socket socket = serverSocket.accept();
        output = new HTTPOutputStream( socket.getOutputStream() );
        input = new HTTPInputStream( socket.getInputStream() );
        System.out.println( "Client accepted" );
        while ( true )
        {
            System.out.println( input.readLine() );
        }
    }
}
