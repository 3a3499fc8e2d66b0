/*
 * Command-status query that validates only the id, skipping the base equipment check, and includes
 * that id in its text.
 */
package br.com.selnolix.core.pojo.envio;

import br.com.selnolix.core.pojo.commom.Envio;
import br.com.selnolix.core.util.Erros;

public class EnvioStatusComando extends Envio {

    @Override
    public int getCodigoValidacao() {
        if (getId() == null) {
            return Erros.COD_ID_OBRIGATORIO;
        }
        if (getId() < 1) {
            return Erros.COD_ID_MENOR_IGUAL_ZERO;
        }
        return 0;
    }

  
    @Override
    public String toString() {
        return "LEITURA STATUS COMANDO ID = " + getId();
    }
  
}
