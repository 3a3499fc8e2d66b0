/*
 * Decodes an unsolicited event frame, built through the single-argument Pacote constructor, into
 * an Evento: a four-byte position from index 8, a five-byte number from index 12 cut to an
 * 11-digit string, a date and time, and an event-type byte. getEvento stamps the equipment address
 * on that stored event before returning it.
 */
package br.com.selnolix.core.packet.controlador;

import br.com.selnolix.core.packet.Pacote;
import br.com.selnolix.core.pojo.commom.Evento;
import br.com.selnolix.core.util.TipoEvento;
import br.com.selnolix.core.util.TipoRequisicao;
import br.com.selnolix.core.util.enumerator.Comando;

import java.util.Date;

import org.joda.time.DateTime;

public class PacoteEventoTCP extends Pacote
{
    private long posicao;


    private Evento evento;

    private static int POSICAO = 8;


    private static int CPF = 12;

    /**
     * The year spans bytes 19 and 20, high byte first; day and month come before it at 17 and 18.
     */
    private static int ANO = 19;
    private static int MES = 18;
    private static int DIA = 17;
    private static int HORA = 21;
    private static int MINUTO = 22;
    private static int SEGUNDO = 23;

    private static int TIPO_EVENTO = 24;

    /**
     * Weights 256 to 256^4 as long values, so the multi-byte sums are computed in long arithmetic.
     */
    private static long PESO_1 = 0x100;
    private static long PESO_2 = 0x10000;
    private static long PESO_3 = 0x1000000;
    private static long PESO_4 = 0x100000000L;


    public PacoteEventoTCP( int[] dados )
    {
        super( dados );
        String cpf = "";
        try
        {
            // Example: bytes 0, 0, 1, 2 at indexes 8 to 11 give 258; set before the other fields,
            // it remains if later parsing throws.
            posicao =
                dados[POSICAO] * PESO_3 + dados[POSICAO + 1] * PESO_2 + dados[POSICAO + 2] * PESO_1
                    + dados[POSICAO + 3];

            cpf =
                String.valueOf( dados[CPF] * PESO_4 + dados[CPF + 1] * PESO_3 + dados[CPF + 2] * PESO_2 + dados[CPF + 3]
                    * PESO_1 + dados[CPF + 4] );

            // Descarta os dois ultimos digitos e completa com zeros a esquerda
            if ( cpf.length() > 2 )
            {
                // Example: 1234567890123 becomes "12345678901", while 12345 becomes "123" and is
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
            // An exception, such as an index past the array's end on a short frame or an invalid
            // date, is printed and leaves evento null.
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


    @Override
    public int getCodigoErro()
    {
        // Nothing in the frame is read as a status, so the error code is always 0.
        return 0;
    }

}
