/*
 * Runs two threads at once against shared code and checks that nothing is lost or mixed. In one
 * test both threads add replies to the one shared RespostaService and all eighty must be stored.
 * In the other, both convert users with different access periods and compare each result with one
 * computed before the threads start.
 */
package br.com.selnolix.core;

import br.com.selnolix.core.pojo.commom.Envio;
import br.com.selnolix.core.pojo.commom.PeriodoAcesso;
import br.com.selnolix.core.pojo.envio.EnvioUsuario;
import br.com.selnolix.core.pojo.resposta.RespostaComando;
import br.com.selnolix.core.service.RespostaService;
import br.com.selnolix.core.util.Restricoes;
import br.com.selnolix.nucleo.api.NucleoIntegracao;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * What the TCP and XBee threads do at the same time: store replies, convert users.
 */
public class ConcorrenciaTest {

	private static void emDuasThreads(Runnable primeira, Runnable segunda) throws Exception {
		// Both threads start before either is joined, so their work overlaps; joining both makes
		// the test wait for the two.
		Thread a = new Thread(primeira), b = new Thread(segunda);
		a.start();
		b.start();
		a.join();
		b.join();
	}

	private static Runnable respostas(RespostaService service, long primeiroId) {
		return () -> {
			// Forty replies per thread, with ids 10000–10039 and 20000–20039; the ranges don't
			// overlap, so a missing key means an add was lost.
			for (long id = primeiroId; id < primeiroId + 40; id++) {
				Envio envio = new Envio();
				envio.setId(id);
				envio.setComando(242);
				service.addResposta(new RespostaComando(envio, 0));
			}
		};
	}

	@Test
	public void duasThreadsGuardamTodasAsRespostas() throws Exception {
		RespostaService service = NucleoIntegracao.CONTEXT.getBean(RespostaService.class);
		emDuasThreads(respostas(service, 10000), respostas(service, 20000));
		Map<Long, RespostaComando> salvas = service.lerMapaRespostasSalvas();
		for (long id = 0; id < 40; id++)
			assertTrue(salvas.containsKey(10000 + id) && salvas.containsKey(20000 + id));
	}

	private static EnvioUsuario usuario(long inicio, long fim) {
		EnvioUsuario u = new EnvioUsuario();
		u.setMestre(false);
		PeriodoAcesso periodo = new PeriodoAcesso();
		periodo.setInicio(new Date(inicio));
		periodo.setFim(new Date(fim));
		u.setPeriodoAcesso(periodo);
		return u;
	}

	private static Runnable conversoes(EnvioUsuario usuario, AtomicBoolean errado) {
		// The expected array is computed on the test thread before any other thread runs, so a
		// difference seen later can only come from the concurrent calls.
		int[] esperado = Restricoes.converterControlador(usuario);
		return () -> {
			// An assertion failing in these threads would not fail the test, so a mismatch or an
			// exception sets the shared flag instead, which also ends both loops early.
			for (int i = 0; i < 3000 && !errado.get(); i++)
				try {
					if (!Arrays.equals(esperado, Restricoes.converterControlador(usuario)))
						errado.set(true);
				} catch (RuntimeException e) {
					errado.set(true);
				}
		};
	}

	@Test
	public void duasThreadsConvertemPeriodosSemMisturar() throws Exception {
		AtomicBoolean errado = new AtomicBoolean();
		emDuasThreads(conversoes(usuario(946684800000L, 978220800000L), errado),
				conversoes(usuario(1735689600000L, 1767139200000L), errado));
		assertFalse(errado.get());
	}
}
