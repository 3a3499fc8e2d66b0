/*
 * Reply to a latch read that adds the reported state string to the send and error code kept by
 * RespostaComando.
 */
package br.com.selnolix.core.pojo.resposta;

import br.com.selnolix.core.pojo.commom.Envio;

public class RespostaLeituraTrinco extends RespostaComando
{
  private String estado;

  public RespostaLeituraTrinco(Envio envio, Integer codErro, String estado)
  {
    super(envio, codErro);
    this.estado = estado;
  }

  public String getEstado() {
    return this.estado;
  }
}
