/*
 * Builds the exceptions of the container-managed persistence layer; each method returns its
 * exception for the caller to throw and none throws itself. Messages join the class name from
 * nameOf, a key, method or query name, and the cause's string form. EJBException takes its cause
 * in its constructor, while CreateException and FinderException get it through initCause.
 */
package com.branerio.integrator.internal.ejb.cmp;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.DuplicateKeyException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.NoSuchEntityException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;
import javax.transaction.SystemException;

/**
 * Builds the EJB exceptions that the CMP layer throws; each message names the bean class, key,
 * method or query concerned, and the cause is kept.
 */
public class EJBExceptionFactory {

	public static EJBException errorUsingPrimaryKey(Exception cause) {
		return new EJBException("Error using the primary key: " + cause, cause);
	}

	/**
	 * Same as the overload without a class, with the bean class named in the message.
	 */
	public static EJBException errorUsingPrimaryKey(Class beanClass, Exception cause) {
		return new EJBException("Error using the primary key of " + nameOf(beanClass) + ": " + cause, cause);
	}

	/**
	 * The class arrives here as a name, not a Class, so nameOf is not used and a null name prints
	 * as null.
	 */
	public static EJBException lifeCycleRemoteException(String className, String method, RemoteException cause) {
		return new EJBException("The bean " + className + " raised a RemoteException in " + method + ": " + cause, cause);
	}

	public static EJBException noActiveTransaction(String method) {
		return new EJBException("No transaction is active for " + method + ".");
	}

	/**
	 * Read-only refusals for create and remove carry no cause; the class alone explains them.
	 */
	public static CreateException cannotCreateReadOnly(Class beanClass) {
		return new CreateException("Cannot create a bean of the read-only class " + nameOf(beanClass) + ".");
	}

	public static CreateException createException(Class beanClass, String reason) {
		return new CreateException("Error creating a bean of " + nameOf(beanClass) + ": " + reason);
	}

	/**
	 * DuplicateKeyException is a CreateException, so callers of create can catch both kinds
	 * together.
	 */
	public static DuplicateKeyException duplicateKeyException(Class beanClass) {
		return new DuplicateKeyException("A bean of " + nameOf(beanClass) + " with the same primary key already exists.");
	}

	public static CreateException errorAssigningSequences(Class beanClass, Exception cause) {
		CreateException exception = new CreateException("Error assigning the sequence number of a bean of " + nameOf(beanClass) + ": " + cause);
		// CreateException takes no cause in its constructor, so it is attached afterwards;
		// initCause works only once, and the fresh exception has none yet.
		exception.initCause(cause);
		return exception;
	}

	public static RemoveException cannotRemoveReadOnly(Class beanClass) {
		return new RemoveException("Cannot remove a bean of the read-only class " + nameOf(beanClass) + ".");
	}

	public static RemoveException removeWithNullPK(Class beanClass) {
		return new RemoveException("Cannot remove a bean of " + nameOf(beanClass) + " with a null primary key.");
	}

	/**
	 * The key is joined by its toString, so a null key prints as null.
	 */
	public static RemoveException cannotRemovePK(Object key, Class beanClass, String reason) {
		return new RemoveException("Cannot remove the bean of " + nameOf(beanClass) + " with the primary key " + key + ": " + reason);
	}

	public static EJBException errorExecutingEjbHome(String method, Exception cause) {
		return new EJBException("Error executing the home method " + method + ": " + cause, cause);
	}

	/**
	 * NoSuchEntityException is an EJBException, so unlike ObjectNotFoundException it is unchecked.
	 */
	public static NoSuchEntityException noSuchEntity(Object key, Class beanClass) {
		return new NoSuchEntityException("No bean of " + nameOf(beanClass) + " exists with the primary key " + key + ".");
	}

	public static EJBException internalErrorPrepareForBeanInvocation(Exception cause) {
		return new EJBException("Internal error preparing the bean for invocation: " + cause, cause);
	}

	public static FinderException findWithNullPK(Class beanClass) {
		return new FinderException("Cannot find a bean of " + nameOf(beanClass) + " with a null primary key.");
	}

	public static FinderException errorDuringFind(Class beanClass, Exception cause) {
		FinderException exception = new FinderException("Error finding beans of " + nameOf(beanClass) + ": " + cause);
		exception.initCause(cause);
		return exception;
	}

	/**
	 * This overload takes the key already as a String; the one below is for a finder with no key.
	 */
	public static ObjectNotFoundException objectNotFound(String key, Class beanClass) {
		return new ObjectNotFoundException("No bean of " + nameOf(beanClass) + " was found with the primary key " + key + ".");
	}

	public static ObjectNotFoundException objectNotFound(Class beanClass) {
		return new ObjectNotFoundException("The finder found no bean of " + nameOf(beanClass) + ".");
	}

	public static FinderException errorExecutingEjbSelect(String queryName, Exception cause) {
		FinderException exception = new FinderException("Error executing the ejbSelect query " + queryName + ": " + cause);
		exception.initCause(cause);
		return exception;
	}

	public static EJBException finderResultsAlreadyMapped(String queryName) {
		return new EJBException("The results of the finder " + queryName + " are already wrapped as EJB objects.");
	}

	public static EJBException nonBeanFindersNotSupported(String queryName) {
		return new EJBException("The finder " + queryName + " returns objects that are not beans, so no primary keys can be taken from them.");
	}

	public static EJBException errorDuringCodeGen(Exception cause) {
		return new EJBException("Error generating the concrete bean class: " + cause, cause);
	}

	/**
	 * SystemException is the transaction API's exception for an unexpected transaction manager
	 * error; it is kept as the cause.
	 */
	public static EJBException errorObtainingTransaction(Class beanClass, SystemException cause) {
		return new EJBException("Error obtaining the current transaction for " + nameOf(beanClass) + ": " + cause, cause);
	}

	/**
	 * A bean without a remote interface hands in a null class.
	 */
	private static String nameOf(Class beanClass) {
		// For example, nameOf(null) gives null and nameOf(String.class) gives java.lang.String.
		return (beanClass == null) ? "null" : beanClass.getName();
	}
}
