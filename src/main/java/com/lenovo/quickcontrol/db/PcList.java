package com.lenovo.quickcontrol.db;

/**
 * One saved PC: a row of the table PcListDataSource keeps.
 */
public class PcList {
	private long id;
	private String pcaname;
	private String winpcaname;
	private String password;
	private String ipaddress;
	private String port;
	private String machinetype;

	PcList(long id, String pcaname, String winpcaname, String password,
			String ipaddress, String port, String machinetype) {
		this.id = id;
		this.pcaname = pcaname;
		this.winpcaname = winpcaname;
		this.password = password;
		this.ipaddress = ipaddress;
		this.port = port;
		this.machinetype = machinetype;
	}

	public long getId() {
		return id;
	}

	/** The name the user gave the PC. */
	public String getPcaname() {
		return pcaname;
	}

	public void setPcaname(String pcaname) {
		this.pcaname = pcaname;
	}

	/** The Windows computer name the PC sent when it connected. */
	public String getWinpcaname() {
		return winpcaname;
	}

	public String getPassword() {
		return password;
	}

	public String getIpaddress() {
		return ipaddress;
	}

	/** The port as text, the way Constants keeps it. */
	public String getPort() {
		return port;
	}

	/** The machine type number as text; "" when the PC sent none. */
	public String getMachinetype() {
		return machinetype;
	}
}
