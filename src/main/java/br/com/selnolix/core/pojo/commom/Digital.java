/*
 * Holds one finger index and the two template strings captured for it, and validates the templates
 * by presence and exact length.
 */
package br.com.selnolix.core.pojo.commom;

import br.com.selnolix.core.util.Erros;

public class Digital {

    private int dedo;
    private String template1;
    private String template2;

    public int getDedo() {
        return dedo;
    }

    public void setDedo(int dedo) {
        this.dedo = dedo;
    }

    public String getTemplate1() {
        return template1;
    }

    public void setTemplate1(String template1) {
        this.template1 = template1;
    }

    public String getTemplate2() {
        return template2;
    }

    public void setTemplate2(String template2) {
        this.template2 = template2;
    }

    @Override
    public String toString() {
        // Concatenates both halves; a null half appears as the text null.
        return template1 + template2;
    }

    public int getCodigoValidacao() {
        if (template1 == null || template2 == null || template1.isEmpty() || template2.isEmpty()) {
            return Erros.COD_DIGITAL_TEMPLATE_OBRIGATORIA;
        } else if (template1.length() == 806 && (template2.length() == 800 || template2.length() == 798)) {
            return 0;
        } else {
            return Erros.COD_DIGITAL_TEMPLATE_INVALIDA;
        }
    }
    
}
