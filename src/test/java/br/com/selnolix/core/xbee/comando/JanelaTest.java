/*
 * Drives XBee commands by hand: enviar drains a command's outgoing packets as XBEEHandler would,
 * ack parses a new-protocol acknowledgement and hands it to the command, and processar(null) is a
 * call with no reply. The tests cover resending after a lost or unanswered packet, a read with a
 * gap that waits for the missing packet, and a lock processor joining fragments into one frame.
 */
package br.com.selnolix.core.xbee.comando;

import br.com.selnolix.core.packet.PacoteAck;
import br.com.selnolix.core.pojo.commom.Dispositivo;
import br.com.selnolix.core.pojo.envio.EnvioPedidoEvento;
import br.com.selnolix.core.pojo.envio.EnvioUsuario;
import br.com.selnolix.core.util.ConstrutorPacotes;
import br.com.selnolix.core.util.TipoDispositivo;
import br.com.selnolix.core.util.Utils;
import br.com.selnolix.core.util.enumerator.Timeout;
import br.com.selnolix.core.xbee.ProcessadorFechadura;
import br.com.selnolix.core.xbee.pacote.PacoteDeDados;
import br.com.selnolix.core.xbee.pacote.PacoteXBEE;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static br.com.selnolix.core.serializator.QuadrosTest.quadroDeEventos;
import static br.com.selnolix.core.serializator.QuadrosTest.quadroNovo;
import static br.com.selnolix.core.serializator.QuadrosTest.registro;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/**
 * The XBee commands as XBEEHandler drives them: packets in, packets out.
 */
public class JanelaTest {

	static final String MAC = "0013a20040a1b2c3";

	static Dispositivo dispositivo(int tipo) {
		Dispositivo d = new Dispositivo();
		d.setEndereco(MAC);
		d.setTipoDispositivo(tipo);
		return d;
	}

	/** What XBEEHandler hands the emitter: every packet while the command has one. */
	static List<PacoteXBEE> enviar(Comando comando) {
		List<PacoteXBEE> enviados = new ArrayList<PacoteXBEE>();
		while (comando.temPacote())
			enviados.add(comando.getProximoPacote());
		return enviados;
	}

	static void ack(Comando comando, int indice, int total, PacoteAck.Status status) {
		// The ack values are parsed as a device reply before processar, so the command sees the
		// same packet type the handler would give it.
		comando.processar(ConstrutorPacotes.construirNovoProtocolo(PacoteAck.criarACK(indice, total, status.getValor())));
	}

	@Test
	public void oUltimoPacoteDaJanelaTambemEReenviado() {
		EnvioUsuario usuario = new EnvioUsuario();
		usuario.setId(1L);
		usuario.setVersaoFirmware(4.0);
		usuario.setIdentificador(7L);
		usuario.setNome("Maria");
		usuario.setCartaoAtual("123456");
		Comando cadastro = new CadastroDeUsuario(dispositivo(TipoDispositivo.TIPO_CONTROLADOR), usuario, new Timeout());
		List<PacoteXBEE> enviados = enviar(cadastro);
		// After index 3 of 5 is acknowledged, the second drain yields the remaining packets, five
		// in all.
		ack(cadastro, 3, 5, PacoteAck.Status.OK);
		enviados.addAll(enviar(cadastro));
		assertEquals(5, enviados.size());

		// the device missed the last packet: it alone goes again
		ack(cadastro, 5, 5, PacoteAck.Status.PACOTE_NAO_RECEBIDO);
		assertEquals(enviados.subList(4, 5), enviar(cadastro));
		// no answer in time: the whole unconfirmed window goes again
		cadastro.timeoutBase -= Comando.TIMEOUT + 1;
		cadastro.processar(null);
		assertEquals(enviados.subList(3, 5), enviar(cadastro));
	}

	@Test
	public void recepcaoComBuracoEsperaOPacoteQueFalta() {
		EnvioPedidoEvento pedido = new EnvioPedidoEvento();
		pedido.setId(2L);
		pedido.setPosicao(0L);
		LeituraDeEventos leitura = new LeituraDeEventos(dispositivo(TipoDispositivo.TIPO_CATRACA), pedido, new Timeout());
		enviar(leitura);
		ack(leitura, 1, 1, PacoteAck.Status.OK);
		// Packets 1, 2, 3 and 5 of 5 arrive, leaving index 4 missing.
		for (int i : new int[] { 1, 2, 3, 5 })
			leitura.processar(ConstrutorPacotes.construirNovoProtocolo(quadroNovo(0xF0, i, 5, registro(i, false))));
		assertNotEquals(Comando.FINALIZADO, leitura.getStatus());
		List<PacoteXBEE> acks = enviar(leitura);
		// The last packet sent is a PACOTE_NAO_RECEBIDO ack naming index 4 of 5.
		assertArrayEquals(PacoteAck.criarACK(4, 5, PacoteAck.Status.PACOTE_NAO_RECEBIDO.getValor()), acks.get(acks.size() - 1).getDados());

		leitura.processar(ConstrutorPacotes.construirNovoProtocolo(quadroNovo(0xF0, 4, 5, registro(4, false))));
		assertEquals(Comando.FINALIZADO, leitura.getStatus());
		// The late packet finishes the read, and events come back by position even though 5
		// arrived before 4.
		assertArrayEquals(new long[] { 1, 2, 3, 4, 5 }, leitura.getEventos().stream().mapToLong(e -> e.getPosicao()).toArray());
	}

	@Test
	public void fechaduraDescartaFragmentoAvulsoEJuntaOsPedacosDoQuadro() {
		EnvioPedidoEvento pedido = new EnvioPedidoEvento();
		pedido.setId(3L);
		pedido.setComando(240);
		pedido.setEquipamento(MAC);
		pedido.setPosicao(0L);
		ProcessadorFechadura fechadura = new ProcessadorFechadura(new Timeout());
		fechadura.executarComando(dispositivo(TipoDispositivo.TIPO_FECHADURA), pedido);
		int[] quadro = quadroDeEventos(registro(7, true));
		// a stray fragment, then the frame in two pieces, the last shorter than four values
		fechadura.tratarRespostaAPI(new PacoteDeDados(MAC, new int[] { 0x55, 0x55, 0x55, 0x55, 0x55 }));
		fechadura.tratarRespostaAPI(new PacoteDeDados(MAC, Arrays.copyOf(quadro, quadro.length - 2)));
		fechadura.tratarRespostaAPI(new PacoteDeDados(MAC, Arrays.copyOfRange(quadro, quadro.length - 2, quadro.length)));
		assertEquals(0, fechadura.getResposta().getCodigoResultado().intValue());
		assertEquals(7, fechadura.getEventos().get(0).getPosicao().longValue());
	}
}
