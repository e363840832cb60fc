package Time;

/**
 * The seconds the status panel shows: this connection, all connections, and the time left to the
 * next automatic switch (0 when none is due).
 */
public class ConnTimerModel {

	public long secConnected;
	public long secTotalConnected;
	public long secToSwitch;

	public ConnTimerModel(long secTotalConnected) {
		this.secTotalConnected = secTotalConnected;
	}
}
