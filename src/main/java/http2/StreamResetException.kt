package http2

import java.io.IOException
import okhttp3.internal.http2.ErrorCode

/**
 * Message embeds the code's string form after "stream was reset: ".
 */
class StreamResetException(
        /**
         * The reason why the peer terminated this stream.
         */
        @JvmField val errorCode: ErrorCode
) : IOException("stream was reset: $errorCode")
