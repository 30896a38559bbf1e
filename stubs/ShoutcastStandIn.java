/*
 * Stand-in for a Shoutcast server, for trying the recorder where no real one can be had.
 * Not part of the program. Run it with no build step:
 *
 *   java stubs/ShoutcastStandIn.java PORT FILE [TITLE...]
 *
 * It listens on 127.0.0.1 at PORT. For each client it reads the request up to its blank line,
 * answers "ICY 200 OK" with icy- headers, then streams the bytes of FILE at the 128 kbit/s it
 * announces. With TITLEs, a metadata block follows every 8192 bytes of audio: StreamTitle for
 * each TITLE in turn, then empty blocks. When FILE ends the connection is closed.
 */
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class ShoutcastStandIn
{
  static final int BYTES_PER_SECOND = 16000;

  public static void main(String[] args) throws Exception
  {
    if(args.length < 2)
    {
      System.err.println("Usage: java stubs/ShoutcastStandIn.java PORT FILE [TITLE...]");
      System.exit(2);
    }
    int port = Integer.parseInt(args[0]);
    File file = new File(args[1]);
    String[] titles = new String[args.length - 2];
    System.arraycopy(args, 2, titles, 0, titles.length);

    ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    System.out.println("Streaming " + file + " on 127.0.0.1:" + port);
    while(true)
    {
      Socket client = server.accept();
      new Thread(() -> serve(client, file, titles)).start();
    }
  }

  static void serve(Socket client, File file, String[] titles)
  {
    int metaint = titles.length == 0 ? 0 : 8192;
    try(Socket socket = client; InputStream audio = new BufferedInputStream(new FileInputStream(file)))
    {
      // The request is read and dropped, so metadata blocks follow whenever TITLEs are given. A
      // Shoutcast server sends them only to a client that asks with an Icy-MetaData: 1 header.
      readRequest(socket.getInputStream());
      OutputStream out = socket.getOutputStream();
      String reply = "ICY 200 OK\r\n"
          + "icy-notice1:<BR>Stand-in server streaming " + file.getName() + "\r\n"
          + "icy-name:" + file.getName() + "\r\n"
          + "icy-genre:Stand-in\r\n"
          + "icy-url:http://127.0.0.1:" + socket.getLocalPort() + "/\r\n"
          + "icy-br:128\r\n"
          + "icy-metaint:" + metaint + "\r\n"
          + "\r\n";
      out.write(reply.getBytes(StandardCharsets.ISO_8859_1));
      out.flush();

      long start = System.currentTimeMillis();
      long sent = 0;
      int nextTitle = 0;
      byte[] buffer = new byte[1600];
      while(true)
      {
        int want = buffer.length;
        if(metaint > 0)
        {
          want = (int) Math.min(want, metaint - sent % metaint);
        }
        int n = audio.read(buffer, 0, want);
        if(n < 0)
        {
          break;
        }
        out.write(buffer, 0, n);
        sent += n;
        if(metaint > 0 && sent % metaint == 0)
        {
          out.write(metadata(nextTitle < titles.length ? titles[nextTitle++] : null));
        }
        out.flush();
        long due = start + sent * 1000 / BYTES_PER_SECOND;
        long wait = due - System.currentTimeMillis();
        if(wait > 0)
        {
          Thread.sleep(wait);
        }
      }
      System.out.println("Sent " + sent + " bytes to " + socket.getRemoteSocketAddress());
    }
    catch(Exception e)
    {
      System.out.println("Client gone: " + e.getMessage());
    }
  }

  /** Reads request lines up to the first empty one; lines may end in LF or CRLF. */
  static void readRequest(InputStream in) throws IOException
  {
    StringBuilder line = new StringBuilder();
    int c;
    while((c = in.read()) != -1)
    {
      if(c == '\n')
      {
        if(line.length() == 0)
        {
          return;
        }
        line.setLength(0);
      }
      else if(c != '\r')
      {
        line.append((char) c);
      }
    }
  }

  /** A metadata block: a length byte counting 16-byte units, then the text padded with zeros. */
  static byte[] metadata(String title)
  {
    if(title == null)
    {
      return new byte[1];
    }
    byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.ISO_8859_1);
    int units = Math.min(255, (text.length + 15) / 16);
    byte[] block = new byte[1 + units * 16];
    block[0] = (byte) units;
    System.arraycopy(text, 0, block, 1, Math.min(text.length, units * 16));
    return block;
  }
}
