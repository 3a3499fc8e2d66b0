/*
 * Device-list command carrying many equipments. It checks the id, each equipment's own validation,
 * and that no equipment repeats.
 */
package br.com.selnolix.core.pojo.envio;

import br.com.selnolix.core.pojo.commom.Envio;
import br.com.selnolix.core.pojo.commom.Equipamento;
import br.com.selnolix.core.util.Erros;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EnvioListaDispositivo extends Envio {

    private List<Equipamento> equipamentos;

    @Override
    public int getCodigoValidacao() {
        // Does not call the base validation, so the inherited equipamento field is neither
        // required nor rewritten.
        if (getId() == null) {
            return Erros.COD_ID_OBRIGATORIO;
        }
        if (getId() < 1) {
            return Erros.COD_ID_MENOR_IGUAL_ZERO;
        }
        int resposta = 0;
        for (Equipamento equipamento : getEquipamentos()) {
            resposta = equipamento.getCodigoValidacao();
            // Stops at the first equipment with a nonzero code and returns that code.
            if(resposta != 0) break;
        }
        if(resposta != 0) return resposta;
        // equipamentos repetidos na lista
        Set<Equipamento> set = new HashSet<>();
        for (Equipamento equipamento : getEquipamentos()) {
            set.add(equipamento);
        }
        // Duplicates are found through Equipamento's equals and hashCode: three entries, two of
        // them equal, leave two in the set and give the repeated-equipment code. An empty list
        // passes.
        if(set.size() != getEquipamentos().size()) return Erros.COD_EQUIPAMENTO_REPETIDO;
        
        return 0;
    }

    public List<Equipamento> getEquipamentos() {
        if (equipamentos == null) {
            equipamentos = new ArrayList<>();
        }
        return equipamentos;
    }

    public void setEquipamentos(List<Equipamento> equipamentos) {
        this.equipamentos = equipamentos;
    }

    @Override
    public String toString() {
        return "CADASTRAR DISPOSITIVOS";
    }

}
