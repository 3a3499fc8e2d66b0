/*
 * Keeps the application's key=value settings file in step with a fixed set of known keys and their
 * defaults. At startup postConstruct reads the file through ConfigFileDAO, adds any missing known
 * key with its default, and rewrites the file only if something was added. read falls back to the
 * defaults when reading fails, save writes the non-null entries, and defaut rewrites the defaults
 * while carrying over login and password. Keys not in defaultAttrs are dropped when reading.
 */
package br.com.selnolix.core.service;

import br.com.selnolix.core.dao.ConfigFileDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ConfigFileService {

	@Autowired
	private ConfigFileDAO dao;

	public static final String LABEL_COM = "com";
	public static final String LABEL_LOGIN = "login";
	public static final String LABEL_SENHA = "senha";
	public static final String LABEL_CHARSET = "charset";
	public static final String LABEL_PORTA = "porta";
	public static final String LABEL_NUM_LOG = "numDiasLog";
	public static final String LABEL_DATA = "data";
        public static final String LABEL_FATORIO = "fatorIO";        
	public static final String LABEL_CADASTRO = "timeoutCadastro";
	public static final String LABEL_PANICO = "timeoutPanico";
	public static final String LABEL_EXCLUSAO = "timeoutExclusao";
	public static final String LABEL_CAPTURA = "timeoutCaptura";
	public static final String LABEL_RELOGIO = "timeoutRelogio";
	public static final String LABEL_CONFIG = "timeoutConfig";
	public static final String LABEL_EVENTOS = "timeoutEventos";
	public static final String LABEL_VERSAO = "timeoutVersao";
	public static final String LABEL_FORMAT_CATRACA = "timeoutFormatCatraca";
        public static final String LABEL_FORMAT_FECHA = "timeoutFormatFecha";

	/**
	 * Public, static and mutable: its key set decides what readConfig accepts and what
	 * postConstruct fills in. login and senha default to null, so they are never written until
	 * they are set.
	 */
	public static Map<String, String> defaultAttrs = new HashMap<String, String>();

	static {
		defaultAttrs.put(LABEL_LOGIN, null);
		defaultAttrs.put(LABEL_SENHA, null);
		defaultAttrs.put(LABEL_COM, "AUTO");
		defaultAttrs.put(LABEL_CHARSET, "UTF-8");
		defaultAttrs.put(LABEL_PORTA, "20332");
		defaultAttrs.put(LABEL_NUM_LOG, "7");
		defaultAttrs.put(LABEL_DATA, "NAO");
                defaultAttrs.put(LABEL_FATORIO, "0.35f");
		defaultAttrs.put(LABEL_CADASTRO, "15");
		defaultAttrs.put(LABEL_PANICO, "10");
		defaultAttrs.put(LABEL_EXCLUSAO, "10");
		defaultAttrs.put(LABEL_CAPTURA, "15");
		defaultAttrs.put(LABEL_RELOGIO, "8");
		defaultAttrs.put(LABEL_CONFIG, "8");
		defaultAttrs.put(LABEL_EVENTOS, "8");
		defaultAttrs.put(LABEL_VERSAO, "8");
		defaultAttrs.put(LABEL_FORMAT_CATRACA, "15");
                defaultAttrs.put(LABEL_FORMAT_FECHA, "100");

	}

	@PostConstruct
	public void postConstruct(){
		Map<String, String> config = null;
		// Any read failure is treated as an empty file, so every key gets its default and the file
		// is rewritten.
		try{
			config = readConfig();
		}catch (Exception e) {
			config = new HashMap<String, String>();
		}

		boolean isOk = true;
		for(String attr : defaultAttrs.keySet())
			if(!config.containsKey(attr)){
				config.put(attr, defaultAttrs.get(attr));
				isOk = false;
			}

		if(!isOk)
			save(config);
	}

	public Map<String, String> read(){
		try {
			return readConfig();
		} catch (Exception e) {
			// Returns the shared defaultAttrs instance itself, so a caller that changes the result
			// changes the defaults.
			return defaultAttrs;
		}
	}

	public void save(Map<String, String> config){
		List<String> linhas = new ArrayList<String>();
		// Null values are skipped, so a key mapped to null is left out of the file; lines come out
		// in HashMap iteration order.
		for (Map.Entry<String, String> entry : config.entrySet())
			if(entry.getValue() != null)
				linhas.add(entry.getKey() + "=" + entry.getValue());
		dao.escrever(linhas);
	}

	/**
	 * Resets every key to its default but keeps the stored login and password; one that was never
	 * set stays out of the file, as save leaves it.
	 */
	public void defaut(){
		List<String> linhas = new ArrayList<String>();
		for (Map.Entry<String, String> entry : defaultAttrs.entrySet())
			if(!entry.getKey().equals(LABEL_LOGIN) && !entry.getKey().equals(LABEL_SENHA))
				linhas.add(entry.getKey() + "=" + entry.getValue());
		Map<String, String> map = read();
		if(map.get(LABEL_LOGIN) != null)
			linhas.add(LABEL_LOGIN + "=" + map.get(LABEL_LOGIN));
		if(map.get(LABEL_SENHA) != null)
			linhas.add(LABEL_SENHA + "=" + map.get(LABEL_SENHA));
		dao.escrever(linhas);
	}

	private boolean isAttr(String attr){
		if(defaultAttrs.keySet().contains(attr))
			return true;
		return false;
	}

	/**
	 * Exceptions from dao.ler propagate; read and postConstruct turn them into their fallbacks.
	 */
	private Map<String, String> readConfig() throws Exception{
		Map<String, String> config = new HashMap<String, String>();
		List<String> lista = dao.ler();
		for(String str : lista){
			// Only the first "=" separates the key, so a value may hold "=" too.
			String[] strs = str.split("=", 2);
			// Lines with no "=" or with an unknown key are ignored; e.g. "porta=20332" maps porta
			// to "20332", while "x=1" is dropped.
			if(strs.length == 2 && isAttr(strs[0]))
				config.put(strs[0], strs[1]);
		}
		return config;
	}

}
