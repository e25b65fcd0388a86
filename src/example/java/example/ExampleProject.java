/*
 * Builds the persistence model in Java. descriptor() registers a bean class with its table and an
 * ID key mapped to id. query() adds each named EJB QL query under a finder or select name.
 * Accounts take their key from a sequence and share one table with savings accounts, which are
 * told apart by a class indicator column. Savings accounts add only a rate and name AccountBean as
 * their parent.
 */
package example;

import com.branerio.integrator.mappings.DatabaseMapping;
import com.branerio.integrator.mappings.DirectToFieldMapping;
import com.branerio.integrator.mappings.OneToManyMapping;
import com.branerio.integrator.mappings.OneToOneMapping;
import com.branerio.integrator.publicinterface.Descriptor;
import com.branerio.integrator.queryframework.ObjectLevelReadQuery;
import com.branerio.integrator.queryframework.ReadAllQuery;
import com.branerio.integrator.queryframework.ReadObjectQuery;
import com.branerio.integrator.sessions.Project;

/**
 * The sample project built in Java, as a deployment descriptor's project-class names it; the same
 * model as example/project.xml.
 */
public class ExampleProject extends Project {

  public ExampleProject() {
    // Customer keys are not sequenced, which matches an ejbCreate that receives the id.
    Descriptor customer = descriptor(CustomerBean.class, "Customer", "CUSTOMER");
    customer.addMapping(direct("name", "NAME"));
    // Links a customer to its accounts through the CUSTOMER_ID column of the account table, paired
    // with Account's customer attribute and marked private-owned.
    OneToManyMapping accounts = new OneToManyMapping();
    accounts.setAttributeName("accounts");
    accounts.setReferenceClass(AccountBean.class);
    accounts.setTargetForeignKeyFieldName("CUSTOMER_ID");
    accounts.setRelationshipPartnerAttributeName("customer");
    accounts.setIsPrivateOwned(true);
    customer.addMapping(accounts);

    Descriptor account = descriptor(AccountBean.class, "Account", "ACCOUNT");
    // Account keys come from ACCOUNT_SEQ into column ID, so AccountBean.ejbCreate never sets id.
    account.setSequenceNumberName("ACCOUNT_SEQ");
    account.setSequenceNumberFieldName("ID");
    // Column KIND holds A for plain accounts and S for savings accounts.
    account.getInheritancePolicy().setClassIndicatorFieldName("KIND");
    account.getInheritancePolicy().addClassIndicator(AccountBean.class, "A");
    account.getInheritancePolicy().addClassIndicator(SavingsAccountBean.class, "S");
    account.addMapping(direct("owner", "OWNER"));
    account.addMapping(direct("balance", "BALANCE"));
    OneToOneMapping owner = new OneToOneMapping();
    owner.setAttributeName("customer");
    owner.setReferenceClass(CustomerBean.class);
    owner.setForeignKeyFieldName("CUSTOMER_ID");
    owner.setRelationshipPartnerAttributeName("accounts");
    account.addMapping(owner);
    // Each name matches a finder or an ejbSelect method; ?1 is bound to the single declared
    // argument.
    query(account, "findByOwner", new ReadAllQuery(), "SELECT OBJECT(a) FROM Account a WHERE a.owner = ?1", "owner", String.class);
    query(account, "findByMinimumBalance", new ReadObjectQuery(), "SELECT OBJECT(a) FROM Account a WHERE a.balance >= ?1", "min", Double.TYPE);
    // No parameter, so argument and type are null and query adds no argument.
    query(account, "ejbSelectOwners", new ReadAllQuery(), "SELECT a.owner FROM Account a", null, null);
    query(account, "ejbSelectRich", new ReadAllQuery(), "SELECT OBJECT(a) FROM Account a WHERE a.balance >= ?1", "min", Double.TYPE);

    // Not built with descriptor(): no table or key is set here, only the parent AccountBean and
    // the rate mapping.
    Descriptor savings = new Descriptor();
    savings.setJavaClass(SavingsAccountBean.class);
    savings.setAlias("SavingsAccount");
    savings.getInheritancePolicy().setParentClass(AccountBean.class);
    savings.addMapping(direct("rate", "RATE"));
    addDescriptor(savings);
  }

  protected Descriptor descriptor(Class beanClass, String alias, String table) {
    Descriptor descriptor = new Descriptor();
    descriptor.setJavaClass(beanClass);
    descriptor.setAlias(alias);
    descriptor.setTableName(table);
    // The key column ID is also mapped to the attribute id on the next line.
    descriptor.getPrimaryKeyFieldNames().addElement("ID");
    descriptor.addMapping(direct("id", "ID"));
    addDescriptor(descriptor);
    return descriptor;
  }

  protected DatabaseMapping direct(String attribute, String field) {
    DirectToFieldMapping mapping = new DirectToFieldMapping();
    mapping.setAttributeName(attribute);
    mapping.setFieldName(field);
    return mapping;
  }

  protected void query(Descriptor descriptor, String name, ObjectLevelReadQuery query, String ejbql, String argument, Class type) {
    query.setReferenceClass(descriptor.getJavaClass());
    query.setEJBQLString(ejbql);
    // Name and type are added together, so the argument list and the type list stay the same
    // length.
    if (argument != null) {
      query.addArgument(argument);
      query.getArgumentTypes().addElement(type);
    }
    descriptor.getQueryManager().addQuery(name, query);
  }
}
