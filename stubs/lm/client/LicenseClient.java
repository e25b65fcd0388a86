/*
 * Stand-in for the licence manager's client, written for this project; it is not the licence
 * manager's code. There is no licence server here, so every checkout is refused.
 */
package lm.client;

public class LicenseClient {

/**
 * Asks for a licence of the feature; the stand-in always refuses, naming the feature.
 */
public void checkout(String feature, String version, String licenseFile) {
	throw new SecurityException("Licence for feature " + feature + " version " + version
		+ " refused: no licence server is available (licence file: " + licenseFile + ")");
}

/**
 * Releases the licences checked out.
 */
public void checkin() {
}
}
