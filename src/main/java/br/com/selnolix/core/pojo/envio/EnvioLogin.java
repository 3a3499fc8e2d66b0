/*
 * Carries the credentials and the event-listening flag of a login request; toString gives the
 * fixed label for this kind of send.
 */
package br.com.selnolix.core.pojo.envio;

import br.com.selnolix.core.pojo.commom.Envio;

/**
 * Login with the configured pair; escutarEventos asks for the automatic events.
 */
public class EnvioLogin extends Envio {

    private String login;
    private String senha;
    /**
     * A primitive, so it stays false unless setEscutarEventos(true) is called.
     */
    private boolean escutarEventos;

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public boolean getEscutarEventos() {
        return escutarEventos;
    }

    public void setEscutarEventos(boolean escutarEventos) {
        this.escutarEventos = escutarEventos;
    }

    @Override
    public String toString() {
        return "LOGIN";
    }

}
