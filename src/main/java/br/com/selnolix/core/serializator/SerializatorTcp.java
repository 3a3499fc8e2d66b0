/*
 * Builds frames for TCP devices, mostly as byte arrays rather than int arrays, using the byte
 * overloads of Utils.merge, longToByteArray and calcularTamanhoEChecksum. Command codes and
 * payload layouts match the int versions in Serializator and SerializatorCatraca, with the time
 * payload taken from Utils.horaTcp. User registration is the exception: it returns an int array
 * built with Conversor.converterUsuario and is not split into blocks, unlike the lock version.
 */
package br.com.selnolix.core.serializator;

import br.com.selnolix.core.pojo.envio.EnvioUsuario;
import br.com.selnolix.core.util.Conversor;
import br.com.selnolix.core.util.Utils;

public class SerializatorTcp {

    public static byte[] createStreamConfigurarHora(){
        byte[] bytes = new byte[4];
        bytes[0] = (byte)0x02;
        // Java bytes are signed, so codes above 0x7F such as 0xA0 are stored as negative values
        // (-96) but keep the same bit pattern.
        bytes[3] = (byte)0xA0;
        byte[]requisicao = bytes;
        requisicao = Utils.merge(requisicao, Utils.horaTcp());
        requisicao = Utils.calcularTamanhoEChecksum(requisicao);
        return requisicao;
    }
    
    public static byte[] createStreamConfigurarCatracaTemplate(byte configuracao){
        byte[] bytes = new byte[5];
        bytes[0] = (byte)0x02;
        bytes[3] = (byte)0xF5;
        bytes[4] = configuracao;
        byte[]requisicao = bytes;
        requisicao = Utils.calcularTamanhoEChecksum(requisicao);
        return requisicao;
    }

    public static byte[] createStreamReset(){
        byte[] bytes = new byte[4];
        bytes[0] = (byte)0x02;
        bytes[3] = (byte)0xF3;
        byte[]requisicao = bytes;
        // getBytes uses the platform default charset.
        requisicao = Utils.merge(requisicao, "rwzlockcomp".getBytes());
        requisicao = Utils.calcularTamanhoEChecksum(requisicao);
        return requisicao;
    }
    
    public static byte[] createStreamEventos(long ultimoEvento){
        byte[] bytes = new byte[4];
        bytes[0] = (byte)0x02;
        bytes[3] = (byte)0xF0;
        byte[]requisicao = bytes;            
        // Negative input is passed on here, unlike in the int version: -1 sends 0, and 41 sends
        // 42.
        requisicao = Utils.merge(requisicao, Utils.longToByteArray((ultimoEvento+1),  4));
        requisicao = Utils.calcularTamanhoEChecksum(requisicao);
        return requisicao;
    }

    public static byte[] createStreamEventos(int atual, int ultimo, boolean confirmar){
        byte[] bytes = new byte[4];
        bytes[0] = (byte)0x02;
        bytes[3] = (byte)0xF0;
        byte[]requisicao = bytes;
        // The flag is inverted as in the int version: confirmar=true sends 0x00.
        requisicao = Utils.merge(requisicao, 
                Utils.longToByteArray(atual,2),
                Utils.longToByteArray(ultimo,2),
                new byte[]{(byte)(confirmar?0x00:0x01)});
        requisicao = Utils.calcularTamanhoEChecksum(requisicao);
        return requisicao;
    }

    public static int[] createStreamCadastroUsuario(EnvioUsuario envioUsuario, int tipoDispositivo) {
        int[] bytes = new int[4];
        bytes[0] = 0x02;
        bytes[3] = 0x70;
        int[] requisicao = bytes;
        requisicao = Utils.merge(requisicao, Conversor.converterUsuario(envioUsuario, tipoDispositivo));
        requisicao = Utils.calcularTamanhoEChecksum(requisicao);
        return requisicao;
    }

}
