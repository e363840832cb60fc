package ObnoRix.Base; public class TStringListComparer {}
