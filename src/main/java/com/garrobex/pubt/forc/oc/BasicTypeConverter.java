/*
 * Converts String, Number and Boolean values to primitive, wrapper or String targets so they can
 * be assigned to reflected fields. The annotation registers the class as an auto singleton under
 * the id that AbstractTypeConverter looks up. The field overload passes assignable values through
 * unchanged and sends the rest to the object overload, which dispatches on the runtime type of the
 * source to a private overload.
 */
package com.garrobex.pubt.forc.oc;

import com.garrobex.pubt.forc.annotations.ContainerRef;
import com.garrobex.pubt.forc.annotations.ContainerRefType;

import java.lang.reflect.Field;

@ContainerRef(type = ContainerRefType.AUTO_SINGLETON, id = "AbstractTypeConverter")
public class BasicTypeConverter extends AbstractTypeConverter {

  @Override
  protected Object convert(Field field, Object value) {

    // The value must be non-null, because its runtime class drives the choice of conversion.
    Class<?> src = value.getClass();
    Class<?> target = field.getType();

    // An Integer for an int field is converted, because int.class is not assignable from
    // Integer.class. A String for a String field is returned as it is.
    if (!target.isAssignableFrom(src)) return convert(value, target);

    return value;
  }

  @Override
  protected Object convert(Object src, Class<?> target) {

    if (src instanceof String)
      return convert((String)src, target);

    if (src instanceof Number)
      return convert((Number)src, target);

    if (src instanceof Boolean)
      return convert((Boolean)src, target);

    // Any other source type, such as Character, is rejected.
    throw new IllegalArgumentException(String.format(CAN_NOT_CONVERT, src.getClass().getName(), target.getName()));
  }

  private static Object convert(String src, Class<?> target) {

    if (target.isPrimitive()) {

      // An empty string has no value to put into a primitive, so it is rejected instead of being
      // parsed.
      if (src == null || src.length() == 0) {
        throw new IllegalArgumentException(String.format(CAN_NOT_ASSIGN, target.getSimpleName()));
      }

      if (target.equals(Integer.TYPE)) {

        return Integer.parseInt(src);
      } else if (target.equals(Long.TYPE)) {

        return Long.parseLong(src);
      } else if (target.equals(Short.TYPE)) {

        return Short.parseShort(src);
      } else if (target.equals(Double.TYPE)) {

        return Double.parseDouble(src);
      } else if (target.equals(Float.TYPE)) {

        return Float.parseFloat(src);
      } else if (target.equals(Byte.TYPE)) {

        return Byte.parseByte(src);
      } else if (target.equals(Boolean.TYPE)) {

        // The case of "true" and "false" does not matter. Any other text is read as a number: "0"
        // gives false, "5" gives true, and "yes" throws NumberFormatException.
        if (src.equalsIgnoreCase("true") || src.equalsIgnoreCase("false")) return Boolean.valueOf(src);
        return Integer.parseInt(src) != 0;
      }
    } else if (Number.class.isAssignableFrom(target))

      return convertNumber(src, target);

    if (target.equals(String.class))

      return src;

    // Targets with no branch above get the string back unchanged. These include primitive char,
    // Boolean and Character wrappers, and Number subclasses such as BigDecimal.
    return src;
  }

  private static Object convert(Number src, Class<?> target) {

    if (target.isPrimitive()) {

      // Wrapper targets are neither primitive nor String, so a Long sent to an Integer field
      // reaches the exception below.
      return convertPrimitive(src, target);
    } else if (target.equals(String.class)) {

      return (src != null) ? src.toString() : null;
    }
    throw new IllegalArgumentException(String.format(CAN_NOT_CONVERT, src.getClass().getName(), target.getName()));
  }

  private static Object convert(Boolean src, Class<?> target) {

    if (target.isPrimitive()) {

      if (src == null) {
        throw new IllegalArgumentException(String.format(CAN_NOT_ASSIGN, target.getSimpleName()));
      }

      if (target.equals(Boolean.TYPE)) {

        return src.booleanValue();
      } else if (target.isAssignableFrom(Double.TYPE)) {

        return src.booleanValue() ? 1d : 0d;
      }
    }
    if (target.equals(String.class)) {
      return (src != null) ? src.toString() : null;
    }

    throw new IllegalArgumentException(String.format(CAN_NOT_CONVERT, src.getClass().getName(), target.getName()));
  }

  /**
   * Uses Number's narrowing methods, so 3.9 to int gives 3, 300 to byte gives 44, 65 to char gives
   * 'A', and any non-zero int value to boolean gives true.
   */
  private static Object convertPrimitive(Number src, Class<?> target) {

    if (src == null) throw new IllegalArgumentException(String.format(CAN_NOT_ASSIGN, target.getSimpleName()));

    if (target.equals(Integer.TYPE)) {

      return src.intValue();
    } else if (target.equals(Long.TYPE)) {

      return src.longValue();
    } else if (target.equals(Short.TYPE)) {

      return src.shortValue();
    } else if (target.equals(Double.TYPE)) {

      return src.doubleValue();
    } else if (target.equals(Float.TYPE)) {

      return src.floatValue();
    } else if (target.equals(Byte.TYPE)) {

      return src.byteValue();
    } else if (target.equals(Character.TYPE)) {

      return (char)src.intValue();
    } else if (target.equals(Boolean.TYPE)) {

      return src.intValue() != 0;
    }
    return src;
  }

  /**
   * Parsing throws NumberFormatException for text out of range, for example "128" for Byte.
   */
  private static Object convertNumber(String src, Class<?> target) {

    if (src == null) throw new IllegalArgumentException(String.format(CAN_NOT_ASSIGN, target.getSimpleName()));

    if (target.equals(Integer.class)) {

      return Integer.valueOf(src);
    } else if (target.equals(Long.class)) {

      return Long.valueOf(src);
    } else if (target.equals(Short.class)) {

      return Short.valueOf(src);
    } else if (target.equals(Double.class)) {

      return Double.valueOf(src);
    } else if (target.equals(Float.class)) {

      return Float.valueOf(src);
    } else if (target.equals(Byte.class)) {

      return Byte.valueOf(src);
    }
    return src;
  }
}
