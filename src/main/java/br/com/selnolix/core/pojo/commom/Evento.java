/*
 * Holds one event read from a device: its text, numeric code, timestamp, position and identifier.
 * An equipment name and an optional extra value are filled in later through setters.
 */
package br.com.selnolix.core.pojo.commom;

import java.util.Date;

public class Evento {

    private String evento;
    private Integer codigoEvento;
    private String equipamento;
    private Date dataHora;
    private Long posicao;
    private Float extra;
    /**
     * A primitive long, unlike position, so it can never be null.
     */
    private long identificador;

    /**
     * Takes primitives for code and position and boxes them, so a newly built event never has a
     * null code or position; equipamento and extra stay null until set.
     */
    public Evento(String evento, int codigoEvento, Date dataHora, long posicao, long identificador) {
        this.evento = evento;
        this.codigoEvento = codigoEvento;
        this.dataHora = dataHora;
        this.posicao = posicao;
        this.identificador = identificador;
    }

    public Integer getCodigoEvento() {
        return codigoEvento;
    }

    public void setCodigoEvento(Integer codigoEvento) {
        this.codigoEvento = codigoEvento;
    }

    public String getEvento() {
        return evento;
    }

    public void setEvento(String evento) {
        this.evento = evento;
    }

    public String getEquipamento() {
        return equipamento;
    }

    public void setEquipamento(String equipamento) {
        this.equipamento = equipamento;
    }

    public Long getPosicao() {
        return posicao;
    }

    public void setPosicao(Long posicao) {
        this.posicao = posicao;
    }

    public Date getDataHora() {
        return dataHora;
    }

    public void setDataHora(Date dataHora) {
        this.dataHora = dataHora;
    }

    public Float getExtra() {
        return extra;
    }

    public void setExtra(Float extra) {
        this.extra = extra;
    }

    public long getIdentificador() {
        return identificador;
    }

    public void setIdentificador(long identificador) {
        this.identificador = identificador;
    }

    @Override
    public String toString() {
        // Shows only the text, equipment and position; a null equipment prints as null.
        return evento + " - Equipamento: " + equipamento + " - " + posicao;
    }
    
}
