package com.solvovex.services.constants;

/**
 * Class que define as constantes de top data para os devices que trabalham
 * com acionadores.
 */
public class TopDataAcessoDeviceConstatns extends TopDataDeviceConstants {

	/**
	 * The subclass adds relay settings on top of the keys shared with every device.
	 */
	public static final String USA_TORNIQUETE = "Usa torniquete";
	public static final String ACIONA_RELE_2  = "Aciona relé 2";
	
	public static final String TEMPO_ACIONAMENTO_DO_RELE = "Tempo de acionamento do relé";
	
	/**
	 * The private constructor keeps this holder from being instantiated; only its static strings
	 * are meant to be read.
	 */
	private TopDataAcessoDeviceConstatns() {
	}

}
