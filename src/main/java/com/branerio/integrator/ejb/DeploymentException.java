/*
 * Unchecked, so deployment code can throw it without declaring it. The static factories each build
 * the message for one kind of failure; those given a cause keep it and append its toString to the
 * message, and the rest pass null.
 */
package com.branerio.integrator.ejb;

/**
 * Raised when a CMP deployment fails: licence, deployment descriptor, project, data source or
 * customization.
 */
public class DeploymentException extends RuntimeException {

	/**
	 * The cause may be null.
	 */
	public DeploymentException(String message, Exception cause) {
		// With a null cause, getCause returns null.
		super(message, cause);
	}

	public static DeploymentException errorValidatingLicense(String licenseFile, String reason) {
		// E.g. errorValidatingLicense("a.lic", "expired") gives "Error validating the license file
		// a.lic: expired".
		return new DeploymentException("Error validating the license file " + licenseFile + ": " + reason, null);
	}

	public static DeploymentException noSuchProjectIdentifier(String identifier) {
		return new DeploymentException("No project is deployed with the identifier " + identifier + ".", null);
	}

	public static DeploymentException noProjectSpecified() {
		return new DeploymentException("The deployment descriptor names neither a project file nor a project class.", null);
	}

	public static DeploymentException errorCreatingProject(Exception cause) {
		// The message embeds the cause's toString, e.g. "Error creating the project:
		// java.lang.ClassNotFoundException: X".
		return new DeploymentException("Error creating the project: " + cause, cause);
	}

	public static DeploymentException errorConnectingToDataSource(String dataSourceName, Exception cause) {
		return new DeploymentException("Error connecting to the data source " + dataSourceName + ": " + cause, cause);
	}

	/**
	 * Relationships through remote interfaces need the bean to have a remote interface.
	 */
	public static DeploymentException cantUseRemoteRelationships(String beanClassName) {
		return new DeploymentException("The bean " + beanClassName + " has no remote interface, so it cannot use remote relationships.", null);
	}

	/**
	 * Relationships through local interfaces need the bean to have a local interface.
	 */
	public static DeploymentException cantUseLocalRelationships(String beanClassName) {
		return new DeploymentException("The bean " + beanClassName + " has no local interface, so it cannot use local relationships.", null);
	}

	public static DeploymentException errorRunningCustomization(String customization, Exception cause) {
		return new DeploymentException("Error running the deployment customization " + customization + ": " + cause, cause);
	}

	public static DeploymentException errorCreatingCustomization(String className, Exception cause) {
		return new DeploymentException("Error creating the deployment customization " + className + ": " + cause, cause);
	}

	public static DeploymentException noDeploymentDescriptor(String fileName) {
		return new DeploymentException("The deployment descriptor " + fileName + " was not found.", null);
	}

	public static DeploymentException errorInDeploymentDescriptor(String fileName, Exception cause) {
		return new DeploymentException("Error in the deployment descriptor " + fileName + ": " + cause, cause);
	}
}
