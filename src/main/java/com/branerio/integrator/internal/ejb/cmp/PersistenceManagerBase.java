/*
 * Manages persistence for one CMP entity bean type: it creates, removes, finds and selects beans,
 * and runs home methods. setup fixes the order of the rest: it stores the metadata, gets a factory
 * from the subclass, then looks up and deploys the project deployment, then calls initialize.
 * initializeProject builds the wrapper policies from the metadata and factory, so both must be set
 * before it runs. initialize reads the session through that deployment. Create, remove and find
 * work on the active unit of work from a UOWManager shared per project identifier. Failures are
 * turned into EJB exceptions through EJBExceptionFactory.
 */
package com.branerio.integrator.internal.ejb.cmp;

import com.branerio.integrator.descriptors.WrapperPolicy;
import com.branerio.integrator.indirection.ValueHolderInterface;
import com.branerio.integrator.internal.ejb.cmp.api.BeanMetaData;
import com.branerio.integrator.internal.helper.ConversionManager;
import com.branerio.integrator.mappings.DatabaseMapping;
import com.branerio.integrator.mappings.ObjectReferenceMapping;
import com.branerio.integrator.publicinterface.Descriptor;
import com.branerio.integrator.publicinterface.Session;
import com.branerio.integrator.publicinterface.UnitOfWork;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;
import javax.ejb.NoSuchEntityException;
import javax.ejb.RemoveException;

public abstract class PersistenceManagerBase
{
  /**
   * Always true here, since nothing in this class assigns it; cascadeDeleteToPrivateOwned does
   * nothing when it is false.
   */
  protected boolean isEJB20 = true;
  /**
   * Copied from the dom in setup; cascade deletes use it to choose between EJBObject and
   * EJBLocalObject casts.
   */
  protected boolean usesRemoteRelationships = false;
  /**
   * Created on first use by getHomeBean and then reused for every home method call.
   */
  protected WdiCmpEntity homeBean;
  protected EJBFactory ejbFactory = null;
  protected UOWManager uowManager = null;
  protected BeanMetaData beanMetaData = null;
  protected FinderManager finderManager = null;
  protected ProjectDeployment projectDeployment = null;
  protected CmpOutputLog outputLog = null;
  protected Descriptor descriptor = null;
  protected WrapperPolicy localWrapperPolicy  = null;
  protected WrapperPolicy remoteWrapperPolicy = null;
  
/**
 * The order matters: getSession needs the project deployment set at the previous step, and
 * initializeProject needs the metadata and factory set before it.
 */
protected void setup(BeanMetaData metaData, WdiCmpDom dom, Object homeIn, Object localIn, ClassLoader loader) 
{
  CmpOutputLog.getLog().debug("PersistenceManager.setup enter: ", metaData.getBeanName());
  setBeanMetaData( metaData );
  usesRemoteRelationships = dom.shouldUseRemoteRelationships();
  setEJBFactory( createEJBFactory( homeIn, localIn ) );
  setProjectDeployment( initializeProject( dom, loader ) );
  initialize();
  CmpOutputLog.getLog().debug( "setup return: ", metaData.getBeanName() );
}

/**
 * The loader is set on the default ConversionManager before the deployment is looked up and
 * deployed, so class conversions made during deployEJB use the bean's loader. Afterwards it is
 * also set on the session platform's own conversion manager. Wrapper policies are built before
 * deployEJB, which receives this manager.
 */
protected ProjectDeployment initializeProject(WdiCmpDom dom, ClassLoader loader) 
{
  CmpOutputLog.getLog().debug( "PersistenceManager.initializeProject enter" );
  ConversionManager.setDefaultLoader( loader );
  ConversionManager.getDefaultManager().setLoader( loader );
  ProjectDeployment.setProjectDeploymentClass( getProjectDeploymentClass() );
  ProjectDeployment deployment = ProjectDeployment.getDeploymentFor( dom.getProjectId() );
  initializeWrapperPolicies();
  deployment.deployEJB( this, dom );
  deployment.getSession().getPlatform().getConversionManager().setLoader( loader );
  CmpOutputLog.getLog().debug( "PersistenceManager.initializeProject return" );
  return deployment;
}

abstract protected Class getProjectDeploymentClass();

abstract protected EJBFactory createEJBFactory(Object homeIn, Object localIn);

abstract protected LifeCycleManager createLifeCycleManager();

abstract protected CmpOutputLog createOutputLog();
  
/**
 * The descriptor is the session's descriptor for the concrete bean class. The lifecycle manager
 * from the subclass is added as a listener on that descriptor's events. The UOWManager is fetched
 * or created for this project's identifier.
 */
protected void initialize()
{
  CmpOutputLog.getLog().debug( "PersistenceManager.initialize enter" );
  setDescriptor( getSession().getDescriptor( getBeanMetaData().getConcreteBeanClass() ) );
  setFinderManager( new FinderManager( this ) );
  getDescriptor().getEventManager().addListener( createLifeCycleManager() );
  setUOWManager( UOWManager.getOrCreateManager( getProjectIdentifier(), getSession() ) );
  CmpOutputLog.getLog().debug( "PersistenceManager.initialize return" );
}

/**
 * A concrete class listed in the project's default read-only classes is refused. Otherwise the
 * bean is built, given a context with no EJBObject and run through ejbCreate, then either
 * sequenced or checked for duplicates. Next its key is built and the bean is registered as new in
 * the active unit of work. A CreateException, including one thrown by ejbCreate, is rethrown as it
 * is; any other Throwable becomes a create exception carrying its toString.
 */
protected WdiCmpEntity create(Method ejbCreateMethod, Object[] argumentValues) throws CreateException
{
  CmpOutputLog.getLog().debug( "createEJB call: ", getBeanMetaData().getBeanName() );
  try 
  {
    if( !isInTransaction() ) 
    {
      throw EJBExceptionFactory.noActiveTransaction( ejbCreateMethod.getName() );
    }
    if( getSession().getProject().getDefaultReadOnlyClasses().contains( getBeanMetaData().getConcreteBeanClass() ) )
    {
     throw EJBExceptionFactory.cannotCreateReadOnly( getBeanMetaData().getAbstractBeanClass() ); 
    }
    WdiCmpEntity bean = getEJBFactory().createBean();
    getEJBFactory().allocateContextIfRequired( bean, (EJBObject)null );
    invokeCreateMethod( ejbCreateMethod, bean, argumentValues );
    // These two are exclusive: a descriptor that uses sequence numbers skips the duplicate-key
    // check.
    if( getDescriptor().usesSequenceNumbers() )
    {
      assignSequenceNumbers( bean );
    }
    else 
    {
      checkForExistence( bean );
    }
    // The key is built from the bean after sequencing, so it can include a number assigned at the
    // step before.
    Object primaryKey = getEJBFactory().createKeyUsingBean( bean );
    assignPrimaryKeyToBean( bean, primaryKey );
    getUOWManager().getOrCreateActiveUnitOfWork().registerNewContainerBeanForCMP(bean);
    CmpOutputLog.getLog().debug( "createEJB return: ", primaryKey );
    return bean;
  }
  catch( CreateException e )
  {
    CmpOutputLog.getLog().debug( "createEJB return: ", e );
    throw e;
  }
  catch( Throwable t )
  {
    CmpOutputLog.getLog().debug( "createEJB return: ", t );
    throw EJBExceptionFactory.createException( getBeanMetaData().getAbstractBeanClass(), t.toString() );
  }
}

protected void assignPrimaryKeyToBean(WdiCmpEntity bean, Object primaryKey) 
{
  //no-op by default; subclasses may override
}

protected boolean isInTransaction() 
{
  //CMP assumes always in transaction
  return true;
}

/**
 * InvocationTargetException is unwrapped so the caller sees the bean's own exception, for example
 * a CreateException thrown inside ejbCreate.
 */
protected void invokeCreateMethod(Method ejbCreateMethod, Object bean, Object[] argumentValues) throws Throwable
{
  try 
  {
    ejbCreateMethod.invoke( bean, argumentValues );
  }
  catch( Exception e )
  {
    if( e instanceof InvocationTargetException ) 
    {
      throw ((InvocationTargetException)e).getTargetException(); 
    }
    else 
    {
      throw e;
    }
  }
}

/**
 * An existing object with the same key is a duplicate unless the unit of work performs deletes
 * first and the bean's extracted key vector is among its deleted objects. That case, removing and
 * then recreating the same key in one unit of work, returns without error.
 */
protected void checkForExistence(Object bean) throws Exception
{
  Object existingBean = getUOWManager().getOrCreateActiveUnitOfWork().checkExistence( bean );
  if( null != existingBean ) 
  {
    UnitOfWork uow = getUOWManager().getActiveUnitOfWork();
    
    if( (null != uow) && uow.shouldPerformDeletesFirst() )
    {
      Vector primaryKey = getDescriptor().getObjectBuilder().extractPrimaryKeyFromObject( bean, getSession() );
      if( uow.getDeletedObjects().contains( primaryKey ) ) 
      {
        return;
      }
    }
    throw EJBExceptionFactory.duplicateKeyException( getBeanMetaData().getAbstractBeanClass() );
  }  
}

/**
 * Any failure while sequencing is wrapped as a sequence-assignment error for the abstract bean
 * class.
 */
protected void assignSequenceNumbers(EntityBean bean) throws Exception
{
  try 
  {
    if( shouldAssignSequenceNumbers() ) {
      getUOWManager().getOrCreateActiveUnitOfWork().assignSequenceNumber( bean );
    }
  } 
  catch( Exception e ) 
  {
    throw EJBExceptionFactory.errorAssigningSequences( getBeanMetaData().getAbstractBeanClass(), e );
  }
}

/**
 * True only when the descriptor uses sequences and the platform does not fetch the sequence value
 * after insert; otherwise no number is assigned here.
 */
protected boolean shouldAssignSequenceNumbers()
{
  return getDescriptor().usesSequenceNumbers() && (!getSession().getPlatform().shouldRetrieveSequenceAfterInsert());
}

/**
 * Read-only classes and null keys are refused first. The bean is then found and registered in the
 * active unit of work. Its ejbRemove callback runs before it is deleted, and relationships are
 * updated afterwards. A RemoveException passes through unchanged; any other exception becomes one
 * naming the key and the message.
 */
public void removeEJB(Object primaryKey) throws RemoveException 
{
  CmpOutputLog.getLog().debug( "removeEJB call: ", primaryKey );
  try {
    if( getSession().getProject().getDefaultReadOnlyClasses().contains( getBeanMetaData().getConcreteBeanClass() ) )
    {
     throw EJBExceptionFactory.cannotRemoveReadOnly( getBeanMetaData().getAbstractBeanClass() ); 
    }
    if( primaryKey == null ) 
    {
      throw EJBExceptionFactory.removeWithNullPK( getBeanMetaData().getAbstractBeanClass() );
    }
    EntityBean bean = findAndRegister( primaryKey );
    bean.ejbRemove();
    getUOWManager().getOrCreateActiveUnitOfWork().deleteObject( bean );
    updateRelationshipsOnRemove( bean );
    setBeanInaccessible( primaryKey );
  }
  catch( RemoveException e ) 
  {
    CmpOutputLog.getLog().debug( "removeEJB return: ", e );
    throw e;
  } 
  catch( Exception e ) 
  {
    CmpOutputLog.getLog().debug( "removeEJB return: ", e );
    throw EJBExceptionFactory.cannotRemovePK( primaryKey, getBeanMetaData().getAbstractBeanClass(), e.getMessage() );
  }
  CmpOutputLog.getLog().debug( "removeEJB return: ", primaryKey );
}

protected void setBeanInaccessible(Object primaryKey)
{
  //no-op by default; subclasses may override
}

/**
 * Only foreign-reference mappings of the descriptor for the bean's runtime class are handled.
 * Private-owned targets are deleted, and other mappings that have a relationship partner are
 * cleared. Mappings that are neither are left alone.
 */
protected void updateRelationshipsOnRemove(Object bean) throws Exception
{
  java.util.Iterator i =  getSession().getDescriptor( bean.getClass() ).getMappings().iterator();
  while( i.hasNext() )
  {
    DatabaseMapping mapping = (DatabaseMapping)i.next();
    if( mapping.isForeignReferenceMapping() )
    {
      if( mapping.isPrivateOwned() )
      {
        cascadeDeleteToPrivateOwned( bean, mapping );
      }
      else if( mapping.getRelationshipPartner() != null )
      {
        nullOutPartnerReferences( bean, mapping );
      }
    }
  }
}

/**
 * Runs only for EJB 2.0 and only when the mapping's reference descriptor class is an EntityBean.
 */
protected void cascadeDeleteToPrivateOwned(Object bean, DatabaseMapping mapping) throws Exception
{
  if (!(isEJB20() && (mapping.getReferenceDescriptor() != null) && EntityBean.class.isAssignableFrom(mapping.getReferenceDescriptor().getJavaClass()))) 
  {
    return;
  }
  Object referencedBean = mapping.getAttributeValueFromObject( bean );
  // A value holder is unwrapped so the real referenced bean or collection is used.
  if( referencedBean instanceof ValueHolderInterface ) 
  {
    referencedBean = ((ValueHolderInterface)referencedBean).getValue(); 
  }
  // A non-null single reference is removed through its EJB interface. A non-null collection has
  // each element removed. A null value, or a non-collection mapping that is not an object
  // reference, does nothing.
  if( (referencedBean == null) || !mapping.isObjectReferenceMapping() ) 
  {
    if( mapping.isCollectionMapping() && (referencedBean != null) ) 
    {
      boolean remote = usesRemoteRelationships();
      Iterator it = ((Collection)referencedBean).iterator();
      while( it.hasNext() ) {
        if( remote ) {
          ((EJBObject)it.next()).remove();
        } else {
          ((EJBLocalObject)it.next()).remove();
        }
      }
    } else {
      return;
    }
  } else if( usesRemoteRelationships() ) {
    ((EJBObject)referencedBean).remove();
  } else {
    ((EJBLocalObject)referencedBean).remove();
  } 
}

/**
 * A single reference is set to null through the indirection policy, so the real attribute is
 * changed rather than a value holder. A collection is cleared in place, so the bean keeps the same
 * collection object.
 */
protected void nullOutPartnerReferences(Object bean, DatabaseMapping mapping) throws Exception
{
  if( mapping.isObjectReferenceMapping() )
  {
    ((ObjectReferenceMapping)mapping).getIndirectionPolicy().setRealAttributeValueInObject( bean, null );
  }
  else if( mapping.isCollectionMapping() ) 
  {
    Collection c = (Collection)mapping.getAttributeValueFromObject( bean ); 
    c.clear();
  }
}

protected boolean usesRemoteRelationships()
{
  return usesRemoteRelationships;
}

/**
 * The unit of work is created if none is active, so the found bean is always registered in one.
 */
public WdiCmpEntity findAndRegister(Object primaryKey) throws NoSuchEntityException 
{
  return getFinderManager().findAndRegister( primaryKey, getUOWManager().getOrCreateActiveUnitOfWork() );
}

/**
 * Runs in the active unit of work if there is one, otherwise directly in the session.
 */
public Object ejbSelect(boolean local, Class returnType, String name, Vector arguments) throws FinderException 
{
  return getFinderManager().ejbSelect( local, returnType, name, arguments, getSessionOrUnitOfWork() );
}

public Session getSession() 
{
  return getProjectDeployment().getSession();
}

/**
 * Unlike getOrCreateActiveUnitOfWork, this never creates a unit of work.
 */
public Session getSessionOrUnitOfWork() 
{
  UnitOfWork uow = getUOWManager().getActiveUnitOfWork();
  if( uow == null ) 
  {
    return getSession();
  } 
  else
  {
    return uow;
  }
}

/**
 * Every home method runs on the one shared home bean. Any exception, including an
 * InvocationTargetException (which is not unwrapped here, unlike in create), is wrapped in an
 * ejbHome error naming the method.
 */
public Object invokeHomeMethod(Method invoked, Object[] arguments) 
{
  CmpOutputLog.getLog().debug( "invokeHomeMethod call: ", invoked, arguments );
  Object result = null;
  try 
  {
    result = invoked.invoke( getHomeBean(), arguments );
  } 
  catch( Exception e ) 
  {
    throw EJBExceptionFactory.errorExecutingEjbHome( invoked.getName(), e );
  }
  CmpOutputLog.getLog().debug( "invokeHomeMethod return" );
  return result;
}

protected WdiCmpEntity getHomeBean() throws Exception
{
  // The first call builds the bean and gives it a context with no EJBObject; later calls return
  // the same instance.
  if( homeBean == null ) 
  {
    homeBean = getEJBFactory().createBean();
    getEJBFactory().allocateContextIfRequired( homeBean, (EJBObject)null );
  }
  return homeBean;
}

protected ProjectDeployment getProjectDeployment()
{
  return projectDeployment;
}

protected void setProjectDeployment( ProjectDeployment deploymentValue )
{
  projectDeployment = deploymentValue;
}

/**
 * Also the key under which initialize shares a UOWManager.
 */
protected String getProjectIdentifier() 
{
  return getProjectDeployment().getProjectIdentifier(); 
}

protected boolean isEJB20()
{
  return isEJB20;
}

public BeanMetaData getBeanMetaData()
{
  return beanMetaData;
}

protected void setBeanMetaData( BeanMetaData beanDescription )
{
  beanMetaData = beanDescription;
}

public FinderManager getFinderManager()
{
  return finderManager;
}

protected void setFinderManager( FinderManager newManager )
{
  finderManager = newManager;
}

public EJBFactory getEJBFactory()
{
  return ejbFactory;
}

protected void setEJBFactory( EJBFactory factory )
{
  ejbFactory = factory;
}

public UOWManager getUOWManager() 
{
  return uowManager;
}

protected void setUOWManager( UOWManager uowManagerValue )
{
  uowManager = uowManagerValue;
}

public Descriptor getDescriptor()
{
  return descriptor;
}

protected void setDescriptor(Descriptor aDescriptor)
{
  this.descriptor = aDescriptor;
}

public WrapperPolicy getLocalWrapperPolicy()
{
  return localWrapperPolicy;
}

protected void setLocalWrapperPolicy(WrapperPolicy wrapperPolicy)
{
  localWrapperPolicy = wrapperPolicy;
}

public WrapperPolicy getRemoteWrapperPolicy()
{
  return remoteWrapperPolicy;
}

protected void setRemoteWrapperPolicy(WrapperPolicy wrapperPolicy)
{
  remoteWrapperPolicy = wrapperPolicy;
}

/**
 * A policy is built only for an interface that has an impl class in the metadata, so either may
 * stay null. It is called from initializeProject and relies on the factory already being set.
 */
protected void initializeWrapperPolicies() 
{
  BeanMetaData metaData = getBeanMetaData();
  if( metaData.getLocalImplClass() != null ) {
    setLocalWrapperPolicy( new CmpLocalWrapperPolicy( metaData, getEJBFactory() ) );
  }
  if( metaData.getRemoteImplClass() != null ) {
    setRemoteWrapperPolicy( new CmpRemoteWrapperPolicy( metaData, getEJBFactory() ) );
  }
}

} // end PersistenceManagerBase
