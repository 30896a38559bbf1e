/*
 * Checks that ICYInformation reads an "ICY 200" reply into its name, genre, url, bitrate and
 * metaint fields, and that other replies make the constructor throw an exception whose message
 * gives the status and the icy-notice texts. The error helper returns that message and fails the
 * test when nothing is thrown.
 */
package com.velbebex.shoutcastrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ICYInformationTest
{
  @Test
  public void parsesA200ReplyAlsoWhenItStartsWithAnotherHeader() throws Exception
  {
    // A content-type header comes before icy-name here, so the parse must find each icy- header
    // wherever it sits; the trim calls keep the test from depending on spaces kept in the values.
    ICYInformation info = new ICYInformation("ICY 200 OK\r\ncontent-type:audio/mpeg\r\nicy-name:Test Radio\r\n"
        + "icy-genre:Jazz\r\nicy-url:http://127.0.0.1/\r\nicy-br:128\r\nicy-metaint:8192\r\n\r\n");
    assertEquals("Test Radio", info.name.trim());
    assertEquals("Jazz", info.genre.trim());
    assertEquals("http://127.0.0.1/", info.url.trim());
    assertEquals(128, info.bitrate);
    assertEquals(8192, info.metaint);
  }

  static String error(String headers)
  {
    try
    {
      new ICYInformation(headers);
    }
    catch(Exception e)
    {
      return e.getMessage();
    }
    // fail throws, so the return below only satisfies the compiler.
    fail("no error for " + headers);
    return null;
  }

  @Test
  public void rejectsOtherRepliesWithTheirNotices()
  {
    String message = error("ICY 401 Service Unavailable\r\nicy-notice1:First notice\r\nicy-notice2:Server full\r\n\r\n");
    assertTrue(message, message.startsWith("Shoutcast server returned HTTP 401."));
    assertTrue(message, message.contains("First notice") && message.contains("Server full"));

    // A reply that starts with an HTTP status line and not an ICY one counts as having no status
    // code.
    assertEquals("No status code received from server.", error("HTTP/1.0 200 OK\r\nicy-name:x\r\n\r\n"));
    assertEquals("Shoutcast server information is missing.", error(""));
  }
}
