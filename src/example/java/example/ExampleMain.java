/*
 * Sets up the container in a fixed order: the constructor, then generate, then deploy. It then
 * uses the local homes as a client would: it creates a customer and a linked account, finds and
 * updates the account, reads it again, and removes it. Each step runs in its own client
 * transaction.
 */
package example;

import com.branerio.integrator.ejb.DeploymentException;

import javax.transaction.TransactionManager;

/**
 * Starts the example container, deploys the sample beans, and runs a few client calls in
 * transactions, printing each result. Exits with 1 when the licence check refuses, 2 on any other
 * failure.
 */
public class ExampleMain {

  public static void main(String[] args) {
    try {
      ExampleContainer container = new ExampleContainer();
      container.generate();
      container.deploy();
      run(container);
    } catch (DeploymentException e) {
      System.err.println("Licence check refused: " + e.getMessage());
      System.exit(1);
    } catch (Throwable t) {
      t.printStackTrace();
      System.exit(2);
    }
  }

  static void run(ExampleContainer container) throws Exception {
    TransactionManager tm = container.getTransactionManager();
    CustomerHome customers = (CustomerHome) container.getLocalHome("Customer");
    AccountHome accounts = (AccountHome) container.getLocalHome("Account");

    // ExampleHome joins this client transaction instead of starting its own.
    tm.begin();
    // Customer keys come from the caller, here 3; account keys come from the sequence, so key is
    // read back from the proxy.
    Customer carol = customers.create(Integer.valueOf(3), "Carol");
    tm.commit();
    System.out.println("Created customer " + carol.getPrimaryKey());

    tm.begin();
    Account account = accounts.create("Carol", 50.0);
    account.setCustomer(carol);
    tm.commit();
    Integer key = (Integer) account.getPrimaryKey();
    System.out.println("Created account " + key);

    tm.begin();
    Account found = accounts.findByPrimaryKey(key);
    System.out.println("findByPrimaryKey(" + key + "): " + found.getOwner() + ", balance " + found.getBalance()
        + ", customer " + found.getCustomer().getName());
    // The Vector prints each proxy through EntityObject's toString, as Account(key).
    System.out.println("findByOwner(Alice): " + accounts.findByOwner("Alice"));
    System.out.println("countOwners(): " + accounts.countOwners());
    // Changed in the same transaction as the find; the next transaction reads the new value back.
    found.setBalance(75.0);
    tm.commit();

    tm.begin();
    System.out.println("Balance after update: " + accounts.findByPrimaryKey(key).getBalance());
    tm.commit();

    tm.begin();
    found.remove();
    tm.commit();
    // findAll runs outside any client transaction, so ExampleHome begins and commits one for it.
    System.out.println("Removed account " + key + "; accounts left: " + accounts.findAll());
  }
}
