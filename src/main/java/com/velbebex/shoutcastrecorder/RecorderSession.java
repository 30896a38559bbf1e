package com.velbebex.shoutcastrecorder;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.swing.JTabbedPane;

/**
 * The tab pane itself is what gets serialized. Each ServerPanel writes only its address and port
 * and rebuilds its controls when read.
 */
public class RecorderSession extends JTabbedPane implements Serializable
{
  /**
   * Saves the session to a file.
   *
   * @param filename The location of the file to save to.
   * @throws java.lang.Exception
   */
  public void saveSession(String filename) throws Exception
  {
    ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(filename));
    try
    {
      oos.writeObject(this);
    }
    finally
    {
      oos.close();
    }
  }

  /**
   * Loads a session from a file.
   *
   * @param filename The location of the file to load from.
   * @return The loaded session.
   * @throws java.lang.Exception
   */
  public static RecorderSession loadSession(String filename) throws Exception
  {
    ObjectInputStream ois = new ObjectInputStream(new FileInputStream(filename));
    // Only classes of the Java platform and of this program are read back.
    ois.setObjectInputFilter(ObjectInputFilter.allowFilter(c -> c.getClassLoader() == null
        || c.getPackageName().equals(RecorderSession.class.getPackageName()), ObjectInputFilter.Status.REJECTED));
    try
    {
      // A file holding any other top-level object fails this cast with ClassCastException.
      return (RecorderSession) ois.readObject();
    }
    finally
    {
      ois.close();
    }
  }
}
