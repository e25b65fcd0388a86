/*
 * Sets up the sample beans for use. The constructor makes sure the shared in-memory database and
 * transaction manager exist, binds the database in JNDI, writes the default descriptor into a
 * temporary folder, and records each bean's metadata. generate() must run before deploy(): it
 * writes, compiles and loads the concrete bean classes and stores them in the metadata. deploy()
 * then creates one persistence manager and one ExampleHome per bean. The getters look these up by
 * bean name.
 */
package example;

import com.branerio.integrator.internal.ejb.cmp.WdiCmpEntity;
import com.branerio.integrator.internal.ejb.cmp.hp.HpPersistenceManager;
import com.branerio.integrator.internal.ejb.cmp.hp.HpWdiCmpDom;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.ejb.EJBLocalHome;
import javax.ejb.EntityBean;
import javax.naming.InitialContext;
import javax.sql.DataSource;
import javax.tools.JavaCompiler;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import org.apache.geronimo.transaction.manager.TransactionManagerImpl;
import org.h2.jdbcx.JdbcDataSource;
import org.h2.tools.RunScript;

/**
 * A stand-in EJB container for the sample beans Customer, Account and SavingsAccount: an in-memory
 * database bound in JNDI, a transaction manager, code generation of the concrete beans, their
 * deployment on persistence managers, and the local homes.
 */
public class ExampleContainer {
  /**
   * Each name keys the metaData, homes and managers tables; generate and deploy walk the beans in
   * this order.
   */
  public static final String[] BEANS = { "Customer", "Account", "SavingsAccount" };
  /**
   * Appended to the abstract bean's name to name the generated class and its source, e.g.
   * example.AccountBean becomes example.AccountBean_Wdi_Cmp in AccountBean_Wdi_Cmp.java.
   */
  public static final String SUFFIX = "_Wdi_Cmp";

  /** One database and one transaction manager per JVM: the library keeps the first one. */
  protected static JdbcDataSource dataSource;
  /**
   * Every home gets this same manager, so calls on different beans join the client's one
   * transaction.
   */
  protected static TransactionManager transactionManager;

  /**
   * A new temporary directory per container, holding the descriptor and the generated sources and
   * classes.
   */
  protected File folder;
  protected File descriptorFolder;
  /**
   * Null until generate runs; deploy uses it as the parent of its descriptor loader, so generate
   * must come first.
   */
  protected ClassLoader beanLoader;
  /**
   * Filled by the constructor; homes and managers are only filled by deploy, and redeploying
   * replaces their entries.
   */
  protected Hashtable metaData = new Hashtable();
  protected Hashtable homes = new Hashtable();
  protected Hashtable managers = new Hashtable();

  /** Starts the database, binds it in JNDI, and writes the default deployment descriptor. */
  public ExampleContainer() throws Exception {
    // Locks on the class so that containers built concurrently create the database and transaction
    // manager only once.
    synchronized (ExampleContainer.class) {
      if (dataSource == null) {
        JdbcDataSource ds = new JdbcDataSource();
        // Named in-memory H2 database; DB_CLOSE_DELAY=-1 keeps it alive after its last connection
        // closes, so the schema survives closing c.
        ds.setURL("jdbc:h2:mem:example;DB_CLOSE_DELAY=-1");
        Connection c = ds.getConnection();
        try {
          // The connection is closed even when the schema script fails.
          RunScript.execute(c, new InputStreamReader(ExampleContainer.class.getResourceAsStream("schema.sql"), StandardCharsets.UTF_8));
        } finally {
          c.close();
        }
        transactionManager = new TransactionManagerImpl();
        // Assigned last, so a failed setup leaves dataSource null and the next container runs the
        // whole block again.
        dataSource = ds;
      }
    }
    // rebind rather than bind, so a second container replaces the existing binding instead of
    // failing.
    new InitialContext().rebind("jdbc/ExampleDS", dataSource);
    folder = Files.createTempDirectory("example-container").toFile();
    // The default descriptor folder is kept for deploy(); callers can write others with
    // writeDescriptor and pass them to deploy(File).
    descriptorFolder = writeDescriptor(new File(folder, "descriptor"), resource("wdi-ejb-jar.xml"));
    // Only the abstract class, interfaces and container-managed fields are given; the key is field
    // id of type Integer by default.
    metaData.put("Customer", new ExampleBeanMetaData("Customer", CustomerBean.class, Customer.class, CustomerHome.class,
        new String[] { "id", "name" }));
    metaData.put("Account", new ExampleBeanMetaData("Account", AccountBean.class, Account.class, AccountHome.class,
        new String[] { "id", "owner", "balance" }));
    metaData.put("SavingsAccount", new ExampleBeanMetaData("SavingsAccount", SavingsAccountBean.class, SavingsAccount.class,
        SavingsAccountHome.class, new String[] { "id", "owner", "balance", "rate" }));
  }

  /**
   * Writes dir/META-INF/wdi-ejb-jar.xml: the body with the descriptor's DOCTYPE put after its XML
   * declaration, if any. Returns dir, to be given to deploy.
   */
  public static File writeDescriptor(File dir, String body) throws Exception {
    String doctype = "<!DOCTYPE wdi-ejb-jar PUBLIC \"" + HpWdiCmpDom.TOP_DOCTYPE_DESC + "\" \"" + HpWdiCmpDom.TOP_DOCTYPE_URL + "\">\n";
    // Index just past the XML declaration, or 0 when there is none; e.g. for "<?xml?><a/>" indexOf
    // gives 5, so at is 7 and the DOCTYPE goes before <a/>.
    int at = body.startsWith("<?xml") ? body.indexOf("?>") + 2 : 0;
    File meta = new File(dir, "META-INF");
    meta.mkdirs();
    // A newline is inserted only after a declaration; without one, the DOCTYPE starts the file.
    String text = body.substring(0, at) + (at > 0 ? "\n" : "") + doctype + body.substring(at);
    Files.write(new File(meta, "wdi-ejb-jar.xml").toPath(), text.getBytes(StandardCharsets.UTF_8));
    return dir;
  }

  protected static String resource(String name) throws Exception {
    // A missing resource makes getResourceAsStream return null, so this throws
    // NullPointerException.
    return new String(ExampleContainer.class.getResourceAsStream(name).readAllBytes(), StandardCharsets.UTF_8);
  }

  /** Generates the concrete bean classes of all beans, compiles them, and loads them. */
  public void generate() throws Exception {
    // javac's -d puts each compiled class under its package directory inside classes.
    File sources = new File(folder, "src/example");
    File classes = new File(folder, "classes");
    sources.mkdirs();
    classes.mkdirs();
    Vector files = new Vector();
    for (int i = 0; i < BEANS.length; i++) {
      ExampleBeanMetaData md = getMetaData(BEANS[i]);
      File file = new File(sources, md.abstractBean.getSimpleName() + SUFFIX + ".java");
      Writer out = new FileWriter(file, StandardCharsets.UTF_8);
      try {
        // Uses a fresh persistence manager only to write the source; the writer is closed even if
        // generation fails.
        new HpPersistenceManager().codeGenerateEJBImpl(md, ExampleContainer.class.getClassLoader(), SUFFIX, out);
      } finally {
        out.close();
      }
      files.add(file);
    }
    JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
    // getSystemJavaCompiler returns null on a runtime that has no compiler.
    if (javac == null) throw new IllegalStateException("No Java compiler: run on a JDK");
    StandardJavaFileManager fileManager = javac.getStandardFileManager(null, null, StandardCharsets.UTF_8);
    // Class path for the generated code: the locations of the sample beans, the persistence
    // library, the EJB API and the JTA API, each found from a class it contains.
    String classPath = location(AccountBean.class) + File.pathSeparator + location(WdiCmpEntity.class) + File.pathSeparator
        + location(EntityBean.class) + File.pathSeparator + location(Transaction.class);
    StringWriter messages = new StringWriter();
    // Compiler output goes to messages and is shown only when compilation fails; warnings are
    // turned off.
    Boolean ok = javac.getTask(messages, fileManager, null,
        Arrays.asList(new String[] { "-d", classes.getPath(), "-classpath", classPath, "-nowarn", "-encoding", "UTF-8" }), null,
        fileManager.getJavaFileObjectsFromFiles(files)).call();
    fileManager.close();
    if (!ok.booleanValue()) throw new IllegalStateException("Generated beans do not compile:\n" + messages);
    // Parented on this class's loader so that the generated classes link to the abstract beans and
    // library classes already loaded there.
    beanLoader = new URLClassLoader(new URL[] { classes.toURI().toURL() }, ExampleContainer.class.getClassLoader());
    for (int i = 0; i < BEANS.length; i++) {
      ExampleBeanMetaData md = getMetaData(BEANS[i]);
      // ExampleHome reads concreteBean to find the ejbCreate, ejbFind and ejbHome methods.
      md.concreteBean = beanLoader.loadClass(md.abstractBean.getName() + SUFFIX);
    }
  }

  protected static String location(Class aClass) throws Exception {
    // File path of the jar or directory a class was loaded from, taken from its code source.
    return new File(aClass.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
  }

  /** Deploys all beans with the default descriptor. */
  public void deploy() throws Exception {
    deploy(descriptorFolder);
  }

  /** Deploys all beans with the descriptor META-INF/wdi-ejb-jar.xml of the given folder. */
  public void deploy(File descriptorFolder) throws Exception {
    // Loader over the descriptor folder, parented on beanLoader, so the persistence manager can
    // reach both the descriptor and the generated classes.
    ClassLoader resourceLoader = new URLClassLoader(new URL[] { descriptorFolder.toURI().toURL() }, beanLoader);
    for (int i = 0; i < BEANS.length; i++) {
      // The home is registered before deployEJB is called with it.
      HpPersistenceManager pm = new HpPersistenceManager();
      ExampleHome home = new ExampleHome(getMetaData(BEANS[i]), pm, transactionManager);
      managers.put(BEANS[i], pm);
      homes.put(BEANS[i], home);
      pm.deployEJB(getMetaData(BEANS[i]), resourceLoader, null, home);
    }
  }

  /**
   * Before deploy, getHome returns null and this throws NullPointerException.
   */
  public EJBLocalHome getLocalHome(String beanName) { return getHome(beanName).getLocalHome(); }
  public HpPersistenceManager getPersistenceManager(String beanName) { return (HpPersistenceManager) managers.get(beanName); }
  public ExampleHome getHome(String beanName) { return (ExampleHome) homes.get(beanName); }
  public ExampleBeanMetaData getMetaData(String beanName) { return (ExampleBeanMetaData) metaData.get(beanName); }
  public TransactionManager getTransactionManager() { return transactionManager; }
  public DataSource getDataSource() { return dataSource; }
  public ClassLoader getBeanLoader() { return beanLoader; }
}
