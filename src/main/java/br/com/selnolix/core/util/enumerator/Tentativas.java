/*
 * Holds retry counts per request type in a single, lazily created instance: the first getInstance
 * call reads conf/core.properties, and getNumeroTentativas picks a count by request code, falling
 * back to reenvioDefault for any code without a case.
 */
package br.com.selnolix.core.util.enumerator;

import br.com.selnolix.core.util.TipoRequisicao;

import java.io.FileInputStream;
import java.util.Properties;

public class Tentativas {

	//valor a ser retornado para tentativas não configuradas
	private int reenvioCadastro = 2, reenvioTemplate = 2, reenvioEventos = 1, reenvioExcluir = 2,reenvioVersao = 1,
			reenvioConfigHora = 0, reenvioDefault = 0;
	
	private static Tentativas tentativas;

	/**
	 * Any failure, such as a missing file or a key that is absent or not a number, is swallowed.
	 * Fields set before the failing line keep the file's values and the rest keep their initial
	 * ones, so a bad reenvioEventos leaves reenvioExcluir at 2.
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
	
	public static Tentativas getInstance(){
		if (tentativas == null)
			tentativas = new Tentativas();
		return tentativas;
	}
	
	public long getNumeroTentativas(int cod){
		
		switch(cod){
			case TipoRequisicao.COD_CADASTRAR_USUARIO: return reenvioCadastro;
			case TipoRequisicao.COD_ENVIAR_TEMPLATE: return reenvioTemplate;
			case TipoRequisicao.COD_EXCLUSAO_PESSOA: return reenvioExcluir;
			case TipoRequisicao.COD_AJUSTAR_HORA: return reenvioConfigHora;
			case TipoRequisicao.COD_LEITURA_EVENTOS: return reenvioEventos;
			// reenvioVersao is not read from the file, so this case returns 1.
			case TipoRequisicao.COD_LEITURA_VERSAO: return reenvioVersao;
			default: return reenvioDefault;
		}
	}
}
