/*
 * Defines the integer status and error codes used across the program and maps each to a text name.
 * The codes fall in numeric groups: 0 to 4, 100 to 119, 140 to 142, 150 to 170, 171 to 199 and 200
 * to 201. The static block fills a private map once when the class loads and wraps it read-only,
 * and getMensagemErro is the only member that reads it.
 */
package br.com.selnolix.core.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Erros {

	/**
	 * Values 0 to 4 form the lowest group; the next group starts at 100, leaving 5 to 99
	 * unassigned, so getMensagemErro returns null for them.
	 */
	public static final int COD_SUCESSO = 0;
	public static final int COD_AGUARDANDO = 1;
	public static final int COD_PROCESSANDO = 2;
	public static final int COD_FINALIZADO = 3;
	public static final int COD_RECEBIDO = 4;

	/**
	 * 100 to 119 run without gaps; 120 to 139 are unassigned.
	 */
	public static final int COD_DISPOSITIVO_OFFLINE = 100;
	/**
	 * Also the code EnvioSerializator.deserialize attaches to a RespostaComando when a request's
	 * command code has no matching case or the JSON parses to null.
	 */
	public static final int COD_COMANDO_DESCONHECIDO = 101;
	public static final int COD_COORDENADOR_OFFLINE = 102;
	public static final int COD_DIGITAL_REPETIDA = 103;
	public static final int COD_ERRO_COMUNICACAO = 104;
	public static final int COD_ERRO_GERAL = 105;
	public static final int COD_ERRO_MODULO_BIOMETRICO = 106;
	public static final int COD_ERRO_OPERACAO = 107;
	public static final int COD_ESPACO_INSUFICIENTE = 108;
	public static final int COD_FALHA_MEMORIA = 109;
	public static final int COD_FIRMWARE_DESATUALIZADO = 110;
	public static final int COD_IDENTIFICADOR_INVALIDO = 111;
	public static final int COD_IDENTIFICADOR_REPETIDO = 112;
	public static final int COD_INTERROMPIDO_ACESSO = 113;
	public static final int COD_MATRICULA_REPETIDA = 114;
	public static final int COD_PARAMETRO_INVALIDO = 115;
	public static final int COD_TIMEOUT_EXCEDIDO = 116;
	public static final int COD_USUARIO_NAO_CADASTRADO = 117;
	public static final int COD_USUARIO_NAO_ENCONTRADO = 118;
	public static final int COD_STATUS_DESCONHECIDO = 119;

	/**
	 * 140 to 142; the static block adds these in a different order from their declaration, which a
	 * HashMap ignores.
	 */
	public static final int COD_JSON_SINTAXE = 140;
	public static final int COD_LOGIN_SENHA_INVALIDO = 141;
	public static final int COD_DESLOGADO = 142;

	/**
	 * 150 to 170 run without gaps; the map entries for this group are also added out of order,
	 * e.g. COD_EQUIPAMENTO_NAO_CADASTRADO (153) is put after COD_POSICAO_MENOR_ZERO (162).
	 */
	public static final int COD_ID_OBRIGATORIO = 150;
	public static final int COD_ID_MENOR_IGUAL_ZERO = 151;
	public static final int COD_EQUIPAMENTO_OBRIGATORIO = 152;
	public static final int COD_EQUIPAMENTO_NAO_CADASTRADO = 153;
	public static final int COD_SINTAXE_EQUIPAMENTO = 154;
	public static final int COD_PORTA_OBRIGATORIA = 155;
	public static final int COD_PORTA_MENOR_IGUAL_ZERO = 156;
	public static final int COD_EQUIPAMENTO_REPETIDO = 157;
	public static final int COD_TIPO_EQUIP_INVALIDO = 158;
	public static final int COD_TIPO_EQUIP_OBRIGATORIO = 159;
	public static final int COD_TIPO_EQUIP_DESCONHECIDO = 160;
	public static final int COD_POSICAO_OBRIGATORIA = 161;
	public static final int COD_POSICAO_MENOR_ZERO = 162;
	public static final int COD_DIGITAL_OBRIGATORIA = 163;
	public static final int COD_DIGITAL_TEMPLATE_OBRIGATORIA = 164;
	public static final int COD_DIGITAL_TEMPLATE_INVALIDA = 165;
	public static final int COD_RECURSO_INDISPONIVEL = 166;
	public static final int COD_SENTIDO_GIRO_NULO = 167;
	public static final int COD_SENTIDO_GIRO_DESCONHECIDO = 168;
	public static final int COD_MODELO_NULO = 169;
	public static final int COD_MODELO_DESCONHECIDO = 170;

	/**
	 * 171 to 199 continue straight on from the previous group, with no gap between 170 and 171.
	 */
	public static final int COD_IDENTIFICADOR_OBRIGATORIO = 171;
	public static final int COD_IDENTIFICADOR_MENOR_IGUAL_ZERO = 172;
	public static final int COD_IDENTIFICADOR_TAMANHO_EXCEDIDO = 173;
	public static final int COD_NOME_OBRIGATORIO = 174;
	public static final int COD_NOME_TAMANHO_EXCEDIDO = 175;
	public static final int COD_MATRICULA_TAMANHO_EXCEDIDO = 176;
	public static final int COD_MATRICULA_TAMANHO_NAO_ATINGIDO = 177;
	public static final int COD_MATRICULA_VALOR_INVALIDO = 178;
	public static final int COD_SENHA_SEM_MATRICULA = 179;
	public static final int COD_SENHA_OBRIGATORIA = 180;
	public static final int COD_SENHA_TAMANHO_NAO_ATINGIDO = 181;
	public static final int COD_SENHA_TAMANHO_EXCEDIDO = 182;
	public static final int COD_SENHA_VALOR_INVALIDO = 183;
	public static final int COD_CARTAO_TAMANHO_EXCEDIDO = 184;
	public static final int COD_CARTAO_INVALIDO = 185;
	public static final int COD_MESTRE_COM_BLOQUEIO = 186;
	public static final int COD_PERIODO_INICIO_OBRIGATORIO = 187;
	public static final int COD_PERIODO_FIM_OBRIGATORIO = 188;
	public static final int COD_PERIODO_INICIO_MAIOR_FIM = 189;
	public static final int COD_HORARIO_INICIO_OBRIGATORIO = 190;
	public static final int COD_HORARIO_FIM_OBRIGATORIO = 191;
	public static final int COD_HORARIO_INICIO_INVALIDO = 192;
	public static final int COD_HORARIO_FIM_INVALIDO = 193;
	public static final int COD_HORARIO_INICIO_MAIOR_FIM = 194;
	public static final int COD_DIA_OBRIGATORIO = 195;
	public static final int COD_DIA_INVALIDO = 196;
	public static final int COD_HORARIO_NUM_FAIXAS_EXCEDIDO = 197;
	public static final int COD_USUARIO_SEM_IDENTIFICACAO_PA = 198;
	public static final int COD_NUMERO_DIGITAIS_EXCEDIDO = 199;

	/**
	 * 200 and 201 are the highest codes; any new code needs both a constant and a put in the
	 * static block, or getMensagemErro returns null for it.
	 */
	public static final int COD_VERSAO_FIRMWARE_OBRIGATORIO = 200;
	public static final int COD_VERSAO_FIRMWARE_MENOR_IGUAL_ZERO = 201;

	/**
	 * Keyed by boxed code; after the static block it is unmodifiable, so no entry can be added or
	 * changed at run time.
	 */
	private static final Map<Integer, String> erros;

	static {
		// Built in a local map first so the final field is assigned once, already complete, and
		// the writable map is never stored anywhere else.
		final Map<Integer, String> aux = new HashMap<Integer, String>();

		// Each value is the constant's name without the COD_ prefix, e.g. COD_TIMEOUT_EXCEDIDO
		// (116) maps to "TIMEOUT_EXCEDIDO". All declared codes are distinct, so no put overwrites
		// another; a repeated value would silently replace the earlier text.
		aux.put(COD_SUCESSO, "SUCESSO");
		aux.put(COD_AGUARDANDO, "AGUARDANDO");
		aux.put(COD_PROCESSANDO, "PROCESSANDO");
		aux.put(COD_FINALIZADO, "FINALIZADO");
		aux.put(COD_RECEBIDO, "RECEBIDO");
		aux.put(COD_DISPOSITIVO_OFFLINE, "DISPOSITIVO_OFFLINE");
		aux.put(COD_COMANDO_DESCONHECIDO, "COMANDO_DESCONHECIDO");
		aux.put(COD_COORDENADOR_OFFLINE, "COORDENADOR_OFFLINE");
		aux.put(COD_DIGITAL_REPETIDA, "DIGITAL_REPETIDA");
		aux.put(COD_ERRO_COMUNICACAO, "ERRO_COMUNICACAO");
		aux.put(COD_ERRO_GERAL, "ERRO_GERAL");
		aux.put(COD_ERRO_MODULO_BIOMETRICO, "ERRO_MODULO_BIOMETRICO");
		aux.put(COD_ERRO_OPERACAO, "ERRO_OPERACAO");
		aux.put(COD_ESPACO_INSUFICIENTE, "ESPACO_INSUFICIENTE");
		aux.put(COD_FALHA_MEMORIA, "FALHA_MEMORIA");
		aux.put(COD_FIRMWARE_DESATUALIZADO, "FIRMWARE_DESATUALIZADO");
		aux.put(COD_IDENTIFICADOR_INVALIDO, "IDENTIFICADOR_INVALIDO");
		aux.put(COD_IDENTIFICADOR_REPETIDO, "IDENTIFICADOR_REPETIDO");
		aux.put(COD_INTERROMPIDO_ACESSO, "INTERROMPIDO_ACESSO");
		aux.put(COD_MATRICULA_REPETIDA, "MATRICULA_REPETIDA");
		aux.put(COD_PARAMETRO_INVALIDO, "PARAMETRO_INVALIDO");
		aux.put(COD_TIMEOUT_EXCEDIDO, "TIMEOUT_EXCEDIDO");
		aux.put(COD_USUARIO_NAO_CADASTRADO, "USUARIO_NAO_CADASTRADO");
		aux.put(COD_USUARIO_NAO_ENCONTRADO, "USUARIO_NAO_ENCONTRADO");
		aux.put(COD_STATUS_DESCONHECIDO, "STATUS_DESCONHECIDO");
		aux.put(COD_LOGIN_SENHA_INVALIDO, "LOGIN_SENHA_INVALIDO");
		aux.put(COD_DESLOGADO, "DESLOGADO");
		aux.put(COD_JSON_SINTAXE, "JSON_SINTAXE");
		aux.put(COD_ID_OBRIGATORIO, "ID_OBRIGATORIO");
		aux.put(COD_ID_MENOR_IGUAL_ZERO, "ID_MENOR_IGUAL_ZERO");
		aux.put(COD_SINTAXE_EQUIPAMENTO, "SINTAXE_EQUIPAMENTO");
		aux.put(COD_EQUIPAMENTO_OBRIGATORIO, "EQUIPAMENTO_OBRIGATORIO");
		aux.put(COD_PORTA_OBRIGATORIA, "PORTA_OBRIGATORIA");
		aux.put(COD_PORTA_MENOR_IGUAL_ZERO, "PORTA_MENOR_IGUAL_ZERO");
		aux.put(COD_EQUIPAMENTO_REPETIDO, "EQUIPAMENTO_REPETIDO");
		aux.put(COD_TIPO_EQUIP_INVALIDO, "TIPO_EQUIP_INVALIDO");
		aux.put(COD_TIPO_EQUIP_OBRIGATORIO, "TIPO_EQUIP_OBRIGATORIO");
		aux.put(COD_TIPO_EQUIP_DESCONHECIDO, "TIPO_EQUIP_DESCONHECIDO");
		aux.put(COD_POSICAO_OBRIGATORIA, "POSICAO_OBRIGATORIA");
		aux.put(COD_POSICAO_MENOR_ZERO, "POSICAO_MENOR_ZERO");
		aux.put(COD_EQUIPAMENTO_NAO_CADASTRADO, "EQUIPAMENTO_NAO_CADASTRADO");
		aux.put(COD_DIGITAL_OBRIGATORIA, "DIGITAL_OBRIGATORIA");
		aux.put(COD_DIGITAL_TEMPLATE_OBRIGATORIA, "DIGITAL_TEMPLATE_OBRIGATORIA");
		aux.put(COD_DIGITAL_TEMPLATE_INVALIDA, "DIGITAL_TEMPLATE_INVALIDA");
		aux.put(COD_RECURSO_INDISPONIVEL, "RECURSO_INDISPONIVEL");
		aux.put(COD_SENTIDO_GIRO_NULO, "SENTIDO_GIRO_NULO");
		aux.put(COD_SENTIDO_GIRO_DESCONHECIDO, "SENTIDO_GIRO_DESCONHECIDO");
		aux.put(COD_MODELO_NULO, "MODELO_NULO");
		aux.put(COD_MODELO_DESCONHECIDO, "MODELO_DESCONHECIDO");

		aux.put(COD_IDENTIFICADOR_MENOR_IGUAL_ZERO, "IDENTIFICADOR_MENOR_IGUAL_ZERO");
		aux.put(COD_IDENTIFICADOR_TAMANHO_EXCEDIDO, "IDENTIFICADOR_TAMANHO_EXCEDIDO");
		aux.put(COD_IDENTIFICADOR_OBRIGATORIO, "IDENTIFICADOR_OBRIGATORIO");
		aux.put(COD_NOME_TAMANHO_EXCEDIDO, "NOME_TAMANHO_EXCEDIDO");
		aux.put(COD_NOME_OBRIGATORIO, "NOME_OBRIGATORIO");
		aux.put(COD_MATRICULA_TAMANHO_EXCEDIDO, "MATRICULA_TAMANHO_EXCEDIDO");
		aux.put(COD_MATRICULA_TAMANHO_NAO_ATINGIDO, "MATRICULA_TAMANHO_NAO_ATINGIDO");
		aux.put(COD_MATRICULA_VALOR_INVALIDO, "MATRICULA_VALOR_INVALIDO");
		aux.put(COD_SENHA_SEM_MATRICULA, "SENHA_SEM_MATRICULA");
		aux.put(COD_SENHA_OBRIGATORIA, "SENHA_OBRIGATORIA");
		aux.put(COD_SENHA_TAMANHO_NAO_ATINGIDO, "SENHA_TAMANHO_NAO_ATINGIDO");
		aux.put(COD_SENHA_TAMANHO_EXCEDIDO, "SENHA_TAMANHO_EXCEDIDO");
		aux.put(COD_SENHA_VALOR_INVALIDO, "SENHA_VALOR_INVALIDO");
		aux.put(COD_CARTAO_TAMANHO_EXCEDIDO, "CARTAO_TAMANHO_EXCEDIDO");
		aux.put(COD_CARTAO_INVALIDO, "CARTAO_INVALIDO");
		aux.put(COD_MESTRE_COM_BLOQUEIO, "MESTRE_COM_BLOQUEIO");
		aux.put(COD_PERIODO_INICIO_OBRIGATORIO, "PERIODO_INICIO_OBRIGATORIO");
		aux.put(COD_PERIODO_FIM_OBRIGATORIO, "PERIODO_FIM_OBRIGATORIO");
		aux.put(COD_PERIODO_INICIO_MAIOR_FIM, "PERIODO_INICIO_MAIOR_FIM");
		aux.put(COD_HORARIO_INICIO_OBRIGATORIO, "HORARIO_INICIO_OBRIGATORIO");
		aux.put(COD_HORARIO_FIM_OBRIGATORIO, "HORARIO_FIM_OBRIGATORIO");
		aux.put(COD_HORARIO_INICIO_INVALIDO, "HORARIO_INICIO_INVALIDO");
		aux.put(COD_HORARIO_FIM_INVALIDO, "HORARIO_FIM_INVALIDO");
		aux.put(COD_HORARIO_INICIO_MAIOR_FIM, "HORARIO_INICIO_MAIOR_FIM");
		aux.put(COD_DIA_OBRIGATORIO, "DIA_OBRIGATORIO");
		aux.put(COD_DIA_INVALIDO, "DIA_INVALIDO");
		aux.put(COD_HORARIO_NUM_FAIXAS_EXCEDIDO, "HORARIO_NUM_FAIXAS_EXCEDIDO");
		aux.put(COD_USUARIO_SEM_IDENTIFICACAO_PA, "USUARIO_SEM_IDENTIFICACAO_PA");
		aux.put(COD_NUMERO_DIGITAIS_EXCEDIDO, "NUMERO_DIGITAIS_EXCEDIDO");

		aux.put(COD_VERSAO_FIRMWARE_OBRIGATORIO, "VERSAO_FIRMWARE_OBRIGATORIO");
		aux.put(COD_VERSAO_FIRMWARE_MENOR_IGUAL_ZERO, "VERSAO_FIRMWARE_MENOR_IGUAL_ZERO");
		
		// Through this wrapper, put and remove on erros throw UnsupportedOperationException.
		erros = Collections.unmodifiableMap(aux);
	}

	/**
	 * The int is autoboxed to an Integer key: getMensagemErro(101) returns "COMANDO_DESCONHECIDO",
	 * while an undeclared code such as 5 or 120 returns null, so callers that print or compare the
	 * text must allow for null.
	 */
	public static String getMensagemErro(int codErro) {
		return erros.get(codErro);
	}

}
