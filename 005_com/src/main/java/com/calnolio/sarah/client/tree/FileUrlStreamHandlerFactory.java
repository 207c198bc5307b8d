/*
 * Resolves URLs of the "ln" scheme into read-only, in-memory connections. The factory hands out a
 * FileURLHandler, which opens a new FileURLConnection for each URL. That connection's connect()
 * reads the URL text and does one of two things. For a file link, it asks MiscServlet for a
 * download key for the file node's object ID and downloads the file through the access bridge's
 * virtual socket. For a symbol, it decodes the symbol and paints it as a PNG. Either way the bytes
 * land in the connection's InternalBufferStream, and getInputStream() calls connect() and then
 * serves exactly the bytes written there.
 */
package com.calnolio.sarah.client.tree;

import com.calnolio.lisa.util.SymbolUtil;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.MiscServlet;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.security.AccessController;
import java.security.Permission;
import java.security.PrivilegedAction;

import javax.imageio.ImageIO;

import jvm.ui_svg.resources.SwingIcon;

import ln.base_data.other.Symbol;
import ln.base_encode.DecodingException;

/**
 * This stream handler factory creates the handler for the "ln" protocol, which loads linked files
 * from the server or renders symbols as images.
 */
public class FileUrlStreamHandlerFactory implements URLStreamHandlerFactory {

    @Override
    public URLStreamHandler createURLStreamHandler(String protocol) {
        // Only the exact, case-sensitive scheme "ln" is served; returning null for every other
        // protocol lets URL fall back to its other handler lookup.
        if (protocol.equals("ln")) {
            return new FileURLHandler();
        }
        return null;
    }

    /**
     * Returns the client-server access bridge, obtained with privileged access.
     */
    private static SarahAccessBridge getAccessBridge() {
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }

    /**
     * This connection type downloads the linked file or renders the requested symbol and writes the result to
     * an internal memory buffer for reading it through {@link #getInputStream()}.
     */
    private static class FileURLConnection extends URLConnection {

        /**
         * Receives the downloaded file or the encoded image and lives as long as the connection;
         * its size() is 0 until connect() writes into it.
         */
        InternalBufferStream buffer = new InternalBufferStream();

        private FileURLConnection(URL url) {
            super(url);
        }

        @Override
        public void connect() throws IOException {
            // The flag is set only after bytes were produced, so a failed attempt leaves it false
            // and a later connect() or getInputStream() call tries again.
            if (!connected) {
                String urlExternalForm = url.toExternalForm();
                // A percent-encoded '=', as in ln:link:oid%3D42, is decoded first so that the
                // plain-prefix check below also matches, giving ln:link:oid=42.
                if (urlExternalForm.startsWith("ln:link:oid%3D")) {
                    urlExternalForm = URLDecoder.decode(urlExternalForm, "UTF-8");
                }
                if (urlExternalForm.startsWith("ln:link:oid=")) {
                    // e.g.: ln:link:oid=1158894379511
                    try {
                        // The offset is 2 + 10 = 12 characters, so ln:link:oid=1158894379511
                        // yields "1158894379511"; text that is not a long throws
                        // NumberFormatException, caught below.
                        String oidStr = urlExternalForm.substring("ln" .length() + ":link:oid=" .length());
                        long oid = Long.parseLong(oidStr);
                        String downloadKey = ServletAccess.get(MiscServlet.class).executeReadingCreateDownloadKeyForFileNodeOID(oid);
                        // A null key means nothing is downloaded, so the connection stays
                        // unconnected and getInputStream() yields an empty stream.
                        if (downloadKey != null) {
                            getAccessBridge().getVirtualSocket().download(buffer, downloadKey, null, false);
                            connected = true;
                        }
                    } catch (ServerAccessException e) {
                        // Server failures are shown to the user instead of being thrown, so the
                        // caller just sees an empty result.
                        ServerAccessUIUtil.showErrorMessage(null, e);
                    } catch (NumberFormatException e) {
                        // invalid object id: stay unconnected
                    }
                } else if (urlExternalForm.startsWith("ln:symbol/")) {
                    // e.g.: ln:symbol/Star_16
                    try {
                        // The offset is 2 + 8 = 10, so ln:symbol/Star_16 passes "Star_16" to the
                        // symbol decoder.
                        String symbolStr = urlExternalForm.substring("ln".length() + ":symbol/".length());
                        Symbol symbol = (Symbol) Symbol.TYPE.decode(symbolStr);
                        SwingIcon icon = SymbolUtil.toSwingIcon(symbol);
                        if (icon != null) {
                            // draw Symbol into image
                            BufferedImage bufferedImage = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
                            // The image has the icon's own size and an alpha channel, so
                            // transparent parts of the symbol stay transparent in the PNG written
                            // to the buffer next.
                            icon.paintIcon(null, bufferedImage.createGraphics(), 0, 0);
                            // write image into buffer
                            ImageIO.write(bufferedImage, "png", buffer);
                            connected = true;
                        }
                    } catch (DecodingException e) {
                        // unknown symbol: stay unconnected
                    }
                }
            }
        }

        @Override
        public void setDoInput(boolean doinput) {
            // This setter and the three below accept only the read-only, non-interactive, uncached
            // setting; the allowed value is still passed to super, and the opposite value throws
            // IllegalStateException.
            if (!doinput) {
                throw new IllegalStateException("snh: this FileURLConnection is only used for reading!");
            }
            super.setDoInput(true);
        }

        @Override
        public void setDoOutput(boolean dooutput) {
            if (dooutput) {
                throw new IllegalStateException("snh: this FileURLConnection is only used for reading!");
            }
            super.setDoOutput(false);
        }

        @Override
        public void setAllowUserInteraction(boolean allowuserinteraction) {
            if (allowuserinteraction) {
                throw new IllegalStateException("snh: this FileURLConnection does not support user interaction!");
            }
            super.setAllowUserInteraction(false);
        }

        @Override
        public void setUseCaches(boolean usecaches) {
            if (usecaches) {
                throw new IllegalStateException("snh: this FileURLConnection has no caching ability!");
            }
            super.setUseCaches(false);
        }

        @Override
        public String getHeaderField(String name) {
            if ("Content-Type" .equalsIgnoreCase(name)) {
                return "text/html";
            } else if ("Content-Length" .equalsIgnoreCase(name)) {
                // Reports the bytes written so far, so it is 0 until connect() has filled the
                // buffer.
                return Integer.toString(buffer.size());
            } else {
                return null;
            }
        }

        @Override
        public InputStream getInputStream() throws IOException {
            // connect() is called here so readers need not call it first; if it did not connect,
            // the stream below is simply empty.
            connect();
            // Reads straight from the buffer's backing array without copying, bounded by size()
            // because the array can be longer than the bytes written.
            return new BufferedInputStream(new ByteArrayInputStream(buffer.getInternalBuffer(), 0, buffer.size()));
        }

        @Override
        public Permission getPermission() throws IOException {
            return null; // no permission needed
        }
    }

    /**
     * Handles "ln" URLs. The path of the URL determines the downloadable file.
     */
    public static class FileURLHandler extends URLStreamHandler {

        @Override
        protected URLConnection openConnection(URL u) throws IOException {
            return new FileURLConnection(u);
        }
    }

    private static class InternalBufferStream extends ByteArrayOutputStream {

        /**
         * Returns ByteArrayOutputStream's protected array itself; only its first size() bytes are
         * meaningful.
         */
        public byte[] getInternalBuffer() {
            return buf;
        }
    }
}
