package br.com.selnolix.core.pojo.commom;

import java.util.Date;

/**
 * Dates between which a user has access.
 */
public class PeriodoAcesso {

    private Date inicio;
    private Date fim;

    /**
     * 187 no start, 188 no end, 189 start after end.
     */
    public int getCodigoValidacao() {
        if (inicio == null) {
            return 187;
        }
        if (fim == null) {
            return 188;
        }
        if (inicio.after(fim)) {
            return 189;
        }
        return 0;
    }

    public Date getInicio() {
        return inicio;
    }

    public void setInicio(Date inicio) {
        this.inicio = inicio;
    }

    public Date getFim() {
        return fim;
    }

    public void setFim(Date fim) {
        this.fim = fim;
    }

}
