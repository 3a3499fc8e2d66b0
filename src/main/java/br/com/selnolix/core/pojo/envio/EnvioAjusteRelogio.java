/*
 * Clock-adjust command that adds nothing to Envio except its display name.
 */
package br.com.selnolix.core.pojo.envio;

import br.com.selnolix.core.pojo.commom.Envio;

public class EnvioAjusteRelogio extends Envio {

    @Override
    public String toString() {
        return "AJUSTE RELOGIO";
    }

}
