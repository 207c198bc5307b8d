package com.calnolio.sarah.shared.web;

import com.calnolio.lisa.web.shared.HTTPInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the messages between client and server: a request or a response with its session ID and
 * an object content, written as Sarah HTTP content.
 * <p/>
 * The content is, line by line (each ending in CRLF): the token (the byte length of the rest, left
 * out when the token is ignored), the session ID, the lines of the subclass ({@link #toPersistent2()}),
 * the length and bytes of the serialized object content, the length and bytes of the raw content,
 * and whether a file follows. A file follows the content only in a file transfer.
 */
public abstract class SarahMessage implements Serializable {

    static final String CONTENT_TYPE = "application/calnolio-sarah";
    static final String CONTENT_TYPE_COMPRESSED = "application/calnolio-sarah-X";

    /**
     * Content longer than this is sent gzipped.
     */
    private static final int COMPRESSION_THRESHOLD = 4096;

    private static final ObjectInputFilter CONTENT_PACKAGES =
            ObjectInputFilter.Config.createFilter("java.**;javax.**;sun.util.calendar.ZoneInfo;com.calnolio.**;ln.**;calnolio.**;jvm.**;org.eclipse.collections.**;!*");

    /**
     * The classes that an object read from the other side may hold: those of the JDK (with a calendar's time zone),
     * of the project, of its maker's libraries and of Eclipse Collections, which the model's results use, and
     * exceptions of any library, which a failure carries as causes. Any other is refused.
     */
    public static final ObjectInputFilter CONTENT_FILTER = info -> info.serialClass() != null
            && Throwable.class.isAssignableFrom(info.serialClass()) ? ObjectInputFilter.Status.ALLOWED : CONTENT_PACKAGES.checkInput(info);

    private String sessionID;
    private String authorization;
    private boolean keepAliveConnection;
    private boolean ignoreToken;
    @Nullable
    private Object objectContent;
    @Nullable
    private transient FileContainer fileContainer;

    /**
     * Writes the lines of the subclass, each ending in CRLF.
     */
    abstract String toPersistent2();

    /**
     * Reads the lines written by {@link #toPersistent2()}.
     */
    abstract void fromPersistent(HTTPInputStream is) throws IOException;

    abstract void setRawContent(byte[] content);

    abstract byte[] getRawContent();

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public String getAuthorization() {
        return authorization;
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

    public String getResourceLogFileDescription() {
        return getClass().getSimpleName();
    }

    public boolean isKeepAliveConnection() {
        return keepAliveConnection;
    }

    public void setKeepAliveConnection(boolean keepAliveConnection) {
        this.keepAliveConnection = keepAliveConnection;
    }

    public boolean isIgnoreToken() {
        return ignoreToken;
    }

    /**
     * A message is read and written without a token when the other side does not know of one.
     */
    public void setIgnoreToken(boolean ignoreToken) {
        this.ignoreToken = ignoreToken;
    }

    @Nullable
    public Object getObjectContent() {
        return objectContent;
    }

    public void setObjectContent(@Nullable Object objectContent) {
        this.objectContent = objectContent;
    }

    @Nullable
    public FileContainer getFileContainer() {
        return fileContainer;
    }

    /**
     * The file is sent after the content; the content is then streamed.
     */
    public void setFileContainer(@Nullable FileContainer fileContainer) {
        this.fileContainer = fileContainer;
    }

    /**
     * Creates the HTTP content of this message: a {@link FileHTTPContent} when a file goes with it,
     * else the content, gzipped when it is long.
     */
    public HTTPContent createHTTPContent() {
        final byte[] content;
        try {
            content = toBytes();
        } catch (IOException e) {
            throw new IllegalStateException("Message could not be written: " + this, e);
        }
        if (fileContainer != null) {
            return new FileHTTPContent(fileContainer, content, CONTENT_TYPE);
        }
        if (content.length > COMPRESSION_THRESHOLD) {
            return new HTTPContent(gZip(content), CONTENT_TYPE_COMPRESSED);
        }
        return new HTTPContent(content, CONTENT_TYPE);
    }

    /**
     * Reads this message from Sarah HTTP content that is no longer compressed, as
     * {@link HTTPContent#readSarahContent} gives it.
     *
     * @param classLoader the class loader for the classes of the object content, null for the
     *            loader of this class
     * @throws NumberFormatException if the content has no valid token though one is expected
     */
    void readContent(@NotNull HTTPContent content, @Nullable ClassLoader classLoader) throws IOException {
        byte[] bytes = content.getHTTPContent() == null ? new byte[0] : content.getHTTPContent();
        readFrom(new HTTPInputStream(new ByteArrayInputStream(bytes)), classLoader);
    }

    /**
     * Reads this message from a stream: the content and, if one follows, the file.
     */
    void readFrom(HTTPInputStream is) throws IOException {
        readFrom(is, null);
    }

    private void readFrom(HTTPInputStream is, @Nullable ClassLoader classLoader) throws IOException {
        HTTPInputStream body = is;
        if (!ignoreToken) {
            String token = is.readLine();
            final long length = Long.parseLong(token == null ? "" : token.trim());
            byte[] bytes = is.readNBytes((int) length);
            if (bytes.length != length) {
                throw new IOException("Message is shorter than its token says: " + bytes.length + " of " + length + " bytes");
            }
            body = new HTTPInputStream(new ByteArrayInputStream(bytes));
        }
        String session = body.readLine();
        sessionID = session == null || session.isEmpty() ? null : session;
        fromPersistent(body);
        byte[] objectBytes = readBlock(body);
        try {
            objectContent = objectBytes.length == 0 ? null : readObjectFromBytes(objectBytes, classLoader);
        } catch (IOException e) {
            throw new IOException("Content of message could not be read", e);
        }
        setRawContent(readBlock(body));
        String fileFollows = body.readLine();
        if (Boolean.parseBoolean(fileFollows)) {
            fileContainer = FileContainer.readFrom(is);
        }
    }

    private byte[] toBytes() throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        writeLine(body, sessionID == null ? "" : sessionID);
        body.write(toPersistent2().getBytes(StandardCharsets.UTF_8));
        writeBlock(body, objectContent == null ? new byte[0] : writeObjectToBytes(objectContent));
        byte[] raw = getRawContent();
        writeBlock(body, raw == null ? new byte[0] : raw);
        writeLine(body, Boolean.toString(fileContainer != null));
        if (ignoreToken) {
            return body.toByteArray();
        }
        ByteArrayOutputStream result = new ByteArrayOutputStream(body.size() + 16);
        writeLine(result, Long.toString(body.size()));
        body.writeTo(result);
        return result.toByteArray();
    }

    private static void writeLine(ByteArrayOutputStream out, String line) {
        out.writeBytes((line + "\r\n").getBytes(StandardCharsets.UTF_8));
    }

    private static void writeBlock(ByteArrayOutputStream out, byte[] block) {
        writeLine(out, Integer.toString(block.length));
        out.writeBytes(block);
    }

    private static byte[] readBlock(HTTPInputStream in) throws IOException {
        String line = in.readLine();
        int length = line == null ? 0 : Integer.parseInt(line.trim());
        byte[] block = in.readNBytes(length);
        if (block.length != length) {
            throw new IOException("Message ends early: " + block.length + " of " + length + " bytes");
        }
        return block;
    }

    private static byte[] gZip(byte[] content) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(content.length / 2 + 16);
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(content);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /**
     * Serializes an object (which may be null) with Java serialization.
     */
    public static byte[] writeObjectToBytes(@Nullable Object object) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ObjectOutputStream oos = new ObjectOutputStream(out)) {
            oos.writeObject(object);
        }
        return out.toByteArray();
    }

    /**
     * Reads an object written by {@link #writeObjectToBytes(Object)}; a class that {@link #CONTENT_FILTER} refuses
     * fails with an IOException.
     */
    @Nullable
    public static Object readObjectFromBytes(byte[] bytes) throws IOException {
        return readObjectFromBytes(bytes, null);
    }

    private static Object readObjectFromBytes(byte[] bytes, @Nullable ClassLoader classLoader) throws IOException {
        final ClassLoader loader = classLoader != null ? classLoader : SarahMessage.class.getClassLoader();
        try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                try {
                    return Class.forName(desc.getName(), false, loader);
                } catch (ClassNotFoundException e) {
                    return super.resolveClass(desc);
                }
            }
        }) {
            ois.setObjectInputFilter(CONTENT_FILTER);
            return ois.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException("Class of content not found: " + e.getMessage(), e);
        }
    }

    @Override
    public String toString() {
        return "SarahMessage{sessionID=" + sessionID + ", objectContent=" + objectContent + "}";
    }
}
