/*
 * Runs one command at a time against a lock device over XBee and turns the device's replies into a
 * result. executarComando stores the request, and prepararComando serializes it into outgoing
 * frames on pacotes: a wake-up frame, then data. A caller drains these frames with
 * getProximoPacote. Incoming payloads go through tratarRespostaAPI, which rebuilds fragments per
 * MAC address, splits the buffer into frames and sends each frame to a handler chosen by its
 * command. Multi-part payloads keep their remaining 64-int chunks in dados and send one more on
 * each ACK. A command finishes through encerrarComando or one of the other encerrar methods, which
 * set resposta; failures retry until the per-command attempt count runs out, and verificarTimeout
 * ends a command when timeoutBase has not been refreshed in time.
 */
package br.com.selnolix.core.xbee;

import br.com.selnolix.core.packet.Pacote;
import br.com.selnolix.core.packet.PacoteAck;
import br.com.selnolix.core.packet.PacoteEventos;
import br.com.selnolix.core.packet.PacoteLeituraVersao;
import br.com.selnolix.core.packet.controlador.PacoteCapturaTemplate;
import br.com.selnolix.core.packet.controlador.PacoteRecepcaoTemplate;
import br.com.selnolix.core.packet.fechadura.PacoteLerEstadoTrinco;
import br.com.selnolix.core.packet.fechadura.PacoteNivelBateria;
import br.com.selnolix.core.pojo.commom.Digital;
import br.com.selnolix.core.pojo.commom.Dispositivo;
import br.com.selnolix.core.pojo.commom.Envio;
import br.com.selnolix.core.pojo.commom.Evento;
import br.com.selnolix.core.pojo.envio.EnvioAjusteRelogio;
import br.com.selnolix.core.pojo.envio.EnvioCapturaTemplate;
import br.com.selnolix.core.pojo.envio.EnvioDigital;
import br.com.selnolix.core.pojo.envio.EnvioExclusaoUsuario;
import br.com.selnolix.core.pojo.envio.EnvioFormatacao;
import br.com.selnolix.core.pojo.envio.EnvioPedidoEvento;
import br.com.selnolix.core.pojo.envio.EnvioUsuario;
import br.com.selnolix.core.pojo.resposta.RespostaCapturaTemplate;
import br.com.selnolix.core.pojo.resposta.RespostaComando;
import br.com.selnolix.core.pojo.resposta.RespostaLeituraTrinco;
import br.com.selnolix.core.pojo.resposta.RespostaLeituraVersao;
import br.com.selnolix.core.serializator.Serializator;
import br.com.selnolix.core.serializator.SerializatorControlador;
import br.com.selnolix.core.serializator.SerializatorFechadura;
import br.com.selnolix.core.util.ConstrutorPacotes;
import br.com.selnolix.core.util.Erros;
import br.com.selnolix.core.util.TipoRequisicao;
import br.com.selnolix.core.util.enumerator.Comando;
import br.com.selnolix.core.util.enumerator.Tentativas;
import br.com.selnolix.core.util.enumerator.Timeout;
import br.com.selnolix.core.util.Utils;
import br.com.selnolix.core.xbee.pacote.PacoteAcordar;
import br.com.selnolix.core.xbee.pacote.PacoteDeDados;
import br.com.selnolix.core.xbee.pacote.PacotePosicaoTrinco;
import br.com.selnolix.core.xbee.pacote.PacoteXBEE;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.log4j.Logger;

public class ProcessadorFechadura {
    
    private static final Logger logger =Logger.getLogger(ProcessadorFechadura.class);
    /**
     * Partial frame buffers keyed by sender MAC, kept until merged data passes completoEValido or
     * is replaced by a fresh fragment.
     */
    private Map<String, int[]> fragmentos; 
    private Envio envio;
    /**
     * Follow-up template sends built from a user registration, taken one at a time in
     * empacotarResposta after each successful reply.
     */
    private Queue<EnvioDigital> templates;     
    /**
     * Chunks of the current multi-part payload still to send; enviarPacote takes one per call and
     * executarComando clears the rest.
     */
    private Queue<int[]> dados;
    private Dispositivo dispositivo;
    /**
     * Events collected across event pages until getEventos hands them out.
     */
    private Queue<Evento> eventos;
    /**
     * Time of the last activity for the current command; verificarTimeout measures elapsed time
     * from it.
     */
    private long timeoutBase = 0;
    private Timeout timeout;
    /**
     * Retries used so far; it is set back to zero only when a queued template starts in
     * empacotarResposta.
     */
    private int tentativas = 0;
    /**
     * Set once the command finishes; getEventos treats a non-null value as the signal to drain all
     * remaining events.
     */
    private RespostaComando resposta;  
    /**
     * Outgoing frames in the order they must be sent.
     */
    private Queue<PacoteXBEE> pacotes;
    
 
    
    public Envio getEnvio() {
        return envio;
    }

    public ProcessadorFechadura(Timeout timeout) {
        this.timeout = timeout;
        dados = new ConcurrentLinkedQueue<>();
        templates = new ConcurrentLinkedQueue<>(); 
        pacotes = new ConcurrentLinkedQueue<>(); 
        fragmentos = new HashMap<>();
        eventos = new ConcurrentLinkedQueue<>();
    }

    public void tratarRespostaAPI(PacoteDeDados pacoteDeDados) {
        int dados[] = pacoteDeDados.getDados();   
        String endereco = pacoteDeDados.getMac();
        
        // A buffer that is not yet a complete, valid frame refreshes the timeout and is stored or
        // merged. Only a buffer that passes completoEValido, alone or after merging, reaches
        // dispatch below. If an exception is thrown inside this block it is swallowed, and the
        // current dados still goes on to dispatch.
        if(!completoEValido(dados)) {
            retrigarTimeout();  
            try{
                // The first fragment from an address is stored unchanged. During template capture,
                // every fragment received is answered with an ACK stream built from 0x00.
                if(!fragmentos.containsKey(endereco)) {
                    if(envio instanceof EnvioCapturaTemplate){
                       pacotes.add(new PacoteDeDados(endereco, Serializator.createStreamACK(0x00)));
                    } 
                    fragmentos.put(endereco, dados);
                    return;                    
                } else{
                    // Example: a stored 10-int buffer starting 0x02 0x00 0x0A plus a 4-int
                    // fragment gives 14 ints, which completes a frame that declares length 10.
                    dados = Utils.merge(fragmentos.get(endereco), dados);
                    if(envio instanceof EnvioCapturaTemplate){
                        pacotes.add(new PacoteDeDados(endereco, Serializator.createStreamACK(0x00)));
                    }   
                    if(!completoEValido(dados)) {
                        // A buffer that does not open a frame, or has grown past the length it
                        // declares, can never complete: this fragment starts over in its place.
                        if(dados.length > 3 && (!pacoteValido(dados) || dados[1] * 256 + dados[2] < dados.length - 4)) {
                            dados = pacoteDeDados.getDados();
                        }
                        fragmentos.put(endereco, dados);
                        return;
                    }
                }            
            } catch(Exception ex){  
                //nothing  
            }
        }
        // A complete buffer drops any fragment stored for this address before it is dispatched.
        fragmentos.remove(endereco);
        
        // Utils.repartir may yield several frames from one buffer; each is built and handled in
        // order, and a frame that builds to null is ignored by tratarPacote.
        int[][] pacotes = Utils.repartir(dados); 
        
        for (int i = 0; i < pacotes.length; i++) {           
            Pacote pacote = ConstrutorPacotes.construir(pacotes[i]);
            tratarPacote(pacote);          
        }  
    }
    
    public PacoteXBEE getProximoPacote(){
        // Returns null when nothing is queued.
        return pacotes.poll();
    }
    
    private void retrigarTimeout(){
        timeoutBase = System.currentTimeMillis();  
    }

    /**
     * Any command other than ACK, events, battery level or template capture is treated as a
     * command reply and finishes through empacotarResposta.
     */
    private void tratarPacote(Pacote pacote) {
        if(pacote == null){
            return;
        }
        if(Comando.ACK.equals(pacote.getComando())){
            tratarAck((PacoteAck)pacote);
        } else if(Comando.EVENTOS.equals(pacote.getComando())){
            tratarEventos((PacoteEventos)pacote);
        } else if (Comando.NIVEL_BATERIA.equals(pacote.getComando())){
            setNivelDeBateria(((PacoteNivelBateria)pacote).getNivelDeBateria());
        } else if (Comando.CAPTURA_TEMPLATE.equals(pacote.getComando())){
            tratarCapturaTemplate((PacoteCapturaTemplate)pacote);
        }  else {
            empacotarResposta(pacote);
        }
    }

    /**
     * Does nothing while no command is held. Formatting always gets a fixed 110000 ms limit.
     * Example: timeoutBase 1000 and a limit of 5000 time out once the clock passes 6000. A timeout
     * goes through encerrarComando with a nonzero code, so it retries first while attempts remain.
     */
    public void verificarTimeout() {        
        if(envio != null){            
            long maximo = timeout.getTimeoutFechadura(envio.getComando());        
            
            if (envio instanceof EnvioFormatacao) {
                maximo = 110 * 1000; 
            }
            boolean estourado = (System.currentTimeMillis() - timeoutBase) > maximo;
            if (estourado) {                  
                encerrarComando(Erros.COD_TIMEOUT_EXCEDIDO); 
            }
        }
    }
   
    /**
     * Only a non-OK capture status ends the command, using the device's error code. An OK status
     * leaves the command waiting for the template reply that empacotarResposta handles.
     */
    private void tratarCapturaTemplate(PacoteCapturaTemplate pacote) {
        if(!pacote.getStatus().equals(PacoteCapturaTemplate.Status.OK)){
             encerrarComando(pacote.getCodigoErro());
        }     
    }
    
    /**
     * A null envio keeps the command already held and adds a wake-up frame ahead of it. Clearing
     * dados drops unsent chunks of an earlier payload. Any exception while preparing finishes the
     * command as an invalid parameter, which may itself trigger a retry.
     */
    public void executarComando(Dispositivo dispositivo, Envio envio){     
        if(envio != null){
            this.envio = envio;            
        }else{
            pacotes.add( new PacoteAcordar(dispositivo.getEndereco()));  
        }
        this.dispositivo = dispositivo;
        dados.clear();
        try {          
            prepararComando();       
        } catch(Exception ex) {
            ex.printStackTrace();
            encerrarComando(Erros.COD_PARAMETRO_INVALIDO); 
        }
    }
    
    private void prepararComando() {  
        printComando(envio);
        // The timeout restarts before anything is queued, so each attempt gets the full limit.
        retrigarTimeout();
        if(USB.getStatus() == USB.OFFLINE){
            encerrarComando(Erros.COD_COORDENADOR_OFFLINE); 
            return;
        }
        int comando = envio.getComando();       
        int[] stream64bytes = null;
        // Registration and template commands queue their chunks through dados. Single-frame
        // commands set stream64bytes. Lock state uses a dedicated frame, catraca configuration
        // fails at once, and unknown codes queue nothing.
        switch (comando) {
            case TipoRequisicao.COD_CADASTRAR_USUARIO:
                adicionarEnvioCadastroUsuario();   
                break;
            case TipoRequisicao.COD_ENVIAR_TEMPLATE:
                // The template stream is cut into 64-int chunks; the first goes out now and each
                // later one goes out on an ACK.
                adicionarEnvioDeCadastro(Utils.split(Serializator.createStreamDigital((EnvioDigital)envio, dispositivo.getTipoDispositivo()), 64));
                break;             
            case TipoRequisicao.COD_EXCLUSAO_PESSOA:
                stream64bytes = SerializatorFechadura.createStreamExcluirUsuario((EnvioExclusaoUsuario)envio, dispositivo.getTipoDispositivo());         
                break; 
            case TipoRequisicao.COD_CAPTURAR_TEMPLATE:
                stream64bytes = SerializatorControlador.createStreamCapturarTemplate(); 
                break;                  
            case TipoRequisicao.COD_AJUSTAR_HORA:
                stream64bytes = Serializator.createStreamConfigurarHora();
                break; 
            case TipoRequisicao.COD_LEITURA_EVENTOS: 
                logger.info("[OBTER EVENTOS A PARTIR DE " + ((EnvioPedidoEvento)envio).getPosicao() + "]");   
                stream64bytes = Serializator.createStreamEventos(((EnvioPedidoEvento)envio).getPosicao());                 
                break;  
            case TipoRequisicao.COD_LEITURA_VERSAO: 
                stream64bytes = Serializator.createStreamLerVersaoFirmware();                 
                break;                  
            case TipoRequisicao.COD_RESET:                 
                stream64bytes = Serializator.createStreamReset();
                break; 
            case TipoRequisicao.COD_ESTADO_TRINCO:
                pacotes.add( new PacotePosicaoTrinco(dispositivo.getEndereco()));  
                break;
            case TipoRequisicao.COD_CONFIG_CATRACA:
                encerrarComando(Erros.COD_RECURSO_INDISPONIVEL);
                break;
            default:
                break;
        }
        
        // Each single-frame command is preceded by a wake-up frame to the same address.
        if(stream64bytes != null && stream64bytes.length > 0){
            pacotes.add( new PacoteAcordar(dispositivo.getEndereco()));     
            pacotes.add( new PacoteDeDados(dispositivo.getEndereco(), stream64bytes));        
        }      
    }

    /**
     * One EnvioDigital is built per fingerprint, and only while templates is empty, so running the
     * same registration again does not queue them twice while they are pending. After the wake-up
     * frame and a 1200 ms delay, the registration stream goes out through the chunked path.
     */
    private void adicionarEnvioCadastroUsuario() {
        EnvioUsuario usuario = (EnvioUsuario)envio;   
        if(usuario.getDigitais() != null && !usuario.getDigitais().isEmpty() && templates.isEmpty()){  
            for (Digital digital: usuario.getDigitais()) {
                EnvioDigital envioDigital = new EnvioDigital();
                envioDigital.setId(envio.getId());
                envioDigital.setEquipamento(usuario.getEquipamento());
                envioDigital.setComando(TipoRequisicao.COD_ENVIAR_TEMPLATE);
                envioDigital.setIdentificador(usuario.getIdentificador());
                envioDigital.setSocketAddr(usuario.getSocketAddr());                
                envioDigital.setDigital(digital); 
                templates.add(envioDigital);
            }    
        }
        pacotes.add( new PacoteAcordar(dispositivo.getEndereco()));  
        Utils.delay(1200); 
        adicionarEnvioDeCadastro(SerializatorFechadura.createStreamCadastroUsuario(usuario, dispositivo.getTipoDispositivo()));
    }
    
    /**
     * All chunks are queued first, and only the first is sent here.
     */
    private void adicionarEnvioDeCadastro(int[][] cadastro){  
        for(int[] array: cadastro){
            dados.add(array);
        }       
        enviarPacote();  
    }

    private void printComando(Envio envio) {
       logger.info("[" + envio.toString() + " para " + envio.getEquipamento() + " - id = " + envio.getId().longValue() + "]");
    }

    
    /**
     * Returns true while attempts remain, using up one attempt and restarting the timeout.
     * Example: with a limit of 3, three failures retry and the fourth finishes the command.
     */
    private boolean tentarRetransmissao() {
        if(tentativas < Tentativas.getInstance().getNumeroTentativas(envio.getComando())){
            logger.info("[COMANDO REENVIADO - " + envio.toString() + "]");
            retrigarTimeout();
            tentativas++;
            return true;
        }
        return false;     
    }
    
    private void setNivelDeBateria(float nivelBateria){
        dispositivo.setNivelBateria(Utils.convert2Percent(nivelBateria));
    }
       
    
    private void criarEnvioDeEventos(PacoteEventos pacoteEventos) {
        // Answers an event page with its current page number, total pages and ok flag.
        PacoteXBEE dados = new PacoteDeDados(dispositivo.getEndereco(), Serializator.createStreamEventos(pacoteEventos.getPacoteAtual(), pacoteEventos.getTotalDePacotes(), pacoteEventos.isOk()));
        pacotes.add(dados);         
    }
    
    /**
     * An invalid-checksum ACK ends the command with its error code, which may retry. Any other ACK
     * finishes a clock adjustment. Formatting finishes only on end-of-transmission. For
     * registration and template sends, any other ACK status sends the next chunk.
     */
    private void tratarAck(PacoteAck ack) {
         if(PacoteAck.Status.CHECKSUM_INVALIDO.equals(ack.getStatus())){
            encerrarComando(ack.getCodigoErro());
            return;
        }
        if(envio instanceof EnvioAjusteRelogio){
            encerrarComando(0);
        }
        if(envio instanceof EnvioFormatacao && ack.getStatus() == PacoteAck.Status.FIM_DE_TRANSMISSAO){
            encerrarComando(0);
        }  
        if(envio instanceof EnvioUsuario || envio instanceof EnvioDigital){
            retrigarTimeout();
            if(!PacoteAck.Status.FIM_DE_TRANSMISSAO.equals(ack.getStatus())){
                enviarPacote();
            }
        }   
    }    
  
    private void enviarPacote(){
        pacotes.add(new PacoteDeDados(dispositivo.getEndereco(), dados.poll()));  
    }
    
    /**
     * Events are kept only from ok pages with a nonzero total. A page that is not the last gets an
     * answer that requests more. On the last page the command finishes first and the page is still
     * answered. Example: page 3 of 3 finishes and then replies; a total of 0 finishes without a
     * reply.
     */
    private void tratarEventos(PacoteEventos pacoteEventos) {     
        retrigarTimeout();
        
        if(pacoteEventos.isOk() && pacoteEventos.getTotalDePacotes() != 0){  
            eventos.addAll(pacoteEventos.getEventos(dispositivo.getEndereco()));
        }
        
        if(pacoteEventos.getPacoteAtual() != pacoteEventos.getTotalDePacotes() && pacoteEventos.getTotalDePacotes() != 0){
            criarEnvioDeEventos(pacoteEventos);
        } else{
            logger.info("[FIM - OBTER_EVENTOS]");
            encerrarComando(0);     
            if(pacoteEventos.getTotalDePacotes() != 0){ 
                criarEnvioDeEventos(pacoteEventos);          
            }
        }           
    }    
    
    /**
     * Hands out exactly 10 events while at least 10 are buffered. After resposta is set it drains
     * all the rest, and otherwise it returns null. Each event handed out writes its position into
     * the request, which prepararComando uses as the start point if this request is run again.
     */
    public List<Evento> getEventos() {
        if(eventos.size() >= 10){
            List<Evento> aux = new LinkedList<>();
            
            while(aux.size() < 10){
                Evento evento = eventos.poll();
                ((EnvioPedidoEvento)envio).setPosicao(evento.getPosicao());
                aux.add(evento);                
            }   
            return aux;
        } else if(resposta != null){
            List<Evento> aux = new LinkedList<>();
            while(!eventos.isEmpty()){
               Evento evento = eventos.poll();
               ((EnvioPedidoEvento)envio).setPosicao(evento.getPosicao());
               aux.add(evento);
            }
            return aux;
        }                
        return null;  
    }
    
 
    /**
     * A registration or template reply with error 0 starts the next queued template as a new
     * command, with attempts reset. Otherwise it finishes with the device's error code. Capture,
     * version and lock-state replies finish with status 0 and their payload, the template as hex
     * with no separator.
     */
    private void empacotarResposta(Pacote pacote) {
        switch (pacote.getCodigoComando()){
            case TipoRequisicao.COD_CADASTRAR_USUARIO:
            case TipoRequisicao.COD_ENVIAR_TEMPLATE:
                if(!templates.isEmpty() && pacote.getCodigoErro() == 0x00){
                    executarComando(dispositivo, templates.poll());
                    tentativas = 0;
                    return;
                }
                break;               
              
            case TipoRequisicao.COD_RECEBER_TEMPLATE:
                PacoteRecepcaoTemplate pct = (PacoteRecepcaoTemplate) pacote;
                encerrarCapturaTemplate(Utils.IntArrayToStringHex(pct.getDigital(), ""));
                return;
            case TipoRequisicao.COD_LEITURA_VERSAO:
                encerrarLeituraVersao(((PacoteLeituraVersao)pacote).getVersao());
                return;
            case TipoRequisicao.COD_ESTADO_TRINCO:
                encerrarLeituraTrinco(((PacoteLerEstadoTrinco)pacote).getEstado());
                return;
            default:
                break;                
        }
        encerrarComando(pacote.getCodigoErro());
    }
    
    private boolean completoEValido(int[] dados) {  
        // Complete means the length in bytes 1-2 (high byte times 256 plus low byte) equals the
        // array size minus 4; with 0x00 0x0A that needs 14 ints. A fragment shorter than 4 ints
        // is never complete.
        if(dados.length < 4) {
            return false;
        }
        boolean pacoteCompleto = dados[1] * 256 + dados[2] == dados.length - 4 ;
        boolean valido = pacoteValido(dados);
        return pacoteCompleto && valido;
    }
    
    /**
     * Checks for the frame start byte 0x02 and a known command in position 3; callers make sure at
     * least 4 ints are present.
     */
    private boolean pacoteValido(int[] dados) {
        if (dados[0] == 0x02 && Utils.isCommand(dados[3])) {
            return true;
        }
        return false;
    }
  
    /**
     * Status 0 never retries. A nonzero status runs the same request again while attempts remain,
     * and otherwise finishes the command. A finished template send is reported under the
     * registration command code.
     */
    public void encerrarComando(int statusComando) {
        if(statusComando != 0 && tentarRetransmissao()){      
            executarComando(dispositivo, envio);       
        } else {
            envio.setStatus(Envio.FINALIZADO);
            
            if(envio instanceof EnvioDigital){
                envio.setComando(TipoRequisicao.COD_CADASTRAR_USUARIO);
            }
            resposta = new RespostaComando(envio, statusComando);           
        }      
    }
    
    /**
     * These three finish with status 0 and carry a payload, and they skip the retry path.
     */
    private void encerrarCapturaTemplate(String template){
        envio.setStatus(Envio.FINALIZADO);
        resposta = new RespostaCapturaTemplate(envio, 0, template);
    }
    
    private void encerrarLeituraVersao(String version){
        envio.setStatus(Envio.FINALIZADO);
        resposta = new RespostaLeituraVersao(envio, 0, version);
    }
    
    private void encerrarLeituraTrinco(String estado){
        envio.setStatus(Envio.FINALIZADO);
        resposta = new RespostaLeituraTrinco(envio, 0, estado);
    }
    
    public RespostaComando getResposta() {
        // Null until the current command finishes.
        return resposta;
    } 
}
