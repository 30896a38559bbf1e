/*
 * One recorder tab holds host and port fields, a Record/Stop button, a playlist table of titles
 * with start and end times, and an information text area with a progress bar. record() builds a
 * Recorder, passing this panel and the typed host and port, and starts it. The RecorderEvents
 * methods (the on* methods) fill the table, text area and progress bar, and onStop resets the
 * button and tab title. The owning RecorderSession is captured in addNotify, so record and onStop
 * need the panel to be in that pane already. Serialization keeps only the host and port text and
 * rebuilds every transient component in readObject.
 */
package com.velbebex.shoutcastrecorder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

public class ServerPanel extends JPanel implements RecorderEvents, ActionListener, Serializable, MouseListener
{
  /**
   * Null when no recording is running; transient, so a loaded session never resumes a recording.
   */
  transient Recorder recorder = null;

  transient Properties properties = null;

  /**
   * Not transient: defaultWriteObject saves it, and readObject uses it to rebuild the table model.
   */
  String[]        columnNames = {
      "Title", "Start time", "End time"};
  /**
   * Set at the end of jbInit and used by onNewFileTitle for the start and end columns.
   */
  transient DateFormat time = null;

  transient JPanel    pnlFiles = new JPanel();

  transient JLabel    lblPlaylist = new JLabel();

  transient JPopupMenu mnuPopup = new JPopupMenu("Clear");

  /**
   * Rows are inserted at index 0, so row 0 is always the newest title.
   */
  transient DefaultTableModel model = new DefaultTableModel(
      columnNames, 0);

  transient BorderLayout borderLayout1 = new BorderLayout();

  transient JPanel    pnlSetup = new JPanel();

  transient BorderLayout borderLayout2 = new BorderLayout();

  transient JButton   btnRecord = new JButton();

  transient JTextField txtPort = new JTextField();

  transient JTextField txtIP = new JTextField();

  transient JLabel    lblPort = new JLabel();

  transient JPanel    pnlInformation = new JPanel();

  transient BorderLayout borderLayout3 = new BorderLayout();

  transient JScrollPane pnlServerData = new JScrollPane();

  transient JLabel    lblMp3List1 = new JLabel();

  transient JEditorPane txtServerData = new JEditorPane();

  /**
   * Set in addNotify; stays null until the panel is added to a parent.
   */
  transient RecorderSession container = null;

  transient JLabel    lblServer1 = new JLabel();

  transient JProgressBar progressBar = new JProgressBar();

  transient JScrollPane jScrollPane1 = new JScrollPane();

  /**
   * Bound to model at construction, so readObject must rebuild model before this table.
   */
  transient JTable    tblPlaylist = new JTable(model);

  transient JMenuItem mnuClear = new JMenuItem();

  /**
   * btnRecord switches its command between Record and Stop; ClearStatus comes from the popup menu.
   */
  public void actionPerformed(ActionEvent actionEvent)
  {
    String strCommand = actionEvent.getActionCommand();

    if("Record".equals(strCommand))
    {
      this.record();
    }
    else if("Stop".equals(strCommand))
    {
      this.stop();
    }
    else if("ClearStatus".equals(strCommand))
    {
      this.txtServerData.setText("");
    }
  }

  public void addNotify()
  {
    super.addNotify();
    // The cast needs the parent to be a RecorderSession.
    container = (RecorderSession) this.getParent();
  }

  public void onNewFileTitle(String filename)
  {
    try
    {
      // Closes the previous newest row first; e.g. row A started at 10:00 gets end 10:05 when
      // title B arrives at 10:05, and B is then inserted above it.
      if(model.getRowCount() > 0)
      {
        model.setValueAt(time.format(new Date()), 0, 2);
      }

      model.insertRow(0, new Object[] {
          filename, time.format(new Date()), null});
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  public void onSplitFile(String filename)
  {
    try
    {
      // The pieces are inserted at offset 0 in reverse order, so the text area reads "Recording:
      // <filename>" at the top, with the newest lines first.
      txtServerData.getDocument().insertString(0, "\n", null);
      txtServerData.getDocument().insertString(0, filename, null);
      txtServerData.getDocument().insertString(0, "Recording: ", null);
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  public void onStop()
  {
    // indexOfComponent finds this tab's current position, which changes as other tabs are removed.
    container.setTitleAt(container.indexOfComponent(this), "Server Setup");
    btnRecord.setActionCommand("Record");
    btnRecord.setText("Record");
  }

  public void onConnect(ICYInformation icy)
  {
    try
    {
      // 400 is only the starting capacity; the buffer grows as needed.
      StringBuffer buffer = new StringBuffer(400);
      buffer.append("Name: ");
      buffer.append(icy.name);
      buffer.append("\n");
      buffer.append("Genre: ");
      buffer.append(icy.genre);
      buffer.append("\n");
      buffer.append("URL: ");
      buffer.append(icy.url);
      buffer.append("\n");
      buffer.append("Bitrate: ");
      buffer.append(icy.bitrate);
      buffer.append("\n");

      // Placed at the top, matching the newest-first order of the other messages.
      txtServerData.getDocument().insertString(0, buffer.toString(), null);
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  public void onCriticalError(String errorMessage)
  {
    try
    {
      // The newline goes in first so the message ends up above it at offset 0.
      txtServerData.getDocument().insertString(0, "\n", null);
      txtServerData.getDocument().insertString(0, errorMessage, null);
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  public void onStatus(String status)
  {
    try
    {
      txtServerData.getDocument().insertString(0, "\n", null);
      txtServerData.getDocument().insertString(0, status, null);
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  public void onReadBytesInterval(int intBytes)
  {
    // The byte count is divided by 1000 and wrapped by the maximum; with the default maximum of
    // 100, 250000 bytes gives 250 % 100 = 50.
    try
    {
      // Keep the value below the maximum
      this.progressBar.setValue( (intBytes / 1000) % progressBar.getMaximum());
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  public ServerPanel()
  {
    try
    {
      jbInit();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  public boolean record()
  {
    try
    {
      // An empty or non-numeric port raises NumberFormatException, which is reported separately
      // from other start failures.
      recorder = new Recorder(this, txtIP.getText(), Integer.parseInt(txtPort.getText()));
      recorder.start();
    }
    catch(NumberFormatException e)
    {
      e.printStackTrace();
      this.onStatus("Not a valid port: " + e.getMessage());
      return false;
    }
    catch(Exception e)
    {
      e.printStackTrace();
      this.onStatus("Error: " + e.getMessage());
      // On failure the title and button stay unchanged and false is returned.
      return false;
    }

    // The tab is titled with the host only after start succeeds.
    container.setTitleAt(container.indexOfComponent(this), txtIP.getText());
    btnRecord.setText("Stop");
    // The next click on the button now goes to stop().
    btnRecord.setActionCommand("Stop");

    return true;
  }

  public boolean stop()
  {
    // A null recorder, after a stop or before any record, is skipped; the button and title are
    // left for onStop to reset.
    if(recorder != null)
    {
      recorder.stop();
    }

    recorder = null;
    return true;
  }

  private void jbInit() throws Exception
  {
    this.setLayout(borderLayout2);
    // Asks for 640x480, which the frame's pack() takes into account.
    this.setPreferredSize(new Dimension(640, 480));
    pnlFiles.setLayout(borderLayout1);
    lblPlaylist.setFont(new Font("Dialog", Font.BOLD, 12));
    lblPlaylist.setHorizontalAlignment(SwingConstants.LEFT);
    lblPlaylist.setText("  Playlist");
    // No layout manager here, so every child below is placed by its setBounds call.
    pnlSetup.setLayout(null);
    btnRecord.addActionListener(this);
    btnRecord.setBounds(new Rectangle(173, 23, 85, 25));
    btnRecord.setText("Record");
    btnRecord.setActionCommand("Record");
    btnRecord.setFont(new Font("Dialog", Font.BOLD, 12));
    txtPort.setBounds(new Rectangle(122, 23, 48, 25));
    // Default port and host shown in a new tab.
    txtPort.setText("8000");
    txtPort.setHorizontalAlignment(SwingConstants.CENTER);
    txtIP.setText("203.0.113.10");
    txtIP.setHorizontalAlignment(SwingConstants.CENTER);
    txtIP.setBounds(new Rectangle(2, 23, 118, 25));
    lblPort.setBounds(new Rectangle(121, 2, 50, 25));
    lblPort.setText("Port");
    lblPort.setFont(new Font("Dialog", Font.BOLD, 12));
    lblPort.setHorizontalAlignment(SwingConstants.CENTER);
    pnlSetup.setPreferredSize(new Dimension(300, 60));
    pnlInformation.setLayout(borderLayout3);
    pnlServerData.setMinimumSize(new Dimension(24, 200));
    pnlServerData.setPreferredSize(new Dimension(305, 200));
    lblMp3List1.setText("  Information");
    lblMp3List1.setHorizontalAlignment(SwingConstants.LEFT);
    lblMp3List1.setFont(new Font("Dialog", Font.BOLD, 12));
    txtServerData.setMinimumSize(new Dimension(1, 1));
    txtServerData.setPreferredSize(new Dimension(1, 1));
    txtServerData.addMouseListener(this);
    pnlInformation.setMinimumSize(new Dimension(65, 200));
    lblServer1.setBounds(new Rectangle(0, 0, 118, 25));
    lblServer1.setText("  Shoutcast Server");
    lblServer1.setHorizontalAlignment(SwingConstants.LEFT);
    lblServer1.setFont(new Font("Dialog", Font.BOLD, 12));
    // The table is disabled, so cells can be neither edited nor selected.
    tblPlaylist.setEnabled(false);
    tblPlaylist.setGridColor(Color.black);
    tblPlaylist.setRowSelectionAllowed(false);
    tblPlaylist.addMouseListener(this);
    mnuClear.setActionCommand("ClearStatus");
    // The Clear item feeds ClearStatus back into actionPerformed.
    mnuClear.addActionListener(this);
    mnuClear.setText("Clear");
    this.add(pnlFiles, BorderLayout.CENTER);
    pnlFiles.add(lblPlaylist, BorderLayout.NORTH);
    pnlFiles.add(jScrollPane1, BorderLayout.CENTER);
    jScrollPane1.getViewport().add(tblPlaylist, null);
    pnlSetup.add(txtIP, null);
    pnlSetup.add(txtPort, null);
    pnlSetup.add(lblPort, null);
    pnlSetup.add(btnRecord, null);
    pnlSetup.add(lblServer1, null);
    this.add(pnlInformation, BorderLayout.SOUTH);
    pnlInformation.add(pnlServerData, BorderLayout.CENTER);
    pnlServerData.getViewport().add(txtServerData, null);
    this.add(pnlSetup, BorderLayout.NORTH);
    pnlInformation.add(progressBar, BorderLayout.SOUTH);
    pnlInformation.add(lblMp3List1, BorderLayout.NORTH);
    mnuPopup.add(mnuClear);

    TableColumnModel cm = tblPlaylist.getColumnModel();
    // Caps the time columns at 120 pixels so the title column takes the remaining width.
    cm.getColumn(1).setMaxWidth(120);
    cm.getColumn(2).setMaxWidth(120);

    // Time instance
    time = DateFormat.getTimeInstance(DateFormat.MEDIUM);
  }

  // Custom serialization: the transient components are rebuilt on read
  private void writeObject(ObjectOutputStream stream) throws IOException
  {
    // Writes the non-transient state, then the host and port text in a fixed order that readObject
    // reads back the same way.
    stream.defaultWriteObject();
    stream.writeObject(txtIP.getText());
    stream.writeObject(txtPort.getText());
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
  {
    in.defaultReadObject();
    // Drop the children that the panel's own serialization brought back.
    removeAll();
    // Transient fields are null after reading, and jbInit needs every component, so each is
    // recreated before it is called.
    pnlFiles = new JPanel();
    lblPlaylist = new JLabel();
    model = new DefaultTableModel(
        columnNames, 0);
    borderLayout1 = new BorderLayout();
    pnlSetup = new JPanel();
    borderLayout2 = new BorderLayout();
    btnRecord = new JButton();
    txtPort = new JTextField();
    txtIP = new JTextField();
    lblPort = new JLabel();
    pnlInformation = new JPanel();
    borderLayout3 = new BorderLayout();
    pnlServerData = new JScrollPane();
    lblMp3List1 = new JLabel();
    txtServerData = new JEditorPane();
    lblServer1 = new JLabel();
    progressBar = new JProgressBar();
    jScrollPane1 = new JScrollPane();
    // Created after model so the table uses the new model.
    tblPlaylist = new JTable(model);
    mnuPopup = new JPopupMenu("Clear");
    mnuClear = new JMenuItem();

    try
    {
      // Re-applies layout, listeners, the popup and the time format to the new components.
      jbInit();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    // Must run after jbInit, which would otherwise overwrite the saved host and port with its
    // defaults.
    txtIP.setText((String) in.readObject());
    txtPort.setText((String) in.readObject());
  }

  /* MouseListeners
   */
  public void mouseClicked(MouseEvent mouseEvent)
  {
    // Only a right-button click opens the Clear popup, at the click point on the clicked table or
    // text area.
    if((mouseEvent.getModifiers() & InputEvent.BUTTON3_MASK) != 0)
    {
      mnuPopup.show(mouseEvent.getComponent(), mouseEvent.getX(), mouseEvent.getY());
    }
  }

  /**
   * The other mouse events are ignored.
   */
  public void mouseEntered(MouseEvent mouseEvent){}

  public void mouseExited(MouseEvent mouseEvent){}

  public void mousePressed(MouseEvent mouseEvent){}

  public void mouseReleased(MouseEvent mouseEvent){}
}
