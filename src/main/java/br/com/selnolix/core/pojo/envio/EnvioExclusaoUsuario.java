package br.com.selnolix.core.pojo.envio;

import br.com.selnolix.core.pojo.commom.Envio;
import br.com.selnolix.core.util.Utils;

/**
 * User deletion; the identifier rules depend on the firmware protocol version.
 */
public class EnvioExclusaoUsuario extends Envio {

    private String identificador;

    @Override
    public int getCodigoValidacao() {
        int retorno = super.getCodigoValidacao();
        if (retorno != 0) {
            return retorno;
        }
        // Firmware 4.0 or higher uses the card validation rule.
        if (super.getVersaoFirmware() != null && super.getVersaoFirmware() >= 4) {
            return Utils.validaCartaoObrigatorio(identificador);
        }
        if (identificador == null) {
            return 171;
        }
        // For older firmware the identifier must be numeric; any other value is an invalid
        // identifier (111).
        Long identificadorLong;
        try {
            identificadorLong = Long.parseLong(identificador);
        } catch (NumberFormatException e) {
            return 111;
        }
        if (identificadorLong < 1) {
            return 172;
        } else if (identificadorLong > 999999999) {
            return 173;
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
