package ZaldeZa;

/**
 * An account user that signs in with an account pass.
 */
public class AccountUserRec {
}
