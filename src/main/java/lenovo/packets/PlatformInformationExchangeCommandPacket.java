/*
 * Command-control packets whose payload is the text of a PlatformInformation. The header size is
 * that text's byte length plus an optional customized count, GetBytes writes the header then the
 * text, and the package-level parse turns a full buffer back into an anonymous instance.
 */
package lenovo.packets;

import lenovo.connect.PlatformInformation;

public abstract class PlatformInformationExchangeCommandPacket extends Packet {
    public PlatformInformation platformInformation;

    public PlatformInformationExchangeCommandPacket(PlatformInformation oPlatformInformation, PacketType ePacketType, int iReserved, int iCustomizedDataByteCount) {
        __Init(oPlatformInformation, ePacketType, iCustomizedDataByteCount, iReserved);
    }

    public PlatformInformationExchangeCommandPacket() {

    }

    public PlatformInformationExchangeCommandPacket(PlatformInformation oPlatformInformation, PacketType packetType, int iReserved) {
        this(oPlatformInformation, packetType, iReserved, 0);
    }

    public PlatformInformation getPlatformInformation() {
        return platformInformation;
    }

    public void setPlatformInformation(PlatformInformation platformInformation) {
        this.platformInformation = platformInformation;
    }

    @Override
    public byte[] GetBytes() {

        return __Encode();
    }

    private byte[] __Encode() {
        // The text is measured with toString().getBytes() in the default charset, the same measure
        // __Init used for Size.
        byte[] arrByte = new byte[Header.getBytes().length + platformInformation.toString().getBytes().length];

        System.arraycopy(this.Header.getBytes(), 0, arrByte, 0, this.Header.getBytes().length);

        // platform information follows the header
        System.arraycopy(platformInformation.toString().getBytes(), 0, arrByte, this.Header.getBytes().length, platformInformation.toString().getBytes().length);

        return arrByte;
    }

    /**
     * The constructor passes its last two arguments swapped so that they fit this method's order;
     * oPlatformInformation must be non-null because its toString is called.
     */
    private void __Init(PlatformInformation oPlatformInformation, PacketType ePacketType, int iCustomizedDataByteCount, int iReserved) {

        this.platformInformation = oPlatformInformation;
        Header = CreateHeader(iCustomizedDataByteCount + oPlatformInformation.toString().getBytes().length,
                ProtocolType.CommandControl, ePacketType, iReserved);

    }

    private static PlatformInformationExchangeCommandPacket parse(PacketHeader header, byte[] arrByte) {
        return __Decode(header, arrByte);
    }

    private static PlatformInformationExchangeCommandPacket __Decode(PacketHeader header, byte[] arrByte) {
        // The header is passed in separately, so arrByte holds only the payload and must be the
        // buffer size less 16 bytes.
        if (BufferSize != arrByte.length + PacketHeader.ByteCount) {
            throw new IllegalArgumentException();
        }

        // Size counts the header, so the text spans Size minus 16 bytes from the start of arrByte;
        // a Size of 100 reads 84 bytes.
        PlatformInformation platformInformation = PlatformInformation.Parse(new String(arrByte, 0, header.Size - PacketHeader.ByteCount));
        // The customized count is recovered as whatever Size holds beyond the header and the
        // re-encoded text, and the empty anonymous body lets the abstract type be created.
        return new PlatformInformationExchangeCommandPacket(platformInformation, header.Type, header.Reserved,
                header.Size - PacketHeader.ByteCount - platformInformation.toString().getBytes().length) {
        };
    }


    static PlatformInformationExchangeCommandPacket parse(byte[] arrByte) {
        return __Decode(arrByte);
    }

    private static PlatformInformationExchangeCommandPacket __Decode(byte[] arrByte) {
        // Here arrByte must be a whole 4096-byte buffer, header included.
        if (BufferSize != arrByte.length) {
            throw new IllegalArgumentException();
        }

        PacketHeader oHeader = new PacketHeader(arrByte);

        // The text starts right after the header; a Size of 100 reads bytes 16 through 99.
        PlatformInformation oPlatformInformation = PlatformInformation.Parse(new String(arrByte, DataBeginIndex, oHeader.Size - DataBeginIndex));


        return new PlatformInformationExchangeCommandPacket(oPlatformInformation, oHeader.Type, oHeader.Reserved,
                oHeader.Size - PacketHeader.ByteCount - oPlatformInformation.toString().getBytes().length) {
        };
    }
}
