/*
 * Round-trips packets through their byte form. One test covers a broadcast packet carrying
 * PlatformInformation, once as plain discovery and once as its ACK. Another covers a header-only
 * common packet for every type and protocol pair. Each is copied into a receive-sized buffer
 * before parsing, and a third test shows a broadcast parse refuses the bare packet bytes.
 */
package lenovo.packets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import lenovo.connect.PlatformInformation;

import org.junit.Test;

public class PacketTest {

    /**
     * Copies the packet to the start of a zeroed buffer of the receive size; a packet longer than
     * that makes arraycopy throw IndexOutOfBoundsException.
     */
    private static byte[] receive(byte[] arrBytes) {
        byte[] arrBuffer = new byte[Packet.getBufferSize()];
        System.arraycopy(arrBytes, 0, arrBuffer, 0, arrBytes.length);
        return arrBuffer;
    }

    @Test
    public void broadcastPacketRoundTripsThroughReceiveBuffer() {
        PlatformInformation oSent = new PlatformInformation();
        oSent.OSVersion = "15";
        oSent.BrandType = "Lenovo";
        oSent.DeviceType = "TB-X606F";
        // Language stays null, as the getters leave it
        oSent.HostName = "Tab M10";
        for (boolean bIsACK : new boolean[] {false, true}) {
            byte[] arrBytes = new BroadcastCommandPacket(oSent, bIsACK, 7).GetBytes();
            // flag fe fd fd fd, size, protocol 0, type 301 or 302, reserved 7, all little-endian
            int iSize = 16 + oSent.toString().getBytes().length;
            assertEquals(iSize, arrBytes.length);
            // Type 301 is 0x012D and 302 is 0x012E, stored low byte first as 2D 01 or 2E 01.
            assertArrayEquals(new byte[] {(byte) 0xfe, (byte) 0xfd, (byte) 0xfd, (byte) 0xfd, (byte) iSize, 0, 0, 0,
                    0, 0, (byte) (bIsACK ? 0x2e : 0x2d), 1, 7, 0, 0, 0}, Arrays.copyOf(arrBytes, 16));

            BroadcastCommandPacket oPacket = BroadcastCommandPacket.Parse(receive(arrBytes));

            assertEquals(bIsACK ? PacketType.DiscoveryACK : PacketType.Discovery, oPacket.Header.Type);
            assertEquals(7, oPacket.Header.Reserved);
            assertEquals(Packet.getFlag(), oPacket.Header.Flag);
            PlatformInformation oGot = oPacket.getPlatformInformation();
            // A null field comes back null, not as text.
            assertEquals(Arrays.asList("15", "Lenovo", "TB-X606F", null, "Tab M10"),
                    Arrays.asList(oGot.OSVersion, oGot.BrandType, oGot.DeviceType, oGot.Language, oGot.HostName));
        }
    }

    @Test
    public void commonPacketIsItsHeaderAndParsesBackToItsTypeAndProtocol() {
        for (PacketType eType : PacketType.values()) for (ProtocolType eProtocol : ProtocolType.values()) {
            byte[] arrBytes = new CommonCommandPacket(eType, eProtocol).GetBytes();
            assertEquals(PacketHeader.ByteCount, arrBytes.length);

            byte[] arrBuffer = receive(arrBytes);
            PacketHeader oHeader = new PacketHeader(arrBuffer);
            CommonCommandPacket oPacket = CommonCommandPacket.Parse(oHeader,
                    Arrays.copyOfRange(arrBuffer, Packet.getDataBeginIndex(), arrBuffer.length));

            assertEquals(eType, oPacket.Header.Type);
            assertEquals(eProtocol, oPacket.Header.Protocol);
            // Size counts the header only, since the common packet has no body.
            assertEquals(PacketHeader.ByteCount, oPacket.Header.Size);
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void broadcastParseRefusesBytesThatAreNotAReceiveBuffer() {
        PlatformInformation oSent = new PlatformInformation();
        BroadcastCommandPacket.Parse(new BroadcastCommandPacket(oSent, false, 0).GetBytes());
    }
}
