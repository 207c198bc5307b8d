/*
 * Describes one file transfer (path, size, key, direction and context kind) and turns it into a
 * text header that is sent ahead of the file bytes. The header carries the context kind only as
 * hex cipher text, keyed on the file name and key. restoreContextType gets the kind back from that
 * hex by encrypting each candidate with the current name and key and matching the text, so the
 * right key must be set first.
 */
package com.calnolio.sarah.shared.web;

import com.calnolio.lisa.security.CipherResult;
import com.calnolio.lisa.security.ContextCipher;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;

import ln.base_data.Data;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.base_log.Logger;
import ln.base_util.EncodingUtil;
import ln.base_util.FormatUtil;
import ln.imdb.string.WrongCharacterException;

import org.jetbrains.annotations.NotNull;

/**
 * Contains all information regarding a file transmission.
 */
public class FileTransmissionContext {

    private final Path path;
    private long fileSize;
    /**
     * Not final: setFileKey can replace it later, and the cipher key, header, equals and hash all
     * use the current value.
     */
    private String fileKey;

    private final FileTransmissionType transmissionType;
    /**
     * Not final, because restoreContextType may overwrite it with the kind decoded from a header.
     */
    private FileContextType contextType;

    /**
     * Package-private shortcut that leaves both the direction and the context kind Undefined.
     */
    FileTransmissionContext(@NotNull Path path, long fileSize, @NotNull String encryptionKey) {
        this(path, fileSize, encryptionKey, FileTransmissionType.Undefined, FileContextType.Undefined);
    }

    public FileTransmissionContext(@NotNull Path path, long fileSize, @NotNull String encryptionKey, @NotNull FileTransmissionType fileTransmissionType) {
        this(path, fileSize, encryptionKey, fileTransmissionType, FileContextType.Undefined);
    }

    /**
     * Passes an empty key, so until setFileKey is called the cipher key is just the file name plus
     * "_".
     */
    public FileTransmissionContext(@NotNull Path path,  @NotNull FileTransmissionType fileTransmissionType, @NotNull FileContextType fileContextType) {
        this(path, "", fileTransmissionType, fileContextType);
    }

    public FileTransmissionContext(@NotNull Path path, @NotNull String encryptionKey, @NotNull FileTransmissionType fileTransmissionType, @NotNull FileContextType fileContextType) {
        // Reads the size from disk at construction time, so later changes to the file are not
        // reflected.
        this(path, measureFileSize(path), encryptionKey, fileTransmissionType, fileContextType);
    }

    public FileTransmissionContext(@NotNull Path path, long fileSize, @NotNull String encryptionKey, @NotNull FileTransmissionType fileTransmissionType, @NotNull FileContextType fileContextType) {
        this.path = path;
        this.fileKey = encryptionKey;
        this.fileSize = fileSize;
        this.transmissionType = fileTransmissionType;
        this.contextType = fileContextType;
    }

    public Path getFile() {
        return path;
    }

    public String getFileName() {
        return path.getFileName().toString();
    }

    public long getFileSize() {
        return fileSize;
    }

    public FileTransmissionType getTransmissionType() {
        return transmissionType;
    }

    public FileContextType getContextType() {
        return this.contextType;
    }

    public void setFileKey(@NotNull String fileKey) {
        this.fileKey = fileKey;
    }

    public String getFileKey() {
        return fileKey;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FileTransmissionContext that = (FileTransmissionContext) o;
        // Only the file name is compared, not the directory, and fileSize is ignored, so the same
        // name in two folders with equal key and types counts as equal.
        return path.getFileName().equals(that.path.getFileName()) && fileKey.equals(that.fileKey) && transmissionType == that.transmissionType && contextType == that.contextType;
    }

    @Override
    public int hashCode() {
        // equals compares only the file name, so the hash must do the same
        return Objects.hash(path.getFileName(), fileKey, transmissionType, contextType);
    }

    @Override
    public String toString() {
        return "FileTransactionContext{" +
                "file=" + path +
                ", fileSize=" + fileSize +
                ", fileKey='" + fileKey + '\'' +
                ", transmissionType=" + transmissionType +
                ", contextType=" + contextType +
                '}';
    }

    void restoreContextType(String encryptedFileContext) {
        // There is no decryption here: each enum value is encrypted with the same key and compared
        // as hex text. The match therefore depends on ContextCipher giving the same output for the
        // same name and key.
        Optional<FileContextType> contextType = Arrays.stream(FileContextType.values())
                .filter(t -> encryptContextType(t, getKeyBytes()).equals(encryptedFileContext))
                .findFirst();

        if (contextType.isPresent()) {
            this.contextType = contextType.get();
        } else {
            Logger.warning(Text.valueOf("Could not decrypt fileContextType for upload => " + toString()));
        }
    }

    /**
     * Encodes the context in an Webcontent byte[] header.
     */
    byte[] encodeHeader() {
        // Five CRLF-terminated lines. For example, key "k1", name "a.txt", size 12 and direction
        // Upload give "k1\r\na.txt\r\n12\r\nUpload\r\n" followed by the hex line.
        final String fileMetadata = fileKey + "\r\n" +
                getFileName() + "\r\n" +
                fileSize + "\r\n" +
                transmissionType.name() + "\r\n" +
                encryptContextType(contextType, getKeyBytes()) + "\r\n";
        return EncodingUtil.toByteArrayUTF8(fileMetadata);
    }

    long getTransferSize(){
        // Builds the whole header again to measure it, in UTF-8 bytes. For example, a 1000-byte
        // file with a 40-byte header gives 1040.
        return this.fileSize + this.encodeHeader().length;
    }

    private String encryptContextType(FileContextType contextType, byte[] key) {
        try {
            final CipherResult result = ContextCipher.encrypt(contextType.name().toCharArray(), key);

            final StringBuilder hex = new StringBuilder();
            for (byte b : result.getBytes()) {
                // Turns each cipher byte into two hex characters.
                hex.append(FormatUtil.right("00" + Integer.toHexString(b), 2));
            }
            return hex.toString();
        } catch (WrongCharacterException e) {
            Logger.warning(TextBlock.safeValueOf("Couldn't encrypt FileContextType " + contextType.name() + ", return blank value"), e);
            // Returning an empty string still keeps the header at five lines.
            return "";
        }
    }

    private byte[] getKeyBytes() {
        // For example, "a.txt" with key "k1" gives the bytes of "a.txt_k1", so both sides need the
        // same name and key.
        return (getFileName() + "_" + fileKey).getBytes(StandardCharsets.UTF_8);
    }

    private static long measureFileSize(Path path) {
        try {
            return Files.size(path);
        } catch (IOException e) {
            // An unreadable or missing file is reported as size 0 rather than as an error.
            return 0;
        }
    }
}
