/*
 * Parses the header block a Shoutcast or Icecast server sends before its audio. The constructor
 * splits the text on newlines and reads the status code from the "ICY nnn" line. It routes each
 * icy- header line through setHeaderValue into a field. A status other than 200 throws, and so do
 * too few lines, no status code or a non-numeric number header.
 */
package com.velbebex.shoutcastrecorder;

import org.apache.regexp.RE;

/**
 * <p>Description: The parsing engine for Icecast/Shoutcast headers </p>
 */
public class ICYInformation {
    protected String notice = null;
    protected String name = null;
    protected String genre = null;
    protected String url = null;
    protected String irc = null;
    protected String icq = null;
    protected String aim = null;
    protected boolean pub = false;
    protected int bitrate = 0;
    protected int metaint = 0;
    protected int errorCode = 0;
    RE reHeaders = null;
    RE reHeader = null;
    RE reHeaderName = null;
    RE reHeaderValue = null;
    RE reReturnCode = null;

    public ICYInformation(String headers) throws Exception{

	// Regular expressions.
	reHeaders = new RE("[\n]");
	reHeader = new RE("(icy-[^:]+):(^\n)+");
	reHeaderName = new RE("icy-[^:]+");
	reHeaderValue = new RE("[^:]+:(.*)");
	reReturnCode = new RE("ICY (\\d{3})[ (.*)\\s{1,}]{0,1}");

	// The status line is one element, so fewer than two elements means no header lines at all.
	String[] headerlines = reHeaders.split(headers);
	if( headerlines == null || headerlines.length < 2 )
	    throw new Exception("Shoutcast server information is missing.");

	// Get the header code.
	if (!reReturnCode.match(headers))
	    throw new Exception("No status code received from server.");
	// Group 1 is the three digits after "ICY", so "ICY 200 OK" gives 200.
	errorCode = Integer.parseInt( reReturnCode.getParen(1).trim() );

	// Parse header variables.
	for( int i = 1; i < headerlines.length-1; i++) {
	    // A line that has no "icy-" name, such as content-type, is passed over.
	    if( !reHeaderName.match( headerlines[i] ) )
		continue;
	    reHeaderValue.match( headerlines[i] );
	    // Group 0 of the name pattern is the whole match, such as "icy-br". Group 1 of the value
	    // pattern is all text after the first colon, with any leading space kept.
	    setHeaderValue( reHeaderName.getParen(0), reHeaderValue.getParen(1) );
	}

	// Throw an exception if the server refused the connection.
	if( errorCode != 200 )
	    throw new Exception("Shoutcast server returned HTTP "+errorCode+".\n"+notice);
    }

    // Set a header variable.
    private void setHeaderValue(String name, String value) {
	// Names other than the notice ones match ignoring case. Number values are trimmed before
	// parsing, so "icy-br: 128" gives 128, while a non-number throws out of the constructor.
	if("icy-name".equalsIgnoreCase(name))
	    this.name = value;
	else if("icy-genre".equalsIgnoreCase(name))
	    this.genre = value;
	else if("icy-url".equalsIgnoreCase(name))
	    this.url = value;
	else if("icy-irc".equalsIgnoreCase(name))
	    this.irc = value;
	else if("icy-icq".equalsIgnoreCase(name))
	    this.icq = value;
	else if("icy-aim".equalsIgnoreCase(name))
	    this.aim = value;
	else if("icy-br".equalsIgnoreCase(name))
	    this.bitrate = Integer.parseInt(value.trim());
	else if("icy-pub".equalsIgnoreCase(name))
	    this.pub = "1".equals(value.trim());
	else if("icy-metaint".equalsIgnoreCase(name))
	    this.metaint = Integer.parseInt(value.trim());
	else if(name.startsWith("icy-notice")) {
	    // Notice lines such as icy-notice1 and icy-notice2 are joined, each ending in a newline,
	    // for the non-200 error message.
	    if(notice==null)
		notice = "";
	    notice += value;
	    notice += "\n";
	}
    }
}
