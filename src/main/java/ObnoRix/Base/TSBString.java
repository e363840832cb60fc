package ObnoRix.Base; public class TSBString {}
