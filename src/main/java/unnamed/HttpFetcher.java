/*
 * Fetches one URL per call with a fresh HttpURLConnection and copies the body of a 200 answer into
 * the caller's stream. Success is returned as a boolean, and failures are logged, not thrown.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Fetches a URL over HTTP into a stream. */
public class HttpFetcher {
  /**
   * Applied to both the connect and the read timeout, so each phase may take up to 30 seconds.
   */
  private static final int TIMEOUT_MILLIS = 30000;

  /** Writes the body of the answer to {@code out}; false unless the server answered 200. */
  public boolean fetch(String url, OutputStream out, String method) {
    HttpURLConnection connection = null;
    try {
      connection = (HttpURLConnection) new URL(url).openConnection();
      connection.setRequestMethod(method);
      connection.setConnectTimeout(TIMEOUT_MILLIS);
      connection.setReadTimeout(TIMEOUT_MILLIS);
      // Any other status, even another 2xx, returns false before the body is read.
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
        Logger.warnWithTag("HttpFetcher", "%s answered %d", url, connection.getResponseCode());
        return false;
      }
      InputStream in = connection.getInputStream();
      byte[] buffer = new byte[8192];
      // Copies in 8 KB chunks until end of stream; out is left open for the caller.
      for (int n; (n = in.read(buffer)) != -1; ) {
        out.write(buffer, 0, n);
      }
      in.close();
      return true;
    } catch (IOException e) {
      Logger.warn("HttpFetcher", e, "Failed to fetch %s", url);
      return false;
    } finally {
      // Runs on every path: success, a non-200 status or an exception.
      if (connection != null) {
        connection.disconnect();
      }
    }
  }
}
