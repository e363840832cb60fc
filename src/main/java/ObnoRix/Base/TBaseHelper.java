package ObnoRix.Base; public class TBaseHelper {}
