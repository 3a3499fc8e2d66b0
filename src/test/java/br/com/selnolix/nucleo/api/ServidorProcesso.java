package br.com.selnolix.nucleo.api;

import br.com.selnolix.core.service.CriptografiaService;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The integration server started as the README starts it: its own JVM in a scratch working
 * folder whose conf/core.properties holds the given keys.
 */
public class ServidorProcesso implements AutoCloseable {

	public final Path pasta;
	public final int porta;
	private final Process processo;

	public ServidorProcesso(Path pasta, Map<String, String> config) throws Exception {
		this.pasta = pasta;
		this.porta = portaLivre();
		config.put("porta", String.valueOf(porta));
		Files.createDirectories(pasta.resolve("conf"));
		List<String> linhas = new ArrayList<String>();
		for (Map.Entry<String, String> e : config.entrySet())
			linhas.add(CriptografiaService.encrypt(e.getKey() + "=" + e.getValue()));
		Files.write(pasta.resolve("conf/core.properties"), linhas);
		String base = System.getProperty("basedir", new File("").getAbsolutePath());
		String classpath = base + "/target/classes" + File.pathSeparator
				+ new String(Files.readAllBytes(new File(base, "target/classpath.txt").toPath()), StandardCharsets.UTF_8).trim();
		processo = new ProcessBuilder("java", "-cp", classpath, NucleoIntegracao.class.getName())
				.directory(pasta.toFile()).redirectErrorStream(true)
				.redirectOutput(pasta.resolve("saida.txt").toFile()).start();
		long limite = System.currentTimeMillis() + 30000;
		while (true) {
			try (Socket s = new Socket("127.0.0.1", porta)) {
				return;
			} catch (IOException e) {
				if (System.currentTimeMillis() > limite || !processo.isAlive())
					throw new IllegalStateException("servidor não iniciou: " + saida());
				Thread.sleep(200);
			}
		}
	}

	public static int portaLivre() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	public String saida() throws IOException {
		return new String(Files.readAllBytes(pasta.resolve("saida.txt")), StandardCharsets.UTF_8);
	}

	public Cliente cliente() throws IOException {
		return new Cliente(porta);
	}

	@Override
	public void close() {
		processo.destroy();
	}
}
