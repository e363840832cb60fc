package ObnoRix.Base; public class SBConstants {}
