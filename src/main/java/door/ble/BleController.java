package door.ble;

/**
 * A BLE door-lock controller (protocol V1) as its callers drive it; results come back as broadcasts.
 */
public interface BleController {

    boolean connect(String address, boolean refresh);

    void disconnect();

    boolean openDoor(String data);

    boolean setParam(int tag, String value);

    boolean setParamBytes(int tag, byte[] value);
}
