package ObnoRix.Base; public class TSBProgressFunc {}
