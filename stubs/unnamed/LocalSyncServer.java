// Replacement for the user-dictionary sync server, which can't be had: a small HTTP server on this
// machine's loopback address. Own code, written from its caller (UserDictSyncEngine) and the
// protocol MessageTypes defines. It keeps each sign-in token's items by key, and a download gets
// the items stored since the timestamp asked for.
package unnamed;

import com.google.android.apps.inputmethod.libs.hmm.sync.MessageTypes;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** Stores the user-dictionary items it is sent and returns them, until closed. */
public class LocalSyncServer implements Runnable, AutoCloseable {
  private final ServerSocket socket;
  /** Per sign-in token: each item's key (as text) to the item and its time of storing. */
  private final Map<String, Map<String, Object[]>> accounts = new HashMap<>();
  private long clock;

  public LocalSyncServer() throws IOException {
    socket = new ServerSocket(0, 8, InetAddress.getLoopbackAddress());
    Thread thread = new Thread(this, "LocalSyncServer");
    thread.setDaemon(true);
    thread.start();
  }

  /** The address the sync server setting takes. */
  public String getAddress() {
    return "http://127.0.0.1:" + socket.getLocalPort() + "/";
  }

  @Override
  public void run() {
    while (!socket.isClosed()) {
      try (Socket client = socket.accept()) {
        InputStream in = client.getInputStream();
        int length = 0;
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
          if (line.toLowerCase().startsWith("content-length:")) {
            length = Integer.parseInt(line.substring(15).trim());
          }
        }
        byte[] body = new byte[length];
        new DataInputStream(in).readFully(body);
        ProtoMessage envelope = new ProtoMessage(new MessageType());
        envelope.parseFrom(body);
        byte[] reply = ProtoMerger.toByteArray(answer(envelope));
        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.0 200 OK\r\nContent-Length: " + reply.length + "\r\n\r\n")
            .getBytes(StandardCharsets.US_ASCII));
        out.write(reply);
        out.flush();
      } catch (IOException | RuntimeException e) {
        // The socket was closed, or the client went away: the next request is served.
      }
    }
  }

  private static String readLine(InputStream in) throws IOException {
    ByteArrayOutputStream line = new ByteArrayOutputStream();
    for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
      if (c != '\r') {
        line.write(c);
      }
    }
    return line.toString("US-ASCII");
  }

  /** The envelope of the CSRPC response (1) and the method's response (2). */
  private synchronized ProtoMessage answer(ProtoMessage envelope) {
    String method = envelope.getMessage(1, 0).getString(MessageTypes.ICSRPCRequest.NAME);
    ProtoMessage request = envelope.getMessage(2, 0);
    ProtoMessage response = new ProtoMessage(new MessageType());
    // Field 2 is the AUTH message in every request; GAIA is its token.
    String token = request.getMessage(2, 0).getMessage(MessageTypes.IAUTH.GAIA, 0)
        .getString(MessageTypes.IGAIA.AUTH_TOKEN);
    Map<String, Object[]> items = accounts.get(token);
    if (items == null) {
      items = new LinkedHashMap<>();
      accounts.put(token, items);
    }
    int error = MessageTypes.ISyncError.SYNC_OK;
    if (token.isEmpty()) {
      error = MessageTypes.ISyncError.SYNC_INVALID_AUTH;
    } else if (method.equals(MessageTypes.ICSRPCName.UPLOAD)) {
      clock = Math.max(clock + 1, System.currentTimeMillis());
      for (int i = 0; i < request.getCount(MessageTypes.IUploadRequest.ITEMS); i++) {
        ProtoMessage item = request.getMessage(MessageTypes.IUploadRequest.ITEMS, i);
        String key = new String(ProtoMerger.toByteArray(
            item.getMessage(MessageTypes.ISyncItem.KEY, 0)), StandardCharsets.ISO_8859_1);
        items.put(key, new Object[] {item, clock});
      }
    } else if (method.equals(MessageTypes.ICSRPCName.DOWNLOAD)) {
      long since = request.getLong(MessageTypes.IDownloadRequest.LAST_DOWNLOAD_TIMESTAMP, 0);
      for (Object[] item : items.values()) {
        if ((Long) item[1] > since) {
          response.add(MessageTypes.IDownloadResponse.ITEMS, item[0]);
        }
      }
      response.add(MessageTypes.IDownloadResponse.DOWNLOAD_TIMESTAMP, clock);
    } else if (method.equals(MessageTypes.ICSRPCName.CLEAR)) {
      items.clear();
    }
    // Upload, download and clear responses all give the error in field 1.
    response.add(MessageTypes.IDownloadResponse.ERROR, error);
    boolean known = method.equals(MessageTypes.ICSRPCName.UPLOAD)
        || method.equals(MessageTypes.ICSRPCName.DOWNLOAD)
        || method.equals(MessageTypes.ICSRPCName.CLEAR);
    return new ProtoMessage(new MessageType())
        .add(1, new ProtoMessage(new MessageType()).add(MessageTypes.ICSRPCResponse.ERROR_CODE,
            known ? MessageTypes.ICSRPCErrorCode.CSRPC_OK
                : MessageTypes.ICSRPCErrorCode.CSRPC_ERROR_METHOD_NOT_FOUND))
        .add(2, response);
  }

  @Override
  public void close() throws IOException {
    socket.close();
  }
}
