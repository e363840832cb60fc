package ObnoRix.Base; public class TNotifyEvent { public interface Callback { void TNotifyEventCallback(org.freepascal.rtl.TObject sender);} }
