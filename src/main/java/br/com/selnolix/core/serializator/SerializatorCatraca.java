/*
 * Builds the turnstile configuration frame: command 0xF5 with the single value from
 * EnvioConfiguracaoCatraca.getConfiguracao in position 4, then Utils.calcularTamanhoEChecksum.
 */
package br.com.selnolix.core.serializator;

import br.com.selnolix.core.pojo.envio.EnvioConfiguracaoCatraca;
import br.com.selnolix.core.util.Utils;

public class SerializatorCatraca {
    
    public static int[] createStreamConfigurarCatracaTemplate(EnvioConfiguracaoCatraca envioConfiguracaoCatraca){
        int[] bytes = new int[5];
        bytes[0] = 0x02;
        bytes[3] = 0xF5;
        // The configuration value is stored as given, with no range check.
        bytes[4] = envioConfiguracaoCatraca.getConfiguracao();
        int[]requisicao = bytes;
        requisicao = Utils.calcularTamanhoEChecksum(requisicao);
        return requisicao;
    }
    
}
