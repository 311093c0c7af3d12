package door.ble;

/**
 * Header of a firmware image file (bytes 4-11): version, length in 4-byte words, 4 bytes of image id.
 */
public class FirmwareHeader {

    public short version;
    public int length;
    public byte[] imageId = new byte[4];
    public int type;
}
