/*
 * Defines the event types reported by devices, each with a code from 100 to 150, and translates
 * raw device event numbers into them. The two static lookups are separate because one raw number
 * can mean different events on each device: raw 1 is LIBERACAO_SENTIDO_ANTI_HORARIO from the
 * controller but FORA_FAIXA_HORARIO from the lock. Any raw number without a case becomes
 * NAO_RECONHECIDO, so neither lookup returns null.
 */
package br.com.selnolix.core.util;

public enum TipoEvento {

    /**
     * Codes run from 100 to 150 in declaration order with no gaps, so here each codigo equals
     * ordinal() plus 100. This code is the value exposed by getCodigo, not the raw device number.
     */
    LIBERACAO(100),
    FORA_FAIXA_HORARIO(101),
    DATA_LIMITE_EXCEDIDA(102),
    DUPLA_ENTRADA_SAIDA(103),
    ANTES_PERIODO_ACESSO(104),
    DEPOIS_PERIODO_ACESSO(105),
    FORA_PERIODO_ACESSO(106),
    CARTAO_INVALIDO(107),
    DIGITAL_INVALIDA(108),
    ULTIMO_EVENTO(109),
    NIVEL_BATERIA(110),
    DISPOSITIVO_ENCONTRADO(111),
    EVENTO_DESPREZADO(112),
    ENERGIA_ON(113),
    ENERGIA_OFF(114),
    BLOQUEIO_TRINCO(115),
    ENERGIA_TURNING(116),
    MODO_PERMANENTE(117),
    LIBERACAO_SENTIDO_ANTI_HORARIO(118),
    LIBERACAO_SENTIDO_HORARIO(119),
    LIBERACAO_USUARIO_MESTRE(120),
    LIBERACAO_BOTOEIRA(121),
    LIBERACAO_CAMPAINHA(122),
    ACESSO_SENTIDO_HORARIO(123),
    ACESSO_SENTIDO_ANTI_HORARIO(124),

    MATRICULA_DESCONHECIDA(125),
    INTERTRAVAMENTO(126),
    FALTA_PAGAMENTO(127),
    DUPLA_ENTRADA(128),
    DUPLA_SAIDA(129),
    ENTRADA_SEM_SAIDA(130),
    SAIDA_SEM_ENTRADA(131),
    GIRO_SENTIDO_BLOQUEADO(132),
    TEMPO_EXCEDIDO_ACESSO(133),

    ALARME_PORTA_ABERTA(134),
    CHAVE_TAMPER_ABERTA(135),
    CHAVE_TAMPER_FECHADA(136),
    PORTA_ABERTA(137),

    PANICO(138),
    LIBERACAO_PANICO(139),
    LIBERACAO_SENTIDO_ANTI_HORARIO_PANICO(140),
    LIBERACAO_SENTIDO_HORARIO_PANICO(141),
    LIBERACAO_USUARIO_MESTRE_PANICO(142),
    FORA_FAIXA_HORARIO_PANICO(143),
    FORA_PERIODO_ACESSO_PANICO(144),
    FALTA_PAGAMENTO_PANICO(145),



    ERRO_ENVIO_SMS(146),
    ERRO_ENVIO_EMAIL(147),
    NAO_RECONHECIDO(148),
    ENTRADA(149),
    SAIDA(150);


    /**
     * Set once by the constructor. Enum constants are shared single instances, so the value is the
     * same wherever the constant is used.
     */
    private int codigo;

    TipoEvento(int codigo) {
        this.codigo = codigo;
    }

    public int getCodigo() {
        return codigo;
    }

    /**
     * Tabela de eventos que vem do controlador de acesso
     */
    public static TipoEvento getTipoEventoControlador(int codigo) {

        // Raw numbers come in groups: 0-5, 20-21, 40-52, 70-73, 128-131 and 172-174. A number
        // between groups, such as 6 or 60, falls to the default. Example: 46 gives
        // FALTA_PAGAMENTO, whose getCodigo is 127.
        switch (codigo) {
            /**
             * Liberação
             */
            case 0:
                return TipoEvento.LIBERACAO;
            case 1:
                return TipoEvento.LIBERACAO_SENTIDO_ANTI_HORARIO;
            case 2:
                return TipoEvento.LIBERACAO_SENTIDO_HORARIO;
            case 3:
                return TipoEvento.LIBERACAO_USUARIO_MESTRE;
            case 4:
                return TipoEvento.LIBERACAO_BOTOEIRA;
            case 5:
                return TipoEvento.LIBERACAO_CAMPAINHA;

            /**
             * Giro
             */
            case 20:
                return TipoEvento.ACESSO_SENTIDO_HORARIO;
            case 21:
                return TipoEvento.ACESSO_SENTIDO_ANTI_HORARIO;

            /**
             * Bloqueios
             */
            case 40:
                return TipoEvento.DIGITAL_INVALIDA;
            case 41:
                return TipoEvento.CARTAO_INVALIDO;
            case 42:
                return TipoEvento.MATRICULA_DESCONHECIDA;
            case 43:
                return TipoEvento.INTERTRAVAMENTO;
            case 44:
                return TipoEvento.FORA_PERIODO_ACESSO;
            case 45:
                return TipoEvento.FORA_FAIXA_HORARIO;
            case 46:
                return TipoEvento.FALTA_PAGAMENTO;
            case 47:
                return TipoEvento.DUPLA_ENTRADA;
            case 48:
                return TipoEvento.DUPLA_SAIDA;
            case 49:
                return TipoEvento.ENTRADA_SEM_SAIDA;
            case 50:
                return TipoEvento.SAIDA_SEM_ENTRADA;
            case 51:
                return TipoEvento.GIRO_SENTIDO_BLOQUEADO;
            case 52:
                return TipoEvento.TEMPO_EXCEDIDO_ACESSO;

            /**
             * Alarmes
             */
            case 70:
                return TipoEvento.ALARME_PORTA_ABERTA;
            case 71:
                return TipoEvento.CHAVE_TAMPER_ABERTA;
            case 72:
                return TipoEvento.CHAVE_TAMPER_FECHADA;
            case 73:
                return TipoEvento.PORTA_ABERTA;

            /**
             * Liberação pânico
             */
            case 128:
                // Each panic case here is exactly 128 above its ordinary case. For example, 0
                // gives LIBERACAO and 128 gives LIBERACAO_PANICO, and 3 and 131 pair the same way.
                return TipoEvento.LIBERACAO_PANICO;
            case 129:
                return TipoEvento.LIBERACAO_SENTIDO_ANTI_HORARIO_PANICO;
            case 130:
                return TipoEvento.LIBERACAO_SENTIDO_HORARIO_PANICO;
            case 131:
                return TipoEvento.LIBERACAO_USUARIO_MESTRE_PANICO;

            /**
             * Bloqueios pânico
             */
            case 172:
                // The same 128 offset holds for the blocks: 44, 45 and 46 pair with 172, 173 and
                // 174.
                return TipoEvento.FORA_PERIODO_ACESSO_PANICO;
            case 173:
                return TipoEvento.FORA_FAIXA_HORARIO_PANICO;
            case 174:
                return TipoEvento.FALTA_PAGAMENTO_PANICO;


            /**
             * Evento não mapeado
             */
            default:
                // Catches every unlisted value, including negative numbers.
                return TipoEvento.NAO_RECONHECIDO;
        }

    }

    /**
     * Tabela de eventos que vem da fechadura
     */
    public static TipoEvento getTipoEventoFechadura(int codigo) {

        // Lock table. Cases 1-17 leave out 6 and 12, which fall to the default. Cases 40, 41 and
        // 45 repeat the controller's meanings, so lock raw 5 and raw 41 both give CARTAO_INVALIDO,
        // and raw 7 and raw 40 both give DIGITAL_INVALIDA.
        switch (codigo) {
            /**
             * Liberação
             */
            case 0:
                return TipoEvento.LIBERACAO;

            /**
             * Bloqueios e demais eventos
             */
            case 1:
                return TipoEvento.FORA_FAIXA_HORARIO;
            case 2:
                // The lock splits access-period failures into after (2) and before (3). The
                // controller reports only FORA_PERIODO_ACESSO, at 44.
                return TipoEvento.DEPOIS_PERIODO_ACESSO;
            case 3:
                return TipoEvento.ANTES_PERIODO_ACESSO;
            case 4:
                return TipoEvento.FALTA_PAGAMENTO;
            case 5:
                return TipoEvento.CARTAO_INVALIDO;
            case 7:
                return TipoEvento.DIGITAL_INVALIDA;
            case 8:
                return TipoEvento.ULTIMO_EVENTO;
            case 9:
                return TipoEvento.NIVEL_BATERIA;
            case 10:
                return TipoEvento.DISPOSITIVO_ENCONTRADO;
            case 11:
                return TipoEvento.EVENTO_DESPREZADO;
            case 13:
                return TipoEvento.ENERGIA_ON;
            case 14:
                return TipoEvento.ENERGIA_OFF;
            case 15:
                return TipoEvento.BLOQUEIO_TRINCO;
            case 16:
                return TipoEvento.ENERGIA_TURNING;
            case 17:
                return TipoEvento.MODO_PERMANENTE;

            /**
             * Bloqueios
             */
            case 40:
                return TipoEvento.DIGITAL_INVALIDA;
            case 41:
                return TipoEvento.CARTAO_INVALIDO;
            case 45:
                return TipoEvento.FORA_FAIXA_HORARIO;
                
            /**
             * Evento não mapeado
             */
            default:
                // As in the controller table, an unknown number maps to NAO_RECONHECIDO instead of
                // null.
                return TipoEvento.NAO_RECONHECIDO;
        }

    }

}
