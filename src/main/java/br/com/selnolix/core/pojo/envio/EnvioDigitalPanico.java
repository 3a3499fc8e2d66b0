/*
 * Panic fingerprint command. After the base checks, it requires an identifier and a fingerprint,
 * then returns the fingerprint's own validation result.
 */
package br.com.selnolix.core.pojo.envio;

import br.com.selnolix.core.pojo.commom.Digital;
import br.com.selnolix.core.pojo.commom.Envio;
import br.com.selnolix.core.util.Erros;

public class EnvioDigitalPanico extends Envio {

    private Digital digital;
    private Long identificador;

    @Override
    public int getCodigoValidacao() {
        int retorno = super.getCodigoValidacao();
        if (retorno != 0) {
            return retorno;
        }
        if (identificador == null) {
            return Erros.COD_IDENTIFICADOR_OBRIGATORIO;
        }
        // The identifier must lie between 1 and 999999999, so it has at most nine digits; 0 and
        // 1000000000 are both rejected, each with a different code.
        if (identificador < 1) {
            return Erros.COD_IDENTIFICADOR_MENOR_IGUAL_ZERO;
        } else if (identificador > 999999999) {
            return Erros.COD_IDENTIFICADOR_TAMANHO_EXCEDIDO;
        }
        if (digital == null) {
            return Erros.COD_DIGITAL_OBRIGATORIA;
        }
        // Reached only when everything above has passed, so the fingerprint's code (0 or a
        // template error) is the final answer.
        return digital.getCodigoValidacao();
    }

    public Digital getDigital() {
        return digital;
    }

    public void setDigital(Digital digital) {
        this.digital = digital;
    }

    public Long getIdentificador() {
        return identificador;
    }

    public void setIdentificador(Long identificador) {
        this.identificador = identificador;
    }

    @Override
    public String toString() {
        return "ENVIO DIGITAL DE PANICO";
    }
   
}
