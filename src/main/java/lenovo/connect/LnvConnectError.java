/*
 * Outcome codes for discovery and connection calls: one per transport, plus Success (0) and
 * Unknown_Error (7).
 */
package lenovo.connect;

public enum LnvConnectError {
	Success(0), UDP_Error(1), UPNP_Error(2), MDNS_Error(3), WiFiDirect_Error(
			4), SoftAP_Error(5), NFC_Error(6), Unknown_Error(7);
	private final int errorCode;

	private LnvConnectError(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return this.errorCode;
	}
}
