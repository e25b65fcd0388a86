/*
 * Reads a CMP session descriptor (wdi-ejb-jar.xml) into a DOM and exposes its settings. initialize
 * parses the stream with a cached validating DocumentBuilder. That builder's entity resolver maps
 * the subclass's doctype public id to a local DTD resource. initialize then keeps the session
 * element and its login, cache-synchronization and logging-options elements. Each getter reads its
 * value from one of those elements on first call and stores it in a protected field, so initialize
 * must run before any getter. A subclass may preset a field to override the descriptor value.
 */
package com.branerio.integrator.internal.ejb.cmp;

import com.branerio.integrator.ejb.DeploymentException;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public abstract class WdiCmpDom {

  /**
   * Tag names searched at any depth below the session, login, cache-synchronization or
   * logging-options element; PROJECT_ID is the session's name tag.
   */
  public static final String WDI_EJB_JAR = "wdi-ejb-jar";
  public static final String WDI_EJB_JAR_FILENAME = WDI_EJB_JAR + ".xml";
  public static final String SESSION = "session";
  public static final String PROJECT_ID = "name";
  public static final String PROJECT_FILE = "project-xml";
  public static final String PROJECT_CLASS = "project-class";
  public static final String LOGIN = "login";
  public static final String DATA_SOURCE = "datasource";
  public static final String NON_JTS_DATA_SOURCE = "non-jts-datasource";
  public static final String BIND_ALL_PARAMETERS = "should-bind-all-parameters";
  public static final String BYTE_ARRAY_BINDING = "uses-byte-array-binding";
  public static final String STRING_BINDING = "uses-string-binding";
  public static final String CACHE_SYNCHRONIZATION = "cache-synchronization";
  public static final String IS_ASYNCHRONOUS = "is-asynchronous";
  public static final String REMOVE_CONN_ON_ERROR = "should-remove-connection-on-error";
  public static final String LOG_MESSAGES = "enable-logging";
  public static final String LOGGING_OPTIONS = "logging-options";
  public static final String LOG_DEBUG = "log-debug";
  public static final String USE_REMOTE_RELATIONSHIPS = "use-remote-relationships";
  public static final String CUSTOMIZATION_CLASS = "customization-class";
  
  private DocumentBuilder docBuilder;
  private Element rootElement;
  /**
   * Set by initialize; each stays null when its tag is absent, and every lookup under a null
   * parent yields null rather than failing.
   */
  private Element sessionElement;
  private Element loginElement;
  private Element cacheSyncElement;
  private Element loggingOptionsElement;
  private ClassLoader loader;
  
  // values for entity session properties
  protected String projectId;
  /**
   * A null field means not yet read or absent from the descriptor, so an absent value is looked up
   * again on every call.
   */
  protected String projectFileName;
  protected String projectClass;
  protected String projectDataSource;
  protected String nonJtsDataSource;
  protected Boolean shouldBindAllParameters;
  protected Boolean shouldUseByteArrayBinding;
  protected Boolean shouldUseStringBinding;
  protected Boolean cacheSyncEnabled;
  protected Boolean isAsynchronous;
  protected Boolean removeConnectionOnError;
  protected Boolean shouldLogMessages;
  protected Boolean shouldLogDebug;
  protected Boolean shouldUseRemoteRelationships;
  protected String customizationClass;

  public WdiCmpDom() { }
  
  /**
   * Reads META-INF/wdi-ejb-jar.xml through the given loader during construction.
   */
  public WdiCmpDom(ClassLoader loader) {
    setLoader( loader );
    initialize();
  }
  /**
   * Parses the given stream directly; the loader stays unset, so setLoader must be called before
   * the no-argument initialize is used.
   */
  public WdiCmpDom(InputStream inputStream) {
    initialize( inputStream );
  }
  
  public void setLoader( ClassLoader cl ) {
    loader = cl;
  }
  public ClassLoader getLoader() {
    return loader;
  }

  abstract public String getCmpDtdLocation();
  abstract public String getCmpDtdName();
  
  abstract public String getTopDoctypeUrl();
  abstract public String getTopDoctypeDesc();
  
  public String getDescriptorFileName() { 
    return WDI_EJB_JAR_FILENAME;
  }
  
  /**
   * The resource path is META-INF/ plus getDescriptorFileName(), so a subclass overriding the file
   * name changes what is read; a missing resource gives null, which the stream overload reports as
   * no deployment descriptor.
   */
  public void initialize() { 
    initialize(getLoader().getResourceAsStream("META-INF/"+getDescriptorFileName()) );
  }

  /**
   * A null stream, meaning the descriptor was not found, is thrown before the try. A descriptor that
   * cannot be parsed or fails validation is a deployment exception; the stream is closed either way.
   */
  public void initialize(InputStream inputStream) { 
    if (inputStream == null) {
      throw DeploymentException.noDeploymentDescriptor( getDescriptorFileName() );
    }
    try {
      loadXMLInput(inputStream);
    
      // getElementsByTagName searches all descendants, so each of these takes the first matching
      // tag at any depth, not only a direct child.
      sessionElement = getFirstElementByTagName(SESSION, rootElement);
      loginElement = getFirstElementByTagName(LOGIN, sessionElement);
      cacheSyncElement = getFirstElementByTagName(CACHE_SYNCHRONIZATION, sessionElement);
      loggingOptionsElement = getFirstElementByTagName(LOGGING_OPTIONS, sessionElement);
      
    } finally {
      try {
        inputStream.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
  
  protected Element getLoginElement() {
    return loginElement;
  }
  public String getProjectId() {
    if (projectId == null) {
      projectId = getTextValue(getFirstElementByTagName(PROJECT_ID, sessionElement));
    }
    return projectId;
  }

  public String getProjectClass() {
    if (projectClass == null) {
      projectClass = getTextValue(getFirstElementByTagName(PROJECT_CLASS, sessionElement));
    }
    return projectClass;
  }

  public String getProjectFileName() {
    if (projectFileName == null) {
      projectFileName = getTextValue(getFirstElementByTagName(PROJECT_FILE, sessionElement));
    }
    return projectFileName;
  }

  public String getProjectDataSource() {
    if (projectDataSource == null) {
      projectDataSource = getTextValue(getFirstElementByTagName(DATA_SOURCE, loginElement));
    }
    return projectDataSource;
  }

  public String getNonJtsDataSource() {
    if (nonJtsDataSource == null) {
      nonJtsDataSource = getTextValue(getFirstElementByTagName(NON_JTS_DATA_SOURCE, loginElement));
    }
    return nonJtsDataSource;
  }

  public Boolean shouldBindAllParameters() {
    if (shouldBindAllParameters == null) {
      shouldBindAllParameters = 
          getBooleanValue(getFirstElementByTagName(BIND_ALL_PARAMETERS, loginElement));
    }
    return shouldBindAllParameters;
  }

  public Boolean shouldUseByteArrayBinding() {
    if (shouldUseByteArrayBinding == null) {
      shouldUseByteArrayBinding = 
          getBooleanValue(getFirstElementByTagName(BYTE_ARRAY_BINDING, loginElement));
    }
    return shouldUseByteArrayBinding;
  }
  
  public Boolean shouldUseStringBinding() {
    if (shouldUseStringBinding == null) {
      shouldUseStringBinding = 
          getBooleanValue(getFirstElementByTagName(STRING_BINDING, loginElement));
    }
    return shouldUseStringBinding;
  }
  
  /**
   * True whenever a cache-synchronization element exists, whatever its content; absence maps to
   * false instead of null.
   */
  public boolean cacheSyncEnabled() {
    if (cacheSyncEnabled == null) {
      cacheSyncEnabled = new Boolean(cacheSyncElement != null);
    }
    return cacheSyncEnabled.booleanValue();
  }

  public Boolean isAsynchronous() {
    if (isAsynchronous == null) {
      isAsynchronous = 
          getBooleanValue(getFirstElementByTagName(IS_ASYNCHRONOUS, cacheSyncElement));
    }
    return isAsynchronous;
  }
  
  public Boolean removeConnectionOnError() {
    if (removeConnectionOnError == null) {
      removeConnectionOnError = 
          getBooleanValue(getFirstElementByTagName(REMOVE_CONN_ON_ERROR, cacheSyncElement));
    }
    return removeConnectionOnError;
  }

  public Boolean shouldLogMessages() {
    if (shouldLogMessages == null) {
      shouldLogMessages = 
          getBooleanValue(getFirstElementByTagName(LOG_MESSAGES, sessionElement));
    }
    return shouldLogMessages;
  }

  public Boolean shouldLogDebug() {
    if (shouldLogDebug == null) {
      shouldLogDebug = 
          getBooleanValue(getFirstElementByTagName(LOG_DEBUG, loggingOptionsElement));
    }
    return shouldLogDebug;
  }

  /**
   * Unlike the other Boolean getters, a missing tag is cached as FALSE, so later calls skip the
   * lookup.
   */
  public boolean shouldUseRemoteRelationships() {
    if (shouldUseRemoteRelationships == null) {
      shouldUseRemoteRelationships = 
          getBooleanValue(getFirstElementByTagName(USE_REMOTE_RELATIONSHIPS, sessionElement));
      if (shouldUseRemoteRelationships == null) {
        shouldUseRemoteRelationships = Boolean.FALSE;
      }
    }
    return shouldUseRemoteRelationships.booleanValue();
  }

  public String getCustomizationClass() {
    if (customizationClass == null) {
      customizationClass = getTextValue( getFirstElementByTagName(CUSTOMIZATION_CLASS, sessionElement) );
    }
    return customizationClass;
  }
  
  /**
   * Built once per instance and reused by later initialize calls. Validation follows the DOCTYPE's
   * DTD, which the resolver serves from the classpath when the public id equals
   * getTopDoctypeDesc(); the resource name comes from getCmpDtdName().
   */
  private DocumentBuilder getDocumentBuilder() throws ParserConfigurationException {
    if (docBuilder == null) {
      DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
      builderFactory.setValidating(true);
      // the DTD is still loaded for validation, but external general entities are not resolved
      builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      docBuilder = builderFactory.newDocumentBuilder();

      final WdiCmpEntityResolver resolver = new WdiCmpEntityResolver();
      resolver.addLocalResource(getTopDoctypeDesc(), getCmpDtdName());
      docBuilder.setEntityResolver(resolver);
      docBuilder.setErrorHandler(new WdiXMLErrorHandler());
    }
    return docBuilder;
  }

  /**
   * Any exception from builder setup or parsing becomes errorInDeploymentDescriptor with the cause
   * attached; on success the new root element replaces any earlier one.
   */
  private void loadXMLInput(InputStream inputStream) {
    try {
      DocumentBuilder parser = getDocumentBuilder();
      Document doc = parser.parse(inputStream);
      rootElement = doc.getDocumentElement();
    } catch (Exception ex) {
      throw DeploymentException.errorInDeploymentDescriptor(getDescriptorFileName(), ex);
    }
  }

  /**
   * Returns the first match in document order among all descendants, or null for a null parent or
   * no match.
   */
  protected Element getFirstElementByTagName(String tagName, Element parentElement) {
    if (parentElement == null) {
      return null;
    }
    NodeList contList = parentElement.getElementsByTagName(tagName);
    if ( (contList == null) || (contList.getLength() == 0) ) {
      return null;
    }
    return (Element) contList.item(0);
  }

  /**
   * Comparison ignores case, so "true" or "TRUE" gives TRUE and any other non-blank text such as
   * "yes" gives FALSE; a missing element or blank text gives null.
   */
  protected Boolean getBooleanValue(Element element) {
    String value = getTextValue(element);
    if (value == null) {
      return null;
    }
    return value.equalsIgnoreCase("True") ? Boolean.TRUE : Boolean.FALSE;
  }
  
  /**
   * Returns the trimmed data of the first text or CDATA child that is not blank, skipping other
   * node types; for <name>\n  Orders  </name> it returns "Orders". Text inside nested elements is
   * not reached.
   */
  protected String getTextValue(Element element) {
    if (element == null) {
      return null;
    }
    NodeList dataNodeList = element.getChildNodes();
    for (int i = 0; i < dataNodeList.getLength(); i++) {
      Node dataNode = dataNodeList.item(i);
      String textVal = null;
      if (dataNode.getNodeType() == Node.TEXT_NODE) {
        textVal = ((Text) dataNode).getData().trim();
      } else if (dataNode.getNodeType() == Node.CDATA_SECTION_NODE) {
        textVal = ((CDATASection) dataNode).getData().trim();
      }
      if (textVal != null && !textVal.equals("")) {
        return textVal;
      }
    }
    return null;
  }

}
