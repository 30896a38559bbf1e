package com.velbebex.shoutcastrecorder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Properties;

import org.apache.regexp.RE;

/**
 * <p>Description: The stream receiver and writer </p>
 */
public class Recorder implements Runnable {
    Socket socket = null;
    BufferedInputStream in = null;
    OutputStream out = null;
    FileOutputStream file = null;
    /**
     * HTTP/1.0 request; Icy-MetaData:1 asks the server to interleave metadata blocks every metaint
     * bytes.
     */
    String command = "GET / HTTP/1.0\nIcy-MetaData:1\n\n";
    String address = "";
    int port = 8000;
    int readCount = 0;
    /**
     * Counts metadata bytes (length byte plus payload) so that readCount minus this gives audio
     * bytes only for the metaint check.
     */
    int readCountMetaData = 0;
    ICYInformation info = null;
    RecorderEvents events = null;
    Thread thread = null;
    String fileSeparator = System.getProperty("file.separator");
    String currentSongName = null;
    RE reFile = null;
    int speedReport = 1000;
    String downloadDir = "";
    String fileName = "";
    int splitInterval = 0;
    boolean splitIntervalEnabled = false;
    boolean splitNamesEnabled = false;
    char[] validChars = null;

    /*
     * Constructor.
     */
    public Recorder(RecorderEvents events,String address,int port)
	    throws Exception {
	if( events == null )
	    throw new Exception("RecorderEvents == null");
	this.reFile = new RE("StreamTitle='([^']+)");
	this.events = events;
	this.address = address;
	this.port = port;
    }

    /*
     * Start the recorder thread.
     */
    public void start() throws Exception {
	if( isRecording() )
	    throw new Exception("Recorder already started.");

	// Instantiate a new thread.
	this.thread = new Thread(this);

	// Get and set global properties.
	getSettings();

	// Settings are loaded on the caller's thread first, so a configuration error throws from
	// start() and no thread is started.
	this.thread.start();
    }

    /*
     * Get and set recording options.
     */
    private void getSettings() throws Exception {
	// Initialize values.
	this.currentSongName = null;
	this.readCount = 0;
	this.readCountMetaData = 0;
	this.info = null;
	this.splitIntervalEnabled = false;
	this.splitNamesEnabled = false;

	// Get global settings file.
	Properties properties = (Properties)
		System.getProperties().get("com.velbebex.shoutcastrecorder.properties");
	if( properties == null )
	    throw new Exception("Global settings not found.");

	// Get settings
	String splitStyle = properties.getProperty("Split-style");
	// The value is in kilobytes, for example 10240 gives 10485760 bytes per file. A missing or
	// non-numeric value throws here.
	this.splitInterval = Integer.parseInt( properties.getProperty("Split-kilobytes") )*1024;
	this.fileName = properties.getProperty("Filename");
	this.downloadDir = properties.getProperty("Download-folder");

	// The split style parameters.
	boolean split = "true".equals( properties.getProperty("Split-enabled") );

	// Split at new files.
	if( "songchange".equals(splitStyle) && split ) {
	    this.splitNamesEnabled = true;
	    this.splitIntervalEnabled = false;
	}

	// Split after kilo bytes.
	else if( split ) {
	    this.splitIntervalEnabled = true;
	    this.splitNamesEnabled = false;
	}

	// Set valid filename characters.
	this.validChars = properties.getProperty("Valid-characters").toCharArray();
    }

    /*
     * Stop the recording.
     */
    public void stop() {
	// The listener is told first. Each close is guarded by itself, so a null or already-closed
	// stream does not stop the rest.
	events.onStop();
	// The recorder thread itself is not stopped here, so that it goes on to the closes below.
	try { if( this.thread != Thread.currentThread() ) this.thread.stop(); this.thread = null; } catch( Exception e ){}
	try { this.in.close(); this.in = null; } catch( Exception e ){}
	try { this.out.close(); this.out = null; } catch( Exception e ){}
	try { this.file.close(); this.file = null; } catch( Exception e ){}
    }

    /*
     * The thread main method.
     */
    public void run() {

	// Connect to shoutcast server.
	try {
	    socket = new Socket(address, port);
	    in = new BufferedInputStream( socket.getInputStream() );
	    out = socket.getOutputStream();
	}

	// Shoutcast server is unknown.
	catch( UnknownHostException e ) {
	    events.onCriticalError("Unknown host: "+e.getMessage() );
	    stop();
	    return;
	}

	// Other errors.
	catch( Exception e ) {
	    e.printStackTrace();
	    events.onCriticalError(e.getMessage());
	    stop();
	    return;
	}

	// Begin the recording.
	try {
	    connect();
	    events.onStatus("Recording stream");
	    int oneByteReadTemp = -1;
	    while( (oneByteReadTemp = in.read() ) != -1 ) {
		readCount++;

		// Notify the GUI every 1000 readings.
		if( readCount % speedReport == 0)
		    events.onReadBytesInterval( readCount );

		// Read metadata for shoutcast server.
		if( info.metaint != 0 && (readCount - readCountMetaData) % info.metaint == 0 ) {
		    // The length byte counts 16-byte units, so 2 means 32 bytes. At end of stream read
		    // gives -1, which makes len -16 and skips the block.
		    int len = in.read() * 16;
		    readCount++;
		    readCountMetaData++;

		    // Write the last audio byte before the metadata block.
		    file.write( oneByteReadTemp );
		    if (len > 0)
			readMetaData(len);
		}
		else {

		    // This code splits the mp3 file and is dependent on the
		    // number of bytes read, as supplied by the user.
		    if( splitIntervalEnabled && readCount % splitInterval == 0 )
			splitFile();

		    // Write bytes read to the file.
		    file.write( oneByteReadTemp );
		}
	    }
	}

	// Socket closed.
	catch( SocketException e ) {
	    stop();
	}

	// This is critical. Log the error.
	catch (Exception e) {
	    e.printStackTrace();
	    events.onCriticalError("Recording aborted: " + e.getMessage());
	    stop();
	    return;
	}
	stop();
    }

    /*
     * Connect to the shoutcast server, check headers, et cetera.
     */
    private void connect() throws Exception {
	events.onStatus("Requesting Shoutcast Stream");
	for (int i = 0; i < command.length(); i++)
	    out.write(command.charAt(i));
	events.onStatus("Getting Server Information");

	int oneByteReadTemp = -1;

	// Read the server headers up to the first empty line.
	int len = 0;
	StringBuffer requestBuffer = new StringBuffer(1024);
	while ((oneByteReadTemp = in.read()) != -1) {
	    requestBuffer.append((char) oneByteReadTemp);
	    len = requestBuffer.length();
	    // Headers end at the first blank line, CRLF CRLF. At end of stream the loop stops and
	    // ICYInformation gets whatever was read.
	    if (len > 3 && requestBuffer.substring(len-4, len).equals("\r\n\r\n"))
		break;
	}

	// Parse shoutcast information.
	info = new ICYInformation( requestBuffer.toString() );

	// Create the directory.
	new File( getDirectoryName() ).mkdirs();

	// Create the output file.
	this.file = new FileOutputStream( getFileName() );

	// Notify the GUI about the connection.
	events.onConnect(info);
    }

    /*
     * Read Metadata associated with the stream.
     */
    private void readMetaData(int metaSize) throws Exception {
	StringBuffer buffer = new StringBuffer(200);
	for (int i = 0; i < metaSize; i++) {
	    // Kept as chars one byte each. The block is padded with zero bytes, which the title regex
	    // stops before by ending at the quote.
	    buffer.append((char) in.read());
	    this.readCount++;
	    this.readCountMetaData++;
	}

	// Song has changed.
	onSongChange(buffer.toString());

	// Create a new file.
	if( splitNamesEnabled )
	    splitFile();

	// Notify the GUI for a name change.
	events.onNewFileTitle( currentSongName );
    }

    /*
     * Splits the MP3 file, creating a new file.
     */
    private void splitFile() throws Exception {
	file.close();
	File mp3 = new File(getFileName());
	// An existing file is never overwritten: a further file for the same name, such as the next
	// kilobyte split within one song, gets the time in milliseconds after the name. Should that be
	// taken too, the old stream is already closed, so the recording is aborted.
	if( mp3.exists() )
	    mp3 = new File( mp3.getPath().substring(0, mp3.getPath().length()-4)+"_"+System.currentTimeMillis()+".mp3" );
	if( mp3.exists() )
	    throw new Exception("File already exists: "+mp3.getAbsolutePath() );
	file = new FileOutputStream(mp3);
	events.onSplitFile( mp3.getName() );
    }

    /*
     * Get filename for the MP3 file.
     */
    private String getFileName() {

	// The default filename.
	String filename = currentSongName;
	if( filename == null )
	    filename = address+"_"+System.currentTimeMillis();

	else if( info != null ) {
	}
	return getDirectoryName()+fileSeparator+Util.getValidFileName(filename,validChars)+".mp3";
    }

    /*
     * Get download folder name.
     */
    private String getDirectoryName() {

	// Default download folder.
	String folder = downloadDir;

	// Isn't set. Use the server address.
	if( folder == null || folder.length() == 0 )
	    folder = address;

	else if( info != null ) {
	}

	// Always relative to the working directory; getFileName puts the files here.
	return "."+fileSeparator+Util.getValidFileName(folder,validChars);
    }

    /*
     * Is the recorder thread running.
     */
    public boolean isRecording() {
	if( thread == null || thread.isAlive() == false )
	    return false;
	return true;
    }

    /*
     * Take the current song name from the stream metadata.
     */
    private void onSongChange(String meta) {
	if(reFile != null && reFile.match(meta))
	    currentSongName = reFile.getParen(1);
	else
	    currentSongName = "Could not parse filename.";
    }
}
