package com.solvovex.services.entity;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

/**
 * A plan of the client, received from the access server.
 */
@Entity
@Table(name = "plano")
public class PlanoEntity implements ObjectWithId {

	private static final long serialVersionUID = 1L;

	@Id
	private Long id;
	private Long idClient;
	private String nome;

	/** Copies the values received from the server. */
	public void update(PlanoEntity recebido) {
		// Copies every field but the id, which the lookup already matched.
		this.idClient = recebido.idClient;
		this.nome = recebido.nome;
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
}
