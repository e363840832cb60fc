package ObnoRix.Base; public class TElCriticalSection {}
