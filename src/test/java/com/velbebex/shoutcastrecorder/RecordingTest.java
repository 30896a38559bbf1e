/*
 * Each test sets the options in the shared properties object and starts a LoopbackServer with a
 * prepared reply and stream. It presses Record in a new tab of the one window the class shares,
 * then waits until recording stops and the file is closed. It then compares the files in the
 * target folder byte for byte with the audio, which must contain no metadata blocks, and checks
 * the title table, the server information and the error texts.
 */
package com.velbebex.shoutcastrecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

/** Recording through a tab of the main window from a server on loopback. */
public class RecordingTest
{
  /**
   * Opened once for the whole class; each recording adds a tab to it and no test removes one.
   */
  static RecorderGUI gui;

  @BeforeClass
  public static void openWindow()
  {
    gui = RecorderGUITest.open();
  }

  static byte[] audio(int length)
  {
    byte[] bytes = new byte[length];
    // Seeding with the length gives the same bytes for a given length on every run, so a failure
    // can be repeated.
    new Random(length).nextBytes(bytes);
    return bytes;
  }

  /** Sets the options that the recorder reads and empties the folder that it will write to. */
  static File configure(String downloadFolder, String folderOnDisk, String splitEnabled, String splitStyle,
      String kilobytes) throws Exception
  {
    // Edits the Properties object kept under this key in the system properties, not the file on
    // disk.
    Properties p = (Properties) System.getProperties().get("com.velbebex.shoutcastrecorder.properties");
    p.setProperty("Download-folder", downloadFolder);
    p.setProperty("Split-enabled", splitEnabled);
    p.setProperty("Split-style", splitStyle);
    p.setProperty("Split-kilobytes", kilobytes);
    // folderOnDisk can differ from downloadFolder when the recorder has to change the name.
    // listFiles gives null for a folder that does not yet exist, which the loop allows for.
    File folder = new File(folderOnDisk);
    File[] old = folder.listFiles();
    for(int i = 0; old != null && i < old.length; i++)
    {
      old[i].delete();
    }
    return folder;
  }

  /** Opens a new tab in the window and presses Record there for 127.0.0.1 and the port. */
  static ServerPanel startRecording(RecorderGUI window, String port)
  {
    RecorderGUITest.menu(window, "AddServer");
    ServerPanel panel = (ServerPanel) window.pnlMain.getSelectedComponent();
    panel.txtIP.setText("127.0.0.1");
    panel.txtPort.setText(port);
    panel.btnRecord.doClick();
    return panel;
  }

  /** Records from the server in a new tab and waits for the stream to end and the file to be closed. */
  static ServerPanel record(String port) throws Exception
  {
    ServerPanel panel = startRecording(gui, port);
    long deadline = System.currentTimeMillis() + 20000;
    // The wait ends when no recorder was made, when it has stopped and closed its file, or after
    // 20 s; the two assertions then say which of these failed.
    while(panel.recorder != null && (panel.recorder.isRecording() || panel.recorder.file != null)
        && System.currentTimeMillis() < deadline)
    {
      Thread.sleep(10);
    }
    assertTrue("recording ended", panel.recorder == null || !panel.recorder.isRecording());
    assertTrue("file closed", panel.recorder == null || panel.recorder.file == null);
    return panel;
  }

  static File[] files(File folder)
  {
    File[] files = folder.listFiles();
    // listFiles has no set order, so sorting is needed before checking files by index.
    Arrays.sort(files);
    return files;
  }

  @Test
  public void recordsAudioWithoutMetadataAndListsTitles() throws Exception
  {
    File folder = configure("Download", "Download", "false", "kilobyte", "10240");
    byte[] audio = audio(3500);
    // With metaint 1000 and 3500 bytes, blocks follow bytes 1000 and 2000 with the two titles and
    // byte 3000 with an empty one. The last 500 bytes have no block. The 100000-byte chunk sends
    // everything in one write with no pause.
    LoopbackServer server = new LoopbackServer(LoopbackServer.REPLY + "icy-metaint:1000\r\n\r\n",
        LoopbackServer.withMetadata(audio, 1000, "First Song", "Second Song"), 100000, 0);
    ServerPanel panel = record("" + server.port());

    File[] files = files(folder);
    assertEquals(1, files.length);
    assertArrayEquals(audio, Files.readAllBytes(files[0].toPath()));
    assertEquals(2, panel.model.getRowCount());
    // The newest title is in row 0 and has no value in column 2, while the earlier title has one.
    assertEquals("Second Song", panel.model.getValueAt(0, 0));
    assertNull(panel.model.getValueAt(0, 2));
    assertEquals("First Song", panel.model.getValueAt(1, 0));
    assertNotNull(panel.model.getValueAt(1, 2));
    assertTrue(panel.txtServerData.getText().contains("Name: Test Radio"));
    assertEquals(3, panel.progressBar.getValue());
    assertTrue(panel.recorder.socket.isClosed());
    assertEquals("Record", panel.btnRecord.getText());

    // Clearing empties the server information shown in the tab.
    panel.mnuClear.doClick();
    assertEquals("", panel.txtServerData.getText());
  }

  @Test
  public void splitsAtEachSongChange() throws Exception
  {
    File folder = configure("Songs", "Songs", "true", "songchange", "10240");
    byte[] audio = audio(4000);
    LoopbackServer server = new LoopbackServer(LoopbackServer.REPLY + "icy-metaint:1000\r\n\r\n",
        LoopbackServer.withMetadata(audio, 1000, "A", "B", "C"), 100000, 0);
    record("" + server.port());

    File[] files = files(folder);
    assertEquals(4, files.length);
    assertTrue(files[0].getName().startsWith("127.0.0.1_"));
    assertArrayEquals(Arrays.copyOfRange(audio, 0, 1000), Files.readAllBytes(files[0].toPath()));
    assertArrayEquals(Arrays.copyOfRange(audio, 1000, 2000), Files.readAllBytes(new File(folder, "A.mp3").toPath()));
    assertArrayEquals(Arrays.copyOfRange(audio, 2000, 3000), Files.readAllBytes(new File(folder, "B.mp3").toPath()));
    assertArrayEquals(Arrays.copyOfRange(audio, 3000, 4000), Files.readAllBytes(new File(folder, "C.mp3").toPath()));
  }

  @Test
  public void splitsEveryKilobytes() throws Exception
  {
    // Split-kilobytes 1 makes each file hold at most 1024 bytes, as the size check below expects,
    // and the server sends 1024 bytes at a time with 30 ms between them.
    File folder = configure("Chunks", "Chunks", "true", "kilobyte", "1");
    byte[] audio = audio(3500);
    // A title comes after the first 1000 bytes, and the later files are named after it. The pauses
    // keep the files that add the clock in milliseconds to the name apart.
    LoopbackServer server = new LoopbackServer(LoopbackServer.REPLY + "icy-metaint:1000\r\n\r\n",
        LoopbackServer.withMetadata(audio, 1000, "A"), 1024, 30);
    record("" + server.port());

    File[] files = files(folder);
    assertEquals(4, files.length);
    assertEquals("A.mp3", files[1].getName());
    ByteArrayOutputStream all = new ByteArrayOutputStream();
    for(int i = 0; i < files.length; i++)
    {
      // The first file is named after the address plus a number; later files are named after title
      // A, with a number added when the name is taken.
      assertTrue(files[i].getName().matches(i == 0 ? "127\\.0\\.0\\.1_\\d+\\.mp3" : "A(_\\d+)?\\.mp3"));
      assertTrue(files[i].length() <= 1024);
      all.write(Files.readAllBytes(files[i].toPath()));
    }
    // Joined in name order, the files rebuild the audio exactly, so splitting drops and repeats
    // nothing.
    assertArrayEquals(audio, all.toByteArray());
  }

  @Test
  public void emptyOrInvalidDownloadFolderIsMadeValidAndReplyMayStartWithOtherHeaders() throws Exception
  {
    // Puts a content-type header between the status line and icy-name.
    String reply = LoopbackServer.REPLY.replace("ICY 200 OK\r\n", "ICY 200 OK\r\ncontent-type:audio/mpeg\r\n")
        + "icy-metaint:0\r\n\r\n";
    // Each pair gives the Download-folder setting and the folder the file should land in: an empty
    // setting gives the server address, and a slash becomes an underscore.
    String[][] cases = { {"", "127.0.0.1"}, {"My/Music", "My_Music"}};
    for(int i = 0; i < cases.length; i++)
    {
      File folder = configure(cases[i][0], cases[i][1], "false", "kilobyte", "10240");
      byte[] audio = audio(2000);
      LoopbackServer server = new LoopbackServer(reply, audio, 100000, 0);
      ServerPanel panel = record("" + server.port());

      assertTrue(panel.txtServerData.getText(), panel.txtServerData.getText().contains("Bitrate: 128"));
      File[] files = files(folder);
      assertEquals(1, files.length);
      assertArrayEquals(audio, Files.readAllBytes(files[0].toPath()));
    }
  }

  @Test
  public void errorsShowInInformation() throws Exception
  {
    configure("Download", "Download", "false", "kilobyte", "10240");
    // A port that is not a number puts this message in the server information.
    assertTrue(record("port").txtServerData.getText().contains("Not a valid port"));

    LoopbackServer refused = new LoopbackServer("", null, 1, 0);
    // Closing the listening socket before any client arrives makes connecting to its port fail
    // with a refusal; the server thread's accept fails too and sets clientGone.
    refused.server.close();
    assertTrue(record("" + refused.port()).txtServerData.getText().contains("refused"));

    // A 404 reply with a notice and an empty stream; the shown text must give both the status and
    // the notice.
    LoopbackServer notFound = new LoopbackServer("ICY 404 Not Found\r\nicy-notice1:No such stream\r\n\r\n",
        new byte[0], 1, 0);
    String text = record("" + notFound.port()).txtServerData.getText();
    assertTrue(text, text.contains("Recording aborted: Shoutcast server returned HTTP 404."));
    assertTrue(text, text.contains("No such stream"));
  }
}
