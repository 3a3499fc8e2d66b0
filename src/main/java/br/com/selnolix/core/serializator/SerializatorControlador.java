/*
 * Builds the controller command frames with the same header, payload and checksum pattern as
 * Serializator. 0x77 has no payload, while 0x82 and 0x71 append the positions Conversor produces
 * for the given device type.
 */
package br.com.selnolix.core.serializator;

import br.com.selnolix.core.pojo.envio.EnvioDigitalPanico;
import br.com.selnolix.core.pojo.envio.EnvioExclusaoUsuario;
import br.com.selnolix.core.util.Conversor;
import br.com.selnolix.core.util.Utils;

public class SerializatorControlador {
    
    public static int[] createStreamCapturarTemplate() {
        int[] bytes = new int[4];
        bytes[0] = 0x02;
        bytes[3] = 0x77;
        int[] requisicao = bytes;
        requisicao = Utils.calcularTamanhoEChecksum(requisicao);
        return requisicao;
    }

    public static int[] createStreamExcluirUsuario(EnvioExclusaoUsuario envioExclusaoUsuario,int tipoDispositivo) {
        int[] bytes = new int[4];
        bytes[0] = 0x02;
        bytes[3] = 0x82;
        int[] requisicao = bytes;
        // Same command code 0x82 and converter as
        // SerializatorFechadura.createStreamExcluirUsuario, so both produce identical frames for
        // the same input.
        requisicao = Utils.merge(requisicao, Conversor.converterEnvioExclusao(envioExclusaoUsuario,tipoDispositivo));
        requisicao = Utils.calcularTamanhoEChecksum(requisicao);
        return requisicao;
    }

    public static int[] createStreamDigital(EnvioDigitalPanico envioDigital,int tipoDispositivo) {
        int[] bytes = new int[4];
        bytes[0] = 0x02;
        bytes[3] = 0x71;
        int[] cabecalho = bytes;
        // The payload comes from the panic variant of the converter; the header is the same 0x71
        // used for plain digital frames.
        cabecalho = Utils.merge(cabecalho, Conversor.converterEnvioDigitalPanico(envioDigital,tipoDispositivo));
        cabecalho = Utils.calcularTamanhoEChecksum(cabecalho);
        return cabecalho;
    }
    
}
