/*
 * Tracks one unit-of-work manager per project identifier in a static table, each holding a session
 * and that session's external transaction controller. Units of work come from the controller when
 * one is active, or are otherwise acquired from the session. Client sessions can also be acquired
 * detached from external transactions. resetManagerFor releases every unit of work the controller
 * tracks and drops the manager, which is how ProjectDeployment.undeploy clears state before
 * redeployment.
 */
package com.branerio.integrator.internal.ejb.cmp;

import com.branerio.integrator.ejb.DeploymentException;
import com.branerio.integrator.jts.AbstractExternalTransactionController;
import com.branerio.integrator.publicinterface.Session;
import com.branerio.integrator.publicinterface.UnitOfWork;
import com.branerio.integrator.sessionbroker.SessionBroker;
import com.branerio.integrator.threetier.ServerSession;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * INTERNAL
 */
public class UOWManager {

    // Key is String project identifier, value is UOWManager instance.
    protected static Hashtable managerTable;
    protected Session session;
    public String projectIdentifier;
    public  AbstractExternalTransactionController transactionController;
    /**
     * INTERNAL:
     */
    public Session acquireNonSynchronizedClient() {
        Session client  = null;

        // Only an object whose class is exactly ServerSession takes the first branch; any other
        // session is cast to SessionBroker.
        if(getSession().getClass() == ServerSession.class) {
            client = ((ServerSession)getSession()).acquireClientSession();
        } else {
            client = ((SessionBroker)getSession()).acquireClientSessionBroker();
        }
                
        // Clearing the controller keeps the client out of external transactions, which is what
        // makes it non-synchronized.
        client.setExternalTransactionController(null);
                
        return client;
    }
    /**
     * INTERNAL:
     */
    protected void clearForRedeployment() {
        // Every unit of work the controller still tracks is released before the session reference
        // is dropped.
        Hashtable unitsOfWork = getTransactionController().getUnitsOfWork();
        Enumeration keys = unitsOfWork.keys();

        while(keys.hasMoreElements()) {
            ((UnitOfWork)unitsOfWork.get(keys.nextElement())).release();
        }

        setSession(null);
    }
    /**
     * INTERNAL:
     */
    public UnitOfWork getActiveUnitOfWork() {
        if(getTransactionController().hasActiveUnitOfWork()) {
            return getTransactionController().getActiveUnitOfWork();
        } else {
            return null;
        }
    }
    /**
     * INTERNAL:
     */
    public static synchronized UOWManager getOrCreateManager(String identifier, Session session) {
        // Synchronized so one identifier never gets two managers. If a manager already exists, the
        // session argument is ignored and the existing one is returned.
        UOWManager manager  = null;

        if(managerTable == null) {
            managerTable = new Hashtable();
        }

        manager = (UOWManager)managerTable.get(identifier);

        if(manager == null) {
            manager = new UOWManager();
            manager.setSession(session);
            // The controller is taken from the session at creation and is not refreshed later.
            manager.setTransactionController((AbstractExternalTransactionController)(session.getExternalTransactionController()));
            managerTable.put(identifier, manager);
            manager.setProjectIdentifier(identifier);
        }

        return manager;
    }
    /**
     * INTERNAL:
     */
    public static UOWManager getManagerForName(String identifier) {
        UOWManager manager  = null;

        if(managerTable == null) {
            // Unlike getOrCreateManager, this never creates a manager; an unknown identifier or an
            // empty registry throws.
            throw DeploymentException.noSuchProjectIdentifier(identifier);
        }

        manager = (UOWManager)managerTable.get(identifier);

        if(manager == null) {
            throw DeploymentException.noSuchProjectIdentifier(identifier);
        }

        return manager;
    }
    /**
     * INTERNAL:
     */
    public UnitOfWork getOrCreateActiveUnitOfWork() {
        // Reuses the unit of work bound to the current external transaction, or else acquires a
        // new one from the session.
        UnitOfWork uow  = getTransactionController().getActiveUnitOfWork();

        if(uow == null) {
            uow = getSession().acquireUnitOfWork();
        }

        uow.setShouldNewObjectsBeCached(true);
        // Smart merge is a static UnitOfWork setting, so it applies to every unit of work, not
        // only this one.
        UnitOfWork.setSmartMerge(true);
                
        return uow;
    }
    /**
     * INTERNAL:
     */
    public String getProjectIdentifier() {
        return projectIdentifier;
    }
    /**
     * INTERNAL:
     */
    public Session getSession() {
        return session;
    }
    /**
     * INTERNAL:
     */
    protected AbstractExternalTransactionController getTransactionController() {
        return transactionController;
    }
    /**
     * INTERNAL:
     */
    public static void resetManagerFor(String sessionName) {
        UOWManager manager;

        // Nothing to clear if no manager was ever created, and unknown names are ignored.
        if(managerTable == null) {
            return;
        }

        manager = (UOWManager)managerTable.get(sessionName);

        if(manager != null) {
            manager.clearForRedeployment();
            managerTable.remove(sessionName);
        }
    }
    /**
     * INTERNAL:
     */
    public void setProjectIdentifier(String sessionName) {
        projectIdentifier = sessionName;
    }
    /**
     * INTERNAL:
     */
    protected void setSession(Session session) {
        this.session = session;
    }
    /**
     * INTERNAL:
     */
    protected void setTransactionController(AbstractExternalTransactionController controller) {
        transactionController = controller;
    }
}
