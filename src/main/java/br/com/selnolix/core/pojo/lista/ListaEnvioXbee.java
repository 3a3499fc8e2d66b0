/*
 * One process-wide queue of pending sends for this channel, with the rule for choosing which send
 * goes next.
 */
package br.com.selnolix.core.pojo.lista;

import br.com.selnolix.core.pojo.commom.Envio;
import br.com.selnolix.core.pojo.envio.EnvioListaDispositivo;

import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Single shared send queue, created lazily on the first call;
 * getInstance is synchronized, so concurrent first calls share one.
 */
public class ListaEnvioXbee extends ConcurrentLinkedQueue<Envio>
{
  private static ListaEnvioXbee lista;
  private static final long serialVersionUID = 1L;

  private ListaEnvioXbee()
  {
  }

  public static synchronized ListaEnvioXbee getInstance() {
    if (lista == null) {
      lista = new ListaEnvioXbee();
    }
    return lista;
  }

  /**
   * Returns null when nothing qualifies. A device-list request at the head is polled and returned
   * regardless of status. Otherwise leading finished entries are removed, then the first waiting
   * entry for equipment not in emProcessamento is returned without being removed.
   */
  public Envio getNextElement(Set<String> emProcessamento) {
    if ((peek() instanceof EnvioListaDispositivo)) {
      return poll();
    }
    while ((!isEmpty()) && (peek().getStatus() == Envio.FINALIZADO))
    {
      poll();
    }

    for (Envio atual : this) {
      if ((atual.getStatus() == Envio.AGUARDANDO) && (!emProcessamento.contains(atual.getEquipamento()))) {
        return atual;
      }
    }
    return null;
  }
}
