package com.branerio.integrator.indirection;

/**
 * A value holder whose value is set directly; generated bean fields start with one.
 */
public class ValueHolder implements ValueHolderInterface {
    protected Object value;

public ValueHolder() {
    super();
}
public ValueHolder(Object value) {
    this.value = value;
}
public Object getValue() {
    return value;
}
public void setValue(Object value) {
    this.value = value;
}
public boolean isInstantiated() {
    return true;
}
}
