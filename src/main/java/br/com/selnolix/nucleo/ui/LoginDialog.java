/*
 * Builds one modeless dialog whose content pane is swapped. present picks the login form or the
 * settings form, a correct login swaps in the settings form, and the settings form writes back
 * through ConfigFileService. campos is filled by mostrarConfiguracoes and then read by preencher
 * and by the save action, so the settings form must be built before either runs.
 */
package br.com.selnolix.nucleo.ui;

import br.com.selnolix.core.service.ConfigFileService;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * The tray's "Configurações": asks for the configured login and password when they are set, then
 * shows every key of ConfigFileService.defaultAttrs for editing.
 */
public class LoginDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final ConfigFileService service;

	/**
	 * Text fields keyed by setting name, filled when the settings form is built.
	 */
	private final Map<String, JTextField> campos = new HashMap<String, JTextField>();

	public LoginDialog(ConfigFileService service) {
		super((Frame) null, "Configurações");
		this.service = service;
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	public void present() {
		Map<String, String> config = service.read();
		// With no login configured the credentials step is skipped and the settings open directly.
		if (config.get(ConfigFileService.LABEL_LOGIN) == null) {
			mostrarConfiguracoes();
		} else {
			mostrarLogin(config);
		}
		// Centered only after the content is packed, so the size is known; the dialog is modeless,
		// so setVisible returns at once.
		setLocationRelativeTo(null);
		setVisible(true);
	}

	private void mostrarLogin(Map<String, String> config) {
		JTextField login = new JTextField(15);
		JPasswordField senha = new JPasswordField(15);
		JLabel mensagem = new JLabel(" ");
		JButton entrar = new JButton("Entrar");
		entrar.addActionListener(e -> {
			// Both must equal the stored values exactly; with no stored password, equals on null
			// is false and every attempt fails.
			if (login.getText().equals(config.get(ConfigFileService.LABEL_LOGIN))
					&& new String(senha.getPassword()).equals(config.get(ConfigFileService.LABEL_SENHA))) {
				mostrarConfiguracoes();
			} else {
				mensagem.setText("Login ou senha inválidos");
			}
		});
		JPanel credenciais = new JPanel(new GridLayout(0, 2, 4, 4));
		credenciais.add(new JLabel("Login"));
		credenciais.add(login);
		credenciais.add(new JLabel("Senha"));
		credenciais.add(senha);
		JPanel painel = new JPanel(new BorderLayout());
		painel.add(credenciais, BorderLayout.CENTER);
		painel.add(mensagem, BorderLayout.NORTH);
		painel.add(entrar, BorderLayout.SOUTH);
		mostrar(painel);
		// Makes Enter in either field trigger Entrar.
		getRootPane().setDefaultButton(entrar);
	}

	private void mostrarConfiguracoes() {
		JPanel painelCampos = new JPanel(new GridLayout(0, 2, 4, 4));
		// The TreeSet shows the keys alphabetically; campos is a HashMap, so the save loop visits
		// them in no set order.
		for (String chave : new TreeSet<String>(ConfigFileService.defaultAttrs.keySet())) {
			JTextField campo = new JTextField(20);
			campo.setName(chave);
			campos.put(chave, campo);
			painelCampos.add(new JLabel(chave));
			painelCampos.add(campo);
		}
		preencher();
		JButton salvar = new JButton("Salvar");
		salvar.addActionListener(e -> {
			Map<String, String> config = new HashMap<String, String>();
			for (Map.Entry<String, JTextField> campo : campos.entrySet()) {
				String valor = campo.getValue().getText().trim();
				// A blank field is saved as null rather than as an empty string.
				config.put(campo.getKey(), valor.isEmpty() ? null : valor);
			}
			service.save(config);
			dispose();
		});
		JButton padrao = new JButton("Restaurar padrão");
		padrao.addActionListener(e -> {
			// The fields are reloaded from read after defaut, showing whatever the configuration
			// holds at that point.
			service.defaut();
			preencher();
		});
		JButton cancelar = new JButton("Cancelar");
		cancelar.addActionListener(e -> dispose());
		JPanel botoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		botoes.add(padrao);
		botoes.add(cancelar);
		botoes.add(salvar);
		JPanel painel = new JPanel(new BorderLayout());
		painel.add(painelCampos, BorderLayout.CENTER);
		painel.add(botoes, BorderLayout.SOUTH);
		mostrar(painel);
	}

	private void preencher() {
		Map<String, String> config = service.read();
		for (Map.Entry<String, JTextField> campo : campos.entrySet()) {
			String valor = config.get(campo.getKey());
			campo.getValue().setText(valor == null ? "" : valor);
		}
	}

	private void mostrar(JPanel painel) {
		painel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// Replaces the whole content pane and repacks, which is how the dialog switches from login
		// to settings.
		setContentPane(painel);
		pack();
	}

}
