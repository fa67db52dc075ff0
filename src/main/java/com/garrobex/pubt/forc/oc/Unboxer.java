/*
 * Static shortcuts that hand conversions straight to AbstractTypeConverter, and so to whichever
 * converter the container has registered.
 */
package com.garrobex.pubt.forc.oc;

import java.lang.reflect.Field;

public abstract class Unboxer {

  public static Object unboxField(Field field, Object value){
    return AbstractTypeConverter.convertTo(field, value);
  }

  public static Object unbox(Object src, Class<?> target){
    return AbstractTypeConverter.convertTo(src, target);
  }
}
