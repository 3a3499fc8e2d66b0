package br.com.selnolix.core.pojo.envio;

import br.com.selnolix.core.pojo.commom.Digital;
import br.com.selnolix.core.pojo.commom.Envio;

/**
 * One fingerprint of a user being registered on a lock, sent after the user itself.
 */
public class EnvioDigital extends Envio {

    private Long identificador;
    private Digital digital;

    public Long getIdentificador() {
        return identificador;
    }

    public void setIdentificador(Long identificador) {
        this.identificador = identificador;
    }

    public Digital getDigital() {
        return digital;
    }

    public void setDigital(Digital digital) {
        this.digital = digital;
    }

    @Override
    public String toString() {
        // A fixed label, so the fingerprint data never appears in text built from this object.
        return "ENVIO DIGITAL";
    }

}
