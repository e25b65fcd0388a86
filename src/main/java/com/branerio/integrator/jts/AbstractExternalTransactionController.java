package com.branerio.integrator.jts;

import com.branerio.integrator.publicinterface.UnitOfWork;

import java.util.Hashtable;

/**
 * Joins units of work to an external transaction service: each active transaction has one unit
 * of work, committed and merged with the transaction.
 */
public abstract class AbstractExternalTransactionController {
	/** Transaction to its unit of work. */
	protected Hashtable unitsOfWork = new Hashtable();

/**
 * Answers the current active transaction, or null.
 */
protected abstract Object getActiveTransaction();

/**
 * Registers the unit of work with the current transaction, so that it is committed with it.
 */
public abstract void registerSynchronizationListener(UnitOfWork unitOfWork);

public boolean hasActiveTransaction() {
	return getActiveTransaction() != null;
}
public UnitOfWork getActiveUnitOfWork() {
	Object transaction = getActiveTransaction();
	return transaction == null ? null : (UnitOfWork) unitsOfWork.get(transaction);
}
public boolean hasActiveUnitOfWork() {
	return getActiveUnitOfWork() != null;
}
public Hashtable getUnitsOfWork() {
	return unitsOfWork;
}
}
