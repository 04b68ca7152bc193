/*
 * Base connection type whose methods do nothing: Connect and ReConnect return null and DisConnect
 * returns false until a subclass overrides them.
 */
package com.lenovo.connect;

import lenovo.connect.LnvPeerInformation;

public class IConnect {


	public Thread Connect(LnvPeerInformation peerInfo)
	{
		return null;
		
	}

	public void CancelConnect(LnvPeerInformation peerInfo)
	{

	}
	public boolean DisConnect(LnvPeerInformation peerInfo)
	{
		return false;
	}
	public Thread ReConnect(LnvPeerInformation peerInfo)
	{
		return null;
	}

}
