/*
 * Gzips one file into a sibling whose name is the absolute path plus .gz, then deletes the
 * original. run copies the input in 64 KiB chunks into a GZIPOutputStream with a 64 KiB buffer.
 * The nested finally blocks close the gzip stream, the file output and the input in that order,
 * even when a write fails.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * Compress a log file.
 */
public final class LogFileCompressor implements Runnable {

  public final File logFile;
  public final File compressedFile;

  public LogFileCompressor(File file) {
    this.logFile = file;
    this.compressedFile = new File(file.getAbsolutePath() + ".gz");
  }

  @Override public void run() {
    try {
      FileInputStream fileInputStream = new FileInputStream(logFile);
      try {
        FileOutputStream fileOutputStream = new FileOutputStream(compressedFile);
        try {
          GZIPOutputStream gzipOutputStream = new GZIPOutputStream(fileOutputStream, 64 * 1024);
          try {
            byte[] bytes = new byte[64 * 1024];
            int length;
            while ((length = fileInputStream.read(bytes)) >= 0) {
              gzipOutputStream.write(bytes, 0, length);
            }
          } finally {
            gzipOutputStream.close();
          }
        } finally {
          fileOutputStream.close();
        }
      } finally {
        fileInputStream.close();
      }

      // The original is deleted only after all three streams closed without an IOException. A
      // failed compression leaves it in place, possibly beside a partial .gz file.
      if (!logFile.delete()) {
        LogHelper.log(LogLevel.WARN, "Failed to delete original log file '" + logFile + "'");
      }
    } catch (IOException e) {
      LogHelper.logThrowable(LogLevel.ERROR, e, "Failed to compress log file '" + logFile + "'");
    }
  }
}
