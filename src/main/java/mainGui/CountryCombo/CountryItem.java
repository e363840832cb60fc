package mainGui.CountryCombo;

import Converters.FlagValueConverter;

import java.util.Locale;

import javax.swing.ImageIcon;

/**
 * An entry of the country box: key is what GuiMediator chooses by (the country code), name what is
 * shown beside the icon. Entries sort by name.
 */
public class CountryItem implements Comparable<CountryItem> {

	public String key;
	public String name;
	public ImageIcon icon;

	public CountryItem(String country) {
		this(country, new Locale("", country).getDisplayCountry(Locale.ENGLISH), new ImageIcon(FlagValueConverter.getFlagForCountry(country)));
	}

	public CountryItem(String key, String name, ImageIcon icon) {
		this.key = key;
		this.name = name;
		this.icon = icon;
	}

	@Override
	public int compareTo(CountryItem other) {
		return name.compareTo(other.name);
	}

	@Override
	public String toString() {
		return name;
	}
}
