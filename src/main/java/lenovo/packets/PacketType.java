/*
 * Packet kinds, each with the numeric code that is written into the header and matched when the
 * header is read.
 */
package lenovo.packets;

public enum PacketType {
    Discovery(301),
    DiscoveryACK(302),
    Trigger(401),
    CheckConnection(501),
    Unknown(0xffff);
    public final int Code;
    PacketType(int packetType) {
        Code = packetType;
    }
}
