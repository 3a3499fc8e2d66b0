package br.com.selnolix.core.dao;

import br.com.selnolix.core.service.CriptografiaService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class ConfigFileDAO {

	private static final String path = "conf/core.properties";

	public void escrever(List<String> linhas){

		try {

			// Opened with append false, so each call replaces the whole file; one encrypted line
			// is written per input line, and the writer is closed on every path.
			new File(path).getParentFile().mkdirs();
			try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(path, false))) {
				for(String linha: linhas){
					bufferedWriter.write(CriptografiaService.encrypt(linha));
					bufferedWriter.newLine();
				}
			}

		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	public List<String> ler(){

		List<String> linhas = new ArrayList<String>();

		try(BufferedReader bufferedReader = new BufferedReader(new FileReader(path))){

			String line = null;

			while((line = bufferedReader.readLine()) != null) {
				// Each line is trimmed before decryption, and a missing or unreadable file yields
				// the lines read so far, possibly an empty list.
				linhas.add(CriptografiaService.decrypt(line.trim()));
			}

		}
		catch(Exception error){ /*ERRO AO TENTAR LER ARQUIVO*/}

		return linhas;
	}
}
