package unnamed;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Replacement for the data-package download server: answers HTTP GETs on 127.0.0.1 with the
 * files of a folder (the update lists and the package archives), 404 for anything else.
 */
public final class LocalDownloadServer implements Closeable {
  private final ServerSocket socket;
  private final File root;

  public LocalDownloadServer(int port, File root) throws IOException {
    this.root = root;
    socket = new ServerSocket(port, 8, InetAddress.getByName("127.0.0.1"));
    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        serve();
      }
    }, "LocalDownloadServer");
    thread.setDaemon(true);
    thread.start();
  }

  private void serve() {
    while (!socket.isClosed()) {
      try (Socket client = socket.accept()) {
        BufferedReader in = new BufferedReader(
            new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
        String[] request = String.valueOf(in.readLine()).split(" ");
        for (String header = in.readLine(); header != null && !header.isEmpty(); ) {
          header = in.readLine();
        }
        File file = request.length > 1 ? new File(root, request[1]) : root;
        boolean found = request[0].equals("GET") && file.isFile()
            && file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator);
        OutputStream out = client.getOutputStream();
        String status = found ? "200 OK" : "404 Not Found";
        out.write(("HTTP/1.0 " + status + "\r\nContent-Length: " + (found ? file.length() : 0)
            + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
        if (found) {
          InputStream body = new FileInputStream(file);
          byte[] buffer = new byte[8192];
          for (int n; (n = body.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
          }
          body.close();
        }
        out.flush();
      } catch (IOException e) {
        // A closed server socket ends the loop; a broken request is dropped.
      }
    }
  }

  @Override
  public void close() throws IOException {
    socket.close();
  }
}
