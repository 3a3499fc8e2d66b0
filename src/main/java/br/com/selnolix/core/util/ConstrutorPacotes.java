/*
 * Turns a raw frame of received values into the matching packet object, choosing the packet class
 * by request code. Two layouts are handled. construir reads the code at index 3.
 * construirNovoProtocolo first checks for a leading 0x2, then reads the code at index 2 and passes
 * true to every constructor except the battery one. A frame that is too short, malformed or
 * carries an unlisted code yields null, so callers must handle a null packet.
 */
package br.com.selnolix.core.util;

import br.com.selnolix.core.packet.Pacote;
import br.com.selnolix.core.packet.PacoteAck;
import br.com.selnolix.core.packet.PacoteCadastro;
import br.com.selnolix.core.packet.PacoteDigital;
import br.com.selnolix.core.packet.PacoteEventos;
import br.com.selnolix.core.packet.PacoteExclusao;
import br.com.selnolix.core.packet.PacoteHora;
import br.com.selnolix.core.packet.PacoteLeituraVersao;
import br.com.selnolix.core.packet.PacoteProtocoloInvalido;
import br.com.selnolix.core.packet.PacoteReset;
import br.com.selnolix.core.packet.PacoteTesteXBEE;
import br.com.selnolix.core.packet.catraca.PacoteConfigurarCatraca;
import br.com.selnolix.core.packet.controlador.PacoteCapturaTemplate;
import br.com.selnolix.core.packet.controlador.PacoteEvento;
import br.com.selnolix.core.packet.controlador.PacoteEventoTCP;
import br.com.selnolix.core.packet.controlador.PacoteRecepcaoTemplate;
import br.com.selnolix.core.packet.fechadura.PacoteNivelBateria;

public abstract class ConstrutorPacotes {
	
	public static Pacote construir(int[] dados) {
		
		// Index 3 holds the code, so a frame with fewer than four values cannot be dispatched and
		// returns null instead of throwing.
		if(dados == null || dados.length < 4) {
			return null;
		}
		
		// Each case passes the whole array to the packet constructor, which parses its own fields;
		// an unlisted code returns null.
		switch (dados[3]) {
		
		case TipoRequisicao.COD_ACK:
			return new PacoteAck(dados);
			
		case TipoRequisicao.COD_CADASTRAR_USUARIO:
			return new PacoteCadastro(dados);
		case TipoRequisicao.COD_ENVIAR_TEMPLATE:
			return new PacoteDigital(dados);
		
		case TipoRequisicao.COD_CAPTURAR_TEMPLATE:
			return new PacoteCapturaTemplate(dados);
		case TipoRequisicao.COD_RECEBER_TEMPLATE:
			return new PacoteRecepcaoTemplate(dados);
			
		case TipoRequisicao.COD_EXCLUSAO_PESSOA:
			return new PacoteExclusao(dados);
		
		case TipoRequisicao.COD_AJUSTAR_HORA:
			return new PacoteHora(dados);
		
		case TipoRequisicao.COD_LEITURA_EVENTOS:
			return new PacoteEventos(dados);
		
		// In this layout an unsolicited event becomes a PacoteEventoTCP, while the new layout
		// builds a PacoteEvento for the same code.
		case TipoRequisicao.COD_EVENTO_NAO_SOLICITADO:
			return new PacoteEventoTCP(dados);
		
		case TipoRequisicao.COD_LEITURA_VERSAO:
			return new PacoteLeituraVersao(dados);
			
		case TipoRequisicao.COD_NIVEL_BATERIA:
			return new PacoteNivelBateria(dados);
		
		case TipoRequisicao.COD_RESET:
			return new PacoteReset(dados);

		case TipoRequisicao.COD_CONFIG_CATRACA:
			
			return new PacoteConfigurarCatraca(dados);
			
		case TipoRequisicao.COD_TESTES_XBEE:
			return new PacoteTesteXBEE(dados);
		default:
			return null;
		}
	}
	
	//PROTOCOLO NOVO - Pacotes recebidos - Dispositivo > Servidor
	public static Pacote construirNovoProtocolo(int[] dados) {
		
		// A new-protocol check sees frames starting 0x2, 0x0 and then 0x16 or 0x2 as the wrong
		// protocol; a frame shorter than that gives null below.
		if(dados != null && dados.length > 2 && (dados[0] == 0x2 && dados[1] == 0x0) && (dados[2] == 0x16 || dados[2] == 0x2)) {
			
			// PROTOCOLO ERRADO
			return new PacoteProtocoloInvalido(dados);
		}
		
		// The new layout needs at least five values and a leading 0x2; its code then sits at index
		// 2, one place earlier than in construir.
		if(dados == null || dados.length < 5 || dados[0] != 0x2) {
			return null;
		}
		
		switch (dados[2]) {
		
		case TipoRequisicao.COD_ACK:
			// O indice recebido é guardado no ACK sem fazer parte do próprio pacote
			PacoteAck ack = new PacoteAck(dados, true);
			ack.setIndice(dados[3]);
			return ack;
			
		case TipoRequisicao.COD_CADASTRAR_USUARIO:
			return new PacoteCadastro(dados, true);
		case TipoRequisicao.COD_ENVIAR_TEMPLATE:
			return new PacoteDigital(dados, true);
		case TipoRequisicao.COD_CAPTURAR_TEMPLATE:
			// A capture reply longer than 10 values already carries the template, so it is built
			// as a reception packet; a shorter reply is a status-only capture packet.
			if(dados.length > 10) {
				return new PacoteRecepcaoTemplate(dados, true);
			}
			return new PacoteCapturaTemplate(dados, true);
		case TipoRequisicao.COD_RECEBER_TEMPLATE:
			return new PacoteRecepcaoTemplate(dados, true);

		case TipoRequisicao.COD_EXCLUSAO_PESSOA:
			return new PacoteExclusao(dados, true);
		
		case TipoRequisicao.COD_AJUSTAR_HORA:
			return new PacoteHora(dados, true);
		
		case TipoRequisicao.COD_LEITURA_EVENTOS:
			return new PacoteEventos(dados, true);
		
		case TipoRequisicao.COD_LEITURA_VERSAO:
			return new PacoteLeituraVersao(dados, true);
		
		case TipoRequisicao.COD_NIVEL_BATERIA:
			// Battery level is the only case here built without the true flag, using the same
			// constructor call as construir.
			return new PacoteNivelBateria(dados);
			
		case TipoRequisicao.COD_RESET:
			return new PacoteReset(dados, true);
			
		case TipoRequisicao.COD_CONFIG_CATRACA:
			return new PacoteConfigurarCatraca(dados, true);
		
		case TipoRequisicao.COD_EVENTO_NAO_SOLICITADO:
			return new PacoteEvento(dados, true);
		
		case TipoRequisicao.COD_TESTES_XBEE:
			return new PacoteTesteXBEE(dados, true);
		default:
			return null;
		}
	}

}
