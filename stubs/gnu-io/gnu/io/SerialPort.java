// STAND-IN for RXTX (gnu.io), not product code: only the members xbee-api 0.9.3 and xbee/USB.java call,
// reading and writing the port's device file. Put on the classpath before RXTX only where the hub runs against
// the XBee radio stand-in; the ports are the device files named by -Dgnu.io.rxtx.SerialPorts (colon-separated).
package gnu.io;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;

public class SerialPort extends CommPort {

    private final FileInputStream entrada;
    private final FileOutputStream saida;
    private volatile SerialPortEventListener ouvinte;
    private volatile boolean avisar;
    private volatile boolean aberta = true;

    SerialPort(String arquivo) throws IOException {
        entrada = new FileInputStream(arquivo);
        saida = new FileOutputStream(arquivo);
        // Only DATA_AVAILABLE is raised, by polling every 5 ms. RXTX also reports line-state and
        // error events.
        Thread eventos = new Thread(() -> {
            while (aberta) {
                try {
                    if (ouvinte != null && avisar && entrada.available() > 0)
                        ouvinte.serialEvent(new SerialPortEvent(this, SerialPortEvent.DATA_AVAILABLE, false, true));
                    Thread.sleep(5);
                } catch (Exception e) {
                    return;
                }
            }
        }, "gnu.io eventos " + arquivo);
        eventos.setDaemon(true);
        eventos.start();
    }

    /** Speed, bits and parity do not apply to a pseudo-terminal. */
    public void setSerialPortParams(int baud, int dataBits, int stopBits, int parity) throws UnsupportedCommOperationException {
    }

    /**
     * Ignored here, unlike RXTX, which sets the port's flow control.
     */
    public void setFlowControlMode(int modo) throws UnsupportedCommOperationException {
    }

    public void notifyOnDataAvailable(boolean avisar) {
        this.avisar = avisar;
    }

    public void addEventListener(SerialPortEventListener ouvinte) throws TooManyListenersException {
        if (this.ouvinte != null)
            throw new TooManyListenersException();
        this.ouvinte = ouvinte;
    }

    public InputStream getInputStream() {
        return entrada;
    }

    public OutputStream getOutputStream() {
        return saida;
    }

    @Override
    public void close() {
        aberta = false;
        try {
            entrada.close();
            saida.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
