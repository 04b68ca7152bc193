/*
 * Protocol kinds, each with the numeric code stored in the header's protocol field.
 */
package lenovo.packets;

public enum ProtocolType {
    CommandControl(0),
    DataTransfer(1);

    public final int Code;
    ProtocolType(int protocolType) {
        Code = protocolType;
    }
}
