/*
 * Wraps a template-reception reply; only the old-protocol constructor extracts the template, and
 * the error code is always 0.
 */
package br.com.selnolix.core.packet.controlador;

import br.com.selnolix.core.packet.Pacote;
import br.com.selnolix.core.util.TipoRequisicao;
import br.com.selnolix.core.util.enumerator.Comando;

public class PacoteRecepcaoTemplate extends Pacote
{

    private int[] digital;


    public PacoteRecepcaoTemplate( int[] dados )
    {
        super( dados );

        // Copies from index 4 and drops the last element: 105 elements give 100 values; fewer than
        // 5 make the array size negative and throw.
        digital = new int[dados.length - 5];
        System.arraycopy( dados, 4, digital, 0, digital.length );
    }


    public PacoteRecepcaoTemplate( int[] dados, boolean novoProtocolo )
    {
        // digital stays null on this path.
        super( dados, novoProtocolo );
    }


    @Override
    public int getIndice()
    {
        return indice;
    }


    @Override
    public Integer getCodigoComando()
    {
        return TipoRequisicao.COD_RECEBER_TEMPLATE;
    }


    @Override
    public Comando getComando()
    {
        return Comando.RECEPCAO_TEMPLATE;
    }


    public int[] getDigital()
    {
        return digital;
    }


    @Override
    public int getCodigoErro()
    {
        return 0;
    }

}
