/*
 * Runs a helper process and reads its combined output on a daemon thread, so tests can wait for a
 * line, check whether a line was ever printed and write orders to its input. Each line goes both
 * to a queue that esperar consumes and to the list todas, which keeps every line for disse and for
 * failure messages.
 */
package br.com.selnolix.nucleo.api;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A stand-in of stubs/ run as the README runs it: its output lines are kept, orders go to its
 * standard input.
 */
public class ProcessoStub implements AutoCloseable {

	private final Process processo;
	private final BlockingQueue<String> linhas = new LinkedBlockingQueue<String>();
	public final List<String> todas = new ArrayList<String>();

	public ProcessoStub(String... comando) throws Exception {
		// Runs from the basedir folder with stderr merged into stdout, and does not return until
		// the process prints a line starting with "pronto".
		this(new ProcessBuilder(comando).directory(new File(System.getProperty("basedir", ".")))
				.redirectErrorStream(true).start());
		esperar("pronto");
	}

	/** An already started process, socat for one. */
	public ProcessoStub(Process processo) {
		this.processo = processo;
		Thread leitor = new Thread(() -> {
			try (BufferedReader r = new BufferedReader(new InputStreamReader(processo.getInputStream(), StandardCharsets.UTF_8))) {
				for (String l; (l = r.readLine()) != null;) {
					synchronized (todas) {
						todas.add(l);
					}
					linhas.add(l);
				}
			} catch (Exception e) {
				// process ended
			}
		});
		// Daemon, so a reader blocked on a process that is still alive does not keep the test JVM
		// running.
		leitor.setDaemon(true);
		leitor.start();
	}

	public static ProcessoStub java(String arquivo, Object... args) throws Exception {
		// Each argument becomes text through String.valueOf, so ports and other numbers can be
		// passed directly.
		List<String> comando = new ArrayList<String>(Arrays.asList("java", arquivo));
		for (Object a : args)
			comando.add(String.valueOf(a));
		return new ProcessoStub(comando.toArray(new String[0]));
	}

	/** Waits for the next output line starting with the prefix and returns it. */
	public String esperar(String prefixo) throws Exception {
		// A 30 s limit overall. Lines that do not match are taken off the queue and dropped, so a
		// later esperar cannot find them; disse still sees them through todas.
		long limite = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < limite) {
			String l = linhas.poll(limite - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
			if (l != null && l.startsWith(prefixo))
				return l;
		}
		throw new AssertionError("sem \"" + prefixo + "\" em " + todas);
	}

	public boolean disse(String prefixo) {
		synchronized (todas) {
			return todas.stream().anyMatch(l -> l.startsWith(prefixo));
		}
	}

	public void ordem(String linha) throws Exception {
		OutputStream in = processo.getOutputStream();
		in.write((linha + "\n").getBytes(StandardCharsets.UTF_8));
		in.flush();
	}

	@Override
	public void close() {
		processo.destroy();
	}
}
