/*
 * Closes an HTTP connection, then its output stream, then its input stream, on its own thread
 * through GameHost helpers.
 */
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;

/**
 * Thread to close connection.
 */
final class ConnectionThread extends Thread {

  OutputStream o;
  InputStream i;
  HttpConnection c;

  public final void run() {
    GameHost.closeConnection(c);
    GameHost.closeOutput(o);
    GameHost.closeInput(i);
  }

}
