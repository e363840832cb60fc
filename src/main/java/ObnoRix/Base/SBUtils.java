package ObnoRix.Base; public class SBUtils {}
