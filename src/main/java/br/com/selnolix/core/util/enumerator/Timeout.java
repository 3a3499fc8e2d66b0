/*
 * Spring bean holding per-command response timeouts in milliseconds. After injection, start
 * replaces the initial values with seconds read through ConfigFileService. The two getters then
 * pick a timeout by request code, one for controllers and one for locks.
 */
package br.com.selnolix.core.util.enumerator;

import br.com.selnolix.core.service.ConfigFileService;
import br.com.selnolix.core.util.TipoRequisicao;

import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class Timeout {

	@Autowired
	private ConfigFileService service;
	
	/**
	 * Initial values, in milliseconds, hold only until start runs; timeoutDefault is not among the
	 * values start sets, so it stays 10000.
	 */
	private long timeoutCadastro = 15000, timeoutDigital = 15000, timeoutEventos = 8000, timeoutExcluir = 10000,
			timeoutConfigHora = 10000, timeoutCaptura = 15000, timeoutVersao = 8000, timeoutConfigCatraca = 8000,
			timeoutResetCatraca = 8000, timeoutResetFechadura = 8000, timeoutDefault = 10000;

	/**
	 * Runs once after the service is injected. Each label must hold an integer number of seconds,
	 * because parseInt on a missing or non-numeric value throws and the bean fails to start. A
	 * value of 15 becomes 15000 ms.
	 */
	@PostConstruct
	public void start() 
	{
		Map<String, String> config = service.read();
		timeoutCadastro = Integer.parseInt(config.get(ConfigFileService.LABEL_CADASTRO))*1000;
		timeoutDigital = Integer.parseInt(config.get(ConfigFileService.LABEL_PANICO))*1000;
		timeoutExcluir = Integer.parseInt(config.get(ConfigFileService.LABEL_EXCLUSAO))*1000;
		timeoutCaptura = Integer.parseInt(config.get(ConfigFileService.LABEL_CAPTURA))*1000;
		timeoutEventos = Integer.parseInt(config.get(ConfigFileService.LABEL_EVENTOS))*1000;
		timeoutConfigHora = Integer.parseInt(config.get(ConfigFileService.LABEL_RELOGIO))*1000;
		timeoutVersao = Integer.parseInt(config.get(ConfigFileService.LABEL_VERSAO))*1000;
		timeoutConfigCatraca = Integer.parseInt(config.get(ConfigFileService.LABEL_CONFIG))*1000;
		timeoutResetCatraca = Integer.parseInt(config.get(ConfigFileService.LABEL_FORMAT_CATRACA))*1000;
		timeoutResetFechadura = Integer.parseInt(config.get(ConfigFileService.LABEL_FORMAT_FECHA))*1000;
	}
	
	/**
	 * Each code here has its own timeout; COD_RESET gives the turnstile reset value, and codes
	 * without a case, such as discovery, get timeoutDefault.
	 */
	public long getTimeoutControlador(int comando) {
		switch (comando) {
			case TipoRequisicao.COD_CADASTRAR_USUARIO: return timeoutCadastro;
			case TipoRequisicao.COD_ENVIAR_TEMPLATE: return timeoutDigital;
			case TipoRequisicao.COD_EXCLUSAO_PESSOA: return timeoutExcluir;
			case TipoRequisicao.COD_CAPTURAR_TEMPLATE: return timeoutCaptura;
			case TipoRequisicao.COD_LEITURA_EVENTOS: return timeoutEventos;
			case TipoRequisicao.COD_AJUSTAR_HORA: return timeoutConfigHora;
			case TipoRequisicao.COD_LEITURA_VERSAO: return timeoutVersao;
			case TipoRequisicao.COD_RESET: return timeoutResetCatraca;
			case TipoRequisicao.COD_CONFIG_CATRACA: return timeoutConfigCatraca;
			default: return timeoutDefault;     //DEFAULT
		}
	}
	
	/**
	 * Differs from getTimeoutControlador in two cases: COD_RESET gives the lock reset timeout, and
	 * COD_CONFIG_CATRACA has no case, so it falls to timeoutDefault.
	 */
	public long getTimeoutFechadura(int comando){
		switch (comando) {
		case TipoRequisicao.COD_CADASTRAR_USUARIO: return timeoutCadastro;
		case TipoRequisicao.COD_ENVIAR_TEMPLATE: return timeoutDigital;
		case TipoRequisicao.COD_EXCLUSAO_PESSOA: return timeoutExcluir;
		case TipoRequisicao.COD_CAPTURAR_TEMPLATE: return timeoutCaptura;
		case TipoRequisicao.COD_LEITURA_EVENTOS: return timeoutEventos;
		case TipoRequisicao.COD_AJUSTAR_HORA: return timeoutConfigHora;
		case TipoRequisicao.COD_LEITURA_VERSAO: return timeoutVersao;
		case TipoRequisicao.COD_RESET: return timeoutResetFechadura;
		default: return timeoutDefault;     //DEFAULT
		}
	}
}
