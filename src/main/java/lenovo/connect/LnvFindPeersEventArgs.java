/*
 * Holds the peers added and removed in one discovery change and, as an Observable, pushes a new
 * added-peer list to its observers through listChanged.
 */
package lenovo.connect;

import java.util.ArrayList;
import java.util.Observable;

public class LnvFindPeersEventArgs extends Observable {
	public ArrayList<LnvPeerInformation> AddedPeerInfoList;
	public ArrayList<LnvPeerInformation> RemovedPeerInfoList;

	public LnvFindPeersEventArgs(
			ArrayList<LnvPeerInformation> oAddedPeerInfoList,
			ArrayList<LnvPeerInformation> oRemovedPeerInfoList) {
		AddedPeerInfoList = oAddedPeerInfoList;
		RemovedPeerInfoList = oRemovedPeerInfoList;
	}

	public void listChanged(ArrayList<LnvPeerInformation> oAddedPeerInfoList) {
		 
        // Without setChanged, notifyObservers would not notify anyone.
        setChanged();

        notifyObservers(oAddedPeerInfoList);
    }
}
