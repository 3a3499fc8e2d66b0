package com.solvovex.services.main;

import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The access list screen: the button that syncs with the server and the date of the last sync.
 */
public class ListaAcessoPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JButton syncButton = new JButton("Atualizar lista com o servidor");
	private final JLabel dateLastSync = new JLabel();

	public ListaAcessoPanel() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		add(syncButton);
		add(dateLastSync);
		syncButton.addActionListener(e -> {
			// Disabled until the sync's finally block re-enables it while the screen is visible.
			// If a sync is already running, the call below does nothing and the running sync
			// re-enables the button.
			syncButton.setText("Atualizando...");
			syncButton.setEnabled(false);
			Main.sincronizar();
		});
		updateDateLastSync();
	}

	public JButton getSyncButton() {
		return syncButton;
	}

	/** Shows the latest of the five sync times. */
	public void updateDateLastSync() {
		// This is 0 only when no kind has ever synced, which is shown as "nunca".
		long ultima = Math.max(Math.max(Main.lastSyncGetUsers, Main.lastSyncGetEmpresas),
				Math.max(Main.lastSyncGetRegras, Math.max(Main.lastSyncGetParametros, Main.lastSyncGetPlanos)));
		dateLastSync.setText("Última sincronização: " + (ultima == 0 ? "nunca" : Main.sdf.format(new Date(ultima))));
	}
}
