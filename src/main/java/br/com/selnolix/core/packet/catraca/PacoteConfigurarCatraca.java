/*
 * Wraps the reply to the turnstile-configuration command: each constructor decodes one status byte
 * into Status, and getCodigoErro turns that status into the error code the caller sees.
 */
package br.com.selnolix.core.packet.catraca;

import br.com.selnolix.core.packet.Pacote;
import br.com.selnolix.core.util.Erros;
import br.com.selnolix.core.util.TipoRequisicao;
import br.com.selnolix.core.util.enumerator.Comando;

public class PacoteConfigurarCatraca extends Pacote
{
    private Status status;


    public PacoteConfigurarCatraca( int[] dados )
    {
        super( dados );
        // Without the new-protocol flag the status byte sits at index 4.
        this.status = Status.getStatus( dados[4] );
    }


    public PacoteConfigurarCatraca( int[] dados, boolean novoProtocolo )
    {
        super( dados, novoProtocolo );
        // With the new protocol the status byte moves one place, to index 5.
        this.status = Status.getStatus( dados[5] );
    }


    @Override
    public Integer getCodigoComando()
    {
        return TipoRequisicao.COD_CONFIG_CATRACA;
    }


    @Override
    public Comando getComando()
    {
        return Comando.CONFIGURAR_CATRACA;
    }


    public Status getStatus()
    {
        return status;
    }


    @Override
    public int getCodigoErro()
    {
        // A status byte other than 0 or 1 leaves status null, and a switch on a null enum throws
        // NullPointerException.
        switch( status )
        {
            case OK:
                return 0;
            case PARAMETRO_INVALIDO:
                return Erros.COD_PARAMETRO_INVALIDO;
        }
        return 0;
    }

    public enum Status
    {
        OK( 0 ),
        PARAMETRO_INVALIDO( 1 );

        private int valor;


        private Status( int status )
        {
            this.valor = status;
        }


        public static Status getStatus( int valor )
        {
            // Linear search over the constants: getStatus(1) gives PARAMETRO_INVALIDO, while
            // getStatus(2) matches nothing and returns null.
            for ( Status status : Status.values() )
            {
                if ( status.getValor() == valor ) return status;
            }
            return null;
        }


        public int getValor()
        {
            return valor;
        }
    }
}
