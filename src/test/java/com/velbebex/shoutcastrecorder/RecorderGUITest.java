/*
 * Drives RecorderGUI through its fields and actionPerformed, not through mouse input: it opens and
 * packs a window, fires menu commands by name, and checks the tabs, the options dialog and the
 * stored properties file. One test runs a LoopbackServer to show that removing a tab ends its
 * recording. Another starts a second JVM to check that Exit ends the whole process.
 */
package com.velbebex.shoutcastrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class RecorderGUITest
{
  static RecorderGUI open()
  {
    RecorderGUI gui = new RecorderGUI();
    gui.pack();
    return gui;
  }

  static void menu(RecorderGUI gui, String command)
  {
    gui.actionPerformed(new ActionEvent(gui, 0, command));
  }

  @Test
  public void firstStartOpensOneTabAndShowsDefaultOptions()
  {
    // Without the properties file in the working folder the window starts as on a first run, so
    // the dialog shows the defaults.
    new File("shoutcastrecorder.properties").delete();
    RecorderGUI gui = open();
    assertEquals(1, gui.pnlMain.getTabCount());
    assertEquals("Server Setup", gui.pnlMain.getTitleAt(0));
    assertEquals("Download", gui.dlg.txtDownloadFolder.getText());
    assertEquals("10240", gui.dlg.txtKiloBytes.getText());
    assertFalse(gui.dlg.chkSplitStream.isSelected());
    gui.dispose();
  }

  @Test
  public void optionsOkStoresTheSettings() throws Exception
  {
    RecorderGUI gui = open();
    gui.dlg.txtDownloadFolder.setText("Music");
    gui.dlg.txtKiloBytes.setText("2048");
    gui.dlg.chkSplitStream.doClick();
    gui.dlg.optSongChange.doClick();
    gui.dlg.btnOk.doClick();

    Properties stored = RecorderPropertiesTest.stored();
    assertEquals("Music", stored.getProperty("Download-folder"));
    assertEquals("2048", stored.getProperty("Split-kilobytes"));
    assertEquals("true", stored.getProperty("Split-enabled"));
    assertEquals("songchange", stored.getProperty("Split-style"));
    gui.dispose();
  }

  @Test
  public void addAndRemoveTabsAndRemoveStopsItsRecording() throws Exception
  {
    RecorderGUI gui = open();
    // With a null stream the server sends 1000 zero bytes every 10 ms until the client leaves, and
    // icy-metaint 0 announces no metadata blocks.
    LoopbackServer server = new LoopbackServer(LoopbackServer.REPLY + "icy-metaint:0\r\n\r\n", null, 1000, 10);
    ServerPanel panel = RecordingTest.startRecording(gui, "" + server.port());
    assertEquals(2, gui.pnlMain.getTabCount());
    Recorder recorder = panel.recorder;
    // Removing the tab only once the recorder has read something or stopped makes the removal
    // happen during a live stream.
    while(recorder.isRecording() && recorder.readCount == 0)
    {
      Thread.sleep(10);
    }
    menu(gui, "RemoveServer");
    assertEquals(1, gui.pnlMain.getTabCount());
    // The join gives the server thread up to 5 s to fail on its next write, which is where it sets
    // clientGone.
    server.join(5000);
    assertTrue(server.clientGone);
    assertFalse(recorder.isRecording());

    // Removing the only remaining tab still leaves one tab, but it holds a different panel from
    // the one removed.
    ServerPanel last = (ServerPanel) gui.pnlMain.getSelectedComponent();
    menu(gui, "RemoveServer");
    assertEquals(1, gui.pnlMain.getTabCount());
    assertNotSame(last, gui.pnlMain.getComponentAt(0));
    gui.dispose();
  }

  /** Started in its own process: opens the window, presses OK in the options, then Menu > Exit. */
  public static class ExitAfterOptions
  {
    public static void main(String[] args)
    {
      RecorderGUI gui = open();
      gui.dlg.pack();
      gui.dlg.btnOk.doClick();
      menu(gui, "Exit");
    }
  }

  @Test
  public void exitEndsTheProgram() throws Exception
  {
    // Uses the same java binary and class path as the test, so the check covers the exit of a
    // separate JVM and leaves the test's own JVM running.
    Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
        System.getProperty("java.class.path"), ExitAfterOptions.class.getName()).inheritIO().start();
    boolean ended = process.waitFor(30, TimeUnit.SECONDS);
    // Kills a process that hung so it does not outlive the test; the assertion after it then
    // reports the hang.
    process.destroyForcibly();
    assertTrue("the program still runs after Exit", ended);
    assertEquals(0, process.exitValue());
  }
}
