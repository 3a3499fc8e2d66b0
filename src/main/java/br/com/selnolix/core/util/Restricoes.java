/*
 * Packs a user's per-day time windows and the start and end of getPeriodoAcesso into 143-slot int
 * arrays, in two layouts, one for each public converter. Both place windows in 16-slot blocks per
 * day code, 0 at slot 1 through 7 at slot 113, four slots per window, and set slot 0 to 1 when any
 * window exists. converter then writes the period from slot 129 with two-digit years and the
 * getBloqueioFechaduraTrancada flag at 141, while converterControlador skips windows when
 * getMestre is true and writes the period from slot 135 with four-digit years split in two.
 */
package br.com.selnolix.core.util;

import br.com.selnolix.core.pojo.commom.FaixaHorario;
import br.com.selnolix.core.pojo.envio.EnvioUsuario;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Restricoes {

	/**
	 * These shared SimpleDateFormat instances are not thread-safe, so the two converters that use
	 * them are synchronized.
	 */
	private final static SimpleDateFormat FORMATACAO_DATA = new SimpleDateFormat("dd/MM/yy");
	/**
	 * Four-digit year pattern, used only by converterControlador.
	 */
	private final static SimpleDateFormat FORMATACAO_DATA_YYYY = new SimpleDateFormat("dd/MM/yyyy");
	private final static SimpleDateFormat FORMATACAO_HORA = new SimpleDateFormat("HH:mm");

	public static synchronized int[] converter(EnvioUsuario usuario) {
		// Unwritten slots stay 0, including any day block that has no windows.
		final int[] retorno = new int[143];
		int dom = 1;
		int seg = 17;
		int ter = 33;
		int qua = 49;
		int qui = 65;
		int sex = 81;
		int sab = 97;
		int fer = 113;
		if ((usuario.getFaixasDeHorario() != null) && !usuario.getFaixasDeHorario().isEmpty()) {
			retorno[0] = 1;
			for (final FaixaHorario fh : usuario.getFaixasDeHorario()) {
				// Each day keeps its own cursor, so windows fill its block in list order; day
				// values outside 0 to 7 match no case and are dropped.
				switch (fh.getDia()) {
				case 0:
					dom = montarFaixas(fh, retorno, dom);
					break;
				case 1:
					seg = montarFaixas(fh, retorno, seg);
					break;
				case 2:
					ter = montarFaixas(fh, retorno, ter);
					break;
				case 3:
					qua = montarFaixas(fh, retorno, qua);
					break;
				case 4:
					qui = montarFaixas(fh, retorno, qui);
					break;
				case 5:
					sex = montarFaixas(fh, retorno, sex);
					break;
				case 6:
					sab = montarFaixas(fh, retorno, sab);
					break;
				case 7:
					fer = montarFaixas(fh, retorno, fer);
					break;
				}
			}
		}
		if (usuario.getPeriodoAcesso() != null) {
			// Start goes to slots 129 to 133 and end to 134 to 139; e.g. 05/03/2024 08:30 to
			// 10/03/2024 gives 5,3,24,8,30 then 10,3,24,23,59,0.
			setBloqueioInicioPeriodoAcessoFechadura(usuario.getPeriodoAcesso().getInicio(), retorno, 129);
			setBloqueioFimPeriodoAcessoFechadura(usuario.getPeriodoAcesso().getFim(), retorno, 134);
		}
		retorno[140] = 0;
		retorno[141] = usuario.getBloqueioFechaduraTrancada() ? 1 : 0;
		retorno[142] = 0;
		return retorno;
	}

	private static void setBloqueioInicioPeriodoAcessoFechadura(Date inicio, int[] retorno, int posInicial) {
		final String[] data = FORMATACAO_DATA.format(inicio).split("/");
		final String[] hora = FORMATACAO_HORA.format(inicio).split(":");
		// Every value here is at most 99, so the byte cast leaves it unchanged.
		retorno[posInicial++] = (byte) Integer.parseInt(data[0]);
		retorno[posInicial++] = (byte) Integer.parseInt(data[1]);
		retorno[posInicial++] = (byte) Integer.parseInt(data[2]);
		retorno[posInicial++] = (byte) Integer.parseInt(hora[0]);
		retorno[posInicial++] = (byte) Integer.parseInt(hora[1]);
	}

	private static void setBloqueioFimPeriodoAcessoFechadura(Date fim, int[] retorno, int posInicial) {
		final String[] data = FORMATACAO_DATA.format(fim).split("/");
		// The end time is fixed at 23:59, so the period covers the whole last day whatever time
		// fim holds.
		final String[] hora = new String[]{ "23", "59" };
		retorno[posInicial++] = (byte) Integer.parseInt(data[0]);
		retorno[posInicial++] = (byte) Integer.parseInt(data[1]);
		retorno[posInicial++] = (byte) Integer.parseInt(data[2]);
		retorno[posInicial++] = (byte) Integer.parseInt(hora[0]);
		retorno[posInicial++] = (byte) Integer.parseInt(hora[1]);
		retorno[posInicial++] = 0;
	}

	public static synchronized int[] converterControlador(EnvioUsuario usuario) {
		final int[] retorno = new int[143];
		// When getMestre is true no windows are written and slot 0 stays 0.
		if (!usuario.getMestre()) {
			if ((usuario.getFaixasDeHorario() != null) && !usuario.getFaixasDeHorario().isEmpty()) {
				int dom = 1;
				int seg = 17;
				int ter = 33;
				int qua = 49;
				int qui = 65;
				int sex = 81;
				int sab = 97;
				int fer = 113;
				retorno[0] = 1;
				for (final FaixaHorario fh : usuario.getFaixasDeHorario()) {
					switch (fh.getDia()) {
					case 0:
						dom = montarFaixas(fh, retorno, dom);
						break;
					case 1:
						seg = montarFaixas(fh, retorno, seg);
						break;
					case 2:
						ter = montarFaixas(fh, retorno, ter);
						break;
					case 3:
						qua = montarFaixas(fh, retorno, qua);
						break;
					case 4:
						qui = montarFaixas(fh, retorno, qui);
						break;
					case 5:
						sex = montarFaixas(fh, retorno, sex);
						break;
					case 6:
						sab = montarFaixas(fh, retorno, sab);
						break;
					case 7:
						fer = montarFaixas(fh, retorno, fer);
						break;
					}
				}
			}
		}
		retorno[134] = 0;
		if (usuario.getPeriodoAcesso() != null) {
			final String[] dataInicio = FORMATACAO_DATA_YYYY.format(usuario.getPeriodoAcesso().getInicio()).split("/");
			retorno[135] = Integer.parseInt(dataInicio[0]);
			retorno[136] = Integer.parseInt(dataInicio[1]);
			// The four-digit year does not fit one slot, so Utils.longToIntArray splits it into
			// two; slots 129 to 133 are left at 0 in this layout.
			int[] ano = Utils.longToIntArray(Long.parseLong(dataInicio[2]), 2);
			retorno[137] = ano[0];
			retorno[138] = ano[1];
			final String[] dataFim = FORMATACAO_DATA_YYYY.format(usuario.getPeriodoAcesso().getFim()).split("/");
			retorno[139] = Integer.parseInt(dataFim[0]);
			retorno[140] = Integer.parseInt(dataFim[1]);
			ano = Utils.longToIntArray(Long.parseLong(dataFim[2]), 2);
			retorno[141] = ano[0];
			retorno[142] = ano[1];
		}
		return retorno;
	}

	private static int montarFaixas(FaixaHorario fh, int[] retorno, int dia) throws NumberFormatException {
		// Times are "HH:mm" text; "08:00" to "12:00" at cursor 1 writes 8,0,12,0 into slots 1 to 4
		// and returns 5. Text without a colon or with non-digits throws an exception.
		final String[] entrada = fh.getInicio().split(":");
		final String[] saida = fh.getFim().split(":");
		retorno[dia] = Integer.parseInt(entrada[0]);
		dia++;
		retorno[dia] = Integer.parseInt(entrada[1]);
		dia++;
		retorno[dia] = Integer.parseInt(saida[0]);
		dia++;
		retorno[dia] = Integer.parseInt(saida[1]);
		dia++;
		return dia;
	}

}
