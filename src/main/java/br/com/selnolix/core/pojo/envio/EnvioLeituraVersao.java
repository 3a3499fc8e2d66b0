/*
 * Version-read command that differs from Envio only in its display name.
 */
package br.com.selnolix.core.pojo.envio;

import br.com.selnolix.core.pojo.commom.Envio;

public class EnvioLeituraVersao extends Envio {

    @Override
    public String toString() {
        return "LEITURA DE VERSAO";
    }

}
