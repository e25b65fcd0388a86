package com.branerio.integrator.internal.ejb.cmp.hp;

import com.hp.mw.common.util.logging.LogChannel;
import com.hp.mw.common.util.logging.LogChannelFactory;
import com.hp.mw.common.util.logging.Logger;
import com.branerio.integrator.internal.ejb.cmp.CmpOutputLog;

public class HpOutputLog extends CmpOutputLog {

	protected Logger logger = null;

public HpOutputLog(int logType) {
  // No class name is passed on.
  this(logType,null);
}

public HpOutputLog(int logType,String className) {
  super(logType,className);
  
  // log type 2 routes output to the application server's log channel
  if (logType == 2) {
	LogChannel channel = LogChannelFactory.getChannel( "ejbContainer" );
	// Without an "ejbContainer" channel, server logging is turned off and logger stays null.
	if ( channel != null ) {
	  logger = channel.getLogger();
	} else {
	  setShouldUseServerLogging(false);
	}
  }

}
/**
 * Levels: 15 debug, 10 info, 5 error; other levels are not logged.
 */
protected void basicAppServerLog(int level,String message) {
  if (level == 15) 
	logger.debug(INFO_PREFIX + message);
  else if (level == 10)
	logger.info(INFO_PREFIX + message);
  else if (level == 5)
	logger.error(INFO_PREFIX + message);
}
}
