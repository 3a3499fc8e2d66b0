/*
 * Sends a one-value configuration taken from the envio and finishes on the PacoteConfigurarCatraca
 * reply; only devices of type TIPO_CATRACA take it.
 */
package br.com.selnolix.core.xbee.comando;

import br.com.selnolix.core.packet.Pacote;
import br.com.selnolix.core.packet.catraca.PacoteConfigurarCatraca;
import br.com.selnolix.core.pojo.commom.Dispositivo;
import br.com.selnolix.core.pojo.envio.EnvioConfiguracaoCatraca;
import br.com.selnolix.core.pojo.resposta.RespostaComando;
import br.com.selnolix.core.util.Erros;
import br.com.selnolix.core.util.TipoDispositivo;
import br.com.selnolix.core.util.TipoRequisicao;
import br.com.selnolix.core.util.enumerator.Timeout;

public class Configuracao extends Comando {	
	
	public Configuracao(Dispositivo dispositivo,
			EnvioConfiguracaoCatraca envio, Timeout timeout) {
		super(dispositivo, envio, timeout);
		// The packet is built before the device-type check, so it exists even when the command is
		// closed at once.
		setDados(new int[]{envio.getConfiguracao()});
		if (dispositivo.getTipoDispositivo() != TipoDispositivo.TIPO_CATRACA) {
			// For any other device type the command ends immediately as FINALIZADO, with
			// COD_RECURSO_INDISPONIVEL in its response instead of an error status.
			setFinalizada(new RespostaComando(envio, Erros.COD_RECURSO_INDISPONIVEL));
		}
	}

	@Override
	public int getComando() {
		return TipoRequisicao.COD_CONFIG_CATRACA;
	}
	
	@Override
	public void processar(Pacote pacote) {
		// Replies of this type are judged here; ACKs, timeouts and null polls are left to the base
		// class.
		if (pacote instanceof PacoteConfigurarCatraca) {
			PacoteConfigurarCatraca pacoteConfiguracaoCatraca = (PacoteConfigurarCatraca) pacote;
			if(pacoteConfiguracaoCatraca.getStatus().equals(PacoteConfigurarCatraca.Status.OK) ) {
				setFinalizada(new RespostaComando(envio, 0));
			} else {
				this.setErro(pacoteConfiguracaoCatraca.getCodigoErro());
			}
		} else {
			super.processar(pacote);
		}
	}
}
