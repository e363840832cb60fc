package ObnoRix.Base; public class TOnResourceGarbageCollector {}
