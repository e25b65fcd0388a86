/*
 * SAX entity resolver that serves external entities from the classpath. Public ids registered with
 * addLocalResource are opened through this class's own class loader. Anything unmapped or not
 * found returns null, which tells the parser to fall back to its default resolution of the system
 * id.
 */
package com.branerio.integrator.internal.ejb.cmp;

import java.io.InputStream;
import java.util.Hashtable;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class WdiCmpEntityResolver implements EntityResolver {

  protected Hashtable localResources = new Hashtable();

  public WdiCmpEntityResolver() { }
  
  public Hashtable getLocalResources() {
    return localResources;
  }
  /**
   * Replaces the whole table, so later addLocalResource calls write into the caller's Hashtable.
   */
  public void setLocalResources(Hashtable resourceMappings) {
    localResources = resourceMappings;
  }

  public void addLocalResource(String resourceName, String localAlias) {
    getLocalResources().put(resourceName, localAlias);
  }
  
  public InputSource resolveEntity(String publicId, String systemId) {
    String localResource = publicId == null ? null : (String) getLocalResources().get(publicId);
    if (localResource != null) {
      final InputStream resourceStream = this.getClass().getClassLoader().getResourceAsStream(localResource);
      if (resourceStream != null) {
        return new InputSource(resourceStream);
      }
    }
    return null;
  }
  
}
