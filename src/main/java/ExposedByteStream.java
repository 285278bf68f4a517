/*
 * Gives direct access to a ByteArrayOutputStream's internal buffer and byte count without copying.
 */
import java.io.ByteArrayOutputStream;

public final class ExposedByteStream extends ByteArrayOutputStream {
    public ExposedByteStream(int size) {
        super(size);
    }

    /**
     * Bytes past getCount() are unused capacity.
     */
    public final byte[] getBuffer() {
        return buf;
    }

    public final int getCount() {
        return count;
    }
}
