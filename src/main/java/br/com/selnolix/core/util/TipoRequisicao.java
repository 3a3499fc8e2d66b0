/*
 * Maps request types between the display names and the numeric command codes. All names and codes
 * are compile-time constants, which lets them serve as switch labels. getTipoRequisicao turns a
 * code into its name and getCodTipoRequisicao turns a name back into its code; the two switches
 * cover the same 22 pairs, so converting either way and back returns the starting value. Two list
 * methods each build a fresh list of names.
 */
package br.com.selnolix.core.util;

import java.util.ArrayList;
import java.util.List;

public class TipoRequisicao {

    /**
     * getCodTipoRequisicao matches these texts by exact equality, so any change in spelling, case
     * or accents changes which input strings are recognised.
     */
    public static final String CADASTRAR_USUARIO = "Cadastro de Pessoa";
    public static final String AJUSTAR_HORA = "Ajustar Hora";
    public static final String ENVIAR_TEMPLATE = "Enviar Digital Pânico";
    public static final String CAPTURAR_TEMPLATE = "Capturar Digital";
    public static final String EXCLUSAO_PESSOA = "Excluir Pessoa";
    public static final String RESET = "Formatar Dispositivo";
    public static final String LEITURA_VERSAO = "Ler Versão Firmware";
    public static final String CADASTRAR_PA = "Cadastrar Equipamento";
    public static final String LEITURA_POTENCIA = "Ler Potência Xbee";
    public static final String CONFIG_CATRACA = "Configurar Sentido de Giro";
    public static final String BUSCAR_DISPOSITIVOS = "Buscar Dispositivos";
    public static final String ESTADO_TRINCO = "Ler Estado Trinco";
    public static final String POSICAO_EVENTO = "Ler Posição Evento";
    public static final String LEITURA_EVENTOS = "Ler Eventos";
    public static final String EXCLUIR_DISPOSITIVO_TCP = "Excluir Dispositivo TCP";
    public static final String TESTES_XBEE = "Testar Comunicação";
    /**
     * EVENTO_AUTOMATICO and EXCLUIR_DISPOSITIVO_TCP have no code, so getCodTipoRequisicao returns -1
     * for them.
     */
    public static final String EVENTO_AUTOMATICO = "Evento Automático";

    /**
     * The codes must stay distinct, because getTipoRequisicao switches on them and Java rejects
     * duplicate case labels at compile time.
     */
    public static final int COD_CADASTRAR_USUARIO = 112;
    public static final int COD_AJUSTAR_HORA = 160;
    public static final int COD_ENVIAR_TEMPLATE = 113;
    public static final int COD_CAPTURAR_TEMPLATE = 119;
    /**
     * COD_RECEBER_TEMPLATE and the codes below it up to COD_LISTA_COMANDO_PROCESSAMENTO have no
     * display name and are absent from both lookups. getTipoRequisicao returns "" for them.
     */
    public static final int COD_RECEBER_TEMPLATE = 121;
    /**
     * COD_POSICAO_EVENTO through COD_TESTES_XBEE each have a name and a case in both lookups; for
     * example, getTipoRequisicao(206) returns "Ler Posição Evento".
     */
    public static final int COD_POSICAO_EVENTO = 206;
    public static final int COD_EXCLUSAO_PESSOA = 130;
    public static final int COD_RESET = 243;
    public static final int COD_LEITURA_VERSAO = 242;
    public static final int COD_CADASTRAR_PA = 175;
    public static final int COD_LEITURA_POTENCIA = 3;
    public static final int COD_CONFIG_CATRACA = 245;
    public static final int COD_BUSCAR_DISPOSITIVOS = 2;
    public static final int COD_ESTADO_TRINCO = 238;
    public static final int COD_LEITURA_EVENTOS = 240;
    public static final int COD_TESTES_XBEE = 7;
    /**
     * COD_ACK through COD_LISTA_COMANDO_PROCESSAMENTO have no name, so getTipoRequisicao(170)
     * returns "". Simulador still sends COD_STATUS_COMANDO, COD_LOGIN and
     * COD_LISTA_COMANDO_PROCESSAMENTO as command codes.
     */
    public static final int COD_ACK = 5;
    public static final int COD_NIVEL_BATERIA = 176;
    public static final int COD_EVENTO_NAO_SOLICITADO = 246;
    public static final int COD_STATUS_COMANDO = 170;
    public static final int COD_LOGIN = 1;
    public static final int COD_LISTA_COMANDO_PROCESSAMENTO = 4;

    /***********************************controle**********************************/

    public static final String ASSOCIAR_ECO = "Associar Economizador";
    /**
     * DESASSOCIAR_ECO has no code constant, no case in either lookup, and no place in
     * getListTipoRequisicaoEconomizador, so getCodTipoRequisicao(DESASSOCIAR_ECO) returns -1.
     */
    public static final String DESASSOCIAR_ECO = "Desassociar Economizador";
    public static final String LIGAR_ENERGIA = "Ligar Energia";
    public static final String DESLIGAR_ENERGIA = "Desligar Energia";
    public static final String PERMA_ON = "Ativar Modo Permanente";
    public static final String PERMA_OFF = "Desativar Modo Permanente";
    public static final String LER_ESTADO_ENERGIA = "Ler Estado Energia";
    public static final String CONFIG_TIMEOFF = "Configurar Tempo Extra";

    /**
     * These seven codes lie between 224 and 236 and differ from every code above, which lets them
     * share the switches with the other requests.
     */
    public static final int COD_ASSOCIAR_ECO = 236;
    public static final int COD_LIGAR_ENERGIA = 226;
    public static final int COD_DESLIGAR_ENERGIA = 225;
    public static final int COD_PERMA_ON = 227;
    public static final int COD_PERMA_OFF = 228;
    public static final int COD_LER_ESTADO_ENERGIA = 229;
    public static final int COD_CONFIG_TIMEOFF = 224;

    /**
     * Builds a new ArrayList on each call, so a caller can change its copy without affecting later
     * calls. CAPTURAR_TEMPLATE has a code but is not listed, so no choice from this list maps to
     * 119.
     */
    public static List<String> getListTipoRequisicaoPA() {
        List<String> tipo = new ArrayList<String>();
        tipo.add(CADASTRAR_USUARIO);
        tipo.add(AJUSTAR_HORA);
        tipo.add(ENVIAR_TEMPLATE);
        tipo.add(EXCLUSAO_PESSOA);
        tipo.add(RESET);
        tipo.add(LEITURA_EVENTOS);
        tipo.add(LEITURA_VERSAO);
        tipo.add(CADASTRAR_PA);
        tipo.add(LEITURA_POTENCIA);
        tipo.add(CONFIG_CATRACA);
        tipo.add(BUSCAR_DISPOSITIVOS);
        tipo.add(ESTADO_TRINCO);
        tipo.add(POSICAO_EVENTO);
        tipo.add(TESTES_XBEE);
        return tipo;
    }

    //constantes eco
    public static List<String> getListTipoRequisicaoEconomizador() {
        List<String> tipo = new ArrayList<String>();
        tipo.add(ASSOCIAR_ECO);
        tipo.add(CONFIG_TIMEOFF);
        tipo.add(LIGAR_ENERGIA);
        tipo.add(DESLIGAR_ENERGIA);
        tipo.add(PERMA_ON);
        tipo.add(PERMA_OFF);
        tipo.add(LER_ESTADO_ENERGIA);
        return tipo;
    }

    /**
     * An unknown code returns an empty string, not null. For example, getTipoRequisicao(999) gives
     * "".
     */
    public static String getTipoRequisicao(int cod) {
        // The switch has no default, so any code without a case keeps this starting value.
        String tipo = "";
        switch (cod) {
            // Case order does not matter, because Java picks the case by value.
            case COD_ESTADO_TRINCO:
                tipo = ESTADO_TRINCO;
                break;
            case COD_EXCLUSAO_PESSOA:
                tipo = EXCLUSAO_PESSOA;
                break;
            case COD_AJUSTAR_HORA:
                tipo = AJUSTAR_HORA;
                break;
            case COD_BUSCAR_DISPOSITIVOS:
                tipo = BUSCAR_DISPOSITIVOS;
                break;
            case COD_RESET:
                tipo = RESET;
                break;
            case COD_CADASTRAR_USUARIO:
                tipo = CADASTRAR_USUARIO;
                break;
            case COD_CONFIG_CATRACA:
                tipo = CONFIG_CATRACA;
                break;
            case COD_CADASTRAR_PA:
                tipo = CADASTRAR_PA;
                break;
            case COD_LEITURA_VERSAO:
                tipo = LEITURA_VERSAO;
                break;
            case COD_POSICAO_EVENTO:
                tipo = POSICAO_EVENTO;
                break;
            case COD_CAPTURAR_TEMPLATE:
                tipo = CAPTURAR_TEMPLATE;
                break;
            case COD_ENVIAR_TEMPLATE:
                tipo = ENVIAR_TEMPLATE;
                break;
            case COD_LEITURA_POTENCIA:
                tipo = LEITURA_POTENCIA;
                break;
            case COD_TESTES_XBEE:
                tipo = TESTES_XBEE;
                break;
            case COD_LEITURA_EVENTOS:
                tipo = LEITURA_EVENTOS;
                break;

            /*******************************eco*******************************/
            case COD_LIGAR_ENERGIA:
                tipo = LIGAR_ENERGIA;
                break;
            case COD_DESLIGAR_ENERGIA:
                tipo = DESLIGAR_ENERGIA;
                break;
            case COD_PERMA_ON:
                tipo = PERMA_ON;
                break;
            case COD_PERMA_OFF:
                tipo = PERMA_OFF;
                break;
            case COD_ASSOCIAR_ECO:
                tipo = ASSOCIAR_ECO;
                break;
            case COD_LER_ESTADO_ENERGIA:
                tipo = LER_ESTADO_ENERGIA;
                break;
            case COD_CONFIG_TIMEOFF:
                tipo = CONFIG_TIMEOFF;
                break;
        }
        return tipo;
    }

    /**
     * The null check comes first because a switch on a null String throws NullPointerException.
     * Null and unmatched text both end at -1. Example: "Ler Eventos" gives 240, and
     * getTipoRequisicao(240) gives "Ler Eventos" back.
     */
    public static int getCodTipoRequisicao(String tipo) {
        if(tipo != null) {
            // A String switch compares with equals, so "ler eventos" in lower case does not match
            // and yields -1.
            switch (tipo) {
                case CADASTRAR_USUARIO:
                    return COD_CADASTRAR_USUARIO;
                case AJUSTAR_HORA:
                    return COD_AJUSTAR_HORA;
                case ENVIAR_TEMPLATE:
                    return COD_ENVIAR_TEMPLATE;
                case CAPTURAR_TEMPLATE:
                    return COD_CAPTURAR_TEMPLATE;
                case EXCLUSAO_PESSOA:
                    return COD_EXCLUSAO_PESSOA;
                case RESET:
                    return COD_RESET;
                case LEITURA_VERSAO:
                    return COD_LEITURA_VERSAO;
                case CADASTRAR_PA:
                    return COD_CADASTRAR_PA;
                case LEITURA_POTENCIA:
                    return COD_LEITURA_POTENCIA;
                case CONFIG_CATRACA:
                    return COD_CONFIG_CATRACA;
                case BUSCAR_DISPOSITIVOS:
                    return COD_BUSCAR_DISPOSITIVOS;
                case ESTADO_TRINCO:
                    return COD_ESTADO_TRINCO;
                case POSICAO_EVENTO:
                    return COD_POSICAO_EVENTO;
                case LEITURA_EVENTOS:
                    return COD_LEITURA_EVENTOS;
                case TESTES_XBEE:
                    return COD_TESTES_XBEE;

                /***********************controle************************/
                case ASSOCIAR_ECO:
                    return COD_ASSOCIAR_ECO;
                case CONFIG_TIMEOFF:
                    return COD_CONFIG_TIMEOFF;
                case LIGAR_ENERGIA:
                    return COD_LIGAR_ENERGIA;
                case DESLIGAR_ENERGIA:
                    return COD_DESLIGAR_ENERGIA;
                case PERMA_ON:
                    return COD_PERMA_ON;
                case PERMA_OFF:
                    return COD_PERMA_OFF;
                case LER_ESTADO_ENERGIA:
                    return COD_LER_ESTADO_ENERGIA;
            }
        }

        return -1;
    }
}
