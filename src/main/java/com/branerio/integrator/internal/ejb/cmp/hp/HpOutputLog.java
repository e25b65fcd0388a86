/*
 * Output log that, for the application server log type, writes through the server's "ejbContainer"
 * log channel with INFO_PREFIX added to each message. When that channel is absent, it turns server
 * logging off and leaves logger null.
 */
package com.branerio.integrator.internal.ejb.cmp.hp;

import com.hp.mw.common.util.logging.LogChannel;
import com.hp.mw.common.util.logging.LogChannelFactory;
import com.hp.mw.common.util.logging.Logger;
import com.branerio.integrator.internal.ejb.cmp.CmpOutputLog;

public class HpOutputLog extends CmpOutputLog {

	protected Logger logger = null;

public HpOutputLog(int logType) {
  // Delegates with a null class name.
  this(logType,null);
}

public HpOutputLog(int logType,String className) {
  super(logType,className);
  
  // APP_SERVER routes output to the application server's log channel
  if (logType == APP_SERVER) {
	LogChannel channel = LogChannelFactory.getChannel( "ejbContainer" );
	if ( channel != null ) {
	  logger = channel.getLogger();
	} else {
	  // No channel means no logger, so server logging is switched off rather than left on with
	  // logger still null.
	  setShouldUseServerLogging(false);
	}
  }

}
/**
 * Levels other than debug, info and error are not logged.
 */
protected void basicAppServerLog(int level,String message) {
  if (level == DEBUG_LEVEL) 
	logger.debug(INFO_PREFIX + message);
  else if (level == INFO_LEVEL)
	logger.info(INFO_PREFIX + message);
  else if (level == ERROR_LEVEL)
	logger.error(INFO_PREFIX + message);
}
}
