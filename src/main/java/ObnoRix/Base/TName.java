package ObnoRix.Base; public class TName {}
