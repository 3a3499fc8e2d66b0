/*
 * Keeps pending sends for this channel in one process-wide queue and chooses the next one to
 * process.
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
public class ListaEnvioTCP extends ConcurrentLinkedQueue<Envio>
{
  private static ListaEnvioTCP lista;
  private static final long serialVersionUID = 1L;

  private ListaEnvioTCP()  {
  }

  public static synchronized ListaEnvioTCP getInstance() {
    if (lista == null) {
      lista = new ListaEnvioTCP();
    }
    return lista;
  }

  /**
   * A device-list request at the head is removed and returned at once, whatever its status.
   * Otherwise finished entries are dropped from the head, and the first waiting entry whose
   * equipment is not in emProcessamento is returned but stays queued; null if none.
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
