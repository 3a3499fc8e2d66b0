package br.com.selnolix.core.pojo.envio;

import br.com.selnolix.core.pojo.commom.Envio;

/**
 * Checks only the id, since it queries the status of an earlier command.
 */
public class EnvioStatusComando extends Envio {

    @Override
    public int getCodigoValidacao() {
        if (getId() == null) {
            return 150;
        }
        if (getId() < 1) {
            return 151;
        }
        return 0;
    }

  
    @Override
    public String toString() {
        return "LEITURA STATUS COMANDO ID = " + getId();
    }
  
}
