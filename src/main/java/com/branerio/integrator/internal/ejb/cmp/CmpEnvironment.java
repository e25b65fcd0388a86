package com.branerio.integrator.internal.ejb.cmp;

import com.branerio.integrator.ejb.DeploymentException;
import com.branerio.integrator.internal.databaseaccess.DatabaseAccessor;
import com.branerio.integrator.sessions.DatabaseLogin;

/**
 * Base class of cmp server environments. It sets up logging from system properties
 * and validates the license on initialization.
 */
public abstract class CmpEnvironment {
    /**
     * These are system property names read by the getters below.
     */
    protected static final String WDI_LICENSE_FILE = "wdi.license.file";
    protected static final String WDI_HOME_DIR="wdi.home";
    protected static final String WDI_LOG_DESTINATION="wdi.log.destination";
    protected static final String WDI_LOG_LEVEL="wdi.log.level";

    public static final String WDI_CONSOLE_DEST = "SYSOUT";
    public static final String WDI_SERVER_DEST = "SERVER";

    public static final String WDI_LOG_ERROR = "ERROR";
    public static final String WDI_LOG_INFO = "INFO";
    public static final String WDI_LOG_DEBUG = "DEBUG";


    /**
     * This field is static, so the most recent license failure is shared by every environment
     * instance.
     */
    protected static RuntimeException licenseValidationException = null;

     public void initialize()
    {
        // Each call appends another bracketed version, so calling initialize twice appends it
        // twice.
        DatabaseLogin.version = DatabaseLogin.version + " [" + this.getVersionString() + "]"; 
        this.initializeLog();
        // The log is set up before the license check, and a license failure propagates out of
        // initialize.
        this.validateLicense();
    }
    
   /**
     * Checks the licenses; on failure the exception is kept in licenseValidationException and thrown.
     */     
    protected void validateLicense(){
        String licenseFileName = this.getWdiLicenseFileName();
        if (licenseFileName==null)
            licenseFileName = DatabaseLogin.getIntegratorLicenseFile(); 
        try{ 
            DatabaseAccessor.checkForLicenses(this.getDeveloperFeature(),this.getRuntimeFeature(),this.getVersionNumberString(), licenseFileName);
        }catch(Error err){
            // A null file name is reported as "' '".
            CmpEnvironment.licenseValidationException = DeploymentException.errorValidatingLicense(licenseFileName==null ? "' '":licenseFileName, err.getMessage());
            throw CmpEnvironment.licenseValidationException;
        }
        // This checkin is reached only when the license check succeeded.
        DatabaseAccessor.lic.checkin();
    }
    /**
     *  Set the value for log destination
     *  e.g. option-value = "SYSOUT" means messages will be logged to System.out
     *       option-value = "SERVER" means the server environment will choose ejb logger
     *       else assume option-value is a log file path
     */
    protected void initializeLog()
    {        
        String desc = this.getWdiLogDestination();
        
        // An unset value or SYSOUT selects System.out and SERVER the server's log. Any other value
        // is taken as a log file path.
        if ((desc == null) || desc.equalsIgnoreCase(WDI_CONSOLE_DEST))
        {
            CmpOutputLog.setLog(this.newOutputLog(CmpOutputLog.SYSTEM_OUT, null));
        }
        else if (desc.equalsIgnoreCase(WDI_SERVER_DEST))
        {
            CmpOutputLog.setLog(this.newOutputLog(CmpOutputLog.APP_SERVER, null));
        }
        else
        {
            CmpOutputLog.setLog(this.newOutputLog(CmpOutputLog.FILE, desc));
        }        

        desc = this.getWdiLogLevel();
        
        // An unset value or INFO gives the info level. Any value other than INFO, ERROR or DEBUG
        // leaves the log's level unchanged.
        if ((desc == null) || (desc.equalsIgnoreCase(WDI_LOG_INFO)) )
        {
            CmpOutputLog.getLog().setLoggingLevel(CmpOutputLog.INFO_LEVEL);
            CmpOutputLog.getLog().log("Logging level set to INFO");
        }
        else if (desc.equalsIgnoreCase(WDI_LOG_ERROR))
        {
            CmpOutputLog.getLog().setLoggingLevel(CmpOutputLog.ERROR_LEVEL);
        }
        else if (desc.equalsIgnoreCase(WDI_LOG_DEBUG))
        {
            CmpOutputLog.getLog().setLoggingLevel(CmpOutputLog.DEBUG_LEVEL);
            CmpOutputLog.getLog().debug("Logging level set to DEBUG");
        }        
    }
   
    /**
     * Subclasses can override this factory to supply their own log type.
     */
    protected CmpOutputLog newOutputLog(int destConst, String fileName){
        return new CmpOutputLog(destConst, fileName);
    }
    //methods with specific environment information
    /** Return the version string of integrator.
    * @return Full version string of integrator
    */
    public abstract String getVersionString();
    /** Return the version number string of integrator.
    * @return Full version number string of integrator
    */
    public abstract String getVersionNumberString();
    /** Return the Integrator development feature code.
    * @return development feature code
    */
    public abstract String getDeveloperFeature();
    /** Return the Integrator runtime feature code.
    * @return runtime feature code
    */
    public abstract String getRuntimeFeature();
    
    /**
     * INTERNAL:
     * Returns the system property holding the file path for the wdi license
     */
    public String getWdiLicenseFileName()
    {
        return System.getProperty(WDI_LICENSE_FILE);
    }
    /**
    * INTERNAL:
    * Returns the system property holding the wdi home directory
    */
    public String getWdiHomeDir()
    {
        return System.getProperty(WDI_HOME_DIR);
    }
    /**
     * INTERNAL: 
     */
    public String getWdiLogDestination()
    {
        return System.getProperty(WDI_LOG_DESTINATION);
    }
    /**
     * INTERNAL: 
     */
    public String getWdiLogLevel()
    {
        return System.getProperty(WDI_LOG_LEVEL);
    }   
}
