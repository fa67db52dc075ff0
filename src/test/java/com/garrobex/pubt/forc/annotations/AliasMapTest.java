/*
 * Tests how AliasMap writes string values into fields marked with @Alias, including fields
 * inherited from a superclass. It also covers the reverse lookups and how ColumnBinder maps JPA
 * @Column names. Server extends Base and both declare the alias "host", which tests how a class's
 * own field hides the inherited one. Base.port starts at 1 so that a failed conversion can be seen
 * to leave the field unchanged.
 */
package com.garrobex.pubt.forc.annotations;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Column;

import org.junit.jupiter.api.Test;

class AliasMapTest
{
	static class Base
	{
		@Alias(name = "host")
		String baseHost;

		@Alias(name = "port")
		int port = 1;

		@Alias(name = "tags")
		ArrayList<String> tags;
	}

	static class Server extends Base
	{
		@Alias(name = "host")
		String host;

		@Alias(name = "timeout")
		Long timeout;
	}

	static class Row
	{
		@Column(name = "host_name")
		String host;
	}

	@Test
	void bindsValuesIntoTheClassAndItsSuperclasses() throws Exception
	{
		Server server = new Server();

		AliasMap.resolveAliases(server, "host", "example.org");
		AliasMap.resolveAliases(server, "port", "8080");
		AliasMap.resolveAliases(server, "timeout", "30");
		// An alias that no field carries is expected to be skipped without an error.
		AliasMap.resolveAliases(server, "unknown", "ignored");

		assertEquals("example.org", server.host);
		// A class's own field hides the inherited one of the same alias.
		assertNull(server.baseHost);
		assertEquals(8080, server.port);
		assertEquals(30L, server.timeout);

		// Alias names are compared as a set, so "host", declared in both classes, counts once,
		// giving four names.
		assertEquals(Set.of("host", "port", "tags", "timeout"), Set.copyOf(AliasMap.getAliasNamesForClass(Server.class)));
		assertEquals(Server.class.getDeclaredField("host"), AliasMap.getAliasesAndFields(Server.class).get("host"));
		assertEquals("host", AliasMap.getFieldsAndAliases(Server.class).get(Base.class.getDeclaredField("baseHost")));
		// The field map has five entries, baseHost, port, tags, host and timeout, because two
		// fields share "host" while the alias map holds only four.
		assertEquals(5, AliasMap.getFieldsAndAliases(Server.class).size());

		assertEquals("example.org", AliasMap.resolveAlias(server, "host"));
		// tags was never assigned, yet the result must be non-null and the very object now in
		// server.tags.
		List<String> tags = AliasMap.resolveAlias(server, "tags");
		assertNotNull(tags);
		assertSame(tags, server.tags);
	}

	@Test
	void anUnassignableValueIsLoggedOrThrown()
	{
		Server server = new Server();

		// Without the flag, a value that can not be converted leaves port at its initial 1. With
		// true, both a bad value and a null one throw IllegalArgumentException.
		AliasMap.resolveAliases(server, "port", "not a number");
		assertEquals(1, server.port);
		assertThrows(IllegalArgumentException.class, () -> AliasMap.resolveAliases(server, "port", "not a number", true));
		assertThrows(IllegalArgumentException.class, () -> AliasMap.resolveAliases(server, "port", null, true));
	}

	@Test
	void columnBinderBindsJpaColumnNames() throws Exception
	{
		// The key is the @Column name, host_name, not the field's own name.
		assertEquals(Map.of("host_name", Row.class.getDeclaredField("host")), new ColumnBinder().getFieldBindings(Row.class));
	}
}
