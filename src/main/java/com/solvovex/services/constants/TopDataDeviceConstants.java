/*
 * Holds the text labels for settings shared by every device family. TopDataAcessoDeviceConstatns
 * and TopDataExpedidoraDevice extend it, so each name here can also be reached through those
 * classes alongside their own additions. The values are Portuguese phrases with accents and mixed
 * case, so any code comparing keys against them must match them character for character. As
 * compile-time String constants, they are inlined into the classes that use them, so editing a
 * value means those classes must be recompiled as well.
 */
package com.solvovex.services.constants;

public class TopDataDeviceConstants {

	// ---------------------- Comuns a TODOS os devices ---------------------- //
	public static final String NIVEL_RECONHECIMENTO            = "Nível de segurança do reconhecimento";
	public static final String MODO_DE_TRABALHO                = "Modo de trabalho";
	public static final String ENVIA_DIGITAIS_PARA_CATRACA     = "Envia digitais para catraca";
	public static final String SENTIDO_DA_CATRACA              = "Sentido da catraca";
	public static final String TEMPO_DE_LIBERADO               = "Tempo de liberado";
	public static final String TEMPO_DE_MENSAGEM_NEGADO        = "Tempo de mensagem negado";
	public static final String BLOQUEAR_SAIDA                  = "Bloquear saída";
	public static final String HABILITAR_TECLADO               = "Habilitar teclado";
	public static final String ECOAR_ASTERISCOS                = "Ecoar asteriscos";
	public static final String TEMPO_TECLADO                   = "Tempo teclado";
	public static final String TEMPO_MUDANCA_ONLINE_OFFLINE    = "Tempo de mudança Online/Offline";
	public static final String TEMPO_DE_PING                   = "Tempo de ping";
	public static final String TEMPO_ESPERA_PARA_CONECTAR      = "Tempo de espera para conectar";
	public static final String TIPO_LEITOR                     = "Tipo de leitor";
	public static final String QUANTIDADE_DIGITOS_CARTAO       = "Quantidade dígitos cartão";
	public static final String MODELO_BIOMETRICO               = "Modelo biométrico";
	public static final String TIPO_BIOMETRICO                 = "Tipo biométrico";
	public static final String DOIS_LEITORES                   = "Dois leitores";
	public static final String LEITOR_1                        = "Leitor 1";
	public static final String LEITOR_2                        = "Leitor 2";
	public static final String IDENTIFICACAO_BIOMETRICA        = "Identificação Biométrica";
	public static final String VERIFICACAO_BIOMETRICA          = "Verificação Biométrica";
	public static final String PADRAO_DE_CARTAO   			   = "Padrão de cartão";
	public static final String LOGICA_DE_CATRACA_COM_URNA      = "Lógica da catraca com urna";
	
	public static final String COLETA_CARTOES_OFFLINE = "Coleta cartões offline";
	public static final String IGNORAR_REGRAS_DE_ACESSO = "Ignorar regras de acesso";
	public static final String IS_DEVICE_RESTRITO = "Device restrito";
	public static final String MENSAGEM_ONLINE = "Mensagem online";

	// Sentidos de catraca
	public static final String SAIDA = "saída";
	/**
	 * These differ from Tipo.ENTRADA and Tipo.SAIDA: they are lowercase and saída carries an
	 * accent, so a value from one pair never equals its counterpart in the other.
	 */
	public static final String ENTRADA = "entrada"; 
	
}
