/*
 * Parses wdi-ejb-jar descriptors through class loaders with no parent, so only the given directory
 * is searched, and checks the values read from them. Elements that are present come back as their
 * values and absent optional ones as null. A missing descriptor, or one that fails the DTD, is a
 * DeploymentException naming the file. A doctype with only a system id is read through that id.
 */
package com.branerio.integrator.internal.ejb.cmp.hp;

import static org.junit.Assert.*;

import com.branerio.integrator.ejb.DeploymentException;

import example.ExampleContainer;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.junit.Test;

public class HpWdiCmpDomTest {

	@Test
	public void readsTheDescriptorThroughTheLoader() throws Exception {
		File dir = ExampleContainer.writeDescriptor(Files.createTempDirectory("t23").toFile(),
				"<wdi-ejb-jar><session><name>T23Project</name><project-xml>t23/project.xml</project-xml>"
				+ "<login><datasource>jdbc/T23</datasource><non-jts-datasource>jdbc/T23Plain</non-jts-datasource>"
				+ "<should-bind-all-parameters>true</should-bind-all-parameters>"
				+ "<uses-byte-array-binding>false</uses-byte-array-binding></login>"
				+ "<cache-synchronization><is-asynchronous> TRUE </is-asynchronous></cache-synchronization>"
				+ "<enable-logging>yes</enable-logging><customization-class>t23.Custom</customization-class></session></wdi-ejb-jar>");
		// A null parent keeps resources on the test classpath out of the lookup.
		HpWdiCmpDom dom = new HpWdiCmpDom(new URLClassLoader(new URL[] { dir.toURI().toURL() }, null));
		assertEquals("T23Project", dom.getProjectId());
		assertEquals("t23/project.xml", dom.getProjectFileName());
		// Only project-xml was given, so there is no project class.
		assertNull(dom.getProjectClass());
		assertEquals("jdbc/T23", dom.getProjectDataSource());
		assertEquals("jdbc/T23Plain", dom.getNonJtsDataSource());
		assertEquals("t23.Custom", dom.getCustomizationClass());
		// Boolean settings come back as Boolean objects, or null when the element is absent.
		assertEquals(Boolean.TRUE, dom.shouldBindAllParameters());
		assertEquals(Boolean.FALSE, dom.shouldUseByteArrayBinding());
		assertNull(dom.shouldUseStringBinding());
		assertTrue(dom.cacheSyncEnabled());
		// The padded TRUE is still read as true.
		assertEquals(Boolean.TRUE, dom.isAsynchronous());
		assertNull(dom.removeConnectionOnError());
		// enable-logging with the text yes reads as false.
		assertEquals(Boolean.FALSE, dom.shouldLogMessages());
		assertNull(dom.shouldLogDebug());
		// An absent use-remote-relationships reads as false.
		assertFalse(dom.shouldUseRemoteRelationships());
	}

	@Test
	public void aMissingDescriptorOrOneThatFailsTheDtdIsADeploymentException() throws Exception {
		File invalid = ExampleContainer.writeDescriptor(Files.createTempDirectory("t23").toFile(),
				"<wdi-ejb-jar><session><name>T23Invalid</name></session></wdi-ejb-jar>");
		// First an empty path, where no descriptor is found, then a descriptor that has only a
		// name.
		for (URL[] path : new URL[][] { {}, { invalid.toURI().toURL() } }) {
			try {
				new HpWdiCmpDom(new URLClassLoader(path, null));
				fail();
			} catch (DeploymentException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("wdi-ejb-jar.xml"));
			}
		}
	}

	@Test
	public void aDoctypeWithOnlyASystemIdIsReadThroughThatId() throws Exception {
		File dir = Files.createTempDirectory("t23").toFile();
		File dtd = new File(dir, HpWdiCmpDom.CMP_DTD_NAME);
		// The DTD is copied next to the descriptor so the system id points to a readable file.
		Files.copy(getClass().getResourceAsStream("/" + HpWdiCmpDom.CMP_DTD_NAME), dtd.toPath());
		new File(dir, "META-INF").mkdirs();
		Files.writeString(new File(dir, "META-INF/wdi-ejb-jar.xml").toPath(), "<!DOCTYPE wdi-ejb-jar SYSTEM \"" + dtd.toURI()
				+ "\"><wdi-ejb-jar><session><name>T23System</name><project-xml>p.xml</project-xml><login><datasource>jdbc/T23</datasource></login></session></wdi-ejb-jar>");
		assertEquals("T23System", new HpWdiCmpDom(new URLClassLoader(new URL[] { dir.toURI().toURL() }, null)).getProjectId());
	}
}
