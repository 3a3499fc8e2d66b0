package br.com.selnolix.core.pojo.lista;

import br.com.selnolix.core.pojo.resposta.RespostaComando;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Single shared queue of command replies, created lazily on the first call;
 * getInstance is synchronized, so concurrent first calls share one.
 */
public class ListaResposta extends ConcurrentLinkedQueue<RespostaComando>
{
  private static final long serialVersionUID = 1L;
  private static ListaResposta listaResposta;

  private ListaResposta()
  {
  }

  public static synchronized ListaResposta getInstance() {
    if (listaResposta == null) {
      listaResposta = new ListaResposta();
    }
    return listaResposta;
  }
}
