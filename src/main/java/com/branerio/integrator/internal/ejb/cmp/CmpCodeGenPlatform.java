package com.branerio.integrator.internal.ejb.cmp;

import com.branerio.integrator.tools.codegen.AccessLevel;
import com.branerio.integrator.tools.codegen.AttributeDefinition;
import com.branerio.integrator.tools.codegen.ClassDefinition;
import com.branerio.integrator.tools.codegen.CodeDefinition;
import com.branerio.integrator.tools.codegen.MethodDefinition;
import com.branerio.integrator.tools.ejb.codegen.ApplicationServerPlatform;

import java.lang.reflect.Method;
import java.util.Collection;

import javax.ejb.EntityContext;

/**
 * <b>Purpose:</b>Define utility methods for architecure specific code generation metadata.
 */
public abstract class CmpCodeGenPlatform extends ApplicationServerPlatform {
    /**
     * These names become fields of the generated bean. clone, finalize and createEjbSelect also
     * spell setIsOriginalWDI, isOriginalWDI and getPersistenceManagerWDI literally, so renaming a
     * constant means changing those strings too.
     */
    protected static final String ORIGINAL_INDICATOR_ATTRIBUTE_NAME = "isOriginalWDI";
    protected static final String PERSISTENCE_MGR_ATTRIBUTE_NAME = "persistenceManagerWDI";
    protected static final String ENTITY_CONTEXT_ATTRIBUTE_NAME = "entityContextWDI";
    protected static final String PRIMARY_KEY_ATTRIBUTE_NAME = "pkWDI";


    protected boolean isSelectRemote(Method method) {
        return false;
    }

    public void setDefinitionValues(ClassDefinition classDefinition, Class loadedBeanClass, Class loadedHomeClass, Class loadedRemoteClass) {
        super.setDefinitionValues(classDefinition, loadedBeanClass, loadedHomeClass, loadedRemoteClass);

        // The generated clone calls super.clone(), which throws CloneNotSupportedException unless
        // the class is Cloneable. It also casts to WdiCmpEntity.
        classDefinition.addInterface("Cloneable");
        classDefinition.addInterface("WdiCmpEntity");
    }

    public void addImportStatements(ClassDefinition classDefinition, Class loadedBeanClass, Class loadedHomeClass, Class loadedRemoteClass)
    {
        super.addImportStatements(classDefinition, loadedBeanClass, loadedHomeClass, loadedRemoteClass);
        classDefinition.addImport("javax.transaction.Transaction");

        // Generated code names PersistenceManagerBase and WdiCmpEntity without package, so this
        // wildcard import has to stay.
        classDefinition.addImport("com.branerio.integrator.internal.ejb.cmp.*");
    }

    /**
    * Adds the persistence manager, primary key, entity context and original indicator attributes.
    */
    public void addAttributes(ClassDefinition classDefinition, Class loadedBeanClass, Class loadedHomeClass, Class loadedRemoteClass)
    {
        super.addAttributes(classDefinition, loadedBeanClass, loadedHomeClass, loadedRemoteClass);

        AttributeDefinition attDef = new AttributeDefinition();

        attDef.setName(PERSISTENCE_MGR_ATTRIBUTE_NAME);
        attDef.setType(PersistenceManagerBase.class);
        attDef.setAccessLevel(new AccessLevel(AccessLevel.PUBLIC));
        classDefinition.addAttribute(attDef);

        attDef = new AttributeDefinition();
        attDef.setName(PRIMARY_KEY_ATTRIBUTE_NAME);
        attDef.setType(Object.class);
        attDef.setAccessLevel(new AccessLevel(AccessLevel.PUBLIC));
        classDefinition.addAttribute(attDef);

        attDef = new AttributeDefinition();
        attDef.setName(ENTITY_CONTEXT_ATTRIBUTE_NAME);
        attDef.setType(EntityContext.class);
        attDef.setAccessLevel(new AccessLevel(AccessLevel.PUBLIC));
        classDefinition.addAttribute(attDef);

        attDef = new AttributeDefinition();
        attDef.setName(ORIGINAL_INDICATOR_ATTRIBUTE_NAME);
        attDef.setType(Boolean.TYPE);
        attDef.setAccessLevel(new AccessLevel(AccessLevel.PUBLIC));
        // Every generated bean starts as a non-original. Only after setIsOriginalWDI(true) does
        // its finalize unset the entity context.
        attDef.setInitialValue("false");
        classDefinition.addAttribute(attDef);
    }

    public void addEntityContextAttribute(ClassDefinition classDefinition) {
    }

    /**
     * These platform methods are added before the superclass methods.
     */
    public void addMethods(ClassDefinition classDefinition, Class loadedBeanClass, Class loadedHomeClass, Class loadedRemoteClass) {
        this.addPersistenceMgrMethods(classDefinition);
        this.addCloneMethod(classDefinition);
        this.addFinalizeMethod(classDefinition);
        this.addIsOriginalMethods(classDefinition);
        this.addPrivilegedEntityContextMethods(classDefinition);
        this.addPrimaryKeyMethods(classDefinition);

        super.addMethods(classDefinition, loadedBeanClass, loadedHomeClass, loadedRemoteClass);
    }

    public void addEntityContextMethods(ClassDefinition classDefinition) {
    }

    public void addPersistenceMgrMethods(ClassDefinition classDefinition) {
        // capitalize turns "persistenceManagerWDI" into "PersistenceManagerWDI", giving
        // getPersistenceManagerWDI and setPersistenceManagerWDI.
        String persistenceMgrMethodName = capitalize(PERSISTENCE_MGR_ATTRIBUTE_NAME);

        MethodDefinition methodDef = new MethodDefinition();
        methodDef.setName("get" + persistenceMgrMethodName);
        methodDef.setReturnType("PersistenceManagerBase");
        methodDef.addLine("return this." + PERSISTENCE_MGR_ATTRIBUTE_NAME + ";");
        classDefinition.addMethod(methodDef);

        methodDef = new MethodDefinition();
        methodDef.setName("set" + persistenceMgrMethodName);
        methodDef.addArgument(PersistenceManagerBase.class, "pm");
        methodDef.addLine("this." + PERSISTENCE_MGR_ATTRIBUTE_NAME + " = pm;");
        classDefinition.addMethod(methodDef);
    }

    public void addCloneMethod(ClassDefinition classDefinition) {
        MethodDefinition method = new MethodDefinition();
        method.setName("clone");
        method.setReturnType("Object");
        method.addLine("WdiCmpEntity clone = null;");
        method.addLine("try {");
        method.addLine("   clone = (WdiCmpEntity)super.clone();");
        method.addLine("} catch (CloneNotSupportedException e) {");
        method.addLine("   // This should never happen since this object implements Cloneable");
        method.addLine("\tthrow new InternalError();");
        method.addLine("}");
        // Object.clone copies fields by reference, so the clone shares the entity context. Marking
        // it non-original keeps its finalize from unsetting that shared context.
        method.addLine("clone.setIsOriginalWDI(false);");
        method.addLine("return clone;");
        classDefinition.addMethod(method);
    }

    public void addIsOriginalMethods(ClassDefinition classDefinition) {
        // Add getter method
        MethodDefinition getIndicatorMethod = new MethodDefinition();
        // The getter is named isOriginalWDI with no "get" prefix, which matches the call emitted
        // in addFinalizeMethod.
        getIndicatorMethod.setName(ORIGINAL_INDICATOR_ATTRIBUTE_NAME);
        getIndicatorMethod.setReturnType("boolean");
        getIndicatorMethod.addLine("return this." + ORIGINAL_INDICATOR_ATTRIBUTE_NAME + ";");
        classDefinition.addMethod(getIndicatorMethod);

        // Add setter method
        MethodDefinition setIndicatorMethod = new MethodDefinition();
        setIndicatorMethod.setName("set" + capitalize(ORIGINAL_INDICATOR_ATTRIBUTE_NAME));
        setIndicatorMethod.addArgument(Boolean.TYPE, "flag");
        setIndicatorMethod.addLine("this." + ORIGINAL_INDICATOR_ATTRIBUTE_NAME + " = flag;");
        classDefinition.addMethod(setIndicatorMethod);
    }

    public void addFinalizeMethod(ClassDefinition classDefinition)
    {
        MethodDefinition method = new MethodDefinition();
        method.setName("finalize");
        method.setReturnType("void");
        method.setThrowsClause("Throwable");
        // Only an original bean unsets its entity context when finalized; clones skip this.
        method.addLine("if (this.isOriginalWDI()) {");
        method.addLine("    this.unsetEntityContext();");
        method.addLine("}");
        classDefinition.addMethod(method);
    }

    public void addPrivilegedEntityContextMethods(ClassDefinition classDefinition) {
        // Add getter method
        MethodDefinition method = new MethodDefinition();
        method.setName("get" + capitalize(ENTITY_CONTEXT_ATTRIBUTE_NAME));
        method.setReturnType("javax.ejb.EntityContext");
        method.addLine("return this." + ENTITY_CONTEXT_ATTRIBUTE_NAME + ";");
        classDefinition.addMethod(method);

        // Add setter method
        method = new MethodDefinition();
        method.setName("set" + capitalize(ENTITY_CONTEXT_ATTRIBUTE_NAME));
        method.addArgument(EntityContext.class, "ctx");
        method.addLine("this." + ENTITY_CONTEXT_ATTRIBUTE_NAME + " = ctx;");
        classDefinition.addMethod(method);
    }

    public void addPrimaryKeyMethods(ClassDefinition classDefinition) {
        // This is a literal rather than capitalize(PRIMARY_KEY_ATTRIBUTE_NAME), so the accessors
        // are getPrimaryKeyWDI and setPrimaryKeyWDI while the field is pkWDI.
        String primaryKeyMethodName = "PrimaryKeyWDI";

        // Add getter method
        MethodDefinition method = new MethodDefinition();
        method.setName("get" + primaryKeyMethodName);
        method.setReturnType("Object");
        method.addLine("return this." + PRIMARY_KEY_ATTRIBUTE_NAME + ";");
        classDefinition.addMethod(method);

        // Add setter method
        method = new MethodDefinition();
        method.setName("set" + primaryKeyMethodName);
        method.addArgument(Object.class, "pk");
        method.addLine("this." + PRIMARY_KEY_ATTRIBUTE_NAME + " = pk;");
        classDefinition.addMethod(method);
    }

/**
 * Builds an ejbFind... stub that returns null, typed as Collection or as the primary key class.
 */
public MethodDefinition createFinder(Class loadedBeanClass, Method finderMethod, String pkClassName) {
    String methodName = finderMethod.getName();
    MethodDefinition method = new MethodDefinition();
    // The first character is replaced whatever it is, so "findByName" becomes "ejbFindByName". The
    // name must not be empty.
    method.setName("ejbF" + methodName.substring(1, methodName.length()));
    method.setAccessLevel(new AccessLevel(AccessLevel.PUBLIC));
    method.setThrowsClause("FinderException");

    // Add variable length argument list
    Class[] argTypes = finderMethod.getParameterTypes();
    for (int i = 0; i < argTypes.length; i++) {
        // Parameters are named arg0, arg1 and so on, in declaration order.
        method.addArgument(argTypes[i], "arg" + String.valueOf(i));
    }
    // This compares Class identity, so only a declared return type of exactly java.util.Collection
    // takes this branch. Set, List and every other type get the primary key class.
    if(finderMethod.getReturnType()==Collection.class)
    {
            method.setReturnType(Collection.class.getName());
    }
    else
    {
            method.setReturnType(this.getPrimaryKeyClass().getName());
    }
    method.addLine("return null;");
    return method;
}

/**
 * Builds an ejbSelect method that delegates to the persistence manager.
 */
public MethodDefinition createEjbSelect(Method ejbSelectMethod) {
    // i is declared outside the loop because its final value, the parameter count, sizes the
    // Vector and bounds the second loop.
    int i;
    Class returnTypeClass = ejbSelectMethod.getReturnType();
    MethodDefinition method = new MethodDefinition();
    method.setName(ejbSelectMethod.getName());
    method.setAccessLevel(new AccessLevel(AccessLevel.PUBLIC));
    method.setThrowsClause("javax.ejb.FinderException");
    method.setReturnType(returnTypeClass.getName());

    // Add variable length argument list
    Class[] argTypes = ejbSelectMethod.getParameterTypes();
    for (i = 0; i < argTypes.length; i++) {
        method.addArgument(argTypes[i], "arg" + i);
    }

    // For two parameters this emits "new java.util.Vector(2)" followed by addElement(arg0) and
    // addElement(arg1), keeping parameter order.
    method.addLine("java.util.Vector parameters = new java.util.Vector(" + i + ");");
    for (int j = 0; j < i; j++) {
        method.addLine("parameters.addElement(arg" + j + ");");
    }
    // The base isSelectRemote returns false, so the emitted code reads "local = true" unless a
    // subclass overrides it.
    method.addLine("boolean local = " + !isSelectRemote(ejbSelectMethod) + ";");
    method.addLine("Class returnType = " + returnTypeClass.getName() + ".class;");

    // The select name is passed as a string literal, so the persistence manager looks up the query
    // by the method name.
    method.addLine("Object results = this.getPersistenceManagerWDI().ejbSelect(local, returnType, \"" + ejbSelectMethod.getName() + "\", parameters);");
    method.addLine("return (" + returnTypeClass.getName() + ") results;");

    return method;
}

/**
 * Only the first character is upper-cased: "pkWDI" becomes "PkWDI". An empty string throws
 * StringIndexOutOfBoundsException and null throws NullPointerException.
 */
public String capitalize(String sourceString) {
    return new StringBuffer(String.valueOf(sourceString.charAt(0)).toUpperCase()).append(sourceString.substring(1)).toString();
}
}
