/*
 * Wraps one TCP socket to a device and offers blocking byte send and receive over it. Both
 * constructors and every setIp/setPorta call go through atualizaSocket. That method closes any
 * previous socket, connects with a 1000 ms timeout and rebuilds both data streams, so saida and
 * entrada always belong to the current socket. Receive timeouts scale with fatorIO. Framed reads
 * use a three-byte header to size the rest of the message.
 */
package br.com.selnolix.core.tcp;

import br.com.selnolix.core.util.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class Conexao
{

    private String ip = "localhost";
    private int porta = 1001;
    private Socket socket = null;
    private DataOutputStream saida = null;
    private DataInputStream entrada = null;
    /**
     * Running total of bytes read by the four-argument recebeBytes; a read timeout resets it to
     * zero.
     */
    private int qdeUltimaResposta = 0;

    /**
     * Multiplier for the receive timeouts in recebeBytes(). The full constructor replaces zero or
     * negative values with 1. For example, 0.5 gives a 50 ms header wait.
     */
    private float fatorIO;

    public Conexao(String ip, int porta, float fatorIO) throws IOException
    {
        this.ip = ip;
        this.porta = porta;

        if(fatorIO > 0){
            this.fatorIO = fatorIO;
        }else{
            this.fatorIO = 1f;
        }
        atualizaSocket(this.ip, this.porta);
    }

    public Conexao() throws IOException {
        atualizaSocket(this.ip, this.porta);
    }

    private void atualizaSocket(String ip, int porta) throws IOException
    {
        // The old socket is closed first, so a reconnect does not leave the previous connection
        // open.
        if (this.socket != null)
        {
            socket.close();
        }
        this.socket = new Socket();
        this.socket.connect(new InetSocketAddress(ip, porta), 1000);
        atualizaSaida();
        atualizaEntrada();
    }

    private void preparaNovoEnvio() throws IOException
    {
        atualizaSocket(this.ip, this.porta);
    }

    private void atualizaSaida() throws IOException
    {
        this.saida = new DataOutputStream(this.socket.getOutputStream());
    }

    private void atualizaEntrada() throws IOException
    {
        this.entrada = new DataInputStream(this.socket.getInputStream());
    }

    public String getIp()
    {
        return ip;
    }

    public void setIp(String ip) throws IOException
    {
        this.ip = ip;
        atualizaSocket(this.ip, this.porta);
    }

    public int getPorta()
    {
        return porta;
    }

    public boolean isOpen(){
        if(this.socket.isConnected() && !this.socket.isClosed()){
            return true;
        }
        return false;
    } 

    public void setPorta(int porta) throws IOException
    {
        this.porta = porta;
        atualizaSocket(this.ip, this.porta);
    }

    /**
     * Checks the range, then narrows each element of data to a byte that keeps its low 8 bits (300
     * becomes 44). It then writes qde bytes starting at ini and flushes at once.
     */
    public void enviaBytes(int[] data, int ini, int qde) throws IOException
    {
        if (qde < 1)
        {
            throw new IllegalArgumentException("Quantidade não permitida");
        }
        else if (ini < 0 || (ini + qde) > data.length)
        {
            throw new IndexOutOfBoundsException("Fora das margens: "
                    + "ini(" + ini
                    + "), qde(" + qde + ")");
        }

        byte[] aux = new byte[data.length];
        for (int i = 0; i < data.length; i++)
        {
            aux[i] = (byte) data[i];
        }
        this.saida.write(aux, ini, qde);
        this.saida.flush();
    }

    /**
     * Sends the whole array. Any failure closes the connection and is reported as false instead of
     * an exception.
     */
    public boolean enviaBytes(int[] data){
        try {
            enviaBytes(data, 0, data.length);
            return true;
        } catch (Exception ex) {
            finalizaConexao();
            return false;
        }
    }

    /**
     * Does a single read of up to qde bytes into bytes at ini, waiting at most timeout ms (0 waits
     * indefinitely under Socket.setSoTimeout). It returns the count read, 0 after a timeout, or -1
     * at end of stream as DataInputStream.read does.
     */
    public int recebeBytes(byte[] bytes, int ini, int qde, int timeout) throws IOException
    {
        int bytesRecebidos = 0;
        if (qde < 1)
        {
            throw new IllegalArgumentException("Quantidade não permitida");
        }
        else if (ini < 0 || (ini + qde) > bytes.length)
        {
            throw new IndexOutOfBoundsException("Fora das margens: "
                    + "ini(" + ini
                    + "), qde(" + qde + ")");
        }

        try
        {
            this.socket.setSoTimeout(timeout);
            bytesRecebidos = this.entrada.read(bytes, ini, qde);

        }
        catch (SocketTimeoutException e)
        {
            bytesRecebidos = 0;
            qdeUltimaResposta = 0;
        }
        qdeUltimaResposta += bytesRecebidos;
        return bytesRecebidos;
    }

    /**
     * Reads one framed message. First it reads a 3-byte header with a 100*fatorIO ms timeout. If
     * the size from Utils.calcularTamanho exceeds 3 and the first byte is 2, it reads length-2
     * more bytes with a 1000*fatorIO ms timeout and merges them with the header; for length 10
     * that is 8 body bytes. Any failure or rejected header yields an empty array.
     */
    public byte[] recebeBytes()
    {
        byte[] bytes = new byte[3];
        try
        {
            this.socket.setSoTimeout((int) (100*this.fatorIO));

            this.entrada.readFully(bytes);

            int length = Utils.calcularTamanho(bytes);

            if (length > 3 && bytes[0] == (byte)2)
            {
                this.socket.setSoTimeout((int) (1000*this.fatorIO));
                byte[] res = new byte[length-2];

                try {
                    this.entrada.readFully(res);

                    return Utils.merge(bytes, res);
                } catch (IOException e1) {
                    e1.printStackTrace();
                    System.out.println("ERRO AO LER BYTES");
                }
            }
        }
        catch (IOException e)
        { }
        return new byte[0];
    }

    /**
     * Probes the link by writing a single zero byte. A failed write also closes the connection, so
     * isOpen() then reports false.
     */
    public boolean isReachable(){
        return enviaBytes(new int[1]);
    }

    /**
     * Closes the input stream, output stream and socket in that order; an IOException is only
     * printed.
     */
    public void finalizaConexao()
    {
        try
        {
            this.entrada.close();
            this.saida.close();
            this.socket.close();
        } catch (IOException e){
            e.printStackTrace();
        }
    }

    /**
     * Releases the socket when the object is garbage collected, in case finalizaConexao() was
     * never called.
     */
    @Override
    protected void finalize() throws Throwable
    {
        finalizaConexao();
        super.finalize();
    }
}
