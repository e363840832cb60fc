/*
 * Builds the bottom control row, laid out left to right: a country combo, a switch-interval combo
 * in minutes and a Connect button. The button stays disabled until init fills the country combo
 * from a server list, and each click disables it again and calls the mediator's connect. The
 * country combo is also handed to the mediator, which reads its selected index and item when
 * connecting. Changing the interval converts minutes to seconds and passes them to Commands.
 */
package mainGui;

import Commands.Commands;

import Server.ServersList;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import mainGui.CountryCombo.CountryComboRenderer;
import mainGui.CountryCombo.CountryItem;

public class ControlPanel extends JPanel{
	JComboBox<CountryItem> countrySelection;	
	JComboBox<String> switchSelection;
	JButton connectButton;
	GuiMediator mediator;
	private Component rigidArea;
	private Component rigidArea_6;
	
	
	public ControlPanel(GuiMediator m)
	{		
		mediator = m;
		mediator = m;
		this.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0 , Color.LIGHT_GRAY ));

		JLabel selectLabel = new JLabel("Select proxy from:");
		selectLabel.setFont(new Font("Verdana", Font.PLAIN, 14));
		
				
		CountryComboRenderer renderer = new CountryComboRenderer();
		
			
		countrySelection = new JComboBox<>();
		countrySelection.setMaximumRowCount(30);
		countrySelection.setRenderer(renderer);		
		// BoxLayout stretches components up to their maximum size, so capping it at the preferred
		// size keeps the combo from filling the row.
		countrySelection.setMaximumSize(new Dimension(countrySelection.getPreferredSize().width,countrySelection.getPreferredSize().height));
		
		
		JLabel label = new JLabel("and switch it every:");
		label.setFont(new Font("Verdana", Font.PLAIN, 14));
		
		
		switchSelection = new JComboBox<>();
		switchSelection.setMaximumRowCount(30);	
		switchSelection.setMaximumSize(new Dimension(switchSelection.getPreferredSize().width,switchSelection.getPreferredSize().height));
		// Each entry is a number of minutes with a leading space, and the listener trims the space
		// before parsing.
		switchSelection.addItem(" 0");
		switchSelection.addItem(" 1");
		switchSelection.addItem(" 2");
		switchSelection.addItem(" 5");
		switchSelection.addItem(" 10");
		switchSelection.addItem(" 15");
		switchSelection.addItem(" 30");
		switchSelection.addItem(" 45");
		switchSelection.addItem(" 60");
		switchSelection.addItem(" 120");
		switchSelection.addItem(" 240");	
			
		switchSelection.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				// For example, " 15" trims to 15 and sends 900 seconds, while " 0" sends 0.
				Commands.setSwitchInterval(60 * Integer.valueOf(((String) switchSelection.getSelectedItem()).trim()));			
			}
		});			
		
		
		
		JLabel minutesLabel = new JLabel("minutes");
		minutesLabel.setFont(new Font("Tahoma", Font.PLAIN, 14));
		
		
		connectButton = new JButton("Connect");
		connectButton.setEnabled(false);
		connectButton.setMargin(new Insets(7, 0, 7, 0));
		connectButton.setPreferredSize(new Dimension (110, connectButton.getPreferredSize().height));
		
				
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		
		// In this left-to-right layout each vertical strut is zero wide and x pixels tall, so it
		// adds no gap between items but keeps the row at least 50 pixels high.
		int x = 50;
		this.add(Box.createVerticalStrut(x));
		this.add(selectLabel);		
		this.add(Box.createVerticalStrut(x));
		this.add(countrySelection);
		this.add(Box.createVerticalStrut(x));
		this.add(label);
		this.add(Box.createVerticalStrut(x));
		this.add(switchSelection);
		this.add(Box.createVerticalStrut(x));
		this.add(minutesLabel);		
		this.add(Box.createVerticalStrut(x));
		this.add(connectButton);
		
		
		connectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The button is disabled before the mediator call so a second click cannot send
				// another connect; init enables it again.
				connectButton.setEnabled(false);
				onConnect(e);
			}
		});		
		
		// The mediator gets this same combo instance and reads its selection in connect.
		m.countrySelection = countrySelection;
		
		// A fixed 20 by 20 space after the button pads it from the right edge.
		rigidArea_6 = Box.createRigidArea(new Dimension(20, 20));
		add(rigidArea_6);
		
	}
	
	public void onConnect(ActionEvent e){
		mediator.connect();
	}
	
	
	
	/**
	 * Appends three fixed entries at indices 0 to 2, then the sorted countries.
	 * GuiMediator.connect maps 0, 1 and 2 to last session, lowest ping and random, so these must
	 * stay first and in this order. Each call replaces the items of the call before.
	 */
	public void init(ServersList sl)
	{
		countrySelection.removeAllItems();
		ArrayList<CountryItem> countries = new ArrayList<CountryItem>();
		
		
		// Only the country items are sorted, using CountryItem's natural order, so the three fixed
		// entries added next never mix into the sort.
		for (String country : sl.getCountries()) {
			countries.add(new CountryItem(country));
		}
		
		Collections.sort(countries);
		
		countrySelection.addItem(new CountryItem("1", "Last Session", new ImageIcon(getClass().getResource("/last.png"))));
		countrySelection.addItem(new CountryItem("2", "Nearest Place", new ImageIcon(getClass().getResource("/globe_xx_small.png"))));
		countrySelection.addItem(new CountryItem("3", "Any Country", new ImageIcon(getClass().getResource("/globe_xx_small.png"))));
		
		
		
		for (CountryItem country : countries) {
			countrySelection.addItem(country);
		}
		
		// Recompute the cap now that the combo holds its items.
		countrySelection.setMaximumSize(new Dimension(countrySelection.getPreferredSize().width,countrySelection.getPreferredSize().height));
		countrySelection.revalidate();
		
		// Index 0 preselects Last Session, and the button is enabled only once the combo has
		// entries.
		countrySelection.setSelectedIndex(0);		
		connectButton.setEnabled(true);		
	}
}
