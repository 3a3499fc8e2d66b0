package com.solvovex.services.main;

import com.google.gson.Gson;
import com.solvovex.services.entity.UserEntity;
import com.solvovex.services.utils.HibernateUtil;
import com.solvovex.services.utils.Utils;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The desktop sync program: the logged user, the tray icon, the main screen and the timer that
 * runs the background sync (Main$16).
 */
public class Main {

	public static UserEntity loggedUser;
	public static Timer timerSyncUsersAccessList;
	public static boolean isCadastrandoBiometria;
	public static boolean updatingUsersAccessList;
	public static TrayIcon trayIcon;
	public static Image trayIconImage;
	public static Image trayIconImageLoading;
	public static SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	public static String urlApplication;
	public static Gson gson = new Gson();
	public static long lastSyncGetUsers;
	public static long lastSyncGetEmpresas;
	public static long lastSyncGetRegras;
	public static long lastSyncGetParametros;
	public static long lastSyncGetPlanos;
	public static MainScreen mainScreen;

	public static void main(String[] args) throws Exception {
		urlApplication = Utils.getPreference("urlApplication");
		// placeholders for the tray art
		trayIconImage = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		trayIconImageLoading = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		trayIcon = new TrayIcon(trayIconImage, "Solvovex");
		try {
			SystemTray.getSystemTray().add(trayIcon);
		} catch (AWTException e) {
			System.err.println("TrayIcon could not be added.");
		}
		entrar();
		SwingUtilities.invokeAndWait(() -> {
			mainScreen = new MainScreen();
			mainScreen.setVisible(true);
		});
		timerSyncUsersAccessList = new Timer(Integer.valueOf(Utils.getPreference("timeUserAccessList")) * 60 * 1000,
				e -> sincronizar());
		timerSyncUsersAccessList.setInitialDelay(0);
		timerSyncUsersAccessList.start();
	}

	/**
	 * Stand-in for signing in against the access server: the user named in the settings, kept in
	 * the local database with the times of its last syncs.
	 */
	static void entrar() {
		Long id = Long.valueOf(Utils.getPreference("loggedUserId"));
		UserEntity usuario = (UserEntity) HibernateUtil.getSingleResultById(UserEntity.class, id);
		if (usuario == null) {
			usuario = new UserEntity();
			usuario.setId(id);
			usuario.setIdClient(Long.valueOf(Utils.getPreference("loggedUserIdClient")));
			HibernateUtil.save(UserEntity.class, usuario);
		}
		lastSyncGetUsers = tempo(usuario.getLastSyncUser());
		lastSyncGetEmpresas = tempo(usuario.getLastSyncEmpresa());
		lastSyncGetRegras = tempo(usuario.getLastSyncRegra());
		lastSyncGetParametros = tempo(usuario.getLastSyncParametro());
		lastSyncGetPlanos = tempo(usuario.getLastSyncPlano());
		loggedUser = usuario;
	}

	private static long tempo(Date data) {
		return data == null ? 0 : data.getTime();
	}

	/** Runs the background sync unless one is running already. */
	static void sincronizar() {
		if (!updatingUsersAccessList) {
			updatingUsersAccessList = true;
			new Main$16().execute();
		}
	}
}
