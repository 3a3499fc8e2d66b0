package br.com.selnolix.core.pojo.commom;

import br.com.selnolix.core.util.Erros;

import java.util.Arrays;
import java.util.List;

/**
 * One weekly access range: day 0 (Sunday) to 6 (Saturday), or 7 for holidays, from inicio to fim
 * as "HH:mm".
 */
public class FaixaHorario {

    /**
     * Fixed-size list; 7 is the holiday day.
     */
    public static final List<Integer> dias = Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7);

    private Integer dia;
    private String inicio;
    private String fim;

    /**
     * 190 and 191 missing start or end, 192 and 193 not a valid "HH:mm", 194 start after end, 195
     * no day, 196 a day outside dias.
     */
    public int getCodigoValidacao() {
        if (inicio == null || inicio.isEmpty()) {
            return Erros.COD_HORARIO_INICIO_OBRIGATORIO;
        }
        if (fim == null || fim.isEmpty()) {
            return Erros.COD_HORARIO_FIM_OBRIGATORIO;
        }
        if (!isHorario(inicio)) {
            return Erros.COD_HORARIO_INICIO_INVALIDO;
        }
        if (!isHorario(fim)) {
            return Erros.COD_HORARIO_FIM_INVALIDO;
        }
        // A string comparison is enough because both values passed isHorario and so are
        // zero-padded "HH:mm": "09:30" sorts before "10:00". Equal start and end pass.
        if (inicio.compareTo(fim) > 0) {
            return Erros.COD_HORARIO_INICIO_MAIOR_FIM;
        }
        // The time checks run before the day checks, so a range failing both returns a time code.
        if (dia == null) {
            return Erros.COD_DIA_OBRIGATORIO;
        }
        if (!dias.contains(dia)) {
            return Erros.COD_DIA_INVALIDO;
        }
        return 0;
    }

    private static boolean isHorario(String horario) {
        // Accepts 00:00 to 23:59 with two digits each; "9:30" and "24:00" fail.
        return horario.matches("([01][0-9]|2[0-3]):[0-5][0-9]");
    }

    public Integer getDia() {
        return dia;
    }

    public void setDia(Integer dia) {
        this.dia = dia;
    }

    public String getInicio() {
        return inicio;
    }

    public void setInicio(String inicio) {
        this.inicio = inicio;
    }

    public String getFim() {
        return fim;
    }

    public void setFim(String fim) {
        this.fim = fim;
    }

}
