// STAND-IN for RXTX (gnu.io), not product code: only the members xbee-api 0.9.3 and xbee/USB.java call,
// reading and writing the port's device file. Put on the classpath before RXTX only where the hub runs against
// the XBee radio stand-in; the ports are the device files named by -Dgnu.io.rxtx.SerialPorts (colon-separated).
package gnu.io;

import java.util.EventObject;

public class SerialPortEvent extends EventObject {

    public static final int DATA_AVAILABLE = 1;

    private final int tipo;

    /**
     * The two flags are dropped, unlike RXTX, which keeps them as old and new values.
     */
    public SerialPortEvent(SerialPort porta, int tipo, boolean antes, boolean depois) {
        super(porta);
        this.tipo = tipo;
    }

    public int getEventType() {
        return tipo;
    }
}
