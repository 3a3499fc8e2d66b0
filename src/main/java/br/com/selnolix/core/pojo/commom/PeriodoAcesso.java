/*
 * Holds the two dates of an access period and reports the first problem found as a code, checking
 * the start, then the end, then their order; 0 means the period is valid.
 */
package br.com.selnolix.core.pojo.commom;

import br.com.selnolix.core.util.Erros;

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
            return Erros.COD_PERIODO_INICIO_OBRIGATORIO;
        }
        if (fim == null) {
            return Erros.COD_PERIODO_FIM_OBRIGATORIO;
        }
        // Date.after is strict, so a start equal to the end, down to the millisecond, still passes
        // with 0.
        if (inicio.after(fim)) {
            return Erros.COD_PERIODO_INICIO_MAIOR_FIM;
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
