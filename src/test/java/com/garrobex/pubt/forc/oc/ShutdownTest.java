/*
 * Tests that Container.shutdown disposes the singleton created here and unregisters every MBean in
 * the application domain.
 */
package com.garrobex.pubt.forc.oc;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.management.ManagementFactory;

import javax.management.ObjectName;

import org.junit.jupiter.api.Test;

class ShutdownTest {

  @Test
  void shutdownDisposesSingletonsAndUnregistersTheMBeans() throws Exception {
    Container.loadConfig("test.refs");
    Container.getReference("single");

    Container.shutdown();

    assertEquals(1, Refs.Single.disposed);
    assertTrue(ManagementFactory.getPlatformMBeanServer().queryNames(new ObjectName("application:*"), null).isEmpty());
    // A stopped container rejects loadConfig with this exact message instead of starting again.
    RuntimeException ex = assertThrows(RuntimeException.class, () -> Container.loadConfig("test.refs"));
    assertEquals("Container is stopped.", ex.getMessage());
  }
}
