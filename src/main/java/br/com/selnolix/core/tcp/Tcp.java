package br.com.selnolix.core.tcp;

import br.com.selnolix.core.packet.Pacote;
import br.com.selnolix.core.packet.PacoteAck;
import br.com.selnolix.core.packet.PacoteEventos;
import br.com.selnolix.core.packet.PacoteLeituraVersao;
import br.com.selnolix.core.packet.controlador.PacoteCapturaTemplate;
import br.com.selnolix.core.packet.controlador.PacoteEventoTCP;
import br.com.selnolix.core.packet.controlador.PacoteRecepcaoTemplate;
import br.com.selnolix.core.pojo.commom.Dispositivo;
import br.com.selnolix.core.pojo.commom.Envio;
import br.com.selnolix.core.pojo.commom.Evento;
import br.com.selnolix.core.pojo.envio.EnvioConfiguracaoCatraca;
import br.com.selnolix.core.pojo.envio.EnvioDigitalPanico;
import br.com.selnolix.core.pojo.envio.EnvioExclusaoUsuario;
import br.com.selnolix.core.pojo.envio.EnvioFormatacao;
import br.com.selnolix.core.pojo.envio.EnvioPedidoEvento;
import br.com.selnolix.core.pojo.envio.EnvioUsuario;
import br.com.selnolix.core.pojo.resposta.RespostaCapturaTemplate;
import br.com.selnolix.core.pojo.resposta.RespostaComando;
import br.com.selnolix.core.pojo.resposta.RespostaLeituraVersao;
import br.com.selnolix.core.serializator.Serializator;
import br.com.selnolix.core.serializator.SerializatorCatraca;
import br.com.selnolix.core.serializator.SerializatorControlador;
import br.com.selnolix.core.serializator.SerializatorTcp;
import br.com.selnolix.core.util.Erros;
import br.com.selnolix.core.util.TipoDispositivo;
import br.com.selnolix.core.util.TipoRequisicao;
import br.com.selnolix.core.util.enumerator.Comando;
import br.com.selnolix.core.util.enumerator.Timeout;
import br.com.selnolix.core.util.Utils;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.log4j.Logger;

/**
 * Responsavel por receber um envio, enviar para a catraca,
 * obter resposta e retornar para o responsavel
 * 
 */
public class Tcp {

	private final static Logger logger = Logger.getLogger(Tcp.class);

	/** Fila de envios TCP para a catraca */
	private Queue<EnvioTCP> envios;
	
	/** Envio atual */
	private Envio comando;

	private Queue<Evento> eventos;

	/** Hora base para timeouts */
	private long timeoutBase = 0;
	
	/** Resposta final do comando após enviar todos os pacotes necessários */
	private RespostaComando resposta;

	private Dispositivo dispositivo;
	
	private Timeout timeout;

	/**
	 * Each instance serves one device; pending sends and collected events use concurrent queues,
	 * so they can be filled and drained from different threads.
	 */
	public Tcp(Dispositivo dispositivo, Timeout timeout) {
		
		this.timeout = timeout;
		this.dispositivo = dispositivo;
		
		envios = new ConcurrentLinkedQueue<EnvioTCP>();
		eventos = new ConcurrentLinkedQueue<Evento>();
	}

	/**
	 * Recebe da catraca um pacote e o trata de acordo com o comando desse pacote
	 * 
	 * @param pacote
	 */
	public void tratarPacote(Pacote pacote) {
		
		// PacoteAck não requer tratamento específico e não deve se tornar resposta ao comando
		if(pacote == null || pacote instanceof PacoteAck) {
			return;
		}
		
		// Events and template capture are dispatched by command enum; any other packet becomes the
		// final response through empacotarResposta.
		if (Comando.EVENTOS.equals(pacote.getComando())) {
			tratarEventos((PacoteEventos)pacote);
		} else if (Comando.EVENTO_NAO_SOLICITADO.equals(pacote.getComando())) {
			tratarEventoNaoSolicitado((PacoteEventoTCP)pacote);
		} 
		// Retrigar timeout a cada pacote de captura de template, evitando que ocorra Timeout enquanto usuário está posicionando o dedo
		else if (Comando.CAPTURA_TEMPLATE.equals(pacote.getComando())) {
			// Restarting the timer before handling keeps the window open while each capture packet
			// arrives.
			retrigarTimeout();
			tratarCapturaTemplate((PacoteCapturaTemplate)pacote);
		} else {
			empacotarResposta(pacote);
		}
	}
	
	private void retrigarTimeout() {
		setTimeout(System.currentTimeMillis());
	}

	private void tratarCapturaTemplate(PacoteCapturaTemplate pacote) {
		// A digital array longer than 100 values is treated as the finished template; shorter
		// arrays only end the command when the status is not OK.
		if(pacote.getDigital() != null && pacote.getDigital().length> 100) {
			encerrarCapturaTemplate(Utils.IntArrayToStringHex(pacote.getDigital(), ""));
		} else if(!pacote.getStatus().equals(PacoteCapturaTemplate.Status.OK)) {
			encerrarComando(pacote.getCodigoErro());
		}	
	}

	/**
	 *  Prepara todos os envios para a catraca e os coloca na fila de envios a serem realizados pelo servidor
	 */
	public void executarComando(Envio envio) {
		// Setting the current command and restarting the timer must come before serialising,
		// because prepararRequisicao reads comando. A response left by an earlier command is
		// cleared, so this one is not taken as finished.
		comando = envio;
		resposta = null;
		retrigarTimeout();
		
		// A serialisation failure is printed and ends the command with status 115.
		try {
			prepararRequisicao();
		} catch (Exception e) {
			e.printStackTrace();
			encerrarComando(Erros.COD_PARAMETRO_INVALIDO);
		}
	}
	
	public Envio getEnvio() {
		return comando;
	}

	/**
	 *  Prepara todos os envios para a catraca e os coloca na fila de envios a serem realizados pelo servidor
	 */
	@SuppressWarnings("deprecation")
	private void prepararRequisicao() throws Exception {
		boolean esperaResposta = true;
		boolean ehPedidoEvento = comando instanceof EnvioPedidoEvento;

		int[] stream = null;
		// A code not listed leaves stream null and nothing is queued.
		switch (comando.getComando()) {
		case TipoRequisicao.COD_CADASTRAR_USUARIO:
			stream = SerializatorTcp.createStreamCadastroUsuario((EnvioUsuario)comando, dispositivo.getTipoDispositivo());
			break;
		case TipoRequisicao.COD_ENVIAR_TEMPLATE:
			stream = SerializatorControlador.createStreamDigital((EnvioDigitalPanico)comando, dispositivo.getTipoDispositivo());
			break;
		case TipoRequisicao.COD_CONFIG_CATRACA:
			if(dispositivo.getTipoDispositivo() == TipoDispositivo.TIPO_CATRACA) {
				stream = SerializatorCatraca.createStreamConfigurarCatracaTemplate((EnvioConfiguracaoCatraca)comando);
			} else {
				// On a non-turnstile device, the command is answered at once with error 166 and
				// nothing is sent.
				encerrarComando(Erros.COD_RECURSO_INDISPONIVEL);
			}
			break;
		case TipoRequisicao.COD_CAPTURAR_TEMPLATE:
			stream = SerializatorControlador.createStreamCapturarTemplate();
			break;
		case TipoRequisicao.COD_EXCLUSAO_PESSOA:
			stream = SerializatorControlador.createStreamExcluirUsuario((EnvioExclusaoUsuario) comando, dispositivo.getTipoDispositivo());
			break;
		case TipoRequisicao.COD_LEITURA_VERSAO:
			stream = Serializator.createStreamLerVersaoFirmware();
			break;
		case TipoRequisicao.COD_LEITURA_EVENTOS:
			// Pauses 250 ms before each event request.
			Utils.delay(250);
			logger.info("[OBTER_EVENTOS PARA "+ dispositivo.getEnderecoIp() +" A PARTIR DE "+((EnvioPedidoEvento)comando).getPosicao()+"]");
			stream = Serializator.createStreamEventos(((EnvioPedidoEvento)comando).getPosicao());
			break;
		case TipoRequisicao.COD_AJUSTAR_HORA:
			stream = Serializator.createStreamConfigurarHora();
			break;
		case TipoRequisicao.COD_RESET:
			stream = Serializator.createStreamReset();
			break;
		default:
			break;
		}
		
		// Only a non-empty stream is queued, so an unsupported command produces no send.
		if(stream != null && stream.length > 0) {
			envios.add(new EnvioTCP(dispositivo, stream, esperaResposta));
		}
		
	}

	private void criarEnvioDeEventos(PacoteEventos pacote) {
		int[] stream = Serializator.createStreamEventos(pacote.getPacoteAtual(), pacote.getTotalDePacotes(), pacote.isOk());
		// The acknowledgement expects a reply only while more packets remain; on the last packet
		// the device has nothing further to send.
		envios.add(new EnvioTCP(dispositivo, stream, pacote.getPacoteAtual() != pacote.getTotalDePacotes() ));
	}
	
	/**
	 * Entrega ao servidor o proximo envio na fila
	 */
	public EnvioTCP getNextEnvio() {
		// The queue is concurrent, so poll alone would also return null when empty.
		if (!envios.isEmpty()) {
			return envios.poll();
		}
		return null;
	}
	
	private void tratarEventoNaoSolicitado(PacoteEventoTCP pacote) {
		
		logger.info("EVENTO AUTOMATIVO");
		
		//TODO Tratar evento automatico não solicitado
	}

	
	/**
	 * Coloca os eventos do pacote na fila de eventos,
	 * Uma vez chegado ao ultimo pacote de eventos, a resposta ao comando é preparada
	 * @param pacote
	 */
	private void tratarEventos(PacoteEventos pacote) {
		
		// Each events packet restarts the timeout, so a long multi-packet transfer does not expire
		// while data keeps arriving.
		retrigarTimeout();
		
		// Pega todos os eventos recebidos da catraca no pacote atual e os adiciona na lista de eventos
		if(pacote.isOk() && pacote.getTotalDePacotes() != 0) {
			// Events are collected only from OK packets that report at least one packet in total.
			eventos.addAll(pacote.getEventos(dispositivo.getEndereco()));
		}
		
		// The transfer ends on the last packet, on an empty log (total 0) or on a single packet;
		// otherwise an acknowledgement requests the next one.
		if (pacote.getPacoteAtual() == pacote.getTotalDePacotes() || pacote.getTotalDePacotes() == 0 || pacote.getTotalDePacotes() == 1) {
			
			if(pacote.getTotalDePacotes() != 0) {			
				// Envia ACK para parar a transmissão
				criarEnvioDeEventos(pacote);
			}
			
			// Code 0 marks success, and a non-null resposta lets getEventos release the remainder
			// below 10.
			encerrarComando(0);
		} else {
			criarEnvioDeEventos(pacote);
		}
	}
	
	/**
	 * Retorna a lista de eventos separadas em bloco de 10 eventos
	 * A fila de eventos é desenfiada e a ultima posição é salva no envio atual
	 */
	public List<Evento> getEventos() {
		// Se ainda estiver recebendo eventos e ja tiver 10, coloca 10 na lista e deixa o resto aguardando
		if(eventos.size() >= 10) {
			// Exactly 10 events are removed; the command position ends at the last one's position,
			// so a later request resumes from there.
			List<Evento> aux = new LinkedList<Evento>();
			while (aux.size() < 10) {
				 Evento evento = eventos.poll();
				((EnvioPedidoEvento) comando).setPosicao(evento.getPosicao());
				aux.add(evento);
			}
			return aux;
		} else
		// Quando terminar de receber eventos coloca na lista aquilo que não somou 10
		if(resposta != null) {
			List<Evento> aux = new LinkedList<Evento>();
			while (!eventos.isEmpty()) {
				 Evento evento = eventos.poll();
				((EnvioPedidoEvento) comando).setPosicao(evento.getPosicao());
				aux.add(evento);
			}
			return aux;
		}
		return null;
	}
	
	/**
	 *  Transforma o pacote recebido em uma classe de resposta ao envio atual 
	 * 
	 * @param pacote
	 */
	private void empacotarResposta(Pacote pacote) {
		switch (pacote.getCodigoComando()) {
		case TipoRequisicao.COD_LEITURA_VERSAO:
			encerrarLeituraVersao(((PacoteLeituraVersao)pacote).getVersao());
			return;
		case TipoRequisicao.COD_RECEBER_TEMPLATE:
			PacoteRecepcaoTemplate pct = (PacoteRecepcaoTemplate)pacote;
			encerrarCapturaTemplate(Utils.IntArrayToStringHex(pct.getDigital(), ""));
			return;
		default:
			encerrarComando(pacote.getCodigoErro());
			break;
		}
	}
	
	public Dispositivo getDispositivo() {
		return dispositivo;
	}

	/**
	 *  Encerra o comando atual com o erro indicado
	 * @param codErro codigo de erro
	 */
	public void encerrarComando(int codErro) {
		// Every ending sets status 3 and replaces any earlier response.
		comando.setStatus(Envio.FINALIZADO);
		resposta = new RespostaComando(comando, codErro);
	}	
	
	/**
	 * Encerra o comando e retorna o template digital
	 * @param digital	template digital recbido da catraca em string
	 */
	private void encerrarCapturaTemplate(String digital) {
		comando.setStatus(Envio.FINALIZADO);
		resposta = new RespostaCapturaTemplate(comando, 0, digital);
	}
	
	/**
	 * Encerra o comando e retorna a versão do firmware do dispositivo
	 * @param versao
	 */
	private void encerrarLeituraVersao(String versao) {
		comando.setStatus(Envio.FINALIZADO);
		resposta = new RespostaLeituraVersao(comando, 0, versao);
	}
	
	/**
	 *  Retorna a resposta final para o comando atual
	 * @return
	 */
	public RespostaComando getResposta() {
		return resposta;
	}

	public long getTimeout() {
		return timeoutBase;
	}
	
	public void setTimeout(long timeout) {
		this.timeoutBase = timeout;
	}
	
	public void verificarTimeout() {
		if(comando != null) {
			// The limit comes from the command code. Each fingerprint on a user send adds 500 ms,
			// so 2 fingerprints add 1000 ms. Formatting always gets a fixed 10000 ms.
			long maximo = timeout.getTimeoutControlador(comando.getComando());
			if(comando instanceof EnvioUsuario && ((EnvioUsuario)comando).getDigitais() != null) {
				maximo = maximo + (((EnvioUsuario)comando).getDigitais().size()*500);
			} else if(comando instanceof EnvioFormatacao) {
				maximo = 10000L;
			}
			
			// Measured from the last call to retrigarTimeout or setTimeout; when the limit is
			// exceeded the command ends with error 116.
			boolean estourado = System.currentTimeMillis() - this.timeoutBase > maximo;
			if(estourado) {
				encerrarComando(Erros.COD_TIMEOUT_EXCEDIDO);
			}
		}
	}

}
