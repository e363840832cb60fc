package ObnoRix.Base; public class TElMessageLoopEvent {}
