/*
 * Validates REST request parameters and reads request bodies within a size limit. Each violation
 * becomes a BadRequestException, so the request fails with a client error. Both body readers
 * require a stated content length no larger than the caller's limit before reading. The string
 * variant decodes through a reader built from the request's declared encoding.
 */
package com.calnolio.sarah.servlet.rest;

import com.calnolio.file.DirectoryPath;
import com.calnolio.file.FilePath;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.BadRequestException;

import ln.base_util.Tuple;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RequestUtil
{
    private static final char SLASH = '/';
    private static final char BACKSLASH = '\\';

    /**
     * Checks whether the given parameter is within the defined inclusive range [minValue, maxValue].
     * Does not do anything if the given parameter is null.
     */
    public static void checkParameterRange(@NotNull final String parameter, @Nullable final Number value,
            final long minValue, final long maxValue)
    {
        if (value == null) {
            return;
        }
        // Number.longValue truncates fractions, so 3.9 is checked as 3; the bounds are inclusive,
        // so with range [1, 10] both 1 and 10 pass.
        long parsed = value.longValue();
        if (parsed < minValue || parsed > maxValue) {
            throw new BadRequestException(String.format("Parameter '%s' must be in range [%d, %d].",
                    parameter, minValue, maxValue));
        }
    }

    /**
     * Checks whether either all given parameters are set (not null) or none of them.
     */
    @SafeVarargs
    public static void checkThatAllParametersAreSetOrNone(@NotNull final Tuple<String, Object> parameter1,
            @NotNull final Tuple<String, Object> parameter2, final Tuple<String, Object>... parameters)
    {
        // The signature requires at least two tuples; each tuple's first element is the parameter
        // name used in the message, and its second is the value.
        final List<Tuple<String, Object>> allParameters = Stream
                .concat(Stream.of(parameter1, parameter2), Arrays.stream(parameters)).collect(Collectors.toList());
        boolean anySet = false;
        boolean anyNotSet = false;
        for (Tuple<String, Object> parameter : allParameters) {
            if (parameter.getElement2() != null) {
                anySet = true;
            } else {
                anyNotSet = true;
            }
        }
        // Only a mix fails: values (5, null) list both names in the message, while all-null or
        // all-set returns silently.
        if (anySet && anyNotSet) {
            throw new BadRequestException(String.format("All the parameters %s must either be set or none of them.",
                    allParameters.stream().map(p -> "'" + p.getElement1() + "'").collect(Collectors.joining(", "))));
        }
    }

    @NotNull
    public static FilePath safeReadFile(@NotNull DirectoryPath directory, @NotNull final String path)
    {
        // NUL characters are rejected before splitting because the remaining name is passed to the
        // directory unchanged.
        if (path.chars().anyMatch(c -> c == 0)) {
            throw new BadRequestException("A null byte character is not allowed in a filename.");
        }
        // Whichever separator occurs last wins, so Unix and Windows paths both reduce to their
        // final segment: "../etc\a.txt" gives index 6 and filename "a.txt"; with no separator, -1
        // keeps the whole path.
        final int slashIndex = Math.max(path.lastIndexOf(SLASH), path.lastIndexOf(BACKSLASH));
        final String filename = path.substring(slashIndex + 1);
        return directory.filePathOf(filename);
    }

    @NotNull
    public static String safeReadContentAsString(@NotNull HttpServletRequest request, int maxLength)
            throws IOException
    {
        // getContentLength returns -1 when the length is unknown, which is rejected; the stated
        // length also sizes the builder and caps how much is read below.
        final int maxCount = request.getContentLength();
        if (maxCount < 0) {
            throw new BadRequestException("Content length must be stated!");
        }
        if (maxCount > maxLength) {
            throw new BadRequestException(
                    String.format("Content length exceeds maximum allowed length of %d bytes!", maxLength));
        }
        final StringBuilder data = new StringBuilder(maxCount);
        final InputStreamReader reader = createRequestReader(request);
        int count = 0;
        char[] buffer = new char[1024];
        int nread;
        while ((nread = reader.read(buffer)) != -1) {
            count += nread;
            // The running total is checked after each chunk, so a body longer than declared fails
            // as soon as it passes the stated length rather than after reading everything.
            if (count > maxCount) {
                throw new BadRequestException("Content contains more bytes than stated in content length parameter!");
            }
            data.append(buffer, 0, nread);
        }
        return data.toString();
    }

    public static byte @NotNull [] safeReadContent(@NotNull HttpServletRequest request, int maxLength)
            throws IOException
    {
        final int maxCount = request.getContentLength();
        if (maxCount < 0) {
            throw new BadRequestException("Content length must be stated!");
        }
        if (maxCount > maxLength) {
            throw new BadRequestException(
                    String.format("Content length exceeds maximum allowed length of %d bytes!", maxLength));
        }
        ServletInputStream inputStream = request.getInputStream();
        // readNBytes stops at the stated length or at end of stream, so a shorter body yields a
        // shorter array; isFinished then detects data left beyond the stated length.
        byte[] content = inputStream.readNBytes(maxCount);
        if (!inputStream.isFinished()) {
            throw new BadRequestException("Content contains more bytes than stated in content length parameter!");
        }
        return content;
    }

    @NotNull
    private static InputStreamReader createRequestReader(@NotNull HttpServletRequest request) throws IOException
    {
        ServletInputStream inputStream = request.getInputStream();
        String characterEncoding = request.getCharacterEncoding();
        // Without a declared encoding the reader falls back to the platform default charset.
        if (characterEncoding != null) {
            return new InputStreamReader(inputStream, characterEncoding);
        }
        return new InputStreamReader(inputStream);
    }
}
