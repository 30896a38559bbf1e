package com.velbebex.shoutcastrecorder;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.swing.JTabbedPane;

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
    oos.writeObject(this);
    oos.close();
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
    RecorderSession session = (RecorderSession) ois.readObject();
 
    return session;
  }
}
