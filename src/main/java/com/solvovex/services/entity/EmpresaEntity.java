package com.solvovex.services.entity;

import com.solvovex.services.to.EmpresaTO;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

/**
 * A company of the access list, received from the access server as an EmpresaTO.
 */
@Entity
@Table(name = "empresa")
public class EmpresaEntity implements ObjectWithId {

	private static final long serialVersionUID = 1L;

	@Id
	private Long id;
	private Long idClient;
	private String nome;

	public EmpresaEntity() {
	}

	/**
	 * Copies only id and nome; the caller sets idClient.
	 */
	public EmpresaEntity(EmpresaTO to) {
		this.id = to.getId();
		this.nome = to.getNome();
	}

	/** Copies the values received from the server. */
	public void update(EmpresaEntity recebida) {
		// Copies every field but the id, which the lookup already matched.
		this.idClient = recebida.idClient;
		this.nome = recebida.nome;
	}

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	public void setIdClient(Long idClient) {
		this.idClient = idClient;
	}

	public String getNome() {
		return nome;
	}
}
