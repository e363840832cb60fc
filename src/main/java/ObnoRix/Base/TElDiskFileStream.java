package ObnoRix.Base; public class TElDiskFileStream {}
