/*
 * Passes everything the delegate writes through a LoggingOutputStream built from the stored
 * logger, level and size limit. It then closes that stream's log stream and flushes the real
 * output.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class LoggingWritable implements WritableContent {

	public final WritableContent delegate;
	public final Logger logger;
	public final Level level;
	public final int sizeLimit;

	public LoggingWritable(WritableContent delegate, Logger logger, Level level, int sizeLimit) {
		this.delegate = delegate;
		this.logger = logger;
		this.level = level;
		this.sizeLimit = sizeLimit;
	}

	@Override
	public void writeTo(final OutputStream output) throws IOException {

		final LoggingOutputStream loggingStream = new LoggingOutputStream(output, logger, level, sizeLimit);
		try {
			delegate.writeTo(loggingStream);
		}
		finally {
			// This runs in finally, so the log stream is closed even when the delegate throws; in
			// that case the flush below is skipped.
			loggingStream.getLogStream().close();
		}
		output.flush();
	}
}
