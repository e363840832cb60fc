/*
 * Returns the paths of the local proxy's config file and action file: one fixed location on
 * Windows and another on every other system.
 */
package Settings;

import Utils.OSValidator;

public class DataPath {
	public static String getPrivoxyConfigPath() {
		if (OSValidator.isWindows()) {
			 return "E:\\idc\\mac\\config.TXT";
		}else{
			return "/usr/local/etc/privoxy/config";
		}
	}
	public static String getPrivoxyActionPath() {
		if (OSValidator.isWindows()) {
			 return "E:\\idc\\mac\\default.action";
		}else{
			return "/usr/local/etc/privoxy/default.action";
		}
	}
}
