package com.branerio.integrator.internal.ejb.cmp;

import com.branerio.integrator.descriptors.WrapperPolicy;
import com.branerio.integrator.ejb.DeploymentException;
import com.branerio.integrator.internal.helper.Helper;
import com.branerio.integrator.internal.parsing.EJBQLParseTree;
import com.branerio.integrator.internal.parsing.ejbql.EJBQLParserBase;
import com.branerio.integrator.publicinterface.Descriptor;
import com.branerio.integrator.publicinterface.DescriptorQueryManager;
import com.branerio.integrator.queryframework.CursoredStream;
import com.branerio.integrator.queryframework.DatabaseQuery;
import com.branerio.integrator.queryframework.ObjectLevelReadQuery;
import com.branerio.integrator.queryframework.ReadAllQuery;
import com.branerio.integrator.queryframework.ReadObjectQuery;
import com.branerio.integrator.queryframework.ReportQuery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.ejb.EntityBean;
import javax.ejb.FinderException;
import javax.ejb.NoSuchEntityException;
import javax.ejb.ObjectNotFoundException;

/**

 * This class should not be used outside of the EJB runtime.
 */
public class FinderManager {
	/** Name prefix of ejbSelect queries. */
	private final static String EJB_SELECT_PREFIX = "ejbSelect";

    /** Allow for customized finder on find primary key support. */
    private final static String FIND_BY_PRIMARY_KEY = "findByPrimaryKey";

    /** Allow for customized finder on find all support. */
    private final static String FIND_ALL = "findAll";

    /** Used for dynamic finders. */
    private final static String FIND_ONE_BY_EJBQL   = "findOneByEJBQL";
    private final static String FIND_MANY_BY_EJBQL  = "findManyByEJBQL";
    private final static String FIND_ONE_BY_SQL     = "findOneBySQL";
    private final static String FIND_MANY_BY_SQL    = "findManyBySQL";
    private final static String FIND_ONE_BY_QUERY   = "findOneByQuery";
    private final static String FIND_MANY_BY_QUERY  = "findManyByQuery";

    /** Holds list of dynamic finders. */
    protected static java.util.Collection dynamicFinders = null; 

    /** Property set on the descriptor so that it can get access to the CMP root. */
    private final static String PERSISTENCE_MANAGER = "PERSISTENCE_MANAGER";

    /** Reference to the PersistenceManager. */
    protected PersistenceManagerBase persistenceManager = null;

    /**
     * Construct using parent.
     */
    public FinderManager(PersistenceManagerBase root) {
        // The descriptor property must be set before the queries are built, because
        // getWrapperPolicy later reads the persistence manager back from each descriptor,
        // including subclass descriptors.
        super();
        this.persistenceManager = root;
        getDescriptor().setProperty(PERSISTENCE_MANAGER, root);
        initializeAllQueries();
    }
   
    /**
     * Find by primary key.
     */
    public WdiCmpEntity findByPrimaryKey(Object primaryKey, com.branerio.integrator.publicinterface.Session session) throws FinderException {
       return (WdiCmpEntity)findByPrimaryKey(null, primaryKey, session);       
    }

    /**
     * Find by primary key.
     */
    public Object findByPrimaryKey(Boolean smartWrapper, Object primaryKey, com.branerio.integrator.publicinterface.Session session) throws FinderException {
        return findByPrimaryKey(false, smartWrapper, primaryKey, session);
    }

    /**
     * PUBLIC:
     * This method will register or find the entity object associated with the primary key passed as the paramater.
     * If it is contained in the Unit Of Work, it will return the current object. Otherwise, it will return
     * the implementation object of the type represented by the primary key. If the object does not exist
     * in the database, an ObjectNotFound will be thrown.
     */
    public WdiCmpEntity findAndRegister(Object primaryKey, com.branerio.integrator.publicinterface.Session session) throws NoSuchEntityException {
        try {
            return (WdiCmpEntity)findByPrimaryKey(true, null, primaryKey, session);
        } catch (ObjectNotFoundException notFound){
            throw EJBExceptionFactory.noSuchEntity(primaryKey, getAbstractBeanClass());
        } catch (Exception exception){
            throw EJBExceptionFactory.internalErrorPrepareForBeanInvocation(exception);
        }
    }
  
    /**
     * Protected method used for support framework.
     */
    protected Object findByPrimaryKey(boolean isFindAndRegister, 
								Boolean smartWrapper,  
								final Object primaryKey, 
								com.branerio.integrator.publicinterface.Session session) throws FinderException{
		if (primaryKey == null) {
            throw EJBExceptionFactory.findWithNullPK(getAbstractBeanClass());
        }
        
        Object result = null;
        try {
            // A null key never gets here; it is rejected above, before a template bean is built
            // from it.
            WdiCmpEntity template = getEJBFactory().createBeanUsingKey(primaryKey);
            // The stored query is cloned so that setting the selection object and the unit-of-work
            // options does not change the shared query kept by the query manager.
            ReadObjectQuery findQuery = (ReadObjectQuery)(getQueryManager().getQuery(FIND_BY_PRIMARY_KEY).clone());
            findQuery.setSelectionObject(template);
            // For findAndRegister, results are conformed in the unit of work so that objects not
            // yet committed can be found, and the wrapper policy is turned off so the raw bean
            // comes back for the WdiCmpEntity cast in the caller.
            if (isFindAndRegister){
                findQuery.conformResultsInUnitOfWork();
                findQuery.setShouldUseWrapperPolicy(false);
            }
            result = session.executeQuery(findQuery);
            // With a null smartWrapper the result is left unwrapped, which the WdiCmpEntity cast
            // in the two-argument overload relies on.
            if (smartWrapper != null){
                result = wrapFinderResults(FIND_BY_PRIMARY_KEY, smartWrapper.booleanValue(), result, session);
            }
        } catch (Exception exception) {
            throw EJBExceptionFactory.errorDuringFind(getAbstractBeanClass(),exception);
        }
        
        // This check sits outside the try, so a not-found result is not turned into
        // errorDuringFind and stays catchable by findAndRegister.
        if (result == null) {
            throw EJBExceptionFactory.objectNotFound(primaryKey.toString(), getAbstractBeanClass());
        }

        return result;        
    }

    /**
     * Find one.
     */
    public Object findOne(java.lang.reflect.Method method, Object[] arguments, com.branerio.integrator.publicinterface.Session session) throws javax.ejb.FinderException {
		return findOne(null, method, arguments, session);
    }

    /**
     * Find one.
     */
    public Object findOne(Boolean smartWrapper, java.lang.reflect.Method method, Object[] arguments, com.branerio.integrator.publicinterface.Session session) throws javax.ejb.FinderException {
        Object result = executeFinder(smartWrapper, method, arguments, session);
        // A finder that returns null is reported as not found; findMany has no such check.
        if (result == null) {
            throw EJBExceptionFactory.objectNotFound(getAbstractBeanClass());
        }
        return result;
    }

    /**
     * Find many.
     */
    public Object findMany(java.lang.reflect.Method method, Object[] arguments, com.branerio.integrator.publicinterface.Session session) throws javax.ejb.FinderException {
        return findMany(null, method, arguments, session); 
    }

    /** 
     * PUBLIC:
     * Find many.
     */
    public Object findMany(Boolean smartWrapper, java.lang.reflect.Method method, Object[] arguments, com.branerio.integrator.publicinterface.Session session) throws javax.ejb.FinderException {
        return executeFinder(smartWrapper, method, arguments, session);
    }
    
    /**
     * Execute the named ejbSelect query and wrap its results.
     */
    public Object ejbSelect(boolean smart, java.lang.Class returnType, String name, Vector arguments, com.branerio.integrator.publicinterface.Session session) throws FinderException {
        try{
            // The query is looked up by name and by argument list, so overloaded ejbSelect queries
            // that share a name are told apart.
            DatabaseQuery query = getQueryManager().getQuery(name, arguments);
            Object result;
            //Report queries return their values directly; if a single value is expected
            //return only the first one.
            if (query instanceof ReportQuery){
                result = session.executeQuery(query, arguments);
                // The class is compared by identity, so only a declared return type of exactly
                // java.util.Collection gets the whole result. Any other type gets the first value,
                // or null when the result is empty.
                if (returnType != Collection.class){
                    Iterator resultIterator = ((Collection)result).iterator();
                    if (resultIterator.hasNext()){
                        return resultIterator.next();
                    } else {
                        return null;
                    }
                } else {
                    return result;
                }
            }
          
            result = session.executeQuery(query, arguments);
            result = wrapFinderResults(name, smart, result, session);
           
            return result;
        } catch (Exception exception){
            throw EJBExceptionFactory.errorExecutingEjbSelect(name, exception);
        }      
    }

    /**
     * Protected method to execute the finder call and derive find type, one or many.
     */
    protected Object executeFinder(Boolean smartWrapper, java.lang.reflect.Method method, Object[] arguments, com.branerio.integrator.publicinterface.Session session) throws javax.ejb.FinderException{
		try {
            Object result = null;
            // The method name is expected to start with "ejbF"; for example, "ejbFindByName" drops
            // "ejbF" and gains "f", giving "findByName".
            String finderName = "f" + method.getName().substring(4);
            if (isDynamicFinder(finderName)){
                result = executeDynamicFinder(finderName, arguments, session);
            } else {        
                Vector arg = Helper.vectorFromArray(arguments);
                DatabaseQuery query = getQueryManager().getQuery(finderName, arg);
                result = session.executeQuery(query, arg);
            }
            
            // A null smartWrapper means the caller wants primary keys, not wrapped beans.
            if (smartWrapper == null){
                result = extractPrimaryKeysFromResults(finderName, result);
            } else {
                result = wrapFinderResults(finderName, smartWrapper.booleanValue(), result, session);
            }
            
            return result;
            
        } catch (Exception exception) {
            throw EJBExceptionFactory.errorDuringFind(getAbstractBeanClass(), exception);         
        }
    }

    /**
     * Execute dynamic finder.
     */
    protected Object executeDynamicFinder(String finderName, Object[] arguments, com.branerio.integrator.publicinterface.Session session){
        Vector parameters = null;
        
        // arguments[0] holds the query, or the EJBQL or SQL string; arguments[1], when present, is
        // a Vector of parameter values. At least one argument is required.
        if (arguments.length > 1){
            parameters = (Vector)arguments[1];
        }
        
        if (isDynamicQueryFinder(finderName)){
            DatabaseQuery query = (DatabaseQuery)arguments[0];
            //The query has just been built on the fly so a wrapped object would not be correct.
            query.setShouldUseWrapperPolicy(false);
            // The reference class is forced to this descriptor's class, whatever the caller set.
            if (query instanceof ObjectLevelReadQuery){
                ((ObjectLevelReadQuery)query).setReferenceClass(getDescriptor().getJavaClass());
            }            
            
            if (parameters != null){
                return session.executeQuery(query, parameters);
            } else {
                return session.executeQuery(query); 
            }
        } else {
            //Here get one of the framework defined queries and clone it so that it
            //can be customized.
            DatabaseQuery query = (DatabaseQuery)(getQueryManager().getQuery(finderName).clone());
            String theQuery = (String)arguments[0];

            if (isDynamicEjbqlFinder(finderName)){
               query.setEJBQLString(theQuery);
            } else {
               query.setSQLString(theQuery);
            }
            
            //Name the parameters by their position, starting at 1.
            if (parameters != null){
                // Only the number of parameters matters here. For example, three values produce
                // arguments named "1", "2" and "3".
                Iterator argumentsIterator = parameters.iterator();
                for (int index = 1; argumentsIterator.hasNext(); index++) {
                    argumentsIterator.next();
                    query.addArgument(String.valueOf(index));
                }
                return session.executeQuery(query, parameters);
            } else {
                return session.executeQuery(query);
            }
        }        
    }

    /**
     * Extract the primary key from the passed in objects.
     */
    protected Object extractPrimaryKeysFromResults(String name, Object in) throws Exception{
        // Results are returned unchanged when not running EJB 2.0, when null, when the collection
        // is empty, and for cursored streams or single non-bean values.
        if (!canResultsBeWrappedOrUnwrapped(false, name, in)){
            return in;
        } 
                
        if (in instanceof WdiCmpEntity){
            WdiCmpEntity bean = (WdiCmpEntity)in;
            return bean.getPersistenceManagerWDI().getEJBFactory().createKeyUsingBean(bean); 
        }   
    
        if (in instanceof java.util.Collection){
            Iterator result = ((Collection)in).iterator();
            Collection primaryKeys = new Vector();
            while (result.hasNext()) {       
                // Only the first element was checked, so every element is assumed to be a
                // WdiCmpEntity.
                WdiCmpEntity bean = (WdiCmpEntity)result.next();
                primaryKeys.add(bean.getPersistenceManagerWDI().getEJBFactory().createKeyUsingBean(bean));
            }
            return primaryKeys;
        }
   
        return in;    
    }
        
    /**
     * Map the results of a finder or ejbSelect call to wrapper objects.
     */
    public Object wrapFinderResults(String name, boolean smartForm, Object res, com.branerio.integrator.publicinterface.Session session){
        if (!canResultsBeWrappedOrUnwrapped(true, name, res)){
            return res;
        }
        
        if (res instanceof EntityBean){
            return wrapBean(smartForm, res, session);
        }  
        
        if (res instanceof java.util.Collection){
           Iterator result = ((Collection)res).iterator();
           // Wrappers are collected in the order the results are iterated.
           Collection wrappers = new Vector();
    	   while (result.hasNext()) {
    	      wrappers.add(wrapBean(smartForm, result.next(), session));
    	   }
    	   return wrappers;
        } 
        
        return res;    
	}
    
    /**
     * Wrap bean.
     */
    protected Object wrapBean(boolean smartWrapper, Object bean, com.branerio.integrator.publicinterface.Session session){
        return getWrapperPolicy(smartWrapper, bean).wrapObject(bean, session);    
    }

    /**
     * Determine if the object is able to be mapped.
     */
    protected boolean canResultsBeWrappedOrUnwrapped(boolean wrapping, String name, Object res){
        //We can only map softwrappers when running in EJB20.
        if (!getPersistenceManager().isEJB20()){
            return false;
        }    
        
        if (res == null){
            return false;
        }
        
        if (res instanceof EntityBean){
            return true;
        }  
        
        if (res instanceof java.util.Collection){
           // Only the first element decides for the whole collection; later elements are not
           // inspected.
           Iterator itr = ((Collection)res).iterator();
           if (itr.hasNext()){
               Object possibleBean = itr.next();
               if (isBeanWrapped(possibleBean)){
                   throw EJBExceptionFactory.finderResultsAlreadyMapped(name);
               }
               
               // A collection of non-beans is passed through unchanged when wrapping. When
               // extracting keys it is rejected, because no primary key can be taken from it.
               if (!(possibleBean instanceof EntityBean)){ 
                   //Unwrapping will allow all results, but wrapping can not wrap value objects.
                   if (wrapping){
                       return false;
                   } else {
                       throw EJBExceptionFactory.nonBeanFindersNotSupported(name);
                   }                   
               }
               
               return true;
           } else {
               return false;
           }    
        } 
    
        // Cursored streams are never mapped; the caller receives the stream as it is.
        if (res instanceof CursoredStream){
            return false;
        }
    
        // Single bean only.        
        if (isBeanWrapped(res)){
            throw EJBExceptionFactory.finderResultsAlreadyMapped(name);
        }
        
        return false;   
    }
    
    /**
     * Answer true if the the bean is already wrapped (similar to checking if bean has an entity context.
     */
    protected boolean isBeanWrapped(Object bean){
        return (bean instanceof javax.ejb.EJBObject || bean instanceof javax.ejb.EJBLocalObject);    
    }

    /**
     * Get the correct wrapper policy for the bean.
     */
    protected WrapperPolicy getWrapperPolicy(boolean smartWrapper, Object bean){
        Descriptor descriptor = getDescriptor();
        
        // A subclass bean takes its wrapper policies from its own descriptor. That descriptor
        // carries its own PERSISTENCE_MANAGER property, set when its own FinderManager was
        // constructed.
        if (descriptor.hasInheritance() && bean.getClass() != descriptor.getJavaClass()){
           descriptor = descriptor.getInheritancePolicy().getSubclassDescriptor(bean.getClass());
        }
        
        PersistenceManagerBase manager = (PersistenceManagerBase)descriptor.getProperty(PERSISTENCE_MANAGER);
        
        if (smartWrapper){
            return manager.getLocalWrapperPolicy();
        } else {
            return manager.getRemoteWrapperPolicy();
        }   
    }

    /**
     * Set up queries that will be used for dynamic finders.
     */
    protected static synchronized java.util.Collection getDynamicFindersList(){
        // Built once and shared by all instances. isDynamicFinder matches these names
        // case-sensitively.
        if (dynamicFinders == null){
           dynamicFinders = new ArrayList();
           dynamicFinders.add(FIND_ONE_BY_EJBQL);
           dynamicFinders.add(FIND_MANY_BY_EJBQL);
           dynamicFinders.add(FIND_ONE_BY_SQL);
           dynamicFinders.add(FIND_MANY_BY_SQL);
           dynamicFinders.add(FIND_ONE_BY_QUERY);
           dynamicFinders.add(FIND_MANY_BY_QUERY);
        }
        return dynamicFinders;
    }
    
    /**
     * Answer true if the finder is a dynamic.
     */
    protected boolean isDynamicFinder(String name){
        return getDynamicFindersList().contains(name);    
    }

    /**
     * Answer true if the finder is SQL type.
     */
    protected boolean isDynamicSqlFinder(String name){
        return (name.equalsIgnoreCase(FIND_ONE_BY_SQL) || name.equalsIgnoreCase(FIND_MANY_BY_SQL));    
    }

    /**
     * Answer true if the finder is EJBQL type.
     */
    protected boolean isDynamicEjbqlFinder(String name){
        return (name.equalsIgnoreCase(FIND_ONE_BY_EJBQL) || name.equalsIgnoreCase(FIND_MANY_BY_EJBQL));    
    }
    
    /**
     * Answer true if the finder is Query type.
     */
    protected boolean isDynamicQueryFinder(String name){
        return (name.equalsIgnoreCase(FIND_ONE_BY_QUERY) || name.equalsIgnoreCase(FIND_MANY_BY_QUERY));    
    }


    /**
     * This method will setup all of the queries. The default finders are added,
     * the wrapper policy usage is set on every query, and ejbSelect queries that
     * select a single attribute are replaced by report queries.
     */
    protected void initializeAllQueries(){
        //Setup the default finders
        initializeDefaultFinders();
    
        // Need to check if a query is a select and we will need to change
        // the object level query to a report query to satisfy the results
        // we want when the ejbql string selects an attribute.
        Vector queryList = getQueryManager().getAllQueries();
        Vector ejbqlQueriesToBeReplaced = new Vector();
        // Make any changes to existing queries.
        for(int index = 0; index < queryList.size(); index++){
            DatabaseQuery query = (DatabaseQuery) queryList.elementAt(index);
            // Queries use the wrapper policy only when not running in EJB20.
            query.setShouldUseWrapperPolicy(!getPersistenceManager().isEJB20());
            // Queries named ejbSelect... are assumed to be object-level read queries.
            if (query.getName().startsWith(EJB_SELECT_PREFIX)){
                // Every ejbSelect query is queued, even those returned unchanged; all of them are
                // removed and re-added below.
                ejbqlQueriesToBeReplaced.add(convertEjbqlQuery((ObjectLevelReadQuery)query));
            }
        }
        // Now make any necessary replacement. Couldn't do this during previous pass
        // because it would have created a conflict.
        for(int index = 0; index < ejbqlQueriesToBeReplaced.size(); index++){
            ObjectLevelReadQuery query = (ObjectLevelReadQuery) ejbqlQueriesToBeReplaced.elementAt(index);
            // The query is removed by name and argument types, so other overloads with the same
            // name keep their entries.
            getQueryManager().removeQuery(query.getName(), query.getArgumentTypes());
            getQueryManager().addQuery(query.getName(), query);
        }
    }

    /**
     * This method will take an ejb query that selects a single attribute and convert it
     * to a report query; other queries are returned unchanged.
     */
    protected ObjectLevelReadQuery convertEjbqlQuery(ObjectLevelReadQuery query){
        String ejbqlString = query.getEJBQLString();
        query.setSession( getPersistenceManager().getSession());
        try{
            //Parse it and see if it is a single select of attribute, if so change to report query.
            EJBQLParseTree parseTree = EJBQLParserBase.buildParseTree(ejbqlString);
            String attribute = parseTree.getAttributeNameForSelect(query);  
            //Its not an attribute and will be a object so don't convert.
            if (attribute == null) {
                return query;
            }
        }catch (Exception exception){
            // A query that cannot be parsed fails deployment instead of surfacing later at call
            // time.
            exception.printStackTrace(System.err);
            throw new DeploymentException(exception.toString(), exception);
        }          
        
        //Its a attribute select change it to a report query
        ReportQuery newQuery = new ReportQuery();
        newQuery.setReferenceClass( query.getReferenceClass());
        newQuery.setEJBQLString(ejbqlString);
        newQuery.setShouldUseWrapperPolicy(false);
        newQuery.setName(query.getName());
        newQuery.setArguments(query.getArguments());
        newQuery.setArgumentTypes(query.getArgumentTypes());
        newQuery.setCacheUsage(query.getCacheUsage());
        newQuery.setShouldBindAllParameters(query.shouldBindAllParameters());
        newQuery.setShouldCacheStatement(query.shouldCacheStatement());
        newQuery.setShouldMaintainCache(query.shouldMaintainCache());
        newQuery.setShouldRefreshIdentityMapResult(query.shouldRefreshIdentityMapResult());
        newQuery.setLockMode(query.getLockMode());  
                    
        return newQuery;
    }

    /**
     * Initialize the default finders.
     */
    protected void initializeDefaultFinders(){
        // Defaults are added only for finders the descriptor does not already define. The
        // query-type dynamic finders get no default, because they run the query passed in by the
        // caller.
        DescriptorQueryManager queryManager = getQueryManager();
        Class referenceClass = getDescriptor().getJavaClass();
        //Allow for override of findByPrimaryKey, the default will be a read object
        ReadObjectQuery findByPrimaryKey = (ReadObjectQuery)queryManager.getQuery(FIND_BY_PRIMARY_KEY);
        if (findByPrimaryKey == null){
            ObjectLevelReadQuery query = new ReadObjectQuery();
            query.setReferenceClass(referenceClass);
            query.conformResultsInUnitOfWork();
            queryManager.addQuery(FIND_BY_PRIMARY_KEY, query);
        } else {
            cascadePrivateParts(findByPrimaryKey);
        }
      
        ReadAllQuery findAll = (ReadAllQuery)queryManager.getQuery(FIND_ALL);
        if (findAll == null){
            ObjectLevelReadQuery query = new ReadAllQuery();
            query.setReferenceClass(referenceClass);
            query.conformResultsInUnitOfWork();
            queryManager.addQuery(FIND_ALL, query);
        } else {
            cascadePrivateParts(findAll);
        }

        ReadObjectQuery findOneEJBQL = (ReadObjectQuery)queryManager.getQuery(FIND_ONE_BY_EJBQL);
        if (findOneEJBQL == null){
            ObjectLevelReadQuery query = new ReadObjectQuery();
            query.setReferenceClass(referenceClass);
            query.conformResultsInUnitOfWork();
            queryManager.addQuery(FIND_ONE_BY_EJBQL, query);
        } else {
            cascadePrivateParts(findOneEJBQL);
        }

        ReadAllQuery findManyEJBQL = (ReadAllQuery)queryManager.getQuery(FIND_MANY_BY_EJBQL);
        if (findManyEJBQL == null){
            ObjectLevelReadQuery query = new ReadAllQuery();
            query.setReferenceClass(referenceClass);
            query.conformResultsInUnitOfWork();
            queryManager.addQuery(FIND_MANY_BY_EJBQL, query);
        } else {
            cascadePrivateParts(findManyEJBQL);
        }
        
        ReadObjectQuery findOneSQL = (ReadObjectQuery)queryManager.getQuery(FIND_ONE_BY_SQL);
        if (findOneSQL == null){
            ObjectLevelReadQuery query = new ReadObjectQuery();
            query.setReferenceClass(referenceClass);
            query.conformResultsInUnitOfWork();
            queryManager.addQuery(FIND_ONE_BY_SQL, query);
        } else {
            cascadePrivateParts(findOneSQL);
        }

        ReadAllQuery findManySQL  = (ReadAllQuery)queryManager.getQuery(FIND_MANY_BY_SQL);
        if (findManySQL == null){
            ObjectLevelReadQuery query = new ReadAllQuery();
            query.setReferenceClass(referenceClass);
            query.conformResultsInUnitOfWork();
            queryManager.addQuery(FIND_MANY_BY_SQL, query);
        } else {
            cascadePrivateParts(findManySQL);
        }    
    }

    /**
     * If the user override a query and set refresh then make sure parts are
     * cascaded for the query.
     */
    protected void cascadePrivateParts(ObjectLevelReadQuery query){
        // Private parts are cascaded only for user queries that refresh the identity map result.
        if (query.shouldRefreshIdentityMapResult()){
            query.cascadePrivateParts();
        }
    }
    
    /**
     * Get persistence manager.
     */
    protected PersistenceManagerBase getPersistenceManager(){
        return persistenceManager;   
    }

    /**
     * Get EJB factory.
     */
    protected EJBFactory getEJBFactory(){
        return getPersistenceManager().getEJBFactory();   
    }
    
    /**
     * Get descriptor.
     */
    protected Descriptor getDescriptor(){
        return getPersistenceManager().getDescriptor();   
    }

    /**
     * Get the query manager.
     */
    protected DescriptorQueryManager getQueryManager(){
        return getDescriptor().getQueryManager(); 
    }
    
    /**
     * Get the associated class.
     */
    protected Class getAbstractBeanClass(){
        return getPersistenceManager().getBeanMetaData().getAbstractBeanClass();
    }
}
