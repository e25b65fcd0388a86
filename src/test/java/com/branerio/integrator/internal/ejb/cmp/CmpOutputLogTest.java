/*
 * Checks that CmpOutputLog writes only the entry parts its shouldPrint methods select and drops
 * entries below its logging level. With every part on, one entry gives the info prefix, the
 * formatted date and the identity hashes of session, thread and connection, joined by "--" before
 * the message. With parts off, a debug entry is dropped at the starting level, an error entry
 * prints its message and exception, and a debug entry appears once DEBUG_LEVEL is set.
 */
package com.branerio.integrator.internal.ejb.cmp;

import static org.junit.Assert.*;

import com.branerio.integrator.internal.databaseaccess.DatabaseAccessor;
import com.branerio.integrator.publicinterface.Session;
import com.branerio.integrator.sessions.SessionLogEntry;

import java.io.StringWriter;
import java.sql.SQLException;
import java.text.SimpleDateFormat;

import org.junit.Test;

public class CmpOutputLogTest {
	private static final String NL = System.lineSeparator();

	/** Prints all parts of an entry, or none. */
	static class PartsLog extends CmpOutputLog {
		boolean all;
		PartsLog() { super(SYSTEM_OUT); }
		public boolean shouldPrintDate() { return all; }
		public boolean shouldPrintSession() { return all; }
		public boolean shouldPrintThread() { return all; }
		public boolean shouldPrintConnection() { return all; }
	}

	@Test
	public void logsTheSelectedPartsOfAnEntryAtItsLevel() {
		PartsLog log = new PartsLog();
		StringWriter out = new StringWriter();
		log.setWriter(out);
		// An empty anonymous session suffices, since only its identity hash reaches the output.
		Session session = new Session() { };
		DatabaseAccessor connection = new DatabaseAccessor(null);
		SessionLogEntry entry = new SessionLogEntry(session, "SELECT 1", false, connection, null);
		log.all = true;
		log.log(entry);
		assertEquals(log.INFO_PREFIX + new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS").format(entry.getDate()) + "--Session("
				+ System.identityHashCode(session) + ")--Thread(" + System.identityHashCode(Thread.currentThread()) + ")--Connection("
				+ System.identityHashCode(connection) + ")--SELECT 1" + NL, out.toString());
		log.all = false;
		// Clearing the buffer leaves the second assertion only the later entries.
		out.getBuffer().setLength(0);
		log.log(new SessionLogEntry(session, "d1", true, connection, null));
		log.log(new SessionLogEntry(session, "x1", false, connection, new SQLException("boom")));
		log.setLoggingLevel(CmpOutputLog.DEBUG_LEVEL);
		log.log(new SessionLogEntry(session, "d2", true, connection, null));
		// d1 is absent because it was logged before the level was lowered.
		assertEquals(log.ERROR_PREFIX + "x1--java.sql.SQLException: boom" + NL + log.DEBUG_PREFIX + "d2" + NL, out.toString());
	}
}
