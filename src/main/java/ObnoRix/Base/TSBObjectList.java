package ObnoRix.Base; public class TSBObjectList {}
