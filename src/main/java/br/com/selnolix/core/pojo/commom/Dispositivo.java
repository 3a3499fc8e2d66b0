/*
 * Describes one networked device: its address, port, online flag, type, battery level and an
 * opaque connection object. Helpers read the address as an IP string or as eight MAC bytes.
 * Equality is decided by address alone, compared case-insensitively. Constants name the device
 * model strings, the entry and exit turn directions, and the device type codes.
 */
package br.com.selnolix.core.pojo.commom;

public class Dispositivo {

    public static final String FECHADURA_V1 = "ZIGLOCK_RW_FE";
    public static final String ECONOMIZADOR = "ZIGLOCK_RW_EC";
    public static final String FECHADURA_V2 = "ZIGLOCK_RW_FE_2";
    public static final int ENTRADA_HORARIO = 0;
    public static final int ENTRADA_ANTI_HORARIO = 1;
    public static final int SAIDA_HORARIO = 2;
    public static final int SAIDA_ANTI_HORARIO = 3;
    /**
     * Unlike the constants above, these type codes are not final, so any code can reassign them.
     */
    public static int TIPO_FECHADURA = 4;
    public static int TIPO_CONTROLADOR = 1;
    public static int TIPO_CATRACA = 2;
    public static int TIPO_ECONOMIZADOR = 3;
    private String endereco;
    private int porta;
    private boolean tcpOnline;
    private String identificador;
    private long ultimoEvento;
    private boolean firmwareAtualizado;
    private int sentidoEntradaSaida;
    /**
     * Stays zero until a reading is stored with setNivelBateria.
     */
    private float nivelBateria = 0;
    private int tipoDispositivo;
    /**
     * Held as Object, so the caller decides which connection type is stored and must cast it back.
     */
    private Object conexao;

    public void setIdentificador(String identificador) {
        this.identificador = identificador;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setUltimoEvento(long ultimoEvento) {
        this.ultimoEvento = ultimoEvento;
    }

    public long getUltimoEvento() {
        return ultimoEvento;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public String getEnderecoIp() {
        if (endereco == null) {
            // Replaces a null address with an empty string in the field itself, so getEndereco
            // also returns an empty string afterwards.
            endereco = "";
        }
        return endereco;
    }

    public int getPorta() {
        return porta;
    }

    public boolean isTcpOnline() {
        return tcpOnline;
    }

    public void setTcpOnline(boolean tcpOnline) {
        this.tcpOnline = tcpOnline;
    }

    public void setPorta(int porta) {
        this.porta = porta;
    }

    public String getIdentificador() {
        return identificador;
    }

    public float getNivelBateria() {
        return nivelBateria;
    }

    public void setNivelBateria(float nivelBateria) {
        this.nivelBateria = nivelBateria;
    }

    public int[] getEnderecoMacAsArray() {
        // Reads the first 16 characters as eight hex pairs; for example, "0013A2004012ABCD" gives
        // 0, 19, 162, 0, 64, 18, 171, 205. A shorter string throws
        // StringIndexOutOfBoundsException, and a non-hex pair throws NumberFormatException.
        int[] array = new int[8];
        for (int i = 0, j = 0; i < 8; i++, j += 2) {
            array[i] = Integer.parseInt(endereco.substring(j, j + 2), 16);
        }
        return array;
    }

    public int getTipoDispositivo() {
        return tipoDispositivo;
    }

    public void setTipoDispositivo(int tipoDispositivo) {
        this.tipoDispositivo = tipoDispositivo;
    }

    public Object getConexao() {
        return conexao;
    }

    public void setConexao(Object conexao) {
        this.conexao = conexao;
    }

    public int getSentidoEntradaSaida() {
        return sentidoEntradaSaida;
    }

    public void setSentidoEntradaSaida(int sentidoEntradaSaida) {
        this.sentidoEntradaSaida = sentidoEntradaSaida;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Dispositivo) {
            Dispositivo dispositivo = (Dispositivo) obj;
            // An empty address on the other device never matches, even when this device's address
            // is also empty.
            if (!dispositivo.getEndereco().isEmpty() && dispositivo.getEndereco().
                    toUpperCase().equals(this.getEndereco().toUpperCase())) {
                return true;
            }
        }
        return false;
    }

    public boolean isFirmwareAtualizado() {
        return firmwareAtualizado;
    }

    public void setFirmwareAtualizado(boolean firmwareAtualizado) {
        this.firmwareAtualizado = firmwareAtualizado;
    }


}
