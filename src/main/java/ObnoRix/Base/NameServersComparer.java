package ObnoRix.Base;

/**
 * Orders the name server entries TElDNSResolver collects ("host=address" or a bare "host") for
 * SBDNSSEC.SortStringListInD4: the ones with a known address come first, so they are asked before
 * any that needs a lookup.
 */
public class NameServersComparer extends TStringListComparer {
  public NameServersComparer() {
    super(NameServersComparer.class, "CompareServers", new Class[] {TElStringList.class, int.class, int.class});
  }

  static int CompareServers(TElStringList List, int Index1, int Index2) {
    return Rank(List.GetString(Index1)) - Rank(List.GetString(Index2));
  }

  static int Rank(String Server) {
    return Server != null && Server.indexOf('=') > 0 ? 0 : 1;
  }
}
