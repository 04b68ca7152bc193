/*
 * Base for every packet: it holds the shared flag, the 4096-byte buffer size and the data offset,
 * which equals the header length, and builds headers whose Size counts the header plus the data.
 */
package lenovo.packets;

abstract class Packet {
    static public long Flag = getFlag();
    //MaxBufferSize
    static public int BufferSize = getBufferSize();

    public static long getFlag() {
        return 0xfdfdfdfe;
    }

    public static int getBufferSize() {
        return 4 * 1024;
    }
    static public int DataBeginIndex = getDataBeginIndex();

    public static int getDataBeginIndex() {
        return PacketHeader.ByteCount;
    }


    public static PacketHeader CreateHeader(int iDataByteCount, ProtocolType eProtocolType, PacketType ePacketType, int iReserved) {
        // Size includes the 16 header bytes, so 20 data bytes give a Size of 36.
        return new PacketHeader(Flag, PacketHeader.ByteCount + iDataByteCount, eProtocolType, ePacketType, iReserved);
    }

    public PacketHeader Header;

    public PacketHeader getHeader() {
        return Header;
    }

    public void setHeader(PacketHeader header) {
        Header = header;
    }

    public abstract byte[] GetBytes();
}
