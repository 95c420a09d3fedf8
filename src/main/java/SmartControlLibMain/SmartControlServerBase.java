package SmartControlLibMain;

/**
 * The server that owns the accounts: the logging that the model classes report through.
 */
public abstract class SmartControlServerBase {
  /**
   * Every model class logs through these methods, and each subclass chooses where the output goes.
   */
  public abstract void debug(String text);

  public abstract void warn(String txt, Throwable exc);

  public abstract void error(String txt);
}
