/*
 * Holds a method's signature pieces and body lines, and write renders them with four spaces before
 * the signature and eight before each body line, which suits a method nested in a ClassDefinition.
 * argumentTypes and argumentNames are parallel Vectors filled together by addArgument, so index i
 * of each describes the same parameter.
 */
package com.branerio.integrator.tools.codegen;

import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

/**
 * A method of a generated class: signature plus body lines, each written on its own line.
 */
public class MethodDefinition extends CodeDefinition {
    /** Source text of the return type; null means void. */
    protected String returnType;
    protected Vector argumentTypes = new Vector();
    protected Vector argumentNames = new Vector();
    protected String throwsClause;
    protected Vector lines = new Vector();

public void setReturnType(String returnType) {
    this.returnType = returnType;
}
public void addArgument(Class type, String argumentName) {
    // The source spelling of the type is stored, so byte[].class is written as "byte[]".
    argumentTypes.addElement(typeName(type));
    argumentNames.addElement(argumentName);
}
public void setThrowsClause(String throwsClause) {
    this.throwsClause = throwsClause;
}
public void addLine(String line) {
    lines.addElement(line);
}

public void write(Writer out) throws IOException {
    out.write("    ");
    accessLevel.write(out);
    // A null return type is written as void.
    out.write(((returnType == null) ? "void" : returnType) + " " + name + "(");
    for (int i = 0; i < argumentTypes.size(); i++) {
        if (i > 0) {
            out.write(", ");
        }
        out.write(argumentTypes.elementAt(i) + " " + argumentNames.elementAt(i));
    }
    out.write(")");
    if (throwsClause != null) {
        out.write(" throws " + throwsClause);
    }
    out.write(" {\n");
    for (int i = 0; i < lines.size(); i++) {
        // Lines are written verbatim, so the caller supplies semicolons and braces.
        out.write("        " + lines.elementAt(i) + "\n");
    }
    out.write("    }\n");
}
}
