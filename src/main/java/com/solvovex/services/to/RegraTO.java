package com.solvovex.services.to;

/**
 * A regra as the access server sends it, naming its empresa by id.
 */
public class RegraTO {

	private Long id;
	private String nome;
	/**
	 * Compare with EmpresaTO.getId() by equals: both are Long, and == tests identity.
	 */
	private Long idEmpresa;

	public Long getId() {
		return id;
	}

	public String getNome() {
		return nome;
	}

	public Long getIdEmpresa() {
		return idEmpresa;
	}
}
