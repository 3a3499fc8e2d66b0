/*
 * Decodes a lock-latch state reply. The constructor combines two payload bytes into one value and
 * tests it against a pin mask. The result is exposed both as a boolean and as a text label.
 */
package br.com.selnolix.core.packet.fechadura;

import br.com.selnolix.core.packet.Pacote;
import br.com.selnolix.core.util.TipoRequisicao;
import br.com.selnolix.core.util.enumerator.Comando;
import br.com.selnolix.core.util.enumerator.PinoXBEE;
import br.com.selnolix.core.util.Utils;

public class PacoteLerEstadoTrinco extends Pacote {

    private boolean isFechado = true;

    public PacoteLerEstadoTrinco(int[] dados, boolean integro) {
        super(dados);
        // Bytes 4 and 5 form a big-endian 16-bit value; for example, 1 and 2 give 258.
        int val = (dados[4] * 256) + dados[5];
        isFechado = Utils.compararBits(val, PinoXBEE.P1.getValor());
    }

    @Override
    public Integer getCodigoComando() {
        return TipoRequisicao.COD_ESTADO_TRINCO;
    }

    @Override
    public Comando getComando() {
        return Comando.LER_ESTADO_TRINCO;
    }

    public boolean isFechado() {
        return isFechado;
    }

    public String getEstado() {
        if (isFechado) {
            return "fechado";
        }
        return "aberto";
    }

    @Override
    public int getCodigoErro() {
        return 0;
    }

}
