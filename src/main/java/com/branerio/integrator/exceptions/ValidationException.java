package com.branerio.integrator.exceptions;

/**
 * Raised when the library finds its model or its container in a state it cannot work with.
 */
public class ValidationException extends RuntimeException {

	public ValidationException(String message, Exception cause) {
		super(message, cause);
	}

	public static ValidationException ejbContainerExceptionRaised(Exception cause) {
		return new ValidationException("The EJB container raised an exception: " + cause, cause);
	}

	public static ValidationException missingDescriptor(String className) {
		return new ValidationException("No descriptor is found for " + className + ".", null);
	}
}
