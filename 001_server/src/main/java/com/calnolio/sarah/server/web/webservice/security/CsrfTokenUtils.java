package com.calnolio.sarah.server.web.webservice.security;

import com.calnolio.lisa.util.development.DevelopmentServiceUtil;
import com.calnolio.program.ComputerId;
import com.calnolio.program.ProgramPaths;

import java.nio.ByteBuffer;
import java.security.DigestException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;

import javax.ws.rs.core.NewCookie;

import org.apache.commons.codec.digest.DigestUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Utility methods for creating and validating CSRF tokens using the double submit cookie method.
 * <p>
 * A token consists of random bytes followed by a SHA-256 checksum of these bytes and the computer's ID.
 */
public final class CsrfTokenUtils {

    public static final String CSRF_TOKEN_COOKIE_NAME = "XSRF-TOKEN";
    public static final String CSRF_TOKEN_HEADER_NAME = "X-XSRF-TOKEN";
    private static final String CSRF_PROTECTION_PROPERTY_NAME = "com.calnolio.csrf-protection.enabled";
    /**
     * Read once at class initialization, so later changes to the property have no effect.
     */
    public static final boolean CSRF_PROTECTION_ENABLED = isCsrfProtectionEnabled();
    /**
     * SameSite=Lax attribute for {@code Set-Cookie} header. Can prevent sending this cookie alongside cross-site requests.
     */
    private static final String SAME_SITE_COOKIE_ATTRIBUTE = ";SameSite=Lax";
    private static final byte RANDOM_BYTES_LENGTH = 16;
    private static final byte SHA256_DIGEST_LENGTH = (byte) DigestUtils.getSha256Digest().getDigestLength();
    private static byte[] cachedComputerIdBytes = null;

    private CsrfTokenUtils() {
        throw new UnsupportedOperationException();
    }

    /**
     * Create a {@code Set-Cookie} header value for the given CSRF token.
     *
     * @return CSRF token cookie with the given value
     */
    public static @NotNull String createCsrfTokenForSetCookieHeaderValue(@NotNull String token, boolean secure) {
        // Path "/" sends the cookie with every request. httpOnly is false so that client script
        // can read the value and copy it into the header.
        String cookie = new NewCookie(
                CSRF_TOKEN_COOKIE_NAME,
                token,
                "/",
                null,
                null,
                NewCookie.DEFAULT_MAX_AGE,
                secure,
                false
        ).toString();

        // Appended as raw text because this NewCookie constructor takes no SameSite parameter.
        return cookie + SAME_SITE_COOKIE_ATTRIBUTE;
    }

    /**
     * Create a new random CSRF token.
     *
     * @return A random token, its integrity ensured by including the computer's ID in its checksum.
     */
    public static @NotNull String createRandomCsrfToken() {
        try {
            // Layout: bytes 0-15 hold the random bytes and bytes 16-47 hold SHA-256(random bytes +
            // computer ID), 48 bytes in all.
            byte[] csrfToken = new byte[RANDOM_BYTES_LENGTH + SHA256_DIGEST_LENGTH];

            // A random UUID gives exactly 16 bytes, though its version and variant bits are fixed,
            // leaving 122 random bits.
            byte[] randomBytes = uuidToBytes(UUID.randomUUID());
            assert randomBytes.length == RANDOM_BYTES_LENGTH;
            System.arraycopy(randomBytes, 0, csrfToken, 0, RANDOM_BYTES_LENGTH);

            MessageDigest messageDigest = DigestUtils.getSha256Digest();
            messageDigest.update(randomBytes);
            messageDigest.update(getComputerIdBytes());
            messageDigest.digest(csrfToken, RANDOM_BYTES_LENGTH, SHA256_DIGEST_LENGTH);

            return Base64.getEncoder().encodeToString(csrfToken);
        } catch (DigestException e) {
            // This should never happen unless SHA-256 digest length is modified.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Check whether a token is valid.
     *
     * @param token
     *      A token created with {@link #createRandomCsrfToken()}
     *
     * @return {@code true} iff a token was created for this server.
     */
    public static boolean validateCsrfToken(String token) {
        // Invalid Base64 makes decode throw IllegalArgumentException rather than return false.
        byte[] decodedToken = Base64.getDecoder().decode(token);

        // A valid token decodes to 16 + 32 = 48 bytes, which is 64 Base64 characters.
        if (decodedToken.length != RANDOM_BYTES_LENGTH + SHA256_DIGEST_LENGTH) {
            return false;
        }

        MessageDigest messageDigest = DigestUtils.getSha256Digest();
        messageDigest.update(decodedToken, 0, RANDOM_BYTES_LENGTH);
        messageDigest.update(getComputerIdBytes());
        byte[] computedChecksum = messageDigest.digest();
        int checksumOffset = RANDOM_BYTES_LENGTH;

        // Only the checksum part, from offset 16 to the end, is compared with the recomputed
        // digest.
        return Arrays.equals(decodedToken, checksumOffset, decodedToken.length, computedChecksum, 0, computedChecksum.length);
    }

    /**
     * The system property wins when it is set. Any value other than "true", ignoring case,
     * disables protection.
     */
    private static boolean isCsrfProtectionEnabled() {
        String csrfProtectionSetting = System.getProperty(CSRF_PROTECTION_PROPERTY_NAME);

        if (csrfProtectionSetting != null) {
            return Boolean.parseBoolean(csrfProtectionSetting);
        }

        // If running in development environment and setting is absent: read from dev settings.
        // If running in production environment and setting is absent: default to true.
        return DevelopmentServiceUtil.isDevelopmentEnvironment()
                ? DevelopmentServiceUtil.isWebClientCsrfProtectionEnabled()
                : true;
    }

    private static byte[] getComputerIdBytes() {
        // Read once, then reused for the lifetime of the JVM.
        if (cachedComputerIdBytes == null) {
            ComputerId computerId = ProgramPaths.get().programDirectory.computerInfo().computerID;
            cachedComputerIdBytes = toBytes(computerId.mostSignificantBits, computerId.leastSignificantBits);

            assert cachedComputerIdBytes.length == 16;
        }
        return cachedComputerIdBytes;
    }

    private static byte[] uuidToBytes(UUID uuid) {
        return toBytes(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
    }

    /**
     * ByteBuffer writes big-endian, so the most significant bits fill bytes 0-7.
     */
    private static byte[] toBytes(long mostSigBits, long leastSigBits) {
        return ByteBuffer.wrap(new byte[16])
                .putLong(mostSigBits)
                .putLong(leastSigBits)
                .array();
    }
}
