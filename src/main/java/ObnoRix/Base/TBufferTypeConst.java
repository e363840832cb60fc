package ObnoRix.Base; public class TBufferTypeConst {}
