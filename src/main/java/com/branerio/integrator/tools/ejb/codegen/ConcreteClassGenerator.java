package com.branerio.integrator.tools.ejb.codegen;

import com.branerio.integrator.tools.codegen.ClassDefinition;

import java.io.Writer;

/**
 * Writes the Java source of the concrete class of an abstract CMP bean, as the platform defines it.
 */
public class ConcreteClassGenerator {
    protected ApplicationServerPlatform platform;

public ConcreteClassGenerator(ApplicationServerPlatform platform) {
    this.platform = platform;
}

/**
 * Either home may be null, but one of them must declare findByPrimaryKey.
 */
public void generateConcreteClass(Class abstractBean, Class remoteHome, Class localHome, Writer out) throws Exception {
    ClassDefinition classDefinition = new ClassDefinition();
    platform.setDefinitionValues(classDefinition, abstractBean, remoteHome, localHome);
    platform.addImportStatements(classDefinition, abstractBean, remoteHome, localHome);
    platform.addAttributes(classDefinition, abstractBean, remoteHome, localHome);
    platform.addMethods(classDefinition, abstractBean, remoteHome, localHome);
    classDefinition.write(out);
    out.flush();
}
}
