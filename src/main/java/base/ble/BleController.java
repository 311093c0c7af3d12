package base.ble;

/**
 * A BLE door-lock controller as its callers drive it; results come back as broadcasts.
 */
public interface BleController {

    boolean connect(String address, boolean refresh);

    void disconnect();

    boolean sendCommand(int commandId, String arg);

    boolean sendCommand(int commandId, byte[] arg);

    boolean startFirmwareUpdate(String path);
}
