package com.calnolio.sarah.shared.web;

import com.calnolio.base.io.JdkIoBridge;
import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.lisa.web.shared.AccessRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A request to the ERiC service of the server. Its content is gzipped XML: an element "EricRequest"
 * with the attributes type, userName, databaseName, serialNumber, version, dataSupplier and password,
 * and the children "Data" and "Certificate" whose text is the base64 encoded file. The answers are
 * gzipped as well.
 */
public final class EricRequest implements AccessRequest {

    public enum Type {
        VALIDATE,
        SEND,
        TESTSEND,
        GET_VERSIONS
    }

    private final Type type;
    private final String userName;
    private final String databaseName;
    private final String serialNumber;
    private final String version;
    private final String dataSupplier;
    private final String password;
    private final byte[] data;
    private final byte[] certificate;

    private EricRequest(@NotNull LNElement root) {
        type = Type.valueOf(root.getAttribute("type"));
        userName = root.getAttribute("userName");
        databaseName = root.getAttribute("databaseName");
        serialNumber = root.getAttribute("serialNumber");
        version = root.getAttribute("version");
        dataSupplier = root.getAttribute("dataSupplier");
        password = root.getAttribute("password");
        data = childText(root, "Data");
        certificate = childText(root, "Certificate");
    }

    /**
     * Reads the request from the content of the HTTP request; plain XML is read as well.
     *
     * @throws IOException if the content is no valid request
     */
    @NotNull
    public static EricRequest createFromHTTPRequest(@NotNull RByteTunnel content) throws IOException {
        byte[] bytes = JdkIoBridge.asJdkInputStream(content).readAllBytes();
        if (bytes.length > 1 && (bytes[0] & 0xff) == 0x1f && (bytes[1] & 0xff) == 0x8b) {
            try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
                bytes = in.readAllBytes();
            }
        }
        LNElement root = XMLUtil.transformByteArrayToXMLElement(bytes);
        try {
            return new EricRequest(root);
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new IOException("Invalid ERiC request: " + e.getMessage(), e);
        }
    }

    /**
     * @return the XML, gzipped as the content of an answer
     */
    public static byte[] getByteArrayForHTTPContent(@NotNull LNElement xml) {
        try {
            return gZip(XMLUtil.transformXMLElementToByteArray(xml));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * @return the file, gzipped as the content of an answer
     * @throws UncheckedIOException if the file can't be read
     */
    public static byte[] getByteArrayForHTTPContent(@NotNull File file) {
        try {
            return gZip(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static byte[] gZip(byte[] content) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(content);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    @Nullable
    private static byte[] childText(LNElement root, String name) {
        LNElement child = root.getChild(name);
        return child == null || child.getText() == null ? null : child.getText().trim().getBytes(StandardCharsets.US_ASCII);
    }

    public Type getType() {
        return type;
    }

    public String getUserName() {
        return userName;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getVersion() {
        return version;
    }

    public String getDataSupplier() {
        return dataSupplier;
    }

    public String getPassword() {
        return password;
    }

    /**
     * @return the data file, base64 encoded
     */
    public byte[] getData() {
        return data;
    }

    /**
     * @return the certificate file, base64 encoded; null for validations
     */
    public byte[] getCertificate() {
        return certificate;
    }

    public boolean isSuppressHTTPMonitoring() {
        return false;
    }

    public String getResourceLogFileDescription() {
        return "ERiC request " + type + " of user " + userName + " on database " + databaseName;
    }

    @Override
    public String toString() {
        // The password and the files are left out.
        return "EricRequest{type=" + type + ", userName='" + userName + "', databaseName='" + databaseName
                + "', serialNumber='" + serialNumber + "', version='" + version + "'}";
    }
}
