package lenovo.connect;

/**
 * TCP port per application.
 */
public enum LnvPortType {
	LnvDiscoveryApp_Reserved(13635), LnvDiscoveryApp_QuickCast(13636), LnvDiscoveryApp_QuickControl(
			13656), LnvDiscoveryApp_QuickDisplay(13676);

	private final int portType;

	private LnvPortType(int portType) {
		this.portType = portType;
	}

	public int getPortType() {
		return portType;
	}

}
