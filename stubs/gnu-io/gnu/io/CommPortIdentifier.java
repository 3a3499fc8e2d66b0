// STAND-IN for RXTX (gnu.io), not product code: only the members xbee-api 0.9.3 and xbee/USB.java call,
// reading and writing the port's device file. Put on the classpath before RXTX only where the hub runs against
// the XBee radio stand-in; the ports are the device files named by -Dgnu.io.rxtx.SerialPorts (colon-separated).
package gnu.io;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

public class CommPortIdentifier {

    public static final int PORT_SERIAL = 1;

    private final String nome;
    private String dono;

    private CommPortIdentifier(String nome) {
        this.nome = nome;
    }

    public static Enumeration<CommPortIdentifier> getPortIdentifiers() {
        Vector<CommPortIdentifier> portas = new Vector<>();
        String lista = System.getProperty("gnu.io.rxtx.SerialPorts", "");
        for (String nome : lista.split(File.pathSeparator))
            if (!nome.isEmpty() && new File(nome).exists())
                portas.add(new CommPortIdentifier(nome));
        return portas.elements();
    }

    public String getName() {
        return nome;
    }

    public int getPortType() {
        return PORT_SERIAL;
    }

    public String getCurrentOwner() {
        return dono;
    }

    /**
     * Ownership and timeout are not checked, unlike RXTX, which throws PortInUseException for an
     * owned port.
     */
    public CommPort open(String dono, int timeout) throws PortInUseException {
        this.dono = dono;
        try {
            return new SerialPort(nome);
        } catch (java.io.IOException e) {
            throw new PortInUseException(e.getMessage());
        }
    }
}
