package com.velbebex.shoutcastrecorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The properties file
 *
 */
public class RecorderProperties extends Properties
{
  /**
   * Fields valid
   */
  public static final String[] keys =
  {
  "Split-kilobytes",
  "Proxy-address",
  "Filename",
  "Split-style",
  "Download-folder",
  "Split-enabled",
  "Proxy-port","Valid-characters"};

  /**
   * Constructor for RecorderProperties
   *
   * @exception IOException  If the properties file cannot be loaded or is invalid
   */
  public RecorderProperties() throws IOException
  {
    // Loading in the constructor means a missing file is created with defaults, and an invalid
    // file makes construction throw.
    super();

    this.load();
  }
  /**
   * Store the properties file
   *
   * @param out               The output stream to use for storage
   * @param header            The comment header of the properties file.
   * @exception IOException   Always; use store() instead
   */
  public void store(OutputStream out, String header) throws IOException
  {
    // Throwing here routes all writes through store(), which validates and always uses the fixed
    // file name.
    throw new IOException("Use RecorderPropeties.store().");
  }
  /**
   * Load the properties
   *
   * @param in                The input stream
   * @exception IOException   Always; use load() instead
   */
  public void load(InputStream in) throws IOException
  {
    throw new IOException("Use RecorderPropeties.load().");
  }
  /**
   * Store the properties file
   *
   * @exception IOException If the properties are invalid or cannot be written
   */
  public void store() throws IOException
  {
    // Validation runs before the file is opened, so invalid values never overwrite it.
    this.isPropertiesValid();

    // Fixed name, resolved against the working directory.
    FileOutputStream fos = new FileOutputStream("shoutcastrecorder.properties");

    super.store(fos, "ShoutcastRecorder Properties File");

    fos.close();

    // System properties change only after a successful write.
    setSystemProperties();
  }

  /**
   * Load the file and make sure all properties are present
   *
   * @exception IOException If the file cannot be read or is invalid
   */
  public void load() throws IOException
  {
    File file = new File("shoutcastrecorder.properties");
    // With no file, createDefaultProperties writes one through store(), so the read below finds
    // it.
    if (!file.exists()) { this.createDefaultProperties();
    }
    FileInputStream fis = new FileInputStream(file);

    super.load(fis);

    fis.close();

    this.isPropertiesValid();

    setSystemProperties();
  }

  /**
   * Throw exception if the properties file is not to my liking
   *
   * @exception IOException If a property is missing or invalid
   */
  public void isPropertiesValid() throws IOException
  {
    String strMissing = "";
    // Check for keys.
    for (int i = 0; i < keys.length; i++)
    {
      if (this.getProperty(keys[i]) == null)
      {
        strMissing += keys[i] + "\n";
      }
    }

    if (strMissing.length() != 0)
    {
      throw new IOException("Missing properties in shoutcastrecorder.properties");
    }

    // Check for port number.
    try
    {
      // An empty port is accepted. Any other value must be 1..65535; for example "0" or "70000"
      // fails.
      if (this.getProperty("Proxy-port").length() > 0)
      {
        int iPort = Integer.parseInt(this.getProperty("Proxy-port"));

        if (iPort > 65535 || iPort <= 0)
        {
          throw new NumberFormatException("" + iPort);
        }
      }
    }
    catch (NumberFormatException e)
    {
      throw new IOException("Port number not valid: " + e.getMessage());
    }

    // Check for the minimum split interval.
    try
    {
      // Must parse and be at least 512. An empty value fails the parse, and the default 10240
      // passes.
      int minimum = Integer.parseInt(this.getProperty("Split-kilobytes"));

      if (minimum < 512)
      {
        throw new NumberFormatException("Minimum split interval is 512kb (" + minimum + ")");
      }
    }
    catch (NumberFormatException e)
    {
      throw new IOException("Split interval not valid: " + e.getMessage());
    }
  }

  /**
   * Written through store(), so these defaults must themselves pass isPropertiesValid: empty port,
   * 10240 ≥ 512.
   */
  public void createDefaultProperties() throws IOException
  {
    this.setProperty("Split-kilobytes", "10240");
    this.setProperty("Proxy-address", "");
    this.setProperty("Filename", "");
    this.setProperty("Split-style", "kilobyte");
    this.setProperty("Download-folder", "Download");
    this.setProperty("Split-enabled", "false");
    this.setProperty("Proxy-port", "");
    this.setProperty("Valid-characters", " ^&'@{}[],$=!-#()%.+~_");
    this.store();
  }

  /**
   * Sets system properties according to the properties file
   *
   */
  public void setSystemProperties()
  {
    // Publishes this object in the system properties so other classes can find it under this key.
    System.getProperties().put("com.velbebex.shoutcastrecorder.properties", this);

    String server = this.getProperty("Proxy-address");
    String port = this.getProperty("Proxy-port");
    // Proxy settings are set only when both address and port are non-empty; nothing here removes
    // them.
    if ((server.length() != 0) && (port.length() != 0))
    {
      System.getProperties().put("proxySet", "true");
      System.getProperties().put("proxyHost", server);
      System.getProperties().put("proxyPort", port);
    }
  }
}
