package ObnoRix.Base; public class SBPunycode {}
