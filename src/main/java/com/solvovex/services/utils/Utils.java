package com.solvovex.services.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class Utils {

	/** The settings file in the working folder. */
	public static final String PREFERENCES = "solvovex.properties";

	/** Read anew at each call; null for a key that is not there. */
	public static String getPreference(String chave) {
		Properties preferencias = new Properties();
		// A missing or unreadable file is logged, not thrown; every key then reads as null.
		try (Reader leitor = new InputStreamReader(new FileInputStream(PREFERENCES), StandardCharsets.UTF_8)) {
			preferencias.load(leitor);
		} catch (IOException e) {
			System.err.println("Preferências não lidas de " + PREFERENCES + ": " + e.getMessage());
		}
		return preferencias.getProperty(chave);
	}

	public static void sleep(long milis) {
		try {
			Thread.sleep(milis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the caller can still see it; the sleep just ends
			// early.
			Thread.currentThread().interrupt();
		}
	}
}
