/*
 * Answers one column's values: the EJBQL names the selected attribute, whose mapping must be
 * direct-to-field, and only that column is selected, each row converted back through the mapping.
 * The query needs EJBQL text, since without it the parse tree is null.
 */
package com.branerio.integrator.queryframework;

import com.branerio.integrator.internal.parsing.EJBQLParseTree;
import com.branerio.integrator.mappings.DatabaseMapping;
import com.branerio.integrator.mappings.DirectToFieldMapping;
import com.branerio.integrator.publicinterface.Descriptor;
import com.branerio.integrator.publicinterface.Session;

import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

/**
 * Reads the values of the attribute its EJBQL selects, as a Vector.
 */
public class ReportQuery extends ReadAllQuery {

public Object execute(Session session, Vector argumentValues) {
	EJBQLParseTree parseTree = getParseTree();
	Descriptor descriptor = getDescriptor(session, parseTree);
	String attributeName = parseTree.getAttributeNameForSelect(this);
	DatabaseMapping mapping = descriptor.getMappingForAttributeName(attributeName);
	// An unknown attribute gives a null mapping, which also fails this test.
	if (!(mapping instanceof DirectToFieldMapping)) {
		throw new IllegalArgumentException("Attribute " + attributeName + " of " + descriptor + " cannot be selected in " + this);
	}
	Vector values = new Vector();
	// DISTINCT in the EJBQL carries into this select.
	for (Enumeration rows = selectRows(session, descriptor, ((DirectToFieldMapping) mapping).getFieldName(), null, parseTree, argumentValues).elements(); rows.hasMoreElements();) {
		values.addElement(mapping.valueFromRow((Map) rows.nextElement(), session));
	}
	return values;
}
}
