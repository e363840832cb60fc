package ObnoRix.Base; public class TJNotifyEvent {}
