package com.solvovex.services.main;

import javax.swing.JFrame;

/**
 * The main window; of its screens only the access list is here.
 */
public class MainScreen extends JFrame {

	private static final long serialVersionUID = 1L;

	private final ListaAcessoPanel listaAcessoPanel = new ListaAcessoPanel();

	/**
	 * Closing the window ends the process; the fixed size fits the access list alone, centred on
	 * screen.
	 */
	public MainScreen() {
		super("Solvovex");
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setContentPane(listaAcessoPanel);
		setSize(400, 130);
		setLocationRelativeTo(null);
	}

	public ListaAcessoPanel getListaAcessoPanel() {
		return listaAcessoPanel;
	}
}
