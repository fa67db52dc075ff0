package com.garrobex.pubt.forc.oc;

import com.garrobex.pubt.forc.annotations.ContainerRef;
import com.garrobex.pubt.forc.annotations.ContainerRefType;

/**
 * The classes that test.refs names, as a caller's own references.
 */
public class Refs {

  @ContainerRef(id = "instance")
  public static class Instance {
  }

  @ContainerRef(type = ContainerRefType.SINGLETON, id = "single", init = "init", dispose = "dispose")
  public static class Single {

    static int disposed;
    boolean initialized;

    void init() {
      initialized = true;
    }

    void dispose() {
      disposed++;
    }
  }

  @ContainerRef(type = ContainerRefType.AUTO_SINGLETON, id = "auto", init = "init")
  public static class Auto {

    static boolean created;

    void init() {
      created = true;
    }
  }
}
