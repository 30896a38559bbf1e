/*
 * Builds the main window: a menu bar above a tabbed session pane whose tabs are cast to
 * ServerPanel. Menu items send their action command strings to actionPerformed, which adds or
 * removes server tabs, shows the options dialog, or saves and loads the whole tabbed pane through
 * RecorderSession. A load swaps both the pnlMain field and the content pane child, so later menu
 * actions and closing act on the loaded session. Closing the window calls stop() on each tab and
 * then exits the JVM.
 */
package com.velbebex.shoutcastrecorder;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class RecorderGUI extends JFrame implements WindowListener, ActionListener
{
  /** The user interface container. */
  RecorderSession pnlMain = new RecorderSession();

  /** The options dialog. */
  OptionsDialog   dlg = new OptionsDialog();

  BorderLayout borderLayout = new BorderLayout();

  /** The menubar. */
  JMenuBar    menuBar = new JMenuBar();

  JMenu       mnuMain = new JMenu();
  JMenuItem   mnuOptions = new JMenuItem();
  JMenuItem   mnuExit = new JMenuItem();


  JMenuItem mnuAddServer = new JMenuItem();
  JMenuItem mnuRemoveServer = new JMenuItem();
  JMenu mnuServer = new JMenu();
  JMenu mnuSession = new JMenu();
  JMenu mnuLoad = new JMenu();
  JMenuItem mnuLoadDefault = new JMenuItem();
  JMenuItem mnuLoadOther = new JMenuItem();
  JMenu mnuSave = new JMenu();
  JMenuItem mnuSaveDefault = new JMenuItem();
  JMenuItem mnuSaveOther = new JMenuItem();

  //Main
  public static void main(String[] args)
  {
    RecorderGUI guiMain = new RecorderGUI();

    guiMain.pack();
    // pack() must come first so getWidth/getHeight give the packed size; e.g. a 640x540 window on
    // a 1920x1080 screen is placed at (640, 270).
    guiMain.setLocation(Util.getScreenCenter(guiMain.getWidth(), guiMain.getHeight()));
    guiMain.show();
  }

  //Constructor
  public RecorderGUI()
  {
    try
    {

      // Any exception is only printed, so the window may still open with only part of its menus
      // built.
      jbInit();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }
  //Actionlistener options
  public void actionPerformed(ActionEvent ae)
  {
    // Options and Exit get no explicit action command, so Swing reports their text, which is what
    // the checks below match.
    String strCommand = ae.getActionCommand();

    if("Options".equals(strCommand))
    {
      dlg.show();
    }
    else if("Exit".equals(strCommand))
    {
      // windowClosing does not read its event, so null is passed here.
      windowClosing(null);
    }
    else if("AddServer".equals(strCommand))
    {
      ServerPanel newTab = new ServerPanel();

      pnlMain.addTab("Server Setup", newTab);
      // Selecting the new tab makes it the target of a later Remove.
      pnlMain.setSelectedComponent(newTab);
    }
    else if("RemoveServer".equals(strCommand))
    {
      ((ServerPanel) pnlMain.getSelectedComponent()).stop();
      // The tab's recording is stopped before the tab is removed from the pane.
      pnlMain.remove(pnlMain.getSelectedComponent());
      // Add a default tab.
      if(pnlMain.getTabCount() == 0)
      {
        // Keeps at least one tab in the pane after removal.
        pnlMain.addTab("Server Setup", new ServerPanel());
      }
    }
    else if("SaveOther".equals(strCommand))
    {
      try
      {
        // The chooser opens in the process working directory.
        JFileChooser jfc = new JFileChooser(System.getProperty("user.dir"));

        jfc.setDialogType(JFileChooser.SAVE_DIALOG);

        if(jfc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
        {
          pnlMain.saveSession(jfc.getSelectedFile().getAbsolutePath());
          Util.showMessageDialog(this, "Session successfully saved.", "Saved session");
        }
      }
      catch(Exception e)
      {
        // Any failure, including a write error, is only reported in a dialog, and the current
        // session stays as it was.
        Util.showErrorDialog(this, e.getMessage(), "Error saving session.");
      }
    }
    else if("SaveDefault".equals(strCommand))
    {
      try
      {
        // A relative name, so the file lives in the working directory; LoadDefault reads the same
        // name.
        pnlMain.saveSession("default.session");
        Util.showMessageDialog(this, "Session successfully saved.", "Saved session");
      }
      catch(Exception e)
      {
        Util.showErrorDialog(this, e.getMessage(), "Error saving default session.");
      }
    }
    else if("LoadDefault".equals(strCommand))
    {
      try
      {
        // The file is read before the current pane is removed, so a failed load leaves the window
        // unchanged.
        RecorderSession session = RecorderSession.loadSession("default.session");
        this.remove(pnlMain);

        pnlMain = session;
        // Added without a constraint, which BorderLayout places in CENTER, the same place jbInit
        // uses.
        this.getContentPane().add(pnlMain);
        // Re-packs so the window fits the preferred size of the loaded tabs.
        this.pack();
        Util.showMessageDialog(this, "Session successfully loaded.", "Loaded session");
      }
      catch(Exception e)
      {
        Util.showErrorDialog(this, e.getMessage(), "Error loading default session.");
      }
    }
    else if("LoadOther".equals(strCommand))
    {
      try
      {
        JFileChooser jfc = new JFileChooser(System.getProperty("user.dir"));

        if(jfc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
        {
          RecorderSession session = RecorderSession.loadSession(jfc.getSelectedFile().getAbsolutePath());
          this.remove(pnlMain);

          pnlMain = session;
          this.getContentPane().add(pnlMain);
          this.pack();
          Util.showMessageDialog(this, "Session successfully loaded.", "Loaded session");
        }
      }
      catch(Exception e)
      {
        
        Util.showErrorDialog(this, e.getMessage(), "Error loading default session.");
      }
    }
    
  }
  //Component initialization
  private void jbInit() throws Exception
  {
    this.setTitle("Shoutcast Recorder");
    this.getContentPane().setLayout(borderLayout);
    // The frame listens to itself so the close button reaches windowClosing.
    this.addWindowListener(this);

    mnuMain.setText("Menu");
    mnuOptions.setText("Options");
    mnuExit.setText("Exit");
    // Each action command here must match a string tested in actionPerformed.
    mnuAddServer.setActionCommand("AddServer");
    mnuAddServer.setText("Add");
    mnuRemoveServer.setActionCommand("RemoveServer");
    mnuRemoveServer.setText("Remove");
    mnuServer.setText("Server");
    mnuSession.setText("Session");
    mnuLoad.setText("Load");
    mnuLoadDefault.setActionCommand("LoadDefault");
    mnuLoadDefault.setText("Default");
    mnuLoadOther.setActionCommand("LoadOther");
    mnuLoadOther.setText("Other");
    mnuSave.setActionCommand("Save");
    mnuSave.setText("Save");
    mnuSaveDefault.setActionCommand("SaveDefault");
    mnuSaveDefault.setText("Default");
    mnuSaveOther.setActionCommand("SaveOther");
    mnuSaveOther.setText("Other");

    pnlMain.setFont(new Font("Dialog", Font.PLAIN, 10));
    // Added before the tab below, so the first ServerPanel's addNotify finds this pane as its
    // parent.
    this.getContentPane().add(pnlMain, BorderLayout.CENTER);
    mnuAddServer.addActionListener(this);
    mnuRemoveServer.addActionListener(this);
    mnuOptions.addActionListener(this);
    mnuExit.addActionListener(this);
    mnuSaveDefault.addActionListener(this);
    mnuSaveOther.addActionListener(this);
    mnuLoadDefault.addActionListener(this);
    mnuLoadOther.addActionListener(this);

    menuBar.add(mnuMain);
    mnuMain.add(mnuServer);
    mnuMain.addSeparator();
    mnuMain.add(mnuSession);
    mnuMain.addSeparator();
    mnuMain.add(mnuOptions);
    mnuMain.addSeparator();
    mnuMain.add(mnuExit);
    mnuServer.add(mnuAddServer);
    mnuServer.add(mnuRemoveServer);
    mnuSession.add(mnuLoad);
    mnuSession.add(mnuSave);
    mnuLoad.add(mnuLoadDefault);
    mnuLoad.add(mnuLoadOther);
    mnuSave.add(mnuSaveDefault);
    mnuSave.add(mnuSaveOther);

    // Add a default tab.
    pnlMain.addTab("Server Setup", new ServerPanel());

    // Installed last, after every menu and item is attached.
    this.setJMenuBar(menuBar);
  }
  //Stops all recordings and exits when the window is closed
  public void windowClosing(WindowEvent e)
  {
    // Each tab is stopped in order; the cast needs every tab to be a ServerPanel.
    for(int i = 0; i < pnlMain.getTabCount(); i++)
    {
      ( (ServerPanel) pnlMain.getComponentAt(i)).stop();
    }

    // Ends the whole JVM, not only this window.
    System.exit(0);
  }
  /**
   * The remaining WindowListener methods are empty because only closing is handled.
   */
  public void windowClosed(WindowEvent e)
  {
  }
  public void windowOpened(WindowEvent e)
  {
  }
  public void windowIconified(WindowEvent e)
  {
  }
  public void windowDeiconified(WindowEvent e)
  {
  }
  public void windowActivated(WindowEvent e)
  {
  }
  public void windowDeactivated(WindowEvent e)
  {
  }
}
