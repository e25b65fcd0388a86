/*
 * Converts values between database and attribute types and resolves class names through a class
 * loader; one shared instance is made on first call to getDefaultManager. convertObject maps
 * primitive targets to wrappers, returns values already of the target type, then handles Class,
 * String, Character and Boolean targets before parsing anything else as a number.
 */
package com.branerio.integrator.internal.helper;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Hashtable;

/**
 * Converts values between the types of the database and the types of the attributes, and class
 * names to classes through its class loader.
 */
public class ConversionManager {
	protected static ConversionManager defaultManager;
	/**
	 * Fallback loader for every manager without its own; while unset, this class's own loader is
	 * answered without being stored.
	 */
	protected static ClassLoader defaultLoader;
	protected static Hashtable primitiveClasses;

	/**
	 * Per-instance loader; getLoader prefers it over the shared default.
	 */
	protected ClassLoader loader;

public static ConversionManager getDefaultManager() {
	if (defaultManager == null) {
		defaultManager = new ConversionManager();
	}
	return defaultManager;
}
public static ClassLoader getDefaultLoader() {
	if (defaultLoader == null) {
		return ConversionManager.class.getClassLoader();
	}
	return defaultLoader;
}
public static void setDefaultLoader(ClassLoader classLoader) {
	defaultLoader = classLoader;
}
public void setLoader(ClassLoader classLoader) {
	loader = classLoader;
}
protected ClassLoader getLoader() {
	return loader == null ? getDefaultLoader() : loader;
}
/**
 * Primitive types stand for their wrappers, and a class name such as "double" for its type.
 */
protected static Hashtable getPrimitiveClasses() {
	if (primitiveClasses == null) {
		Class[] types = {Boolean.TYPE, Character.TYPE, Byte.TYPE, Short.TYPE, Integer.TYPE, Long.TYPE, Float.TYPE, Double.TYPE};
		Class[] wrappers = {Boolean.class, Character.class, Byte.class, Short.class, Integer.class, Long.class, Float.class, Double.class};
		primitiveClasses = new Hashtable();
		for (int index = 0; index < types.length; index++) {
			primitiveClasses.put(types[index], wrappers[index]);
			primitiveClasses.put(types[index].getName(), types[index]);
		}
	}
	return primitiveClasses;
}
/**
 * Returns the value as an instance of the given class; null stays null.
 */
public Object convertObject(Object sourceObject, Class javaClass) {
	if ((sourceObject == null) || (javaClass == null)) {
		return sourceObject;
	}
	// Primitive targets become wrappers here, so a value for an int attribute is converted to
	// Integer and an Integer passes the isInstance test below.
	if (javaClass.isPrimitive()) {
		javaClass = (Class) getPrimitiveClasses().get(javaClass);
	}
	if (javaClass.isInstance(sourceObject)) {
		return sourceObject;
	}
	try {
		if (javaClass == Class.class) {
			Class primitive = (Class) getPrimitiveClasses().get(sourceObject);
			// A primitive name such as int maps straight to its type, since Class.forName cannot
			// load it; other names load and initialize their class through getLoader.
			return primitive != null ? primitive : Class.forName((String) sourceObject, true, getLoader());
		}
		if (javaClass == String.class) {
			return sourceObject.toString();
		}
		if (javaClass == Character.class) {
			return new Character(sourceObject.toString().charAt(0));
		}
		if (javaClass == Boolean.class) {
			// Numbers give true when nonzero, so 2 gives true and 0 false; strings give true only
			// for true in any letter case.
			if (sourceObject instanceof Number) {
				return Boolean.valueOf(((Number) sourceObject).intValue() != 0);
			}
			return Boolean.valueOf(sourceObject.toString());
		}
		// A string is trimmed, parsed as BigDecimal and then narrowed, so " 12.7 " becomes Integer
		// 12 or BigInteger 12, and Long 4294967297 becomes Integer 1.
		Number number = (sourceObject instanceof Number) ? (Number) sourceObject : new BigDecimal(sourceObject.toString().trim());
		if (javaClass == Integer.class) {
			return new Integer(number.intValue());
		} else if (javaClass == Long.class) {
			return new Long(number.longValue());
		} else if (javaClass == Double.class) {
			return new Double(number.doubleValue());
		} else if (javaClass == Float.class) {
			return new Float(number.floatValue());
		} else if (javaClass == Short.class) {
			return new Short(number.shortValue());
		} else if (javaClass == Byte.class) {
			return new Byte(number.byteValue());
		} else if (javaClass == BigDecimal.class) {
			return new BigDecimal(number.toString());
		} else if (javaClass == BigInteger.class) {
			return new BigDecimal(number.toString()).toBigInteger();
		}
	} catch (RuntimeException exception) {
		throw new IllegalArgumentException("Cannot convert [" + sourceObject + "] to " + javaClass.getName(), exception);
	} catch (ClassNotFoundException exception) {
		throw new IllegalArgumentException("Class not found: " + sourceObject, exception);
	}
	// Reached for a target none of the branches handles once the source is a number; Integer 12 to
	// java.util.Date ends here, while "abc" to Date fails the BigDecimal parse and is reported
	// through the first catch.
	throw new IllegalArgumentException("Cannot convert [" + sourceObject + "] of " + sourceObject.getClass().getName() + " to " + javaClass.getName());
}
}
