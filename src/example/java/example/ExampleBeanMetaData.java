package example;

import com.branerio.integrator.internal.ejb.cmp.api.BeanMetaData;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

/**
 * The container's description of one bean. The fields are public so that tests can change them;
 * the concrete class is set once it is generated, the remote views stay null unless given.
 */
public class ExampleBeanMetaData implements BeanMetaData {
  public String name;
  public Class abstractBean, concreteBean;
  public Class local, localImpl, localHome, localHomeImpl;
  public Class remote, remoteImpl, home, homeImpl;
  public Class keyClass = Integer.class;
  public String keyField = "id";
  public Collection fields;
  public Map environment = new Hashtable();

  public ExampleBeanMetaData(String name, Class abstractBean, Class local, Class localHome, String[] fields) {
    this.name = name;
    this.abstractBean = abstractBean;
    this.local = local;
    this.localImpl = proxyClass(local);
    this.localHome = localHome;
    this.localHomeImpl = proxyClass(localHome);
    this.fields = Arrays.asList(fields);
  }

  /** The class of the container's dynamic proxies of the given interface. */
  @SuppressWarnings("deprecation")
  public static Class proxyClass(Class anInterface) {
    return Proxy.getProxyClass(anInterface.getClassLoader(), new Class[] { anInterface });
  }

  public String getBeanName() { return name; }
  public Class getAbstractBeanClass() { return abstractBean; }
  public Class getConcreteBeanClass() { return concreteBean; }
  public Class getRemoteInterfaceClass() { return remote; }
  public Class getRemoteImplClass() { return remoteImpl; }
  public Class getLocalInterfaceClass() { return local; }
  public Class getLocalImplClass() { return localImpl; }
  public Class getHomeInterfaceClass() { return home; }
  public Class getHomeImplClass() { return homeImpl; }
  public Class getLocalHomeInterfaceClass() { return localHome; }
  public Class getLocalHomeImplClass() { return localHomeImpl; }
  public Class getPrimaryKeyClass() { return keyClass; }
  public String getPrimaryKeyFieldName() { return keyField; }
  public Collection getContainerManagedFieldNames() { return fields; }
  public Map getEnvironment() { return environment; }
}
