package com.branerio.integrator.mappings;

import com.branerio.integrator.indirection.IndirectList;
import com.branerio.integrator.indirection.ValueHolder;
import com.branerio.integrator.indirection.ValueHolderInterface;
import com.branerio.integrator.internal.indirection.QueryBasedValueHolder;
import com.branerio.integrator.publicinterface.Descriptor;
import com.branerio.integrator.publicinterface.Session;
import com.branerio.integrator.publicinterface.UnitOfWork;
import com.branerio.integrator.queryframework.ReadAllQuery;

import java.util.Collection;
import java.util.Map;
import java.util.Vector;

/**
 * Maps a collection of the objects whose target foreign key holds this object's key. It is read
 * lazily and written through its partner one-to-one.
 */
public class OneToManyMapping extends ForeignReferenceMapping {
	protected String targetForeignKeyFieldName;
	protected String sourceKeyFieldName;

public void initialize(Descriptor descriptor, Session session) {
	super.initialize(descriptor, session);
	sourceKeyFieldName = (String) descriptor.getPrimaryKeyFieldNames().firstElement();
}
public void setTargetForeignKeyFieldName(String fieldName) {
	targetForeignKeyFieldName = fieldName;
}
public void readFromRowIntoObject(Map row, Object object, Session session) {
	setAttributeValueInObject(object, new IndirectList(new QueryBasedValueHolder(this, row.get(sourceKeyFieldName), session)));
}
public Object valueFromKey(Object key, Session session) {
	ReadAllQuery query = new ReadAllQuery();
	query.setReferenceClass(getReferenceClass());
	query.setSQLString("SELECT * FROM " + getReferenceDescriptor().getTableName() + " WHERE " + targetForeignKeyFieldName + " = ?");
	Vector arguments = new Vector();
	arguments.addElement(key);
	return session.executeQuery(query, arguments);
}
public void writeFromObjectIntoRow(Object object, Map row, Session session) {
}
/**
 * Gives the clone a list of its own, read from the original's on first use. Adding to it or
 * removing from it sets or clears each target's partner one-to-one, which keeps the list in step.
 */
public void buildClone(Object original, Object clone, Session session) {
	UnitOfWork unitOfWork = (UnitOfWork) session;
	setAttributeValueInObject(clone, new IndirectList(new ValueHolder(getAttributeValueFromObject(original))) {
		public boolean add(Object element) {
			return !contains(element) && setPartner(element, unitOfWork.wrapObject(clone));
		}
		public boolean remove(Object element) {
			return contains(element) && setPartner(element, null);
		}
		public boolean addAll(Collection elements) {
			Object[] added = elements.toArray();
			for (int index = 0; index < added.length; index++) {
				add(added[index]);
			}
			return added.length > 0;
		}
		public void clear() {
			Object[] removed = toArray();
			for (int index = 0; index < removed.length; index++) {
				remove(removed[index]);
			}
		}
		protected boolean setPartner(Object element, Object value) {
			((ValueHolderInterface) getRelationshipPartner().getAttributeValueFromObject(unitOfWork.registerWrappedObject(element))).setValue(value);
			return true;
		}
	});
}
/**
 * The list is merged whenever it was read in the unit of work.
 */
public boolean compareObjects(Object firstObject, Object secondObject, Session session) {
	return false;
}
public void mergeIntoObject(Object target, Object source, Session session) {
	IndirectList list = (IndirectList) getAttributeValueFromObject(source);
	if (list.isInstantiated()) {
		setAttributeValueInObject(target, new Vector(list));
	}
}
public boolean isCollectionMapping() {
	return true;
}
}
