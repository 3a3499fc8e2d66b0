/*
 * Holds a target Dispositivo and the int values to send to it, as read by TCPHandler.enviar().
 */
package br.com.selnolix.core.tcp;

import br.com.selnolix.core.pojo.commom.Dispositivo;

public class EnvioTCP {

    private Dispositivo destino;
    private int[] conteudo;

    public EnvioTCP(Dispositivo destino, int[] conteudo, boolean esperaResposta) {
        this.destino = destino;
        this.conteudo = conteudo;
    }

    public Dispositivo getDestino() {
        return destino;
    }

    public int[] getConteudo() {
        return conteudo;
    }
}
