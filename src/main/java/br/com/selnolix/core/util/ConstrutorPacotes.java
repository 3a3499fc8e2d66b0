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
		
		if(dados == null || dados.length < 4) {
			return null;
		}
		
		// In the old protocol, byte 3 holds the command code; frames shorter than 4 bytes or with
		// unknown codes give null.
		switch (dados[3]) {
		
		case 5:
			return new PacoteAck(dados);
			
		case 112:
			return new PacoteCadastro(dados);
		case 113:
			return new PacoteDigital(dados);
		
		case 119:
			return new PacoteCapturaTemplate(dados);
		case 121:
			return new PacoteRecepcaoTemplate(dados);
			
		case 130:
			return new PacoteExclusao(dados);
		
		case 160:
			return new PacoteHora(dados);
		
		case 240:
			return new PacoteEventos(dados);
		
		case 246:
			return new PacoteEventoTCP(dados);
		
		case 242:
			return new PacoteLeituraVersao(dados);
			
		case 176:
			return new PacoteNivelBateria(dados);
		
		case 243:
			return new PacoteReset(dados);

		case 245:
			
			return new PacoteConfigurarCatraca(dados);
			
		case 7:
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
		
		if(dados == null || dados.length < 5 || dados[0] != 0x2) {
			return null;
		}
		
		// In the new protocol, byte 0 must be 0x2 and byte 2 holds the command code.
		switch (dados[2]) {
		
		case 5:
			// O indice recebido é guardado no ACK sem fazer parte do próprio pacote
			PacoteAck ack = new PacoteAck(dados, true);
			ack.setIndice(dados[3]);
			return ack;
			
		case 112:
			return new PacoteCadastro(dados, true);
		case 113:
			return new PacoteDigital(dados, true);
		case 119:
			// Code 119 frames longer than 10 values carry the template itself; shorter ones are
			// capture status.
			if(dados.length > 10) {
				return new PacoteRecepcaoTemplate(dados, true);
			}
			return new PacoteCapturaTemplate(dados, true);
		case 121:
			return new PacoteRecepcaoTemplate(dados, true);

		case 130:
			return new PacoteExclusao(dados, true);
		
		case 160:
			return new PacoteHora(dados, true);
		
		case 240:
			return new PacoteEventos(dados, true);
		
		case 242:
			return new PacoteLeituraVersao(dados, true);
		
		case 176:
			// The battery packet is built without the new-protocol flag, unlike the other cases.
			return new PacoteNivelBateria(dados);
			
		case 243:
			return new PacoteReset(dados, true);
			
		case 245:
			return new PacoteConfigurarCatraca(dados, true);
		
		case 246:
			return new PacoteEvento(dados, true);
		
		case 7:
			return new PacoteTesteXBEE(dados, true);
		default:
			return null;
		}
	}

}
