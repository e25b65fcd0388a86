/*
 * Lets a list read its elements only when first used: each overridden Vector read or write calls
 * load, which copies the holder's collection into the Vector once and drops the holder, after
 * which the list behaves as a plain Vector.
 */
package com.branerio.integrator.indirection;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * A Vector whose contents are read from its value holder on first use.
 */
public class IndirectList extends Vector {
	/**
	 * Non-null until the first load; null afterwards marks the contents as read.
	 */
	protected ValueHolderInterface valueHolder;

public IndirectList(ValueHolderInterface valueHolder) {
	this.valueHolder = valueHolder;
}
protected synchronized void load() {
	if (valueHolder != null) {
		// Clearing the field before reading the holder lets a call that re-enters load during the
		// read find the list loaded, so it does not read again.
		ValueHolderInterface holder = valueHolder;
		valueHolder = null;
		super.addAll((Collection) holder.getValue());
	}
}
public boolean isInstantiated() {
	return valueHolder == null;
}
public synchronized int size() {
	load();
	return super.size();
}
public synchronized boolean isEmpty() {
	load();
	return super.isEmpty();
}
public boolean contains(Object element) {
	load();
	return super.contains(element);
}
public Enumeration elements() {
	load();
	return super.elements();
}
public synchronized Object get(int index) {
	load();
	return super.get(index);
}
public synchronized Object elementAt(int index) {
	load();
	return super.elementAt(index);
}
public synchronized Iterator iterator() {
	load();
	return super.iterator();
}
public synchronized Object[] toArray() {
	load();
	return super.toArray();
}
public synchronized Object[] toArray(Object[] array) {
	load();
	return super.toArray(array);
}
public synchronized boolean add(Object element) {
	// Loading first keeps the read elements ahead of new ones: a holder of [a, b], then add(c),
	// gives [a, b, c].
	load();
	return super.add(element);
}
public synchronized void addElement(Object element) {
	load();
	super.addElement(element);
}
public synchronized boolean removeElement(Object element) {
	load();
	return super.removeElement(element);
}
public boolean addAll(Collection elements) {
	load();
	return super.addAll(elements);
}
public boolean remove(Object element) {
	load();
	return super.remove(element);
}
public void clear() {
	load();
	super.clear();
}
public synchronized String toString() {
	load();
	return super.toString();
}
}
