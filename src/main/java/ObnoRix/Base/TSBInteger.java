package ObnoRix.Base; public class TSBInteger {}
