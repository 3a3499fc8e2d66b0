package br.com.selnolix.core.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class Utils {

	/**
	 * Accepts only DD?MM?YYYY with '-', ' ', '/' or '.' as separators and years 1900-2099; day and
	 * month are checked separately, so 31/02/2020 passes. A null argument throws
	 * NullPointerException.
	 */
	public static boolean isValidDateDDMMYYYY(String data) {
		String regex = "(0[1-9]|[12][0-9]|3[01])[- /.](0[1-9]|1[012])[- /.](19|20)\\d\\d";
		if (data.matches(regex)) {
			return true;
		} else
		{
			
			return false;
		}
	}
	
	/**
	 * An interrupt is swallowed, so the sleep may end early and the thread's interrupted flag is
	 * not restored.
	 */
	public static void delay(long milis) {
		try {
			Thread.sleep(milis);
		} catch (Exception e) {
		}
	}
	public static void delay(float milis) {
		try {
			Thread.sleep((long) milis);
		} catch (Exception e) {
		}
	}
	public static String normalizarIP(String ip)
	{
		String[] ipSplit = ip.split("\\.");
		String newIP = "";
		for (int i = 0; i < ipSplit.length; i++)
		{
			while (ipSplit[i].length() > 1 && ipSplit[i].startsWith("0"))
				ipSplit[i] = ipSplit[i].substring(1);
			newIP += ipSplit[i] + ".";
		}
		return newIP.substring(0,newIP.length() - 1);
	}
	
	/**
	 * Returns false for null, empty or non-IPv4 text; surrounding whitespace is trimmed before
	 * matching.
	 */
	public static boolean isIp(String ip)
	{
		if (ip == null || ip.equals(""))
			return false;
		ip = ip.trim();
		if ((ip.length() < 6) & (ip.length() > 15))
			return false;
		
		try {
			Pattern pattern = Pattern.compile("^(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$");
			Matcher matcher = pattern.matcher(ip);
			return matcher.matches();
		} catch (Exception e)
		{
			return false;
		}
	}
	/**
	 * Requires exactly 16 hex digits after trimming, so only 8 byte pairs can ever match.
	 */
	public static boolean isXbee(String mac)
	{
		if (mac == null || mac.equals(""))
			return false;
		mac = mac.trim();
		if (mac.length() != 16)
			return false;
		
		try {
			Pattern pattern = Pattern.compile("^([A-Fa-f0-9]{2}){8,9}$");
			Matcher matcher = pattern.matcher(mac);
			return matcher.matches();
		} catch (Exception e)
		{
			return false;
		}
	}
	
	/**
	 * Card codes: 0 means valid, 185 means empty or not numeric, 184 means more than 10 digits.
	 */
	public static int validaCartaoObrigatorio(String cartao) {
		if (cartao == null || cartao.isEmpty()  )
			return Erros.COD_CARTAO_INVALIDO;

		return validaCartaoOpcional(cartao);
	}

	public static int validaCartaoOpcional(String cartao) {
		if (cartao == null  || cartao.isEmpty())
			return 0;

		return validaDetalhesCartao(cartao);
	}
	
	/**
	 * Leading '0' characters are ignored, so "0000123" is checked as "123" and "000" counts as
	 * empty.
	 */
	public static int validaDetalhesCartao(String cartao) {

		// zerar cartoes com zeros a esquerda
		while (!cartao.isEmpty() && cartao.charAt(0) == 48)
			cartao = cartao.substring(1);

		if (cartao.isEmpty())
			return Erros.COD_CARTAO_INVALIDO;

		// ao menos 1 numero &&, no maximo 10
		if (cartao.length() > 10)
			return Erros.COD_CARTAO_TAMANHO_EXCEDIDO;

		// apenas numeros
		try {
			// Long.parseLong also accepts a leading '+' or '-', so "-5" passes this check.
			Long.parseLong(cartao);
		} catch (Exception e) {
			return Erros.COD_CARTAO_INVALIDO;
		}
		return 0;
	}

	public static int[] merge(int[]... arrays) {
		int tamanho = 0;
		for (int[] array : arrays)
			tamanho += array.length;
		int[] retorno = new int[tamanho];
		int pos = 0;
		for (int[] array : arrays) {
			System.arraycopy(array, 0, retorno, pos, array.length);
			pos += array.length;
		}
		return retorno;
	}

	public static byte[] merge(byte[]... arrays) {
		int tamanho = 0;
		for (byte[] array : arrays)
			tamanho += array.length;
		byte[] retorno = new byte[tamanho];
		int pos = 0;
		for (byte[] array : arrays) {
			System.arraycopy(array, 0, retorno, pos, array.length);
			pos += array.length;
		}
		return retorno;
	}

	/**
	 * Old frame: 0x02, length in slots 1-2 (everything after slot 3, checksum included), command
	 * in slot 3, data, then the XOR of slot 3 onward appended as checksum.
	 */
	public static int[] calcularTamanhoEChecksum(int[] quadro) {
		int tamanho = quadro.length - 3;
		quadro[1] = tamanho / 256;
		quadro[2] = tamanho % 256;
		int checksum = 0;
		for (int i = 3; i < quadro.length; i++)
			checksum ^= quadro[i] & 0xFF;
		return merge(quadro, new int[] { checksum });
	}

	public static byte[] calcularTamanhoEChecksum(byte[] quadro) {
		int[] retorno = calcularTamanhoEChecksum(byteArrayToIntArray(quadro));
		byte[] bytes = new byte[retorno.length];
		for (int i = 0; i < retorno.length; i++)
			bytes[i] = (byte) retorno[i];
		return bytes;
	}

	/**
	 * Size of an old frame from its 3 header bytes, less the 2 length bytes themselves: the
	 * header plus length - 2 more bytes make the whole frame.
	 */
	public static int calcularTamanho(byte[] cabecalho) {
		return (cabecalho[1] & 0xFF) * 256 + (cabecalho[2] & 0xFF) + 3;
	}

	/**
	 * Big-endian, in the given number of slots: 2024 in 2 gives 7, 232.
	 */
	public static int[] longToIntArray(long valor, int tamanho) {
		int[] retorno = new int[tamanho];
		for (int i = tamanho - 1; i >= 0; i--) {
			retorno[i] = (int) (valor & 0xFF);
			valor >>= 8;
		}
		return retorno;
	}

	public static byte[] longToByteArray(long valor, int tamanho) {
		byte[] retorno = new byte[tamanho];
		for (int i = tamanho - 1; i >= 0; i--) {
			retorno[i] = (byte) valor;
			valor >>= 8;
		}
		return retorno;
	}

	public static String intToStringHex(int valor) {
		return String.format("%02X", valor & 0xFF);
	}

	public static String IntArrayToStringHex(int[] valores, String separador) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < valores.length; i++) {
			if (i > 0)
				sb.append(separador);
			sb.append(intToStringHex(valores[i]));
		}
		return sb.toString();
	}

	public static String byteArrayToStringHex(byte[] valores, String separador) {
		return IntArrayToStringHex(byteArrayToIntArray(valores), separador);
	}

	public static int[] byteArrayToIntArray(byte[] bytes) {
		int[] retorno = new int[bytes.length];
		for (int i = 0; i < bytes.length; i++)
			retorno[i] = bytes[i] & 0xFF;
		return retorno;
	}

	private static final int[] COMANDOS = { 5, 7, 112, 113, 119, 121, 130, 160, 176, 238, 240, 242, 243, 245, 246 };

	/**
	 * Command codes a device sends back; a signed byte is read as its unsigned value.
	 */
	public static boolean isCommand(int comando) {
		for (int c : COMANDOS)
			if (c == (comando & 0xFF))
				return true;
		return false;
	}

	/**
	 * Two decimal digits per slot in 3 slots: 12345 gives 0x01, 0x23, 0x45.
	 */
	public static int[] DecToBCDArray(long valor) {
		int[] retorno = new int[3];
		for (int i = retorno.length - 1; i >= 0; i--) {
			retorno[i] = (int) ((valor / 10 % 10) * 16 + valor % 10);
			valor /= 100;
		}
		return retorno;
	}

	/**
	 * Appends a modulo 11 check digit, weights 2 to 9 from the right; a remainder below 2 gives 0.
	 */
	public static String calcDigVerif(String numero) {
		int soma = 0;
		int peso = 2;
		for (int i = numero.length() - 1; i >= 0; i--) {
			soma += (numero.charAt(i) - '0') * peso;
			peso = peso == 9 ? 2 : peso + 1;
		}
		int resto = soma % 11;
		return numero + (resto < 2 ? 0 : 11 - resto);
	}

	/**
	 * Current time for TCP devices: day, month, year in 2 bytes, hour, minute and second.
	 */
	public static byte[] horaTcp() {
		int[] hora = Conversor.converterHora();
		byte[] retorno = new byte[hora.length];
		for (int i = 0; i < hora.length; i++)
			retorno[i] = (byte) hora[i];
		return retorno;
	}

	/**
	 * Parts of at most tamanho slots, in order; an empty array gives one empty part.
	 */
	public static int[][] split(int[] dados, int tamanho) {
		int partes = Math.max(1, (dados.length + tamanho - 1) / tamanho);
		int[][] retorno = new int[partes][];
		for (int i = 0; i < partes; i++) {
			int inicio = i * tamanho;
			retorno[i] = Arrays.copyOfRange(dados, inicio, Math.min(dados.length, inicio + tamanho));
		}
		return retorno;
	}

	/**
	 * Separates the old frames held in one buffer by the length in slots 1-2; a tail too short
	 * for its length stays one part.
	 */
	public static int[][] repartir(int[] dados) {
		List<int[]> quadros = new ArrayList<int[]>();
		int pos = 0;
		while (pos < dados.length) {
			int fim = dados.length;
			if (dados.length - pos >= 4)
				fim = Math.min(dados.length, pos + dados[pos + 1] * 256 + dados[pos + 2] + 4);
			quadros.add(Arrays.copyOfRange(dados, pos, fim));
			pos = fim;
		}
		return quadros.toArray(new int[0][]);
	}

	public static int absolutValue(int valor) {
		return Math.abs(valor);
	}

	/**
	 * Battery voltage to percent, 4.4 V empty to 6.0 V full, kept within 0 and 100.
	 */
	public static float convert2Percent(float tensao) {
		float percentual = (tensao - 4.4f) * 100f / (6.0f - 4.4f);
		return Math.max(0f, Math.min(100f, percentual));
	}

	/**
	 * True when bit number bit of valor is set.
	 */
	public static boolean compararBits(int valor, int bit) {
		return ((valor >> bit) & 1) == 1;
	}

	/**
	 * New frame: 0x02, length (all but the first 2 and last 2 slots), command, index, total,
	 * data, then the sum of the slots before it in 2 slots.
	 */
	public static boolean validarPacoteNovoProtocolo(int[] pacote) {
		if (pacote == null || pacote.length < 7 || pacote[0] != 0x02 || pacote[1] != pacote.length - 4)
			return false;
		long soma = 0;
		for (int i = 0; i < pacote.length - 2; i++)
			soma += absolutValue(pacote[i]);
		int[] checksum = longToIntArray(soma, 2);
		return checksum[0] == pacote[pacote.length - 2] && checksum[1] == pacote[pacote.length - 1];
	}
}
