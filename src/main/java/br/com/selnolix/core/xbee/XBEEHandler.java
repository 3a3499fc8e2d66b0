/*
 * Runs one background loop that takes queued send requests (envios), turns them into XBee traffic
 * for registered devices, and routes each received packet back to the command or lock processor
 * that owns that device address. start must run first: it builds the maps, loads the device list,
 * starts the USB link with the receiver and the emitter, and only then launches the loop thread.
 * Each pass takes new work in recarregarListas and then handles one received packet in
 * processarComandos. Devices whose identifier equals TipoDispositivo.FECHADURAV2 are driven by
 * ProcessadorFechadura, all others by Comando objects. The maps envios, comandos and fechaduras
 * hold the work in flight per device address, and an entry leaves them when its answer is handed
 * to RespostaService.
 */
package br.com.selnolix.core.xbee;

import br.com.selnolix.core.packet.Pacote;
import br.com.selnolix.core.packet.PacoteHora;
import br.com.selnolix.core.packet.PacoteProtocoloInvalido;
import br.com.selnolix.core.packet.controlador.PacoteEvento;
import br.com.selnolix.core.packet.fechadura.PacoteNivelBateria;
import br.com.selnolix.core.pojo.commom.Dispositivo;
import br.com.selnolix.core.pojo.commom.Envio;
import br.com.selnolix.core.pojo.commom.Evento;
import br.com.selnolix.core.pojo.envio.EnvioAjusteRelogio;
import br.com.selnolix.core.pojo.envio.EnvioDigitalPanico;
import br.com.selnolix.core.pojo.envio.EnvioListaDispositivo;
import br.com.selnolix.core.pojo.envio.EnvioPedidoEvento;
import br.com.selnolix.core.pojo.lista.ListaEnvioXbee;
import br.com.selnolix.core.pojo.lista.ListaEventoAutomatico;
import br.com.selnolix.core.pojo.lista.ListaResposta;
import br.com.selnolix.core.pojo.resposta.RespostaComando;
import br.com.selnolix.core.pojo.resposta.RespostaLeituraEventos;
import br.com.selnolix.core.service.EquipamentoService;
import br.com.selnolix.core.service.RespostaService;
import br.com.selnolix.core.util.ConstrutorPacotes;
import br.com.selnolix.core.util.Erros;
import br.com.selnolix.core.util.TipoDispositivo;
import br.com.selnolix.core.util.TipoEvento;
import br.com.selnolix.core.util.TipoRequisicao;
import br.com.selnolix.core.util.enumerator.Timeout;
import br.com.selnolix.core.util.Utils;
import br.com.selnolix.core.xbee.comando.CapturaDeDigital;
import br.com.selnolix.core.xbee.comando.Comando;
import br.com.selnolix.core.xbee.comando.LeituraDeEventos;
import br.com.selnolix.core.xbee.comando.TesteDePotencia;
import br.com.selnolix.core.xbee.pacote.PacoteDeDados;
import br.com.selnolix.core.xbee.pacote.PacoteLeituraPotencia;
import br.com.selnolix.core.xbee.pacote.PacoteXBEE;

import java.sql.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class XBEEHandler implements Runnable {

    @Autowired
    private EquipamentoService equipamentoService;
    @Autowired
    private RespostaService respostaService;
    @Autowired
    private Timeout timeout;
    @Autowired
    private Receptor receptor;
    @Autowired
    private USB usb;
    @Autowired
    private Emissor emissor;

    private static final Logger logger = Logger.getLogger(XBEEHandler.class);
    private static final int MAX_COMANDOS_SIMULTANEOS = 2;

    /**
     * Requests in flight per device address; its key set is passed to getNextElement when the next
     * request is picked, and its size is the count checked against MAX_COMANDOS_SIMULTANEOS.
     */
    private Map<String, Envio> envios;
    /**
     * Running Comando per non-lock device address, removed in finalizarComando once its response
     * is published.
     */
    private Map<String, Comando> comandos;
    /**
     * ProcessadorFechadura per lock address, removed in processarComandosEmEspera once the
     * processor yields a response.
     */
    private Map<String, ProcessadorFechadura> fechaduras;
    /**
     * Registered devices by address; unlike the other maps it exists from construction, so
     * getDispositivo works before start, while envios, comandos and fechaduras stay null until
     * start runs.
     */
    private ConcurrentHashMap<String, Dispositivo> dispositivos = new ConcurrentHashMap<String, Dispositivo>();
    /**
     * True while carregarDispositivos rebuilds the device map; the loop skips its work for that
     * pass.
     */
    private AtomicBoolean recarregando;

    /**
     * Método que vai inicializar XBEEHandler
     */
    public void start() {
        // recarregando must exist before carregarDispositivos sets it, and every map must exist
        // before the loop thread starts reading them.
        recarregando = new AtomicBoolean(false);
        comandos = new ConcurrentHashMap<String, Comando>();
        fechaduras = new ConcurrentHashMap<String, ProcessadorFechadura>();
        carregarDispositivos();
        envios = new ConcurrentHashMap<String, Envio>();
        // The USB link is started with the receiver before the emitter gets the link, so the
        // emitter never holds a link that has not been started.
        usb.iniciar(receptor);
        emissor.iniciar(usb);
        Thread xbeeHandler = new Thread(this);
        xbeeHandler.start();
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        // A one-second pause lets the USB link settle before the first pass.
        Utils.delay(1000L);

        while (true) {
            // This matters when the public carregarDispositivos is called from another thread; a
            // reload started inside recarregarListas runs on this thread and has finished before
            // the next check.
            if (!recarregando.get()) {
                recarregarListas();
                processarComandos();
            }
            Utils.delay(20L);
        }
    }

    /**
     * Método chama objetos responsáveis pelas classes internas do XBEE
     * Adicionando e comparando instancias instanciadas
     */
    private void recarregarListas() {

        // At most MAX_COMANDOS_SIMULTANEOS (2) equipments are served at once, and no new envio is
        // taken while any lock command is running; nothing is taken before the device list has
        // loaded.
        if (envios.size() < MAX_COMANDOS_SIMULTANEOS && fechaduras.size() < 1 && !dispositivos.isEmpty()) {
            Envio envio = ListaEnvioXbee.getInstance().getNextElement(envios.keySet());
            if (envio == null) {
                return;
            }
            
            
            // The status test makes the save and its answer happen only once per request, while
            // the reload runs every time; this request is never put into envios, so it does not
            // count toward the limit.
            if (envio instanceof EnvioListaDispositivo) {
                if (envio.getStatus() == Envio.AGUARDANDO) {
                    envio.setStatus(Envio.PROCESSANDO);
                    equipamentoService.salvarListaEquipamentos(((EnvioListaDispositivo) envio).getEquipamentos());
                    respostaService.addResposta(new RespostaComando(envio, 0));
                }
                carregarDispositivos();

            } else {

                // An unknown equipment is answered with COD_EQUIPAMENTO_NAO_CADASTRADO and never
                // tracked, so it uses no slot.
                if (!dispositivos.containsKey(envio.getEquipamento())) {
                    envio.setStatus(Envio.FINALIZADO);
                    respostaService.addResposta(new RespostaComando(envio, Erros.COD_EQUIPAMENTO_NAO_CADASTRADO));
                    return;
                }

                envio.setStatus(Envio.PROCESSANDO);
                // Registering here, before dispatch, makes the request count toward the limit and
                // blocks the clock adjustment in tratarPacoteNaoSolicitado for this device.
                envios.put(envio.getEquipamento(), envio);
                Dispositivo dispositivo = dispositivos.get(envio.getEquipamento());

                if (dispositivo.getTipoDispositivo() == TipoDispositivo.TIPO_FECHADURA) {

                    // A panic-fingerprint envio for a lock is answered with 153 and closed at once,
                    // since no processor is created to remove it.
                    if (envio instanceof EnvioDigitalPanico) {
                    	envio.setStatus(Envio.FINALIZADO);
                    	envios.remove(envio.getEquipamento());
                    	respostaService.addResposta(new RespostaComando(envio, Erros.COD_EQUIPAMENTO_NAO_CADASTRADO));
                    } else {
	                    // The processor stays in fechaduras, which blocks new requests, until
	                    // processarComandosEmEspera sees its response.
	                    ProcessadorFechadura processadorFechadura = new ProcessadorFechadura(timeout);
	                    fechaduras.put(dispositivo.getEndereco(), processadorFechadura);
	                    processadorFechadura.executarComando(dispositivo, envio);
                    }

                } else {
                    // No packet is sent here; the command is first driven on the next call to
                    // processarComandosEmEspera.
                    Comando comando = ConstrutorComandos.construir(envio, dispositivo, timeout);
                    comandos.put(dispositivo.getEndereco(), comando);
                }
            }
        }
    }


    /**
     * Método Carregar dispositivo
     */
    public void carregarDispositivos() {
        // The map is cleared before the service is read, so lookups from other threads may return
        // null during the rebuild; if the service returns no devices, the map stays empty and
        // recarregarListas takes no request at all, not even a new device list.
        recarregando.set(true);
        dispositivos.clear();

        for (Dispositivo dispositivo : equipamentoService.lerListDispositivoXBEE()) {
            logger.info("[DISPOSTIVO ADICIONADO " + dispositivo.getEndereco() + "]");
            dispositivos.put(dispositivo.getEndereco(), dispositivo);
        }
        recarregando.set(false);
    }

    /**
     * Metodo Processar Comandos
     */
    private void processarComandos() {
        // A null packet is not old protocol, so it follows the else branch, where pending commands
        // are still processed on this pass.
        PacoteXBEE pacoteXBEE = receptor.getProximoPacote();

        // Old-protocol traffic is handled by the lock processor alone, and
        // processarComandosEmEspera is not called on such a pass.
        if (isProtocoloAntigo(pacoteXBEE)) {
            ProcessadorFechadura processador = fechaduras.get(pacoteXBEE.getMac());

            if (processador != null) {
                // A battery report during a running lock command publishes the level and also ends
                // that command with COD_INTERROMPIDO_ACESSO.
                if (PacoteNivelBateria.isNivelBateria(pacoteXBEE.getDados())) {
                    enviarNivelBateria(pacoteXBEE, dispositivos.get(pacoteXBEE.getMac()));
                    processador.encerrarComando(Erros.COD_INTERROMPIDO_ACESSO);
                } else {
                    processador.tratarRespostaAPI((PacoteDeDados) pacoteXBEE);
                }

            } else if (PacoteNivelBateria.isNivelBateria(pacoteXBEE.getDados())) {
                enviarNivelBateria(pacoteXBEE, dispositivos.get(pacoteXBEE.getMac()));
            }
        } else {
            // Power readings are handled here and then still go through tratarPacoteRecebido,
            // which parses only PacoteDeDados.
            if (pacoteXBEE instanceof PacoteLeituraPotencia) {
                TesteDePotencia.tratarRespostaLeituraPotencia((PacoteLeituraPotencia) pacoteXBEE, dispositivos, equipamentoService);
            }

            Pacote pacote = tratarPacoteRecebido(pacoteXBEE);
            // Runs between parsing and unsolicited handling, so a packet consumed by a command is
            // acted on within the same pass.
            processarComandosEmEspera();

            // A non-null pacote was not consumed by a running command and is treated as
            // unsolicited.
            if (pacote != null) {
                Dispositivo dispositivo = dispositivos.get(pacoteXBEE.getMac());
                if(dispositivo != null) { 
                	tratarPacoteNaoSolicitado(pacote, dispositivo);
                }
            }
        }
    }

    /**
     * Método enviar nívelbateria
     * @param pacoteXBEE
     *  Pacote XBEE
     * @param dispositivo
     *  Dispositivo XBEE
     */
    private void enviarNivelBateria(PacoteXBEE pacoteXBEE, Dispositivo dispositivo) {
        // A packet whose MAC is not registered has no device, so its battery level is dropped
        // silently.
        if(pacoteXBEE != null && dispositivo != null) {
        	
        	PacoteNivelBateria pacote = new PacoteNivelBateria(pacoteXBEE.getDados());
        	TipoEvento tipoEvento = TipoEvento.NIVEL_BATERIA;
        	Evento evento = new Evento(tipoEvento.name(), tipoEvento.getCodigo(),
        			new Date(System.currentTimeMillis()), -1L, -1L);
        	evento.setExtra(pacote.getNivelDeBateria());
        	evento.setEquipamento(dispositivo.getEndereco());
        	
        	ListaEventoAutomatico.getInstance().add(evento);
    	}
    }


    /**
     *  Processamento de comandos que estão em espera
     */
    private void processarComandosEmEspera() {
        if (!comandos.isEmpty()) {

            // Each command gets a tick with no packet, its outgoing queue is drained into the
            // emitter, and it is finished only once a response exists and nothing is left to send.
            // Removing it while iterating is allowed because the values view of a
            // ConcurrentHashMap is weakly consistent.
            for (Comando comando : comandos.values()) {

                comando.processar(null);

                while (comando.temPacote()) {
                    PacoteXBEE pct = comando.getProximoPacote();
                    if (pct != null) {
                        emissor.addPacote(pct);
                    }
                }

                if (comando.getResposta() != null && !comando.temPacote()) {
                   finalizarComando(comando);
                }

            }

        }

        if (!fechaduras.isEmpty()) {

            for (ProcessadorFechadura fechadura : fechaduras.values()) {
                // A lock processor hands over at most one packet per pass; its response and
                // timeout are checked only on a pass where it has nothing to send.
                PacoteXBEE pacoteXBEE = fechadura.getProximoPacote();

                if (fechadura.getEnvio() instanceof EnvioPedidoEvento) {
                    List<Evento> eventos = fechadura.getEventos();

                    // Events read so far are published as partial results with COD_PROCESSANDO
                    // before the final answer.
                    if (eventos != null && !eventos.isEmpty()) {
                        RespostaLeituraEventos resposta = new RespostaLeituraEventos(fechadura.getEnvio(), Erros.COD_PROCESSANDO, eventos);
                        ListaResposta.getInstance().add(resposta);
                    }

                }

                if (pacoteXBEE != null) {
                    emissor.addPacote(pacoteXBEE);
                } else {
                    RespostaComando resposta = fechadura.getResposta();

                    if (resposta != null) {
                        // The response's equipment is used as the key, so it must match both the
                        // envio key and the processor key.
                        envios.get(resposta.getEquipamento()).setStatus(Envio.FINALIZADO);
                        
                        fechaduras.remove(resposta.getEquipamento());
                        envios.remove(resposta.getEquipamento());
                        logger.info("[" + resposta.toString() + "]");
                        respostaService.addResposta(resposta);
                    } else {
                        fechadura.verificarTimeout();
                    }
                }
            }
        }

    }

    /**
     *  Método tratar pacote não solicitado
     * @param pacote
     *  Pacote
     * @param dispositivo
     *  Dispositivo
     */
    private void tratarPacoteNaoSolicitado(Pacote pacote, Dispositivo dispositivo) {

        // Events in unsolicited packets go to the automatic event list, including event packets
        // that interrupted a reading in tratarLeituraDeEventos.
        if (pacote instanceof PacoteEvento) {
            Evento evento = ((PacoteEvento) pacote).getEvento(dispositivo.getEndereco());
            if (evento != null) {
                ListaEventoAutomatico.getInstance().add(evento);
            }
        }


        if (pacote instanceof PacoteHora) {
            // A clock request is answered by queueing an adjustment request, only while the device
            // has no request in flight; recarregarListas picks it up on a later pass.
            if (!envios.containsKey(dispositivo.getEndereco()) && ((PacoteHora) pacote).getStatusComando().equals(PacoteHora.Status.PEDIDO_HORA)) {
                ajustarRelogio(dispositivo);
            }
        }

    }

    /**
     * Métodos responsável de trata pacote recebido
     * @param pacoteXBEE 
     *  Pacote XBEE
     * @return
     *  Pacote 
     */
    private Pacote tratarPacoteRecebido(PacoteXBEE pacoteXBEE) {
        Pacote pacote = null;

        if (pacoteXBEE instanceof PacoteDeDados) {
            Dispositivo dispositivo = dispositivos.get(pacoteXBEE.getMac());
            // The firmware flag is updated from every parsed packet before command routing, even
            // when no command is running.
            pacote = ConstrutorPacotes.construirNovoProtocolo(pacoteXBEE.getDados());

            atualizarDispositivoProtocoloInvalido(pacote, dispositivo);

            if (dispositivo != null && pacote != null && comandos.containsKey(dispositivo.getEndereco())) {
                Comando comando = comandos.get(dispositivo.getEndereco());
                // With outdated firmware the command is given an error and the packet is
                // swallowed, so it is not treated as unsolicited.
                if (!dispositivo.isFirmwareAtualizado()) {
                    comando.setErro(Erros.COD_FIRMWARE_DESATUALIZADO);
                    return null;
                }
                // Any parsed packet from the device restarts the command's timeout, whether or not
                // the command consumes it.
                comando.retrigarTimeout();

                // A packet is consumed when it is an ACK while the command is transmitting, when
                // its code matches the command, or always for fingerprint capture; a consumed
                // packet is set to null so it is not handled again.
                if ((comando.getStatus() == Comando.TRANSMITINDO && pacote.getCodigoComando() == TipoRequisicao.COD_ACK)
                        || comando.getComando() == pacote.getCodigoComando()
                        || comando instanceof CapturaDeDigital) {

                    comando.processar(pacote);
                    pacote = null;
                }

                // Called after consumption, so a null pacote leads to publishing the events read
                // so far, while an unconsumed event packet aborts the reading.
                if (comando instanceof LeituraDeEventos) {
                    tratarLeituraDeEventos(pacote, comando, dispositivo);
                }
            }

        }

        return pacote;
    }

    /**
     *  Método tratar leitura de eventos
     * @param pacote
     *  Pacote
     * @param comando
     *  Comando
     * @param dispositivo
     *  Dispositivo
     */
    private void tratarLeituraDeEventos(Pacote pacote, Comando comando, Dispositivo dispositivo) {
        if (pacote instanceof PacoteEvento) {
            comando.setErro(Erros.COD_INTERROMPIDO_ACESSO);
        } else {
            LeituraDeEventos leituraDeEventos = (LeituraDeEventos) comando;
            List<Evento> eventos = leituraDeEventos.getEventos();

            if (eventos != null) {
                RespostaLeituraEventos resposta = new RespostaLeituraEventos(comando.getEnvio(), Erros.COD_PROCESSANDO, eventos);
                ListaResposta.getInstance().add(resposta);
            }
        }
    }

    /**
     * Método atualizar Dispositivo Protocolo Invalido
     * @param pacote
     *  Pacote
     * @param dispositivo
     *  Dispositivo
     */
    private void atualizarDispositivoProtocoloInvalido(Pacote pacote, Dispositivo dispositivo) {
        // A null pacote is not an instance of PacoteProtocoloInvalido, so a failed parse also
        // marks the firmware as up to date.
        if (pacote instanceof PacoteProtocoloInvalido) {
            if (dispositivo != null && dispositivo.isFirmwareAtualizado()) {
                dispositivo.setFirmwareAtualizado(false);
            }
        } else {
            if (dispositivo != null && !dispositivo.isFirmwareAtualizado()) {
                dispositivo.setFirmwareAtualizado(true);
            }
        }
    }

    /**
     * Método ajustar relógio
     * @param dispositivo
     *  Dispositivo
     */
    private void ajustarRelogio(Dispositivo dispositivo) {
        EnvioAjusteRelogio envio = new EnvioAjusteRelogio();
        // An id of -1 marks the request as generated here rather than received from outside.
        envio.setId(-1L);
        envio.setEquipamento(dispositivo.getEndereco());
        envio.setComando(TipoRequisicao.COD_AJUSTAR_HORA);
        ListaEnvioXbee.getInstance().add(envio);
    }

    /**
     * Método Finalizar Comandos
     * @param comando
     *  Comando
     */
    private void finalizarComando(Comando comando) {
    	//Removendo Comando das Listas
        envios.remove(comando.getDispositivo().getEndereco());
        // Removing from both maps frees the device's slot before its response is published.
        comandos.remove(comando.getDispositivo().getEndereco());

        respostaService.addResposta(comando.getResposta());
    }

    /**
     * Método de verificar o protocolo
     * @param pacoteXBEE
     * Pacote XBEE
     * @return
     *  {true|false}
     */
    private boolean isProtocoloAntigo(PacoteXBEE pacoteXBEE) {
        if (pacoteXBEE != null && pacoteXBEE instanceof PacoteDeDados) {
            try {
                // An unregistered MAC or a null identifier throws NullPointerException, which is
                // caught and reported as the new protocol.
                String id = dispositivos.get(pacoteXBEE.getMac()).getIdentificador();
                return id.equals(TipoDispositivo.FECHADURAV2);
            } catch (Exception e) {
                return false;
            }
        }

        return false;
    }

	/**
	 * @param endereco
	 * 		endereço mac do equipamento
	 * @return
	 * 		o {@link Dispositivo} cadastrado
	 */
	public Dispositivo getDispositivo(String endereco) {
		// Returns null for an unknown address or while carregarDispositivos is rebuilding the map.
		return dispositivos.get(endereco);
	}

}
