/*
 * Runs a device discovery through the coordinator and collects the replies. The command sends one
 * fixed PacoteDescobrirDispositivo and finishes as soon as it is processed while the USB link is
 * not offline, without waiting for any reply. Replies arrive separately through
 * tratarRespostaDescobertaDispositivo, which reads the MAC and identifier from the packet data and
 * adds devices of known types to the shared waiting map, keyed by MAC.
 */
package br.com.selnolix.core.xbee.comando;

import br.com.selnolix.core.packet.Pacote;
import br.com.selnolix.core.pojo.commom.Dispositivo;
import br.com.selnolix.core.pojo.resposta.RespostaComando;
import br.com.selnolix.core.service.EquipamentoService;
import br.com.selnolix.core.util.Erros;
import br.com.selnolix.core.util.TipoDispositivo;
import br.com.selnolix.core.util.TipoRequisicao;
import br.com.selnolix.core.xbee.ProcessadorFechadura;
import br.com.selnolix.core.xbee.USB;
import br.com.selnolix.core.xbee.pacote.PacoteDescobrirDispositivo;

import java.util.concurrent.ConcurrentHashMap;

public class DescobertaDeDispositivo extends Comando{

	public DescobertaDeDispositivo()
	{
		// Discovery is not aimed at one device, so device, request and timeout are all null.
		super(null, null, null);
		
		// setDados ignores its argument and places the discovery packet at key 1.
		this.setDados(null);
	}
	
	@Override
	public int getComando() {
		return TipoRequisicao.COD_BUSCAR_DISPOSITIVOS;
	}
	
	@Override
	public void processar(Pacote p) {
		// The incoming packet is not read; a link that is not offline ends the command with result
		// code 0.
		if (USB.getStatus() == USB.OFFLINE){
			this.setErro(Erros.COD_COORDENADOR_OFFLINE);
		}
		else{
			this.setFinalizada(new RespostaComando(this.envio, 0));
		}
	}
	
	@Override
	public void setDados(int[] dados) {
		this.dadosEnviados.put(1, new PacoteDescobrirDispositivo());
	}
	
	public static void tratarRespostaDescobertaDispositivo(PacoteDescobrirDispositivo p, ConcurrentHashMap<String, Dispositivo> listaDeAguardados, EquipamentoService dispositivoService, ProcessadorFechadura zigBee) {
		Dispositivo d = extract(p.getDados(), dispositivoService);
		if (d == null) {
			return;
		}
		
		log("["+d.getIdentificador()+" ENCONTRADO -> "+d.getEndereco()+"]");
		
		// Only identifiers equal to one of six TipoDispositivo constants are kept; if the address
		// is already in the map, the first entry stays and the new one is dropped.
		if (verificarDispositivoValido(d.getIdentificador())) {
			
			if (!listaDeAguardados.containsKey(d.getEndereco())) {
				listaDeAguardados.put(d.getEndereco(), d);
			}
		}
	}

	// Bytes 2..9 trazem o MAC; a partir do byte 10 vem o identificador terminado em zero
	private static Dispositivo extract(int dados[], EquipamentoService dispositivoService) {
		// Fewer than 10 ints cannot hold the MAC, so null is returned and the caller skips the
		// packet.
		if (dados == null || dados.length < 10) {
			return null;
		}
		String mac = "";
		for(int i = 2; i < 10; i++) {
			// Each byte becomes two lowercase hex digits, e.g. 10 gives "0a" and 162 gives "a2".
			if (dados[i] < 16){
				mac += "0";
			}
			mac += Integer.toHexString(dados[i]);
		}
		String identificador = "";
		// Reading stops at the first zero or at the end of the array, e.g. 65, 66, 0, 67 gives
		// "AB"; exactly 10 ints give an empty identifier.
		for (int i = 10; i < dados.length && dados[i] != 0; i++) {
			identificador += (char) dados[i];
		}
		Dispositivo d = new Dispositivo();

		d.setIdentificador(identificador);
		d.setEndereco(mac);

		return d;
	}

	private static boolean verificarDispositivoValido(String identificator) {
		return identificator.equals(TipoDispositivo.CATRACA)|| identificator.equals(TipoDispositivo.CONTROLADOR) || identificator.equals(TipoDispositivo.REPETIDOR) 
				|| identificator.equals(TipoDispositivo.ECONOMIZADOR) || identificator.equals(TipoDispositivo.FECHADURAV2) || identificator.equals(TipoDispositivo.FECHADURA);

	}
}
