/*
 * Inherits all its behaviour from the generic life cycle manager.
 * HpPersistenceManager.createLifeCycleManager constructs it with itself as the manager.
 */
package com.branerio.integrator.internal.ejb.cmp.hp;

import com.branerio.integrator.internal.ejb.cmp.LifeCycleManager;
import com.branerio.integrator.internal.ejb.cmp.PersistenceManagerBase;

public class HpLifeCycleManager extends LifeCycleManager {
/**
 * @param manager com.branerio.integrator.internal.ejb.cmp.PersistenceManagerBase
 */
public HpLifeCycleManager(PersistenceManagerBase manager) {
	super(manager);
}
}
