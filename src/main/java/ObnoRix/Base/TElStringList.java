package ObnoRix.Base; public class TElStringList {}
