/*
 * Reply to an Envio request: it copies the request's socket address, command, equipment, id and
 * status, and pairs a numeric result code with the message Erros gives for it.
 */
package br.com.selnolix.core.pojo.resposta;

import br.com.selnolix.core.pojo.commom.Envio;
import br.com.selnolix.core.util.Erros;
import br.com.selnolix.core.util.TipoRequisicao;

public class RespostaComando extends Envio
{
  private String resultado;
  private Integer codigoResultado;

  public String toString()
  {
    return "ID: " + getId() + " - COMANDO: " + TipoRequisicao.getTipoRequisicao(getComando()) + " - Resultado: " + this.resultado + " - COD: " + this.codigoResultado; }

  /**
   * For replies tied only to a connection address; command, id and equipment stay unset.
   */
  public RespostaComando(Integer codErro, String socketAddr) {
  setSocketAddr(socketAddr);
    setCodigoResultado(codErro);
    setResultado(Erros.getMensagemErro(codErro));
    }

  public RespostaComando(Envio envio, Integer codErro)
  {
    setSocketAddr(envio.getSocketAddr());
    setComando(envio.getComando());
    setEquipamento(envio.getEquipamento());
    setId(envio.getId());
    setStatus(envio.getStatus());
    setCodigoResultado(codErro);
    setResultado(Erros.getMensagemErro(codErro));
  }

  /**
   * Uses the request's status as the result code, so the message text describes that status.
   */
  public RespostaComando(Envio envio) {
    setSocketAddr(envio.getSocketAddr());
    setComando(envio.getComando());
    setEquipamento(envio.getEquipamento());
    setId(envio.getId());
    setStatus(envio.getStatus());
    setCodigoResultado(envio.getStatus());
    setResultado(Erros.getMensagemErro(envio.getStatus()));
  }

  public RespostaComando() {
  }

  /**
   * An empty equipment name is stored as null, so callers see one value for no equipment.
   */
  public void setEquipamento(String equipamento) { if ((equipamento == null) || (equipamento.isEmpty()))
      super.setEquipamento(null);
    else
      super.setEquipamento(equipamento);
  }

  public String getResultado()
  {
    return this.resultado;
  }

  public void setResultado(String resultado) {
    this.resultado = resultado;
  }

  public Integer getCodigoResultado() {
    return this.codigoResultado;
  }

  public void setCodigoResultado(Integer codigoResultado) {
    this.codigoResultado = codigoResultado;
  }
}
