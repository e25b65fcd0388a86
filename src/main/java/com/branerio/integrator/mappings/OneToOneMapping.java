package com.branerio.integrator.mappings;

import com.branerio.integrator.indirection.ValueHolderInterface;
import com.branerio.integrator.internal.indirection.QueryBasedValueHolder;
import com.branerio.integrator.publicinterface.Descriptor;
import com.branerio.integrator.publicinterface.Session;
import com.branerio.integrator.publicinterface.UnitOfWork;
import com.branerio.integrator.queryframework.ReadObjectQuery;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Maps a reference to one object through a foreign key to its primary key. The attribute holds a
 * value holder that reads the target on first use.
 */
public class OneToOneMapping extends ObjectReferenceMapping {
	protected String foreignKeyFieldName;

public String getForeignKeyFieldName() {
	return foreignKeyFieldName;
}
public void setForeignKeyFieldName(String fieldName) {
	foreignKeyFieldName = fieldName;
}
public void readFromRowIntoObject(Map row, Object object, Session session) {
	setAttributeValueInObject(object, new QueryBasedValueHolder(this, row.get(foreignKeyFieldName), session));
}
public Object valueFromKey(Object key, Session session) {
	Map keyRow = new HashMap();
	keyRow.put(getReferenceDescriptor().getPrimaryKeyFieldNames().firstElement(), key);
	ReadObjectQuery query = new ReadObjectQuery();
	query.setReferenceClass(getReferenceClass());
	query.setSelectionKey(getReferenceDescriptor().getObjectBuilder().extractPrimaryKeyFromRow(keyRow, session));
	return session.executeQuery(query);
}
/**
 * Writes the target's key as the foreign key: an unread holder keeps its key, a wrapped target is
 * unwrapped through the descriptor of its class.
 */
public void writeFromObjectIntoRow(Object object, Map row, Session session) {
	Object holder = getAttributeValueFromObject(object);
	if ((holder instanceof QueryBasedValueHolder) && !((QueryBasedValueHolder) holder).isInstantiated()) {
		row.put(foreignKeyFieldName, ((QueryBasedValueHolder) holder).getKey());
		return;
	}
	Object value = (holder == null) ? null : ((ValueHolderInterface) holder).getValue();
	if (value != null) {
		Descriptor descriptor = session.getDescriptor(value.getClass());
		if ((descriptor != null) && (descriptor.getWrapperPolicy() != null) && descriptor.getWrapperPolicy().isWrapped(value)) {
			value = descriptor.getWrapperPolicy().unwrapObject(value, session);
		}
		value = getReferenceDescriptor().getObjectBuilder().extractPrimaryKeyFromObject(value, session).firstElement();
	}
	row.put(foreignKeyFieldName, value);
}
protected QueryBasedValueHolder copyHolder(Object holder, Session session) {
	boolean isUnread = (holder instanceof QueryBasedValueHolder) && !((QueryBasedValueHolder) holder).isInstantiated();
	QueryBasedValueHolder copy = new QueryBasedValueHolder(this, isUnread ? ((QueryBasedValueHolder) holder).getKey() : null, session.getRootSession());
	if (!isUnread && (holder != null)) {
		copy.setValue(((ValueHolderInterface) holder).getValue());
	}
	return copy;
}
/**
 * Gives the clone a holder of its own, which keeps the partner collections in step when set.
 */
public void buildClone(Object original, Object clone, Session session) {
	QueryBasedValueHolder holder = copyHolder(getAttributeValueFromObject(original), session);
	holder.setOwner(clone, (UnitOfWork) session);
	setAttributeValueInObject(clone, holder);
}
/**
 * Before the owner's holder takes the new value in the unit of work: the owner leaves the partner
 * collection of the old target, unless that target is deleted, and joins the new target's. The old
 * value is read only when a partner collection needs it.
 */
public void updatePartner(Object owner, ValueHolderInterface holder, Object newValue, UnitOfWork unitOfWork) {
	DatabaseMapping partner = getRelationshipPartner();
	if ((partner == null) || !partner.isCollectionMapping()) {
		return;
	}
	Object oldValue = holder.getValue();
	if ((oldValue == null) ? (newValue == null) : oldValue.equals(newValue)) {
		return;
	}
	Object wrappedOwner = unitOfWork.wrapObject(owner);
	Object target = (oldValue == null) ? null : unitOfWork.registerWrappedObject(oldValue);
	if ((target != null) && !unitOfWork.isObjectDeleted(target)) {
		((Vector) partner.getAttributeValueFromObject(target)).removeElement(wrappedOwner);
	}
	if (newValue != null) {
		((Vector) partner.getAttributeValueFromObject(unitOfWork.registerWrappedObject(newValue))).addElement(wrappedOwner);
	}
}
public boolean compareObjects(Object firstObject, Object secondObject, Session session) {
	Map firstRow = new HashMap();
	Map secondRow = new HashMap();
	writeFromObjectIntoRow(firstObject, firstRow, session);
	writeFromObjectIntoRow(secondObject, secondRow, session);
	return firstRow.equals(secondRow);
}
public void mergeIntoObject(Object target, Object source, Session session) {
	setAttributeValueInObject(target, copyHolder(getAttributeValueFromObject(source), session));
}
}
