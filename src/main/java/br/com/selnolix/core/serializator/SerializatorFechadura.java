/*
 * Builds the lock user frames: registration (0x70) with the lock-specific user converter, and
 * deletion (0x82) with the shared deletion converter.
 */
package br.com.selnolix.core.serializator;

import br.com.selnolix.core.pojo.envio.EnvioExclusaoUsuario;
import br.com.selnolix.core.pojo.envio.EnvioUsuario;
import br.com.selnolix.core.util.Conversor;
import br.com.selnolix.core.util.Utils;

public class SerializatorFechadura {

    public static int[][] createStreamCadastroUsuario(EnvioUsuario envioUsuario, int tipoDispositivo) {
        int[] bytes = new int[4];
        bytes[0] = 0x02;
        bytes[3] = 0x70;
        int[] requisicao = bytes;
        requisicao = Utils.merge(requisicao, Conversor.converterUsuarioFechadura(envioUsuario, tipoDispositivo));
        // calcularTamanhoEChecksum runs over the whole frame before the split, so its result
        // covers all blocks together, not each one.
        requisicao = Utils.calcularTamanhoEChecksum(requisicao);
        // divide o quadro em blocos de 64 posições
        return Utils.split(requisicao, 64);
    }

    public static int[] createStreamExcluirUsuario(EnvioExclusaoUsuario envioExclusaoUsuario, int tipoDispositivo) {
        int[] bytes = new int[4];
        bytes[0] = 0x02;
        bytes[3] = 0x82;
        int[] requisicao = bytes;
        // Gives the same frame as SerializatorControlador.createStreamExcluirUsuario for equal
        // input.
        requisicao = Utils.merge(requisicao, Conversor.converterEnvioExclusao(envioExclusaoUsuario, tipoDispositivo));
        requisicao = Utils.calcularTamanhoEChecksum(requisicao);
        return requisicao;
    }

}
