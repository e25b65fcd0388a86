package com.branerio.integrator.ejb.cmp;

import com.branerio.integrator.publicinterface.Session;

/**
 * Hooks run against the session before and after login; either may throw.
 */
public interface DeploymentCustomization {
    /**
     * INTERNAL
     */
    public String beforeLoginCustomization(Session session) throws Exception;
    
    /**
     * INTERNAL
     */
    public String afterLoginCustomization(Session session) throws Exception;
}
