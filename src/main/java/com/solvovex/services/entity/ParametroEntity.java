package com.solvovex.services.entity;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

/**
 * A named setting of the client, received from the access server.
 */
@Entity
@Table(name = "parametro")
public class ParametroEntity implements ObjectWithId {

	private static final long serialVersionUID = 1L;

	/**
	 * Instances come straight from the server's JSON through Gson; there is no constructor taking
	 * a transfer object.
	 */
	@Id
	private Long id;
	private Long idClient;
	private String nome;
	private String valor;

	/** Copies the values received from the server. */
	public void update(ParametroEntity recebido) {
		// Copies every field but the id, which the lookup already matched.
		this.idClient = recebido.idClient;
		this.nome = recebido.nome;
		this.valor = recebido.valor;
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

	public String getValor() {
		return valor;
	}
}
