package com.calnolio.sarah.client.tree;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * A symbol linked in a document ("ln:symbol/...") is read through the "ln" connection as a PNG:
 * the stream holds the written image and nothing after it.
 */
class FileUrlStreamHandlerFactoryTest {

    @Test
    void aSymbolIsReadAsTheWrittenPngOnly() throws Exception {
        URL url = new URL(null, "ln:symbol/OK_16", new FileUrlStreamHandlerFactory().createURLStreamHandler("ln"));
        URLConnection connection = url.openConnection();

        byte[] png;
        try (InputStream in = connection.getInputStream()) {
            png = in.readAllBytes();
        }

        // A PNG ends with its IEND chunk and that chunk's checksum.
        byte[] end = { 'I', 'E', 'N', 'D', (byte) 0xAE, 0x42, 0x60, (byte) 0x82 };
        assertArrayEquals(end, Arrays.copyOfRange(png, png.length - end.length, png.length));
        assertEquals(png.length, connection.getContentLength());
    }
}
