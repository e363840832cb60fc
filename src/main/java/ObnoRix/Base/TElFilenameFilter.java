package ObnoRix.Base;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/**
 * Picks the directory entries whose names match a file mask ('*' and '?' wildcards), or, when a
 * regular expression is given, match that expression.
 */
public class TElFilenameFilter implements FilenameFilter {
  protected String FMask;
  protected Pattern FRegex;

  public TElFilenameFilter(String Mask, String RegexValue) {
    FMask = Mask == null ? "" : Mask;
    FRegex = RegexValue == null || RegexValue.length() == 0 ? null : Pattern.compile(RegexValue);
  }

  public boolean accept(File Dir, String Name) {
    if (FRegex != null)
      return FRegex.matcher(Name).matches();
    return SBStrUtils.FilenameMatchesMask(Name, FMask, true);
  }
}
