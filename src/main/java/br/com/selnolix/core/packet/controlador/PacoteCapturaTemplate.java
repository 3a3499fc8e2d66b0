package br.com.selnolix.core.packet.controlador;

import br.com.selnolix.core.packet.Pacote;
import br.com.selnolix.core.util.Erros;
import br.com.selnolix.core.util.TipoRequisicao;
import br.com.selnolix.core.util.enumerator.Comando;

public class PacoteCapturaTemplate extends Pacote
{
    private Status status;
    private int[] digital;


    public PacoteCapturaTemplate( int[] dados )
    {
        super( dados );

        if ( dados.length < 100 )
        {
            // Respostas 0x00/0x01, ou comando 0x03, contam como OK
            status =
                Status.getStatus( dados[4] == 0x00 || dados[4] == 0x01
                    || dados[1] == 0x03 ? 0x00 : dados[4] );
        }
        else
        {
            // A reply of 100 or more elements carries the template, a successful capture: it runs
            // from byte 4 and leaves out the last element. For 105 elements that gives 100 values.
            status = Status.OK;
            digital = new int[dados.length - 5];
            System.arraycopy( dados, 4, digital, 0, digital.length );
        }
    }


    public PacoteCapturaTemplate( int[] dados, boolean novoProtocolo )
    {
        super( dados, novoProtocolo );

        // Under the new protocol, any reply shorter than 0x0B (11) elements is a status and longer
        // ones carry the template, which is the payload the new-protocol constructor of Pacote
        // already cut out between the 5 header values and the 2-value checksum.
        if ( dados.length < 0x0B )
        {
            status = Status.getStatus( dados[5] );
        }
        else
        {
            status = Status.OK;
            digital = getDados();
        }

    }


    public int[] getDigital()
    {
        return digital;
    }


    @Override
    public Integer getCodigoComando()
    {
        return TipoRequisicao.COD_CAPTURAR_TEMPLATE;
    }


    @Override
    public Comando getComando()
    {
        return Comando.CAPTURA_TEMPLATE;
    }


    public Status getStatus()
    {
        return status;
    }


    @Override
    public int getCodigoErro()
    {
        // A null status from an unmatched byte throws here; a reply that carried the template is OK.
        switch( status )
        {
            case OK:
                return 0;
            case DIGITAL_REPETIDA:
                return Erros.COD_DIGITAL_REPETIDA;
            case FALHA_PRIMEIRA_DIGITAL:
            case FALHA_SEGUNDA_DIGITAL:
            case FALHA_NA_CAPTURA:
                return Erros.COD_ERRO_OPERACAO;
            case TIMEOUT_EXCEDIDO:
                return Erros.COD_TIMEOUT_EXCEDIDO;
        }
        return 0;
    }

    public enum Status
    {
        OK( 0x00 ),
        DIGITAL_REPETIDA( 0x01 ),
        FALHA_PRIMEIRA_DIGITAL( 0x02 ),
        /**
         * This shares 0x02 with FALHA_PRIMEIRA_DIGITAL, so getStatus never returns it. Both give
         * error 0x6B anyway.
         */
        FALHA_SEGUNDA_DIGITAL( 0x02 ),
        FALHA_NA_CAPTURA( 0xFF ),
        TIMEOUT_EXCEDIDO( 0x05 );

        private int valor;


        private Status( int status )
        {
            this.valor = status;
        }


        public static Status getStatus( int valor )
        {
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
