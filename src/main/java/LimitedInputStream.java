/*
 * Caps reading from another stream at a fixed byte count. read and skip clamp each request to the
 * bytes remaining, and a counter advances by what each call actually returns. Once the counter
 * reaches the cap, every read reports end of stream; getBytesRead exposes the counter.
 */
import java.io.IOException;
import java.io.InputStream;

final class LimitedInputStream extends InputStream {

    private final InputStream source;
    private int bytesRead;
    private final int length;

    public LimitedInputStream(final InputStream source, final long length) {
        this.source = source;
        // The long limit is stored as an int, and all later comparisons use this narrowed value.
        this.length = (int) length;
    }

    public final int read() throws IOException {
        if (bytesRead >= this.length) {
            return -1;
        }
        final int result = source.read();
        if (result != -1) {
            ++bytesRead;
        }
        return result;
    }

    public final int read(final byte[] buffer, int offset, int length) throws IOException {
        if (bytesRead >= this.length) {
            return -1;
        }
        // Clamp the request to what remains; e.g. limit 100 with 90 read and 20 asked gives 10.
        if (bytesRead + length >= this.length) {
            length = this.length - bytesRead;
        }
        final int result = source.read(buffer, offset, length);
        if (result != -1) {
            bytesRead += result;
        }
        return result;
    }

    public final long skip(long length) throws IOException {
        if (length + bytesRead > this.length) {
            length = this.length - bytesRead;
        }
        final long skipped = source.skip(length);
        bytesRead += (int) skipped;
        return skipped;
    }

    public final int getBytesRead() {
        return bytesRead;
    }
}
