/*
 * Collects the class-level settings and member definitions, then write streams them to the Writer
 * in a fixed layout: package line, imports, a blank line, the header, the fields, and the methods,
 * each method after a blank line. Fields and methods render themselves, so their indentation comes
 * from their own write methods.
 */
package com.branerio.integrator.tools.codegen;

import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

/**
 * A generated class: package, imports, superclass, interfaces, then its attributes and methods in
 * the order added. write produces the whole compilation unit.
 */
public class ClassDefinition extends CodeDefinition {
    /** Empty or null for the default package. */
    protected String packageName;
    protected String superclassName;
    protected Vector interfaces = new Vector();
    protected Vector imports = new Vector();
    protected Vector attributes = new Vector();
    protected Vector methods = new Vector();

public void setPackageName(String packageName) {
    this.packageName = packageName;
}
public void setSuperclassName(String superclassName) {
    this.superclassName = superclassName;
}
public void addInterface(String interfaceName) {
    interfaces.addElement(interfaceName);
}
/**
 * Takes what follows "import", e.g. "javax.ejb.*"; a repeated import is written once.
 */
public void addImport(String importName) {
    // contains compares with equals, so adding "java.util.*" twice keeps only the first entry and
    // its position in the order.
    if (!imports.contains(importName)) {
        imports.addElement(importName);
    }
}
public void addAttribute(AttributeDefinition attribute) {
    attributes.addElement(attribute);
}
public void addMethod(MethodDefinition method) {
    methods.addElement(method);
}

public void write(Writer out) throws IOException {
    // A null or empty package name writes no package line at all.
    if ((packageName != null) && (packageName.length() > 0)) {
        out.write("package " + packageName + ";\n\n");
    }
    for (int i = 0; i < imports.size(); i++) {
        out.write("import " + imports.elementAt(i) + ";\n");
    }
    // The blank line between imports and header is written only when there are imports.
    if (!imports.isEmpty()) {
        out.write("\n");
    }

    // The access level comes from CodeDefinition and is public unless setAccessLevel replaced it.
    accessLevel.write(out);
    out.write("class " + name);
    if (superclassName != null) {
        out.write(" extends " + superclassName);
    }
    for (int i = 0; i < interfaces.size(); i++) {
        // The first interface is written after " implements " and each later one after ", ", so A
        // then B gives " implements A, B".
        out.write(((i == 0) ? " implements " : ", ") + interfaces.elementAt(i));
    }
    out.write(" {\n");

    // A blank line follows the opening brace only when fields follow it.
    if (!attributes.isEmpty()) {
        out.write("\n");
    }
    for (int i = 0; i < attributes.size(); i++) {
        ((AttributeDefinition)attributes.elementAt(i)).write(out);
    }
    for (int i = 0; i < methods.size(); i++) {
        // This blank line separates each method from the fields or from the method before it.
        out.write("\n");
        ((MethodDefinition)methods.elementAt(i)).write(out);
    }
    out.write("}\n");
}
}
