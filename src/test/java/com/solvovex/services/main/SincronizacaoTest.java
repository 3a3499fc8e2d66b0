package com.solvovex.services.main;

import br.com.selnolix.nucleo.api.ProcessoStub;
import br.com.selnolix.nucleo.api.ServidorProcesso;

import com.solvovex.services.entity.EmpresaEntity;
import com.solvovex.services.entity.ParametroEntity;
import com.solvovex.services.entity.PlanoEntity;
import com.solvovex.services.entity.RegraEntity;
import com.solvovex.services.entity.UserEntity;
import com.solvovex.services.utils.HibernateUtil;
import com.solvovex.services.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The background sync (Main.Sincronizacao) started by Main against the access-server stand-in (stubs/acesso),
 * with the local database in the test's working folder.
 */
public class SincronizacaoTest {

	/**
	 * Started inside the test and closed after the class runs.
	 */
	private static ProcessoStub servidorAcesso;

	@AfterClass
	public static void parar() {
		servidorAcesso.close();
	}

	private static void escrever(Path dados, String arquivo, String json) throws Exception {
		Files.write(dados.resolve(arquivo), json.getBytes("UTF-8"));
	}

	private static long contar(Class<?> classe, long... ids) {
		// Counts how many of the given ids have a stored row; for example ids 1, 2 and 3 with only
		// 1 and 2 stored gives 2.
		return Arrays.stream(ids).filter(id -> HibernateUtil.getSingleResultById(classe, id) != null).count();
	}

	private static void clicarEEsperar(JButton botao) throws Exception {
		// invokeAndWait runs the click on the Swing event thread and returns once the click
		// handler has run, and only then does polling start.
		SwingUtilities.invokeAndWait(botao::doClick);
		esperar(botao);
	}

	private static void esperar(JButton botao) throws Exception {
		// Polls for up to 300 times 100 ms, about 30 s, while a sync is still running or the
		// button is disabled; the assertions below then fail if the sync did not finish and
		// restore the button's label.
		for (int i = 0; i < 300 && (Main.updatingUsersAccessList || !botao.isEnabled()); i++)
			Thread.sleep(100);
		assertTrue(botao.isEnabled());
		assertEquals("Atualizar lista com o servidor", botao.getText());
	}

	@Test
	public void sincronizaCadaTipoEMesclaAsAlteracoes() throws Exception {
		Path dados = Files.createTempDirectory("acesso");
		escrever(dados, "users.json", "[{\"client\":10,\"alterado\":5,\"id\":1,\"name\":\"Operador\"},"
				+ "{\"client\":10,\"alterado\":5,\"id\":2,\"name\":\"Maria\"},{\"client\":11,\"alterado\":5,\"id\":3,\"name\":\"Outro\"}]");
		escrever(dados, "empresas.json", "[{\"client\":10,\"alterado\":5,\"id\":1,\"nome\":\"Matriz\"}]");
		// Regra 2 points at empresa 99, which no file holds, and the test expects it to be stored
		// with no empresa.
		escrever(dados, "regras.json", "[{\"client\":10,\"alterado\":5,\"id\":1,\"nome\":\"Comercial\",\"idEmpresa\":1},"
				+ "{\"client\":10,\"alterado\":5,\"id\":2,\"nome\":\"Noturna\",\"idEmpresa\":99}]");
		escrever(dados, "parametros.json", "[{\"client\":10,\"alterado\":5,\"id\":1,\"nome\":\"Tempo\",\"valor\":\"5\"}]");
		escrever(dados, "planos.json", "[{\"client\":10,\"alterado\":5,\"id\":1,\"nome\":\"Mensal\"}]");
		int porta = ServidorProcesso.portaLivre();
		String classpath = new String(Files.readAllBytes(Paths.get(System.getProperty("basedir"), "target/classpath.txt"))).trim();
		servidorAcesso = new ProcessoStub("java", "-cp", classpath, "stubs/acesso/ServidorAcesso.java", String.valueOf(porta), dados.toString());

		Files.write(Paths.get(Utils.PREFERENCES), Arrays.asList("timeUserAccessList=60", "urlApplication=http://127.0.0.1:" + porta,
				"loggedUserId=1", "loggedUserIdClient=10"));
		// Removes a dados folder in the working folder so the run does not start from data left
		// there.
		deleteRecursively(new File("dados"));
		ByteArrayOutputStream saida = new ByteArrayOutputStream();
		PrintStream original = System.out;
		// Autoflush puts each message in the buffer straight away so the assertions can search it
		// while Main is still running.
		System.setOut(new PrintStream(saida, true));
		try {
			Main.main(new String[0]);
			// The first sync counts as done once the planos time is set and no update is running;
			// the wait gives up after about 30 s.
			for (int i = 0; i < 300 && (Main.updatingUsersAccessList || Main.lastSyncGetPlanos == 0); i++)
				Thread.sleep(100);
			assertSame(Main.trayIconImage, Main.trayIcon.getImage());

			// first sync: every record of client 10, and the five sync times on the logged user
			assertEquals(2, contar(UserEntity.class, 1, 2, 3));
			assertEquals("Operador", ((UserEntity) HibernateUtil.getSingleResultById(UserEntity.class, 1L)).getName());
			assertEquals(1, contar(EmpresaEntity.class, 1));
			assertEquals(1, contar(ParametroEntity.class, 1));
			assertEquals(1, contar(PlanoEntity.class, 1));
			assertEquals("Matriz", ((RegraEntity) HibernateUtil.getSingleResultById(RegraEntity.class, 1L)).getEmpresa().getNome());
			assertNull(((RegraEntity) HibernateUtil.getSingleResultById(RegraEntity.class, 2L)).getEmpresa());
			UserEntity gravado = (UserEntity) HibernateUtil.getSingleResultById(UserEntity.class, 1L);
			assertNotNull(gravado.getLastSyncUser());
			assertNotNull(gravado.getLastSyncEmpresa());
			assertNotNull(gravado.getLastSyncRegra());
			assertNotNull(gravado.getLastSyncParametro());
			assertEquals(Main.lastSyncGetPlanos, gravado.getLastSyncPlano().getTime());

			// second sync, from the button: nothing new, nothing changes
			long empresas = Main.lastSyncGetEmpresas, planos = Main.lastSyncGetPlanos;
			JButton botao = Main.mainScreen.getListaAcessoPanel().getSyncButton();
			clicarEEsperar(botao);
			assertEquals(empresas, Main.lastSyncGetEmpresas);
			assertTrue(saida.toString().contains("sem registros de empresas para receber"));

			// a changed empresa is merged into its row, and one changed on the server while that
			// list is processed comes at the next sync; an error code leaves the planos time as it was
			escrever(dados, "empresas.json", "[{\"client\":10,\"alterado\":" + System.currentTimeMillis() + ",\"id\":1,\"nome\":\"Sede\"}]");
			Files.delete(dados.resolve("planos.json"));
			SwingUtilities.invokeAndWait(botao::doClick);
			while (!servidorAcesso.esperar("requestAllEmpresas").matches(".*lastsync=" + empresas + ".* 200"))
				;
			escrever(dados, "empresas.json", "[{\"client\":10,\"alterado\":" + System.currentTimeMillis() + ",\"id\":1,\"nome\":\"Filial\"}]");
			esperar(botao);
			assertEquals("Sede", ((EmpresaEntity) HibernateUtil.getSingleResultById(EmpresaEntity.class, 1L)).getNome());
			// Only id 1 exists, so the changed empresa updated its row rather than adding a new
			// one.
			assertEquals(1, contar(EmpresaEntity.class, 1, 2));
			assertTrue(Main.lastSyncGetEmpresas > empresas);
			assertTrue(saida.toString().contains("ERRO NA SINCRONIZACAO DE PLANOS: Error String: Erro ao ler planos.json"));
			assertEquals(planos, Main.lastSyncGetPlanos);
			// After the 500 for planos, the planos time stays the same both in Main and on the
			// stored user.
			assertEquals(planos, ((UserEntity) HibernateUtil.getSingleResultById(UserEntity.class, 1L)).getLastSyncPlano().getTime());
			clicarEEsperar(botao);
			assertEquals("Filial", ((EmpresaEntity) HibernateUtil.getSingleResultById(EmpresaEntity.class, 1L)).getNome());

			// the times are read back at the next start
			Main.lastSyncGetEmpresas = 0;
			// The in-memory empresas time is zeroed first, so a larger value after entrar can only
			// have been read back from the stored user.
			Main.entrar();
			assertEquals(empresas < Main.lastSyncGetEmpresas, true);
		} finally {
			System.setOut(original);
			// Restores the real standard output and replays everything captured, even if an
			// assertion failed.
			System.out.print(saida);
		}
	}

	private static void deleteRecursively(File f) {
		// listFiles gives null for a plain file or a missing path, so those are deleted directly;
		// a directory's children are deleted before it, and the results of delete are not checked.
		File[] filhos = f.listFiles();
		if (filhos != null)
			for (File filho : filhos)
				deleteRecursively(filho);
		f.delete();
	}
}
