package com.solvovex.services.enumeration;

/**
 * Enumerador que define os tipos de regras possíveis para o controle de acessos.
 */
public enum TipoRegra {

	/**
	 * Each rule type carries a fixed description text, set once by the constructor.
	 */
	ACESSO_HORARIO("Acesso por horÃ¡rio"),
	ACESSO_PERIODO("Acesso por per\u00c3\u00adodo"),
	ACESSO_ESCALA("Acesso por turno/escala"),
	ACESSO_CREDITO("Acesso via crÃ©dito"),
	ACESSO_UNICO("Acesso Ãºnico");
	
	private String descricao;
	
	TipoRegra(String desc) {
		this.descricao = desc;
	}

	/**
	 * Returns the text given at declaration; it never changes at runtime.
	 */
	public String getDescricao() {
		return descricao;
	}

}
