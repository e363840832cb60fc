package ObnoRix.Base; public class SBEncoding {}
