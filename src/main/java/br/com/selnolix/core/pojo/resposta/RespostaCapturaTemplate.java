/*
 * A command reply that carries the template it returned, stored split inside a Digital.
 */
package br.com.selnolix.core.pojo.resposta;

import br.com.selnolix.core.pojo.commom.Digital;
import br.com.selnolix.core.pojo.commom.Envio;

public class RespostaCapturaTemplate extends RespostaComando
{
  private Digital digital;

  public RespostaCapturaTemplate(Envio envio, Integer codErro, String template)
  {
    super(envio, codErro);
    this.digital = new Digital();
    // The template splits at character 806: the first 806 go to template1 and the rest to
    // template2; a shorter string throws StringIndexOutOfBoundsException.
    this.digital.setTemplate1(template.substring(0, 806));
    this.digital.setTemplate2(template.substring(806));
  }

  public Digital getDigital() {
    return this.digital;
  }

  public void setDigital(Digital digital) {
    this.digital = digital;
  }
}
