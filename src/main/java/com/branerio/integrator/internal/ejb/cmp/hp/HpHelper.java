package com.branerio.integrator.internal.ejb.cmp.hp;

import com.branerio.integrator.internal.ejb.cmp.CmpOutputLog;
import com.branerio.integrator.internal.ejb.cmp.WdiCmpEntity;

import java.lang.reflect.Method;

import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;

public class HpHelper {

/**
 * Drops the first four characters of the finder name and prefixes it with 'f'.
 */
public static String getFinderMethodSignatureAsString(Method finder) {
	// Example: "findByName" gives "fByName". Names shorter than four characters throw
	// StringIndexOutOfBoundsException.
	StringBuffer signature = new StringBuffer(finder.getName().substring(4));
	signature.insert(0, 'f');
	return signature.toString();
}
/**
 * Drops the first four characters of the select method name, prefixes it with 's'
 * and appends the parameter type names.
 */
public static String getSelectMethodSignatureAsString(Method selectMethod) {
	// Example: ejbSelectByName(String, int) gives "selectByName_java.lang.String_int".
	StringBuffer signature = new StringBuffer(selectMethod.getName().substring(4));
	signature.insert(0, 's');
	Class[] params = selectMethod.getParameterTypes();
	
	for ( int i = 0; i < params.length; i++ ) {
		signature.append("_");
		signature.append(params[i].getName());
	}

	return signature.toString();
}

public static void printBean(WdiCmpEntity m) {
	CmpOutputLog.getLog().log("Bean",m);
	CmpOutputLog.getLog().log("  Primary key",m.getPrimaryKeyWDI());
	CmpOutputLog.getLog().log("  EntityContext",m.getEntityContextWDI());
	CmpOutputLog.getLog().log("  isOriginal",new Boolean(m.isOriginalWDI()));
	CmpOutputLog.getLog().log("  pm",m.getPersistenceManagerWDI());
}
/**
 * Returns true if the class is a remote or local EJB interface.
 */
public static boolean isBean(Class classReturn) {

	if (EJBObject.class.isAssignableFrom(classReturn)) {
		return true;
	}

	return EJBLocalObject.class.isAssignableFrom(classReturn);
}
}
