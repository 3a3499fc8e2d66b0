package br.com.selnolix.core.util.enumerator;

import br.com.selnolix.core.service.ConfigFileService;

import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Per-command response timeouts in milliseconds, loaded from ConfigFileService after injection.
 */
@Component
public class Timeout {

	@Autowired
	private ConfigFileService service;
	
	private long timeoutCadastro = 15000, timeoutDigital = 15000, timeoutEventos = 8000, timeoutExcluir = 10000,
			timeoutConfigHora = 10000, timeoutCaptura = 15000, timeoutVersao = 8000, timeoutConfigCatraca = 8000,
			timeoutResetCatraca = 8000, timeoutResetFechadura = 8000, timeoutDefault = 10000;

	/**
	 * Config values are in seconds, e.g. "15" becomes 15000 ms. Any missing or non-numeric key
	 * throws and fails bean startup. timeoutDefault is never overwritten. The multiplication is
	 * done in int and overflows for values above about 2,147,483.
	 */
	@PostConstruct
	public void start() 
	{
		Map<String, String> config = service.read();
		timeoutCadastro = Integer.parseInt(config.get("timeoutCadastro"))*1000;
		// The 0x71 template command uses the "timeoutPanico" key.
		timeoutDigital = Integer.parseInt(config.get("timeoutPanico"))*1000;
		timeoutExcluir = Integer.parseInt(config.get("timeoutExclusao"))*1000;
		timeoutCaptura = Integer.parseInt(config.get("timeoutCaptura"))*1000;
		timeoutEventos = Integer.parseInt(config.get("timeoutEventos"))*1000;
		timeoutConfigHora = Integer.parseInt(config.get("timeoutRelogio"))*1000;
		timeoutVersao = Integer.parseInt(config.get("timeoutVersao"))*1000;
		timeoutConfigCatraca = Integer.parseInt(config.get("timeoutConfig"))*1000;
		timeoutResetCatraca = Integer.parseInt(config.get("timeoutFormatCatraca"))*1000;
		timeoutResetFechadura = Integer.parseInt(config.get("timeoutFormatFecha"))*1000;
	}
	
	/**
	 * Controller variant: 0xF3 uses the turnstile reset timeout and 0xF5 has its own entry.
	 */
	public long getTimeoutControlador(int comando) {
		switch (comando) {
			case 0x70: return timeoutCadastro;  //Cadastro
			case 0x71: return timeoutDigital;   //Panico
			case 0x82: return timeoutExcluir;	//Exclusao
			case 0x77: return timeoutCaptura; 	//Captura			
			case 0xF0: return timeoutEventos;   //Eventos
			case 0xA0: return timeoutConfigHora;  //Set hora
			case 0xF2: return timeoutVersao;    //Versao
			case 0xF3: return timeoutResetCatraca;  //Reset catraca
			case 0xF5: return timeoutConfigCatraca;	//Config catraca
			default: return timeoutDefault;     //DEFAULT
		}
	}
	
	/**
	 * Lock variant: 0xF3 uses the lock reset timeout; 0xF5 falls to the default.
	 */
	public long getTimeoutFechadura(int comando){
		switch (comando) {
		case 0x70: return timeoutCadastro;  //Cadastro
		case 0x71: return timeoutDigital;   //Panico
		case 0x82: return timeoutExcluir;	//Exclusao
		case 0x77: return timeoutCaptura; 	//Captura
		case 0xF0: return timeoutEventos;   //Eventos
		case 0xA0: return timeoutConfigHora;  //Set hora
		case 0xF2: return timeoutVersao;    //Versao
		case 0xF3: return timeoutResetFechadura;  //Reset fechadura
		default: return timeoutDefault;     //DEFAULT
		}
	}
}
