/*
 * Holds the fixed-length header that begins every packet. getBytes and the byte-array constructor
 * mirror each other, so a header written by one is read back field for field by the other, with
 * the codes turned back into enum constants.
 */
package lenovo.packets;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PacketHeader {
    public static int ByteCount = 16;
    /**
     * Starts at zero and is filled from ByteCount on the first getByteCount call; later changes to
     * ByteCount are not seen through that getter.
     */
    public static int _iByteCount = 0;

    public static int getByteCount() {

        if (_iByteCount == 0) {
            _iByteCount = ByteCount; }

        return _iByteCount;
    }

    public long Flag;
    public int Size;
    public ProtocolType Protocol;
    public PacketType Type;
    public int Reserved;

    public long getFlag() {
        return Flag;
    }

    public void setFlag(long flag) {
        Flag = flag;
    }

    public int getSize() {
        return Size;
    }

    public void setSize(int size) {
        Size = size;
    }

    public ProtocolType getProtocol() {
        return Protocol;
    }

    public void setProtocol(ProtocolType protocol) {
        Protocol = protocol;
    }

    public PacketType getType() {
        return Type;
    }

    public void setType(PacketType type) {
        Type = type;
    }

    public int getReserved() {
        return Reserved;
    }

    public void setReserved(int reserved) {
        Reserved = reserved;
    }

    public byte[] getBytes() {
        // flag, size, protocol code, type code, reserved: 4 + 4 + 2 + 2 + 4 bytes, little-endian
        return ByteBuffer.allocate(ByteCount).order(ByteOrder.LITTLE_ENDIAN).putInt((int) Flag).putInt(Size)
                .putShort((short) Protocol.Code).putShort((short) Type.Code).putInt(Reserved).array();
    }
    public PacketHeader(long Flag, int Size, ProtocolType protocolType, PacketType packetType, int Reserved)
    {
        this.Flag = Flag;
        this.Size = Size;
        this.Protocol = protocolType;
        this.Type = packetType;
        this.Reserved = Reserved;

    }
    public PacketHeader() {
    }

    /**
     * Reads the header from the first ByteCount bytes, as getBytes writes them.
     */
    public PacketHeader(byte[] arrByte) {
        // arrByte needs at least 16 bytes, or a BufferUnderflowException is thrown; bytes past the
        // header are ignored.
        ByteBuffer oBuffer = ByteBuffer.wrap(arrByte).order(ByteOrder.LITTLE_ENDIAN);
        this.Flag = oBuffer.getInt();
        this.Size = oBuffer.getInt();
        // Masking with 0xffff reads the codes as unsigned, so Unknown's 0xffff matches instead of
        // reading as -1.
        int iProtocol = oBuffer.getShort() & 0xffff, iType = oBuffer.getShort() & 0xffff;
        this.Reserved = oBuffer.getInt();
        // A code with no matching constant leaves Protocol or Type null.
        for (ProtocolType e : ProtocolType.values()) if (e.Code == iProtocol) this.Protocol = e;
        for (PacketType e : PacketType.values()) if (e.Code == iType) this.Type = e;
    }

}
