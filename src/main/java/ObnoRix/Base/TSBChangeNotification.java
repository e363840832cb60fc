package ObnoRix.Base; public class TSBChangeNotification {}
