/*
 * Tests Unboxer, which converts a String, Number or Boolean into a boxed or primitive target
 * class, or into a given field's type. The fields count and any are never set; they only supply an
 * int field and an Object field to unboxField.
 */
package com.garrobex.pubt.forc.oc;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class UnboxerTest {

  int count;
  Object any;

  @Test
  void convertsStringsNumbersAndBooleans() throws Exception {
    assertEquals(42, Unboxer.unbox("42", int.class));
    assertEquals(42L, Unboxer.unbox("42", Long.class));
    assertEquals(true, Unboxer.unbox("1", boolean.class));
    assertEquals(false, Unboxer.unbox("False", boolean.class));
    assertEquals("text", Unboxer.unbox("text", String.class));
    assertEquals(2.5f, Unboxer.unbox(2.5, float.class));
    assertEquals("7", Unboxer.unbox(7, String.class));
    assertEquals(false, Unboxer.unbox(false, boolean.class));
    // true becomes 1.0 for double, yet the same value for int is refused below.
    assertEquals(1d, Unboxer.unbox(true, double.class));
    assertEquals("true", Unboxer.unbox(true, String.class));

    assertEquals(3, Unboxer.unboxField(getClass().getDeclaredField("count"), "3"));
    // A value the field can already hold passes through unchanged.
    Object value = new Object();
    assertSame(value, Unboxer.unboxField(getClass().getDeclaredField("any"), value));
  }

  @Test
  void refusesWhatItCanNotConvert() {
    // An empty string is not a number, so it throws instead of giving zero.
    assertThrows(IllegalArgumentException.class, () -> Unboxer.unbox("", int.class));
    assertThrows(IllegalArgumentException.class, () -> Unboxer.unbox("x", Integer.class));
    // A boxed Integer is not widened to Long, although "42" converts to Long above.
    assertThrows(IllegalArgumentException.class, () -> Unboxer.unbox(1, Long.class));
    assertThrows(IllegalArgumentException.class, () -> Unboxer.unbox(true, int.class));
    assertThrows(IllegalArgumentException.class, () -> Unboxer.unbox(new Object(), String.class));
  }
}
