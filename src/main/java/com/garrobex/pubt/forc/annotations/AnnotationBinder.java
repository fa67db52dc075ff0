package com.garrobex.pubt.forc.annotations;

import com.garrobex.pubt.forc.oc.Container;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Root functionality that can lookup annotations and the associated fields
 * that they are attached to. Annotated fields are lazily discovered via 
 * reflection and cached.
 */
public abstract class AnnotationBinder<T>
{
	private static final String OBJ_ID = "AnnotationBinder";
	
	/**
	 * Two caches per binder: alias to field, and field to alias. Both are keyed by the queried
	 * class and built on first request.
	 */
	protected Map<Class<?>, Map<String, Field>> annotatedFields = new ConcurrentHashMap<>();
	protected Map<Class<?>, Map<Field, String>> fieldsAnnotated = new ConcurrentHashMap<>();
	
	/**
	 * The single binder held by the container. AliasMap always goes through this method.
	 */
	static AnnotationBinder reference()
	{
		return (AnnotationBinder) Container.getReference(OBJ_ID);
	}
	
	/**
	 * The name value associated with the annotation.
	 * @param ann
	 * @return The annotation name value.
	 */
	protected abstract String getAnnotationName(T ann);
	
	/**
	 * Return the generic annotation marker class.
	 * @return The annotation class.
	 */
	protected abstract Class getAnnotationClass();

	/**
	 * Return a map containing the annotated properties for a class.
	 * @param klass
	 * @return A map of annotation names and the fields that they are 
	 * attached to.
	 */
	protected Map<String, Field> getFieldBindings(Class<?> klass)
	{
		Map<String, Field> result = annotatedFields.get(klass);
		
		if (result != null)
		{
			return result;
		}
		
		// Built once per class and never invalidated afterwards. Later calls return the same map
		// instance.
		result = new HashMap<>();
		addBindings(klass, result, false);

		annotatedFields.put(klass, result);

		return result;
	}
	
	/**
	 * Return a map containing the annotated properties for a class.
	 * @param klass
	 * @return A map of values associated with a field annotation with
	 * the value attached to its respective key.
	 */
	protected Map<Field, String> getBindingFields(Class<?> klass)
	{
		Map<Field, String> result = fieldsAnnotated.get(klass);
		
		if (result != null)
		{
			return result;
		}
		
		result = new HashMap<>();
		addBindings(klass, result, true);

		fieldsAnnotated.put(klass, result);

		return result;
	}
	
	/*
	* Add any field annotations from the class and its hierarchy.
	*/
	protected void addBindings(Class<?> klass, Map map, boolean reverseMap)
	{
		Field[] fields = klass.getDeclaredFields();

		if (fields != null)
		{
			T obj = null;

			for (Field field : fields)
			{
				obj = (T) field.getAnnotation(getAnnotationClass());
				
				if (obj != null)
				{
					// Made accessible once here, so callers can read and write private fields
					// without repeating the call.
					field.setAccessible(true);
					
					if (reverseMap)
					{
						map.put(field, getAnnotationName(obj));
					}
					else
					{
						map.putIfAbsent(getAnnotationName(obj), field);
					}
				}
			}
		}

		// Superclass fields are added after the class's own fields. On a duplicate name the
		// subclass entry is kept, as a subclass field hides its superclass's.
		Class<?> superClass = klass.getSuperclass();

		if (superClass != null)
		{
			addBindings(superClass, map, reverseMap);
		}
	}
}
