package ObnoRix.Base; public class EConvertError extends RuntimeException { public EConvertError(String m){super(m);} }
