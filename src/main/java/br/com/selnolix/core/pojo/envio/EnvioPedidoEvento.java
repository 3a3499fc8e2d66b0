/*
 * Event-request command that adds a starting position to the base checks and reports any base
 * error first.
 */
package br.com.selnolix.core.pojo.envio;

import br.com.selnolix.core.pojo.commom.Envio;
import br.com.selnolix.core.util.Erros;

public class EnvioPedidoEvento extends Envio {

    public static final int NUM_EVENTOS_PACOTE = 10;
    /**
     * Null until set, which validation rejects with its own code.
     */
    private Long posicao;

    public Long getPosicao() {
        return posicao;
    }

    public void setPosicao(Long posicao) {
        this.posicao = posicao;
    }

    @Override
    public int getCodigoValidacao() {
        int codigoErro = super.getCodigoValidacao();
        if (codigoErro == 0) {
            if (getPosicao() == null) {
                return Erros.COD_POSICAO_OBRIGATORIA;
            }
            // Unlike the id, zero is allowed here, so a request may start at position 0; only
            // negative positions fail.
            if (getPosicao() < 0) {
                return Erros.COD_POSICAO_MENOR_ZERO;
            }
            return 0;
        }
        return codigoErro;
    }

    @Override
    public String toString() {
        return "PEDIDO EVENTOS";
    }
 
}
