/*
 * Decodes an unsolicited event frame into an Evento from fixed offsets: a four-byte event
 * position, a five-byte number cut to an 11-digit string, a date and time, and an event-type byte.
 * Parsing happens once in the constructor; getEvento then stamps the equipment address on the
 * stored event and returns it.
 */
package br.com.selnolix.core.packet.controlador;

import br.com.selnolix.core.packet.Pacote;
import br.com.selnolix.core.pojo.commom.Evento;
import br.com.selnolix.core.util.TipoEvento;
import br.com.selnolix.core.util.TipoRequisicao;
import br.com.selnolix.core.util.enumerator.Comando;

import java.util.Date;

import org.joda.time.DateTime;

public class PacoteEvento extends Pacote
{
    private long posicao;


    private Evento evento;

    private static int POSICAO = 5;


    private static int CPF = 9;

    /**
     * The year spans bytes 16 and 17, high byte first, and comes after day and month at 14 and 15.
     */
    private static int ANO = 16;
    private static int MES = 15;
    private static int DIA = 14;
    private static int HORA = 18;
    private static int MINUTO = 19;
    private static int SEGUNDO = 20;

    private static int TIPO_EVENTO = 21;

    /**
     * Byte weights 256, 256^2, 256^3 and 256^4; being long, they keep the multi-byte sums out of
     * int overflow.
     */
    private static long PESO_1 = 0x100;
    private static long PESO_2 = 0x10000;
    private static long PESO_3 = 0x1000000;
    private static long PESO_4 = 0x100000000L;


    public PacoteEvento( int[] dados, boolean novoProtocolo )
    {
        super( dados, novoProtocolo );
        String cpf = "";
        try
        {
            // Example: bytes 0, 0, 1, 2 at indexes 5 to 8 give 1*256 + 2 = 258. It is assigned
            // first, so it survives a later parse failure.
            posicao =
                dados[POSICAO] * PESO_3 + dados[POSICAO + 1] * PESO_2 + dados[POSICAO + 2] * PESO_1
                    + dados[POSICAO + 3];

            cpf =
                String.valueOf( dados[CPF] * PESO_4 + dados[CPF + 1] * PESO_3 + dados[CPF + 2] * PESO_2 + dados[CPF + 3]
                    * PESO_1 + dados[CPF + 4] );

            // Descarta os dois ultimos digitos e completa com zeros a esquerda
            if ( cpf.length() > 2 )
            {
                // Example: 1234567890123 becomes "12345678901"; 12345 becomes "123" and is then
                // padded to "00000000123".
                cpf = cpf.substring( 0, cpf.length() - 2 );
            }

            while ( cpf.length() < 11 )
            {
                cpf = "0" + cpf;
            }
            // Montando o evento
            DateTime dt =
                new DateTime( dados[ANO] * (int) PESO_1 + dados[ANO + 1], dados[MES], dados[DIA], dados[HORA],
                    dados[MINUTO], dados[SEGUNDO] );

            TipoEvento tipo = TipoEvento.getTipoEventoControlador( dados[TIPO_EVENTO] );

            evento =
                new Evento( tipo.name(), tipo.getCodigo(), new Date( dt.getMillis() ), posicao, Long.parseLong( cpf ) );

        }
        catch ( Exception e )
        {
            // Any failure, such as an index past the array's end or a date Joda rejects, is only
            // printed, so evento stays null.
            e.printStackTrace();
        }

    }


    @Override
    public Integer getCodigoComando()
    {
        return TipoRequisicao.COD_EVENTO_NAO_SOLICITADO;
    }


    @Override
    public Comando getComando()
    {
        return Comando.EVENTO_NAO_SOLICITADO;
    }


    public long getPosicaoUltimoEvento()
    {
        return posicao;
    }


    /**
     * Null when the frame could not be read as an event.
     */
    public Evento getEvento( String endereco )
    {
        if ( evento != null )
        {
            evento.setEquipamento( endereco );
        }
        return evento;
    }


    public void setEvento( Evento evento )
    {
        this.evento = evento;
    }


    @Override
    public int getCodigoErro()
    {
        // No status byte is read from an event frame, so no error code is reported.
        return 0;
    }

}
