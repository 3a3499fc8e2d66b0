package br.com.selnolix.core.pojo.commom;

import br.com.selnolix.core.util.Erros;
import br.com.selnolix.core.util.TipoDispositivo;
import br.com.selnolix.core.util.Utils;

/**
 * Equipment registered by the client: an IP with its port (TCP) or a 16-hex XBee MAC, and its
 * TipoDispositivo type. Two items are the same equipment when their addresses match ignoring case.
 */
public class Equipamento {

    private String endereco;
    private Integer porta;
    private Integer tipo;

    /**
     * 152 no address, 154 neither IP nor XBee, 155 IP without port, 156 port below 1, 159 no type,
     * 160 unknown type, 158 a type that is not a controller or turnstile on an IP. Stores the
     * address in lowercase, as Envio's validation does.
     */
    public int getCodigoValidacao() {
        if (endereco == null || endereco.isEmpty()) {
            return Erros.COD_EQUIPAMENTO_OBRIGATORIO;
        }
        // Side effect: the field stays lowercased, so getEndereco returns the lowercase form once
        // this has run.
        endereco = endereco.toLowerCase();
        boolean ip = Utils.isIp(endereco);
        if (!ip && !Utils.isXbee(endereco)) {
            return Erros.COD_SINTAXE_EQUIPAMENTO;
        }
        if (ip && porta == null) {
            return Erros.COD_PORTA_OBRIGATORIA;
        }
        // For an IP, porta is non-null here because of the check above; for XBee the ip test
        // short-circuits before porta is unboxed.
        if (ip && porta < 1) {
            return Erros.COD_PORTA_MENOR_IGUAL_ZERO;
        }
        if (tipo == null) {
            return Erros.COD_TIPO_EQUIP_OBRIGATORIO;
        }
        if (tipo != TipoDispositivo.TIPO_CONTROLADOR && tipo != TipoDispositivo.TIPO_CATRACA
                && tipo != TipoDispositivo.TIPO_FECHADURA && tipo != TipoDispositivo.TIPO_ECONOMIZADOR) {
            return Erros.COD_TIPO_EQUIP_DESCONHECIDO;
        }
        // XBee addresses accept all four types; an IP accepts only controller or turnstile.
        if (ip && tipo != TipoDispositivo.TIPO_CONTROLADOR && tipo != TipoDispositivo.TIPO_CATRACA) {
            return Erros.COD_TIPO_EQUIP_INVALIDO;
        }
        return 0;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public int getPorta() {
        return porta == null ? 0 : porta;
    }

    public void setPorta(Integer porta) {
        this.porta = porta;
    }

    public int getTipo() {
        return tipo == null ? 0 : tipo;
    }

    public void setTipo(Integer tipo) {
        this.tipo = tipo;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Equipamento && endereco != null
                && endereco.equalsIgnoreCase(((Equipamento) obj).endereco);
    }

    @Override
    public int hashCode() {
        // Uppercased so that addresses equal ignoring case also share a hash, as equals requires.
        return endereco == null ? 0 : endereco.toUpperCase().hashCode();
    }

}
