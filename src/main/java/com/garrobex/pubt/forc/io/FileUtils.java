/*
 * Finds the jar file or class-path directory a class was loaded from and reads that jar's
 * manifest. getClassSource turns the class name into a resource path and getResourceSource asks a
 * class loader for its URL, cutting the URL down to the jar path or the directory root.
 * readManifestFromJar opens the file found that way and returns its manifest.
 */
package com.garrobex.pubt.forc.io;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.logging.Logger;

public class FileUtils {

  private static final String FILE_STR = "file:";
  private static final String JAR_STR = "jar:" + FILE_STR;

  public static Manifest readManifestFromJar(Class<?> klass) {

    File file = getClassSource(klass);
    JarFile jar = null;
    Manifest manifest = null;

    try {

      jar = new JarFile(file.getAbsoluteFile());
      manifest = jar.getManifest();
    } catch (Exception ex) {

      // Every failure is logged at info level and the method returns null. This includes a null
      // source file or a directory that is not a jar.
      Logger.global.info(ex.getMessage());
    } finally {

      try {
        if (jar != null) jar.close();
      } catch (IOException ex) {
      }
    }
    return manifest;
  }

  public static File getClassSource(Class<?> klass) {

    String classResource = klass.getName().replace('.', '/') + ".class";
    return getResourceSource(klass.getClassLoader(), classResource);
  }

  private static File getResourceSource(ClassLoader cl, String resource) {

    File result = null;
    // A class with no loader falls back to this class's loader; if that is also null, the system
    // class loader is asked.
    ClassLoader c = (cl != null) ? cl : FileUtils.class.getClassLoader();

    URL url = null;

    if (c == null)
      url = ClassLoader.getSystemResource(resource);
    else
      url = c.getResource(resource);

    if (url != null) {

      // Decoded, so a path with a space names the real file; a '+' in a file URL is not a space.
      String u = URLDecoder.decode(url.toString().replace("+", "%2B"), StandardCharsets.UTF_8);

      if (u.startsWith(JAR_STR)) {

        // For example, "jar:file:/lib/a.jar!/com/x/Y.class" gives "/lib/a.jar".
        int pling = u.indexOf("!");
        String jarName = u.substring(JAR_STR.length(), pling);
        result = new File(jarName);
      } else if (u.startsWith(FILE_STR)) {

        // For example, "file:/app/classes/com/x/Y.class" with resource "com/x/Y.class" gives
        // "/app/classes/". A URL of any other scheme leaves the result null.
        int tail = u.indexOf(resource);
        String dirName = u.substring(FILE_STR.length(), tail);
        result = new File(dirName);
      }
    }
    return result;
  }
}
