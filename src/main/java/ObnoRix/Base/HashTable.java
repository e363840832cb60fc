package ObnoRix.Base; public class HashTable {}
