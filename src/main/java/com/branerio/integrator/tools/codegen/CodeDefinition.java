package com.branerio.integrator.tools.codegen;

import java.io.IOException;
import java.io.Writer;

/**
 * Base of the generated code definitions: a name and an access level, public unless set.
 */
public abstract class CodeDefinition {
    protected String name;
    protected AccessLevel accessLevel = new AccessLevel(AccessLevel.PUBLIC);

public void setName(String name) {
    this.name = name;
}
public void setAccessLevel(AccessLevel accessLevel) {
    this.accessLevel = accessLevel;
}

public abstract void write(Writer out) throws IOException;

/**
 * The name of the class as written in source: "byte[]" for an array and "Outer.Inner" for a
 * nested class. Local and anonymous classes have no such name and get their binary name.
 */
public static String typeName(Class type) {
    String typeName = type.getCanonicalName();
    return (typeName == null) ? type.getName() : typeName;
}
}
