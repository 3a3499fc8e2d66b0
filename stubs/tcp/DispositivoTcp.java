// STAND-IN, not product code: plays one TCP access controller or turnstile for the integration hub.
// It listens on 127.0.0.1:<porta>, reads the hub's frames (0x02, length in 2 bytes, command, data,
// XOR checksum) and answers each from its own state: users, clock, event log, version, template.
// Start: java stubs/tcp/DispositivoTcp.java <porta> <controlador|catraca> <versaoHex> <templateHex> [ip]
// (ip: a loopback address, 127.0.0.1 by default)
// Standard input: "evento <identificador> <tipo>" records an access event, "enviar <identificador>
// <tipo>" records it and sends it unasked, "hora" asks the hub for the time, "usuarios" lists users.
import java.io.*;
import java.net.*;
import java.time.*;
import java.util.*;

public class DispositivoTcp {

    static final int CABECALHO_USUARIO = 231, TAMANHO_DIGITAL = 803;

    record Usuario(long id, String nome, Set<String> cartoes, int digitais) {}
    record Evento(long posicao, long identificador, int tipo, LocalDateTime hora) {}

    final boolean catraca;
    final byte[] versao, template;
    final Map<Long, Usuario> usuarios = new TreeMap<>();
    final List<Evento> eventos = new ArrayList<>();
    Duration ajusteRelogio = Duration.ZERO;
    int configuracaoCatraca;
    List<List<Evento>> pacotesEventos = List.of();
    OutputStream saidaAtual;

    DispositivoTcp(boolean catraca, byte[] versao, byte[] template) {
        this.catraca = catraca;
        this.versao = versao;
        this.template = template;
    }

    public static void main(String[] args) throws Exception {
        DispositivoTcp d = new DispositivoTcp(args[1].equals("catraca"), hex(args[2]), hex(args[3]));
        ServerSocket servidor = new ServerSocket(Integer.parseInt(args[0]), 10,
                InetAddress.getByName(args.length > 4 ? args[4] : "127.0.0.1"));
        System.out.println("pronto " + args[1] + " na porta " + servidor.getLocalPort());
        Thread aceitar = new Thread(() -> {
            while (true) {
                try {
                    Socket s = servidor.accept();
                    new Thread(() -> d.atender(s)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        aceitar.setDaemon(true);
        aceitar.start();
        BufferedReader entrada = new BufferedReader(new InputStreamReader(System.in));
        for (String linha; (linha = entrada.readLine()) != null; )
            d.ordem(linha.trim().split("\\s+"));
        System.exit(0);
    }

    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    static long numero(int[] d, int inicio, int tamanho) {
        long n = 0;
        for (int i = inicio; i < inicio + tamanho; i++)
            n = n * 256 + d[i];
        return n;
    }

    static String texto(int[] d, int inicio, int tamanho) {
        StringBuilder sb = new StringBuilder();
        for (int i = inicio; i < inicio + tamanho && d[i] != 0; i++)
            sb.append((char) d[i]);
        return sb.toString();
    }

    /** Modulo 11 check digit, weights 2 to 9 from the right. */
    static int digito(long numero) {
        int soma = 0, peso = 2;
        for (; numero > 0; numero /= 10, peso = peso == 9 ? 2 : peso + 1)
            soma += (numero % 10) * peso;
        return soma % 11 < 2 ? 0 : 11 - soma % 11;
    }

    LocalDateTime agora() {
        return LocalDateTime.now().plus(ajusteRelogio);
    }

    synchronized void ordem(String[] p) throws IOException {
        switch (p[0]) {
            case "evento", "enviar" -> {
                Evento e = new Evento(eventos.size() + 1, Long.parseLong(p[1]), Integer.parseInt(p[2]), agora());
                eventos.add(e);
                System.out.println("evento " + e.posicao());
                if (p[0].equals("enviar")) {
                    List<Integer> dados = new ArrayList<>(List.of(0, 1, 0, 1));
                    registro(dados, e);
                    enviar(saidaAtual, 0xF6, dados);
                }
            }
            case "hora" -> enviar(saidaAtual, 0xA0, List.of());
            case "usuarios" -> System.out.println("usuarios " + usuarios.keySet());
            default -> System.out.println("ordem desconhecida " + p[0]);
        }
        System.out.flush();
    }

    void atender(Socket s) {
        try (s) {
            InputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            synchronized (this) {
                saidaAtual = out;
            }
            while (true) {
                int b = in.read();
                if (b < 0)
                    return;
                if (b != 0x02)
                    continue;
                int tamanho = in.read() * 256 + in.read();
                byte[] resto = new DataInputStream(in).readNBytes(tamanho + 1);
                int[] quadro = new int[resto.length + 3];
                quadro[0] = 2;
                for (int i = 0; i < resto.length; i++)
                    quadro[i + 3] = resto[i] & 0xFF;
                tratar(out, quadro);
            }
        } catch (IOException e) {
            // connection closed by the hub
        }
    }

    synchronized void tratar(OutputStream out, int[] q) throws IOException {
        int comando = q[3];
        int[] d = Arrays.copyOfRange(q, 4, q.length - 1);
        System.out.println("recebido " + Integer.toHexString(comando));
        switch (comando) {
            case 0x70 -> {
                long id = numero(d, 52, 5);
                Set<String> cartoes = new HashSet<>(List.of(texto(d, 61, 10), texto(d, 71, 10), texto(d, 61, 20)));
                cartoes.remove("");
                int digitais = (d.length - CABECALHO_USUARIO) / TAMANHO_DIGITAL;
                usuarios.put(id / 10, new Usuario(id, texto(d, 0, 52), cartoes, digitais));
                System.out.println("usuario " + id / 10 + " cadastrado com " + digitais + " digitais");
                enviar(out, 0x70, List.of(0));
            }
            case 0x71 -> {
                Usuario u = usuarios.get(numero(d, 0, 5) / 10);
                if (u != null)
                    System.out.println("digital de panico do usuario " + u.id() / 10);
                enviar(out, 0x71, List.of(u == null ? 14 : 0));
            }
            case 0x82 -> {
                String identificador = texto(d, 0, d.length);
                Long achado = null;
                for (Usuario u : usuarios.values())
                    if (String.format("%010d", u.id()).equals(identificador) || u.cartoes().contains(identificador))
                        achado = u.id() / 10;
                if (achado != null) {
                    usuarios.remove(achado);
                    System.out.println("usuario " + achado + " excluido");
                }
                enviar(out, 0x82, List.of(achado == null ? 1 : 0));
            }
            case 0x77 -> {
                enviar(out, 0x77, List.of(0));
                List<Integer> dados = new ArrayList<>();
                for (byte b : template)
                    dados.add(b & 0xFF);
                enviar(out, 0x77, dados);
            }
            case 0xF2 -> {
                List<Integer> dados = new ArrayList<>();
                for (byte b : versao)
                    dados.add(b & 0xFF);
                enviar(out, 0xF2, dados);
            }
            case 0xA0 -> {
                LocalDateTime hora = LocalDateTime.of(d[2] * 256 + d[3], d[1], d[0], d[4], d[5], d[6]);
                ajusteRelogio = Duration.between(LocalDateTime.now(), hora);
                System.out.println("relogio " + hora);
                enviar(out, 0xA0, List.of(0));
            }
            case 0xF3 -> {
                usuarios.clear();
                System.out.println("formatado");
                enviar(out, 0xF3, List.of(0));
            }
            case 0xF5 -> {
                if (catraca) {
                    configuracaoCatraca = d[0];
                    System.out.println("catraca configurada " + d[0]);
                }
                enviar(out, 0xF5, List.of(catraca ? 0 : 1));
            }
            case 0xF0 -> {
                if (d.length == 4) {
                    long inicio = numero(d, 0, 4);
                    List<List<Evento>> pacotes = new ArrayList<>();
                    for (Evento e : eventos) {
                        if (e.posicao() < inicio)
                            continue;
                        if (pacotes.isEmpty() || pacotes.get(pacotes.size() - 1).size() == 10)
                            pacotes.add(new ArrayList<>());
                        pacotes.get(pacotes.size() - 1).add(e);
                    }
                    pacotesEventos = pacotes;
                    enviarPacoteEventos(out, 1);
                } else if (d[0] * 256 + d[1] < pacotesEventos.size()) {
                    enviarPacoteEventos(out, d[0] * 256 + d[1] + 1);
                }
            }
            default -> System.out.println("comando desconhecido " + comando);
        }
        System.out.flush();
    }

    void enviarPacoteEventos(OutputStream out, int atual) throws IOException {
        int total = pacotesEventos.size();
        List<Integer> dados = new ArrayList<>(List.of(atual >> 8, atual & 0xFF, total >> 8, total & 0xFF));
        if (total > 0)
            for (Evento e : pacotesEventos.get(atual - 1))
                registro(dados, e);
        enviar(out, 0xF0, dados);
    }

    /** 17 values: position, identifier with its two check digits, date, time and event type. */
    static void registro(List<Integer> dados, Evento e) {
        long comDigito = e.identificador() * 10 + digito(e.identificador());
        long cpf = comDigito * 10 + digito(comDigito);
        for (int i = 3; i >= 0; i--)
            dados.add((int) (e.posicao() >> (8 * i)) & 0xFF);
        for (int i = 4; i >= 0; i--)
            dados.add((int) (cpf >> (8 * i)) & 0xFF);
        LocalDateTime h = e.hora();
        dados.addAll(List.of(h.getDayOfMonth(), h.getMonthValue(), h.getYear() >> 8, h.getYear() & 0xFF,
                h.getHour(), h.getMinute(), h.getSecond(), e.tipo()));
    }

    static void enviar(OutputStream out, int comando, List<Integer> dados) throws IOException {
        if (out == null)
            return;
        byte[] quadro = new byte[dados.size() + 5];
        int tamanho = dados.size() + 1, checksum = comando;
        quadro[0] = 2;
        quadro[1] = (byte) (tamanho >> 8);
        quadro[2] = (byte) tamanho;
        quadro[3] = (byte) comando;
        for (int i = 0; i < dados.size(); i++) {
            quadro[4 + i] = (byte) (int) dados.get(i);
            checksum ^= dados.get(i);
        }
        quadro[quadro.length - 1] = (byte) checksum;
        synchronized (out) {
            out.write(quadro);
            out.flush();
        }
    }
}
