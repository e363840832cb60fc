package ObnoRix.Base; public class EObnoRixError extends RuntimeException { public EObnoRixError(String m){super(m);} }
