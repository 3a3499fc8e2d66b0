/*
 * Reply to a version read that adds the version string to the send and error code kept by
 * RespostaComando.
 */
package br.com.selnolix.core.pojo.resposta;

import br.com.selnolix.core.pojo.commom.Envio;

public class RespostaLeituraVersao extends RespostaComando
{
  private String versao;

  public RespostaLeituraVersao(Envio envio, Integer codErro, String versao)
  {
    super(envio, codErro);
    this.versao = versao;
  }

  public String getVersao() {
    return this.versao;
  }
}
