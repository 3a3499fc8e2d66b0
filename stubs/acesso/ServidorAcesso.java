// STAND-IN, not product code: the access server that the desktop sync program (com.solvovex) pulls from.
// A small HTTP server on 127.0.0.1 that answers /restful-services/access/requestAllUsers, requestAllEmpresas,
// requestAllParametros, requestAllRegras and requestAllPlanos for ?client=...&lastsync=... from the JSON data
// files users.json, empresas.json, parametros.json, regras.json and planos.json of a folder, read at each
// request. Each file is an array of records; a record's "client" names its client and "alterado" (epoch ms)
// when it last changed. The answer holds only that client's records changed after lastsync, 404 when there
// are none, 500 with the reason when a file cannot be read.
// Start: java -cp "$(cat target/classpath.txt)" stubs/acesso/ServidorAcesso.java <porta> <pasta>
import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

public class ServidorAcesso {

    static final Map<String, String> ARQUIVOS = Map.of("requestAllUsers", "users.json", "requestAllEmpresas", "empresas.json",
            "requestAllParametros", "parametros.json", "requestAllRegras", "regras.json", "requestAllPlanos", "planos.json");

    public static void main(String[] args) throws Exception {
        Path pasta = Paths.get(args[1]);
        HttpServer servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 10);
        servidor.createContext("/restful-services/access/", troca -> {
            String recurso = troca.getRequestURI().getPath().replaceFirst(".*/", "");
            Map<String, String> parametros = new HashMap<>();
            String consulta = troca.getRequestURI().getRawQuery();
            for (String par : consulta == null ? new String[0] : consulta.split("&")) {
                String[] p = par.split("=", 2);
                parametros.put(p[0], p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
            }
            int codigo;
            String corpo;
            String arquivo = ARQUIVOS.get(recurso);
            try {
                if (arquivo == null)
                    throw new FileNotFoundException("recurso desconhecido " + recurso);
                JsonArray registros = JsonParser.parseString(Files.readString(pasta.resolve(arquivo))).getAsJsonArray();
                long cliente = Long.parseLong(parametros.get("client"));
                long desde = Long.parseLong(parametros.get("lastsync"));
                JsonArray resposta = new JsonArray();
                for (JsonElement e : registros) {
                    JsonObject r = e.getAsJsonObject();
                    if (r.get("client").getAsLong() == cliente && r.get("alterado").getAsLong() > desde)
                        resposta.add(r);
                }
                codigo = resposta.isEmpty() ? 404 : 200;
                corpo = resposta.isEmpty() ? "" : resposta.toString();
            } catch (IOException | RuntimeException e) {
                codigo = 500;
                corpo = "Erro ao ler " + arquivo + ": " + e;
            }
            System.out.println(recurso + " " + parametros + " -> " + codigo);
            byte[] bytes = corpo.getBytes(StandardCharsets.UTF_8);
            troca.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
            troca.sendResponseHeaders(codigo, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream saida = troca.getResponseBody()) {
                saida.write(bytes);
            }
        });
        servidor.start();
        System.out.println("pronto na porta " + servidor.getAddress().getPort());
    }
}
