/*
 * A Glide DataRewinder for ByteBuffer data. Rewinding resets the buffer's position to zero and
 * hands back the same instance, and the nested Factory wraps each incoming ByteBuffer in a new
 * rewinder.
 */
package app.data.buffer;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.data.DataRewinder;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ByteBufferFetcher implements DataRewinder<ByteBuffer> {
    private final ByteBuffer buffer;

    public ByteBufferFetcher(ByteBuffer byteBuffer) {
        this.buffer = byteBuffer;
    }

    @Override
    public void cleanup() {
    }

    /**
     * The cast to Buffer binds the call to Buffer.position(int), which avoids the covariant
     * ByteBuffer override added in JDK 9. Limit and contents are left unchanged.
     */
    @NonNull
    @Override
    public ByteBuffer rewindAndGet() {
        ((Buffer) buffer).position(0);
        return buffer;
    }

    public static class Factory implements DataRewinder.Factory<ByteBuffer> {

        @NonNull
        @Override
        public Class<ByteBuffer> getDataClass() {
            return ByteBuffer.class;
        }

        @NonNull
        @Override
        public DataRewinder<ByteBuffer> build(ByteBuffer data) {
            return new ByteBufferFetcher(data);
        }
    }
}
