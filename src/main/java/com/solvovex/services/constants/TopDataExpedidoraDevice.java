package com.solvovex.services.constants;

/**
 * Class que define as constantes de top data para as expedidoras
 */
public class TopDataExpedidoraDevice extends TopDataDeviceConstants {
	
	/**
	 * The label text is used as a key, so any spelling change must also be made wherever the key
	 * is looked up.
	 */
	public static final String TEMPO_COLETAR_CARTAO_COMANDA = "Tempo de para coletar cartão/comanda";
	
	public static final String CARTAO_EXPEDIDO_STATUS_LIBERADO = "Cartão expedido com status de LIBERADO";
	
}
