package ObnoRix.Base; public class EElLicenseError extends EObnoRixError { public EElLicenseError(String m){super(m);} }
