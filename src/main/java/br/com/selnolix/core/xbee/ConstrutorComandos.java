/*
 * Turns a request into the command object that carries it to a device, chosen by the request's
 * command code. Each command gets the target device and the shared Timeout bean, so it can look up
 * its own wait.
 */
package br.com.selnolix.core.xbee;

import br.com.selnolix.core.pojo.commom.Dispositivo;
import br.com.selnolix.core.pojo.commom.Envio;
import br.com.selnolix.core.pojo.envio.EnvioAjusteRelogio;
import br.com.selnolix.core.pojo.envio.EnvioCapturaTemplate;
import br.com.selnolix.core.pojo.envio.EnvioConfiguracaoCatraca;
import br.com.selnolix.core.pojo.envio.EnvioDigitalPanico;
import br.com.selnolix.core.pojo.envio.EnvioExclusaoUsuario;
import br.com.selnolix.core.pojo.envio.EnvioFormatacao;
import br.com.selnolix.core.pojo.envio.EnvioLeituraVersao;
import br.com.selnolix.core.pojo.envio.EnvioPedidoEvento;
import br.com.selnolix.core.pojo.envio.EnvioUsuario;
import br.com.selnolix.core.util.TipoRequisicao;
import br.com.selnolix.core.util.enumerator.Timeout;
import br.com.selnolix.core.xbee.comando.AjusteDeRelogio;
import br.com.selnolix.core.xbee.comando.CadastroDeTemplate;
import br.com.selnolix.core.xbee.comando.CadastroDeUsuario;
import br.com.selnolix.core.xbee.comando.CapturaDeDigital;
import br.com.selnolix.core.xbee.comando.Comando;
import br.com.selnolix.core.xbee.comando.Configuracao;
import br.com.selnolix.core.xbee.comando.DescobertaDeDispositivo;
import br.com.selnolix.core.xbee.comando.ExclusaoDeUsuario;
import br.com.selnolix.core.xbee.comando.FormatacaoDispositivo;
import br.com.selnolix.core.xbee.comando.LeituraDeEventos;
import br.com.selnolix.core.xbee.comando.LeituraDeVersao;
import br.com.selnolix.core.xbee.comando.TesteDePotencia;

public class ConstrutorComandos {

	/**
	 * The Envio must be the subclass that matches its code, since each branch casts it and a
	 * mismatch throws ClassCastException. A code with no case gives null, so callers must check
	 * for it before use.
	 */
	public static Comando construir(Envio envio, Dispositivo dispositivo, Timeout timeout) {
		switch (envio.getComando()) {
		// Discovery and power reading carry no request payload: discovery takes no arguments, and
		// the power test receives null in place of the Envio.
		case TipoRequisicao.COD_BUSCAR_DISPOSITIVOS:
			return new DescobertaDeDispositivo();
		case TipoRequisicao.COD_LEITURA_POTENCIA:
			return new TesteDePotencia(dispositivo, null, timeout);
		case TipoRequisicao.COD_CADASTRAR_USUARIO:
			return new CadastroDeUsuario(dispositivo, (EnvioUsuario) envio, timeout);
		case TipoRequisicao.COD_ENVIAR_TEMPLATE:
			return new CadastroDeTemplate(dispositivo, (EnvioDigitalPanico) envio, timeout);
		case TipoRequisicao.COD_EXCLUSAO_PESSOA:
			return new ExclusaoDeUsuario(dispositivo, (EnvioExclusaoUsuario) envio, timeout);
		case TipoRequisicao.COD_CAPTURAR_TEMPLATE:
			return new CapturaDeDigital(dispositivo, (EnvioCapturaTemplate) envio, timeout);
		case TipoRequisicao.COD_AJUSTAR_HORA:
			return new AjusteDeRelogio(dispositivo, (EnvioAjusteRelogio) envio, timeout);
		case TipoRequisicao.COD_LEITURA_EVENTOS:
			return new LeituraDeEventos(dispositivo, (EnvioPedidoEvento) envio, timeout);
		case TipoRequisicao.COD_LEITURA_VERSAO:
			return new LeituraDeVersao(dispositivo, (EnvioLeituraVersao) envio, timeout);
		// A reset request builds a formatting command; its wait differs for controllers and locks,
		// as Timeout maps COD_RESET to two separate values.
		case TipoRequisicao.COD_RESET:
			return new FormatacaoDispositivo(dispositivo, (EnvioFormatacao) envio, timeout);
		case TipoRequisicao.COD_CONFIG_CATRACA:
			return new Configuracao(dispositivo, (EnvioConfiguracaoCatraca) envio, timeout);
		}
		return null;
	}
}
