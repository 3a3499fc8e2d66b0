package com.solvovex.services.entity;

import com.solvovex.services.to.RegraTO;

import jakarta.persistence.ManyToOne;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

/**
 * An access rule, received from the access server as a RegraTO, tied to its empresa when stored.
 */
@Entity
@Table(name = "regra")
public class RegraEntity implements ObjectWithId {

	private static final long serialVersionUID = 1L;

	@Id
	private Long id;
	private Long idClient;
	private String nome;

	@ManyToOne
	private EmpresaEntity empresa;

	public RegraEntity() {
	}

	/**
	 * Copies only id and nome; the caller sets idClient and empresa.
	 */
	public RegraEntity(RegraTO to) {
		this.id = to.getId();
		this.nome = to.getNome();
	}

	/** Copies the values received from the server, the empresa included. */
	public void update(RegraEntity recebida) {
		this.idClient = recebida.idClient;
		this.nome = recebida.nome;
		// A null empresa here clears the stored link.
		this.empresa = recebida.empresa;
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

	public EmpresaEntity getEmpresa() {
		return empresa;
	}

	public void setEmpresa(EmpresaEntity empresa) {
		this.empresa = empresa;
	}
}
