/*
 * Gives static entry points for value conversion that hand the work to the converter the Container
 * holds under the id "AbstractTypeConverter". Subclasses supply both abstract convert methods, and
 * the registered subclass decides every conversion rule.
 */
package com.garrobex.pubt.forc.oc;

import java.lang.reflect.Field;

public abstract class AbstractTypeConverter {

  protected static final String CAN_NOT_CONVERT = "Can not convert %s to %s";
  protected static final String CAN_NOT_ASSIGN = "Can not assign null to primitive type: %s";
  private static final String OBJ_ID = "AbstractTypeConverter";

  public static Object convertTo(Field field, Object value) {
    return reference().convert(field, value);
  }

  public static Object convertTo(Object src, Class<?> target) {
    return reference().convert(src, target);
  }

  protected static AbstractTypeConverter reference() {

    // The lookup goes through Container's static state. If the object registered under this id is
    // not a subclass of this type, the cast throws ClassCastException.
    return (AbstractTypeConverter)Container.getReference(OBJ_ID);
  }

  protected abstract Object convert(Field field, Object value);

  protected abstract Object convert(Object src, Class<?> target);
}
