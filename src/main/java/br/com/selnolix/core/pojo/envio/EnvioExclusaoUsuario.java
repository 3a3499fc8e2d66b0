/*
 * User-removal command whose identifier rules depend on the firmware version. Version 4 or above
 * delegates to a card check; older or unknown versions require a positive number of at most nine
 * digits.
 */
package br.com.selnolix.core.pojo.envio;

import br.com.selnolix.core.pojo.commom.Envio;
import br.com.selnolix.core.util.Erros;
import br.com.selnolix.core.util.Utils;

public class EnvioExclusaoUsuario extends Envio {

    /**
     * Kept as a String so that both the card check and the numeric parse can read it.
     */
    private String identificador;

    @Override
    public int getCodigoValidacao() {
        int retorno = super.getCodigoValidacao();
        if (retorno != 0) {
            return retorno;
        }
        // A null version counts as older firmware, so the numeric rules apply.
        if (super.getVersaoFirmware() != null && super.getVersaoFirmware() >= 4) {
            return Utils.validaCartaoObrigatorio(identificador);
        }
        if (identificador == null) {
            return Erros.COD_IDENTIFICADOR_OBRIGATORIO;
        }
        // For older firmware the identifier must be numeric; any other value is an invalid
        // identifier (111).
        Long identificadorLong;
        try {
            // Long.parseLong accepts leading zeros, so "0012" becomes 12 and passes, while
            // "1000000000" parses but fails the size check below.
            identificadorLong = Long.parseLong(identificador);
        } catch (NumberFormatException e) {
            return Erros.COD_IDENTIFICADOR_INVALIDO;
        }
        if (identificadorLong < 1) {
            return Erros.COD_IDENTIFICADOR_MENOR_IGUAL_ZERO;
        } else if (identificadorLong > 999999999) {
            return Erros.COD_IDENTIFICADOR_TAMANHO_EXCEDIDO;
        }
        
        return 0;
    }

    public String getIdentificador() {
        return identificador;
    }

    public void setIdentificador(String identificador) {
        this.identificador = identificador;
    }

    @Override
    public String toString() {
        return "EXCLUSAO USUARIO";
    }
    
}
