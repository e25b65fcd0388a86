/*
 * Checks that starting the default CMP environment sets up the shared log from system properties,
 * then refuses the licence, and that a second start throws the same refusal again. Each test sends
 * System.out into a buffer in capture. In restore it puts the stream back, clears the three
 * properties, drops the shared log and reinstalls the licensed environment that start removed. The
 * last test runs the example main class in a child JVM and expects it to stop at the refusal.
 */
package com.branerio.integrator.internal.ejb.cmp.hp;

import static org.junit.Assert.*;

import com.branerio.integrator.ejb.DeploymentException;
import com.branerio.integrator.internal.ejb.cmp.CmpOutputLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HpCmpEnvironmentTest {
	/**
	 * Order matters: start pairs index 0 with the destination, 1 with the level and 2 with the
	 * licence file.
	 */
	private static final String[] PROPERTIES = { "wdi.log.destination", "wdi.log.level", "wdi.license.file" };
	private static final String NL = System.lineSeparator();
	/**
	 * Kept at construction, before capture replaces System.out, so restore can put the real stream
	 * back.
	 */
	private final PrintStream out = System.out;
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	/**
	 * Lets expected output be built from the prefixes the log class defines, not from copies of
	 * them.
	 */
	private static final Prefixes LOG = new Prefixes();

	/** The log's line prefixes, as the log itself writes them. */
	private static class Prefixes extends CmpOutputLog {
		/**
		 * Subclassing gives access to the prefix constants, read here as instance fields.
		 */
		final String info = INFO_PREFIX, debug = DEBUG_PREFIX, error = ERROR_PREFIX;
		Prefixes() { super(SYSTEM_OUT); }
	}

	@Before
	public void capture() {
		// Autoflush is on so each printed line is in the buffer before the assertions read it.
		System.setOut(new PrintStream(printed, true));
	}

	@After
	public void restore() {
		System.setOut(out);
		for (String p : PROPERTIES) System.clearProperty(p);
		CmpOutputLog.setLog(null);
		LicensedEnvironment.install();
	}

	/** Starts the environment with the given settings; the licence must be refused, the same way twice. */
	private void start(String destination, String level) {
		LicensedEnvironment.uninstall();
		String[] values = { destination, level, "/opt/t23/licence.dat" };
		for (int i = 0; i < 3; i++) {
			// A null value clears the property, so start(null, ...) runs with no destination set.
			if (values[i] == null) System.clearProperty(PROPERTIES[i]); else System.setProperty(PROPERTIES[i], values[i]);
		}
		try {
			HpCmpEnvironment.initializeDefault();
			fail("licence accepted");
		} catch (DeploymentException e) {
			// The refusal must name the licence path given in the third property.
			assertTrue(e.getMessage(), e.getMessage().contains("/opt/t23/licence.dat"));
			try {
				HpCmpEnvironment.initializeDefault();
				fail("second start accepted");
			} catch (DeploymentException again) {
				// The second start must throw the very same exception object.
				assertSame(e, again);
			}
		}
	}

	@Test
	public void setsTheLogFromTheSystemPropertiesThenRefusesTheLicence() throws Exception {
		// With no destination the error line goes to System.out, and it becomes the first captured
		// line.
		start(null, "ERROR");
		assertEquals(CmpOutputLog.ERROR_LEVEL, CmpOutputLog.getLog().getLoggingLevel());
		CmpOutputLog.getLog().error("e1");
		// The switch to DEBUG logs its own level change with the debug prefix, which is the second
		// captured line.
		start("SYSOUT", "DEBUG");
		assertEquals(CmpOutputLog.DEBUG_LEVEL, CmpOutputLog.getLog().getLoggingLevel());
		File file = File.createTempFile("t23", ".log");
		file.deleteOnExit();
		// A file path as destination sends the INFO announcement to the file, not to the buffer.
		start(file.getPath(), "INFO");
		assertEquals(CmpOutputLog.INFO_LEVEL, CmpOutputLog.getLog().getLoggingLevel());
		// Closing the writer flushes the file before it is read back.
		CmpOutputLog.getLog().getWriter().close();
		assertEquals(LOG.error + "e1" + NL + LOG.debug + "Logging level set to DEBUG" + NL, printed.toString());
		assertEquals(LOG.info + "Logging level set to INFO" + NL, new String(Files.readAllBytes(file.toPath())));
	}

	@Test
	public void serverDestinationWritesToTheEjbContainerChannel() {
		start("SERVER", "DEBUG");
		CmpOutputLog.getLog().log("i1");
		CmpOutputLog.getLog().error("e1");
		// With SERVER, each line is tagged with the ejbContainer channel and its level, while the
		// log's own prefix stays the info prefix, even for the error line.
		assertEquals("[ejbContainer] DEBUG: " + LOG.info + "Logging level set to DEBUG" + NL + "[ejbContainer] INFO: " + LOG.info + "i1" + NL
				+ "[ejbContainer] ERROR: " + LOG.info + "e1" + NL, printed.toString());
	}

	@Test
	public void exampleRunAsUsersRunItStopsAtTheLicenceRefusal() throws Exception {
		// Child JVM with this test's classpath; stderr is merged so the assertion messages show
		// all output.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"example.ExampleMain").redirectErrorStream(true).start();
		String text = new String(p.getInputStream().readAllBytes());
		// Exit status 1 is required; the captured output is the failure message.
		assertEquals(text, 1, p.waitFor());
		assertTrue(text, text.contains("Licence check refused"));
	}
}
