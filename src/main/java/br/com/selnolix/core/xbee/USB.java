/*
 * Owns the serial link to the XBee coordinator. iniciar reads the port from configuration, sets
 * 115200 baud and starts a background thread that runs the loop in run without end. When the
 * receptor's timestamp shows 30 s without any frame, the loop closes the connection, opens it
 * again and then sleeps 5 s. After 9 s of silence it sends an NC AT command, at most once every 6
 * s. The static status is checked by ProcessadorFechadura before it sends anything.
 */
package br.com.selnolix.core.xbee;

import br.com.selnolix.core.service.ConfigFileService;
import br.com.selnolix.core.util.Utils;

import com.rapplogic.xbee.api.AtCommand;
import com.rapplogic.xbee.api.XBee;
import com.rapplogic.xbee.api.XBeeException;

import gnu.io.CommPortIdentifier;

import java.util.Enumeration;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class USB implements Runnable {
    
    /**
     * Status values; status holds INICIALIZANDO until the first attempt to open a connection.
     */
    public static int INICIALIZANDO = 0;
    public static int ONLINE = 1;
    public static int OFFLINE = 2;
    
    @Autowired
    private ConfigFileService fileService;   
    private static final Logger logger = Logger.getLogger(USB.class);
    private String portaCOM;  
    private int baudRate;
    private XBee xbee;  
    private Receptor receptor;
    private static int status= INICIALIZANDO;
    
    public void iniciar(Receptor receptor){
        this.baudRate = 115200;
        this.portaCOM = fileService.read().get(ConfigFileService.LABEL_COM);  
        this.receptor = receptor;
        new Thread(this).start();
    }
        
    @Override
    public void run() {
        // Starts at 0 so the first NC probe is not held back by the 6 s spacing.
        long ultimoNC = 0;
        while(true){
            int sleepTime = 1000;  
            // Example: with the last frame at t=0, the link reconnects after 30000 ms. A
            // successful open resets the timestamp, so the next reconnect needs another 30 s of
            // silence; a failed open leaves it unchanged, so the loop tries again about every 5 s.
            if ((System.currentTimeMillis() - receptor.getTimeUltimoPacoteRecebido().get()) > (1000 * 30)){ 
                if(xbee != null){
                    try {
                        xbee.close();  
                        xbee = null;   
                        logger.info("[XBEE CLOSED]");                                 
                    } catch (Exception e) {
                        // nothing
                    }
                }          
                sleepTime = 1000 * 5;
                init(baudRate);
            }   
            // The probe runs between 9 and 30 s of silence. When no connection is open, the call
            // throws and the exception is ignored.
            if (((System.currentTimeMillis() - receptor.getTimeUltimoPacoteRecebido().get()) > (1000 * 9)) && (System.currentTimeMillis() - ultimoNC > (1000 * 6)) ){
                try{
                    xbee.sendAsynchronous(new AtCommand("NC"));                
                    ultimoNC = System.currentTimeMillis();
                }catch(Exception e){
                   // nothing
                }
            }              
            Utils.delay(sleepTime);             
        }    
    }
        
    private void init(int baudRate){          
        // A null port or one containing "AUTO" scans all ports and stops at the first that goes
        // ONLINE. An empty port list sets OFFLINE.
        if(portaCOM == null || portaCOM.contains("AUTO")){                
            Enumeration<CommPortIdentifier> portList = CommPortIdentifier.getPortIdentifiers();                
            if (portList.hasMoreElements()) {                      
                while (portList.hasMoreElements()) {
                    CommPortIdentifier port = portList.nextElement();
                  
                    // In AUTO mode ports owned by anything but "xbee" are skipped; the remaining
                    // ports are tried in turn until one opens.
                    if(port.getCurrentOwner() != null && !port.getCurrentOwner().toLowerCase().equals("xbee")){  
                        continue;
                    }  
                    abrirConexao(port.getName());  
                    if(status == ONLINE){
                        break;
                    }
                }                    
            } else {
                status = OFFLINE;
            }   
        } else {
            abrirConexao(portaCOM);
        }
    }
    
    /**
     * The receptor is registered as the listener, and its timestamp is reset so the watchdog does
     * not close the new link at once. Only XBeeException is caught, and it sets the status to
     * OFFLINE.
     */
    private void abrirConexao(String porta){
        try {               
            // The field takes the new connection only once it is open.
            XBee conexao = new XBee();
            conexao.open(porta, baudRate);             
            conexao.addPacketListener(receptor);
            xbee = conexao;
            logger.info("[COORDENADOR INICIALIZADO NA PORTA " + porta + "]");   
            receptor.getTimeUltimoPacoteRecebido().set(System.currentTimeMillis());
            status = ONLINE;
        } catch (XBeeException ex) {
            status = OFFLINE;
            logger.fatal(ex.getMessage());
        } 
    }
       
    public XBee getXBee() {
        return xbee;
    }
    
    /**
     * Static, so it can be read without an instance.
     */
    public static int getStatus(){
        return status;
    }
      
}
