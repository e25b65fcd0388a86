/*
 * Gives the code generator this platform's rules for concrete entity bean classes. The generated
 * class is named after the bean class plus a suffix, the platform package is added to the imports,
 * and each setter body is chosen by its argument type. createSetMethod emits one of three setter
 * forms: collections are refilled in place; non-bean values are assigned directly or through a
 * value holder; bean references are checked for accessibility against the persistence manager's
 * home and then stored in the value holder.
 */
package com.branerio.integrator.internal.ejb.cmp.hp;

import com.branerio.integrator.internal.ejb.cmp.CmpCodeGenPlatform;
import com.branerio.integrator.tools.codegen.ClassDefinition;
import com.branerio.integrator.tools.codegen.MethodDefinition;

import java.lang.reflect.Method;

public class HpCodeGenPlatform extends CmpCodeGenPlatform {
	protected String genClassSuffix;

	/**
	 * Suffix used by the no-argument constructor.
	 */
	protected static final String DEFAULT_GEN_CLASS_SUFFIX = "_Wdi_Cmp";

public HpCodeGenPlatform() {
	super();

	this.setGenClassSuffix(DEFAULT_GEN_CLASS_SUFFIX);
}

public HpCodeGenPlatform(String suffix) {
	this();

	// The default constructor runs first, so the given suffix replaces the default. A null suffix
	// would make getConcreteClassName append the text "null".
	this.setGenClassSuffix(suffix);
}
/**
 * @return java.lang.String
 */
public String getConcreteClassNameSuffix() {
	return this.getGenClassSuffix();
}

public void addImportStatements(
	ClassDefinition classDef,
	Class abstractBeanClass, 
	Class remoteHome, 
	Class localHome) {

	super.addImportStatements(classDef, abstractBeanClass, remoteHome, localHome);
		
	classDef.addImport("com.branerio.integrator.internal.ejb.cmp.hp.*");
}
/**
 * @return java.lang.String
 * @param beanClass java.lang.Class
 */
public String getConcreteClassName(Class beanClass) {
	// Example: a bean class named com.x.Order with the default suffix gives com.x.Order_Wdi_Cmp.
	return beanClass.getName() + this.getGenClassSuffix();
}

public boolean isNonBean(Class classReturn) {

	// Any type that is neither an EJBObject nor an EJBLocalObject subtype counts as non-bean, so
	// it takes the plain or value-holder setter form.
	return !HpHelper.isBean(classReturn);

}
/**
 * @return java.lang.String
 */
public String getGenClassSuffix() {
	return genClassSuffix;
}
/**
 * @param newGenClassSuffix java.lang.String
 */
public void setGenClassSuffix(String newGenClassSuffix) {
	genClassSuffix = newGenClassSuffix;
}
/**
 * @return the generated setter definition
 * @param m java.lang.reflect.Method
 */
public MethodDefinition createSetMethod(Method m) {
	
	MethodDefinition setter = new MethodDefinition();
	// m must declare at least one parameter, because only args[0] is read and it decides which of
	// the three setter forms is used.
	Class[] args = m.getParameterTypes();
	// The generated code uses this one name for both the field and the setter argument.
	String slotName = attributeNameFromGetterMethod(m);

	setter.setName(m.getName());
	setter.setReturnType("void");
	setter.addArgument(args[0], slotName);

	if (isCollection(args[0])) {
		// Collection fields keep their existing instance and are cleared and refilled, so the
		// generated field must already be non-null.
		setter.addLine("this."+slotName+".clear();");
		setter.addLine("this."+slotName+".addAll("+slotName+");");
	} else if (isNonBean(args[0])) {
		if (!isNonRelational(args[0]))	{
			//relational features set their value through the value holder when one is present
			setter.addLine(
				"if ( (this." + slotName +" != null) && " + 
					"(com.branerio.integrator.indirection.ValueHolderInterface.class.isAssignableFrom(this."+slotName+
					".getClass())) ){");
			setter.addLine("\t((com.branerio.integrator.indirection.ValueHolderInterface)this."+
											slotName+").setValue("+slotName+");");
			setter.addLine("}else{");
			setter.addLine("\tthis."+
											slotName+" = "+slotName+";");
			setter.addLine("}");
		} else {
			// Non-relational values are assigned straight to the field with no value-holder check.
			setter.addLine("this." + slotName +" = " + slotName + ";");
		}
	} else {
		//reject beans that are no longer accessible
		setter.addLine("if("+slotName+"!=null&&"+slotName+" instanceof javax.ejb.EJBObject) {");
		setter.addLine("  try {");
		// A remote object is checked through its primary key against the home's accessibility. A
		// RemoteException from that call is wrapped in EJBException, and an inaccessible key
		// raises IllegalArgumentException.
		setter.addLine("    if(!(((HpPersistenceManager)persistenceManagerWDI).getHome().isAccessible(((javax.ejb.EJBObject)"+slotName+").getPrimaryKey())))");
		setter.addLine("      throw new IllegalArgumentException();");
		setter.addLine("  }catch(java.rmi.RemoteException re) {");
		setter.addLine("    throw new javax.ejb.EJBException(re);");
		setter.addLine("  }");
		setter.addLine("}");
		setter.addLine("if("+slotName+"!=null&&"+slotName+" instanceof javax.ejb.EJBLocalObject) {");
		setter.addLine("  if(!(((HpPersistenceManager)persistenceManagerWDI).getHome().isAccessible(((javax.ejb.EJBLocalObject)"+slotName+").getPrimaryKey())))");
		setter.addLine("    throw new IllegalArgumentException();");
		setter.addLine("}");

		// After the checks the value always goes into the value holder, so the field must hold a
		// ValueHolderInterface. A null argument skips both checks and is stored as null.
		setter.addLine("((com.branerio.integrator.indirection.ValueHolderInterface)this."+slotName+").setValue("+slotName+");");
	}

	return setter;
}
}
