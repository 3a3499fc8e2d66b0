/*
 * Listens for XBee API frames and turns them into packets on listaPacotesRecebidos, which
 * consumers take with getProximoPacote. ZigBee receive frames become PacoteDeDados keyed by sender
 * MAC. The ND, IS and DB AT responses become discovery, lock-position and signal-level packets. A
 * receive payload longer than a 64-int frame is cut at 64, and the rest is kept per MAC and placed
 * in front of the next payload from that address that does not start a frame.
 * timeUltimoPacoteRecebido is shared with USB, which watches it to detect a silent link.
 */
package br.com.selnolix.core.xbee;

import br.com.selnolix.core.service.ConfigFileService;
import br.com.selnolix.core.util.Utils;
import br.com.selnolix.core.xbee.pacote.PacoteDeDados;
import br.com.selnolix.core.xbee.pacote.PacoteDescobrirDispositivo;
import br.com.selnolix.core.xbee.pacote.PacoteLeituraPotencia;
import br.com.selnolix.core.xbee.pacote.PacotePosicaoTrinco;
import br.com.selnolix.core.xbee.pacote.PacoteXBEE;

import com.rapplogic.xbee.api.ApiId;
import com.rapplogic.xbee.api.AtCommandResponse;
import com.rapplogic.xbee.api.PacketListener;
import com.rapplogic.xbee.api.RemoteAtResponse;
import com.rapplogic.xbee.api.XBeeResponse;
import com.rapplogic.xbee.api.zigbee.ZNetRxResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.PostConstruct;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class Receptor implements PacketListener {
     
    @Autowired
    private ConfigFileService configService;
    
    private static final Logger logger =Logger.getLogger(Receptor.class); 
    private ConcurrentLinkedQueue<PacoteXBEE> listaPacotesRecebidos;    
    private AtomicLong timeUltimoPacoteRecebido;
    private Map<String, int[]> fragmentos; 
    private boolean showData = false;
    
    @PostConstruct
    public void start(){
        fragmentos =  new HashMap<>();
        listaPacotesRecebidos = new ConcurrentLinkedQueue<>();
        timeUltimoPacoteRecebido = new AtomicLong(0);
        if(configService.read().get(ConfigFileService.LABEL_DATA).equals("SIM")){
            showData = true;            
        }
    }
        
    @Override
    public void processResponse(XBeeResponse xbr) {       
        // The arrival time is recorded for every response, including error and transmit-status
        // frames, before any filtering.
        timeUltimoPacoteRecebido.set(System.currentTimeMillis());  
        // Error frames and transmit-status frames queue nothing.
        if(!xbr.isError() && (xbr.getApiId() != ApiId.ZNET_TX_STATUS_RESPONSE)){
            if(xbr.getApiId() == ApiId.ZNET_RX_RESPONSE){               
                tratarRespostaAPI((ZNetRxResponse) xbr);      
            } else if(xbr.getApiId() == ApiId.AT_COMMAND || xbr.getApiId() == ApiId.AT_RESPONSE){
                AtCommandResponse respostaAt = (AtCommandResponse) xbr;              
                // Of the local AT responses, only node discovery is queued.
                if(respostaAt.getCommand().equals("ND")){
                    listaPacotesRecebidos.add(new PacoteDescobrirDispositivo(respostaAt));  
                }           
            } else if(xbr.getApiId() == ApiId.REMOTE_AT_RESPONSE){
                RemoteAtResponse respostaRemota = (RemoteAtResponse) xbr;     
                if(respostaRemota.getCommand().equals("IS")){          
                   listaPacotesRecebidos.add(new PacotePosicaoTrinco(respostaRemota));  
                }   
                if(respostaRemota.getCommand().equals("DB")){          
                   listaPacotesRecebidos.add(new PacoteLeituraPotencia(respostaRemota));  
                }          
            }   
        }
    }
    
    /**
     * A payload starting with 0x02 opens a frame whose length is byte 1 plus 4. For example, a
     * byte 1 of 60 means 64 ints. An exact match drops any stale fragment. A longer payload that
     * declares 64 and whose first 64 ints validate is split, with the remainder stored. Anything
     * else passes through unchanged.
     */
    private void tratarRespostaAPI(ZNetRxResponse xbr) {
        boolean concatenado = false;
        boolean fragmentado = false;
        int[] dados = xbr.getData();
        String mac = PacoteXBEE.formatarMac(xbr.getRemoteAddress64().toString());
        if(dados[0] == 0x02){
            int tamanho = dados[1] + 4;
            if(tamanho == dados.length){
                fragmentos.remove(mac);
            } else{
                if(dados.length > 64 && tamanho == 64){
                    int[] pacote = new int[64];
                    System.arraycopy(dados, 0, pacote, 0, 64);
                    if(Utils.validarPacoteNovoProtocolo(pacote)){
                        int[] fragmento = new int[dados.length - 64];
                        System.arraycopy(dados, 64, fragmento, 0, fragmento.length);
                        fragmentos.put(mac, fragmento);
                        fragmentado = true;                       
                        dados = pacote;
                    }
                }
            }
        } else{
            // A continuation is merged behind the stored fragment and cut again if still over 64.
            // Example: 10 stored plus 60 new makes 70, so 64 are queued and 6 are stored. A
            // payload with no stored fragment passes through as is.
            if(fragmentos.containsKey(mac)){
                int[] aux = fragmentos.get(mac);
                if(aux != null){
                    dados = Utils.merge(aux, dados);
                    concatenado = true;
                } 
                if(dados.length > 64){                   
                    int[] pacote = new int[64];
                    System.arraycopy(dados, 0, pacote, 0, 64);
                    int[] fragmento = new int[dados.length - 64];
                    System.arraycopy(dados, 64, fragmento, 0, fragmento.length);
                    dados = pacote;
                    fragmentos.put(mac, fragmento);
                } else{
                    fragmentos.remove(mac);
                } 
            } 
        }        
        
        PacoteDeDados pacoteXBEE = new PacoteDeDados(mac, dados);
        
        if (pacoteXBEE != null) {  
            listaPacotesRecebidos.add(pacoteXBEE);  
            
            if(showData){
                logger.info("<-- " + pacoteXBEE.getMac() + ": " + Utils.IntArrayToStringHex(pacoteXBEE.getDados(), " ") + (concatenado ? "[CONCATENADO]" : "") + (fragmentado ? "[FRAGMENTADO]" : ""));   
            }
        }
    }
    
    public ConcurrentLinkedQueue<PacoteXBEE> getListaPacotesRecebidos() {
        return listaPacotesRecebidos;
    }

    public PacoteXBEE getProximoPacote() {
        // Returns null when the queue is empty.
        if (!listaPacotesRecebidos.isEmpty()) {
            return listaPacotesRecebidos.poll();
        }
        return null;
    }

    /**
     * The same holder is read and reset by USB, so both classes share one timestamp.
     */
    public AtomicLong getTimeUltimoPacoteRecebido() {
        return timeUltimoPacoteRecebido;
    }    
}
