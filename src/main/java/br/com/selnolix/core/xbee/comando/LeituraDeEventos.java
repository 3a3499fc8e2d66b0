/*
 * Reads a device's event log, possibly across many reply packets and several restarts. The request
 * holds the position to read from. Each processed PacoteEventos moves the events for this device's
 * address from the stored packets, in key order, into a concurrent queue. ultimoEvento tracks the
 * last event number read so that a reset can resume right after it, and getEventos lets a consumer
 * drain the queue in groups of ten while reading goes on.
 */
package br.com.selnolix.core.xbee.comando;

import br.com.selnolix.core.packet.Pacote;
import br.com.selnolix.core.packet.PacoteEventos;
import br.com.selnolix.core.pojo.commom.Dispositivo;
import br.com.selnolix.core.pojo.commom.Evento;
import br.com.selnolix.core.pojo.envio.EnvioPedidoEvento;
import br.com.selnolix.core.pojo.resposta.RespostaComando;
import br.com.selnolix.core.util.Erros;
import br.com.selnolix.core.util.TipoRequisicao;
import br.com.selnolix.core.util.enumerator.Timeout;
import br.com.selnolix.core.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class LeituraDeEventos extends Comando {
	
	/**
	 * Filled by processar and drained by getEventos.
	 */
	private Queue<Evento> eventos;
	/**
	 * Stays -1 until a stored packet with events for this device has been read.
	 */
	private long ultimoEvento = -1;
	
	public LeituraDeEventos(Dispositivo d, EnvioPedidoEvento e, Timeout t) {
		super(d, e, t);

		// Reading starts after the given position, e.g. position 41 asks from event 42, encoded as
		// 4 ints.
		this.setDados(Utils.longToIntArray(e.getPosicao()+1, 4));
		
		respostas = new ConcurrentLinkedQueue<>();
		dadosRecebidos = new TreeMap<Integer, Pacote>();
		buracos = new ArrayList<Integer>();
		eventos = new ConcurrentLinkedQueue<Evento>();
	}

	@Override
	public int getComando() {
		return TipoRequisicao.COD_LEITURA_EVENTOS;
	}
	
	@Override
	public void resetComando()
	{		
		// Resume only if events were read, e.g. ultimoEvento 120 restarts from 121; with none
		// read, the command fails with a timeout error.
		if (ultimoEvento>0){
			super.resetComando();

			this.dadosEnviados.clear();
			this.setDados(Utils.longToIntArray(ultimoEvento + 1, 4));
		}else{
			setErro(Erros.COD_TIMEOUT_EXCEDIDO);
		}
	}

	@Override
	public void processar(Pacote p) {		
		super.processar(p);
		// FIM_TRANSMISSAO is turned back to RECEBENDO so gap handling can keep requesting missing
		// packets.
		if (this.getStatus() == FIM_TRANSMISSAO){
			retransmissoesChecksum = 0; //Devido a tratamentos de buraco, é necessario zerar as tentativas de reconhecer o erro
			this.setStatus(RECEBENDO);
		}

		if (p instanceof PacoteEventos) {
			
			PacoteEventos pe = (PacoteEventos)p;
			
			// A packet with no events for this device ends the step, unless no packets are stored
			// yet.
			if (pe.getEventos(this.getDispositivo().getEndereco()).isEmpty() && !dadosRecebidos.isEmpty()){
				return;
			}
			else {
				// Walks the stored packets in ascending key order; a null entry stops the walk.
				Iterator<Map.Entry<Integer, Pacote>> it = dadosRecebidos.entrySet().iterator();
				Map.Entry<Integer, Pacote> pacoteEntry;
				while(it.hasNext()){
					pacoteEntry = it.next();
					pe = (PacoteEventos) pacoteEntry.getValue();
					if(pe == null) return;
					
					List<Evento> eventosPacote = pe.getEventos(this.getDispositivo().getEndereco());
					
					if (!eventosPacote.isEmpty()){
						this.ultimoEvento = pe.getUltimoEvento();
						this.eventos.addAll(pe.getEventos(this.getDispositivo().getEndereco()));
						pe.getEventos(this.getDispositivo().getEndereco()).clear();
					}
				}
			}
		}
	}
	
	@Override
	protected void finalizarRecepcao(){
		// At exactly 71 packets the read restarts. resetComando then replaces this payload with
		// ultimoEvento + 1 when ultimoEvento > 0, or fails with a timeout error otherwise. Any
		// other count finishes with code 0.
		if (totalPacotes == 71){
			dadosEnviados.clear();
			setDados(Utils.longToIntArray(getDispositivo().getUltimoEvento() + 1, 4));
			resetComando();
		}
		else{
			setFinalizada(new RespostaComando(this.envio, 0));
		}
	}

	public List<Evento> getEventos() {
		//eventos.poll() retira o evento da fila ao entrega-lo
		//mantendo sempre 10 eventos para processamento basicamente
		if (this.eventos.size() >= 10){
			List<Evento> aux = new LinkedList<Evento>();
			// While at least ten events are queued, each call returns exactly ten.
			while (aux.size() < 10){
				aux.add(this.eventos.poll());
			}
			return aux;
		}
		//Se for menor que 10 e tiver terminado a leituraDeEventos, retorna todos os eventos
		else {
			if (this.getStatus() == FINALIZADO){
				List<Evento> aux = new LinkedList<Evento>();
				while (!this.eventos.isEmpty()){
					aux.add(this.eventos.poll());
				}
				return aux;
			}
		}
		
		// null means fewer than ten events are queued and reading has not finished; after
		// FINALIZADO the rest is returned, possibly as an empty list.
		return null;
	}
}
