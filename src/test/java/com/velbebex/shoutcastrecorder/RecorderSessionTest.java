/*
 * Saves a RecorderSession that holds two server tabs to a file and loads it back, checking each
 * tab's address and port and that each panel holds a single set of controls. A second test writes
 * an object of a class from the regexp library and expects loadSession to refuse it with
 * InvalidClassException.
 */
package com.velbebex.shoutcastrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;

import org.apache.regexp.RE;
import org.junit.Test;

public class RecorderSessionTest
{
  @Test
  public void loadBringsBackEachTabWithItsServerAndOneSetOfControls() throws Exception
  {
    RecorderSession session = new RecorderSession();
    String[][] servers = { {"127.0.0.1", "18000"}, {"127.0.0.2", "18001"}};
    for(int i = 0; i < servers.length; i++)
    {
      ServerPanel panel = new ServerPanel();
      panel.txtIP.setText(servers[i][0]);
      panel.txtPort.setText(servers[i][1]);
      session.addTab("Server Setup", panel);
    }
    File file = new File("test.session");
    session.saveSession(file.getPath());

    RecorderSession loaded = RecorderSession.loadSession(file.getPath());
    file.delete();
    assertEquals(2, loaded.getTabCount());
    for(int i = 0; i < servers.length; i++)
    {
      ServerPanel panel = (ServerPanel) loaded.getComponentAt(i);
      assertEquals(servers[i][0], panel.txtIP.getText());
      assertEquals(servers[i][1], panel.txtPort.getText());
      // These counts and parent checks fail if loading leaves extra controls in a panel or places
      // txtIP outside pnlSetup.
      assertEquals(3, panel.getComponentCount());
      assertEquals(5, panel.pnlSetup.getComponentCount());
      assertSame(panel, panel.pnlSetup.getParent());
      assertSame(panel.pnlSetup, panel.txtIP.getParent());
    }
  }

  @Test(expected = InvalidClassException.class)
  public void loadRefusesAFileWithClassesFromOutsideJavaAndTheProgram() throws Exception
  {
    File file = new File("other.session");
    try(ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file)))
    {
      out.writeObject(new RE("a"));
    }
    try
    {
      // The expected exception leaves the method here, and the finally block still deletes the
      // file.
      RecorderSession.loadSession(file.getPath());
    }
    finally
    {
      file.delete();
    }
  }
}
