/*
 * Decodes a battery-level reply from byte 4 of the frame into a percentage. A static check
 * recognises frames of this kind.
 */
package br.com.selnolix.core.packet.fechadura;

import br.com.selnolix.core.packet.Pacote;
import br.com.selnolix.core.util.TipoRequisicao;
import br.com.selnolix.core.util.enumerator.Comando;
import br.com.selnolix.core.util.Utils;

public class PacoteNivelBateria extends Pacote {

    private float nivelDeBateria;

    public PacoteNivelBateria(int[] dados) {
        super(dados);
        // Scales the raw byte before the percentage conversion: 255 gives 3.3*3+0.5 = 10.4, and 0
        // gives 0.5.
        nivelDeBateria = (((dados[4] * 3.3f) / 255f) * 3f) + 0.5f;
        nivelDeBateria = Utils.convert2Percent(nivelDeBateria);
    }

    @Override
    public Integer getCodigoComando() {
        return TipoRequisicao.COD_NIVEL_BATERIA;
    }

    @Override
    public Comando getComando() {
        return Comando.NIVEL_BATERIA;
    }

    public float getNivelDeBateria() {
        return nivelDeBateria;
    }

    @Override
    public int getCodigoErro() {
        return 0;
    }

    /**
     * Matches a 6-byte frame whose fourth byte is the battery level command code.
     */
    public static boolean isNivelBateria(int[] data) {
        // Only bytes 0 to 3 are checked, so bytes 4 and 5 may hold any value.
        if (data.length == 6 && data[0] == 2 && data[1] == 0 && data[2] == 2 && data[3] == TipoRequisicao.COD_NIVEL_BATERIA) {
            return true;
        }
        return false;
    }

}
