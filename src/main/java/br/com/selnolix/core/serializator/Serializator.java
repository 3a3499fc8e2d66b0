/*
 * Builds the int-array request frames for general device commands. Each method fills a zeroed
 * header and appends any payload with Utils.merge, usually from a Conversor helper. The result
 * then goes through Utils.calcularTamanhoEChecksum, and the array it returns is the frame. All
 * methods are static and share no state, so they may be called in any order.
 */
package br.com.selnolix.core.serializator;

import br.com.selnolix.core.pojo.envio.EnvioDigital;
import br.com.selnolix.core.util.Conversor;
import br.com.selnolix.core.util.Utils;

// Quadros de comando: posição 0 fixa em 0x02, posição 3 com o código do comando.
public class Serializator {

    /**
     * Five-position acknowledgement frame; the caller's sequence number sits in the payload
     * position and is stored as given, with no range check.
     */
    public static int[] createStreamACK(int sequencia){
        int[] bytes = new int[5];
        bytes[0] = 0x02;
        bytes[3] = 0x05;
        bytes[4] = sequencia;
        int[]requisicao = Utils.calcularTamanhoEChecksum(bytes);
        return requisicao;
    }

    public static int[] createStreamReset(){
        int[] bytes = new int[4];
        bytes[0] = 0x02;
        bytes[3] = 0xF3;
        int[]requisicao = bytes;
        // The payload is whatever Conversor.toIntArray returns for the fixed text, placed right
        // after the four header positions.
        requisicao = Utils.merge(requisicao, Conversor.toIntArray("rwzlockcomp"));
        requisicao = Utils.calcularTamanhoEChecksum(requisicao);
        return requisicao;
    }

    public static int[] createStreamConfigurarHora(){
        int[] bytes = new int[4];
        bytes[0] = 0x02;
        bytes[3] = 0xA0;
        int[]requisicao = bytes;
        // Takes no argument: the time payload comes entirely from Conversor.converterHora.
        requisicao = Utils.merge(requisicao, Conversor.converterHora());
        requisicao = Utils.calcularTamanhoEChecksum(requisicao);
        return requisicao;
    }

    public static int[] createStreamLerVersaoFirmware(){
        int[] bytes = new int[4];
        bytes[0] = 0x02;
        bytes[3] = 0xF2;
        int[]requisicao = bytes;
        // No payload: the four-position header alone goes to the checksum step.
        requisicao = Utils.calcularTamanhoEChecksum(requisicao);
        return requisicao;
    }

    public static int[] createStreamEventos(long ultimoEvento){
        // A negative last-event number is treated as 0, so the request asks for event 1; e.g. 41
        // asks for 42.
        if(ultimoEvento < 0){
            ultimoEvento = 0;
        }
        int[] bytes = new int[4];
        bytes[0] = 0x02;
        bytes[3] = 0xF0;
        int[]requisicao = bytes;            
        // The requested number, ultimoEvento + 1, is written in 4 positions by
        // Utils.longToIntArray.
        requisicao = Utils.merge(requisicao, Utils.longToIntArray((ultimoEvento+1),  4));
        requisicao = Utils.calcularTamanhoEChecksum(requisicao);
        return requisicao;
    }

    public static int[] createStreamEventos(int atual, int ultimo, boolean confirmar){
        int[] bytes = new int[4];
        bytes[0] = 0x02;
        bytes[3] = 0xF0;
        int[]requisicao = bytes;
        // The payload is the current and last index in 2 positions each, then one inverted flag:
        // confirmar=true sends 0x00 and false sends 0x01.
        requisicao = Utils.merge(requisicao, 
                Utils.longToIntArray(atual,2),
                Utils.longToIntArray(ultimo,2),
                new int[]{confirmar?0x00:0x01});
        requisicao = Utils.calcularTamanhoEChecksum(requisicao);
        return requisicao;
    }

    public static int[] createStreamRespostaEventoNaoSolicitado(){
        // Fixed nine-position reply with only positions 5 and 7 set to 1 besides the header; it
        // takes no input and is the same on every call.
        int[] bytes = new int[9];
        bytes[0] = 0x02;
        bytes[3] = 0xF6;
        bytes[5] = 0x01;
        bytes[7] = 0x01;
        int[]requisicao = bytes;            
        requisicao = Utils.calcularTamanhoEChecksum(requisicao);
        return requisicao;
    }

    public static int[] createStreamDigital(EnvioDigital envioDigital,int tipoDispositivo){
        int[] bytes = new int[4];
        bytes[0] = 0x02;
        // Command 0x71 is also used by SerializatorControlador.createStreamDigital, which differs
        // only in the payload converter.
        bytes[3] = 0x71;
        int[]protocolo = bytes;            
        protocolo = Utils.merge(protocolo, Conversor.converterEnvioDigital(envioDigital,tipoDispositivo));
        protocolo = Utils.calcularTamanhoEChecksum(protocolo);
        return protocolo;
    }
    
}
