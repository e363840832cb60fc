package ObnoRix.Base; public class TSBProgressEvent {}
