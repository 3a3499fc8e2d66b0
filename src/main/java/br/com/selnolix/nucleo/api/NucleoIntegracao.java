/*
 * Application entry point. Building the class creates the Spring context from SpringConfig and
 * fetches the XBee handler, the TCP handler and the config service from it. execute() adds an
 * optional tray icon, starts both handlers, then runs the socket server with the settings read
 * from the config service. The tray menu either opens a login dialog for settings or ends the
 * process.
 */
package br.com.selnolix.nucleo.api;

import br.com.selnolix.core.service.ConfigFileService;
import br.com.selnolix.core.tcp.TCPHandler;
import br.com.selnolix.core.xbee.XBEEHandler;
import br.com.selnolix.nucleo.ui.LoginDialog;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.ImageIcon;

import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class NucleoIntegracao {
	
	/**
	 * Static fields are initialised in textual order, so CONTEXT must stay declared before the
	 * fields that call getBean on it.
	 */
	public static final ApplicationContext CONTEXT = new AnnotationConfigApplicationContext(SpringConfig.class);
	
	private SocketServer serverSocket;
	
	private AtomicBoolean running = new AtomicBoolean(false);
	
	public static void main(String[] args) {
		NucleoIntegracao main = new NucleoIntegracao();
		main.execute(args);
		
	}

	private void execute(String[] args) {
		// The tray icon is optional: when the platform lacks a tray or adding the icon fails,
		// startup still continues.
		if (SystemTray.isSupported()) {
			Image image = new ImageIcon("img/tray-on.png").getImage();
			TrayIcon trayIcon = new TrayIcon(image, "Núcleo ZigLock");
            SystemTray tray = SystemTray.getSystemTray();
         // Create a pop-up menu components
            PopupMenu popup = createPopupMenu();
            trayIcon.setPopupMenu(popup);
            try {
				tray.add(trayIcon);
			} catch (AWTException e) {
				System.out.println("TrayIcon could not be added.");
			}
        }
		xBEEHandler.start();
		tcpHandler.start();
		// serverSocket must be assigned before server runs, because the thread body reads this
		// field.
		serverSocket = new SocketServer(service.read());
		server.run();
		running.set(true);
	}

	public static XBEEHandler xBEEHandler = CONTEXT.getBean(XBEEHandler.class);
	
	public static TCPHandler tcpHandler = CONTEXT.getBean(TCPHandler.class);
	
	private static ConfigFileService service = CONTEXT.getBean(ConfigFileService.class);
	
	private Thread server = new Thread() {
		public void run() {
            serverSocket.startServer();
        }
	};

	protected static PopupMenu createPopupMenu() {
		PopupMenu popup = new PopupMenu();
        MenuItem config = new MenuItem("Configurações");
        config.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// The dialog receives the shared config service so it works on the same settings
				// the server uses.
				LoginDialog ui = new LoginDialog(service);
				ui.present();			
			}
			
		});
        popup.add(config);
        popup.addSeparator();
        MenuItem exit = new MenuItem("Sair");
        exit.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				 // Ends the whole process, including the server and handler threads.
				 System.exit(0);
				
			}
		});
        popup.add(exit);
        return popup;
	}
	
}
