/*
 * Coordinates TCP traffic with every online device through two endless background threads that
 * start() launches. start() must run first because it creates the shared maps. The output thread
 * takes queued Envio commands, builds one Tcp processor per device in processadores, and sends
 * each processor's pending EnvioTCP frames. The input thread polls every connection in
 * dispositivos and routes event packets to the automatic event list. Other packets go to the
 * device's active processor, whose RespostaComando is published once ready. The reconectando flag
 * pauses the output thread while carregarDispositivos() rebuilds the device map, and idle periods
 * trigger connection refreshes.
 */
package br.com.selnolix.core.tcp;

import br.com.selnolix.core.packet.Pacote;
import br.com.selnolix.core.packet.PacoteHora;
import br.com.selnolix.core.packet.controlador.PacoteEventoTCP;
import br.com.selnolix.core.pojo.commom.Dispositivo;
import br.com.selnolix.core.pojo.commom.Envio;
import br.com.selnolix.core.pojo.commom.Evento;
import br.com.selnolix.core.pojo.envio.EnvioAjusteRelogio;
import br.com.selnolix.core.pojo.envio.EnvioPedidoEvento;
import br.com.selnolix.core.pojo.lista.ListaEnvioTCP;
import br.com.selnolix.core.pojo.lista.ListaEventoAutomatico;
import br.com.selnolix.core.pojo.lista.ListaResposta;
import br.com.selnolix.core.pojo.resposta.RespostaComando;
import br.com.selnolix.core.pojo.resposta.RespostaLeituraEventos;
import br.com.selnolix.core.service.ConfigFileService;
import br.com.selnolix.core.service.EquipamentoService;
import br.com.selnolix.core.service.RespostaService;
import br.com.selnolix.core.util.ConstrutorPacotes;
import br.com.selnolix.core.util.Erros;
import br.com.selnolix.core.util.TipoRequisicao;
import br.com.selnolix.core.util.enumerator.Timeout;
import br.com.selnolix.core.util.Utils;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TCPHandler{

    private static final Logger logger = Logger.getLogger(TCPHandler.class);

    /**
     * Set by carregarDispositivos() while the device map is being rebuilt; only the output thread
     * checks it.
     */
    private AtomicBoolean reconectando = new AtomicBoolean(false);

    /**
     * Active command processor per device address. An entry lives from prepararEnvio() until
     * processarPacote() finds its response.
     */
    private ConcurrentHashMap<String, Tcp> processadores;
    /**
     * Devices keyed by getEndereco(), each holding its Conexao; both threads read this map.
     */
    private ConcurrentHashMap<String, Dispositivo> dispositivos;

    /**
     * I/O factor from the config file, passed to every Conexao and used to stretch the polling
     * delays.
     */
    private float fator;
    private static final int IO_SLEEP_TIME = 20;
    private static final long TIME_TO_REFRESH = 15000;

    @Autowired
    private EquipamentoService equipamentoService;
    @Autowired
    private RespostaService respostaService;
    @Autowired
    private Timeout timeout;
    @Autowired
    private ConfigFileService configService;

    /**
     * Must run once before anything else here, because it creates the maps. The fator parse throws
     * if the config value is missing or is not a float.
     */
    public void start(){
        this.processadores = new ConcurrentHashMap<String,Tcp>();
        this.dispositivos = new ConcurrentHashMap<String,Dispositivo>();

        this.fator = Float.parseFloat(configService.read().get(ConfigFileService.LABEL_FATORIO));
        carregarDispositivos();

        // Both threads were created when this component was constructed. Starting them only after
        // the maps exist keeps them from reading null maps.
        input.start();
        saida.start();
    }

    /**
     * Closes all current connections, then reloads devices from equipamentoService, keeping only
     * those with isTcpOnline(). A device is added to the map even if its connection fails, so
     * later sends and refreshes can retry it.
     */
    public void carregarDispositivos(){
        this.reconectando.set(true);
        for (Dispositivo dispositivo : dispositivos.values()) {

            Conexao c = (Conexao)dispositivo.getConexao();
            if(c != null){
                c.finalizaConexao();
            }
        }

        this.dispositivos.clear();
        for (Dispositivo dispositivo : equipamentoService.lerListDispositivoTCP()) {
            if(dispositivo.isTcpOnline()){
                this.dispositivos.put(dispositivo.getEndereco(), dispositivo);
               try{
                    dispositivo.setConexao(new Conexao(dispositivo.getEnderecoIp(), dispositivo.getPorta(), this.fator));
                    logger.info("[CONECTADO COM "+dispositivo.getEnderecoIp()+"]");
               }
               catch(IOException e){
            	   logger.info("[ERRO AO ABRIR CONEXAO COM "+dispositivo.getEnderecoIp()+"]");
               }
            }
        }
        
        this.reconectando.set(false);
    }

    /**
     * Output loop. When not reloading, each pass starts at most one new command, then gives each
     * active processor one chance to send. It waits IO_SLEEP_TIME*fator after each processor and
     * another 20 ms per pass; with fator 1.5 and three processors that is 90 ms plus 20 ms.
     */
    private Thread saida = new Thread(){

        public void run(){
            while(true){
                if (!reconectando.get()) {
                    
                    // Passes the addresses that already have an active processor into the queue's
                    // selection.
                    Envio envio = ListaEnvioTCP.getInstance().getNextElement(processadores.keySet());

                    if(envio != null){
                        prepararEnvio(envio);
                    }

                    for (Tcp processador : processadores.values()) {
                        EnvioTCP envioTcp = processador.getNextEnvio();

                        if (envioTcp != null) {
                            try {
                                // Failures are logged. Exceptions, including a failed reconnect
                                // inside enviar(), are swallowed so the loop keeps running.
                                if (!enviar(envioTcp)) {
                                	logger.error("Erro no envio do comando!");
                                }
                            } catch (Exception e) {
                            }
                        }
                        Utils.delay(IO_SLEEP_TIME*fator);
                    }

                }
                Utils.delay(IO_SLEEP_TIME);
            }

        }

        // Marks the command as processing and hands it to a new Tcp processor, replacing any
        // existing processor for that address. A failed reconnect is ignored here and the
        // processor is still created. An unknown address ends the command at once with
        // COD_EQUIPAMENTO_NAO_CADASTRADO.
        private void prepararEnvio(Envio envio) {
            envio.setStatus(Envio.PROCESSANDO);

            printComando(envio);
            
            Dispositivo dispositivo = dispositivos.get(envio.getEquipamento());
            if (dispositivo != null) {
                Conexao c = (Conexao)dispositivo.getConexao();
                if (c == null || !c.isOpen()){
                    try {
                        dispositivo.setConexao(new Conexao(dispositivo.getEnderecoIp(), dispositivo.getPorta(), fator));
                    } catch (IOException ignored) { }
                }

                Tcp tcp = new Tcp(dispositivo, timeout);
                tcp.executarComando(envio);
                processadores.put(envio.getEquipamento(), tcp);

            } else {
                envio.setStatus(Envio.FINALIZADO);
                respostaService.addResposta(new RespostaComando(envio, Erros.COD_EQUIPAMENTO_NAO_CADASTRADO));
            }
        }
    };

    private void printComando(Envio envio) {
        logger.info("["+ envio.toString() +" para " + envio.getEquipamento() +" - id = "+envio.getId().longValue()+"]");
    }
    
    /**
     * Input loop. It polls each device's connection in turn. Once more than TIME_TO_REFRESH ms
     * have passed and no command is active, it refreshes the connections and restarts the timer.
     */
    private Thread input = new Thread(){

        public void run(){
            long time = System.currentTimeMillis();
            while(true){

                for (Map.Entry<String, Dispositivo> entry : dispositivos.entrySet()) {

                    Dispositivo dispositivo = entry.getValue();

                    // A device without a connection yields null. That null falls through to
                    // processarPacote(), so an active processor still has its timeout checked.
                    Pacote pacote = recebePacote((Conexao)dispositivo.getConexao());

                    if (pacote instanceof PacoteEventoTCP) {
                        tratarEvento((PacoteEventoTCP) pacote, dispositivo);
                    } else {
                        processarPacote(pacote, dispositivo);
                    }
                }

                if(System.currentTimeMillis() - time > TIME_TO_REFRESH && processadores.isEmpty()){
                    time = System.currentTimeMillis();
                    refreshConexoes();
                }
                Utils.delay((long) (IO_SLEEP_TIME*fator));
            }
        }

        // An unsolicited event packet aborts an in-progress event read with
        // COD_INTERROMPIDO_ACESSO. The event itself is then queued, if the packet yields one.
        private void tratarEvento(PacoteEventoTCP pacote, Dispositivo dispositivo) {
            Tcp processador = processadores.get(dispositivo.getEndereco());
            if (processador != null) {
                if(processador.getEnvio() instanceof EnvioPedidoEvento) {
                    processador.encerrarComando(Erros.COD_INTERROMPIDO_ACESSO);
                } 
            }

            Evento evento = pacote.getEvento(dispositivo.getEndereco());
            if (evento != null) {
                ListaEventoAutomatico.getInstance().add(evento);
            }

        }

        // With an active processor, an event-reading command first forwards the events gathered so
        // far as a COD_PROCESSANDO partial response. A ready response is published and the
        // processor removed before the current packet is looked at, so that packet is not passed
        // on. Otherwise the packet is handled and the timeout checked.
        private void processarPacote(Pacote pacote, Dispositivo dispositivo) {
            Tcp processador = processadores.get(dispositivo.getEndereco());
            if (processador != null) {
                if(processador.getEnvio() instanceof EnvioPedidoEvento) {
                    List<Evento> eventos = processador.getEventos();
                    if(eventos != null && !eventos.isEmpty()) {
                        RespostaLeituraEventos respostaLeituraEventos = new RespostaLeituraEventos(processador.getEnvio(), Erros.COD_PROCESSANDO, eventos);
                        ListaResposta.getInstance().add(respostaLeituraEventos);
                    }
                } 
                
                RespostaComando resposta = processador.getResposta();
                if (resposta != null) {
                    processadores.remove(processador.getDispositivo().getEndereco());
                    respostaService.addResposta(resposta);
                } else {
                    processador.tratarPacote(pacote);
                    processador.verificarTimeout();
                }
            } else if (pacote instanceof PacoteHora && ((PacoteHora) pacote).getStatusComando().equals(PacoteHora.Status.PEDIDO_HORA)) {
                    EnvioAjusteRelogio envio = new EnvioAjusteRelogio();
                    envio.setId(-1L);
                    envio.setEquipamento(dispositivo.getEndereco());
                    envio.setComando(TipoRequisicao.COD_AJUSTAR_HORA);
                    ListaEnvioTCP.getInstance().add(envio);
            }
        }
    };

    /**
     * Reuses the device's connection, or opens and stores a new one; an IOException from opening
     * propagates to the caller. Returns false when the write fails, in which case the connection
     * has been closed.
     */
    private boolean enviar(EnvioTCP envio) throws Exception {
        Conexao connexao = (Conexao) envio.getDestino().getConexao();

        if (connexao == null || !connexao.isOpen()) {
            connexao = new Conexao(envio.getDestino().getEnderecoIp(), envio.getDestino().getPorta(), this.fator);
            envio.getDestino().setConexao(connexao);
        }

        logger.info(envio.getDestino().getEndereco()+" : --> "+Utils.IntArrayToStringHex(envio.getConteudo(), " "));
        return connexao.enviaBytes(envio.getConteudo());
    }

    /**
     * Reads one framed message and builds a Pacote from it. Only frames that start with 2 and
     * whose fourth byte passes Utils.isCommand are logged. An empty read is still handed to
     * ConstrutorPacotes, and a missing connection returns null.
     */
    private Pacote recebePacote(Conexao tcp){

        if(tcp != null){
            byte[] conteudo = tcp.recebeBytes();
            if(conteudo.length > 0 && conteudo[0] == 2 && Utils.isCommand(conteudo[3])){
                logger.info(tcp.getIp()+" : <-- "+Utils.byteArrayToStringHex(conteudo, " "));
            }
            return ConstrutorPacotes.construir(Utils.byteArrayToIntArray(conteudo));
        }
        return null;
    }

    /**
     * For online devices, replaces any connection that is missing, closed or fails isReachable();
     * the probe writes a zero byte to the device. A failed reconnect is only logged and is retried
     * on the next refresh.
     */
    private void refreshConexoes() {
        for (Map.Entry<String, Dispositivo> entry : dispositivos.entrySet()) {
            Dispositivo d = entry.getValue();
            if (d.isTcpOnline()) {

                Conexao c = (Conexao)d.getConexao();
                if(c == null || !c.isOpen() || !c.isReachable()){
                    try {
                        d.setConexao(new Conexao(d.getEnderecoIp(), d.getPorta(), fator));
                        logger.info("[CONECTADO COM "+d.getEnderecoIp()+"]");
                    }catch(IOException e){
                        logger.info("[ERRO AO ABRIR CONEXAO COM "+d.getEnderecoIp()+"]");
                    }
                }
            }
        }
    }
}
