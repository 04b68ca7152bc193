/*
 * Discovery packets that carry platform information. The ACK flag given at construction selects
 * DiscoveryACK or Discovery as the header type, and Parse reverses that mapping.
 */
package lenovo.packets;

import lenovo.connect.PlatformInformation;

public class BroadcastCommandPacket extends PlatformInformationExchangeCommandPacket {
    public static BroadcastCommandPacket Parse(byte[] arrByte) {
        PlatformInformationExchangeCommandPacket platformInformationExchangeCommandPacket = parse(arrByte);

        // Any decoded type other than DiscoveryACK counts as plain Discovery, including a code
        // with no matching constant, which leaves Type null.
        return new BroadcastCommandPacket(platformInformationExchangeCommandPacket.platformInformation,
                PacketType.DiscoveryACK == platformInformationExchangeCommandPacket.Header.Type,
                platformInformationExchangeCommandPacket.Header.Reserved);
    }

    public BroadcastCommandPacket(PlatformInformation oPlatformInformation, boolean bIsACK, int iReserved) {
        super(oPlatformInformation, (bIsACK) ? PacketType.DiscoveryACK : PacketType.Discovery, iReserved);

    }


}
