/*
 * Runs one request/response exchange with a device over the XBee link. The payload given to
 * setDados is cut into numbered packets with header and checksum, which are sent in windows of
 * TAMANHO_JANELA and confirmed by the device's ACKs; NACKs and silences mark packets for
 * resending, and a second long silence after the one full restart ends in an error. Outgoing
 * packets are drawn through temPacote and getProximoPacote, and incoming ones, or null when
 * nothing arrived, are fed to processar. A subclass may switch to RECEBENDO to take a multi-packet
 * reply, acknowledged per window with missing packets requested again before finalizarRecepcao
 * runs.
 */
package br.com.selnolix.core.xbee.comando;

import br.com.selnolix.core.packet.Pacote;
import br.com.selnolix.core.packet.PacoteAck;
import br.com.selnolix.core.packet.PacoteEventos;
import br.com.selnolix.core.packet.controlador.PacoteRecepcaoTemplate;
import br.com.selnolix.core.pojo.commom.Dispositivo;
import br.com.selnolix.core.pojo.commom.Envio;
import br.com.selnolix.core.pojo.resposta.RespostaComando;
import br.com.selnolix.core.util.Erros;
import br.com.selnolix.core.util.TipoRequisicao;
import br.com.selnolix.core.util.enumerator.Timeout;
import br.com.selnolix.core.util.Utils;
import br.com.selnolix.core.xbee.USB;
import br.com.selnolix.core.xbee.pacote.PacoteDeDados;
import br.com.selnolix.core.xbee.pacote.PacoteXBEE;

import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public abstract class Comando {
	
	/**
	 * Command states; ERRO is also written as a per-packet status into dadosEnviados and read back
	 * by getProximoPacote and temPacote.
	 */
	public static final int TRANSMITINDO = 0;
	public static final int RECEBENDO = 1;
	public static final int FIM_TRANSMISSAO = 2;
	
	public static final int FINALIZADO = 3;
	public static final int ERRO = 4;
	
	/**
	 * A full packet is 5 header values, 57 data values and 2 checksum values, which adds up to
	 * TAMANHO_PACOTE (64).
	 */
	public static final int TAMANHO_MAXIMO_DADOS = 57;
	public static final int TAMANHO_JANELA = 3;
	public static final int MAX_RETRANSMISSOES_JANELA = 4;
	
	public static final int TIMEOUT = 4500;
	
	public static final int INICIO_PROTOCOLO = 2;
	
	public static final int TAMANHO_PACOTE = 64;	
	
	/**
	 * Sent and received packets are both keyed by their 1-based index; a null received value means
	 * that slot is still missing.
	 */
	protected Map<Integer, PacoteXBEE> dadosEnviados;
	protected Map<Integer, Pacote> dadosRecebidos;
	
	/**
	 * Queued ACKs and NACKs are handed out by getProximoPacote before any data packet; buracos
	 * holds missing reception indices, at most one requested per handled reception packet.
	 */
	protected Queue<PacoteXBEE> respostas;
	protected List<Integer> buracos;
	
	protected int janelaAtual;
	
	protected long timeoutBase;
	protected int retransmissoesChecksum;
	protected int totalPacotes;
	
	private RespostaComando resposta;
	protected Envio envio;
	
	private static final Logger logger = Logger.getLogger(Comando.class);

	private Dispositivo dispositivo;
	
	private int indicePacote;
	private int indiceConfirmado;
	
	private int status;
	private int retransmissoesTimeout;
	private boolean reenviado;
	protected Timeout timeout;
	
	/**
	 * False after a NACK or a send timeout, which switches getProximoPacote and temPacote to
	 * resending flagged packets.
	 */
	private boolean sincronizado;

	public Envio getEnvio() {
		return envio;
	}	
	
	public Comando(Dispositivo destino, Envio envio, Timeout timeout) {
		this.timeout = timeout;
		this.envio = envio;
		this.dispositivo = destino;
		setSincronizado(true);
		janelaAtual = 0;
		indicePacote = 1;
		reenviado = false;
		indiceConfirmado = 0;
		retransmissoesTimeout = 0;
		totalPacotes = -1;
		retrigarTimeout();
		dadosEnviados = new TreeMap<Integer, PacoteXBEE>();
		status = TRANSMITINDO;
		logger.info("[" + TipoRequisicao.getTipoRequisicao(getComando()).toUpperCase() + " para "+ getDestino() + " - " + envio.getId()+"]");
	}
	
	private String getDestino() {
		return dispositivo.getEndereco();
	}
	
	public void retrigarTimeout() {
		this.timeoutBase = System.currentTimeMillis();
	}
	
	public void processar(Pacote pacote) {
		if(USB.getStatus() == USB.OFFLINE && getStatus() != FINALIZADO) {
			this.setErro(Erros.COD_COORDENADOR_OFFLINE);
		}
		// Overall silence beyond the controller timeout for this command restarts the whole
		// exchange the first time and fails the command the second time.
		if (pacote == null && System.currentTimeMillis() - timeoutBase > timeout.getTimeoutControlador(getComando())) {
			if (!reenviado) {
				resetComando();
				reenviado = true;
			} else {
				this.setErro(Erros.COD_TIMEOUT_EXCEDIDO);
			}
			return;
		}
		if (getStatus() == TRANSMITINDO) {
			if (pacote instanceof PacoteAck) {
				tratarAck((PacoteAck) pacote);
			} 
			else if (pacote == null && System.currentTimeMillis() - timeoutBase > TIMEOUT) {
				// Post-increment lets four window resends through (counter 0 to 3); the fifth
				// silence falls to the single restart or the timeout error.
				if (retransmissoesTimeout++ < 4) {
					// Only the up to three unconfirmed packets after indiceConfirmado are flagged,
					// capped at the number of packets.
					for(int i = indiceConfirmado+1; i <= indiceConfirmado + TAMANHO_JANELA && i <= dadosEnviados.size(); i++) {
						dadosEnviados.get(i).setStatus(PacoteXBEE.TIMEOUT);
						dadosEnviados.get(i).setNaoEnviar(false);
					}
					retrigarTimeout();
					setSincronizado(false);
				} else {
					if (!reenviado) {
						resetComando();
						reenviado = true;
					} else {
						this.setErro(Erros.COD_TIMEOUT_EXCEDIDO);
					}
				}
			}
		} else if (status == RECEBENDO) {
			if (pacote instanceof PacoteRecepcaoTemplate || pacote instanceof PacoteEventos){
				if (totalPacotes == -1) {
					dadosRecebidos.clear();
					totalPacotes = pacote.getTotalPacotes();
					// Empty slots are prepared for 1 to totalPacotes - 1; the last index gets a
					// slot only when its packet arrives.
					for(int i = 1; i < totalPacotes; i++) {
						dadosRecebidos.put(i, null);
					}
				}
				tratarPacoteRecepcao(pacote);
			}
		}
	}
	
	private void tratarPacoteRecepcao(Pacote pacote) {
		retrigarTimeout();
		
		// Valid packets reset the checksum counter; a duplicate is only logged and leaves before
		// the hole request below.
		if (pacote.isOk()) {
			retransmissoesChecksum = 0;
			if (!dadosRecebidos.containsKey(pacote.getIndice()) || dadosRecebidos.get(pacote.getIndice()) == null) {
				dadosRecebidos.put(pacote.getIndice(), pacote);
				// Until the last packet is in, windows are confirmed as below; from then on each
				// packet checks whether the reception is complete.
				if(dadosRecebidos.get(totalPacotes) == null){
					// Example: with packet 4 missing, the arrival of 6 adds 4 to buracos and sends
					// no window ACK.
					if (pacote.getIndice() % TAMANHO_JANELA == 0) { // verifica se é o fim de uma janela de 3 pacotes
						for(int i = (pacote.getIndice()- TAMANHO_JANELA + 1); i < pacote.getIndice(); i++) { //verifica se algum pacote da janela não foi recebido
							if (dadosRecebidos.get(i) == null) {
								buracos.add(i);
							}
						}
						if(buracos.isEmpty()) {
							criarACK(PacoteAck.criarACK(pacote.getIndice(), totalPacotes, PacoteAck.Status.OK.getValor()));
							janelaAtual += TAMANHO_JANELA;
						}
						
					} else {
						// Example: janelaAtual 3 with 4 and 6 already in; the late packet 5
						// completes 4..6, janelaAtual becomes 6 and ACK 6 is sent.
						for(int i = janelaAtual + 1; i <= janelaAtual + TAMANHO_JANELA; i++) { //verifica se algum pacote da janela não foi recebido
							if (dadosRecebidos.get(i) == null) {
								return;
							}
						}
						janelaAtual += TAMANHO_JANELA;
						criarACK(PacoteAck.criarACK(janelaAtual, totalPacotes, PacoteAck.Status.OK.getValor()));
					}
				} else {
					// Packets still missing once the last one is in are queued as holes, and the
					// reception ends only when none is left.
					boolean completo = true;
					for(int i = 1; i < totalPacotes; i++) {
						if (dadosRecebidos.get(i) == null) {
							completo = false;
							if (!buracos.contains(i)) {
								buracos.add(i);
							}
						}
					}
					if(completo) {
						criarACK(PacoteAck.criarACK(totalPacotes, totalPacotes, PacoteAck.Status.OK.getValor()));
						finalizarRecepcao();
					}
				}
			} else {
				logger.info("[PACOTE REPETIDO "+ pacote.getIndice() +" - " + pacote.isOk() + "]");
				return;
			}
		} else {
			// A bad checksum is answered with CHECKSUM_INVALIDO only while that slot is still
			// empty, and each such answer counts toward the limit below.
			if(dadosRecebidos.get(pacote.getIndice()) == null) {
				retransmissoesChecksum++;
				criarACK(PacoteAck.criarACK(pacote.getIndice(), totalPacotes, PacoteAck.Status.CHECKSUM_INVALIDO.getValor()));
			}
		}
		// More than MAX_RETRANSMISSOES_JANELA bad checksums with no valid packet in between, so
		// the fifth, ends the command.
		if (retransmissoesChecksum > MAX_RETRANSMISSOES_JANELA) {
			this.setErro(Erros.COD_ERRO_COMUNICACAO);
		}
		
		if (!buracos.isEmpty()) {
			// Only the oldest hole is requested per call and then removed, so it is asked again
			// only if a later check finds it still empty.
			int[] ack = PacoteAck.criarACK(buracos.get(0), totalPacotes, PacoteAck.Status.PACOTE_NAO_RECEBIDO.getValor());
			respostas.add(new PacoteDeDados(getDispositivo().getEndereco(), ack));
			buracos.remove(0);
		}
	}

	private void criarACK(int[] ack) {
		respostas.add(new PacoteDeDados(getDispositivo().getEndereco(), ack));
	}

	/**
	 * Hook called once reception is complete, after the final ACK is queued; the base version does
	 * nothing.
	 */
	protected void finalizarRecepcao() {
		
	}

	/**
	 * Restarts the whole exchange from packet 1 and marks every sent packet AGUARDANDO.
	 */
	public void resetComando() {
		setSincronizado(true);
		janelaAtual = 0;
		indicePacote = 1;
		indiceConfirmado = 0;
		retransmissoesTimeout = 0;
		retransmissoesChecksum = 0;
		totalPacotes = -1;
		// The base class never creates dadosRecebidos, so it is null unless a subclass sets it.
		if (dadosRecebidos != null) { 
			dadosRecebidos.clear();
		}
		retrigarTimeout();
		status = TRANSMITINDO;
		logger.info("[COMANDO REENVIADO - " + TipoRequisicao.getTipoRequisicao(getComando()).toUpperCase() + " para "+ getDestino() + "]");
		for(PacoteXBEE pacoteXBEE : dadosEnviados.values()) {
			pacoteXBEE.setStatus(PacoteXBEE.AGUARDANDO);
		}
	}
	
	private void tratarAck(PacoteAck ack) {
		retrigarTimeout();
		if (ack.isOk() && ack.getStatus().equals(PacoteAck.Status.OK)) {
			tratarAckOK(ack);
		} else {
			tratarAckNOK(ack);
		}
	}

	private void tratarAckOK(PacoteAck ack) {
		retransmissoesTimeout = 0;
		retransmissoesChecksum = 0;
		setSincronizado(true);
		// Example: indiceConfirmado 3 and ACK 6 of 9 mark packets 4, 5 and 6 CONFIRMADO; an ACK
		// equal to the packet count instead ends the transmission.
		if (ack.getIndice() != dadosEnviados.size()) {
			for (int i = indiceConfirmado; i < ack.getIndice(); i++) {
				PacoteXBEE pacote = dadosEnviados.get(i + 1);
				if (pacote != null) {
					pacote.setStatus(PacoteXBEE.CONFIRMADO);
				}
			}
			indiceConfirmado = ack.getIndice();
		} else { // confirmação do ultimo pacote
			// FIM_TRANSMISSAO is left for the subclass to act on, as CapturaDeDigital does by
			// switching to RECEBENDO.
			this.setStatus(FIM_TRANSMISSAO);
			dadosEnviados.get(ack.getIndice()).setStatus(PacoteXBEE.CONFIRMADO);
		}
	}

	private void tratarAckNOK(PacoteAck ack) {
		setSincronizado(false);
		logStatusComando(ack.getStatus().toString() + " - INDICE " + ack.getIndice());
		// A missed packet is flagged TIMEOUT and allowed to be sent again, so the resend mode of
		// getProximoPacote picks it.
		if(ack.getStatus() == PacoteAck.Status.PACOTE_NAO_RECEBIDO) {
			PacoteXBEE pacote = dadosEnviados.get(ack.getIndice());
			if (pacote != null) {
				pacote.setNaoEnviar(false);
				pacote.setStatus(PacoteXBEE.TIMEOUT);
			}
		} else if (ack.getStatus() == PacoteAck.Status.CHECKSUM_INVALIDO) {
			try {
				dadosEnviados.get(ack.getIndice()).setStatus(ERRO);
				// Post-increment: the error is raised only after more than
				// MAX_RETRANSMISSOES_JANELA bad checksums.
				if(retransmissoesChecksum++ > MAX_RETRANSMISSOES_JANELA) {
					this.setErro(Erros.COD_ERRO_COMUNICACAO);
				}
			} catch (Exception ex) {
				logger.info("{EXCEPTION AO TRATAR NACK}");
			}
		} else if (ack.getStatus() == PacoteAck.Status.TIMEOUT) {
			// These statuses only set the command status; resposta and envio are left as they
			// were.
			this.setStatus(ERRO);
		} else if (ack.getStatus() == PacoteAck.Status.COMANDO_DESCONHECIDO) {
			this.setStatus(ERRO);
		} else if (ack.getStatus() == PacoteAck.Status.ERRO_NA_OPERACAO) {
			this.setStatus(ERRO);
		}

	}
	
	protected void logStatusComando(String msg){
		logger.info("[" + msg + " - " + TipoRequisicao.getTipoRequisicao(getComando()).toUpperCase () + " em "+ getDestino() + "]");
	}

	protected void setDados(int[] dados) {
		// Example: 120 payload values become packets 1, 2 and 3 holding 57, 57 and 6 values, each
		// tagged with total 3.
		int[][] vetorDeDados = Utils.split(dados, TAMANHO_MAXIMO_DADOS);
		for (int i = 0; i < vetorDeDados.length; i++) {
			int indice = i + 1; // indices começam por 1
			PacoteDeDados pacoteDeDados = new PacoteDeDados(dispositivo.getEndereco(), inserirCabecalho(vetorDeDados[i], indice, vetorDeDados.length));
			dadosEnviados.put(indice, pacoteDeDados);
		}
	}

	private int[] inserirCabecalho(int[] dados, int indicePacote, int totalPacotes) {
		// Header: start marker, data length plus 3, command code, this packet's index and the
		// total packet count.
		int[] protocolo = new int[] { INICIO_PROTOCOLO, dados.length + 3,
				getComando(), indicePacote, totalPacotes };
		protocolo = Utils.merge(protocolo, dados);
		protocolo = Utils.merge(protocolo, calcularChecksum(protocolo));
		return protocolo;
	}

	private int[] calcularChecksum(int[] protocolo) {
		// Sums the absolute value of every header and data value, so 2, 4, 10, 1, 1 and 5 give 23,
		// and Utils.longToIntArray turns the sum into two values.
		Long sum = 0L;
		for (int val : protocolo) {
			sum += Utils.absolutValue(val);
		}
		return Utils.longToIntArray(sum, 2);
	}
	
	public PacoteXBEE getProximoPacote() {
		if (respostas != null && !respostas.isEmpty()) {
			return respostas.poll();
		}
		PacoteXBEE pacoteXBEE = null;
		if (!isSincronizado()) {
			// A single-packet command just resends packet 1 and returns to normal mode.
			if(dadosEnviados.size() == 1) {
				this.setSincronizado(true);
				return dadosEnviados.get(1);
			}
			// When out of sync, only the first packet in the unconfirmed window flagged TIMEOUT or
			// ERRO is resent, and it is marked TRANSMITIDO so it is not picked again.
			for (int i = indiceConfirmado + 1; i <= indiceConfirmado + TAMANHO_JANELA; i++) {
				int status = dadosEnviados.get(i).getStatus();
				if (status == ERRO || status == PacoteXBEE.TIMEOUT) {
					pacoteXBEE = dadosEnviados.get(i);
					pacoteXBEE.setStatus(PacoteXBEE.TRANSMITIDO);
					break;
				}
			}
			return pacoteXBEE;
		}  else {
			while(pacoteXBEE == null && indicePacote <= dadosEnviados.size()) {
				pacoteXBEE =  dadosEnviados.get(indicePacote++);
			}
		}
		return pacoteXBEE;
	}	

	public boolean temPacote() {
		if (status != RECEBENDO && (respostas == null || respostas.isEmpty())) {
			if (indiceConfirmado < dadosEnviados.size() && status == TRANSMITINDO) {
				// Distance between the confirmed index and the next one to send; confirmed 0 and
				// next 4 gives 4, above TAMANHO_JANELA, so sending pauses until an ACK.
				int janelaAtual = indiceConfirmado - indicePacote;
				janelaAtual = (janelaAtual < 0) ? -janelaAtual : janelaAtual;
				if (isSincronizado()) {
					return !(indicePacote > dadosEnviados.size() || janelaAtual > TAMANHO_JANELA);
				} else {
					if(dadosEnviados.size() == 1) {
						return true;
					}
					// Mirrors the choice in getProximoPacote: something is pending only if a
					// window packet is flagged ERRO or TIMEOUT.
					for (int i = indiceConfirmado + 1; i <= indiceConfirmado + TAMANHO_JANELA
							&& i <= dadosEnviados.size(); i++) {
						int status = dadosEnviados.get(i).getStatus();
						if (status == ERRO || status == PacoteXBEE.TIMEOUT) {
							return true;
						}
					}
					return false;
				}
			} else {
				return false;
			}
		} else {
			return !respostas.isEmpty();
		}
	}

	public abstract int getComando();	
	
	public Dispositivo getDispositivo() {
		return dispositivo;
	}	
	
	public int getStatus() {
		return status;
	}

	public int getIndicePacote() {
		return indicePacote;
	}

	/**
	 * Returns the number of outgoing packets, not the totalPacotes of the reception.
	 */
	public int getTotalPacotes() {
		return dadosEnviados.size();
	}
	
	public void setStatus(int status) {
		this.status = status;
	}	
	
	private boolean isSincronizado() {
		return sincronizado;
	}

	private void setSincronizado(boolean sincronizado) {
		this.sincronizado = sincronizado;
	}
	
	public RespostaComando getResposta() {
		return resposta;
	}
	
	public void setErro(int codErro) {
		this.setStatus(Comando.ERRO);
		this.envio.setStatus(Envio.FINALIZADO);
		this.resposta = new RespostaComando(envio, codErro);
	}
	
	public void setFinalizada(RespostaComando resposta) {
		this.resposta = resposta;
		this.envio.setStatus(Envio.FINALIZADO);
		resposta.setStatus(Envio.FINALIZADO);
		this.setStatus(Comando.FINALIZADO);
		logStatusComando("EXECUTADO COM SUCESSO");
	}
	
	protected static void log(String mensagem){
		logger.info(mensagem);
	}
}
