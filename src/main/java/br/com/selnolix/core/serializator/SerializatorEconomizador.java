/*
 * Builds the power-saving command frames, all five positions long, with codes 0xE0 to 0xE5 in
 * position 3. Three carry a value in position 4: the caller's timeout for 0xE0 and 0xE2, and a
 * fixed 1 for 0xE1. The others leave it at 0, so every frame has the same size before the
 * Utils.calcularTamanhoEChecksum step.
 */
package br.com.selnolix.core.serializator;

import br.com.selnolix.core.util.Utils;

public class SerializatorEconomizador {
    
    public static int[] createStreamLigarEconomizador(int timeOut) {
        int[] bytes = new int[5];
        bytes[0] = 0x02;
        bytes[3] = 0xE2;
        // The timeout is stored as given; no range check is made here.
        bytes[4] = timeOut;
        int[] requisicao = bytes;
        requisicao = Utils.calcularTamanhoEChecksum(requisicao);
        return requisicao;
    }
    
    public static int[] createStreamDesligarEconomizador() {
        int[] bytes = new int[5];
        bytes[0] = 0x02;
        bytes[3] = 0xE1;
        bytes[4] = 0x01;
        int[] requisicao = bytes;
        requisicao = Utils.calcularTamanhoEChecksum(requisicao);
        return requisicao;
    }
    
    public static int[] createStreamConfigEconomizador(int timeout) {
        int[] bytes = new int[5];
        bytes[0] = 0x02;
        bytes[3] = 0xE0;
        bytes[4] = timeout;
        int[] requisicao = bytes;
        requisicao = Utils.calcularTamanhoEChecksum(requisicao);
        return requisicao;
    }
    
    public static int[] createStreamAtivarPermaEconomizador() {
        int[] bytes = new int[5];
        bytes[0] = 0x02;
        bytes[3] = 0xE3;
        // Position 4 stays 0: the array is sized 5 though this command sets no argument, as with
        // 0xE4 and 0xE5 below.
        int[] requisicao = bytes;
        requisicao = Utils.calcularTamanhoEChecksum(requisicao);
        return requisicao;
    }
    
    public static int[] createStreamDesativarPermaEconomizador() {
        int[] bytes = new int[5];
        bytes[0] = 0x02;
        bytes[3] = 0xE4;
        int[] requisicao = bytes;
        requisicao = Utils.calcularTamanhoEChecksum(requisicao);
        return requisicao;
    }
    
    public static int[] createStreamLerEstadoEnergia() {
        int[] bytes = new int[5];
        bytes[0] = 0x02;
        bytes[3] = 0xE5;
        int[] requisicao = bytes;
        requisicao = Utils.calcularTamanhoEChecksum(requisicao);
        return requisicao;
    }
    
}
