package ObnoRix.Base; public class TSBLongwordPair {}
