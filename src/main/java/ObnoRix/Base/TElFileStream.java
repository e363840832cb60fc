package ObnoRix.Base; public class TElFileStream {}
