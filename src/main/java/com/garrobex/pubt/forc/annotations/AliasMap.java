package com.garrobex.pubt.forc.annotations;

import com.garrobex.pubt.forc.oc.Unboxer;
import com.garrobex.pubt.forc.util.Trace;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static helpers that resolve named fields through the container's AnnotationBinder. All lookups
 * share that binder's per-class cache.
 */
public class AliasMap
{	
	private static final Logger logger = Logger.getLogger(AliasMap.class.getName());

	private static final String ALIAS_WARNING = "The field %s or the @%s(name = %s) can not be found.";

	private static final String INJECT_WARNING = "Unable to assign the value '%s' to the field '%s' whose type is '%s' in the class %s. ";

	private static final String PRIMITIVE_WARNING = "Try changing the field '%s' type '%s' to the equivalent %s wrapper class.";

	private static final String INSTANCE_WARNING = "Unable to create field '%s' with annotation name = '%s', as it is not instantiable. Initialize it, or change the type.";

	/**
	 * Overloaded version, suppressing exceptions.
	 * @param result
	 * @param name
	 * @param value 
	 */
	public static <T> void resolveAliases(T result, String name, Object value) 
	{
		resolveAliases(result, name, value, false);
	}
	
	/**
	 * Intuit and set the property value based on the property name and the 
	 * underlying object that contains a field annotated with the @Alias 
	 * annotation, if any.
	 * @param result
	 * @param name
	 * @param value
	 * @param throwOnError Indicates if an exception should be thrown if the field
	 * value can not correctly be set (wrong type, etc.)
	 * @throws IllegalArgumentException if throwOnError is set and the value can not be assigned to the field
	 */
	public static <T> void resolveAliases(T result, String name, Object value, boolean throwOnError)
	{
		// result must not be null. Its runtime class, not T, selects the bindings, so annotated
		// fields of every superclass are included.
		Class<?> klass = result.getClass();
		Map<String, Field> fields = AnnotationBinder.reference().getFieldBindings(klass);
		Field field = fields.get(name);
		
		if (field != null)
		{
			try
			{
				Object val = null;
				
				// A null value skips unboxing and is assigned as is. On a primitive field that
				// raises IllegalArgumentException, which the trace below explains.
				if (value != null)
				{
					val = Unboxer.unboxField(field, value);					
				}
				
				// No setAccessible call is needed, because addBindings already made this cached
				// Field accessible.
				field.set(result, val);
			}
			catch (IllegalArgumentException ex)
			{
				// By default the failure is only logged and the field keeps its previous value.
				traceIllegalArgumentException(klass, field, value);
				
				if (throwOnError)
				{
					throw ex;
				}
			}
			catch (IllegalAccessException ex)
			{
				Trace.trace(logger, ex.getMessage());
				
				if (throwOnError)
				{
					// Wrapped because IllegalAccessException is checked and this method declares
					// no checked exceptions.
					throw new RuntimeException(ex);
				}
			}
		}
		else if (logger.isLoggable(Level.INFO))
		{
			Trace.trace(logger, String.format(ALIAS_WARNING, name, AnnotationBinder.reference().getAnnotationClass().getSimpleName(), name));
		}

	}
	
	/**
	 * Acquire the set of @Alias names associated with a class.
	 * @param klass
	 * @return A newly instantiated, zero or more element, collection. The
	 * result will always be a empty or non-null zero or more element collection.
	 */
	public static List<String> getAliasNamesForClass(Class<?> klass)
	{
		// A fresh list is built on every call, so callers may change it without touching the
		// cached bindings.
		Map<String, Field> ann = AnnotationBinder.reference().getFieldBindings(klass);
		Set<String> keys = null;
		ArrayList<String> result = new ArrayList<>();

		if (ann != null)
		{
			keys = ann.keySet();

			for (String s : keys)
			{
				result.add(s);
			}
		}
		
		return result;
	}
	
	/**
	 * Acquire the set of @Alias names and fields associated with a class.
	 * @param klass
	 * @return Immutable map of @Alias names to fields.
	 */
	public static Map<String, Field> getAliasesAndFields(Class<?> klass)
	{
		Map<String, Field> map = AnnotationBinder.reference().getFieldBindings(klass);
		
		// The map is the binder's cache itself. The read-only view stops callers from altering
		// later lookups.
		return Collections.unmodifiableMap(map);
	}
	
	/**
	 * Acquire the set of field annotation names associated with a class.
	 * @param klass
	 * @return An immutable map of bound fields to annotation names.
	 */
	public static Map<Field, String> getFieldsAndAliases(Class<?> klass)
	{
		Map<Field, String> map = AnnotationBinder.reference().getBindingFields(klass);
		
		return Collections.unmodifiableMap(map);
	}
	
	/**
	 * Return the object associated with an @Alias annotation, creating
	 * the field as needed, if a default constructor exists.
	 * @param obj The object holding the field.
	 * @param name Alias name of the field associated with the object.
	 * @return The reference to the object. 
	 */
	@SuppressWarnings("unchecked")
	public static <T, R> R resolveAlias(T obj, String name)
	{
		R result = null;
		Class<?> klass = obj.getClass();
		Map<String, Field> fields = AnnotationBinder.reference().getFieldBindings(klass);
		Field field = fields.get(name);
	
		if (field != null)
		{
			try
			{
				field.setAccessible(true);
				result = (R) field.get(obj);
				
				// A null field is filled lazily through its type's no-arg constructor. The new
				// object is stored, so later calls return that same instance.
				if (result == null)
				{
					Class<?> typesClass = field.getType();
					result = (R) typesClass.newInstance();
					field.set(obj, result);
				}
			}
			catch (IllegalAccessException ex)
			{
				ex.printStackTrace();
			}
			catch (InstantiationException ex)
			{

				// Interfaces, abstract types and types without a no-arg constructor end here, and
				// null is returned.
				if (logger.isLoggable(Level.WARNING))
				{
					logger.warning(String.format(INSTANCE_WARNING, field.getName(), name));
				}
			}
		}
		else if (logger.isLoggable(Level.INFO))
		{
			Trace.trace(logger, String.format(ALIAS_WARNING, name, AnnotationBinder.reference().getAnnotationClass(), name));
		}

		return result;
	}
	
	private static void traceIllegalArgumentException(Class<?> klass, Field field, Object value)
	{
		if (Trace.isTraceEnabled())
		{
			String val = value == null ? "null" : value.toString();
			String t = field.getType().getName();
			String msg = String.format(INJECT_WARNING, val, field.getName(), t, klass.getName());

			// The wrapper-class hint is added only when null was aimed at a primitive field, since
			// only a wrapper can hold null.
			if ((value == null) && field.getType().isPrimitive())
			{
				msg = msg + String.format(PRIMITIVE_WARNING, field.getName(), t, t);
			}
			
			logger.warning(msg);
		}
	}
}
