/*
 * A reply that collects other replies in a list, returned together with its own result code.
 */
package br.com.selnolix.core.pojo.resposta;

import br.com.selnolix.core.pojo.commom.Envio;

import java.util.ArrayList;
import java.util.List;

public class RespostaListaStatusComandos extends RespostaComando
{
  private List<RespostaComando> respostas;

  public RespostaListaStatusComandos(Envio envio, Integer codErro)
  {
    super(envio, codErro);
    // The field is still null while the superclass constructor runs, so the list is created here
    // and addEnvio can append right away.
    if (this.respostas == null)
      this.respostas = new ArrayList<RespostaComando>();
  }

  public List<RespostaComando> getRespostas()
  {
    return this.respostas;
  }

  public void setRespostas(List<RespostaComando> respostas) {
    this.respostas = respostas;
  }

  public void addEnvio(RespostaComando respostaComando) {
    this.respostas.add(respostaComando);
  }
}
