/*
 * Base type for commands sent to equipment. It carries a command id, the target equipment, an
 * optional firmware version and a processing status, and it validates the id and the equipment
 * address. Several subclasses call this validation first and return its error before checking
 * their own fields.
 */
package br.com.selnolix.core.pojo.commom;

import br.com.selnolix.core.util.Erros;
import br.com.selnolix.core.util.Utils;

public class Envio {

    public static final int AGUARDANDO = 1;
    public static final int PROCESSANDO = 2;
    public static final int FINALIZADO = 3;
    public static final int PRIMEIRO_FIRMWARE_IDENTIFICADOR_CARTAO = 4;
    private Long id;
    private int comando;
    private String equipamento;
    private Double versaoFirmware;
    /**
     * Marked transient, so status and socketAddr are skipped by serialization that honours the
     * modifier.
     */
    private transient int status = AGUARDANDO;
    private transient String socketAddr;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getComando() {
        return comando;
    }

    public void setComando(int codigoComando) {
        this.comando = codigoComando;
    }

    public int getCodigoValidacao() {
        if (getId() == null) {
            return Erros.COD_ID_OBRIGATORIO;
        }
        if (getId() < 1) {
            return Erros.COD_ID_MENOR_IGUAL_ZERO;
        }
        if (getEquipamento() == null || getEquipamento().isEmpty()) {
            return Erros.COD_EQUIPAMENTO_OBRIGATORIO;
        }
        // Validation rewrites the stored equipment value: it is lowercased here, so every later
        // read sees the rewritten text.
        equipamento = equipamento.toLowerCase();
        // An IP address is replaced by its normalized form, an XBee address is kept as lowercased,
        // and anything else gives the syntax error.
        if (Utils.isIp(getEquipamento())) {
            setEquipamento(Utils.normalizarIP(getEquipamento()));
        } else if (Utils.isXbee(equipamento)) {
        } else {
            return Erros.COD_SINTAXE_EQUIPAMENTO;
        }

        return 0;
    }

    @Override
    public String toString() {
        return "ENVIO";
    }

    public String getEquipamento() {
        // A null equipment becomes an empty string in the field, so validation reports it as
        // missing rather than throwing.
        if (equipamento == null) {
            equipamento = "";
        }
        return equipamento;
    }

    public void setEquipamento(String equipamento) {
        this.equipamento = equipamento;
    }

    /**
     * Retorna numero que corresponde a qual a plataforma (protocolo) que a fechadura utiliza
     * 4.0 ou maior: versao do protocolo utilizado pela plataforma nova
     * Nulo ou menor que 4.0: versao do protocolo utilizado pela plataforma antiga
     */
    public Double getVersaoFirmware() {
        return versaoFirmware;
    }

    public void setVersaoFirmware(Double versaoFirmware) {
        this.versaoFirmware = versaoFirmware;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSocketAddr() {
        return socketAddr;
    }

    public void setSocketAddr(String socketAddr) {
        this.socketAddr = socketAddr;
    }
    
}
