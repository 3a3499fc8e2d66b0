package br.com.selnolix.core.util;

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
			return 185;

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
			return 185;

		// ao menos 1 numero &&, no maximo 10
		if (cartao.length() > 10)
			return 184;

		// apenas numeros
		try {
			// Long.parseLong also accepts a leading '+' or '-', so "-5" passes this check.
			Long.parseLong(cartao);
		} catch (Exception e) {
			return 185;
		}
		return 0;
	}
}
