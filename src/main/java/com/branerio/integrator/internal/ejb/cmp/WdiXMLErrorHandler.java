package com.branerio.integrator.internal.ejb.cmp;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * Error handler of the deployment descriptor parser: warnings go to the log, errors stop the
 * parse.
 */
public class WdiXMLErrorHandler implements ErrorHandler {

	public void warning(SAXParseException exception) {
		CmpOutputLog.getLog().log("Deployment descriptor warning at line " + exception.getLineNumber() + ": " + exception.getMessage());
	}

	public void error(SAXParseException exception) throws SAXParseException {
		throw exception;
	}

	public void fatalError(SAXParseException exception) throws SAXParseException {
		throw exception;
	}
}
