package ObnoRix.Base; public class TThreadMethod {}
