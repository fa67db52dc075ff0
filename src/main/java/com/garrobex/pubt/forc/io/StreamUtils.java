package com.garrobex.pubt.forc.io;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Logger;

public class StreamUtils {

  /**
   * Closes quietly; a null stream is ignored.
   */
  public static void closeStream(InputStream is) {

    try {
      // An IOException on close is dropped, so closing can never replace the result or the
      // exception of a read.
      if (is != null) is.close();
    } catch (IOException ex) {
    }
  }

  /**
   * Reads a classpath resource through the thread's context class loader, the one the container
   * loads classes with; returns null when there is no such resource or it can not be read.
   */
  public static Properties readPropertyFile(String name) {

    InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(name);

    if (is == null) return null;

    Properties props = new Properties();

    try {

      props.load(is);
    } catch (IOException ex) {

      Logger.global.info(ex.getMessage());
      // A partly read file is discarded, so a caller gets null, the same as for a missing
      // resource.
      props = null;
    } finally {

      // Runs on both paths, so the stream is closed even when load fails.
      closeStream(is);
    }
    return props;
  }
}
