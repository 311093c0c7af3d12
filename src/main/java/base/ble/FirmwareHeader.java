package base.ble;

/**
 * Header of a firmware image file (bytes 4-11): version, length in 4-byte words, 4 bytes of uid.
 */
public class FirmwareHeader {

    public short version;
    public int length;
    public byte[] uid = new byte[4];
    public int imageType;
}
