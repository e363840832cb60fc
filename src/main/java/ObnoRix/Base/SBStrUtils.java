package ObnoRix.Base; public class SBStrUtils {}
