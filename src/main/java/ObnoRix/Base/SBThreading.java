package ObnoRix.Base; public class SBThreading {}
