package com.branerio.integrator.tools.ejb.codegen;

import com.branerio.integrator.indirection.ValueHolderInterface;
import com.branerio.integrator.tools.codegen.AttributeDefinition;
import com.branerio.integrator.tools.codegen.ClassDefinition;
import com.branerio.integrator.tools.codegen.CodeDefinition;
import com.branerio.integrator.tools.codegen.MethodDefinition;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Fills in the definition of the concrete class of an abstract CMP bean: a field, getter and
 * setter for each abstract accessor pair, an ejbFind method for each home finder and the ejbSelect
 * methods. Each server platform subclasses it to add its own members.
 */
public abstract class ApplicationServerPlatform {
    protected Class primaryKeyClass;

/**
 * Appended to the simple name of the bean to name the concrete class.
 */
public abstract String getConcreteClassNameSuffix();

public abstract MethodDefinition createFinder(Class loadedBeanClass, Method finderMethod, String pkClassName);

public abstract MethodDefinition createEjbSelect(Method ejbSelectMethod);

/**
 * Names the class after the bean, in the bean's package, extending the bean, and finds the
 * primary key class from findByPrimaryKey of the remote home, else of the local home.
 */
public void setDefinitionValues(ClassDefinition classDefinition, Class beanClass, Class remoteHome, Class localHome) {
    String packageName = beanClass.getPackageName();
    String superclassName = CodeDefinition.typeName(beanClass);
    if (packageName.length() > 0) {
        // The class lives in the bean's package, so the package part of the name is dropped.
        superclassName = superclassName.substring(packageName.length() + 1);
    }
    classDefinition.setPackageName(packageName);
    classDefinition.setName(beanClass.getSimpleName() + getConcreteClassNameSuffix());
    classDefinition.setSuperclassName(superclassName);

    Method finder = findByPrimaryKey(remoteHome);
    if (finder == null) {
        finder = findByPrimaryKey(localHome);
    }
    if (finder == null) {
        throw new IllegalArgumentException("Neither home of " + beanClass.getName() + " has a findByPrimaryKey method taking one argument");
    }
    primaryKeyClass = finder.getParameterTypes()[0];
}

/**
 * The findByPrimaryKey method of the home taking one argument, or null.
 */
protected Method findByPrimaryKey(Class home) {
    if (home == null) {
        return null;
    }
    Method[] methods = home.getMethods();
    for (int i = 0; i < methods.length; i++) {
        if (methods[i].getName().equals("findByPrimaryKey") && (methods[i].getParameterTypes().length == 1)) {
            return methods[i];
        }
    }
    return null;
}

public void addImportStatements(ClassDefinition classDefinition, Class beanClass, Class remoteHome, Class localHome) {
    classDefinition.addImport("javax.ejb.*");
    classDefinition.addImport("java.util.*");
    classDefinition.addImport("com.branerio.integrator.indirection.*");
}

/**
 * Adds one public field per abstract accessor pair: a Vector for a collection, a value holder for
 * a bean, otherwise a field of the accessor's own type.
 */
public void addAttributes(ClassDefinition classDefinition, Class beanClass, Class remoteHome, Class localHome) {
    addEntityContextAttribute(classDefinition);

    Iterator getters = getAbstractGetters(beanClass).iterator();
    while (getters.hasNext()) {
        Method getter = (Method)getters.next();
        Class type = getter.getReturnType();
        AttributeDefinition attribute = new AttributeDefinition();
        attribute.setName(attributeNameFromGetterMethod(getter));
        if (isCollection(type)) {
            attribute.setType(Vector.class);
            attribute.setInitialValue("new java.util.Vector()");
        } else if (!isNonBean(type)) {
            attribute.setType(ValueHolderInterface.class);
            attribute.setInitialValue("new com.branerio.integrator.indirection.ValueHolder()");
        } else {
            attribute.setType(type);
        }
        classDefinition.addAttribute(attribute);
    }
}

/**
 * Hook for platforms that keep the entity context in a field of the generated class.
 */
public void addEntityContextAttribute(ClassDefinition classDefinition) {
}

/**
 * Adds the accessors, one ejbFind method per distinct finder signature of the two homes and the
 * bean's ejbSelect methods.
 */
public void addMethods(ClassDefinition classDefinition, Class beanClass, Class remoteHome, Class localHome) {
    addEntityContextMethods(classDefinition);

    Iterator getters = getAbstractGetters(beanClass).iterator();
    while (getters.hasNext()) {
        Method getter = (Method)getters.next();
        classDefinition.addMethod(createGetMethod(getter));
        classDefinition.addMethod(createSetMethod(setterFor(beanClass, getter)));
    }

    // Keyed by signature, so a finder declared by both homes is generated once.
    TreeMap finders = new TreeMap();
    addMethodsStartingWith("find", remoteHome, finders);
    addMethodsStartingWith("find", localHome, finders);
    String pkClassName = CodeDefinition.typeName(getPrimaryKeyClass());
    Iterator iterator = finders.values().iterator();
    while (iterator.hasNext()) {
        classDefinition.addMethod(createFinder(beanClass, (Method)iterator.next(), pkClassName));
    }

    TreeMap selects = new TreeMap();
    addMethodsStartingWith("ejbSelect", beanClass, selects);
    iterator = selects.values().iterator();
    while (iterator.hasNext()) {
        Method select = (Method)iterator.next();
        if (Modifier.isAbstract(select.getModifiers())) {
            classDefinition.addMethod(createEjbSelect(select));
        }
    }
}

/**
 * Hook for platforms that implement the entity context methods in the generated class.
 */
public void addEntityContextMethods(ClassDefinition classDefinition) {
}

/**
 * Puts the public methods of the class whose name starts with the prefix into the map, keyed by
 * name and parameter types; a key already there is kept. A null class adds nothing.
 */
protected void addMethodsStartingWith(String prefix, Class clazz, TreeMap methodsBySignature) {
    if (clazz == null) {
        return;
    }
    Method[] methods = clazz.getMethods();
    for (int i = 0; i < methods.length; i++) {
        if (methods[i].getName().startsWith(prefix)) {
            StringBuffer signature = new StringBuffer(methods[i].getName());
            Class[] parameterTypes = methods[i].getParameterTypes();
            for (int j = 0; j < parameterTypes.length; j++) {
                signature.append(',').append(parameterTypes[j].getName());
            }
            if (!methodsBySignature.containsKey(signature.toString())) {
                methodsBySignature.put(signature.toString(), methods[i]);
            }
        }
    }
}

/**
 * The abstract public getX() methods of the bean, including inherited ones, that have a matching
 * abstract setX, sorted by attribute name.
 */
protected Collection getAbstractGetters(Class beanClass) {
    TreeMap getters = new TreeMap();
    Method[] methods = beanClass.getMethods();
    for (int i = 0; i < methods.length; i++) {
        Method method = methods[i];
        if (method.getName().startsWith("get") && (method.getName().length() > 3)
                && Modifier.isAbstract(method.getModifiers())
                && (method.getParameterTypes().length == 0)
                && (method.getReturnType() != Void.TYPE)) {
            Method setter = setterFor(beanClass, method);
            if ((setter != null) && Modifier.isAbstract(setter.getModifiers())) {
                getters.put(attributeNameFromGetterMethod(method), method);
            }
        }
    }
    return getters.values();
}

/**
 * The public setX method taking the getter's type, or null.
 */
protected Method setterFor(Class beanClass, Method getter) {
    try {
        return beanClass.getMethod("set" + getter.getName().substring(3), new Class[] { getter.getReturnType() });
    } catch (NoSuchMethodException e) {
        return null;
    }
}

/**
 * Returns the field: through the value holder for a bean, directly otherwise.
 */
public MethodDefinition createGetMethod(Method getter) {
    Class type = getter.getReturnType();
    String attributeName = attributeNameFromGetterMethod(getter);
    MethodDefinition method = new MethodDefinition();
    method.setName(getter.getName());
    method.setReturnType(CodeDefinition.typeName(type));
    if (!isCollection(type) && !isNonBean(type)) {
        method.addLine("return (" + CodeDefinition.typeName(type) + ") this." + attributeName + ".getValue();");
    } else {
        method.addLine("return this." + attributeName + ";");
    }
    return method;
}

/**
 * Assigns the field; a collection has its contents replaced and a bean goes into the value holder.
 */
public MethodDefinition createSetMethod(Method setter) {
    Class type = setter.getParameterTypes()[0];
    String attributeName = attributeNameFromGetterMethod(setter);
    MethodDefinition method = new MethodDefinition();
    method.setName(setter.getName());
    method.addArgument(type, attributeName);
    if (isCollection(type)) {
        method.addLine("this." + attributeName + ".clear();");
        method.addLine("this." + attributeName + ".addAll(" + attributeName + ");");
    } else if (!isNonBean(type)) {
        method.addLine("this." + attributeName + ".setValue(" + attributeName + ");");
    } else {
        method.addLine("this." + attributeName + " = " + attributeName + ";");
    }
    return method;
}

/**
 * Drops the three-letter get or set prefix and lower-cases the first character: getOwner gives
 * "owner".
 */
public String attributeNameFromGetterMethod(Method method) {
    String name = method.getName().substring(3);
    return Character.toLowerCase(name.charAt(0)) + name.substring(1);
}

public boolean isCollection(Class type) {
    return Collection.class.isAssignableFrom(type);
}

/**
 * True for the types of plain values: primitives, wrappers, strings, numbers, dates, calendars
 * and arrays such as byte[].
 */
public boolean isNonRelational(Class type) {
    return type.isPrimitive() || type.isArray()
        || (type == String.class) || (type == Boolean.class) || (type == Character.class)
        || Number.class.isAssignableFrom(type)
        || java.util.Date.class.isAssignableFrom(type)
        || java.util.Calendar.class.isAssignableFrom(type);
}

/**
 * True unless the type is a remote or local EJB interface.
 */
public boolean isNonBean(Class type) {
    return !javax.ejb.EJBObject.class.isAssignableFrom(type) && !javax.ejb.EJBLocalObject.class.isAssignableFrom(type);
}

/**
 * The single parameter type of findByPrimaryKey, known once setDefinitionValues has run.
 */
public Class getPrimaryKeyClass() {
    return primaryKeyClass;
}
}
