/*
 * Deploys the example beans through descriptors written to temporary directories, each under its
 * own session name, and checks the result through the session manager and the deployed-projects
 * registry. A descriptor names the project by an XML resource, by files under the wdi.home
 * property or by a project class, optionally with a customization class whose calls are recorded.
 * The tests cover hook order, a failing hook that undoes the deployment but keeps its exception,
 * an unbound data source, redeploy, undeploy and remote relationships. setUp seeds rows on the
 * shared licensed container and saves the default loader; tearDown restores the loader and the
 * hook flag.
 */
package com.branerio.integrator.internal.ejb.cmp.hp;

import static org.junit.Assert.*;

import com.branerio.integrator.ejb.DeploymentException;
import com.branerio.integrator.internal.ejb.cmp.ProjectDeployment;
import com.branerio.integrator.internal.helper.ConversionManager;
import com.branerio.integrator.publicinterface.Session;
import com.branerio.integrator.tools.sessionmanagement.SessionManager;

import example.Account;
import example.AccountBean;
import example.AccountHome;
import example.ExampleBeanMetaData;
import example.ExampleContainer;
import example.ExampleHome;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

import javax.ejb.EJBObject;
import javax.naming.NamingException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Deployment of the sample beans on sessions of their own: project sources, hooks, failures, redeploy, undeploy. */
public class HpDeployTest {
  /**
   * Keys of this test's customer, account and savings account, matching the ids in the rows
   * statements; KEY wraps the account key as a one-element vector for identity-map lookups.
   */
  static final Integer C = 4400, A = 4401, S = 4402;
  static final String XML = "<project-xml>example/project.xml</project-xml>", DS = "jdbc/ExampleDS";
  static final String CUSTOM = "<customization-class>" + RecordingCustomization.class.getName() + "</customization-class>";
  static final Vector KEY = new Vector(Arrays.asList(A));

  /**
   * Remote interfaces for the remote-relationships test, paired by index with
   * ExampleContainer.BEANS.
   */
  public interface Remote extends EJBObject { }
  public interface AccountRemote extends Remote { }
  public interface SavingsRemote extends Remote { }
  static final Class[] REMOTES = { Remote.class, AccountRemote.class, SavingsRemote.class };

  ClassLoader loader;

  @Before
  public void setUp() throws Exception {
    // Seeds the rows through the shared licensed container before each test.
    rows(LicensedEnvironment.deployedContainer());
    // Saved so tearDown can restore it on both the static default and the default manager,
    // whatever a deploy set.
    loader = ConversionManager.getDefaultLoader();
    RecordingCustomization.calls.clear();
    RecordingCustomization.failAfter = false;
  }

  @After
  public void tearDown() {
    System.clearProperty("wdi.home");
    RecordingCustomization.failAfter = false;
    ConversionManager.setDefaultLoader(loader);
    ConversionManager.getDefaultManager().setLoader(loader);
  }

  /** This test's customer 4400 with account 4401 and savings account 4402. */
  static void rows(ExampleContainer c) throws Exception {
    try (Connection k = c.getDataSource().getConnection()) {
      // MERGE inserts a row or updates the existing one by key, so reseeding before every test
      // does not fail on rows that are already there.
      for (String sql : new String[] { "MERGE INTO CUSTOMER VALUES(4400, 'T4')", "MERGE INTO ACCOUNT VALUES(4401, 'T4', 44.0, 4400, 'A', NULL)",
          "MERGE INTO ACCOUNT VALUES(4402, 'T4', 45.0, 4400, 'S', 0.03)" }) k.createStatement().execute(sql);
    }
  }

  static ExampleContainer container() throws Exception {
    ExampleContainer c = new ExampleContainer();
    c.generate();
    return c;
  }

  static File descriptor(String session, String project, String ds, String extra) throws Exception {
    // Each descriptor gets a fresh temporary directory; project and extra are raw XML fragments
    // inserted as given.
    return ExampleContainer.writeDescriptor(Files.createTempDirectory("t4").toFile(), "<wdi-ejb-jar><session><name>" + session + "</name>" + project
        + "<login><datasource>" + ds + "</datasource></login>" + extra + "</session></wdi-ejb-jar>");
  }

  static ExampleContainer deployed(String session, String project, String extra) throws Exception {
    ExampleContainer c = container();
    c.deploy(descriptor(session, project, DS, extra));
    // The bean's persistence manager must hold the session now registered under the session name,
    // and the seeded account must then be found through the local home.
    assertSame(c.getPersistenceManager("Account").getSession(), sessions().get(session));
    assertEquals(A, ((AccountHome) c.getLocalHome("Account")).findByPrimaryKey(A).getPrimaryKey());
    return c;
  }

  static Hashtable sessions() {
    return SessionManager.getManager().getSessions();
  }

  /**
   * Returns the exception for the caller to inspect; a deploy that succeeds fails the test.
   */
  static DeploymentException deployFails(ExampleContainer c, File descriptor) throws Exception {
    try {
      c.deploy(descriptor);
    } catch (DeploymentException e) {
      return e;
    }
    throw new AssertionError("deployed");
  }

  @Test
  public void deploysFromAProjectXmlResource() throws Exception {
    ExampleContainer c = LicensedEnvironment.deployedContainer();
    assertEquals(A, ((AccountHome) c.getLocalHome("Account")).findByPrimaryKey(A).getPrimaryKey());
  }

  @Test
  public void deploysFromFilesUnderWdiHome() throws Exception {
    Path home = Files.createTempDirectory("t4home");
    // Both files hold the same project XML and differ only in name, so each deploy shows that its
    // name is resolved under wdi.home.
    for (String name : new String[] { "sample.xml", "sample.project" })
      Files.copy(ExampleContainer.class.getResourceAsStream("project.xml"), home.resolve(name));
    System.setProperty("wdi.home", home.toString());
    deployed("t4XmlFile", "<project-xml>sample.xml</project-xml>", "");
    deployed("t4ProjectFile", "<project-xml>sample.project</project-xml>", "");
  }

  @Test
  public void deploysFromAProjectClassRunningTheHooksInOrder() throws Exception {
    deployed("t4Class", "<project-class>example.ExampleProject</project-class>", CUSTOM);
    // The customization is called before and then after, each time with the session name.
    assertEquals(Arrays.asList("before t4Class", "after t4Class"), RecordingCustomization.calls);
  }

  @Test
  public void failedDeployUndeploysItsProjectAndKeepsItsException() throws Exception {
    // failAfter makes the deploy fail at the after hook, yet both hook calls are still recorded.
    RecordingCustomization.failAfter = true;
    ExampleContainer c = container();
    File descriptor = descriptor("t4Failing", XML, DS, CUSTOM);
    // Taken before the deploy so it can be used afterwards, once the registry no longer holds it.
    ProjectDeployment failed = ProjectDeployment.getDeploymentFor("t4Failing");
    DeploymentException e = deployFails(c, descriptor);
    assertEquals(Arrays.asList("before t4Failing", "after t4Failing"), RecordingCustomization.calls);
    assertNull(ProjectDeployment.getDeployedProjects().get("t4Failing"));
    assertNull(sessions().get("t4Failing"));
    try {
      // Calling the failed deployment again rethrows its original exception object instead of
      // deploying.
      failed.deployEJB(c.getPersistenceManager("Customer"), null);
      fail();
    } catch (DeploymentException again) {
      assertSame(e, again);
    }
    RecordingCustomization.failAfter = false;
    // With the flag cleared, the same descriptor deploys under a new deployment object.
    c.deploy(descriptor);
    assertNotSame(failed, ProjectDeployment.getDeployedProjects().get("t4Failing"));
    assertEquals(A, ((AccountHome) c.getLocalHome("Account")).findByPrimaryKey(A).getPrimaryKey());
  }

  @Test
  public void unboundDataSourceFailsTheDeploy() throws Exception {
    DeploymentException e = deployFails(container(), descriptor("t4NoSource", XML, "jdbc/T4Unbound", ""));
    // The lookup failure is the cause of the DeploymentException, and no session is left
    // registered.
    assertTrue(e.getCause() instanceof NamingException);
    assertNull(sessions().get("t4NoSource"));
  }

  @Test
  public void redeployPutsEveryBeanOnOneNewSession() throws Exception {
    ExampleContainer c = deployed("t4Again", XML, "");
    File descriptor = descriptor("t4Again", XML, DS, "");
    Session old = c.getPersistenceManager("Account").getSession();
    Class account = c.getMetaData("Account").concreteBean;
    // After the first deploy the old session's identity map holds the account; after the redeploy
    // it is empty and the old session is no longer registered.
    assertNotNull(old.getFromIdentityMap(KEY, account));
    c.deploy(descriptor);
    assertNull(old.getFromIdentityMap(KEY, account));
    assertFalse(sessions().containsValue(old));
    Session session = (Session) sessions().get("t4Again");
    // Every bean, not just Account, must share the one newly registered session.
    for (String bean : ExampleContainer.BEANS) assertSame(session, c.getPersistenceManager(bean).getSession());
    AccountHome home = (AccountHome) c.getLocalHome("Account");
    // A write made in a transaction through the local home must be seen through the persistence
    // manager after commit.
    c.getTransactionManager().begin();
    Account bound = home.findByPrimaryKey(A);
    assertEquals(C, bound.getCustomer().getPrimaryKey());
    bound.setBalance(46.0);
    c.getTransactionManager().commit();
    assertEquals(46.0, ((AccountBean) c.getPersistenceManager("Account").findByPrimaryKey(A)).getBalance(), 0);
    Object created = home.create("t4", 1.0).getPrimaryKey();
    // A newly created bean goes into the new session's identity map, keyed by a one-element vector
    // as with KEY.
    assertNotNull(session.getFromIdentityMap(new Vector(Arrays.asList(created)), account));
  }

  @Test
  public void undeployLogsOutAndUnregisters() throws Exception {
    HpPersistenceManager pm = deployed("t4Gone", XML, "").getPersistenceManager("Account");
    Session session = pm.getSession();
    // Undeploying and shutting down one persistence manager leaves the session registered; only
    // the project deployment's undeploy removes it, clears its identity map and unregisters the
    // project.
    pm.undeployEJB();
    pm.shutDown();
    assertSame(session, sessions().get("t4Gone"));
    ((ProjectDeployment) ProjectDeployment.getDeployedProjects().get("t4Gone")).undeploy();
    assertNull(session.getFromIdentityMap(KEY, pm.getBeanMetaData().getConcreteBeanClass()));
    assertNull(sessions().get("t4Gone"));
    assertNull(ProjectDeployment.getDeployedProjects().get("t4Gone"));
  }

  @Test
  public void remoteRelationshipsHoldAndRemoveRemoteObjects() throws Exception {
    // Overrides deploy to give each bean a remote interface and a proxy implementation, passing
    // the same ExampleHome as both homes, so relationship fields hold remote objects.
    ExampleContainer c = new ExampleContainer() {
      /** As the example deploys, with each home also given as the remote home. */
      public void deploy(File descriptor) throws Exception {
        // The descriptor directory comes first on this loader, with the bean loader as parent.
        ClassLoader loader = new URLClassLoader(new URL[] { descriptor.toURI().toURL() }, beanLoader);
        for (int i = 0; i < BEANS.length; i++) {
          ExampleBeanMetaData md = getMetaData(BEANS[i]);
          md.remote = REMOTES[i];
          md.remoteImpl = ExampleBeanMetaData.proxyClass(REMOTES[i]);
          HpPersistenceManager pm = new HpPersistenceManager();
          ExampleHome home = new ExampleHome(md, pm, transactionManager);
          // Registered under the bean name so getPersistenceManager finds it.
          managers.put(BEANS[i], pm);
          pm.deployEJB(md, loader, home, home);
        }
      }
    };
    c.generate();
    c.deploy(descriptor("t4Remote", XML, DS, "<use-remote-relationships>true</use-remote-relationships>"));
    Object account = c.getPersistenceManager("Account").findByPrimaryKey(A);
    // The relationship field holds a value holder whose value is the remote customer.
    Object customer = ((com.branerio.integrator.indirection.ValueHolderInterface) account.getClass().getField("customer").get(account)).getValue();
    assertEquals("Customer(4400)", ((Remote) customer).toString());
    Object bean = c.getPersistenceManager("Customer").findByPrimaryKey(C);
    Vector keys = new Vector();
    // Both of the customer's accounts come back as remote objects with their keys.
    for (Object o : (Collection) bean.getClass().getField("accounts").get(bean)) keys.add(((Remote) o).getPrimaryKey());
    assertEquals(2, keys.size());
    assertTrue(keys.containsAll(Arrays.asList(A, S)));
    ((Remote) customer).remove();
    try (Connection k = c.getDataSource().getConnection()) {
      assertFalse(k.createStatement().executeQuery("SELECT ID FROM ACCOUNT WHERE ID IN (4400, 4401, 4402)").next());
    }
  }
}
