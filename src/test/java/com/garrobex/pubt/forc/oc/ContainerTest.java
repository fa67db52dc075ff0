/*
 * Tests Container, the static reference registry that starts itself on first use from the refs it
 * ships. It builds the objects declared by @ContainerRef classes in a refs file read from the
 * class path. It also registers itself and the property bag as MBeans on the platform server, and
 * it reports its version and application id. test.refs names the classes in Refs.
 */
package com.garrobex.pubt.forc.oc;

import static org.junit.jupiter.api.Assertions.*;

import com.garrobex.pubt.forc.annotations.AliasBinder;
import com.garrobex.pubt.forc.cfg.JMXPropertyBag;
import com.garrobex.pubt.forc.cfg.PropertyBag;
import com.garrobex.pubt.forc.io.FileUtils;

import java.lang.management.ManagementFactory;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.jupiter.api.Test;

class ContainerTest {

  @Test
  void startsItselfFromTheShippedRefs() {
    // This first lookup starts the container. IPropertyBag is a singleton, so the second lookup
    // returns the same object.
    Object bag = Container.getReference("IPropertyBag");

    assertInstanceOf(JMXPropertyBag.class, bag);
    assertSame(bag, Container.getReference("IPropertyBag"));
    assertInstanceOf(AliasBinder.class, Container.getReference("AnnotationBinder"));
    assertInstanceOf(BasicTypeConverter.class, Container.getReference("AbstractTypeConverter"));
    // The bag's init method loaded the shipped application.jmx.properties.
    assertEquals("false", PropertyBag.getProperty("developer.trace"));
    // An id that no refs file declared throws.
    assertThrows(RuntimeException.class, () -> Container.getReference("unknown"));
  }

  @Test
  void loadsACallersRefs() {
    // Loading alone creates the AUTO_SINGLETON and runs both its init and postInit, before
    // anything looks it up.
    Container.loadConfig("test.refs");

    assertTrue(Refs.Auto.created);
    assertTrue(Refs.Auto.postInitialized);
    // A @ContainerRef with no type gives a new object on each lookup.
    assertNotSame(Container.getReference("instance"), Container.getReference("instance"));
    // Two threads asking for a new singleton at once get one object, initialized once.
    CompletableFuture<Object> other = CompletableFuture.supplyAsync(() -> Container.getReference("single"));
    // Single.init sleeps 200 ms, so this lookup overlaps the async one; both get the same object
    // and init runs once.
    Refs.Single single = (Refs.Single)Container.getReference("single");
    assertSame(single, other.join());
    assertEquals(1, Refs.Single.initialized);

    // Loading the same file again fails because its ids are already registered.
    RuntimeException ex = assertThrows(RuntimeException.class, () -> Container.loadConfig("test.refs"));
    assertTrue(ex.getMessage().startsWith("@ContainerRef id = "));
    // plain.refs names a class without the annotation, which is refused by name.
    ex = assertThrows(RuntimeException.class, () -> Container.loadConfig("plain.refs"));
    assertTrue(ex.getMessage().endsWith("is not annotated with @ContainerRef."));
    // A refs file that is not on the class path loads nothing.
    Container.loadConfig("no-such.refs");
  }

  @Test
  void version() {
    // Run from classes, not a jar: the fallback.
    assertEquals("Fast Object Reference Container version 1.x", Container.getVersion());
    // With no web context naming it, the id is "application", and the same string serves as the
    // JMX domain in the test below.
    assertEquals("application", Container.getApplicationId());
    // A class loaded from a jar: that jar's manifest.
    assertNotNull(FileUtils.readManifestFromJar(Test.class));
  }

  @Test
  void managedOverJmx() throws Exception {
    MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
    String domain = Container.getApplicationId();
    // The pattern matches any extra key properties; iterator().next() throws if nothing is
    // registered.
    ObjectName container = mbs.queryNames(new ObjectName(domain + ":type=ReferenceContainer,*"), null).iterator().next();
    ObjectName bag = mbs.queryNames(new ObjectName(domain + ":type=JMXPropertyBag,*"), null).iterator().next();
    // The JMX signature for the two-argument setProperty: both parameters are Strings.
    String[] strings = {String.class.getName(), String.class.getName()};

    String view = (String)mbs.invoke(container, "view", null, null);
    assertTrue(view.startsWith("FORC live references:\nReference Type: "));
    // "FORC" appears once, so the header is printed a single time, not once per reference.
    assertEquals(view.indexOf("FORC"), view.lastIndexOf("FORC"));
    assertTrue(view.contains("Reference id: IPropertyBag\nInitializer: initialize\nDispose: destroy\n"));

    // A value set over JMX lands in the same store that the static PropertyBag reads.
    mbs.invoke(bag, "setProperty", new Object[]{"jmx.key", "set over JMX"}, strings);
    assertEquals("set over JMX", PropertyBag.getProperty("jmx.key"));
    assertEquals("set over JMX", mbs.invoke(bag, "getProperty", new Object[]{"jmx.key"}, new String[]{strings[0]}));
    assertTrue(((Set<?>)mbs.getAttribute(bag, "KeySet")).contains("jmx.key"));
    assertTrue(((String)mbs.invoke(bag, "view", null, null)).contains("\njmx.key = set over JMX"));
    // loadProperties over JMX reads a classpath resource, bringing back db.url.
    mbs.invoke(bag, "loadProperties", new Object[]{"test.jmx.properties"}, new String[]{strings[0]});
    assertEquals("jdbc:test", PropertyBag.getProperty("db.url"));
  }
}
