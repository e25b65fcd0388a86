/*
 * Serves calls on one bean's local home and entity objects. The local-home proxy and the entity
 * contexts use this class's invoke; each entity object is a proxy whose EntityObject handler holds
 * only the primary key. Home calls and entity calls both pass through call, which joins the
 * caller's transaction or runs in one of its own. homeCall maps a home method by name to a method
 * on the generated concrete class, and entityCall binds the bean for a key before reflecting the
 * call onto it. The removed set records keys marked inaccessible.
 */
package example;

import com.branerio.integrator.internal.ejb.cmp.api.CmpEntity;
import com.branerio.integrator.internal.ejb.cmp.api.Home;
import com.branerio.integrator.internal.ejb.cmp.api.PersistenceManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.EntityContext;
import javax.ejb.NoSuchEntityException;
import javax.ejb.NoSuchObjectLocalException;
import javax.ejb.TransactionRolledbackLocalException;
import javax.transaction.TransactionManager;

/**
 * The container's home of one bean. It hands out the bean's local-home proxy and its entity
 * objects (dynamic proxies keyed by primary key), and runs each call on them through the
 * persistence manager in a container transaction (attribute Required).
 */
public class ExampleHome implements Home, InvocationHandler {
  protected ExampleBeanMetaData metaData;
  protected PersistenceManager pm;
  protected TransactionManager tm;
  protected EJBLocalHome localHome;
  /**
   * Keys marked inaccessible through setAccessible(key, false); creating a bean clears the mark
   * for its key.
   */
  protected Set removed = new HashSet();

  public ExampleHome(ExampleBeanMetaData metaData, PersistenceManager pm, TransactionManager tm) {
    this.metaData = metaData;
    this.pm = pm;
    this.tm = tm;
    localHome = (EJBLocalHome) Proxy.newProxyInstance(metaData.localHome.getClassLoader(), new Class[] { metaData.localHome }, this);
  }

  public EJBLocalHome getLocalHome() { return localHome; }
  public TransactionManager getTransactionManager() { return tm; }

  public EJBLocalObject allocateEjbLocalObject(CmpEntity bean) {
    // Builds a new proxy on each call; proxies for the same key are equal through EntityObject,
    // not by identity.
    return (EJBLocalObject) entityObject(metaData.local, bean.getPrimaryKeyWDI());
  }

  public EJBObject allocateEjbObject(CmpEntity bean) {
    return metaData.remote == null ? null : (EJBObject) entityObject(metaData.remote, bean.getPrimaryKeyWDI());
  }

  /** A plain context: every method answers null or false. */
  public EntityContext allocateEntityContext() {
    return (EntityContext) Proxy.newProxyInstance(EntityContext.class.getClassLoader(), new Class[] { EntityContext.class }, this);
  }

  /**
   * A key that was never marked is accessible.
   */
  public boolean isAccessible(Object key) { return !removed.contains(key); }

  public void setAccessible(Object key, boolean accessible) {
    if (accessible) removed.remove(key); else removed.add(key);
  }

  protected Object entityObject(Class anInterface, Object key) {
    return Proxy.newProxyInstance(anInterface.getClassLoader(), new Class[] { anInterface }, new EntityObject(key));
  }

  /** Handles the calls on the local-home proxy and on the entity contexts. */
  public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
    // Checked first, so the proxy's equals compares proxies by identity instead of running this
    // home's own equals.
    if (m.getName().equals("equals")) return Boolean.valueOf(proxy == args[0]);
    // hashCode and toString run on this home, so every proxy it handles shares one hash code.
    if (m.getDeclaringClass() == Object.class) return m.invoke(this, args);
    // A boolean method gets false because a proxy cannot return null for a primitive result; every
    // other context method gets null.
    if (proxy instanceof EntityContext) return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
    // Every remaining call is on the local home; the null key marks it as a home call.
    return call(null, m, args);
  }

  /** Runs a home call (key null) or an entity call in the current transaction, or in one of its own. */
  protected Object call(Object key, Method m, Object[] args) throws Throwable {
    // Begins a transaction only when none is active; it commits or rolls back only one it began
    // itself.
    boolean begun = tm.getTransaction() == null;
    if (begun) tm.begin();
    Object result;
    try {
      result = key == null ? homeCall(m, args) : entityCall(key, m, args);
    } catch (Throwable t) {
      if (begun) tm.rollback();
      // Reflection wraps whatever the bean throws; unwrapping rethrows the original, e.g. a
      // FinderException, to the client.
      throw t instanceof InvocationTargetException ? ((InvocationTargetException) t).getTargetException() : t;
    }
    if (begun) {
      try {
        // The commit is outside the try, so a failed commit is not rolled back again; it reaches
        // the client as TransactionRolledbackLocalException with its cause.
        tm.commit();
      } catch (Exception e) {
        throw new TransactionRolledbackLocalException(e.toString(), e);
      }
    }
    return result;
  }

  /** create, findByPrimaryKey, find..., remove, and home methods, through the persistence manager. */
  protected Object homeCall(Method m, Object[] args) throws Exception {
    String name = m.getName();
    Class[] types = m.getParameterTypes();
    Class bean = metaData.concreteBean;
    // Maps create(String, double) to ejbCreate(String, double), then runs ejbPostCreate with the
    // same arguments on the created bean.
    if (name.startsWith("create")) {
      CmpEntity created = pm.createEJB(bean.getMethod("ejbC" + name.substring(1), types), args);
      bean.getMethod("ejbPostC" + name.substring(1), types).invoke(created, args);
      // Clears any inaccessible mark the new key may carry.
      setAccessible(created.getPrimaryKeyWDI(), true);
      return allocateEjbLocalObject(created);
    }
    // Checked before the general find branch: goes to pm.findByPrimaryKey, not to a bean finder
    // method.
    if (name.equals("findByPrimaryKey")) return allocateEjbLocalObject(pm.findByPrimaryKey(args[0]));
    if (name.startsWith("find")) {
      // findByOwner(String) maps to ejbFindByOwner(String); a missing method throws
      // NoSuchMethodException.
      Method finder = bean.getMethod("ejbF" + name.substring(1), types);
      // The return type picks the path: a non-Collection return asks for one key, while a
      // Collection return gets one local proxy per key.
      if (!Collection.class.isAssignableFrom(m.getReturnType())) return entityObject(metaData.local, pm.invokeFindOne(finder, args));
      Vector objects = new Vector();
      for (Iterator keys = pm.invokeFindMany(finder, args).iterator(); keys.hasNext();) {
        objects.add(entityObject(metaData.local, keys.next()));
      }
      return objects;
    }
    // Home remove takes the primary key as its argument.
    if (name.equals("remove")) {
      pm.removeEJB(args[0]);
      return null;
    }
    // Any other name is a home method, e.g. countOwners maps to ejbHomeCountOwners.
    String ejbHome = "ejbHome" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
    return pm.invokeHomeMethod(bean.getMethod(ejbHome, types), args);
  }

  /** remove, or a business method run on the bean bound to the transaction. */
  protected Object entityCall(Object key, Method m, Object[] args) throws Exception {
    // The persistence manager removes the entity directly, without binding the bean first.
    if (m.getName().equals("remove")) {
      pm.removeEJB(key);
      return null;
    }
    CmpEntity bean;
    try {
      // A missing entity is reported to the client as NoSuchObjectLocalException.
      bean = pm.bindToTransaction(key);
    } catch (NoSuchEntityException e) {
      throw new NoSuchObjectLocalException(metaData.name + " " + key + " does not exist", e);
    }
    // Looked up on the bean instance's own class with the interface's parameter types, so
    // Account.getOwner runs the concrete bean's getOwner.
    return bean.getClass().getMethod(m.getName(), m.getParameterTypes()).invoke(bean, args);
  }

  /** Handles the calls on one entity's local or remote object. */
  protected class EntityObject implements InvocationHandler {
    protected Object key;

    public EntityObject(Object key) { this.key = key; }

    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
      String name = m.getName();
      if (name.equals("equals") || name.equals("isIdentical")) {
        // Equal only to a proxy of the same proxy class with an equal key; Account proxies for key
        // 101 are equal, but an Account proxy and a SavingsAccount proxy for 101 are not.
        return Boolean.valueOf(args[0] != null && args[0].getClass() == proxy.getClass()
            && key.equals(((EntityObject) Proxy.getInvocationHandler(args[0])).key));
      }
      // Derived from the key, which keeps it consistent with equals.
      if (name.equals("hashCode")) return Integer.valueOf(key.hashCode());
      if (name.equals("toString")) return metaData.name + "(" + key + ")";
      if (name.equals("getPrimaryKey")) return key;
      if (name.equals("getEJBLocalHome")) return localHome;
      // This container serves no remote home or handle.
      if (name.equals("getEJBHome") || name.equals("getHandle")) return null;
      // Every other method, such as a business method or remove, runs in a transaction against the
      // bean for this key.
      return call(key, m, args);
    }
  }
}
