/*
 * Runs the Account bean's finders, selects and home method, and the EJBQL parser beneath them,
 * against four rows inserted before all tests and deleted after them. Helpers look up a finder on
 * the generated concrete bean by name and parameter types and invoke it through the shared
 * persistence manager, either expecting one key or collecting many into a set. Since the ACCOUNT
 * table can hold other rows, where cuts its results down to MINE before comparison. One test
 * deploys a second container from a broken copy of project.xml and then restores the system
 * property and conversion manager loaders the rest depend on.
 */
package com.branerio.integrator.internal.ejb.cmp.hp;

import static org.junit.Assert.*;

import com.branerio.integrator.ejb.DeploymentException;
import com.branerio.integrator.internal.helper.ConversionManager;
import com.branerio.integrator.internal.parsing.EJBQLParseTree;
import com.branerio.integrator.internal.parsing.ejbql.EJBQLParserBase;
import com.branerio.integrator.queryframework.DatabaseQuery;
import com.branerio.integrator.queryframework.ReadAllQuery;
import com.branerio.integrator.queryframework.ReadObjectQuery;
import com.branerio.integrator.queryframework.ReportQuery;

import example.Account;
import example.AccountBean;
import example.AccountHome;
import example.ExampleContainer;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.*;

import javax.ejb.ObjectNotFoundException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Named and dynamic finders, ejbSelect, home methods and the EJBQL rules under them (rows 901-904). */
public class FindersAndSelectsTest {
  /**
   * The keys of the rows inserted here; where keeps only these.
   */
  static final Set MINE = set(901, 902, 903, 904);
  /**
   * A balance large enough that only row 903 reaches it, and ten times it is reached by none.
   */
  static final double BIG = 987654321.0;
  static ExampleContainer c;
  static HpPersistenceManager pm;

  @BeforeClass
  public static void insertRows() throws Exception {
    c = LicensedEnvironment.deployedContainer();
    pm = c.getPersistenceManager("Account");
    // Rows 901 and 902 belong to T5Ann with balances 10 and 20, 903 to T5Bo with BIG, 904 has no
    // owner and 30; BIG is concatenated as "9.87654321E8".
    sql("INSERT INTO ACCOUNT(ID, OWNER, BALANCE, KIND) VALUES (901, 'T5Ann', 10, 'A'), (902, 'T5Ann', 20, 'A'),"
        + " (903, 'T5Bo', " + BIG + ", 'A'), (904, NULL, 30, 'A')");
  }

  @AfterClass
  public static void deleteRows() throws Exception {
    // Deletes exactly the four rows by their key range.
    sql("DELETE FROM ACCOUNT WHERE ID BETWEEN 901 AND 904");
  }

  static int sql(String sql) throws Exception {
    try (Connection con = c.getDataSource().getConnection()) {
      // Statements not starting with "SELECT" run as updates and return the row count; a SELECT
      // returns the first column of its first row, such as a COUNT(*).
      if (!sql.startsWith("SELECT")) return con.createStatement().executeUpdate(sql);
      ResultSet rs = con.createStatement().executeQuery(sql);
      rs.next();
      return rs.getInt(1);
    }
  }

  static Set set(Object... keys) {
    return new HashSet(Arrays.asList(keys));
  }

  static Vector args(Object... values) {
    return new Vector(Arrays.asList(values));
  }

  static java.lang.reflect.Method finder(String name, Class... types) throws Exception {
    // Finders are looked up on the concrete Account class, so a missing signature throws
    // NoSuchMethodException.
    return c.getMetaData("Account").concreteBean.getMethod(name, types);
  }

  static Object one(String name, Class[] types, Object... args) throws Exception {
    // Finder results are primary keys, which the tests compare with plain ints.
    return pm.invokeFindOne(finder(name, types), args);
  }

  static Set many(String name, Class[] types, Object... args) throws Exception {
    // A HashSet makes comparisons independent of result order.
    return new HashSet(pm.invokeFindMany(finder(name, types), args));
  }

  /** My keys among those of SELECT OBJECT(a) FROM Account a WHERE condition. */
  static Set where(String condition, Object... values) throws Exception {
    // The condition is wrapped in a full EJBQL query, and values fill ?1, ?2 and so on in order.
    Set keys = many("ejbFindManyByEJBQL", new Class[] { String.class, Vector.class },
        "SELECT OBJECT(a) FROM Account a WHERE " + condition, args(values));
    // retainAll drops any rows outside 901 to 904 that the condition also matches.
    keys.retainAll(MINE);
    return keys;
  }

  @Test
  public void namedFindersReturnTheMatchingKeys() throws Exception {
    Class[] str = { String.class }, dbl = { double.class };
    assertEquals(set(901, 902), many("ejbFindByOwner", str, "T5Ann"));
    assertEquals(set(903), many("ejbFindByOwner", str, "T5Bo"));
    // A multi-result finder with no match gives an empty collection, not an exception.
    assertTrue(many("ejbFindByOwner", str, "T5Nobody").isEmpty());
    assertEquals(903, one("ejbFindByMinimumBalance", dbl, BIG));
    // A single-result finder with no match must throw ObjectNotFoundException.
    try {
      one("ejbFindByMinimumBalance", dbl, BIG * 10);
      fail("no account is that rich");
    } catch (ObjectNotFoundException expected) {
    }
    AccountHome home = (AccountHome) c.getLocalHome("Account");
    Set keys = new HashSet();
    // The home's finder returns local objects, so their primary keys are collected for comparison.
    for (Object account : home.findByOwner("T5Ann")) keys.add(((Account) account).getPrimaryKey());
    assertEquals(set(901, 902), keys);
    assertEquals(903, home.findByMinimumBalance(BIG).getPrimaryKey());
  }

  @Test
  public void dynamicFindersReturnTheRightKeys() throws Exception {
    Class[] sv = { String.class, Vector.class };
    String byOwner = "SELECT OBJECT(a) FROM Account a WHERE a.owner = ?1";
    assertEquals(903, one("ejbFindOneByEJBQL", sv, byOwner, args("T5Bo")));
    assertEquals(set(901, 902), many("ejbFindManyByEJBQL", sv, byOwner, args("T5Ann")));
    // SQL finders use JDBC ? placeholders, bound from the Vector in order.
    assertEquals(902, one("ejbFindOneBySQL", sv, "SELECT * FROM ACCOUNT WHERE ID = ?", args(902)));
    assertEquals(set(901, 902), many("ejbFindManyBySQL", sv, "SELECT * FROM ACCOUNT WHERE OWNER = ?", args("T5Ann")));
    // The String-only overload runs SQL with no argument Vector.
    assertEquals(set(903), many("ejbFindManyBySQL", new Class[] { String.class }, "SELECT * FROM ACCOUNT WHERE OWNER = 'T5Bo'"));
    ReadObjectQuery readOne = new ReadObjectQuery();
    readOne.setEJBQLString("SELECT OBJECT(a) FROM Account a WHERE a.balance = 20");
    assertEquals(902, one("ejbFindOneByQuery", new Class[] { DatabaseQuery.class }, readOne));
    ReadAllQuery readAll = new ReadAllQuery();
    readAll.setSQLString("SELECT * FROM ACCOUNT WHERE OWNER = ? AND BALANCE < ?");
    // Only 901 is owned by T5Ann with a balance under 15; 902 has 20.
    assertEquals(set(901), many("ejbFindManyByQuery", new Class[] { DatabaseQuery.class, Vector.class }, readAll, args("T5Ann", 15)));
  }

  @Test
  public void ejbSelectReturnsValuesOrLocalObjects() throws Exception {
    // A select of a.owner is stored as a ReportQuery, while ejbSelectRich, which returns objects,
    // is not.
    assertTrue(pm.getDescriptor().getQueryManager().getQuery("ejbSelectOwners") instanceof ReportQuery);
    assertFalse(pm.getDescriptor().getQueryManager().getQuery("ejbSelectRich") instanceof ReportQuery);
    List owners = new ArrayList((Collection) pm.ejbSelect(false, Collection.class, "ejbSelectOwners", new Vector()));
    // The owners select is not distinct, so it yields one value per row of the whole table.
    assertEquals(sql("SELECT COUNT(*) FROM ACCOUNT"), owners.size());
    // containsAll ignores counts, so this checks only that T5Ann, T5Bo and null all appear.
    assertTrue(owners.containsAll(Arrays.asList("T5Ann", "T5Ann", "T5Bo", null)));
    // Asking for a String instead of a Collection must return the first value of the same select.
    assertEquals(owners.get(0), pm.ejbSelect(false, String.class, "ejbSelectOwners", new Vector()));
    ReportQuery distinct = new ReportQuery();
    distinct.setEJBQLString("SELECT DISTINCT a.owner FROM Account a WHERE a.owner = ?1");
    pm.getDescriptor().getQueryManager().addQuery("ejbSelectDistinctOwner", distinct);
    // DISTINCT with ?1 bound to T5Ann must collapse the two matching rows into one value.
    assertEquals(Arrays.asList("T5Ann"), pm.ejbSelect(false, Collection.class, "ejbSelectDistinctOwner", args("T5Ann")));

    AccountBean bean = (AccountBean) pm.findByPrimaryKey(901);
    // ejbSelectRich is called on a bean instance and must return Account local objects, here only
    // 903.
    Collection rich = bean.ejbSelectRich(BIG);
    assertEquals(1, rich.size());
    Account account = (Account) rich.iterator().next();
    assertEquals(903, account.getPrimaryKey());
    assertEquals("T5Bo", account.getOwner());
  }

  @Test
  public void selectThatDoesNotParseFailsTheDeploy() throws Exception {
    File home = Files.createTempDirectory("t5-home").toFile();
    String project = new String(ExampleContainer.class.getResourceAsStream("project.xml").readAllBytes(), "UTF-8");
    String broken = "SELECT a.owner FROM Account a WHERE";
    // replace changes every occurrence of the owners select into a query ending at WHERE, which
    // cannot parse.
    Files.write(new File(home, "t5-broken.xml").toPath(), project.replace("SELECT a.owner FROM Account a", broken).getBytes("UTF-8"));
    String old = System.getProperty("wdi.home");
    // wdi.home points at the temporary folder so the new container reads the broken project file.
    System.setProperty("wdi.home", home.getPath());
    try {
      ExampleContainer other = new ExampleContainer();
      other.generate();
      other.deploy(ExampleContainer.writeDescriptor(new File(home, "d"), "<wdi-ejb-jar><session><name>T5Broken</name>"
          + "<project-xml>t5-broken.xml</project-xml><login><datasource>jdbc/ExampleDS</datasource></login></session></wdi-ejb-jar>"));
      fail("deployed a select that does not parse");
    } catch (DeploymentException expected) {
      // The deployment error must quote the bad EJBQL.
      assertTrue(expected.getMessage(), expected.getMessage().contains(broken));
    } finally {
      // The property and loaders are restored so later tests resolve class names through the
      // original container's bean loader.
      if (old == null) System.clearProperty("wdi.home"); else System.setProperty("wdi.home", old);
      ConversionManager.setDefaultLoader(c.getBeanLoader());
      ConversionManager.getDefaultManager().setLoader(c.getBeanLoader());
    }
  }

  @Test
  public void homeMethodReturnsItsResult() throws Exception {
    // The home method counts owners over the whole table, matching COUNT(*).
    assertEquals(sql("SELECT COUNT(*) FROM ACCOUNT"), pm.invokeHomeMethod(finder("ejbHomeCountOwners"), new Object[0]));
  }

  @Test
  public void conditionsFollowPrecedenceOperatorsAndParameters() throws Exception {
    // AND binds tighter than OR, so this is T5Bo OR (T5Ann AND balance under 15), giving 903 and
    // 901.
    assertEquals(set(903, 901), where("a.owner = 'T5Bo' OR a.owner = 'T5Ann' AND a.balance < 15"));
    // Parentheses override precedence: of T5Bo and T5Ann rows, only 901 is under 15.
    assertEquals(set(901), where("(a.owner = 'T5Bo' OR a.owner = 'T5Ann') AND a.balance < 15"));
    // NOT binds tighter than AND: 901 is the only T5Ann row with a balance not above 15.
    assertEquals(set(901), where("NOT a.balance > 15 AND a.owner = 'T5Ann'"));
    // 902 fails; for 904 the owner test is unknown, so the AND and its NOT stay unknown and 904 is
    // excluded, leaving 901 and 903.
    assertEquals(set(901, 903), where("NOT (a.balance > 15 AND a.owner = 'T5Ann')"));
    // Both bounds are inclusive, so balances 20 and 30 give 902 and 904.
    assertEquals(set(902, 904), where("a.balance >= 20 AND a.balance <= 30"));
    assertEquals(set(902), where("a.balance <> 10 AND a.balance < 30"));
    assertEquals(set(901, 902), where("a.owner LIKE 'T5A%'"));
    // NOT LIKE with the bound pattern keeps 903; 904 with a null owner matches neither LIKE nor
    // NOT LIKE.
    assertEquals(set(903), where("a.owner NOT LIKE ?1", "T5A%"));
    assertEquals(set(904), where("a.owner IS NULL"));
    assertEquals(set(901, 902, 903), where("a.owner IS NOT NULL"));
    // Parameters bind by number, not position: ?2 is "T5Ann" and ?1 is 15, so only 902 matches.
    assertEquals(set(902), where("a.owner = ?2 AND a.balance > ?1", 15, "T5Ann"));
  }

  @Test
  public void literalsAreBoundAndErrorsRejected() throws Exception {
    // Covers a doubled quote inside a string, a negative decimal, a boolean literal and numbered
    // parameters.
    EJBQLParseTree tree = EJBQLParserBase.buildParseTree(
        "SELECT a.owner FROM Account a WHERE a.owner = 'O''Hara' AND a.balance > -2.5 OR a.id = ?2 OR TRUE = ?1");
    // The select attribute is the path after the variable, and OBJECT(a) has none.
    assertEquals("owner", tree.getAttributeNameForSelect(null));
    assertNull(EJBQLParserBase.buildParseTree("SELECT OBJECT(a) FROM Account a").getAttributeNameForSelect(null));
    Vector bindings = new Vector();
    String sql = tree.getWhereSQL(pm.getDescriptor(), args("x", 7), bindings);
    // Bindings follow their order in the query: "O'Hara", -2.5, ?2 as 7, TRUE, then ?1 as "x".
    assertEquals(args("O'Hara", -2.5, 7, true, "x"), bindings);
    // Literals must travel as bind values, never inlined into the SQL.
    assertFalse(sql, sql.contains("Hara") || sql.contains("2.5") || sql.contains("'"));
    // Each must fail to parse: undeclared variable, missing operand, "==", missing FROM, unclosed
    // parenthesis, and parameter ?0.
    String[] wrong = { "SELECT OBJECT(b) FROM Account a", "SELECT OBJECT(a) FROM Account a WHERE b.owner = 1",
        "SELECT OBJECT(a) FROM Account a WHERE a.owner = ", "SELECT OBJECT(a) FROM Account a WHERE a.owner == 'x'",
        "SELECT OBJECT(a) Account a", "SELECT OBJECT(a) FROM Account a WHERE (a.id = 1", "SELECT OBJECT(a) FROM Account a WHERE a.id = ?0" };
    for (String ejbql : wrong) {
      try {
        EJBQLParserBase.buildParseTree(ejbql);
        fail(ejbql);
      } catch (IllegalArgumentException expected) {
      }
    }
    // These parse but must fail when SQL is built: an unknown attribute, and ?2 with only one
    // argument.
    String[] unbindable = { "a.nosuch = 1", "a.id = ?2" };
    for (String condition : unbindable) {
      try {
        EJBQLParserBase.buildParseTree("SELECT OBJECT(a) FROM Account a WHERE " + condition).getWhereSQL(pm.getDescriptor(), args(1), new Vector());
        fail(condition);
      } catch (IllegalArgumentException expected) {
      }
    }
  }
}
