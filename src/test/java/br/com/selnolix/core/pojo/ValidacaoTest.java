/*
 * Builds sends, devices, time ranges and access periods with one fault at a time and asserts the
 * code that getCodigoValidacao returns, 0 meaning valid. Composite objects report the code of a
 * faulty part inside them.
 */
package br.com.selnolix.core.pojo;

import br.com.selnolix.core.pojo.commom.Envio;
import br.com.selnolix.core.pojo.commom.Equipamento;
import br.com.selnolix.core.pojo.commom.FaixaHorario;
import br.com.selnolix.core.pojo.commom.PeriodoAcesso;
import br.com.selnolix.core.pojo.envio.EnvioListaDispositivo;
import br.com.selnolix.core.pojo.envio.EnvioUsuario;
import br.com.selnolix.core.util.TipoDispositivo;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The validation codes the socket API answers with.
 */
public class ValidacaoTest {

	public static Equipamento equipamento(String endereco, Integer porta, Integer tipo) {
		Equipamento e = new Equipamento();
		e.setEndereco(endereco);
		e.setPorta(porta);
		e.setTipo(tipo);
		return e;
	}

	private static FaixaHorario faixa(Integer dia, String inicio, String fim) {
		FaixaHorario f = new FaixaHorario();
		f.setDia(dia);
		f.setInicio(inicio);
		f.setFim(fim);
		return f;
	}

	private static EnvioUsuario usuario() {
		EnvioUsuario u = new EnvioUsuario();
		u.setId(1L);
		u.setEquipamento("192.168.000.010");
		u.setVersaoFirmware(4.0);
		u.setIdentificador(7);
		u.setNome("Maria");
		u.setCartaoAtual("123456");
		return u;
	}

	@Test
	public void envioBase() {
		Envio envio = new Envio();
		// Each step fixes the previous fault, so the code moves on: no id gives 150, id 0 gives
		// 151, no equipment gives 152, and a name that is no address gives 154.
		assertEquals(150, envio.getCodigoValidacao());
		envio.setId(0L);
		assertEquals(151, envio.getCodigoValidacao());
		envio.setId(3L);
		assertEquals(152, envio.getCodigoValidacao());
		envio.setEquipamento("porta-da-frente");
		assertEquals(154, envio.getCodigoValidacao());
		envio.setEquipamento("192.168.001.020");
		assertEquals(0, envio.getCodigoValidacao());
		// A dotted address with zero-padded parts is accepted and stored without the padding.
		assertEquals("192.168.1.20", envio.getEquipamento());
		envio.setEquipamento("0013A20040A1B2C3");
		assertEquals(0, envio.getCodigoValidacao());
	}

	@Test
	public void equipamento() {
		// Empty address 152, short hex 154, IP without port 155, port 0 156, no type 159, type 9
		// on a hex address 160, TIPO_FECHADURA over IP 158; TIPO_CATRACA over IP and
		// TIPO_FECHADURA on a hex address pass.
		assertEquals(152, equipamento("", 10, 1).getCodigoValidacao());
		assertEquals(154, equipamento("0013A2", null, 1).getCodigoValidacao());
		assertEquals(155, equipamento("127.0.0.1", null, 1).getCodigoValidacao());
		assertEquals(156, equipamento("127.0.0.1", 0, 1).getCodigoValidacao());
		assertEquals(159, equipamento("127.0.0.1", 1001, null).getCodigoValidacao());
		assertEquals(160, equipamento("0013A20040A1B2C3", null, 9).getCodigoValidacao());
		assertEquals(158, equipamento("127.0.0.1", 1001, TipoDispositivo.TIPO_FECHADURA).getCodigoValidacao());
		assertEquals(0, equipamento("127.0.0.1", 1001, TipoDispositivo.TIPO_CATRACA).getCodigoValidacao());
		assertEquals(0, equipamento("0013A20040A1B2C3", null, TipoDispositivo.TIPO_FECHADURA).getCodigoValidacao());

		EnvioListaDispositivo lista = new EnvioListaDispositivo();
		lista.setId(1L);
		lista.setEquipamentos(Arrays.asList(equipamento("127.0.0.1", 1001, 1), equipamento("127.0.0.1", 1002, 2)));
		// Two devices at the same IP on different ports give 157, while a list whose second device
		// lacks a port reports that device's own 155.
		assertEquals(157, lista.getCodigoValidacao());
		lista.setEquipamentos(Arrays.asList(equipamento("127.0.0.1", 1001, 1), equipamento("127.0.0.2", null, 2)));
		assertEquals(155, lista.getCodigoValidacao());
	}

	@Test
	public void faixaEPeriodo() {
		// Missing start 190, empty end 191, malformed time 192, 24:00 193, end before start 194,
		// no day 195, day 8 196; day 7 with equal start and end passes.
		assertEquals(190, faixa(1, null, "10:00").getCodigoValidacao());
		assertEquals(191, faixa(1, "08:00", "").getCodigoValidacao());
		assertEquals(192, faixa(1, "8h", "10:00").getCodigoValidacao());
		assertEquals(193, faixa(1, "08:00", "24:00").getCodigoValidacao());
		assertEquals(194, faixa(1, "12:00", "08:00").getCodigoValidacao());
		assertEquals(195, faixa(null, "08:00", "10:00").getCodigoValidacao());
		assertEquals(196, faixa(8, "08:00", "10:00").getCodigoValidacao());
		assertEquals(0, faixa(7, "08:00", "08:00").getCodigoValidacao());

		PeriodoAcesso periodo = new PeriodoAcesso();
		// With neither date the period gives 187, without an end 188, with the end earlier 189;
		// equal dates pass.
		assertEquals(187, periodo.getCodigoValidacao());
		periodo.setInicio(new Date(2000));
		assertEquals(188, periodo.getCodigoValidacao());
		periodo.setFim(new Date(1000));
		assertEquals(189, periodo.getCodigoValidacao());
		periodo.setFim(new Date(2000));
		assertEquals(0, periodo.getCodigoValidacao());
	}

	@Test
	public void usuarioComFaixasEPeriodo() {
		EnvioUsuario u = usuario();
		assertEquals(0, u.getCodigoValidacao());
		u.setCartaoAtual(null);
		// Without a card the user gives 185; firmware 3.0 changes that to 198, and adding a
		// matricula with senha "12" changes it to 181.
		assertEquals(185, u.getCodigoValidacao());
		u.setVersaoFirmware(3.0);
		assertEquals(198, u.getCodigoValidacao());
		u.setMatricula("0012345");
		u.setSenha("12");
		assertEquals(181, u.getCodigoValidacao());

		u = usuario();
		u.setFaixasDeHorario(Arrays.asList(faixa(2, "08:00", "09:00"), faixa(2, "10:00", "09:00")));
		// A bad range inside the user surfaces as the range's own 194; five ranges on one day give
		// 197.
		assertEquals(194, u.getCodigoValidacao());
		u.setFaixasDeHorario(Arrays.asList(faixa(2, "08:00", "09:00"), faixa(2, "09:00", "10:00"),
				faixa(2, "10:00", "11:00"), faixa(2, "11:00", "12:00"), faixa(2, "13:00", "14:00")));
		assertEquals(197, u.getCodigoValidacao());
		u.setFaixasDeHorario(Arrays.asList(faixa(0, "08:00", "09:00")));
		u.setPeriodoAcesso(new PeriodoAcesso());
		// With a valid range, an empty period gives 187, and setting mestre changes the result to
		// 186.
		assertEquals(187, u.getCodigoValidacao());
		u.setMestre(true);
		assertEquals(186, u.getCodigoValidacao());
	}
}
