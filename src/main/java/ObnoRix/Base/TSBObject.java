package ObnoRix.Base; public class TSBObject {}
