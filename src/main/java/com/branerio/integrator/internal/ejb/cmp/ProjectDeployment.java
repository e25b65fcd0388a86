/*
 * Deploys CMP beans against a persistence project and keeps one deployment object per session name
 * in a static registry, creating it from a configurable subclass. The first deployEJB call reads
 * the project, builds a ServerSession with a cloned write and read login, and registers the
 * session with SessionManager. It then swaps abstract bean classes for generated subclasses in
 * descriptors, mappings and class-indicator tables, and logs in with optional customization hooks.
 * After login it re-initializes mappings of child descriptors. Every later call only binds the
 * calling persistence manager's descriptor. Any runtime failure undeploys, which also resets the
 * UOWManager for the same identifier.
 */
package com.branerio.integrator.internal.ejb.cmp;

import com.branerio.integrator.descriptors.WrapperPolicy;
import com.branerio.integrator.ejb.DeploymentException;
import com.branerio.integrator.ejb.cmp.DeploymentCustomization;
import com.branerio.integrator.exceptions.ValidationException;
import com.branerio.integrator.internal.descriptors.AttributeAccessor;
import com.branerio.integrator.internal.ejb.cmp.api.BeanMetaData;
import com.branerio.integrator.internal.helper.ConversionManager;
import com.branerio.integrator.jndi.JNDIConnector;
import com.branerio.integrator.mappings.AggregateMapping;
import com.branerio.integrator.mappings.DatabaseMapping;
import com.branerio.integrator.mappings.ForeignReferenceMapping;
import com.branerio.integrator.publicinterface.Descriptor;
import com.branerio.integrator.publicinterface.InheritancePolicy;
import com.branerio.integrator.publicinterface.Session;
import com.branerio.integrator.sessions.DatabaseLogin;
import com.branerio.integrator.sessions.Project;
import com.branerio.integrator.threetier.ServerSession;
import com.branerio.integrator.tools.builderreader.ProjectReadSpecification;
import com.branerio.integrator.tools.builderreader.ProjectReader;
import com.branerio.integrator.tools.builderreader.ProjectSpecification;
import com.branerio.integrator.tools.sessionmanagement.SessionManager;
import com.branerio.integrator.tools.workbench.XMLProjectReader;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * INTERNAL:
 *
 * This class provides the logic for the simplified deployment of an enterprise
 * beans and related deployment descriptors.
 */
public abstract class ProjectDeployment {
    
    // Key is String project identifier, value is deployed project instance.
    protected static Hashtable deployedProjects;
    
    // Must be a subclass of ProjectDeployment.
    protected static Class deploymentClass;
    
    /**
     * Session name this deployment is known by; it is the key in the static registry, in
     * SessionManager and in UOWManager, so all three stay in step.
     */
    protected String projectIdentifier;
    
    /**
     * Deployment settings, set only during the first deployEJB call; the configuration methods
     * read it and assume it is non-null.
     */
    protected WdiCmpDom wdiCmpDom;
    /**
     * Becomes true only after the whole one-time setup succeeds, so a failed setup is retried on
     * the next deployEJB.
     */
    protected boolean isInitialized;
    /**
     * Server session built by configureSession; null until then and after a failed setup that
     * never reached it.
     */
    protected ServerSession session;
    
/**
 * INTERNAL:
 */
protected abstract void setExternalTransactionControllerAndListener(Session session);
/**
 * INTERNAL:
 *
 * Returns the generated CMP subclass for the given class, or null if there is none.
 */
protected abstract Class getCMPSubclass(Class originalClass, String sessionName);
/**
 * INTERNAL:
 */
protected abstract String getWdiHomeDir();
/**
 * INTERNAL:
 */
protected void initializeCacheSynchronization() {
}
/**
 * INTERNAL:
 */
public static Hashtable getDeployedProjects() {
    // Created lazily on first access rather than at class load.
    if (deployedProjects == null) {
        deployedProjects = new Hashtable();
    }
            
    return deployedProjects;
}
/**
 * INTERNAL:
 */
public static Class getProjectDeploymentClass() {
    return deploymentClass;
}
/**
 * INTERNAL:
 */
public static void setProjectDeploymentClass(Class aClass) {
    deploymentClass = aClass;
}
/**
 * INTERNAL:
 */
public static synchronized ProjectDeployment getDeploymentFor(String sessionName) {
    // One instance per session name, so every persistence manager using the same name shares the
    // deployment; the method is synchronized so two callers cannot each create and register one.
    ProjectDeployment deployment = (ProjectDeployment)getDeployedProjects().get(sessionName);

    if(deployment == null) {
        try {
            // Any failure here, including an unset deployment class, makes the method return null
            // without registering anything.
            deployment = (ProjectDeployment)getProjectDeploymentClass().newInstance();
        } catch(Exception e) {
            return null;
        }

        deployment.setProjectIdentifier(sessionName);
        getDeployedProjects().put(sessionName, deployment);
    }
            
    return deployment;
}
/**
 * INTERNAL:
 * Support undeploying after failed deploy.
 */
public void undeploy() {
    CmpOutputLog.getLog().debug("ProjectDeployment.undeploy enter");
    String ident = this.getProjectIdentifier();
    // Looks up the registered instance for this identifier, not this object, so undeploy acts on
    // whatever is registered under the name.
    ProjectDeployment deployment = (ProjectDeployment)getDeployedProjects().get(ident);

    if (deployment != null) {
        ServerSession serverSession = deployment.getSession();
    
        if(serverSession != null) {
            // Log out first, then release the units of work held by the UOWManager and drop the
            // session from SessionManager, so later lookups by this name find nothing.
            serverSession.logout();
            UOWManager.resetManagerFor(ident);
            SessionManager.getManager().getSessions().remove(ident);
        }

        // Removing the entry means the next getDeploymentFor with this name creates a fresh,
        // uninitialized deployment.
        getDeployedProjects().remove(ident);
    }
            
    CmpOutputLog.getLog().debug("ProjectDeployment.undeploy return");
}
/**
 * INTERNAL:
 */
public boolean isInitialized() {
    return isInitialized;
}
/**
 * INTERNAL:
 */
protected void setIsInitialized(boolean value) {
    this.isInitialized = value;
}
/**
 * INTERNAL:
 */
public  String getProjectIdentifier() {
    return this.projectIdentifier;
}
/**
 * INTERNAL:
 */
public void setProjectIdentifier(String id) {
    this.projectIdentifier = id;
}
/**
 * INTERNAL:
 */
protected WdiCmpDom getCmpDom() {
    return this.wdiCmpDom;
}
/**
 * INTERNAL:
 */
protected void setCmpDom(WdiCmpDom aDOM) {
    this.wdiCmpDom = aDOM;
}
/**
 * INTERNAL:
 */
protected void configureSession() {
    // The project's own login is changed in place (credentials removed, binding options, external
    // pooling and transaction control) before it is cloned, so both session logins inherit those
    // settings.
    Project project = readProject();

    configureLogin(project.getLogin());

    DatabaseLogin writeLogin = (DatabaseLogin)project.getLogin().clone();

    // The write login clone drops external transaction control that configureLogin just switched
    // on; configureReadLogin then sees it in that state.
    writeLogin.dontUseExternalTransactionController();
    configureReadLogin(writeLogin);

    // The read login is cloned after the read-login hook has run, so it carries whatever that hook
    // changed on the write login.
    DatabaseLogin readLogin = (DatabaseLogin)writeLogin.clone();

    readLogin.dontUseExternalTransactionController();

    ServerSession serverSession = new ServerSession(project, 0, 0, writeLogin, readLogin);
    serverSession.setName(getCmpDom().getProjectId());
    // Must run after the session exists, because subclasses attach the transaction controller and
    // listener to this session.
    setExternalTransactionControllerAndListener(serverSession);
    serverSession.setSessionLog(CmpOutputLog.getLog());

    // Only change logging if it is set, otherwise it could
    // override a value from the Project.
    Boolean logMessages = getCmpDom().shouldLogMessages();
    // A null value leaves the project's own logging choice untouched.
    if (logMessages != null) {
        if (logMessages.booleanValue()) {
            serverSession.logMessages();
        } else {
            serverSession.dontLogMessages();
        }
    }

    // As with logMessages, null means keep the existing debug setting.
    Boolean logDebug = getCmpDom().shouldLogDebug();
    if (logDebug != null) {
        serverSession.getSessionLog().setShouldLogDebug(logDebug);
    }
            
    // Registered under the project identifier, which is the key undeploy later removes.
    this.setSession(serverSession);
    SessionManager.getManager().getSessions().put(getProjectIdentifier(), serverSession);
}
/**
 * INTERNAL:
 */
protected void configureLoginFromDescriptor(DatabaseLogin databaseLogin) {
    // Each of the three settings is tri-state: null keeps the project's value, and TRUE or FALSE
    // forces it on or off.
    Boolean doBind = getCmpDom().shouldBindAllParameters();

    if (doBind != null) {
        if (doBind.booleanValue()) {
            databaseLogin.bindAllParameters();
        } else {
            databaseLogin.dontBindAllParameters();
        }
    }

    Boolean useBytes = getCmpDom().shouldUseByteArrayBinding();

    if (useBytes != null) {
        if (useBytes.booleanValue()) {
            databaseLogin.useByteArrayBinding();
        } else {
            databaseLogin.dontUseByteArrayBinding();
        }
    }

    Boolean useStrings = getCmpDom().shouldUseStringBinding();

    if (useStrings != null) {
        if (useStrings.booleanValue()) {
            databaseLogin.useStringBinding();
        } else {
            databaseLogin.dontUseStringBinding();
        }
    }
}
/**
 * INTERNAL:
 */
protected void configureLogin(DatabaseLogin databaseLogin) {
    // Remove the credentials from the login properties.
    databaseLogin.getProperties().remove("user");
    // Stripping user and password means connections rely on the externally pooled source, whose
    // credentials are held outside the login.
    databaseLogin.getProperties().remove("password");

    configureLoginFromDescriptor(databaseLogin);
    // Always use external connection pooling and transaction control.
    databaseLogin.useExternalConnectionPooling();
    // Switched on after the descriptor settings, so no descriptor option can turn external pooling
    // or transaction control off on this login.
    databaseLogin.useExternalTransactionController();
}
/**
 * INTERNAL:
 */
protected void configureDataSource(DatabaseLogin databaseLogin, String jndiName) {
    if (jndiName != null) {
        try {
            // The JNDI lookup is deferred to the connector; only creating the initial context can
            // fail here, and that failure is wrapped in a DeploymentException.
            Context context = new InitialContext();
            databaseLogin.setConnector(new JNDIConnector(context, jndiName));
        } catch(NamingException ne) {
            throw DeploymentException.errorConnectingToDataSource(jndiName, ne);
        }

    } else {
        // A missing JNDI name is reported through the same exception as a failed connection.
        throw DeploymentException.errorConnectingToDataSource(jndiName, new NullPointerException());
    }
}
/**
 * INTERNAL:
 */
protected void configureReadLogin(DatabaseLogin databaseLogin) {
// Hook for subclasses.
}
/**
 * INTERNAL:
 */
protected Project readProject() {
    String projectName = getCmpDom().getProjectFileName();
    String projectClassName = getCmpDom().getProjectClass();
        
    // Only load whichever is set.
    Object projectObj = null;

    // A project class name wins over a file name when both are set.
    if (projectClassName == null && projectName == null) {
        throw DeploymentException.noProjectSpecified();
    } else if(projectClassName != null) {
        try {
            // The class is resolved through the conversion manager from its name and must have an
            // accessible no-argument constructor.
            Class projectClass = (Class)ConversionManager.getDefaultManager().convertObject(projectClassName, Class.class);

            return (Project)projectClass.newInstance();
        } catch (Exception exc) {
            throw DeploymentException.errorCreatingProject(exc);
        }
    } else if (projectName.toLowerCase().endsWith(".project")) {
        ProjectReadSpecification projectReadSpec = getProjectReadSpecFor(getWdiHomeDir(), projectName);

        projectObj = ProjectReader.read(projectReadSpec);
    } else {
        // For XML, a classpath resource with that name is tried first; only if none exists is the
        // name resolved as a file under the home directory.
        InputStream resource = ConversionManager.getDefaultLoader().getResourceAsStream(projectName);
                
        if (resource != null) { 
            projectObj = XMLProjectReader.read(new InputStreamReader(resource));
        } else {
            projectObj = XMLProjectReader.read(getFilePath(getWdiHomeDir(), projectName));
        }
    }

    return (Project)projectObj;
}
/**
 * INTERNAL:
 */
protected ProjectReadSpecification getProjectReadSpecFor(String wdiHomeDir, String projectName) {
    // Example: home "/opt/wdi" with "app/x.project" gives "/opt/wdi/app/x.project", while an
    // absolute name or a null home keeps the name unchanged.
    String fullProjectName = (((new File(projectName)).isAbsolute()) || wdiHomeDir == null) ? projectName : wdiHomeDir + "/" + projectName;

    ProjectReadSpecification projectReadSpec = new ProjectReadSpecification(fullProjectName);

    if (wdiHomeDir != null) {
        // The home directory is also a search path so the reader can find files the project refers
        // to.
        projectReadSpec.addSearchPath(new File(wdiHomeDir).getPath());
    }

    return projectReadSpec;
}
/**
 * INTERNAL:
 */
protected String getFilePath(String theDir, String path) {
    // Example: theDir "/opt/wdi" with path "a.xml" gives "/opt/wdi/a.xml"; an absolute path is
    // returned as is. With a null theDir the path resolves against the working directory.
    File file = new File(path);

    if (file.isAbsolute()) {
        return file.getAbsolutePath();
    } else {
        return (new File(theDir, path)).getAbsolutePath();
    }
}
/**
 * INTERNAL:
 */
public void configureDescriptor(PersistenceManagerBase persistenceManager) {
    Session session = getSession();
    BeanMetaData bmd = persistenceManager.getBeanMetaData();
    CmpOutputLog.getLog().debug("ProjectDeployment.configureDescriptor enter", bmd.getAbstractBeanClass());

    // The descriptor is found by the abstract bean class; after
    // adjustDescriptorsToContainConcreteClasses it is also registered under the generated class.
    Descriptor descriptor = session.getDescriptor(bmd.getAbstractBeanClass());

    if(descriptor == null) {
        throw ValidationException.missingDescriptor(bmd.getAbstractBeanClass().toString());
    }

    // Beans are created by the persistence manager's EJB factory through its createBean method,
    // and copies are made by calling clone; both policies need the session to initialize.
    descriptor.getInstantiationPolicy().useFactoryInstantiationPolicy(persistenceManager.getEJBFactory(), "createBean");
    descriptor.getInstantiationPolicy().initialize(session);
    descriptor.getCopyPolicy().setMethodName("clone");
    descriptor.getCopyPolicy().initialize(session);

    if(persistenceManager.isEJB20()) {
        WrapperPolicy localWrapperPolicy = persistenceManager.getLocalWrapperPolicy();
        WrapperPolicy remoteWrapperPolicy = persistenceManager.getRemoteWrapperPolicy();

        // For EJB 2.0 beans the descriptor flag picks local or remote wrapping, and the chosen
        // wrapper policy must exist or deployment fails.
        if(getCmpDom().shouldUseRemoteRelationships()) {
            if(remoteWrapperPolicy == null) {
                throw DeploymentException.cantUseRemoteRelationships(bmd.getAbstractBeanClass().getName());
            }

            descriptor.setWrapperPolicy(remoteWrapperPolicy);
            // Registering the same descriptor under the implementation class lets lookups by the
            // wrapper's class find it.
            session.getDescriptors().put(bmd.getRemoteImplClass(), descriptor);
        } else {
            if(localWrapperPolicy == null) {
                throw DeploymentException.cantUseLocalRelationships(bmd.getAbstractBeanClass().getName());
            }

            descriptor.setWrapperPolicy(localWrapperPolicy);
            session.getDescriptors().put(bmd.getLocalImplClass(), descriptor);
        }
    } else {
        // Beans that are not EJB 2.0 always use the remote wrapper policy, with no null check.
        descriptor.setWrapperPolicy(persistenceManager.getRemoteWrapperPolicy());
        session.getDescriptors().put(bmd.getRemoteImplClass(), descriptor);
    }

    CmpOutputLog.getLog().debug("ProjectDeployment.configureDescriptor return");
}
/**
 * INTERNAL:
 * the abstract bean class for each hand-deployed descriptor is replaced with
 * the name of the appropriate generated cmp implementation class.
 */
public void adjustDescriptorsToContainConcreteClasses() {
    CmpOutputLog.getLog().debug("ProjectDeployment.adjustDescriptorsToContainConcreteClasses enter");
    Session session = getSession();
    String sessionName = session.getName();
    Enumeration descriptorsEnum = session.getDescriptors().elements();
    // Descriptors to be registered again under their concrete classes.
    Hashtable descriptorsToBeAdded = new Hashtable();

    while(descriptorsEnum.hasMoreElements()) {
        Descriptor descriptor = (Descriptor)descriptorsEnum.nextElement();
        Class abstractClass = descriptor.getJavaClass();

        CmpOutputLog.getLog().debug("configuring descriptor", descriptor, abstractClass);
        // A null result means no generated subclass exists, and the descriptor keeps its class.
        Class derivedClass = getCMPSubclass(abstractClass, sessionName);
                
        if(derivedClass != null) {
            CmpOutputLog.getLog().debug("concrete class", derivedClass);
            descriptor.setJavaClass(derivedClass);
            descriptorsToBeAdded.put(derivedClass, descriptor);
        }

        // Run for every descriptor, whether or not its own class changed, because indicator tables
        // can name other classes.
        adjustDescriptorForInheritance(descriptor);

        Enumeration mappings = descriptor.getMappings().elements();

        while (mappings.hasMoreElements()) {
            DatabaseMapping mapping = (DatabaseMapping)mappings.nextElement();

            // Only foreign-reference and aggregate mappings name another class, so only those get
            // their reference class redirected.
            if(mapping.isForeignReferenceMapping()) {
                ForeignReferenceMapping frm = (ForeignReferenceMapping)mapping;
                derivedClass = getCMPSubclass(frm.getReferenceClass(), sessionName);

                if(derivedClass != null) {
                    CmpOutputLog.getLog().debug("setting ref class of foreign ref mapping", mapping, derivedClass);
                    frm.setReferenceClass(derivedClass);
                }
            } else if(mapping.isAggregateMapping()) {
                AggregateMapping am = (AggregateMapping)mapping;
                derivedClass = getCMPSubclass(am.getReferenceClass(), sessionName);

                if(derivedClass != null) {
                    CmpOutputLog.getLog().debug("setting ref class of aggregate mapping", mapping, derivedClass);
                    am.setReferenceClass(derivedClass);
                }
            }
        }
    }

    session.getDescriptors().putAll(descriptorsToBeAdded);
    CmpOutputLog.getLog().debug("ProjectDeployment.adjustDescriptorsToContainConcreteClasses return");
}
/**
 * INTERNAL:
 * Needed to change the class indicator field, since the pointed
 * to generated classes have the wrong name otherwise.
 */
protected void adjustDescriptorForInheritance(Descriptor descriptor) {
    if (descriptor.hasInheritance()) {
        InheritancePolicy iPolicy = descriptor.getInheritancePolicy();
        CmpOutputLog.getLog().debug("desc has inheritance policy", iPolicy);

        // Child descriptors, class-extraction methods and class-name indicators have no
        // class-keyed table to rewrite, so they are left alone.
        if(iPolicy.isChildDescriptor() || 
           (iPolicy.getClassExtractionMethodName() != null) ||
           iPolicy.shouldUseClassNameAsIndicator()) {
            return;
        }

        Hashtable newTable = new Hashtable();
        Hashtable oldTable = iPolicy.getClassIndicatorMapping();
        Enumeration keys = oldTable.keys();
        String sessionName = getSession().getName();
                
        while(keys.hasMoreElements()) {
            // The indicator table maps in both directions; only Class keys are processed, and both
            // directions are rebuilt for each.
            Object key = keys.nextElement();
                    
            // Adjust if this value was set to a class.
            if(key instanceof Class) {
                Class derivedKey = getCMPSubclass((Class)key, sessionName);

                if(derivedKey != null) {
                    Object value = oldTable.get(key);

                    // Both entries use the generated class, for example Emp to "E" and back
                    // becomes EmpImpl to "E" and "E" to EmpImpl; class keys with no generated
                    // subclass are not carried into the new table.
                    newTable.put(derivedKey, value);
                    newTable.put(value, derivedKey);
                }
            }
        }

        iPolicy.setClassIndicatorMapping(newTable);
    }
}
/**
 * INTERNAL:
 * Support parent & child descriptors.
 */
protected void cloneInheritedMappings() {
    Session session = getSession();
    // A HashSet removes duplicates, since one descriptor may be registered under several classes,
    // so each child is processed once.
    HashSet descriptors = new HashSet(session.getDescriptors().values());
    Iterator descriptorEnum = descriptors.iterator();

    while (descriptorEnum.hasNext()) {
        Descriptor descriptor = (Descriptor)descriptorEnum.next();
                
        if(descriptor.hasInheritance() && descriptor.getInheritancePolicy().isChildDescriptor()) {
            Iterator mappings = descriptor.getMappings().iterator();
            Vector newMappings = new Vector(descriptor.getMappings().size());

            while (mappings.hasNext()) {
                DatabaseMapping mapping = (DatabaseMapping)mappings.next();
                // Mapping and accessor are both cloned, so initializing the accessor against the
                // child's class leaves the original mapping objects untouched.
                DatabaseMapping newMapping = (DatabaseMapping)mapping.clone();

                newMapping.setAttributeAccessor((AttributeAccessor)mapping.getAttributeAccessor().clone());
                newMapping.getAttributeAccessor().initializeAttributes(descriptor.getJavaClass());
                newMappings.addElement(newMapping);
            }
                    
            descriptor.setMappings(newMappings);
            // The object builder is re-initialized so it uses the new mapping list rather than the
            // old one.
            descriptor.getObjectBuilder().initialize(session);
        }
    }
}
/**
 * INTERNAL:
 */
public void sessionLogin() {
    // A single customization instance serves both hooks, so it can carry state from before login
    // to after.
    DeploymentCustomization customization = getDeploymentCustomization();

    customizeBeforeLogin(customization);
    getSession().login();
    customizeAfterLogin(customization);
}
/**
 * INTERNAL:
 */
public void customizeAfterLogin(DeploymentCustomization customization) {
    if(customization == null) {
        return;
    }

    try {
        // Any exception from the hook is wrapped as a DeploymentException naming the
        // customization.
        customization.afterLoginCustomization(getSession());
    } catch(Exception e) {
        throw DeploymentException.errorRunningCustomization(customization.toString(), e);
    }
}
/**
 * INTERNAL:
 */
public void customizeBeforeLogin(DeploymentCustomization customization) {
    if(customization == null) {
        return;
    }

    try {
        customization.beforeLoginCustomization(getSession());
    } catch(Exception e) {
        throw DeploymentException.errorRunningCustomization(customization.toString(), e);
    }
}
/**
 * INTERNAL:
 */
public DeploymentCustomization getDeploymentCustomization() {
    // No configured class means no customization; the hook methods then return at once.
    String customizationClassName = getCmpDom().getCustomizationClass();

    if(customizationClassName == null) {
        return null;
    }

    ConversionManager manager = ConversionManager.getDefaultManager();
    Class customizationClass = (Class)manager.convertObject(customizationClassName, Class.class);

    try {
        // A new instance is made on each call and must have an accessible no-argument constructor.
        return (DeploymentCustomization)customizationClass.newInstance();
    } catch(InstantiationException e) {
        throw DeploymentException.errorCreatingCustomization(customizationClassName, e);
    } catch(IllegalAccessException e) {
        throw DeploymentException.errorCreatingCustomization(customizationClassName, e);
    }
}
/**
 * INTERNAL:
 */
public ServerSession getSession() {
    return session;
}
/**
 * INTERNAL:
 */
public void setSession(ServerSession session) {
    this.session = session;
}
/**
 * INTERNAL:
 * 
 * Called by PersistenceManagers upon creation, forces configuration
 * of the session the first time any bean in a jar is instantiated.
 * This method represents the entry point to simplified deployment.
 */
public synchronized void deployEJB(PersistenceManagerBase persistenceManager, WdiCmpDom cmpDOM) {
    try {
        // The order matters: the session must exist before descriptors are adjusted, descriptors
        // must name concrete classes before login initializes them, and inherited mappings are
        // cloned only after login.
        if(!isInitialized()) {
            CmpOutputLog.getLog().debug("one-time initialization of ProjectDeployment");
            setCmpDom(cmpDOM);
            configureSession();
            adjustDescriptorsToContainConcreteClasses();
            initializeCacheSynchronization();

            sessionLogin();

            // 2 pass initialize for inherited mappings
            cloneInheritedMappings();
            setIsInitialized(true);
        }

        // Runs on every call, first or later, to bind the calling manager's bean descriptor.
        configureDescriptor(persistenceManager);
    } catch (RuntimeException runtimeException) {
        try {
            // Cleanup failures are printed, not thrown, so the caller still receives the original
            // exception.
            undeploy();
        } catch (RuntimeException undeploymentException) {
            undeploymentException.printStackTrace(System.err);
        }
        throw runtimeException;
    }
}
}
