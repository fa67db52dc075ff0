/*
 * A static front over a single ReferenceContainer instance. The static initializer reads the
 * manifest of the jar this class came from to build the version text. When the web-app system
 * property is unset, it also starts the container as soon as the class loads; when it is set, the
 * container waits for a startup call. getReference and loadConfig are routed to the instance, and
 * shutdown runs dispose methods and drops the instance.
 */
package com.garrobex.pubt.forc.oc;

import com.garrobex.pubt.forc.io.FileUtils;

import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.logging.Logger;

public class Container<T> {

  private static ReferenceContainer refContainer;
  private static final String VERSION;
  private static final String VERSION_TEMPLATE = "%s version %s";
  private static final boolean AUTO_START;

  public final static String WEB_APP_SYSTEM_PROPERTY = "com.garrobex.pubt.forc.webapp";

  static {
    Manifest mf = FileUtils.readManifestFromJar(Container.class);
    Attributes attr = mf != null ? mf.getMainAttributes() : null;

    String desc = "Fast Object Reference Container";
    String version = "1.x";

    if (attr != null) {

      // Attributes.getValue returns null for a missing key, so a manifest without these keys puts
      // "null" into the version text.
      desc = attr.getValue("description");
      version = attr.getValue("version");
    }
    VERSION = String.format(VERSION_TEMPLATE, desc, version);
    // With the property set, startup must run before getReference, otherwise refContainer is still
    // null.
    AUTO_START = System.getProperty(WEB_APP_SYSTEM_PROPERTY) == null;

    if (AUTO_START) start(null);
  }

  public static Object getReference(String oid) {
    // Throws NullPointerException before start or after shutdown.
    return refContainer.getReference(oid);
  }

  public static void startup() {
    // In auto-start mode both startup methods do nothing, so after shutdown the container stays
    // stopped.
    if (!AUTO_START) startup(null);
  }

  public static void startup(String appId) {
    if (!AUTO_START) {
      start(appId);
    }
  }

  public static void loadConfig(String config) {
    if (refContainer == null) throw new RuntimeException("Container is stopped.");
    refContainer.loadConfig(config);
  }

  public static void shutdown() {
    Logger.global.info("Fast Object Reference Container shutting down...");
    if (refContainer != null) {
      refContainer.stop();
      refContainer = null;
    }
    Logger.global.info("Fast Object Reference Container has been shutdown.");
  }

  public static String getVersion() {
    return VERSION;
  }

  public static String getApplicationId() {
    // Returns an empty string while the container is stopped.
    return refContainer != null ? refContainer.getApplicationId() : "";
  }

  /**
   * Synchronized, so concurrent starts create one instance; a later call only logs a warning and
   * keeps the existing instance.
   */
  private synchronized static void init() {

    if (refContainer != null) {

      Logger.global.warning("Fast Object Reference Container Already Exists.");
      return;
    }
    try {

      refContainer = new ReferenceContainer();
    } catch (Exception ex) {

      throw new RuntimeException(ex);
    }
  }

  private static void start(String appId) {
    Logger.global.info("Fast Object Reference Container version: " + VERSION);
    init();
    try {
      refContainer.start(appId);
    } catch (Exception ex) {
      // A failed start runs dispose methods for the singletons made so far and unregisters the
      // MBean before the error is rethrown wrapped.
      refContainer.stop();
      throw new RuntimeException(ex);
    }
  }
}
