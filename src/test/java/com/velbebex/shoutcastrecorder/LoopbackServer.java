package com.velbebex.shoutcastrecorder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * A server on loopback for one client: reads the request up to its blank line, sends the reply,
 * then the stream in chunks with a pause before each; with no stream it sends zeros until the
 * client goes away.
 */
class LoopbackServer extends Thread
{
  static final String REPLY = "ICY 200 OK\r\nicy-name:Test Radio\r\nicy-br:128\r\n";

  final ServerSocket server;
  final String reply;
  final byte[] stream;
  final int chunk;
  final long pause;
  volatile boolean clientGone;

  LoopbackServer(String reply, byte[] stream, int chunk, long pause) throws Exception
  {
    // Port 0 takes any free port, and the backlog is one. The socket is bound before start, so
    // port() is valid as soon as the constructor returns.
    this.server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    this.reply = reply;
    this.stream = stream;
    this.chunk = chunk;
    this.pause = pause;
    setDaemon(true);
    start();
  }

  int port()
  {
    return server.getLocalPort();
  }

  public void run()
  {
    try(ServerSocket s = server; Socket client = s.accept())
    {
      InputStream in = client.getInputStream();
      String request = "";
      while(!request.endsWith("\n\n"))
      {
        request += (char) in.read();
      }
      OutputStream out = client.getOutputStream();
      out.write(reply.getBytes(StandardCharsets.ISO_8859_1));
      // With no stream, the loop ends only when a write fails. That, or any other failure such as
      // a closed server socket, sets clientGone.
      for(int i = 0; stream == null || i < stream.length; i += chunk)
      {
        Thread.sleep(pause);
        if(stream == null)
        {
          out.write(new byte[chunk]);
        }
        else
        {
          out.write(stream, i, Math.min(chunk, stream.length - i));
        }
        out.flush();
      }
    }
    catch(Exception e)
    {
      clientGone = true;
    }
  }

  /** The audio with a metadata block after every metaint bytes: each title in turn, then empty ones. */
  static byte[] withMetadata(byte[] audio, int metaint, String... titles)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for(int i = 0, block = 0; i < audio.length; i += metaint, block++)
    {
      out.write(audio, i, Math.min(metaint, audio.length - i));
      // No block follows a last partial piece: 3500 bytes with metaint 1000 get blocks after 1000,
      // 2000 and 3000 only.
      if(i + metaint > audio.length)
      {
        break;
      }
      byte[] text = (block < titles.length ? "StreamTitle='" + titles[block] + "';" : "")
          .getBytes(StandardCharsets.ISO_8859_1);
      // The length byte counts 16-byte units. "StreamTitle='First Song';" is 25 bytes, so it takes
      // 2 units plus 7 zeros.
      int units = (text.length + 15) / 16;
      out.write(units);
      out.write(text, 0, text.length);
      out.write(new byte[units * 16 - text.length], 0, units * 16 - text.length);
    }
    return out.toByteArray();
  }
}
