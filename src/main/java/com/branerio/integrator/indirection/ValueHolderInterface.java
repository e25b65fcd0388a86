package com.branerio.integrator.indirection;

/**
 * Holds the value of a relationship attribute, which may be read when first asked for.
 */
public interface ValueHolderInterface {
    public Object getValue();
    public void setValue(Object value);
    public boolean isInstantiated();
}
