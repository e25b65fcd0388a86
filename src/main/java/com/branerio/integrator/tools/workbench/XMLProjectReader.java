/*
 * Builds a Project from XML by parsing the whole document with DOM, then turning each descriptor
 * element into a Descriptor. Child elements of a descriptor add primary key fields, sequencing,
 * inheritance, mappings and named queries to it. read(String) opens a file and hands it to
 * read(Reader), which closes the reader once parsing ends. Every class name goes through
 * classNamed, so the default conversion manager decides how names resolve. Child elements with
 * other tag names are ignored.
 */
package com.branerio.integrator.tools.workbench;

import com.branerio.integrator.internal.helper.ConversionManager;
import com.branerio.integrator.mappings.DatabaseMapping;
import com.branerio.integrator.mappings.DirectToFieldMapping;
import com.branerio.integrator.mappings.ForeignReferenceMapping;
import com.branerio.integrator.mappings.OneToManyMapping;
import com.branerio.integrator.mappings.OneToOneMapping;
import com.branerio.integrator.publicinterface.Descriptor;
import com.branerio.integrator.queryframework.DatabaseQuery;
import com.branerio.integrator.queryframework.ObjectLevelReadQuery;
import com.branerio.integrator.queryframework.ReadAllQuery;
import com.branerio.integrator.queryframework.ReadObjectQuery;
import com.branerio.integrator.sessions.Project;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads a project from its XML form: a project element holding a descriptor element per class.
 * Class names resolve through the default conversion manager.
 */
public class XMLProjectReader {

public static Project read(String fileName) {
	try {
		// A missing file raises FileNotFoundException, an IOException, so it is reported here as
		// an IllegalArgumentException naming the file.
		return read(new FileReader(fileName));
	} catch (IOException exception) {
		throw new IllegalArgumentException("Cannot read the project file " + fileName, exception);
	}
}
public static Project read(Reader reader) {
	Element root;
	// Try-with-resources on the existing reader closes it whether parsing succeeds or fails.
	try (reader) {
		root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(reader)).getDocumentElement();
	} catch (Exception exception) {
		throw new IllegalArgumentException("Cannot parse the project XML: " + exception.getMessage(), exception);
	}
	Project project = new Project();
	// getElementsByTagName searches all descendants in document order, not only the root's direct
	// children.
	NodeList descriptors = root.getElementsByTagName("descriptor");
	for (int index = 0; index < descriptors.getLength(); index++) {
		project.addDescriptor(readDescriptor((Element) descriptors.item(index)));
	}
	return project;
}
protected static Class classNamed(String className) {
	return (Class) ConversionManager.getDefaultManager().convertObject(className, Class.class);
}
protected static Descriptor readDescriptor(Element element) {
	Descriptor descriptor = new Descriptor();
	descriptor.setJavaClass(classNamed(element.getAttribute("class")));
	// DOM getAttribute returns an empty string for an absent attribute, so a missing alias or
	// table is set as "".
	descriptor.setAlias(element.getAttribute("alias"));
	descriptor.setTableName(element.getAttribute("table"));
	// Only "true", in any letter case, makes the descriptor read-only; an absent or other value
	// gives false.
	descriptor.setReadOnly("true".equalsIgnoreCase(element.getAttribute("read-only")));
	NodeList children = element.getChildNodes();
	// getChildNodes gives only direct children, text and whitespace nodes included, which is why
	// only Element nodes are passed on.
	for (int index = 0; index < children.getLength(); index++) {
		Node node = children.item(index);
		if (node instanceof Element) {
			readPart(descriptor, (Element) node);
		}
	}
	return descriptor;
}
protected static void readPart(Descriptor descriptor, Element element) {
	String tag = element.getTagName();
	if (tag.equals("primary-key")) {
		// Each primary-key element appends one field name, so composite keys keep the order of
		// their elements.
		descriptor.getPrimaryKeyFieldNames().addElement(element.getAttribute("field"));
	} else if (tag.equals("sequencing")) {
		descriptor.setSequenceNumberName(element.getAttribute("name"));
		descriptor.setSequenceNumberFieldName(element.getAttribute("field"));
	} else if (tag.equals("inheritance")) {
		// With a parent attribute only the parent class is set; otherwise the indicator field and
		// the class-indicator entries are read.
		if (element.hasAttribute("parent")) {
			descriptor.getInheritancePolicy().setParentClass(classNamed(element.getAttribute("parent")));
		} else {
			descriptor.getInheritancePolicy().setClassIndicatorFieldName(element.getAttribute("indicator-field"));
			NodeList indicators = element.getElementsByTagName("class-indicator");
			for (int index = 0; index < indicators.getLength(); index++) {
				Element indicator = (Element) indicators.item(index);
				descriptor.getInheritancePolicy().addClassIndicator(classNamed(indicator.getAttribute("class")), indicator.getAttribute("value"));
			}
		}
	} else if (tag.equals("direct")) {
		DirectToFieldMapping mapping = new DirectToFieldMapping();
		mapping.setFieldName(element.getAttribute("field"));
		addMapping(descriptor, mapping, element);
	} else if (tag.equals("one-to-one")) {
		OneToOneMapping mapping = new OneToOneMapping();
		mapping.setForeignKeyFieldName(element.getAttribute("foreign-key"));
		addMapping(descriptor, mapping, element);
	} else if (tag.equals("one-to-many")) {
		OneToManyMapping mapping = new OneToManyMapping();
		mapping.setTargetForeignKeyFieldName(element.getAttribute("target-foreign-key"));
		addMapping(descriptor, mapping, element);
	} else if (tag.equals("query")) {
		descriptor.getQueryManager().addQuery(element.getAttribute("name"), readQuery(descriptor, element));
	}
}
protected static void addMapping(Descriptor descriptor, DatabaseMapping mapping, Element element) {
	mapping.setAttributeName(element.getAttribute("attribute"));
	// Reference class, private ownership and partner apply only to a ForeignReferenceMapping; a
	// direct mapping takes just the attribute name.
	if (mapping instanceof ForeignReferenceMapping) {
		ForeignReferenceMapping reference = (ForeignReferenceMapping) mapping;
		reference.setReferenceClass(classNamed(element.getAttribute("reference-class")));
		reference.setIsPrivateOwned("true".equalsIgnoreCase(element.getAttribute("private-owned")));
		// The partner is set only when the attribute is present.
		if (element.hasAttribute("partner")) {
			reference.setRelationshipPartnerAttributeName(element.getAttribute("partner"));
		}
	}
	descriptor.addMapping(mapping);
}
protected static DatabaseQuery readQuery(Descriptor descriptor, Element element) {
	// A type of "read-object" gives a ReadObjectQuery; any other type, or none, gives a
	// ReadAllQuery.
	ObjectLevelReadQuery query = "read-object".equals(element.getAttribute("type")) ? (ObjectLevelReadQuery) new ReadObjectQuery() : new ReadAllQuery();
	query.setReferenceClass(descriptor.getJavaClass());
	// When both are present, ejbql wins over sql.
	if (element.hasAttribute("ejbql")) {
		query.setEJBQLString(element.getAttribute("ejbql"));
	} else {
		query.setSQLString(element.getAttribute("sql"));
	}
	NodeList arguments = element.getElementsByTagName("argument");
	for (int index = 0; index < arguments.getLength(); index++) {
		Element argument = (Element) arguments.item(index);
		// Each argument adds its name and its class in the same step, so the two lists stay
		// index-aligned.
		query.addArgument(argument.getAttribute("name"));
		query.getArgumentTypes().addElement(classNamed(argument.getAttribute("type")));
	}
	return query;
}
}
