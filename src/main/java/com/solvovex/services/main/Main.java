/*
 * Starts the program, loads the signed-in user, shows the main screen and drives a repeating Swing
 * Timer that runs Sincronizacao. main runs entrar before the timer starts, since the worker waits
 * for loggedUser and reads its client id. The static fields are shared between the event thread
 * and the worker: updatingUsersAccessList keeps runs from overlapping, the five lastSyncGet values
 * become each request's lastsync parameter, and loggedUser carries them to the database. Each run
 * requests users, companies, parameters, rules and plans in that order.
 */
package com.solvovex.services.main;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvovex.services.entity.EmpresaEntity;
import com.solvovex.services.entity.ParametroEntity;
import com.solvovex.services.entity.PlanoEntity;
import com.solvovex.services.entity.RegraEntity;
import com.solvovex.services.entity.UserEntity;
import com.solvovex.services.to.EmpresaTO;
import com.solvovex.services.to.PedestrianAccessTO;
import com.solvovex.services.to.RegraTO;
import com.solvovex.services.utils.HibernateUtil;
import com.solvovex.services.utils.HttpConnection;
import com.solvovex.services.utils.Utils;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;

/**
 * The desktop sync program: the logged user, the tray icon, the main screen and the timer that
 * runs the background sync (Sincronizacao).
 */
public class Main {

	/**
	 * Reassigned from what HibernateUtil returns after each user update, so a reference taken
	 * earlier may point to an older object.
	 */
	public static UserEntity loggedUser;
	public static Timer timerSyncUsersAccessList;
	/**
	 * While true, a starting sync waits in 2-second steps before contacting the server.
	 */
	public static boolean isCadastrandoBiometria;
	/**
	 * Set by sincronizar and cleared in the worker's finally, so a run that throws still lets the
	 * next one start.
	 */
	public static boolean updatingUsersAccessList;
	public static TrayIcon trayIcon;
	public static Image trayIconImage;
	public static Image trayIconImageLoading;
	/**
	 * Pattern for the console log lines and the last-sync label.
	 */
	public static SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	public static String urlApplication;
	public static Gson gson = new Gson();
	/**
	 * Epoch milliseconds of the last run that stored records of each kind; 0 until one does, and
	 * sent as lastsync=0.
	 */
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
			// Without tray support the error is printed and startup goes on, while the worker
			// still calls setImage on trayIcon.
			SystemTray.getSystemTray().add(trayIcon);
		} catch (AWTException e) {
			System.err.println("TrayIcon could not be added.");
		}
		// Runs on the main thread before the screen and timer exist, so loggedUser is set before
		// any sync can start.
		entrar();
		// invokeAndWait builds the screen on the event thread and blocks until it exists, so
		// mainScreen is set before the first timer tick.
		SwingUtilities.invokeAndWait(() -> {
			mainScreen = new MainScreen();
			mainScreen.setVisible(true);
		});
		// Interval in milliseconds: a setting of 5 gives 5 * 60 * 1000 = 300000; settings above
		// 35791 minutes overflow int, and a non-numeric one throws NumberFormatException out of
		// main.
		timerSyncUsersAccessList = new Timer(Integer.valueOf(Utils.getPreference("timeUserAccessList")) * 60 * 1000,
				e -> sincronizar());
		// The first sync fires at once; the worker later raises the initial delay to the full
		// interval for restarts.
		timerSyncUsersAccessList.setInitialDelay(0);
		timerSyncUsersAccessList.start();
	}

	/**
	 * Stand-in for signing in against the access server: the user named in the settings, kept in
	 * the local database with the times of its last syncs.
	 */
	static void entrar() {
		// Both ids come from the settings; a missing or non-numeric value throws
		// NumberFormatException here.
		Long id = Long.valueOf(Utils.getPreference("loggedUserId"));
		UserEntity usuario = (UserEntity) HibernateUtil.getSingleResultById(UserEntity.class, id);
		// First start for this id: a row with no sync dates is stored, so all five counters start
		// at 0.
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

	/**
	 * A null date becomes 0, the lastsync value of a kind never synced.
	 */
	private static long tempo(Date data) {
		return data == null ? 0 : data.getTime();
	}

	/** Runs the background sync unless one is running already. */
	static void sincronizar() {
		// Called on the event thread by the timer and by the sync button; this check-and-set keeps
		// a second run from starting while one is going.
		if (!updatingUsersAccessList) {
			updatingUsersAccessList = true;
			new Sincronizacao().execute();
		}
	}

	/**
	 * A new instance is made per run, since a SwingWorker executes only once.
	 */
	static class Sincronizacao extends SwingWorker<Void, Void> {

		/**
		 * Runs off the event thread; every path returns null, and finally restores the timer,
		 * flag, icon and button.
		 */
		@Override
		public Void doInBackground() {
			try {

				// Stopping the timer keeps it from firing while this run lasts; finally starts it
				// again.
				if (Main.timerSyncUsersAccessList.isRunning())
					Main.timerSyncUsersAccessList.stop();

				// Blocks the worker until a user is loaded, with no timeout.
				while (Main.loggedUser == null)
					Thread.sleep(500);

				while (Main.isCadastrandoBiometria)
					Thread.sleep(2000);

				// Timer.start waits the initial delay, so this makes the restart in finally wait a
				// full interval instead of 0.
				Main.timerSyncUsersAccessList.setInitialDelay(Integer.valueOf(Utils.getPreference("timeUserAccessList")) * 60 * 1000);

				Main.trayIcon.setImage(Main.trayIconImageLoading);

				// Companies are stored before rules because each rule looks up its EmpresaEntity
				// by id; a rule whose company is absent is saved with a null empresa.
				requestAllUsers();

				requestAllEmpresas();

				requestAllParametros();

				requestAllRegras();

				requestAllPlanos();

				return null;

			} catch (ConnectException e) {
				// An unreachable server ends the run; kinds not yet finished keep their lastsync
				// values, so the next run asks for the same period again.
				System.err.println("N\u00ef\u00bf\u00bdo foi poss\u00ef\u00bf\u00bdvel comunicar com o servidor.");
				return null;

			} catch (Exception e) {
				// Any other failure leaves the kinds already finished recorded and retries the
				// rest on the next run.
				e.printStackTrace();
				System.out.println(Main.sdf.format(new Date()) + "  ERRO NA SINCRONIZACAO: Exception: " + e.getMessage());
				return null;
			} finally {
				// With no logged user the timer is left stopped.
				if (Main.loggedUser != null)
					Main.timerSyncUsersAccessList.start();
				Main.updatingUsersAccessList = false;
				Main.trayIcon.setImage(Main.trayIconImage);

				// Reset the sync button only if the main screen is showing, on the event thread.
				if (Main.mainScreen != null && Main.mainScreen.isVisible()) {
					// updateDateLastSync reads the five counters this run has just set, so the
					// label shows the newest of them.
					SwingUtilities.invokeLater(() -> {
						Main.mainScreen.getListaAcessoPanel().getSyncButton().setText("Atualizar lista com o servidor");
						Main.mainScreen.getListaAcessoPanel().getSyncButton().setEnabled(true);
						Main.mainScreen.getListaAcessoPanel().getSyncButton().revalidate();
						Main.mainScreen.getListaAcessoPanel().updateDateLastSync();
					});
				}
			}
		}

		/**
		 * Fetches users changed since lastSyncGetUsers, inserts or updates each by id, and
		 * advances the counter only when a non-empty list was fully stored; a 404 or an empty list
		 * leaves it unchanged, so the next run repeats the same lastsync.
		 */
		@SuppressWarnings("unchecked")
		private void requestAllUsers() throws IOException {
			// lastsync asks the server only for records changed since the previous successful user
			// sync. The next one starts from when this request went out, so a record changed while
			// this list is processed comes again. The locale only affects calendar fields;
			// getTimeInMillis is the same epoch value for any locale.
			long inicio = Calendar.getInstance(new Locale("pt", "BR")).getTimeInMillis();
			HttpConnection con = new HttpConnection(Main.urlApplication + "/restful-services/access/requestAllUsers" + "?client=" + Main.loggedUser.getIdClient() + "&lastsync=" + Main.lastSyncGetUsers + "&version=" + "3.42");
			Integer responseCode = con.getResponseCode();

			// 404 is treated as nothing to send, not as an error; neither branch here advances the
			// counter.
			if (responseCode == 404) {
				System.out.println(Main.sdf.format(new Date()) + "  SINCRONIZACAO: sem registros de usuarios para receber");
			} else if (responseCode != 200) {
				System.out.println(Main.sdf.format(new Date()) + "  ERRO NA SINCRONIZACAO: Error String: " + con.getErrorString());
			} else {
				BufferedReader bufferedReader = con.getResponseReader();
				Type type = new ListaDeUsuarios().getType();
				// Gson returns null for an empty body, which is handled like an empty list.
				List<UserEntity> userAccessList = Main.gson.fromJson(bufferedReader, type);
				if (userAccessList != null && !userAccessList.isEmpty()) {
					for (UserEntity user : userAccessList) {
						// If loggedUser becomes null mid-run the loop stops and the counter is not
						// advanced, so the unsaved records come again.
						if (Main.loggedUser == null) {
							break;
						}
						// The client id comes from the logged user, not from the server's record.
						user.setIdClient(Main.loggedUser.getIdClient());
						UserEntity usuarioExistente = (UserEntity) HibernateUtil.getSingleResultById(UserEntity.class, user.getId());
						if (usuarioExistente != null) {
							usuarioExistente.update(user);

							// When the record is the logged user, loggedUser is replaced by the
							// updated row so the in-memory user matches what was stored.
							if (Main.loggedUser.getId().equals(user.getId())) {
								Main.loggedUser = (UserEntity) HibernateUtil.update(UserEntity.class, usuarioExistente)[0];
							}else {
								HibernateUtil.update(UserEntity.class, usuarioExistente);
							}
						} else {
							HibernateUtil.save(UserEntity.class, user);
						}
					}
					if (Main.loggedUser != null) {
						Utils.sleep(1000);
						Main.lastSyncGetUsers = inicio;
						Main.loggedUser.setLastSyncUser(new Date(Main.lastSyncGetUsers));
						// updateUser stores the new date, and loggedUser becomes the first element
						// it returns.
						Main.loggedUser = (UserEntity) HibernateUtil.updateUser(UserEntity.class, Main.loggedUser)[0];
					}
				} else {
					System.out.println(Main.sdf.format(new Date()) + "  SINCRONIZACAO: sem registros de usuarios para receber");
				}
			}
		}

		/**
		 * Same flow as users for companies: each EmpresaTO becomes an entity, is stored by id, and
		 * lastSyncGetEmpresas advances only after a non-empty list is fully stored.
		 */
		@SuppressWarnings("unchecked")
		private void requestAllEmpresas() throws IOException {
			long inicio = Calendar.getInstance(new Locale("pt", "BR")).getTimeInMillis();
			HttpConnection con = new HttpConnection(Main.urlApplication + "/restful-services/access/requestAllEmpresas" + "?client=" + Main.loggedUser.getIdClient() + "&lastsync=" + Main.lastSyncGetEmpresas + "&version=" + "3.42");
			Integer responseCode = con.getResponseCode();

			if (responseCode == 404) {
				System.out.println(Main.sdf.format(new Date()) + "  SINCRONIZACAO: sem registros de empresas para receber");
			} else if (responseCode != 200) {
				System.out.println(Main.sdf.format(new Date()) + "  ERRO NA SINCRONIZACAO DE EMPRESAS: Error String: " + con.getErrorString());
			} else {
				BufferedReader bufferedReader = con.getResponseReader();
				Type type = new ListaDeEmpresas().getType();
				List<EmpresaTO> empresasTOList = Main.gson.fromJson(bufferedReader, type);
				if (empresasTOList != null && !empresasTOList.isEmpty()) {
					for (EmpresaTO empresaTO : empresasTOList) {
						if (Main.loggedUser == null) {
							break;
						}
						// The TO gives only id and name; idClient is set on the next line, and
						// update then copies both onto a stored row.
						EmpresaEntity empresa = new EmpresaEntity(empresaTO);
						empresa.setIdClient(Main.loggedUser.getIdClient());
						EmpresaEntity empresaExistente = (EmpresaEntity) HibernateUtil.getSingleResultById(EmpresaEntity.class, empresa.getId());
						if (empresaExistente != null) {
							empresaExistente.update(empresa);
							HibernateUtil.update(EmpresaEntity.class, empresaExistente);
						} else {
							HibernateUtil.save(EmpresaEntity.class, empresa);
						}
					}
					if (Main.loggedUser != null) {
						Utils.sleep(1000);
						Main.lastSyncGetEmpresas = inicio;
						Main.loggedUser.setLastSyncEmpresa(new Date(Main.lastSyncGetEmpresas));
						Main.loggedUser = (UserEntity) HibernateUtil.updateUser(UserEntity.class, Main.loggedUser)[0];
					}
				} else {
					System.out.println(Main.sdf.format(new Date()) + "  SINCRONIZACAO: sem registros de empresas para receber");
				}
			}
		}

		/**
		 * Same flow for rules, with each rule linked to a company already stored by
		 * requestAllEmpresas.
		 */
		@SuppressWarnings("unchecked")
		private void requestAllRegras() throws IOException {
			long inicio = Calendar.getInstance(new Locale("pt", "BR")).getTimeInMillis();
			HttpConnection con = new HttpConnection(Main.urlApplication + "/restful-services/access/requestAllRegras" + "?client=" + Main.loggedUser.getIdClient() + "&lastsync=" + Main.lastSyncGetRegras);
			Integer responseCode = con.getResponseCode();

			if (responseCode == 404) {
				System.out.println(Main.sdf.format(new Date()) + "  SINCRONIZACAO: sem registros de regras para receber");
			} else if (responseCode != 200) {
				System.out.println(Main.sdf.format(new Date()) + "  ERRO NA SINCRONIZACAO DE REGRAS: Error String: " + con.getErrorString());
			} else {
				BufferedReader bufferedReader = con.getResponseReader();
				Type type = new ListaDeRegras().getType();
				List<RegraTO> regrasTOList = Main.gson.fromJson(bufferedReader, type);
				if (regrasTOList != null && !regrasTOList.isEmpty()) {
					for (RegraTO regraTO : regrasTOList) {
						if (Main.loggedUser == null) {
							break;
						}
						RegraEntity regra = new RegraEntity(regraTO);
						regra.setIdClient(Main.loggedUser.getIdClient());
						// A null result is saved as a rule without a company, and update then also
						// replaces an existing link with null.
						EmpresaEntity empresa = (EmpresaEntity) HibernateUtil.getSingleResultById(EmpresaEntity.class, regraTO.getIdEmpresa());
						regra.setEmpresa(empresa);
						RegraEntity regraExistente = (RegraEntity) HibernateUtil.getSingleResultById(RegraEntity.class, regra.getId());
						if (regraExistente != null) {
							regraExistente.update(regra);
							HibernateUtil.update(RegraEntity.class, regraExistente);
						} else {
							HibernateUtil.save(RegraEntity.class, regra);
						}
					}
					if (Main.loggedUser != null) {
						Utils.sleep(1000);
						Main.lastSyncGetRegras = inicio;
						Main.loggedUser.setLastSyncRegra(new Date(Main.lastSyncGetRegras));
						Main.loggedUser = (UserEntity) HibernateUtil.updateUser(UserEntity.class, Main.loggedUser)[0];
					}
				} else {
					System.out.println(Main.sdf.format(new Date()) + "  SINCRONIZACAO: sem registros de regras para receber");
				}
			}
		}

		/**
		 * Same flow for parameters, which Gson reads directly as entities.
		 */
		@SuppressWarnings("unchecked")
		private void requestAllParametros() throws IOException {
			long inicio = Calendar.getInstance(new Locale("pt", "BR")).getTimeInMillis();
			HttpConnection con = new HttpConnection(Main.urlApplication + "/restful-services/access/requestAllParametros" + "?client=" + Main.loggedUser.getIdClient() + "&lastsync=" + Main.lastSyncGetParametros);
			Integer responseCode = con.getResponseCode();

			if (responseCode == 404) {
				System.out.println(Main.sdf.format(new Date()) + "  SINCRONIZACAO: sem registros de parametros para receber");
			} else if (responseCode != 200) {
				System.out.println(Main.sdf.format(new Date()) + "  ERRO NA SINCRONIZACAO DE PARAMETROS: Error String: " + con.getErrorString());
			} else {
				BufferedReader bufferedReader = con.getResponseReader();
				Type type = new ListaDeParametros().getType();
				List<ParametroEntity> parametros = Main.gson.fromJson(bufferedReader, type);
				if (parametros != null && !parametros.isEmpty()) {
					parametros.forEach(parametro -> {
						// A parameter with this exact name also sets the logged user's integration
						// key in memory; it reaches the database through the updateUser call
						// below.
						if("Chave de integra\u00ef\u00bf\u00bd\u00ef\u00bf\u00bdo Comtele".equals(parametro.getNome())){
							Main.loggedUser.setChaveIntegracaoComtele(parametro.getValor());
						}
						parametro.setIdClient(Main.loggedUser.getIdClient());
						ParametroEntity parametroExistente = (ParametroEntity) HibernateUtil.getSingleResultById(ParametroEntity.class, parametro.getId());
						if (parametroExistente != null) {
							parametroExistente.update(parametro);
							HibernateUtil.update(ParametroEntity.class, parametroExistente);
						} else {
							HibernateUtil.save(ParametroEntity.class, parametro);
						}
					});
					if (Main.loggedUser != null) {
						Utils.sleep(1000);
						Main.lastSyncGetParametros = inicio;
						Main.loggedUser.setLastSyncParametro(new Date(Main.lastSyncGetParametros));
						// Stores loggedUser with its new date and any integration key set above.
						Main.loggedUser = (UserEntity) HibernateUtil.updateUser(UserEntity.class, Main.loggedUser)[0];
					}
				} else {
					System.out.println(Main.sdf.format(new Date()) + "  SINCRONIZACAO: sem registros de parametros para receber");
				}
			}
		}

		/**
		 * Same flow for plans, which Gson reads directly as entities with idClient set locally.
		 */
		@SuppressWarnings("unchecked")
		private void requestAllPlanos() throws IOException {
			long inicio = Calendar.getInstance(new Locale("pt", "BR")).getTimeInMillis();
			HttpConnection con = new HttpConnection(Main.urlApplication + "/restful-services/access/requestAllPlanos" + "?client=" + Main.loggedUser.getIdClient() + "&lastsync=" + Main.lastSyncGetPlanos);
			Integer responseCode = con.getResponseCode();

			if (responseCode == 404) {
				System.out.println(Main.sdf.format(new Date()) + "  SINCRONIZACAO: sem registros de planos para receber");
			} else if (responseCode != 200) {
				System.out.println(Main.sdf.format(new Date()) + "  ERRO NA SINCRONIZACAO DE PLANOS: Error String: " + con.getErrorString());
			} else {
				BufferedReader bufferedReader = con.getResponseReader();
				Type type = new ListaDePlanos().getType();
				List<PlanoEntity> planos = Main.gson.fromJson(bufferedReader, type);
				if (planos != null && !planos.isEmpty()) {
					for (PlanoEntity plano : planos) {
						if (Main.loggedUser == null) {
							break;
						}
						plano.setIdClient(Main.loggedUser.getIdClient());
						PlanoEntity planoExistente = (PlanoEntity) HibernateUtil.getSingleResultById(PlanoEntity.class, plano.getId());
						if (planoExistente != null) {
							planoExistente.update(plano);
							HibernateUtil.update(PlanoEntity.class, planoExistente);
						} else {
							HibernateUtil.save(PlanoEntity.class, plano);
						}
					}
					if (Main.loggedUser != null) {
						Utils.sleep(1000);
						Main.lastSyncGetPlanos = inicio;
						Main.loggedUser.setLastSyncPlano(new Date(Main.lastSyncGetPlanos));
						Main.loggedUser = (UserEntity) HibernateUtil.updateUser(UserEntity.class, Main.loggedUser)[0];
					}
				} else {
					System.out.println(Main.sdf.format(new Date()) + "  SINCRONIZACAO: sem registros de planos para receber");
				}
			}
		}

		/**
		 * So Gson can read the generic List<UserEntity> type at runtime despite erasure.
		 */
		private static class ListaDeUsuarios extends TypeToken<List<UserEntity>> {
		}

		/**
		 * So Gson can read the generic List<EmpresaTO> type at runtime despite erasure.
		 */
		private static class ListaDeEmpresas extends TypeToken<List<EmpresaTO>> {
		}

		/**
		 * So Gson can read the generic List<RegraTO> type at runtime despite erasure.
		 */
		private static class ListaDeRegras extends TypeToken<List<RegraTO>> {
		}

		/**
		 * So Gson can read the generic List<ParametroEntity> type at runtime despite erasure.
		 */
		private static class ListaDeParametros extends TypeToken<List<ParametroEntity>> {
		}

		/**
		 * So Gson can read the generic List<PlanoEntity> type at runtime despite erasure.
		 */
		private static class ListaDePlanos extends TypeToken<List<PlanoEntity>> {
		}
	}

	/**
	 * Requests a garbage collection on its own thread; the JVM may ignore the request.
	 */
	static class ColetaDeLixo extends Thread {

		@Override
		public void run() {
			Runtime.getRuntime().gc();
		}
	}

	/**
	 * Captures List<PedestrianAccessTO> for Gson, the same way the worker's list tokens do.
	 */
	static class ListaDeAcessosDePedestres extends TypeToken<List<PedestrianAccessTO>> {
	}
}
