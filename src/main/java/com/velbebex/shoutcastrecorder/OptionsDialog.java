/*
 * A modal dialog that edits the recorder settings. The constructor lays out the widgets, centres
 * the dialog, loads a RecorderProperties and copies its values into the widgets. OK writes the
 * widget values back, stores them and hides the dialog. The split checkbox enables or disables the
 * two split-style radio buttons.
 */
package com.velbebex.shoutcastrecorder;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * The dialog is its own listener and tells events apart by their action command.
 */
public class OptionsDialog extends JDialog implements ActionListener {
    RecorderProperties properties = null;
    ButtonGroup group = new ButtonGroup();
    JCheckBox chkSplitStream = new JCheckBox();
    JRadioButton optKiloByte = new JRadioButton();
    JRadioButton optSongChange = new JRadioButton();
    JTextField txtKiloBytes = new JTextField();
    JTextField txtDownloadFolder = new JTextField();
    JLabel lblDownloadFolder = new JLabel();
    JButton btnOk = new JButton();
    JTextField txtProxy = new JTextField();
    JLabel lblProxy = new JLabel();
    JTextField txtPort = new JTextField();
    JLabel lblPort = new JLabel();
    JLabel lblValidCharacters = new JLabel();
    JTextField txtValidCharacters = new JTextField();

    public OptionsDialog() {
	try {
	    jbInit();
	    // jbInit runs first because the centring uses the 409 by 254 size it sets.
	    this.setLocation( Util.getScreenCenter(getWidth(),getHeight()) );
	    properties = new RecorderProperties();
	    getProperties();
	}
	catch (Exception e) {
	    e.printStackTrace();
	    Util.showErrorDialog(this, e.getMessage(), "Critical error");
	    // An exception while building the dialog or loading the settings ends the whole program
	    // after the error dialog.
	    System.exit(0);
	}
    }

    public void actionPerformed(ActionEvent event) {
	try {

	    String action = event.getActionCommand();

	    // Close options.
	    if( "Ok".equals(action) ) {
		// storeProperties runs before hide. If storing throws, the catch below reports it and the
		// dialog stays open.
		storeProperties();
		this.hide();
	    }

	    // Enable split stream properties.
	    else if( "SplitStream".equals(action) ) {
		// Both radio buttons follow the checkbox, so a style can be chosen only while splitting is
		// on.
		optKiloByte.setEnabled( chkSplitStream.isSelected() );
		optSongChange.setEnabled( chkSplitStream.isSelected() );
	    }

	}
	catch(Exception e) {
	    e.printStackTrace();
	    Util.showMessageDialog(this, e.getMessage(), "Error");
	}
    }


    /*
     * Get application parameters from RecorderProperties.
     */
    private void getProperties() {
	txtProxy.setText( properties.getProperty("Proxy-address") );
	txtPort.setText( properties.getProperty("Proxy-port") );
	txtDownloadFolder.setText( properties.getProperty("Download-folder") );

	// Check if filesplitting is enabled.
	if( "true".equals( properties.getProperty("Split-enabled") ) ) {
	    // Kilobyte is picked here only when no radio is selected. The Split-style lookup below can
	    // still replace it, because the ButtonGroup keeps a single selection. With style
	    // "songchange" the result is song change; with no style it is kilobyte.
	    chkSplitStream.setSelected(true);

	    // If no optiongroup has been seleced, select KiloByte.
	    if( !optKiloByte.isSelected() && !optSongChange.isSelected() )
		optKiloByte.setSelected(true);
	}
	else {
	    // The radios are disabled but the saved style is still selected below, so saving again
	    // keeps it.
	    optKiloByte.setEnabled(false);
	    optSongChange.setEnabled(false);
	}

	// Get the split style parameter.
	String splitStyle = properties.getProperty("Split-style");
	if( "kilobyte".equals(splitStyle) )
	    optKiloByte.setSelected(true);
	else if( "songchange".equals(splitStyle) )
	    optSongChange.setSelected(true);

	txtKiloBytes.setText( properties.getProperty("Split-kilobytes") );
    }

    /*
     * Stores application parameters to the RecorderProperties.
     */
    private void storeProperties() throws Exception {
	properties.setProperty( "Proxy-address", txtProxy.getText() );
	properties.setProperty( "Proxy-port", txtPort.getText() );
	properties.setProperty( "Download-folder", txtDownloadFolder.getText() );
	// Stored as typed. Recorder.getSettings parses it and multiplies by 1024, so "10240" means
	// 10485760 bytes per file.
	properties.setProperty( "Split-kilobytes", txtKiloBytes.getText() );

	// The splitenabled parameter.
	if( chkSplitStream.isSelected() )
	    properties.setProperty("Split-enabled", "true");
	else
	    properties.setProperty("Split-enabled", "false");

	// The splitstyle parameter.
	if( optKiloByte.isSelected() )
	    properties.setProperty("Split-style", "kilobyte");
	else if( optSongChange.isSelected() )
	    properties.setProperty("Split-style", "songchange");

	// Nothing is written before this call. If neither radio is selected, Split-style keeps its
	// earlier value.
	properties.store();
    }

    private void jbInit() throws Exception {
	chkSplitStream.setFont(new Font("Dialog", Font.BOLD, 12));
	chkSplitStream.setActionCommand("SplitStream");
	chkSplitStream.setText("Split stream");
	chkSplitStream.setBounds(new Rectangle(16, 157, 96, 25));
	// With no layout manager, each component's place and size come only from its setBounds
	// rectangle.
	getContentPane().setLayout(null);
	optKiloByte.setFont(new Font("Dialog", Font.BOLD, 12));
	optKiloByte.setActionCommand("AfterKb");
	optKiloByte.setText("After kilobytes :");
	optKiloByte.setBounds(new Rectangle(46, 182, 110, 18));
	optSongChange.setBounds(new Rectangle(46, 203, 231, 18));
	optSongChange.setText("After song change, only if available");
	optSongChange.setFont(new Font("Dialog", Font.BOLD, 12));
	optSongChange.setActionCommand("AfterSong");
	txtKiloBytes.setText("10240");
	txtKiloBytes.setHorizontalAlignment(SwingConstants.CENTER);
	txtKiloBytes.setBounds(new Rectangle(158, 182, 60, 18));
	txtDownloadFolder.setText("Download");
	txtDownloadFolder.setColumns(5);
	txtDownloadFolder.setBounds(new Rectangle(16, 31, 369, 22));
	lblDownloadFolder.setBounds(new Rectangle(16, 16, 370, 14));
	lblDownloadFolder.setText("Download directory");
	lblDownloadFolder.setFont(new Font("Dialog", Font.BOLD, 12));
	btnOk.setFont(new Font("Dialog", Font.BOLD, 12));
	btnOk.setActionCommand("Ok");
	btnOk.setText("OK");
	btnOk.setBounds(new Rectangle(302, 194, 82, 27));
	txtProxy.setBounds(new Rectangle(16, 123, 133, 22));
	lblProxy.setBounds(new Rectangle(16, 109, 134, 14));
	lblProxy.setText("Proxy, blank for none");
	lblProxy.setToolTipText("");
	lblProxy.setFont(new Font("Dialog", Font.BOLD, 12));
	txtPort.setBounds(new Rectangle(154, 123, 44, 22));
	lblPort.setFont(new Font("Dialog", Font.BOLD, 12));
	lblPort.setToolTipText("");
	lblPort.setText("Port");
	lblPort.setBounds(new Rectangle(154, 109, 46, 14));
	lblValidCharacters.setBounds(new Rectangle(16, 60, 369, 14));
	lblValidCharacters.setText("Valid characters in filename");
	lblValidCharacters.setToolTipText("");
	lblValidCharacters.setFont(new Font("Dialog", Font.BOLD, 12));
	// The character list is only shown: the field is disabled and storeProperties does not write
	// it.
	txtValidCharacters.setEnabled(false);
	txtValidCharacters.setText(" ^&'@{}[],$=!-#()%.+~_");
	txtValidCharacters.setBounds(new Rectangle(16, 74, 368, 22));
	getContentPane().add(txtDownloadFolder, null);
	getContentPane().add(lblDownloadFolder, null);
	getContentPane().add(txtValidCharacters, null);
	getContentPane().add(txtProxy, null);
	getContentPane().add(btnOk, null);
	getContentPane().add(lblProxy, null);
	getContentPane().add(txtPort, null);
	getContentPane().add(lblPort, null);
	getContentPane().add(chkSplitStream, null);
	getContentPane().add(optKiloByte, null);
	getContentPane().add(txtKiloBytes, null);
	getContentPane().add(optSongChange, null);
	getContentPane().add(lblValidCharacters, null);
	this.setTitle("Options (Need to restart recording)");
	this.setResizable(false);
	this.setModal(true);
	this.setSize(new Dimension(409, 254));
	// Only OK and the checkbox get this listener, so the radios' AfterKb and AfterSong commands
	// reach no handler.
	btnOk.addActionListener(this);
	chkSplitStream.addActionListener(this);

	// Place radio buttons in button group.
	group.add( optKiloByte );
	// Grouping makes selecting one radio deselect the other, which getProperties relies on.
	group.add( optSongChange );
    }
}
