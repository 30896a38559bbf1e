/*
 * Checks RecorderProperties against the file it keeps in the working folder. On a first start it
 * writes every key in keys with its default. isPropertiesValid throws an IOException whose message
 * starts with a fixed phrase for a missing key, a bad proxy port or a split size that is too
 * small.
 */
package com.velbebex.shoutcastrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.junit.Test;

public class RecorderPropertiesTest
{
  /** The properties as stored in the working folder. */
  static Properties stored() throws IOException
  {
    // Reads the file directly and not through RecorderProperties, so the tests see what was
    // actually written to disk.
    Properties stored = new Properties();
    try(FileInputStream in = new FileInputStream("shoutcastrecorder.properties"))
    {
      stored.load(in);
    }
    return stored;
  }

  @Test
  public void firstStartWritesTheDefaults() throws Exception
  {
    new File("shoutcastrecorder.properties").delete();
    new RecorderProperties();

    Properties stored = stored();
    // Matching keys.length means the defaults wrote each key once and nothing more.
    assertEquals(RecorderProperties.keys.length, stored.size());
    assertEquals("Download", stored.getProperty("Download-folder"));
    assertEquals("10240", stored.getProperty("Split-kilobytes"));
    assertEquals("false", stored.getProperty("Split-enabled"));
    assertEquals("kilobyte", stored.getProperty("Split-style"));
    assertEquals(" ^&'@{}[],$=!-#()%.+~_", stored.getProperty("Valid-characters"));
  }

  static void assertInvalid(RecorderProperties properties, String expected)
  {
    try
    {
      properties.isPropertiesValid();
      fail("accepted, expected " + expected);
    }
    catch(IOException e)
    {
      assertTrue(e.getMessage(), e.getMessage().startsWith(expected));
    }
  }

  @Test
  public void checksKeysPortAndSplitSize() throws Exception
  {
    RecorderProperties properties = new RecorderProperties();

    properties.remove("Filename");
    assertInvalid(properties, "Missing properties");
    // Each bad value is reset before the next case, so every assertion fails for one reason only;
    // the call at 318 passes with Filename empty, so an empty value counts as present.
    properties.setProperty("Filename", "");

    // 65535 is accepted and 65536 is not, and a value that is not a number is refused with the
    // same message.
    properties.setProperty("Proxy-port", "65535");
    properties.isPropertiesValid();
    properties.setProperty("Proxy-port", "65536");
    assertInvalid(properties, "Port number not valid");
    properties.setProperty("Proxy-port", "port");
    assertInvalid(properties, "Port number not valid");
    properties.setProperty("Proxy-port", "");

    // 512 is the smallest split size accepted: 511 is refused.
    properties.setProperty("Split-kilobytes", "512");
    properties.isPropertiesValid();
    properties.setProperty("Split-kilobytes", "511");
    assertInvalid(properties, "Split interval not valid");
  }
}
