package lenovo.packets;

public class PacketHeader {
    public static int ByteCount;
    /**
     * Zero marks the cached count as not yet set.
     */
    public static int _iByteCount = 0;

    public static int getByteCount() {

        if (_iByteCount == 0) {
            _iByteCount = getByteCount(); }

        return _iByteCount;
    }

    public long Flag;
    /**
     * Total packet length with the header included, as built by Packet.CreateHeader.
     */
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
        byte[] arrBytes = getBytes();
        return arrBytes;
    }
    /**
     * Stores every value as given, with no range or null checks.
     */
    public PacketHeader(long Flag, int Size, ProtocolType protocolType, PacketType packetType, int Reserved)
    {
        this.Flag = Flag;
        this.Size = Size;
        this.Protocol = protocolType;
        this.Type = packetType;
        this.Reserved = Reserved;

    }
    /**
     * Leaves Flag, Size and Reserved at zero and Protocol and Type null until set.
     */
    public PacketHeader() {
    }

}
