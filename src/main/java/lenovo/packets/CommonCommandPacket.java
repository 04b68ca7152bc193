/*
 * Builds, parses and encodes header-only command packets: the header's size counts no data, and
 * GetBytes emits only the 16 header bytes.
 */
package lenovo.packets;

public class CommonCommandPacket extends Packet {
    public CommonCommandPacket(PacketType eType, ProtocolType eProtocolType) {
        __Init(eType, eProtocolType);
    }

    private void __Init(PacketType eType, ProtocolType eProtocolType) {
        // The header carries a data count of zero, so this packet is header-only.
        Header = CreateHeader(0, eProtocolType, eType, 0);
    }

    public static CommonCommandPacket Parse(PacketHeader header, byte[] arrByte) {
        return __Decode(header, arrByte);
    }

    private static CommonCommandPacket __Decode(PacketHeader header, byte[] arrByte) {
        // With the 4096-byte buffer, the payload must be exactly 4080 bytes, or
        // IllegalArgumentException is thrown.
        if (BufferSize != arrByte.length + PacketHeader.ByteCount) {
            throw new IllegalArgumentException();
        }

        // Only the type and protocol are kept, so the rebuilt header has Reserved set to zero.
        return new CommonCommandPacket(header.Type, header.Protocol);
    }
    @Override
    public byte[] GetBytes() {

        return __Encode();
    }

    private byte[] __Encode() {
        byte[] arrByte = new byte[Header.getBytes().length];

        System.arraycopy(this.Header.getBytes(), 0, arrByte, 0, this.Header.getBytes().length);

        return arrByte;
    }

}
