/*
 * Reads a properties file whose keys are class names and registers each class's @ContainerRef
 * under its id, then builds objects on demand. Three maps keyed by id share the state: registered
 * classes, created singletons, and annotation metadata. start registers the MBean, loads
 * "forc.refs" (creating AUTO_SINGLETON objects during loading), and then runs postInit methods.
 * getReference caches SINGLETON objects but builds INSTANCE objects anew on each call. stop runs
 * dispose methods, clears the maps and unregisters the MBean.
 */
package com.garrobex.pubt.forc.oc;

import com.garrobex.pubt.forc.annotations.ContainerRef;
import com.garrobex.pubt.forc.annotations.ContainerRefType;
import com.garrobex.pubt.forc.cfg.IViewable;
import com.garrobex.pubt.forc.cfg.MBeanConfigProxy;
import com.garrobex.pubt.forc.io.StreamUtils;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import javax.management.NotCompliantMBeanException;
import javax.management.StandardMBean;

/**
 * Holds the classes, singletons and metadata of the container references and exposes them as an MBean.
 */
class ReferenceContainer extends StandardMBean implements IViewable {

  /**
   * Only the keys of this properties file are used; their values are ignored.
   */
  private static final String CONTAINER_REF = "forc.refs";
  private static final Class<?>[] EMPTY_CLASS_ARRAY = new Class[]{};
  private static final Object[] EMPTY_OBJECT_ARRAY = new Object[]{};
  private static final String LOGGER_STR = "Creating Singleton: %s, class: %s";
  private static final String ARRAY = "[]";

  /**
   * Maps an id to its class for every loaded class.
   */
  private ConcurrentHashMap<String, Class> classes = new ConcurrentHashMap<String, Class>();
  /**
   * Maps an id to its created object; only singletons are stored here.
   */
  private ConcurrentHashMap<String, Object> singletons = new ConcurrentHashMap<String, Object>();
  /**
   * Maps an id to its annotation, which holds the type and the init, dispose and postInit method
   * names.
   */
  private ConcurrentHashMap<String, ContainerRef> containerRefs = new ConcurrentHashMap<String, ContainerRef>();
  private String applicationId = "application";
  /**
   * Class.forName cannot load names such as "int", so primitives are matched by name against this
   * list.
   */
  private final Class[] PRIMITIVES =
      {Boolean.TYPE, Byte.TYPE, Character.TYPE, Double.TYPE,
          Float.TYPE, Integer.TYPE, Long.TYPE, Short.TYPE};

  ReferenceContainer() throws NotCompliantMBeanException {
    super(IViewable.class);
  }

  public Object getReference(String id) {

    // Reading the map does not take the lock. A miss goes on to the synchronized singleton method,
    // which checks again.
    Object obj = singletons.get(id);

    if (obj == null) {
      ContainerRef meta = containerRefs.get(id);

      if (meta == null)
        throw new RuntimeException(id + " is not annotated with @" + ContainerRef.class.getSimpleName() + ".");

      // INSTANCE objects are never cached and do not get their init method called. They are not in
      // singletons, so no dispose method runs for them either.
      if (meta.type() == ContainerRefType.INSTANCE)
        obj = instance(id);

      else obj = singleton(meta);
    }
    return obj;
  }

  String getApplicationId() {
    return applicationId;
  }

  synchronized void start() {
    MBeanConfigProxy.registerMBean(this, applicationId);
    loadClasses(CONTAINER_REF);
    postInitSingletons(Collections.<String>emptySet());
  }

  synchronized void start(String appId) {
    // A null id keeps the default "application". PostInit runs only after the whole file is
    // loaded, so a postInit method can fetch references listed later in the file.
    if (appId != null) applicationId = appId;

    MBeanConfigProxy.registerMBean(this, applicationId);
    loadClasses(CONTAINER_REF);
    postInitSingletons(Collections.<String>emptySet());
  }

  synchronized void stop() {
    // Dispose methods run in the map's iteration order. A failing one propagates out of stop and
    // skips the remaining steps.
    Set<Map.Entry<String, Object>> entries = singletons.entrySet();

    for (Map.Entry<String, Object> e : entries)
      disposeObject(e.getKey(), e.getValue());

    singletons.clear();

    Set<String> keys = containerRefs.keySet();

    // ConcurrentHashMap allows entries to be removed while iterating its key set.
    for (String s : keys)
      containerRefs.remove(s);

    containerRefs.clear();
    classes.clear();

    MBeanConfigProxy.unregisterMBean(ReferenceContainer.class, applicationId);
  }

  /**
   * Loads a further refs file after start; post-init methods then run for the singletons it made.
   */
  void loadConfig(String name) {
    // The copy is needed because keySet is a live view and would otherwise also hold the ids
    // created by loadClasses. Loading a class whose id is already registered throws at the
    // duplicate check in loadAnnotationRefs.
    Set<String> started = new HashSet<String>(singletons.keySet());
    loadClasses(name);
    postInitSingletons(started);
  }

  void loadClasses(String name) {
    // A missing or empty file loads nothing.
    Properties pr = StreamUtils.readPropertyFile(name);

    if (pr != null && !pr.isEmpty()) {

      Set<Object> keys = pr.keySet();

      for (Object o : keys) {

        loadAnnotations(o.toString());
      }
    }
  }

  private Class classForName(String name) throws ClassNotFoundException {
    // The longest primitive names, "boolean" and "double", have 7 characters, so longer names skip
    // the scan.
    if (name.length() <= 7) { // primitive name length is 7 for ex. boolean

      for (int i = 0; i < PRIMITIVES.length; i++) {
        Class klass = PRIMITIVES[i];

        if (klass.getName().equals(name))
          return klass;
      }
    }
    ClassLoader cl = Thread.currentThread().getContextClassLoader();

    // For example, "com.x.Y[]" loads com.x.Y and then gets the array class from a zero-length
    // array. Only one "[]" suffix is stripped.
    if (name.endsWith(ARRAY)) {
      String cname = name.substring(0, name.length() - ARRAY.length());
      Class klass = Class.forName(cname, true, cl);
      return Array.newInstance(klass, 0).getClass();

    } else
      return Class.forName(name, true, cl);
  }

  /**
   * Synchronized, so two threads asking for a new singleton get one object, made once.
   */
  private synchronized Object singleton(ContainerRef meta) {
    Object result = null;
    String oid = meta.id();
    // Checked again under the lock, so a thread that waited here reuses the object the first
    // thread made.
    result = singletons.get(oid);

    if (result == null) {
      result = createObject(meta);
      Logger.global.info(String.format(LOGGER_STR, oid, result.getClass().getName()));
      singletons.put(oid, result);
      containerRefs.put(oid, meta);
    }
    return result;
  }

  private Object createObject(ContainerRef meta) {
    Object obj = null;

    // The init method runs before the object is cached, so if init throws, nothing is stored and a
    // later request tries to create the object again.
    Class klass = classes.get(meta.id());

    if (klass != null) {

      obj = instance(klass);
      String initMethod = meta.init();

      if (obj != null && initMethod.length() > 0)
        callMethod(initMethod, obj);
    }
    return obj;
  }

  private Object instance(String id) {

    Class<?> klass = classes.get(id);

    if (klass == null)

      throw new RuntimeException(id + " is not annotated with @" + ContainerRef.class.getSimpleName() + ".");

    return instance(klass);
  }

  private Object instance(Class klass) {

    if (klass == null) return null;

    Object obj = null;
    Constructor ctor = null;

    try {

      // Needs a no-argument constructor declared on the class itself; setAccessible lets a private
      // one be used. Any failure is logged and null is returned.
      ctor = klass.getDeclaredConstructor(EMPTY_CLASS_ARRAY);

      if (ctor != null) {
        ctor.setAccessible(true);
        obj = ctor.newInstance();
      }
    } catch (RuntimeException ex) {
      Logger.global.warning("Unable to instantiate object for class: " + klass);
    } catch (Exception ex) {
      Logger.global.warning("Unable to instantiate object for class: " + klass);
    }
    return obj;
  }

  private void disposeObject(String key, Object obj) {

    ContainerRef meta = containerRefs.get(key);

    // Only ids with metadata and a non-empty dispose name get a call.
    if (meta != null && meta.dispose().length() > 0)

      callMethod(meta.dispose(), obj);
  }

  private void postInitSingletons(Set<String> done) {

    Set<Map.Entry<String, Object>> set = singletons.entrySet();
    ContainerRef meta = null;

    for (Map.Entry<String, Object> e : set) {
      meta = containerRefs.get(e.getKey());

      // The done set holds ids whose postInit has already run; start passes an empty set, so every
      // singleton with a postInit name gets it.
      if (meta != null && meta.postInit().length() > 0 && !done.contains(e.getKey()))

        callMethod(meta.postInit(), e.getValue());
    }
  }

  /**
   * Looks up a no-argument method declared on the object's own class, so inherited methods are not
   * found. Missing methods, access errors and exceptions thrown by the method all surface as
   * RuntimeException.
   */
  private void callMethod(String name, Object obj) {
    if (obj == null) return;
    try {
      Method method = null;
      if (name != null && name.length() > 0)
        method = obj.getClass().getDeclaredMethod(name, EMPTY_CLASS_ARRAY);

      if (method != null) {
        method.setAccessible(true);
        method.invoke(obj, EMPTY_OBJECT_ARRAY);
      }
    } catch (NoSuchMethodException ex) {
      throw new RuntimeException(ex);
    } catch (IllegalAccessException ex) {
      throw new RuntimeException(ex);
    } catch (InvocationTargetException ex) {
      throw new RuntimeException(ex);
    }
  }

  private void loadAnnotations(String clazz) {
    try {
      Class<?> klass = classForName(clazz);

      if (klass != null)
        loadAnnotationRefs(klass);

    } catch (ClassNotFoundException ex) {

      // A class that cannot be found is only logged and skipped, so loading continues with the
      // other names.
      Logger.global.info(ex.getMessage());
    }
  }

  private void loadAnnotationRefs(Class<?> klass) {
    ContainerRef cr = klass.getAnnotation(ContainerRef.class);

    // A listed class without the annotation aborts loading of the rest of the file.
    if (cr == null)
      throw new RuntimeException(klass + " is not annotated with @" + ContainerRef.class.getSimpleName() + ".");

    String id = cr.id();

    if (classes.containsKey(id))

      throw new RuntimeException(String.format("@ContainerRef id = %s exists. Change the id for %s.", id, klass));

    classes.put(id, klass);
    containerRefs.put(cr.id(), cr);

    // AUTO_SINGLETON objects are built here at load time, so their init methods run before later
    // entries in the file are registered.
    if (cr.type() == ContainerRefType.AUTO_SINGLETON)

      singleton(cr);
  }

  /**
   * Builds a text report for the MBean: the type and id of each reference, plus the init and
   * dispose names when set. PostInit names are not listed.
   */
  public String view() {
    StringBuilder builder = new StringBuilder();

    Set<Map.Entry<String, ContainerRef>> set = containerRefs.entrySet();
    ContainerRef ref = null;

    builder.append("FORC live references:");
    builder.append('\n');

    for (Map.Entry<String, ContainerRef> e : set) {
      ref = e.getValue();
      ContainerRefType type = ref.type();

      builder.append("Reference Type: ");

      if (type == ContainerRefType.AUTO_SINGLETON)
        builder.append("AUTO_SINGLETON");

      else if (type == ContainerRefType.SINGLETON)
        builder.append("SINGLETON");

      else if (type == ContainerRefType.INSTANCE)
        builder.append("INSTANCE");

      builder.append('\n');
      builder.append("Reference id: ");
      builder.append(ref.id());
      builder.append('\n');
      String detail = ref.init();

      if (detail.length() > 0) {
        builder.append("Initializer: ");
        builder.append(ref.init());
        builder.append('\n');
      }

      detail = ref.dispose();

      if (detail.length() > 0) {
        builder.append("Dispose: ");
        builder.append(ref.dispose());
        builder.append('\n');
      }
    }
    return builder.toString();
  }
}
