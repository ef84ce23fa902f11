/*
 * Receives each new status that Connection reports.
 */
package hai.SnapLink.Controller.Connection;

import hai.SnapLink.Controller.Enums.enuOmniLink2ConnectionStatus;

public interface ConnectionListener 
{
    public void ConnectionEvent(enuOmniLink2ConnectionStatus Status);
 
}
