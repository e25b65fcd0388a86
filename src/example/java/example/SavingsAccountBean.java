package example;

/**
 * Sample CMP bean: an account with an interest rate, stored in the account table.
 */
public abstract class SavingsAccountBean extends AccountBean {

  public abstract double getRate();
  public abstract void setRate(double rate);

  public Integer ejbCreate(String owner, double balance, double rate) {
    ejbCreate(owner, balance);
    setRate(rate);
    return null;
  }
  public void ejbPostCreate(String owner, double balance, double rate) { }
}
