package Time;

import Commands.Commands;

import Connection.DataConnectionEvent;
import Connection.DataConnectionEventType;
import Connection.IDataConnectionObserver;

import Settings.Settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Timer;

/**
 * Counts the connected time each second into the model and Settings.totaConnlTime, and changes the
 * server when the switch interval runs out. A CONNECTED event, a switch included, starts this
 * connection's count and the switch interval anew.
 */
public class ConTimmer implements IDataConnectionObserver, ActionListener {

	private final ConnTimerModel model;
	private final Timer timer = new Timer(1000, this);
	private final ArrayList<ITimerObserver> observers = new ArrayList<ITimerObserver>();
	private int switchInterval = 0;
	private boolean connected = false;

	public ConTimmer(ConnTimerModel model) {
		this.model = model;
	}

	public void registerObserver(ITimerObserver observer) {
		observers.add(observer);
	}

	public void setSwitchInterval(int seconds) {
		switchInterval = seconds;
		model.secToSwitch = connected ? seconds : 0;
	}

	@Override
	public void OnEvent(DataConnectionEvent event) {
		if (event.type == DataConnectionEventType.CONNECTED) {
			connected = true;
			model.secConnected = 0;
			model.secToSwitch = switchInterval;
			timer.start();
		} else if (event.type == DataConnectionEventType.DISCONNECTED || event.type == DataConnectionEventType.DOWN) {
			connected = false;
			timer.stop();
			model.secToSwitch = 0;
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (!connected)
			return;
		model.secConnected++;
		model.secTotalConnected++;
		Settings.totaConnlTime++;
		if (switchInterval > 0 && --model.secToSwitch <= 0) {
			model.secToSwitch = switchInterval;
			Commands.guiMngr.chagneServer();
		}
		for (ITimerObserver ob : observers)
			ob.Tick();
	}
}
