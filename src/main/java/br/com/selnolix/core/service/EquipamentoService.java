/*
 * Turns the stored equipment list from EquipamentoDAO into Dispositivo objects, one list for XBee
 * devices and one for TCP devices, and passes list saves straight to the DAO. Each call reads the
 * DAO again. Entries whose address fits neither filter are left out of both lists.
 */
package br.com.selnolix.core.service;

import br.com.selnolix.core.dao.EquipamentoDAO;
import br.com.selnolix.core.pojo.commom.Dispositivo;
import br.com.selnolix.core.pojo.commom.Equipamento;
import br.com.selnolix.core.util.TipoDispositivo;
import br.com.selnolix.core.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EquipamentoService {

	@Autowired(required=true)
	private EquipamentoDAO equipamentoDAO;
	
	private static final Logger logger = Logger.getLogger(EquipamentoService.class);

	public void salvarListaEquipamentos(List<Equipamento> equipamentos){
		logger.info("[ATUALIZANDO LISTA DE EQUIPAMENTOS.]");
		equipamentoDAO.salvarListaEquipamentos(equipamentos);
	}
	
	public List<Dispositivo> lerListDispositivoXBEE(){
		logger.info("[BUSCANDO EQUIPAMENTOS XBEE]");
		List<Dispositivo> dispositivos = new ArrayList<Dispositivo>();
		try{
			// On any exception the list is cleared, because the first pass may have added devices
			// before failing. The read is then retried once after 500 ms, and a second failure is
			// not caught and reaches the caller.
			addToListXbee(dispositivos);
		}catch (Exception e) {
			// nova tentativa após breve espera
			Utils.delay(500);
			dispositivos.clear();
			addToListXbee(dispositivos);
		}
		return dispositivos;
	}
	
	public void addToListXbee(List<Dispositivo> dispositivos){
		for(Equipamento equipamento:equipamentoDAO.lerListaEquipamentos()){
				// An entry is kept only when its address has exactly 16 characters and
				// Utils.isXbee accepts it; a null address throws, which lerListDispositivoXBEE
				// treats as a failed attempt.
				if(equipamento.getEndereco().length() == 16 && Utils.isXbee(equipamento.getEndereco())){
					Dispositivo dispositivo = new Dispositivo();
					dispositivo.setEndereco(equipamento.getEndereco());
					dispositivo.setFirmwareAtualizado(true);
					dispositivo.setTipoDispositivo(equipamento.getTipo());
					// Any type other than lock or turnstile gets the CONTROLADOR identifier.
					if(equipamento.getTipo() == TipoDispositivo.TIPO_FECHADURA)
						dispositivo.setIdentificador(TipoDispositivo.FECHADURAV2);
					else if(equipamento.getTipo() == TipoDispositivo.TIPO_CATRACA)
						dispositivo.setIdentificador(TipoDispositivo.CATRACA);
					else
						dispositivo.setIdentificador(TipoDispositivo.CONTROLADOR);
					dispositivos.add(dispositivo);
				}
		}
			
	}
	
	public List<Dispositivo> lerListDispositivoTCP(){
		logger.info("[BUSCANDO EQUIPAMENTOS TCP]");
		List<Dispositivo> dispositivos = new ArrayList<Dispositivo>();
		for(Equipamento equipamento:equipamentoDAO.lerListaEquipamentos()){
				if(Utils.isIp(equipamento.getEndereco())){
					Dispositivo dispositivo = new Dispositivo();
					dispositivo.setEndereco(equipamento.getEndereco());
					dispositivo.setFirmwareAtualizado(true);
					dispositivo.setTipoDispositivo(equipamento.getTipo());
					// TCP devices are marked online and get the stored port, but no identifier is
					// set, unlike the XBee list, and there is no retry.
					dispositivo.setTcpOnline(true);
					dispositivo.setPorta(equipamento.getPorta());
					dispositivos.add(dispositivo);
				}
		}
		return dispositivos;
	}
	
}
