/*
 * Starts the server in a separate JVM in the given folder and returns only once its port accepts
 * connections. The constructor puts a free port and the fixed login pair into the caller's map,
 * writes conf/core.properties with one encrypted key=value line per entry, then builds the java
 * command from target/classes and target/classpath.txt. Clients come from cliente or logado, and
 * close destroys the process.
 */
package br.com.selnolix.nucleo.api;

import br.com.selnolix.core.service.CriptografiaService;
import br.com.selnolix.core.util.Simulador;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.tools.ToolProvider;

import static org.junit.Assert.assertEquals;

/**
 * The integration server started as the README starts it: its own JVM in a scratch working
 * folder whose conf/core.properties holds the given keys.
 */
public class ServidorProcesso implements AutoCloseable {

	/**
	 * The pair written into every server's configuration and used by logado.
	 */
	public static final String LOGIN = "admin", SENHA = "1234";

	public final Path pasta;
	public final int porta;
	private final Process processo;

	public ServidorProcesso(Path pasta, Map<String, String> config) throws Exception {
		this(pasta, config, null);
	}

	/**
	 * With a serial port given, the hub runs against the radio stand-in: the gnu.io stand-in goes
	 * before RXTX on the classpath and lists that port.
	 */
	public ServidorProcesso(Path pasta, Map<String, String> config, String portaSerial) throws Exception {
		this.pasta = pasta;
		this.porta = portaLivre();
		// These three keys overwrite any values the caller gave and are added to the caller's own
		// map.
		config.put("porta", String.valueOf(porta));
		config.put("login", LOGIN);
		config.put("senha", SENHA);
		Files.createDirectories(pasta.resolve("conf"));
		List<String> linhas = new ArrayList<String>();
		for (Map.Entry<String, String> e : config.entrySet())
			linhas.add(CriptografiaService.encrypt(e.getKey() + "=" + e.getValue()));
		Files.write(pasta.resolve("conf/core.properties"), linhas);
		String base = System.getProperty("basedir", new File("").getAbsolutePath());
		String classpath = base + "/target/classes" + File.pathSeparator
				+ new String(Files.readAllBytes(new File(base, "target/classpath.txt").toPath()), StandardCharsets.UTF_8).trim();
		List<String> comando = new ArrayList<String>(Arrays.asList("java", "-cp", classpath, NucleoIntegracao.class.getName()));
		if (portaSerial != null) {
			// The command is java, -cp, classpath, main class, so index 2 is the classpath, and
			// the compiled gnu.io folder goes in front so its classes are found first. The
			// property is inserted at index 1 only afterwards; in the other order the classpath
			// would have moved to index 3.
			comando.set(2, compilarGnuIo(base) + File.pathSeparator + classpath);
			comando.add(1, "-Dgnu.io.rxtx.SerialPorts=" + portaSerial);
		}
		// Output goes to saida.txt in the folder, which saida reads for error messages and for
		// tests that look for lines in it.
		processo = new ProcessBuilder(comando)
				.directory(pasta.toFile()).redirectErrorStream(true)
				.redirectOutput(pasta.resolve("saida.txt").toFile()).start();
		// Tries to connect every 200 ms for up to 30 s, and fails at once if the process has
		// already exited, with its output so far in the message.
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

	/** javac -d target/gnu-io stubs/gnu-io/gnu/io/*.java, as the README does. */
	private static synchronized String compilarGnuIo(String base) throws IOException {
		// Synchronized because servers started with a serial port all compile into the same
		// target/gnu-io folder; a compiler result other than 0 throws.
		File destino = new File(base, "target/gnu-io");
		destino.mkdirs();
		List<String> args = new ArrayList<String>(Arrays.asList("-d", destino.getPath()));
		for (File f : new File(base, "stubs/gnu-io/gnu/io").listFiles())
			args.add(f.getPath());
		if (ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])) != 0)
			throw new IllegalStateException("gnu.io stand-in não compilou");
		return destino.getPath();
	}

	public static int portaLivre() throws IOException {
		// Port 0 lets the system pick a free port; the socket is closed before returning, so the
		// server can bind the port itself.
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

	/** A client logged in with the configured pair; eventos asks for the automatic events. */
	public Cliente logado(Simulador simulador, boolean eventos) throws IOException {
		Cliente cliente = cliente();
		assertEquals(0, Cliente.codigo(cliente.comando(simulador.simularLogin(LOGIN, SENHA, eventos))));
		return cliente;
	}

	@Override
	public void close() {
		processo.destroy();
	}
}
