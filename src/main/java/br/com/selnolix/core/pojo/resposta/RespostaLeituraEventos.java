/*
 * Reply to an event read: the send and error code go to RespostaComando, and the event list is
 * stored as the reference passed in.
 */
package br.com.selnolix.core.pojo.resposta;

import br.com.selnolix.core.pojo.commom.Envio;
import br.com.selnolix.core.pojo.commom.Evento;

import java.util.List;

public class RespostaLeituraEventos extends RespostaComando
{
  private List<Evento> eventos;

  public RespostaLeituraEventos(Envio envio, Integer codErro, List<Evento> eventos)
  {
    super(envio, codErro);
    this.eventos = eventos;
  }

  public List<Evento> getEventos() {
    return this.eventos;
  }
}
