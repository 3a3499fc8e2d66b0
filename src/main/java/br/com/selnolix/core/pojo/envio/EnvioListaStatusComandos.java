/*
 * Lists the commands in processing; validation always passes and needs neither an id nor an
 * equipment.
 */
package br.com.selnolix.core.pojo.envio;

import br.com.selnolix.core.pojo.commom.Envio;

public class EnvioListaStatusComandos extends Envio {

    @Override
    public int getCodigoValidacao() {
        return 0;
    }

    @Override
    public String toString() {
        return "STATUS COMANDOS EM PROCESSAMENTO";
    }

}
