// Replacement for the new-words (delta dictionary) update server, which can't be had: a small
// HTTP server on this machine's loopback address. Own code, written from its caller
// (NewWordsUpdateTask). A query gets the "version" file of its folder followed by "url: " and
// this server's address; any other path gets the file of that name (the delta dictionaries).
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Serves a folder's version file and delta dictionaries until closed. */
public class LocalUpdateServer implements Runnable, AutoCloseable {
  private final File folder;
  private final ServerSocket socket;

  public LocalUpdateServer(File folder) throws IOException {
    this.folder = folder;
    socket = new ServerSocket(0, 8, InetAddress.getLoopbackAddress());
    Thread thread = new Thread(this, "LocalUpdateServer");
    thread.setDaemon(true);
    thread.start();
  }

  /** The address the new-words server setting takes. */
  public String getAddress() {
    return "http://127.0.0.1:" + socket.getLocalPort() + "/";
  }

  @Override
  public void run() {
    while (!socket.isClosed()) {
      try (Socket client = socket.accept()) {
        String request = new BufferedReader(
            new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8)).readLine();
        String path = request == null ? "" : request.split(" ")[1];
        byte[] body = null;
        if (path.contains("?")) {
          body = (new String(Files.readAllBytes(new File(folder, "version").toPath()),
              StandardCharsets.UTF_8) + "url: " + getAddress() + "\n").getBytes(StandardCharsets.UTF_8);
        } else if (new File(folder, path.substring(1)).isFile()) {
          body = Files.readAllBytes(new File(folder, path.substring(1)).toPath());
        }
        OutputStream out = client.getOutputStream();
        out.write(((body == null ? "HTTP/1.0 404 Not Found" : "HTTP/1.0 200 OK")
            + "\r\nContent-Length: " + (body == null ? 0 : body.length) + "\r\n\r\n")
            .getBytes(StandardCharsets.US_ASCII));
        if (body != null) {
          out.write(body);
        }
        out.flush();
      } catch (IOException e) {
        // The socket was closed, or the client went away: the next request is served.
      }
    }
  }

  @Override
  public void close() throws IOException {
    socket.close();
  }
}
