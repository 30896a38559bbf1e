package com.velbebex.shoutcastrecorder;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Different utilities for manipulating filenames and show
 * dialogs.
 *
 */
public final class Util
{
  /** The maximum length of the filename. */
  public static int MAX_LENGTH = 255;

  /**
   * Gets a filename and replaces all characters not allowed in normal filenames with '_'.
   * Please note that the return value is truncated to MAX_LENGTH characters.
   *
   * @param strFilename The filename to clean up.
   * @param cValidChars Extra characters allowed besides letters and digits.
   * @return The new valid filename.
   */
  public static String getValidFileName(String strFilename, char[] cValidChars)
  {
    // A null filename throws NullPointerException here, and an empty one comes back empty.
    StringBuffer buffer = new StringBuffer(strFilename);
    int length = buffer.length();

    // Truncate name.
    if(length > MAX_LENGTH)
    {
      // Names longer than MAX_LENGTH are cut first; for example, 300 characters become 255.
      buffer = buffer.delete(MAX_LENGTH, length);
    }

    // Replace invalid characters.
    for (int k = 0; k < length && k < MAX_LENGTH; k++)
    {
      // Only ASCII letters and digits pass unconditionally; any other character must appear in
      // cValidChars. For example, "a/b?c" with no extras gives "a_b_c".
      char ch = buffer.charAt(k);

      if (!(ch >= 'A' && ch <= 'Z')
            && !(ch >= 'a' && ch <= 'z')
            && !(ch >= '0' && ch <= '9'))
        {
          boolean isValid=false;

          for (int i = 0; i < cValidChars.length && !isValid; i++)
          {
            if(ch==cValidChars[i])
            {
              isValid=true;
            }
          }

          if(!isValid)
          {
            buffer.setCharAt(k, '_');
          }
        }
      }

    // The result never exceeds MAX_LENGTH characters, and characters that pass keep their
    // position.
    return buffer.toString();
  }

  /**
   * Computes the location that centers a window of the given size on the screen.
   *
   * @param width The window width
   * @param height The window height
   * @return The top left corner of the centered window
   */
  public static Point getScreenCenter(int width, int height)
  {
    int x;
    int y;
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

    // Integer halves of the free space. A 640x480 window on a 1920x1080 screen gives (640, 300); a
    // window larger than the screen gives negative coordinates.
    x = (int) ( (screenSize.getWidth() - width) / 2);
    y = (int) ( (screenSize.getHeight() - height) / 2);

    return new Point(x, y);
  }

  /**
   * Shows an error dialog.
   *
   * @param parent The parent component
   * @param message The message to show
   * @param title The dialog title
   */
  public static void showErrorDialog(Component parent, String message, String title)
  {
    // The message is wrapped in a JLabel, so text starting with "<html>" is rendered as HTML and a
    // null message shows an empty body.
    JOptionPane.showMessageDialog(parent, new JLabel(message), title,
        JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Shows an input dialog.
   *
   * @param parent The parent component
   * @param message The message to show
   * @param title The dialog title
   * @return The entered text, or null if cancelled
   */
  public static String showInputDialog(Component parent, String message, String title)
  {
    return JOptionPane.showInputDialog(parent, new JLabel(message), title,
                                       JOptionPane.QUESTION_MESSAGE);
  }

  /**
   * Shows an information dialog.
   *
   * @param parent The parent component
   * @param message The message to show
   * @param title The dialog title
   */
  public static void showMessageDialog(Component parent, String message, String title)
  {
    JOptionPane.showMessageDialog(parent, new JLabel(message), title,
                                  JOptionPane.INFORMATION_MESSAGE);
  }
}
