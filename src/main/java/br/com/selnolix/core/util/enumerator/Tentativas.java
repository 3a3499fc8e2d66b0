package br.com.selnolix.core.util.enumerator;

import java.io.FileInputStream;
import java.util.Properties;

/**
 * Lazily created singleton holding resend counts, indexed by command byte.
 */
public class Tentativas {

	//valor a ser retornado para tentativas não configuradas
	private int reenvioCadastro = 2, reenvioTemplate = 2, reenvioEventos = 1, reenvioExcluir = 2,reenvioVersao = 1,
			reenvioConfigHora = 0, reenvioDefault = 0;
	
	private static Tentativas tentativas;

	/**
	 * Properties are parsed in order, and the first missing or non-numeric key stops the reading.
	 * Keys read before it keep their file values; the rest keep the defaults above. reenvioVersao
	 * is never read from the file.
	 */
	private Tentativas(){
		try(FileInputStream arquivo = new FileInputStream("conf/core.properties")){
			Properties configuracao = new Properties();
			configuracao.load(arquivo);
			
			reenvioCadastro = Integer.parseInt(configuracao.getProperty("reenvioCadastro"));
			reenvioTemplate = Integer.parseInt(configuracao.getProperty("reenvioTemplate"));
			reenvioEventos = Integer.parseInt(configuracao.getProperty("reenvioEventos"));
			reenvioExcluir = Integer.parseInt(configuracao.getProperty("reenvioExcluir"));
			reenvioConfigHora = Integer.parseInt(configuracao.getProperty("reenvioConfigHora"));
			reenvioDefault = Integer.parseInt(configuracao.getProperty("reenvioDefault"));
			
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Not synchronized; concurrent first calls may build more than one instance.
	 */
	public static Tentativas getInstance(){
		if (tentativas == null)
			tentativas = new Tentativas();
		return tentativas;
	}
	
	/**
	 * Unknown command bytes fall back to reenvioDefault.
	 */
	public long getNumeroTentativas(int cod){
		
		switch(cod){
			case 0x70: return reenvioCadastro;
			case 0x71: return reenvioTemplate;
			case 0x82: return reenvioExcluir;
			case 0xA0: return reenvioConfigHora;
			case 0xF0: return reenvioEventos;
			case 0xF2: return reenvioVersao;
			default: return reenvioDefault;
		}
	}
}
