package ObnoRix.Base;

import java.io.File;
import java.io.FileFilter;

/**
 * Picks the subdirectories of a directory, for TElDiskFileSystemAdapter's recursive listing.
 */
public class TElFileFilter implements FileFilter {
  public boolean accept(File Entry) {
    return Entry.isDirectory();
  }
}
