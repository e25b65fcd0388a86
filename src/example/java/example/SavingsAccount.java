package example;

/**
 * Local interface of the sample savings account bean.
 */
public interface SavingsAccount extends Account {
  public double getRate();
  public void setRate(double rate);
}
