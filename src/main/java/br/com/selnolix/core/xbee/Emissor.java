/*
 * Sends queued packets to XBee devices from one background thread. Other code adds packets with
 * addPacote, and the loop started by iniciar drains the queue while the USB-attached module is
 * connected. Each packet's type picks the frame sent: a data transmit request, or a remote or
 * local AT command. All frames are sent asynchronously, so nothing here waits for replies, and a
 * send error is logged without a retry.
 */
package br.com.selnolix.core.xbee;

import br.com.selnolix.core.service.ConfigFileService;
import br.com.selnolix.core.util.Utils;
import br.com.selnolix.core.xbee.pacote.PacoteAcordar;
import br.com.selnolix.core.xbee.pacote.PacoteDeDados;
import br.com.selnolix.core.xbee.pacote.PacoteDescobrirDispositivo;
import br.com.selnolix.core.xbee.pacote.PacoteLeituraPotencia;
import br.com.selnolix.core.xbee.pacote.PacotePosicaoTrinco;
import br.com.selnolix.core.xbee.pacote.PacoteXBEE;

import com.rapplogic.xbee.api.AtCommand;
import com.rapplogic.xbee.api.RemoteAtRequest;
import com.rapplogic.xbee.api.XBeeAddress64;
import com.rapplogic.xbee.api.XBeeException;
import com.rapplogic.xbee.api.zigbee.ZNetTxRequest;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class Emissor implements Runnable {
	@Autowired
	private ConfigFileService configService;
	private ConcurrentLinkedQueue<PacoteXBEE> pacotes;
	private static final Logger logger = Logger.getLogger(Emissor.class);
	private USB usb;
	private boolean showData = false;

	/**
	 * Must run before addPacote, which drops packets while the queue is still null. Calling it
	 * again replaces the queue, losing pending packets, and starts another sending thread. When
	 * LABEL_DATA is "SIM", each data packet is logged as hex.
	 */
	public void iniciar(USB usb) {
		this.pacotes = new ConcurrentLinkedQueue<>();
		this.usb = usb;
		if (configService.read().get(ConfigFileService.LABEL_DATA).equals("SIM"))
			showData = true;
		new Thread(this).start();
	}

	@Override
	public void run() {
		// Polls every 10 ms without end; while the module is absent or disconnected, packets stay
		// queued and are not dropped.
		while (true) {
			if (usb.getXBee() != null && usb.getXBee().isConnected()) {
				processar();
			}
			Utils.delay(10L);
		}
	}

	private void processar() {
		while (!pacotes.isEmpty()) {
			PacoteXBEE pacote = pacotes.poll();
			// The status is set as soon as the packet leaves the queue, before the send and even
			// for a type with no branch below, so it means taken for sending, not delivered.
			pacote.setStatus(PacoteXBEE.TRANSMITIDO);
			if (pacote instanceof PacoteDeDados) {
				enviarComandoAPI((PacoteDeDados) pacote);
			} else if (pacote instanceof PacoteAcordar) {
				acordar((PacoteAcordar) pacote);
			} else if (pacote instanceof PacoteDescobrirDispositivo) {
				descobrirDispositivos((PacoteDescobrirDispositivo) pacote);
			} else if (pacote instanceof PacotePosicaoTrinco) {
				lerPosicaoTrinco((PacotePosicaoTrinco) pacote);
			} else if (pacote instanceof PacoteLeituraPotencia) {
				lerPotencia((PacoteLeituraPotencia) pacote);
			}
			// Waits 15 ms between packets, so a queue of 10 packets takes at least 150 ms to
			// drain.
			Utils.delay(15L);
		}
	}

	private void lerPosicaoTrinco(PacotePosicaoTrinco pacote) {
		try {
			// IS asks the remote module to sample its I/O pins and report their states.
			usb.getXBee().sendAsynchronous(new RemoteAtRequest(new XBeeAddress64(pacote.getMacArray()), "IS"));
		} catch (XBeeException e) {
			logger.info("[ERRO AO LER ESTADO TRINCO]");
			e.printStackTrace();
		}
	}

	private void enviarComandoAPI(PacoteDeDados pacoteDeDados) {
		// A packet flagged not to send is only logged with its index, so the device never receives
		// that packet.
		if (!pacoteDeDados.isNaoEnviar()) {
			XBeeAddress64 endereco = new XBeeAddress64(pacoteDeDados.getMacArray());
			ZNetTxRequest req = new ZNetTxRequest(endereco, pacoteDeDados.getDados());
			enviarDadosAPI(req);
			if(showData) logger.info("--> " + pacoteDeDados.getMac() + ": " + Utils.IntArrayToStringHex(pacoteDeDados.getDados(), " "));
		} else {
			logger.info("SIMULACAO DE ERRO - PACOTE NUM " + pacoteDeDados.getIndice());
		}
	}

	private void acordar(PacoteAcordar pacoteAcordar) {
		try {
			logger.info("[ACORDAR " + pacoteAcordar.getMac() + "]");
			XBeeAddress64 endereco = new XBeeAddress64(pacoteAcordar.getMacArray());
			// Setting D4 to 4 and then 5 drives the remote module's DIO4 pin low and then high,
			// giving a pulse on that pin.
			usb.getXBee().sendAsynchronous(new RemoteAtRequest(endereco, "D4", new int[] { 4 }));
			usb.getXBee().sendAsynchronous(new RemoteAtRequest(endereco, "D4", new int[] { 5 }));
		} catch (Exception e) {
			logger.info("[ERRO AO ACORDAR FECHADURA]");
			e.printStackTrace();
		}
	}

	private void lerPotencia(PacoteLeituraPotencia pacoteLeituraPotencia) {
		try {
			if (pacoteLeituraPotencia.isBroadcast()) {
				// DB asks for the signal strength of the last packet received; in broadcast every
				// module in range is asked.
				usb.getXBee().sendAsynchronous(new RemoteAtRequest(XBeeAddress64.BROADCAST, "DB"));
			} else {
				XBeeAddress64 addr = new XBeeAddress64(pacoteLeituraPotencia.getMacArray());
				usb.getXBee().sendAsynchronous(new RemoteAtRequest(addr, "DB"));
			}
		} catch (Exception e) {
			logger.info("[ERRO LEITURA DE POTENCIA]");
			e.printStackTrace();
		}

	}

	private void enviarDadosAPI(ZNetTxRequest request) {
		try {
			usb.getXBee().sendAsynchronous(request);
		} catch (XBeeException e) {
			logger.info("[ERRO AO ENVIAR DADOS]");
			e.printStackTrace();
		}
	}

	private void descobrirDispositivos(PacoteDescobrirDispositivo pacoteDescobrirDispositivo) {
		// Only a broadcast request does anything: ND is a local AT command that makes the attached
		// module discover nodes, and a non-broadcast packet sends nothing.
		if (pacoteDescobrirDispositivo.isBroadcast()) {
			try {
				usb.getXBee().sendAsynchronous(new AtCommand("ND"));
			} catch (XBeeException e) {
				logger.info("[ERRO AO DESCOBRIR DISPOSITIVOS]");
				e.printStackTrace();
			}
		}
	}

	public ConcurrentLinkedQueue<PacoteXBEE> getPacotes() {
		return this.pacotes;
	}

	public void addPacote(PacoteXBEE pacote) {
		if (this.pacotes != null)
			this.pacotes.add(pacote);
	}
}
