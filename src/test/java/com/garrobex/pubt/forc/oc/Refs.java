package com.garrobex.pubt.forc.oc;

import com.garrobex.pubt.forc.annotations.ContainerRef;
import com.garrobex.pubt.forc.annotations.ContainerRefType;

/**
 * The classes that test.refs names, as a caller's own references.
 */
public class Refs {

  /**
   * No type given: each lookup creates a new object.
   */
  @ContainerRef(id = "instance")
  public static class Instance {
  }

  @ContainerRef(type = ContainerRefType.SINGLETON, id = "single", init = "init", dispose = "dispose")
  public static class Single {

    /**
     * Static counters survive across instances, so tests can see calls made on objects the
     * container holds.
     */
    static int disposed;
    static int initialized;

    // Slow, so two threads asking at once both find no singleton yet.
    void init() throws InterruptedException {
      Thread.sleep(200);
      initialized++;
    }

    void dispose() {
      disposed++;
    }
  }

  /**
   * Created and initialized when test.refs is loaded, with no lookup needed.
   */
  @ContainerRef(type = ContainerRefType.AUTO_SINGLETON, id = "auto", init = "init", postInit = "postInit")
  public static class Auto {

    static boolean created;
    static boolean postInitialized;

    void init() {
      created = true;
    }

    void postInit() {
      postInitialized = true;
    }
  }
}
