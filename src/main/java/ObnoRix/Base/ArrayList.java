package ObnoRix.Base; public class ArrayList {}
