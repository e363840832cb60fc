package Converters;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;
import java.util.Locale;

/**
 * A country code (ISO 3166, two letters) to its flag, the image /flags/xx.png; the globe for a
 * country without one.
 */
public class FlagValueConverter {

	public static Image getFlagForCountry(String country) {
		URL flag = FlagValueConverter.class.getResource("/flags/" + country.toLowerCase(Locale.ROOT) + ".png");
		if (flag == null)
			flag = FlagValueConverter.class.getResource("/globe_xx_small.png");
		return Toolkit.getDefaultToolkit().getImage(flag);
	}
}
