package com.garrobex.pubt.forc.cfg;

import static org.junit.jupiter.api.Assertions.*;

import com.garrobex.pubt.forc.annotations.PropertyEntry;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PropertyBagTest
{
	@PropertyEntry(group = "db", id = "url")
	static class Url
	{
	}

	@PropertyEntry(group = "db", id = "user")
	static class User
	{
	}

	@BeforeAll
	static void nameThePropertyFile()
	{
		// Read when the container starts, which is on first use in this JVM.
		System.setProperty("application.jmx.properties", "test.jmx.properties");
	}

	@Test
	void loadsTheNamedFileThenClasspathFileAndPropertiesSources(@TempDir Path dir) throws Exception
	{
		// db.url comes from test.jmx.properties, loaded when the container starts. developer.trace
		// is still absent because the shipped application.jmx.properties was not read.
		assertEquals("jdbc:test", PropertyBag.getProperty("db.url"));
		assertNull(PropertyBag.getProperty("developer.trace"));

		Path file = Files.writeString(dir.resolve("more.properties"), "file.key=from file\n");
		PropertyBag.loadProperties("file://" + file);
		PropertyBag.loadProperties("application.jmx.properties");
		Properties props = new Properties();
		props.setProperty("props.key", "from Properties");
		PropertyBag.loadProperties(props);

		assertEquals("from file", PropertyBag.getProperty("file.key"));
		assertEquals("false", PropertyBag.getProperty("developer.trace"));
		assertEquals("from Properties", PropertyBag.getProperty("props.key", "default"));
		assertEquals("default", PropertyBag.getProperty("absent", "default"));
		// Compared as a set, so order is irrelevant. Every load above added its keys and none
		// replaced the earlier ones.
		assertEquals(Set.of("db.url", "db", "file.key", "developer.trace", "props.key"), PropertyBag.getKeySet());
	}

	@Test
	void readsThroughPropertyEntry()
	{
		assertEquals("jdbc:test", PropertyBag.getProperty(Url.class, false));
		// db.user is absent, so without the fallback flag the lookup returns null. With true it
		// yields "group", and a class with no @PropertyEntry, such as String, throws.
		assertNull(PropertyBag.getProperty(User.class, false));
		assertEquals("group", PropertyBag.getProperty(User.class, true));
		assertThrows(RuntimeException.class, () -> PropertyBag.getProperty(String.class, true));
	}

	@Test
	void aMissingOrEmptyFileFailsFast(@TempDir Path dir) throws Exception
	{
		Path empty = Files.writeString(dir.resolve("empty.properties"), "");

		// A missing resource, a missing file and an empty file are all treated as failures and
		// throw MissingResourceException.
		assertThrows(MissingResourceException.class, () -> PropertyBag.loadProperties("no-such.properties"));
		assertThrows(MissingResourceException.class, () -> PropertyBag.loadProperties("file://" + dir.resolve("none")));
		assertThrows(MissingResourceException.class, () -> PropertyBag.loadProperties("file://" + empty));
	}
}
