/*
 * Reads an entire input stream into memory, as raw bytes or as text decoded with a named charset,
 * copying through a 4096-element buffer until read returns -1. Neither method closes the stream,
 * so the caller keeps ownership of it and must close it.
 */
package app.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.Charset;

public class StreamUtils {

    private static final int EOF = -1;
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;
    public static final int NO_FLAGS;

    static {
        NO_FLAGS = 0;
        char separatorChar = File.separatorChar;
        // writes a line separator into a small buffer; the result is not kept
        StringWriter lineBuffer = new StringWriter(4);
        PrintWriter writer = new PrintWriter(lineBuffer);
        writer.println();
        lineBuffer.toString();
        writer.close();
    }

    /**
     * An empty stream yields an empty array. The whole content is held in memory at once, with no
     * size limit.
     */
    public static byte[] readBytes(InputStream input) throws IOException {
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        final byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        int n;
        while (EOF != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
        }
        return output.toByteArray();
    }

    public static String readString(InputStream input, final String encoding) throws IOException {
        int flags = NO_FLAGS;

        // Charset.forName throws for a malformed or unsupported name, so a bad encoding ends the
        // call with an exception.
        Charset charset = Charset.forName(encoding);
        if (charset == null) {
            charset = Charset.defaultCharset();
        }

        StringWriter output = new StringWriter();

        char[] buffer = new char[DEFAULT_BUFFER_SIZE];
        int n;
        // The reader is not closed either, since closing it would also close the caller's stream.
        Reader reader = new InputStreamReader(input, charset);
        while (EOF != (n = reader.read(buffer))) {
            output.write(buffer, 0, n);
        }
        return output.toString();
    }

}
