/*
 * Receives each DataConnectionEvent from a tunnel manager it is registered with.
 */
package Connection;

public interface IDataConnectionObserver {

    void OnEvent(DataConnectionEvent event);
}
