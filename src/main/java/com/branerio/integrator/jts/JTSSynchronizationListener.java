package com.branerio.integrator.jts;

import com.branerio.integrator.publicinterface.UnitOfWork;

import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/**
 * Commits a unit of work with its JTA transaction: writes before completion, merges into the
 * cache after a commit, and releases the unit of work either way.
 */
public class JTSSynchronizationListener implements Synchronization {
	protected static TransactionManager transactionManager;

	protected UnitOfWork unitOfWork;
	protected Transaction transaction;
	protected AbstractExternalTransactionController controller;

public JTSSynchronizationListener(UnitOfWork unitOfWork, Transaction transaction, AbstractExternalTransactionController controller) {
	this.unitOfWork = unitOfWork;
	this.transaction = transaction;
	this.controller = controller;
}
public static TransactionManager getTransactionManager() {
	return transactionManager;
}
public static void setTransactionManager(TransactionManager manager) {
	transactionManager = manager;
}
/**
 * Writes the changes; a failure marks the transaction for rollback.
 */
public void beforeCompletion() {
	try {
		if (transaction.getStatus() != Status.STATUS_MARKED_ROLLBACK) {
			unitOfWork.commitToDatabase();
		}
	} catch (RuntimeException exception) {
		try {
			transaction.setRollbackOnly();
		} catch (Exception ignore) {
		}
		throw exception;
	} catch (Exception exception) {
		throw new IllegalStateException("Cannot read the status of " + transaction, exception);
	}
}
public void afterCompletion(int status) {
	try {
		if (status == Status.STATUS_COMMITTED) {
			unitOfWork.mergeChangesIntoParent();
		}
	} finally {
		controller.getUnitsOfWork().remove(transaction);
		unitOfWork.release();
	}
}
}
