/*
 * Turnstile configuration command. After the base checks, it requires a known model and turn
 * direction, and getConfiguracao folds the two into one code.
 */
package br.com.selnolix.core.pojo.envio;

import br.com.selnolix.core.pojo.commom.Envio;
import br.com.selnolix.core.util.Erros;

public class EnvioConfiguracaoCatraca extends Envio {

    public static final int SENTIDO_DUPLO = 1;
    public static final int SENTIDO_HORARIO = 2;
    public static final int SENTIDO_ANTI_HORARIO = 3;
    public static final int CATRACA = 1;
    public static final int CATRACA_COM_COFRE = 2;
    public static final int UPM_GIRO_DUPLO = 0;
    public static final int UPM_ANTI_HORARIO = 1;
    public static final int UPM_HORARIO = 2;
    /**
     * The safe variants are the plain codes plus 16; for example, UPM_HORARIO 2 becomes
     * UPM_HORARIO_COFRE 18.
     */
    public static final int UPM_GIRO_DUPLO_COFRE = 16;
    public static final int UPM_ANTI_HORARIO_COFRE = 17;
    public static final int UPM_HORARIO_COFRE = 18;
    /**
     * Both fields start null, and validation reports each missing field with its own code.
     */
    private Integer modelo;
    private Integer sentidoGiro;

    @Override
    public int getCodigoValidacao() {
        int codigoErro = super.getCodigoValidacao();
        if (codigoErro != 0) {
            return codigoErro;
        }
        if (modelo == null) {
            return Erros.COD_MODELO_NULO;
        } else if (modelo != CATRACA && modelo != CATRACA_COM_COFRE) {
            return Erros.COD_MODELO_DESCONHECIDO;
        }
        if (sentidoGiro == null) {
            return Erros.COD_SENTIDO_GIRO_NULO;
        } else if (sentidoGiro != SENTIDO_DUPLO && sentidoGiro != SENTIDO_HORARIO && sentidoGiro != SENTIDO_ANTI_HORARIO) {
            return Erros.COD_SENTIDO_GIRO_DESCONHECIDO;
        }
        return 0;
    }

    public Integer getSentidoGiro() {
        return sentidoGiro;
    }

    public void setSentidoGiro(Integer sentidoGiro) {
        this.sentidoGiro = sentidoGiro;
    }

    public Integer getModelo() {
        return modelo;
    }

    public void setModelo(Integer modelo) {
        this.modelo = modelo;
    }

    /**
     * Utilizar este para obter a especificacao da catraca, o metodo get modelo
     * e get sentido giro sao auxiliares
     *
     * @return Retorna valor referente a configuracao da upm
     */
    public Integer getConfiguracao() {
        // Needs both fields to be non-null, as validation ensures; a null would throw
        // NullPointerException on unboxing.
        if (modelo == CATRACA_COM_COFRE) {
            if (sentidoGiro == SENTIDO_ANTI_HORARIO) {
                return EnvioConfiguracaoCatraca.UPM_ANTI_HORARIO_COFRE;
            } else if (sentidoGiro == SENTIDO_HORARIO) {
                return EnvioConfiguracaoCatraca.UPM_HORARIO_COFRE;
            }
            // Model 2 with direction 3 gives 17, and with direction 2 gives 18; any other
            // direction, including 1, falls through to 16.
            return EnvioConfiguracaoCatraca.UPM_GIRO_DUPLO_COFRE;
        } else {
            if (sentidoGiro == SENTIDO_ANTI_HORARIO) {
                return EnvioConfiguracaoCatraca.UPM_ANTI_HORARIO;
            } else if (sentidoGiro == SENTIDO_HORARIO) {
                return EnvioConfiguracaoCatraca.UPM_HORARIO;
            }
            // Any model other than 2 takes this branch: direction 3 gives 1, direction 2 gives 2,
            // and anything else gives 0.
            return EnvioConfiguracaoCatraca.UPM_GIRO_DUPLO;
        }
    }

    @Override
    public String toString() {
        return "CONFIGURAR CATRACA";
    }

}
