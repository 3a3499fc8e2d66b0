/*
 * Persists the equipment list as one encrypted JSON document and reads it back by reversing the
 * steps: read bytes, decrypt, then parse with Gson into a typed list. Each save overwrites the
 * whole file.
 */
package br.com.selnolix.core.dao;

import br.com.selnolix.core.pojo.commom.Equipamento;
import br.com.selnolix.core.service.CriptografiaService;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Component;

@Component
public class EquipamentoDAO {

	private static final String path = "eqp.selnolix";

	private static Logger logger = Logger.getLogger(EquipamentoDAO.class);

	public void salvarListaEquipamentos(List<Equipamento> equipamentos){

		try {
			Gson gson = new Gson();
			// The order is serialize, encrypt, write, and lerListaEquipamentos must decrypt before
			// parsing, so both chains have to stay mirrored; both sides use the platform default
			// charset.
			Files.write(Paths.get(path), CriptografiaService.encrypt(gson.toJson(equipamentos)).getBytes());
			logger.info("["+equipamentos.size()+" EQUIPAMENTOS CADASTRADOS]");

		} catch (IOException e) {logger.info("[ERRO AO ATUALIZAR LISTA DE EQUIPAMENTOS]");}

	}

	public List<Equipamento> lerListaEquipamentos(){

		List<Equipamento> equipamentos = new ArrayList<Equipamento>();

		// A missing or unreadable file leaves the initial empty list as the result.
		try {
			Type typeEquipamento = new TypeToken<List<Equipamento>>(){}.getType();
			Gson gson = new Gson();
			String json = new String(Files.readAllBytes(Paths.get(path)));

			json = CriptografiaService.decrypt(json);

			equipamentos = gson.fromJson(json, typeEquipamento);

		} catch (IOException e) {}

		return equipamentos;
	}
}
