package com.branerio.integrator.tools.codegen;

import java.io.IOException;
import java.io.Writer;

/**
 * A field of a generated class, written as "public Type name = initialValue;".
 */
public class AttributeDefinition extends CodeDefinition {
    protected Class type;
    /** Source text of the initializer; null writes no initializer. */
    protected String initialValue;

public void setType(Class type) {
    this.type = type;
}
public void setInitialValue(String initialValue) {
    this.initialValue = initialValue;
}

public void write(Writer out) throws IOException {
    out.write("    ");
    accessLevel.write(out);
    out.write(typeName(type) + " " + name);
    if (initialValue != null) {
        out.write(" = " + initialValue);
    }
    out.write(";\n");
}
}
