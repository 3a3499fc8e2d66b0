// STAND-IN, not product code: the XBee coordinator radio on the other end of a pseudo-terminal pair, and the
// remote nodes it reaches. It speaks xbee-api's escaped API frames (AP=2): answers AT commands (AP, HV, VR, NC,
// ...), reports transmit status, delivers node data as received packets and answers remote AT requests.
// Each node given on the command line as <mac>=<controlador|catraca> speaks the hub's new windowed protocol
// (0x02, length, command, index, total, up to 57 data values, 2-value sum; an ACK per window of 3) and
// answers each command from its own state: users and templates, clock, event log, version, template.
// A node given as <mac>=fechadura is a lock that speaks the old protocol: after its wake pulse (remote AT D4)
// it takes frames of 0x02, a 2-byte length, the command, the data and an XOR checksum in blocks of 64 values,
// ACKs each block (0x02 0x00 0x02 0x05 status checksum; 255 once the frame is whole) and answers it.
// Start (after socat made the pair):
//   java stubs/xbee/RadioXBee.java <pty> <versaoHex> <templateHex> <mac>=<tipo> [<mac>=<tipo> ...]
// Standard input: "evento <mac> <identificador> <tipo>" records an event, "enviar <mac> <identificador>
// <tipo>" records it and sends it unasked, "hora <mac>" asks the hub for the time, "usuarios <mac>" lists users,
// "bateria <mac> <0-255>" makes a lock report its battery reading unasked.
import java.io.*;
import java.time.*;
import java.util.*;

/**
 * Emulates an XBee coordinator in API mode 2 over a serial device. A daemon thread reads frames,
 * removes their escaping and dispatches them by API type, while the main thread reads console
 * orders that record events, ask for the time or inject battery readings. Transmit requests are
 * routed by 64-bit address to No or Fechadura objects. These reassemble the packets, run each
 * command on a new thread and reply through entregar, which wraps the data as received-packet
 * frames. Every write goes through enviarFrame, synchronized on the output stream because the
 * reader, command and console threads all send. enviarDados blocks on the node's monitor until the
 * reader thread raises confirmado from incoming ACKs.
 */
public class RadioXBee {

    static final int CABECALHO_USUARIO = 231, TAMANHO_DIGITAL = 803, MAXIMO_DADOS = 57, JANELA = 3;

    record Usuario(long id, Set<String> cartoes, int digitais) {}
    record Evento(long posicao, long identificador, int tipo, LocalDateTime hora) {}

    final OutputStream saida;
    final byte[] versao, template;
    final Map<String, No> nos = new HashMap<>();

    RadioXBee(OutputStream saida, byte[] versao, byte[] template) {
        this.saida = saida;
        this.versao = versao;
        this.template = template;
    }

    public static void main(String[] args) throws Exception {
        RadioXBee radio = new RadioXBee(new FileOutputStream(args[0]), hex(args[1]), hex(args[2]));
        for (int i = 3; i < args.length; i++) {
            String[] p = args[i].split("=");
            radio.nos.put(p[0].toLowerCase(), p[1].equals("fechadura") ? radio.new Fechadura(hex(p[0])) : radio.new No(hex(p[0]), p[1]));
        }
        InputStream entrada = new BufferedInputStream(new FileInputStream(args[0]));
        Thread leitor = new Thread(() -> radio.ler(entrada));
        leitor.setDaemon(true);
        leitor.start();
        System.out.println("pronto " + radio.nos.keySet());
        BufferedReader ordens = new BufferedReader(new InputStreamReader(System.in));
        for (String linha; (linha = ordens.readLine()) != null; )
            radio.ordem(linha.trim().split("\\s+"));
        System.exit(0);
    }

    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    static String mac(int[] d, int inicio) {
        StringBuilder sb = new StringBuilder();
        for (int i = inicio; i < inicio + 8; i++)
            sb.append(String.format("%02x", d[i]));
        return sb.toString();
    }

    static long numero(int[] d, int inicio, int tamanho) {
        long n = 0;
        for (int i = inicio; i < inicio + tamanho; i++)
            n = n * 256 + d[i];
        return n;
    }

    static String texto(int[] d, int inicio, int tamanho) {
        StringBuilder sb = new StringBuilder();
        for (int i = inicio; i < inicio + tamanho && i < d.length && d[i] != 0; i++)
            sb.append((char) d[i]);
        return sb.toString();
    }

    static int digito(long numero) {
        int soma = 0, peso = 2;
        for (; numero > 0; numero /= 10, peso = peso == 9 ? 2 : peso + 1)
            soma += (numero % 10) * peso;
        return soma % 11 < 2 ? 0 : 11 - soma % 11;
    }

    void ordem(String[] p) throws IOException {
        No no = p.length > 1 ? nos.get(p[1].toLowerCase()) : null;
        if (no == null) {
            System.out.println("no desconhecido");
        } else {
            switch (p[0]) {
                case "evento", "enviar" -> {
                    Evento e = new Evento(no.eventos.size() + 1, Long.parseLong(p[2]), Integer.parseInt(p[3]), no.agora());
                    no.eventos.add(e);
                    System.out.println("evento " + e.posicao());
                    if (p[0].equals("enviar"))
                        no.enviarDados(246, registro(e));
                }
                case "bateria" -> no.entregar(Fechadura.quadro(0xB0, new int[] { Integer.parseInt(p[2]) }));
                case "hora" -> no.enviarDados(160, new int[] { 0xFF });
                case "usuarios" -> System.out.println("usuarios " + no.usuarios.keySet());
                default -> System.out.println("ordem desconhecida " + p[0]);
            }
        }
        System.out.flush();
    }

    // ---- API frames (escaped) ----

    void ler(InputStream in) {
        try {
            while (true) {
                if (in.read() != 0x7E)
                    continue;
                int tamanho = lerByte(in) * 256 + lerByte(in);
                int[] dados = new int[tamanho];
                for (int i = 0; i < tamanho; i++)
                    dados[i] = lerByte(in);
                // The checksum byte is read and thrown away, so a corrupted frame is still
                // handled; a real XBee discards a frame whose checksum does not match.
                lerByte(in);
                tratarFrame(dados);
            }
        } catch (IOException e) {
            System.out.println("porta fechada");
        }
    }

    static int lerByte(InputStream in) throws IOException {
        int b = in.read();
        if (b == 0x7D)
            b = in.read() ^ 0x20;
        if (b < 0)
            throw new EOFException();
        return b;
    }

    void enviarFrame(int... dados) {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0x7E);
        int soma = 0;
        List<Integer> corpo = new ArrayList<>(List.of(dados.length >> 8, dados.length & 0xFF));
        for (int d : dados) {
            corpo.add(d);
            soma += d;
        }
        corpo.add(0xFF - (soma & 0xFF));
        for (int b : corpo) {
            if (b == 0x7E || b == 0x7D || b == 0x11 || b == 0x13) {
                frame.write(0x7D);
                b ^= 0x20;
            }
            frame.write(b);
        }
        try {
            synchronized (saida) {
                saida.write(frame.toByteArray());
                saida.flush();
            }
        } catch (IOException e) {
            System.out.println("erro de escrita " + e.getMessage());
        }
    }

    void tratarFrame(int[] f) {
        switch (f[0]) {
            case 0x08 -> { // AT command: answer with its value
                String comando = "" + (char) f[2] + (char) f[3];
                int[] valor = switch (comando) {
                    case "AP" -> new int[] { 2 };
                    case "HV" -> new int[] { 0x19, 0x4B };
                    case "VR" -> new int[] { 0x21, 0xA7 };
                    case "NC" -> new int[] { 10 - nos.size() };
                    // Status byte resposta[4] stays 0 (OK) for every command, and any parameter
                    // sent with the command is ignored. An unrecognised command therefore gets OK
                    // with an empty value, whereas a real XBee answers it with an error status.
                    default -> new int[0];
                };
                int[] resposta = new int[5 + valor.length];
                resposta[0] = 0x88;
                resposta[1] = f[1];
                resposta[2] = f[2];
                resposta[3] = f[3];
                System.arraycopy(valor, 0, resposta, 5, valor.length);
                enviarFrame(resposta);
            }
            case 0x10 -> { // ZNet transmit request
                No no = nos.get(mac(f, 2));
                if (f[1] != 0)
                    enviarFrame(0x8B, f[1], 0xFF, 0xFE, 0, no == null ? 0x24 : 0, 0);
                if (no != null)
                    no.receber(Arrays.copyOfRange(f, 14, f.length));
            }
            case 0x17 -> { // remote AT request
                No no = nos.get(mac(f, 2));
                // A remote AT request for an address with no configured node gets no response
                // frame at all, whereas a real coordinator reports a failure status for it.
                if (no != null) {
                    int[] resposta = new int[15];
                    resposta[0] = 0x97;
                    resposta[1] = f[1];
                    System.arraycopy(f, 2, resposta, 2, 8);
                    resposta[10] = 0xFF;
                    resposta[11] = 0xFE;
                    resposta[12] = f[13];
                    resposta[13] = f[14];
                    // The status byte resposta[14] is always 0 and no parameter value is appended,
                    // so a remote query returns nothing, unlike a real XBee, which includes the
                    // queried value.
                    enviarFrame(resposta);
                    no.comandoRemoto("" + (char) f[13] + (char) f[14], Arrays.copyOfRange(f, 15, f.length));
                }
            }
            default -> System.out.println("frame ignorado " + Integer.toHexString(f[0]));
        }
        System.out.flush();
    }

    /** 17 values: position, identifier with its two check digits, date, time and event type. */
    static int[] registro(Evento e) {
        long comDigito = e.identificador() * 10 + digito(e.identificador());
        long cpf = comDigito * 10 + digito(comDigito);
        int[] r = new int[17];
        for (int i = 0; i < 4; i++)
            r[i] = (int) (e.posicao() >> (8 * (3 - i))) & 0xFF;
        for (int i = 0; i < 5; i++)
            r[4 + i] = (int) (cpf >> (8 * (4 - i))) & 0xFF;
        LocalDateTime h = e.hora();
        int[] resto = { h.getDayOfMonth(), h.getMonthValue(), h.getYear() >> 8, h.getYear() & 0xFF,
                h.getHour(), h.getMinute(), h.getSecond(), e.tipo() };
        System.arraycopy(resto, 0, r, 9, resto.length);
        return r;
    }

    static int[] concatenar(int[] a, int[] b) {
        int[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    static int[] bytes(byte[] b) {
        int[] r = new int[b.length];
        for (int i = 0; i < b.length; i++)
            r[i] = b[i] & 0xFF;
        return r;
    }

    /** A remote node: its radio address, its kind and its state. */
    class No {
        final int[] endereco;
        final String tipo;
        final Map<Long, Usuario> usuarios = Collections.synchronizedMap(new TreeMap<>());
        final List<Evento> eventos = new java.util.concurrent.CopyOnWriteArrayList<>();
        final Map<Integer, int[]> recebidos = new TreeMap<>();
        Duration ajusteRelogio = Duration.ZERO;
        int confirmado;

        No(byte[] endereco, String tipo) {
            this.endereco = bytes(endereco);
            this.tipo = tipo;
        }

        LocalDateTime agora() {
            return LocalDateTime.now().plus(ajusteRelogio);
        }

        void comandoRemoto(String comando, int[] valor) {
        }

        /** Received packet from this node to the coordinator. */
        void entregar(int[] dados) {
            int[] frame = new int[12 + dados.length];
            frame[0] = 0x90;
            System.arraycopy(endereco, 0, frame, 1, 8);
            frame[9] = 0xFF;
            frame[10] = 0xFE;
            frame[11] = 0x01;
            System.arraycopy(dados, 0, frame, 12, dados.length);
            enviarFrame(frame);
        }

        int[] quadro(int comando, int indice, int total, int[] dados) {
            int[] q = concatenar(new int[] { 2, dados.length + 3, comando, indice, total }, dados);
            long soma = 0;
            for (int v : q)
                soma += v;
            return concatenar(q, new int[] { (int) (soma >> 8) & 0xFF, (int) soma & 0xFF });
        }

        boolean integro(int[] q) {
            if (q.length < 7 || q[0] != 2 || q[1] != q.length - 4)
                return false;
            long soma = 0;
            for (int i = 0; i < q.length - 2; i++)
                soma += q[i];
            return q[q.length - 2] == ((soma >> 8) & 0xFF) && q[q.length - 1] == (soma & 0xFF);
        }

        void receber(int[] q) {
            if (!integro(q)) {
                System.out.println("quadro invalido de " + tipo);
                return;
            }
            int comando = q[2], indice = q[3], total = q[4];
            if (comando == 5) {
                synchronized (this) {
                    confirmado = Math.max(confirmado, indice);
                    notifyAll();
                }
                return;
            }
            if (indice == 1)
                recebidos.clear();
            recebidos.put(indice, Arrays.copyOfRange(q, 5, q.length - 2));
            if (indice % JANELA == 0 || indice == total)
                entregar(ack(indice, total));
            if (indice == total && recebidos.size() == total) {
                int[] dados = new int[0];
                for (int[] parte : recebidos.values())
                    dados = concatenar(dados, parte);
                recebidos.clear();
                int[] completo = dados;
                new Thread(() -> executar(comando, completo)).start();
            }
        }

        int[] ack(int indice, int total) {
            int[] a = { 2, 4, 5, indice, total, 0 };
            long soma = 0;
            for (int v : a)
                soma += v;
            return concatenar(a, new int[] { (int) (soma >> 8) & 0xFF, (int) soma & 0xFF });
        }

        void enviarDados(int comando, int[] dados) {
            enviarDados(comando, dados, MAXIMO_DADOS);
        }

        /** Sends data to the hub in packets of up to porPacote values, waiting for the ACK of each window of 3. */
        void enviarDados(int comando, int[] dados, int porPacote) {
            int total = Math.max(1, (dados.length + porPacote - 1) / porPacote);
            synchronized (this) {
                confirmado = 0;
            }
            int inicio = 1;
            while (inicio <= total) {
                int fim = Math.min(total, inicio + JANELA - 1);
                for (int i = inicio; i <= fim; i++)
                    entregar(quadro(comando, i, total, Arrays.copyOfRange(dados, (i - 1) * porPacote,
                            Math.min(dados.length, i * porPacote))));
                if (total == 1)
                    return;
                synchronized (this) {
                    long limite = System.currentTimeMillis() + 3000;
                    while (confirmado < fim && System.currentTimeMillis() < limite)
                        try {
                            wait(100);
                        } catch (InterruptedException e) {
                            return;
                        }
                    if (confirmado < fim)
                        return;
                }
                inicio = fim + 1;
            }
        }

        void responder(int comando, int... dados) {
            enviarDados(comando, dados);
        }

        void executar(int comando, int[] d) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
            {
                System.out.println(tipo + " recebeu " + comando);
                switch (comando) {
                    case 112 -> {
                        long id = numero(d, 52, 5);
                        Set<String> cartoes = new HashSet<>(List.of(texto(d, 61, 10), texto(d, 71, 10), texto(d, 61, 20)));
                        cartoes.remove("");
                        int digitais = (d.length - CABECALHO_USUARIO) / TAMANHO_DIGITAL;
                        usuarios.put(id / 10, new Usuario(id, cartoes, digitais));
                        System.out.println("usuario " + id / 10 + " cadastrado com " + digitais + " digitais");
                        responder(112, 0);
                    }
                    case 113 -> {
                        Usuario u = usuarios.get(numero(d, 0, 5) / 10);
                        if (u != null)
                            System.out.println("digital de panico do usuario " + u.id() / 10);
                        responder(113, u == null ? 14 : 0);
                    }
                    case 130 -> {
                        String identificador = texto(d, 0, d.length);
                        Long achado = null;
                        for (Usuario u : usuarios.values())
                            if (String.format("%010d", u.id()).equals(identificador) || u.cartoes().contains(identificador))
                                achado = u.id() / 10;
                        if (achado != null) {
                            usuarios.remove(achado);
                            System.out.println("usuario " + achado + " excluido");
                        }
                        responder(130, achado == null ? 1 : 0);
                    }
                    case 119 -> {
                        responder(119, 0);
                        int verificador = 0;
                        for (byte b : template)
                            verificador ^= b & 0xFF;
                        enviarDados(121, concatenar(bytes(template), new int[] { verificador }));
                    }
                    case 160 -> {
                        LocalDateTime hora = LocalDateTime.of(d[2] * 256 + d[3], d[1], d[0], d[4], d[5], d[6]);
                        ajusteRelogio = Duration.between(LocalDateTime.now(), hora);
                        System.out.println("relogio " + hora);
                        responder(160, 0);
                    }
                    case 240 -> {
                        long inicio = numero(d, 0, 4);
                        int[] registros = new int[0];
                        for (Evento e : eventos)
                            if (e.posicao() >= inicio)
                                registros = concatenar(registros, registro(e));
                        // 3 records a packet, so that none is split
                        enviarDados(240, registros, 3 * 17);
                    }
                    case 242 -> responder(242, bytes(versao));
                    case 243 -> {
                        usuarios.clear();
                        System.out.println("formatado");
                        responder(243, 0);
                    }
                    case 245 -> {
                        System.out.println("catraca configurada " + d[0]);
                        responder(245, tipo.equals("catraca") ? 0 : 1);
                    }
                    default -> System.out.println("comando desconhecido " + comando);
                }
                System.out.flush();
            }
        }
    }

    /** A lock on the old protocol: whole frames in blocks of 64, each block ACKed, then the answer. */
    class Fechadura extends No {
        int[] buffer = new int[0];
        final java.util.concurrent.BlockingQueue<int[]> acks = new java.util.concurrent.LinkedBlockingQueue<>();

        Fechadura(byte[] endereco) {
            super(endereco, "fechadura");
        }

        static int[] quadro(int comando, int[] dados) {
            int[] q = concatenar(new int[] { 2, (dados.length + 1) >> 8, (dados.length + 1) & 0xFF, comando }, dados);
            int checksum = 0;
            for (int i = 3; i < q.length; i++)
                checksum ^= q[i];
            return concatenar(q, new int[] { checksum });
        }

        @Override
        void comandoRemoto(String comando, int[] valor) {
            if (comando.equals("D4") && valor.length > 0 && valor[0] == 5)
                System.out.println("fechadura acordada");
        }

        @Override
        void receber(int[] bloco) {
            buffer = concatenar(buffer, bloco);
            if (buffer.length < 3 || buffer.length < buffer[1] * 256 + buffer[2] + 4) {
                entregar(quadro(5, new int[] { 0 }));
                return;
            }
            int[] q = buffer;
            buffer = new int[0];
            if (q[3] == 5) {
                acks.add(q);
                return;
            }
            entregar(quadro(5, new int[] { 255 }));
            new Thread(() -> executarFechadura(q[3], Arrays.copyOfRange(q, 4, q.length - 1))).start();
        }

        void executarFechadura(int comando, int[] d) {
            System.out.println("fechadura recebeu " + comando);
            switch (comando) {
                case 0x70 -> {
                    long id = numero(d, 52, 5);
                    usuarios.put(id, new Usuario(id, new HashSet<>(List.of(texto(d, 61, 20))), 0));
                    System.out.println("usuario " + id + " cadastrado na fechadura");
                    entregar(quadro(0x70, new int[] { 0 }));
                }
                case 0x71 -> {
                    long id = numero(d, 2, 5);
                    Usuario u = usuarios.get(id);
                    if (u != null) {
                        usuarios.put(id, new Usuario(id, u.cartoes(), u.digitais() + 1));
                        System.out.println("digital " + (u.digitais() + 1) + " do usuario " + id);
                    }
                    entregar(quadro(0x71, new int[] { u == null ? 14 : 0 }));
                }
                case 0x82 -> {
                    String identificador = texto(d, 0, d.length);
                    Long achado = null;
                    for (Usuario u : usuarios.values())
                        if (String.format("%011d", u.id()).equals(identificador) || u.cartoes().contains(identificador))
                            achado = u.id();
                    if (achado != null) {
                        usuarios.remove(achado);
                        System.out.println("usuario " + achado + " excluido");
                    }
                    entregar(quadro(0x82, new int[] { achado == null ? 1 : 0 }));
                }
                case 0x77 -> {
                    int[] q = quadro(0x79, bytes(template));
                    for (int i = 0; i < q.length; i += 64) {
                        entregar(Arrays.copyOfRange(q, i, Math.min(q.length, i + 64)));
                        try {
                            if (i + 64 < q.length && acks.poll(3, java.util.concurrent.TimeUnit.SECONDS) == null)
                                return;
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
                case 0xA0 -> {
                    LocalDateTime hora = LocalDateTime.of(d[2] * 256 + d[3], d[1], d[0], d[4], d[5], d[6]);
                    ajusteRelogio = Duration.between(LocalDateTime.now(), hora);
                    System.out.println("relogio " + hora);
                }
                case 0xF0 -> enviarEventos(d);
                case 0xF2 -> entregar(quadro(0xF2, bytes(versao)));
                case 0xF3 -> {
                    usuarios.clear();
                    System.out.println("formatado");
                }
                default -> System.out.println("comando desconhecido " + comando);
            }
            System.out.flush();
        }

        /** A position asks for the first packet; packet number and total ask for the next one. */
        void enviarEventos(int[] d) {
            int atual;
            if (d.length == 4) {
                long inicio = numero(d, 0, 4);
                pacotesEventos.clear();
                for (Evento e : eventos) {
                    if (e.posicao() < inicio)
                        continue;
                    if (pacotesEventos.isEmpty() || pacotesEventos.get(pacotesEventos.size() - 1).size() == 3)
                        pacotesEventos.add(new ArrayList<>());
                    pacotesEventos.get(pacotesEventos.size() - 1).add(e);
                }
                atual = 1;
            } else {
                atual = d[0] * 256 + d[1] + 1;
                if (atual > pacotesEventos.size())
                    return;
            }
            int total = pacotesEventos.size();
            int[] dados = { atual >> 8, atual & 0xFF, total >> 8, total & 0xFF };
            if (total > 0)
                for (Evento e : pacotesEventos.get(atual - 1)) {
                    int[] r = new int[16];
                    for (int i = 0; i < 4; i++)
                        r[i] = (int) (e.posicao() >> (8 * (3 - i))) & 0xFF;
                    for (int i = 0; i < 5; i++)
                        r[4 + i] = (int) (e.identificador() >> (8 * (4 - i))) & 0xFF;
                    LocalDateTime h = e.hora();
                    int[] resto = { h.getDayOfMonth(), h.getMonthValue(), h.getYear() >> 8, h.getYear() & 0xFF,
                            h.getHour(), h.getMinute(), e.tipo() };
                    System.arraycopy(resto, 0, r, 9, resto.length);
                    dados = concatenar(dados, r);
                }
            entregar(quadro(0xF0, dados));
        }

        final List<List<Evento>> pacotesEventos = new ArrayList<>();
    }
}
