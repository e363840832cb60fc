package Time;

/**
 * Told by ConTimmer each second while connected.
 */
public interface ITimerObserver {

	void Tick();
}
