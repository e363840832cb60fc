/*
 * Creates one shared Downloader when first asked and returns it as IDownloader; the creation runs
 * under padlock.
 */
package Web;

public class DMProvider {
	
	private static Downloader instance = null;
	private static final Object padlock = new Object();

	public static IDownloader getDMInstance(){
		
		synchronized (padlock) {
			
			if(instance == null)
				instance = new Downloader();

			return instance;
		}
	}
}
