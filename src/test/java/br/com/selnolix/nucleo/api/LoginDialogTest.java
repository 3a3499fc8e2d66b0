/*
 * Opens the tray menu's settings dialog on the Swing event thread, drives its fields and buttons,
 * and checks what the real configuration service reads back afterwards. Each test first saves a
 * configuration, and that decides whether the dialog shows the fields at once or asks for the
 * login pair first. Components are found by a recursive search by name or text, and every window
 * is disposed after each test so the next search finds only the new dialog.
 */
package br.com.selnolix.nucleo.api;

import br.com.selnolix.core.service.ConfigFileService;
import br.com.selnolix.nucleo.ui.LoginDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The tray's "Configurações" over the real ConfigFileService (conf/ in the test's working folder).
 */
public class LoginDialogTest {

	private final ConfigFileService service = NucleoIntegracao.CONTEXT.getBean(ConfigFileService.class);

	@After
	public void fechar() throws Exception {
		// Runs on the event thread and waits for it, so no window from this test is still showing
		// when the next test looks for a LoginDialog.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	private LoginDialog abrirPelaBandeja() throws Exception {
		PopupMenu menu = NucleoIntegracao.createPopupMenu();
		// Item 0 must be the settings entry and item 2 the exit entry; item 1 is not checked.
		MenuItem configuracoes = menu.getItem(0);
		assertEquals("Configurações", configuracoes.getLabel());
		assertEquals("Sair", menu.getItem(2).getLabel());
		// Calls the item's first listener directly on the event thread; invokeAndWait returns only
		// after it ran, so the dialog is already showing when the loop below looks for it.
		SwingUtilities.invokeAndWait(() -> configuracoes.getActionListeners()[0]
				.actionPerformed(new ActionEvent(configuracoes, ActionEvent.ACTION_PERFORMED, "")));
		for (Window w : Window.getWindows())
			if (w instanceof LoginDialog && w.isShowing())
				return (LoginDialog) w;
		throw new AssertionError("diálogo não aberto");
	}

	/**
	 * Depth-first search: a component matches when it has the type and nomeOuTexto is null or
	 * equals its name, a button's text or a label's text. The first match in child order wins, so
	 * null returns the first component of that type, and null comes back when nothing matches.
	 */
	private static <T extends Component> T achar(Container c, Class<T> tipo, String nomeOuTexto) {
		for (Component filho : c.getComponents()) {
			if (tipo.isInstance(filho) && (nomeOuTexto == null || nomeOuTexto.equals(filho.getName())
					|| (filho instanceof AbstractButton && nomeOuTexto.equals(((AbstractButton) filho).getText()))
					|| (filho instanceof JLabel && nomeOuTexto.equals(((JLabel) filho).getText()))))
				return tipo.cast(filho);
			if (filho instanceof Container) {
				T achado = achar((Container) filho, tipo, nomeOuTexto);
				if (achado != null)
					return achado;
			}
		}
		return null;
	}

	private static void clicar(LoginDialog d, String botao) throws Exception {
		SwingUtilities.invokeAndWait(() -> achar(d, AbstractButton.class, botao).doClick());
	}

	@Test
	public void semLoginAbreAsConfiguracoesESalva() throws Exception {
		// Defaults only with no login saved, so the dialog opens straight on the fields, one per
		// default key, each named after its key.
		Map<String, String> config = new HashMap<String, String>(ConfigFileService.defaultAttrs);
		service.save(config);
		LoginDialog d = abrirPelaBandeja();
		for (String chave : ConfigFileService.defaultAttrs.keySet())
			assertNotNull(chave, achar(d, JTextField.class, chave));
		assertEquals("20332", achar(d, JTextField.class, "porta").getText());
		SwingUtilities.invokeAndWait(() -> {
			achar(d, JTextField.class, "porta").setText("20400");
			achar(d, JTextField.class, "login").setText("admin");
			achar(d, JTextField.class, "senha").setText("1234");
		});
		clicar(d, "Salvar");
		assertEquals("20400", service.read().get("porta"));
		assertEquals("admin", service.read().get("login"));
	}

	@Test
	public void comLoginPedeOParEDepoisRestauraOPadraoMantendoOLogin() throws Exception {
		Map<String, String> config = new HashMap<String, String>(ConfigFileService.defaultAttrs);
		config.put("login", "admin");
		// A password containing '='; the right pair typed below uses the same value, and it is
		// read back unchanged at the end.
		config.put("senha", "12=34");
		config.put("porta", "20400");
		service.save(config);
		LoginDialog d = abrirPelaBandeja();
		// With a login saved the fields stay hidden until the pair is accepted; the first text
		// field and the password field form the login prompt.
		assertNull(achar(d, JTextField.class, "porta"));
		SwingUtilities.invokeAndWait(() -> {
			achar(d, JTextField.class, null).setText("admin");
			achar(d, JPasswordField.class, null).setText("errada");
		});
		clicar(d, "Entrar");
		assertNotNull(achar(d, JLabel.class, "Login ou senha inválidos"));
		assertNull(achar(d, JTextField.class, "porta"));

		SwingUtilities.invokeAndWait(() -> achar(d, JPasswordField.class, null).setText("12=34"));
		clicar(d, "Entrar");
		assertEquals("20400", achar(d, JTextField.class, "porta").getText());
		// Restoring the default sets porta back to 20332 but keeps the login, and the dialog stays
		// open.
		clicar(d, "Restaurar padrão");
		assertEquals("20332", achar(d, JTextField.class, "porta").getText());
		assertEquals("admin", achar(d, JTextField.class, "login").getText());
		assertTrue(d.isShowing());
		assertEquals("12=34", service.read().get("senha"));
	}
}
