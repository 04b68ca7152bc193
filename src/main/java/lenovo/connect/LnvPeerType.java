package lenovo.connect;

/**
 * Link kind a peer was reached over; stored in LnvPeerConnectionRequestedEvent.peerType.
 */
public enum LnvPeerType {
	Unknown, IPSubnet, WiFiDirect, NFC, SoftAP, Reserved
}
