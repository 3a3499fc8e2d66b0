package br.com.selnolix.core.pojo.lista;

import br.com.selnolix.core.pojo.commom.Evento;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Single shared queue of events, created lazily on the first call;
 * getInstance is synchronized, so concurrent first calls share one.
 */
public class ListaEventoAutomatico extends ConcurrentLinkedQueue<Evento>
{
  private static final long serialVersionUID = 1L;
  private static ListaEventoAutomatico listaEvento;

  private ListaEventoAutomatico()
  {
  }

  public static synchronized ListaEventoAutomatico getInstance() {
    if (listaEvento == null) {
      listaEvento = new ListaEventoAutomatico();
    }
    return listaEvento;
  }
}
