package com.branerio.integrator.queryframework;

import com.branerio.integrator.internal.parsing.EJBQLParseTree;
import com.branerio.integrator.publicinterface.Descriptor;
import com.branerio.integrator.publicinterface.Session;

import java.util.Vector;

/**
 * Reads all objects of its reference class, or those its EJBQL or SQL selects, as a Vector.
 */
public class ReadAllQuery extends ObjectLevelReadQuery {

public Object execute(Session session, Vector argumentValues) {
	EJBQLParseTree parseTree = getParseTree();
	Descriptor descriptor = getDescriptor(session, parseTree);
	Vector objects = buildObjects(session, descriptor, selectRows(session, descriptor, "*", null, parseTree, argumentValues));
	for (int index = 0; index < objects.size(); index++) {
		objects.setElementAt(wrap(objects.elementAt(index), session), index);
	}
	return objects;
}
}
