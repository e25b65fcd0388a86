/*
 * Finds the current transaction through the transaction manager held by JTSSynchronizationListener
 * and treats it as active only while its status is STATUS_ACTIVE; registering a unit of work
 * attaches a JTSSynchronizationListener to that transaction and records the pair in unitsOfWork,
 * which the listener removes after completion.
 */
package com.branerio.integrator.jts;

import com.branerio.integrator.publicinterface.UnitOfWork;

import javax.transaction.Status;
import javax.transaction.Transaction;

/**
 * Maps the current JTA transaction of the transaction manager to its unit of work.
 */
public class JTSExternalTransactionController extends AbstractExternalTransactionController {

public JTSExternalTransactionController() {
	super();
}
protected Object getActiveTransaction() {
	try {
		Transaction transaction = JTSSynchronizationListener.getTransactionManager().getTransaction();
		return (transaction != null) && (transaction.getStatus() == Status.STATUS_ACTIVE) ? transaction : null;
	} catch (Exception exception) {
		throw new IllegalStateException("Cannot obtain the current transaction", exception);
	}
}
public void registerSynchronizationListener(UnitOfWork unitOfWork) {
	// With no active transaction this is null and the call below fails, surfacing as
	// IllegalStateException.
	Transaction transaction = (Transaction) getActiveTransaction();
	try {
		transaction.registerSynchronization(new JTSSynchronizationListener(unitOfWork, transaction, this));
	} catch (Exception exception) {
		throw new IllegalStateException("Cannot register with the transaction " + transaction, exception);
	}
	unitsOfWork.put(transaction, unitOfWork);
}
}
