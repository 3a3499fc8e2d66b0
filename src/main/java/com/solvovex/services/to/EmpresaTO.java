package com.solvovex.services.to;

/**
 * An empresa as the access server sends it.
 */
public class EmpresaTO {

	/**
	 * Boxed, so an id that never arrived stays null rather than 0.
	 */
	private Long id;
	private String nome;

	public Long getId() {
		return id;
	}

	public String getNome() {
		return nome;
	}
}
